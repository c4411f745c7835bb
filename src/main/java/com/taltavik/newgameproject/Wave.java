/*
 * Spawns a group of map entities one at a time and tells its WaveManager when the group is
 * finished. The static setWavesAndWaveObjectRelation links entities to waves through their
 * parentWave attribute, onCreatedAllObjects resolves the wave-end switches, and startWave then
 * begins spawning, either at once or after a start delay. Each update either ends the wave or
 * spawns the next entity when the random interval timer elapses and the alive limit allows it.
 * Entities come in order_in_wave order or are drawn from an index pool, and each is placed at one
 * of the manager's spawn points. Events 606 and 607 count entities up and down. Once every entity
 * has spawned, and the count has reached zero if the wave waits for that, the wave removes or
 * resets itself, activates its switches and asks the manager for the next wave.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Registers itself as its own lifecycle listener in the constructor, and receives spawn-count
 * events through onExternalEvent.
 */
public class Wave extends GameObject implements EntityLifecycleListener {
    public static final float INTERVAL_BETWEEN_CONNECTED_OBJECTS = 0.300f;
    /**
     * Shared by every wave and loaded once; readAttributes falls back to it for the interval and
     * isSequence values.
     */
    public static ConfigrationAttributes configrationAttributes;
    /**
     * Holds the entities this wave spawns. For sequence waves the list is reordered so that its
     * index equals order_in_wave.
     */
    public ArrayList<Entity> waveObjects;
    public WaveManager waveManager;
    public int waveNo;
    /**
     * Passed to waveManager.createTimerForNextWave when the first entity spawns, not when
     * startWave is called.
     */
    public float timeForNextWave;
    /**
     * Holds the indices 0..n-1 into waveObjects; it is built only for non-sequence waves and used
     * to pick which entity spawns next.
     */
    NumberPool<Integer> numberPoolObjects;
    /**
     * objectCount counts the entities spawned so far, including the first one. objectIndex is the
     * slot in waveObjects of the current entity.
     */
    int totalObjects, objectIndex, objectCount;
    /**
     * Equals totalObjects minus objectCount after each spawn. It is still 0 before the first
     * spawn, which is why updateWave also checks the start delay before ending the wave.
     */
    int remaningObjects;
    boolean isActive;
    boolean isSequance;
    /**
     * Maximum value of objectsAlive at which spawning may continue; it is only read when
     * limitSpawnedObjects is true.
     */
    int objectsAllowedSimulataneously;
    boolean limitSpawnedObjects = false;
    Entity currentGameEntity;
    Timer timeBetweenTwoObjects;
    /**
     * Re-entrancy guard, so that a deallocation reached again through waveManager or the switches
     * returns at once instead of looping.
     */
    boolean blockDeallocation = false;
    /**
     * Goes up on event 606 and down on event 607; areAllEnemiesDead ends the wave when it is zero
     * or below.
     */
    int counterToStartNewWave;
    /**
     * Moves in step with counterToStartNewWave, but is compared against
     * objectsAllowedSimulataneously to pause spawning.
     */
    int objectsAlive;
    /**
     * Minimum and maximum spawn interval, split from a "min-max" string.
     */
    private String[] intervalBetweenTwoObjects;
    private int ignoreTimeIntervalCount;
    private boolean showWaveNumber;
    /**
     * The object whose position the current entity is copied from: a spawn point, or the
     * waveManager itself as a fallback.
     */
    private GameObject spawnPositionOfCurrentGameEntity;
    /**
     * Defaults to true. When false, the wave ends as soon as its last entity has spawned, without
     * waiting for deaths.
     */
    private boolean waitForEnemiesToDie;
    private boolean ignoreLimit;
    private ArrayList<Switch_v2> waveEndSwitches;
    /**
     * Maps a warning VFX UID to the entity that must be added to the map once that effect
     * completes.
     */
    private DictionaryKeyValue<Integer, Entity> objectsToAddOnVFXComplete;
    /**
     * Stays null unless the startDelay attribute is above zero. While it is active, both spawning
     * and ending the wave are held back.
     */
    private Timer waveStartDelayTimer;

    public Wave(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
        // Must run before readAttributes, because missing interval and isSequence attributes are
        // read from the shared configuration.
        loadConstantsFromConfig();
        objectsToAddOnVFXComplete = new DictionaryKeyValue<>();
        readAttributes(entityMapInfo.attributes);
        waveObjects = new ArrayList<Entity>();
        registerForlifecycleListener(this);
    }

    /**
     * Deallocates the shared configuration. The next Wave constructor loads it again through
     * loadConstantsFromConfig.
     */
    public static void _deallocateStatic() {
        if (configrationAttributes != null) configrationAttributes._deallocateClass();
        configrationAttributes = null;
    }

    /**
     * Drops the reference without deallocating it, so the next constructor loads a fresh
     * configuration.
     */
    public static void _initStatic() {
        configrationAttributes = null;
    }

    /**
     * Assigns each entity to the wave named by its "parentWave" attribute and
     * sorts sequential waves by order_in_wave.
     */
    public static void setWavesAndWaveObjectRelation(DictionaryKeyValue strFromEntityList) {
        // Every entity in the table gets its spawn locations and scale set, but only entities
        // whose parentWave names an existing wave are added to a wave and get createdAllObjects
        // called.
        Wave wave;
        Object list[] = strFromEntityList.getAllKeys();
        for (int i = 0; i < list.length; i++) {
            Entity gameEntity = (Entity) strFromEntityList.get(list[i]);
            String name = setAttributes(gameEntity);
            wave = PolygonMap.wavesList.get(name);
            if (wave != null) {
                wave.addWaveObjects(gameEntity);
                setOrderInWave(gameEntity);
                gameEntity.createdAllObjects();
            }
        }
        // Sorting runs only after every entity has been assigned, because each sequence wave needs
        // its complete member list to fill its order slots.
        Iterator itr = PolygonMap.wavesList.getIterator();
        while (itr.moveNext()) {
            if (PolygonMap.wavesList.get((String) itr.currentElement()).isSequance) {
                PolygonMap.wavesList.get((String) itr.currentElement()).sortAccordingToOrderInWave();
            }
        }
    }

    private static void setOrderInWave(Entity gameObject) {
        // Defaults to 0. In a sequence wave, two members that both lack order_in_wave land in the
        // same slot, and the sort then throws.
        gameObject.order_in_wave = Integer.parseInt(gameObject.entityMapInfo.attributes.get("order_in_wave", "0"));
    }

    /**
     * Returns the parentWave name, and sets spawnPointsFromWave from the comma-separated
     * spawnlocations list. The scale is applied only when the attribute is present.
     */
    private static String setAttributes(Entity gameObject) {
        String name = gameObject.entityMapInfo.attributes.get("parentWave");
        gameObject.spawnPointsFromWave = Utility.split(gameObject.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (gameObject.entityMapInfo.attributes.get("scale") != null) {
            gameObject.setScale(Float.parseFloat(gameObject.entityMapInfo.attributes.get("scale")));
        }
        return name;
    }

    public static void loadConstantsFromConfig() {
        // Loads the configuration only once per static lifetime; it is reloaded only after
        // _deallocateStatic has cleared it.
        if (configrationAttributes != null) return;

        configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    public void _deallocateClass() {
        // Clearing the flag at the end lets a later, separate deallocation run again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (waveManager != null) waveManager._deallocateClass();
        waveManager = null;

        if (timeBetweenTwoObjects != null) timeBetweenTwoObjects._deallocateClass();
        timeBetweenTwoObjects = null;

        numberPoolObjects = null;

        // Deallocates each switch resolved in onCreatedAllObjects, skipping null entries, and then
        // empties the list.
        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.elementAt(i) != null)
                    waveEndSwitches.elementAt(i)._deallocateClass();
            }
            waveEndSwitches.removeAllElements();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs after all map objects exist, so the switch names can be looked up in
        // entityNameTable. Each named entity is cast to Switch_v2, so naming an entity of another
        // type throws ClassCastException.
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList<Switch_v2>();
            String switches[] = Utility.split(entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < switches.length; i++) {
                String switchName = switches[i];
                Switch_v2 switchx = (Switch_v2) PolygonMap.entityNameTable.get(switchName);
                waveEndSwitches.addElement(switchx);
            }
        }
    }

    public void addWaveObjects(Entity gameEntity) {
        waveObjects.addElement(gameEntity);
    }

    private void readAttributes(DictionaryKeyValue<String, String> attributes) {
        // The interval is a "min-max" string, for example "0.5-2" gives {"0.5", "2"}. createObject
        // parses both parts on every spawn, so the value must split into at least two numbers.
        intervalBetweenTwoObjects = Utility.split(attributes.containsKey("intervalBetweenTwoObjects") ? attributes.get("intervalBetweenTwoObjects") : configrationAttributes.intervalObjects, "-");
        isSequance = (attributes.containsKey("isSequence")) ? Boolean.parseBoolean(attributes.get("isSequence")) : configrationAttributes.isSequance;
        showWaveNumber = Boolean.parseBoolean(attributes.get("showWaveNumber", "false"));
        waitForEnemiesToDie = Boolean.parseBoolean(attributes.get("waitForEnemiesToDie", "true"));

        // Only a delay above zero creates the timer; "0" or a missing attribute starts the wave at
        // once.
        float delay = Float.parseFloat(attributes.get("startDelay", "0"));
        if(delay > 0) waveStartDelayTimer = new Timer(delay);

        // Without limitSpawnedEnemies the wave spawns on its timer alone, unless onSwitchEvent
        // turns the limit on later.
        if (!attributes.containsKey("limitSpawnedEnemies"))
            return;

        limitSpawnedObjects = true;
        objectsAllowedSimulataneously = Integer.parseInt(attributes.get("limitSpawnedEnemies"));
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Draws nothing; in debug builds it only reports counterToStartNewWave for an active wave.
        if (!Debug.enabled) return;

        if (isActive && Debug.enabled) {
            DebugScreenDisplay.addGameplayStat(this, counterToStartNewWave);
        }
    }

    /**
     * Lets a switch turn on the spawn limit during play. The float is truncated, so a value of 3.7
     * allows 3 entities alive at once.
     */
    protected void onSwitchEvent(Switch_v2 _switch, String event, float value) {
        if (event.equals("limitSpawnedEnemies")) {
            limitSpawnedObjects = true;
            objectsAllowedSimulataneously = (int) value;
        }
    }

    public void startWave() {
        // Takes a snapshot of the entity count. remaningObjects is derived from this snapshot, so
        // entities added after startWave are not counted.
        totalObjects = waveObjects.size();
        if (!isSequance) {
            createNumberPool();
        }
        isActive = true;

        // With a delay, the first spawn is deferred to updateWave, which calls createFirstObject
        // when the timer finishes.
        if(waveStartDelayTimer != null) {
            waveStartDelayTimer.activate();
            return;
        }

        createFirstObject();
    }

    /**
     * Sets objectCount to 1 before the spawn, so a three-entity wave has remaningObjects 2 after
     * its first entity. It also starts the manager's next-wave timer at this point, so a start
     * delay postpones that timer too.
     */
    private void createFirstObject() {
        objectCount++;
        remaningObjects = totalObjects - objectCount;
        waveManager.createTimerForNextWave(timeForNextWave);
        createObject();
    }

    /**
     * Places each entity in the slot given by its order_in_wave; with three entities ordered 2, 0
     * and 1 the list becomes those entities in the order 0, 1, 2. The values must therefore be
     * unique and within 0..n-1.
     */
    private void sortAccordingToOrderInWave() {
        Entity gameObjects[] = new Entity[waveObjects.size()];
        for (int j = 0; j < waveObjects.size(); j++) {

            Entity p = waveObjects.elementAt(j);
            try {
                // A repeated order is thrown as a RuntimeException, which the surrounding catch
                // does not handle, so it leaves the method. An order outside the array is reported
                // through GameError.throwError instead.
                if (gameObjects[p.order_in_wave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + p + ", " + name + ", order:" + p.order_in_wave);
                }
                gameObjects[p.order_in_wave] = p;
            } catch (ArrayIndexOutOfBoundsException e) {
                GameError.throwError(name + ": invalid order_in_wave: " + p.order_in_wave + ", " + p.name);
            }
        }
        // Rebuilds the list from the filled array, which replaces the original insertion order.
        waveObjects.removeAllElements();
        for (int i = 0; i < gameObjects.length; i++) {
            Entity object = gameObjects[i];
            waveObjects.addElement(object);
        }
    }

    private void createNumberPool() {
        // For four entities the pool holds 0, 1, 2 and 3; createObject draws its next index from
        // it.
        int a = waveObjects.size();
        Integer[] numbers = new Integer[a];

        for (int i = 0; i < a; i++) {
            numbers[i] = Integer.valueOf(i);
        }
        numberPoolObjects = new NumberPool<Integer>(numbers);
    }

    public void update() {
        if (isActive) {
            // A single-object wave runs updateWave only while its start delay is pending, so it
            // has no interval timer or spawn limit handling.
            if (waveObjects.size() == 1 && (waveStartDelayTimer == null || !waveStartDelayTimer.isActive())) resetWaveForOnlyOneEnemy();
            else updateWave();
        }
    }

    private void updateWave() {
        // End check comes first, but never while the start delay is pending, because
        // remaningObjects is still 0 before the first spawn and the wave would otherwise end at
        // once.
        if (remaningObjects <= 0 && (waveStartDelayTimer == null || !waveStartDelayTimer.isActive())) {
            resetWave();
            return;
        }

        // When the delay expires the first entity spawns and this frame ends, so the interval
        // timer created by that spawn only starts ticking on the next frame.
        if(waveStartDelayTimer != null && waveStartDelayTimer.update())
        {
            waveStartDelayTimer.deactivate();
            createFirstObject();
            return;
        }

        if(waveStartDelayTimer != null && waveStartDelayTimer.isActive()) return;

        // Returning before the timer update freezes the interval countdown while the alive limit
        // is reached, so the next spawn waits for a death plus the remaining interval.
        if ((!ignoreLimit && limitSpawnedObjects) && objectsAlive >= objectsAllowedSimulataneously)
            return;

        // A three-entity wave spawns at start, then twice more as this timer fires. After the
        // third spawn remaningObjects is 0, and the next frame goes to resetWave.
        if (timeBetweenTwoObjects != null && timeBetweenTwoObjects.update(deltaTime)) {
            timeBetweenTwoObjects.deactivate();
            nextObject();
        }
    }

    private void resetWave() {
        // All three branches need every entity spawned. A non-looping manager removes the wave
        // once the enemies are dead; a looping manager resets it for reuse; a looping manager with
        // a single wave restarts it without waiting for deaths. If no branch matches, nothing
        // changes and the check repeats on the next frame.
        if (allObjectsCompleted() && !waveManager.isLoop && areAllEnemiesDead()) {
            setRemove(true);
            deactivateTimerAndStartNewWave();
        } else if (allObjectsCompleted() && waveManager.isLoop && areAllEnemiesDead()) {
            resetEntity();
            deactivateTimerAndStartNewWave();
        } else if (allObjectsCompleted() && waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            deactivateTimerAndStartNewWave();
        }
    }

    private boolean areAllEnemiesDead() {
        // Returns true when the wave does not wait for deaths, or when the 606/607 count has
        // dropped to zero or below.
        return !waitForEnemiesToDie || counterToStartNewWave <= 0;
    }

    private void deactivateTimerAndStartNewWave() {
        if (timeBetweenTwoObjects != null)
            timeBetweenTwoObjects.deactivate();
        // Switches are activated before startNewWave, so anything they trigger happens before the
        // next wave begins.
        if (showWaveNumber) PlayerProfile.incrementWavesCompleted();
        activateWaveEndSwitches();
        waveManager.startNewWave();
    }

    private void activateWaveEndSwitches() {
        if (waveEndSwitches != null) {
            Iterator<Switch_v2> it = waveEndSwitches.getIterator();
            while (it.moveNext()) {
                Switch_v2 st = it.currentElement();
                st.activate();
            }
        }

    }

    private void nextObject() {
        // objectIndex only steers sequence waves; random waves overwrite it with the index drawn
        // from the pool.
        objectIndex++;
        objectCount++;
        remaningObjects = totalObjects - objectCount;
        createObject();
    }

    /**
     * Clears spawn progress and isActive so that startWave can run again. The alive counters and
     * the index pool are left unchanged; startWave rebuilds the pool for random waves.
     */
    public void resetEntity() {
        totalObjects = 0;
        remaningObjects = 0;
        objectIndex = 0;
        objectCount = 0;
        isActive = false;
        if (timeBetweenTwoObjects != null) {
            timeBetweenTwoObjects.deactivate();
        }
    }

    public void resetAllGameObjects() {
        for (int i = 0; i < waveObjects.size(); i++) {
            Entity temp = waveObjects.elementAt(i);
            // Platform entities and ID 9992 keep their current instance; all other entities are
            // recreated.
            if (Constants.isPlaformID(temp.ID) || temp.ID == 9992) continue;

            EntityMapInfo gameObjectInfo = temp.storedEntityMapInfo;

            // Builds a new entity from the stored map info and keeps it in the same list slot, so
            // sequence order is preserved without sorting again. The name table is updated to
            // point at the new instance.
            temp = waveManager.creator.getGameObject(PolygonMap.getInstance(), gameObjectInfo);
            waveObjects.setElementAt(i, temp);
            PolygonMap.entityNameTable.put(temp.name, temp);
        }

        // A second pass links parents and re-reads the attributes only after every replacement is
        // in the list and the name table.
        for (int i = 0; i < waveObjects.size(); i++) {
            Entity gameObject = waveObjects.elementAt(i);
            if (Constants.isPlaformID(gameObject.ID) || gameObject.ID == 9992) continue;

            ChildParentManager.searchForParentAndAdd(gameObject);
            gameObject.createdAllObjects();
            setAttributes(gameObject);
            setOrderInWave(gameObject);
        }

        // Path relations are rebuilt over the new instances, because the previous entries referred
        // to the replaced objects.
        PathWay.setPathEntityRelation(PolygonMap.getInstance().pathWayList, waveObjects);
    }

    private void createObject() {
        // The sequence branch walks waveObjects by objectIndex; any other wave takes the random
        // branch while objectCount has not passed the list size.
        if (isSequance && objectIndex < waveObjects.size()) {
            currentGameEntity = waveObjects.elementAt(objectIndex);

            // Adds loopcount times maxHP times percent/100 to the current maxHP; with maxHP 100,
            // loopcount 2 and 25 percent this gives 100 + 2*100*0.25 = 150.
            currentGameEntity.maxHP += waveManager.loopcount * currentGameEntity.maxHP * (waveManager.hpMultiplyerPercent / 100.0f);
            if (LevelInfo.currentGameMode.isSideMission && currentGameEntity.isEnemy) {
                currentGameEntity.maxHP *= AreaInfo.selectedMisson.hpMultiplierForArea;
                currentGameEntity.resetHP(currentGameEntity.maxHP);
            }
            currentGameEntity.currentHP = currentGameEntity.maxHP;
            currentGameEntity.setRemove(false);
            currentGameEntity.parentWave = this;
            if (currentGameEntity.enemy != null) currentGameEntity.enemy.enemyNotNormalSpawn = true;
            // 606: entity assigned to this wave
            currentGameEntity.onExternalEvent(606, currentGameEntity);

            spawnPositionOfCurrentGameEntity = getRandomSpawnPositionObject();

            // Writes the player's x or y into the chosen spawn object itself, so that point stays
            // moved for later spawns that pick it.
            if (currentGameEntity.SpawnAtPlayerX) {
                spawnPositionOfCurrentGameEntity.position.x = ViewGameplay.playerQuery.getPrimaryPlayer().position.x;
            } else if (currentGameEntity.SpawnAtPlayerY) {
                spawnPositionOfCurrentGameEntity.position.y = ViewGameplay.playerQuery.getPrimaryPlayer().position.y;
            }

            // A parachute spawn is placed and gets a parachute, and its off-screen death timer is
            // set to 10. ID 9992 is never moved to the spawn point.
            if (currentGameEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentGameEntity.position.castFrom(spawnPositionOfCurrentGameEntity.position);
                currentGameEntity.createParachuteObject();
                if (currentGameEntity.enemy != null)
                    currentGameEntity.enemy.enemyOutSideScreenDieTimer.reInitialize(10.0f);
            } else if (currentGameEntity.ID != 9992)
                currentGameEntity.position.castFrom(spawnPositionOfCurrentGameEntity.position);

            if (currentGameEntity.enemy != null) {
                currentGameEntity.enemy.facePlayerWithoutFlipAnim();
            }

            currentGameEntity.onExternalEvent(604, waveManager);

            if (currentGameEntity.pathWay != null)
                currentGameEntity.pathWay.resetInitialAttributes(currentGameEntity, -1);

            // A new interval is drawn on every spawn; with "0.5-2" the wait is a value that
            // PlatformService.nextFloat draws from 0.5 and 2.
            timeBetweenTwoObjects = new Timer(PlatformService.nextFloat(Float.parseFloat(intervalBetweenTwoObjects[0]), Float.parseFloat(intervalBetweenTwoObjects[1])));
            timeBetweenTwoObjects.activate();

            checkForSpecialEntitiesAndAddToList();

        } else if (objectCount <= waveObjects.size()) {
            Integer integer = numberPoolObjects.getRandomElement();
            objectIndex = integer.intValue();
            currentGameEntity = waveObjects.elementAt(objectIndex);

            // Unlike the sequence branch, currentHP is set here before the side-mission multiplier
            // is applied, and resetHP then receives the multiplied maxHP.
            currentGameEntity.maxHP += waveManager.loopcount * currentGameEntity.maxHP * (waveManager.hpMultiplyerPercent / 100.0f);
            currentGameEntity.currentHP = currentGameEntity.maxHP;
            if (LevelInfo.currentGameMode.isSideMission && currentGameEntity.isEnemy) {
                currentGameEntity.maxHP *= AreaInfo.selectedMisson.hpMultiplierForArea;
                currentGameEntity.resetHP(currentGameEntity.maxHP);
            }
            currentGameEntity.setRemove(false);
            currentGameEntity.parentWave = this;
            if (currentGameEntity.enemy != null) {
                currentGameEntity.enemy.enemyNotNormalSpawn = true;
                currentGameEntity.enemy.facePlayerWithoutFlipAnim();
            }
            currentGameEntity.onExternalEvent(606, currentGameEntity);

            // Any exception while choosing a spawn point is printed, and the entity spawns at the
            // waveManager's position instead.
            try {
                spawnPositionOfCurrentGameEntity = getRandomSpawnPositionObject();
            } catch (Exception d) {
                d.printStackTrace();
                spawnPositionOfCurrentGameEntity = this.waveManager;
            }
            if (currentGameEntity.SpawnAtPlayerX) {
                spawnPositionOfCurrentGameEntity.position.x = ViewGameplay.playerQuery.getPrimaryPlayer().position.x;
            } else if (currentGameEntity.SpawnAtPlayerY) {
                spawnPositionOfCurrentGameEntity.position.y = ViewGameplay.playerQuery.getPrimaryPlayer().position.y;
            }

            if (currentGameEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentGameEntity.position.castFrom(spawnPositionOfCurrentGameEntity.position);
                currentGameEntity.createParachuteObject();
                if (currentGameEntity.enemy != null)
                    currentGameEntity.enemy.enemyOutSideScreenDieTimer.reInitialize(10.0f);
            } else if (currentGameEntity.ID != 9992) {
                currentGameEntity.position.castFrom(spawnPositionOfCurrentGameEntity.position);
            }

            currentGameEntity.onExternalEvent(604, waveManager);

            if (currentGameEntity.pathWay != null)
                currentGameEntity.pathWay.resetInitialAttributes(currentGameEntity, -1);

            timeBetweenTwoObjects = new Timer(PlatformService.nextFloat(Float.parseFloat(intervalBetweenTwoObjects[0]), Float.parseFloat(intervalBetweenTwoObjects[1])));
            timeBetweenTwoObjects.activate();

            checkForSpecialEntitiesAndAddToList();
        }
    }

    private void checkForSpecialEntitiesAndAddToList() {
        // ID 9992 goes straight to the next spawn, recursing through nextObject and createObject,
        // or ends the wave when none remain, so a chain of these resolves within one frame.
        if (currentGameEntity.ID == 9992) {
            // skipped without being added to the map; move straight on
            if (remaningObjects > 0) {
                timeBetweenTwoObjects.deactivate();
                nextObject();
            } else if (remaningObjects <= 0) {
                resetWave();
            }
        } else if(currentGameEntity.ID != 44) {
            VFX vfx = null;
            // ID 432 with a warning line gets a spawn effect along the player's column or row. It
            // joins the map only when onVFXComplete fires for that effect.
            if (currentGameEntity.ID == 432 && currentGameEntity.showWarningLine) {
                if (currentGameEntity.SpawnAtPlayerX) {
                    vfx = VFX.createVFX(VFX.SPAWN_EFFECT_X, currentGameEntity.position.x, Utility.getWorldCoOrdinateY(GameManager.screenHeight / 2.0f), 120, 5.0f, this);


                } else if (currentGameEntity.SpawnAtPlayerY) {
                    vfx = VFX.createVFX(VFX.SPAWN_EFFECT_Y, Utility.getWorldCoOrdinateX(GameManager.screenWidth / 2.0f), currentGameEntity.position.y, 120, 5.0f, this);

                }

            }
            if (vfx != null) {
                System.out.println("Adding TO list = " + vfx.UID + " currentGameEntity " + currentGameEntity);

                // added once the warning effect completes, see onVFXComplete
                objectsToAddOnVFXComplete.put(vfx.UID, currentGameEntity);
            }
            else EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentGameEntity, entityMapInfo.name, entityMapInfo.attributes);

        }
        // Cleared after every spawn, including entities that were skipped or deferred.
        ignoreLimit = false;
    }

    private void ignoreTimeIntervalCount(int interval) {
        this.ignoreTimeIntervalCount = interval;
    }

    private void resetWaveForOnlyOneEnemy() {
        // With one entity, createFirstObject already leaves remaningObjects at 0, so this mirrors
        // resetWave without the allObjectsCompleted check.
        if (remaningObjects <= 0) {
            if (!waveManager.isLoop && areAllEnemiesDead()) {
                setRemove(true);
                deactivateTimerAndStartNewWave();
            } else if (waveManager.isLoop && areAllEnemiesDead()) {
                resetEntity();
                deactivateTimerAndStartNewWave();
            } else if (waveManager.isLoop && waveManager.waves.size() == 1) {
                resetEntity();
                deactivateTimerAndStartNewWave();
            }
        }
    }

    public GameObject getRandomSpawnPositionObject() {
        GameObject spawnPointsToReturn = null;
        ArrayList spawnPointsArray = new ArrayList();
        // First collects the manager's active spawn points whose names match the entity's
        // spawnlocations, ignoring case. A point is added once for each matching name, which
        // weights the random pick.
        String[] spawnLocations = currentGameEntity.spawnPointsFromWave;
        for (int i = 0; i < spawnLocations.length; i++) {
            String spawnPointnameFromEntity = spawnLocations[i];
            for (int j = 0; j < waveManager.spawnPoints.size(); j++) {
                WaveManagerSpawnPoint wms = waveManager.spawnPoints.elementAt(j);
                if ((wms.isActive) && (wms.name.equalsIgnoreCase(spawnPointnameFromEntity))) {
                    spawnPointsArray.addElement(wms);
                }
            }
        }

        if ((spawnPointsArray.size() > 0)) {
            int possitionNearestToPLayer = -1;
            float distance = 9999;
            // Among matches only SpawnAtPlayerX picks the nearest point; SpawnAtPlayerY is not
            // used in this branch. With the player at x 500 and points at 200 and 650, the
            // distances are 300 and 150, so the second point is chosen. A point 9999 or more away
            // never beats the starting distance, and the pick then falls back to random.
            if (this.currentGameEntity.SpawnAtPlayerX) {
                for (int i = 0; i < spawnPointsArray.size(); i++) {
                    WaveManagerSpawnPoint wms = (WaveManagerSpawnPoint) spawnPointsArray.elementAt(i);
                    float playerDistance = Math.abs(ViewGameplay.playerQuery.getPrimaryPlayer().position.x - wms.position.x);
                    if (playerDistance < distance) {
                        distance = playerDistance;
                        possitionNearestToPLayer = i;
                    }
                }
                if (possitionNearestToPLayer >= 0)
                    spawnPointsToReturn = (GameObject) spawnPointsArray.elementAt(possitionNearestToPLayer);
                else {
                    spawnPointsToReturn = (GameObject) spawnPointsArray.elementAt(PlatformService.nextInt(spawnPointsArray.size()));
                }
            } else {
                spawnPointsToReturn = (GameObject) spawnPointsArray.elementAt(PlatformService.nextInt(spawnPointsArray.size()));

            }
            return spawnPointsToReturn;
        }

        // With no named match, the wave uses all of the manager's spawn points. The non-repeating
        // pool is read without checking isActive, while the other path keeps only active points
        // and picks the nearest to the player by x or y, or a random one.
        if ((waveManager.spawnPoints.size() > 0) && (waveManager.spawnPoints.elementAt(0) != null)) {
            if (waveManager.useNonRepeatingRandomSpawnPoints) {
                spawnPointsToReturn = waveManager.spawnPointsNumberPool.getRandomElement();
            } else {
                ArrayList tempSpawnPointsContainer = new ArrayList();
                for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                    if (waveManager.spawnPoints.elementAt(i).isActive)
                        tempSpawnPointsContainer.addElement(waveManager.spawnPoints.elementAt(i));
                }
                // With no active point the manager itself is returned, and the same happens when
                // the manager has no spawn points or its first entry is null.
                if (tempSpawnPointsContainer.size() == 0) {
                    spawnPointsToReturn = this.waveManager;
                } else if (this.currentGameEntity.SpawnAtPlayerX) {
                    int possitionNearestToPLayer = -1;
                    float distance = 9999;
                    for (int i = 0; i < tempSpawnPointsContainer.size(); i++) {
                        WaveManagerSpawnPoint wms = (WaveManagerSpawnPoint) tempSpawnPointsContainer.elementAt(i);
                        float playerDistance = Math.abs(ViewGameplay.playerQuery.getPrimaryPlayer().position.x - wms.position.x);
                        if (playerDistance < distance) {
                            distance = playerDistance;
                            possitionNearestToPLayer = i;
                        }
                    }
                    if (possitionNearestToPLayer >= 0)
                        spawnPointsToReturn = (GameObject) tempSpawnPointsContainer.elementAt(possitionNearestToPLayer);
                    else
                        spawnPointsToReturn = (GameObject) tempSpawnPointsContainer.elementAt(PlatformService.nextInt(tempSpawnPointsContainer.size()));
                } else if (this.currentGameEntity.SpawnAtPlayerY) {
                    int possitionNearestToPLayer = -1;
                    float distance = 9999;
                    for (int i = 0; i < tempSpawnPointsContainer.size(); i++) {
                        WaveManagerSpawnPoint wms = (WaveManagerSpawnPoint) tempSpawnPointsContainer.elementAt(i);
                        float playerDistance = Math.abs(ViewGameplay.playerQuery.getPrimaryPlayer().position.y - wms.position.y);
                        if (playerDistance < distance) {
                            distance = playerDistance;
                            possitionNearestToPLayer = i;
                        }
                    }
                    if (possitionNearestToPLayer >= 0)
                        spawnPointsToReturn = (GameObject) tempSpawnPointsContainer.elementAt(possitionNearestToPLayer);
                    else
                        spawnPointsToReturn = (GameObject) tempSpawnPointsContainer.elementAt(PlatformService.nextInt(tempSpawnPointsContainer.size()));
                } else {
                    spawnPointsToReturn = (GameObject) tempSpawnPointsContainer.elementAt(PlatformService.nextInt(tempSpawnPointsContainer.size()));
                }
            }
        } else
            spawnPointsToReturn = this.waveManager;
        return spawnPointsToReturn;
    }

    public boolean areObjectBoundsInsideRect(Rect r) {
        // Ignores the rectangle and follows whether the manager is active.
        return (waveManager.isActive);
    }

    public boolean shouldUpdateObject(Rect r) {
        return true;
    }

    public void initialize() {
    }

    public void delayedUpdate() {
    }

    public void onAwake() {
    }

    /**
     * The wave is not placed in any grid cell.
     */
    public boolean shouldUpdateGridCell() {
        return false;
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean onCollision(GameObject other) {
        return false;
    }


    public void resetGameObject() {
    }

    public boolean allObjectsCompleted() {
        // Counts spawned entities, not dead ones; with three entities it turns true after the
        // third spawn, whatever has died.
        return ((waveObjects != null && objectCount >= waveObjects.size()));
    }

    public void onCreate(Entity entity) {
    }

    public void onDestroy(Entity entity) {
    }

    public void onExternalEvent(int eventID, Entity extraInfo) {
        super.onExternalEvent(eventID, extraInfo);
        // Both counters move together and are not clamped, so extra 607 events can push them below
        // zero, which areAllEnemiesDead still treats as all dead.
        switch (eventID) {
            // entity assigned to this wave
            case 606:
                counterToStartNewWave++;
                objectsAlive++;
                break;

            // entity removed
            case 607:
                counterToStartNewWave--;
                objectsAlive--;
                break;

            default:
                break;
        }
    }

    public void onEvent(int eventId, Entity extraInfo, Object[] params) {
    }

    public void animationEvent(int trackID, float time, String animationEventString) {
    }

    public void forceFinish() {
        // Only marks the wave for removal; it neither fires the wave-end switches nor asks the
        // manager for the next wave.
        setRemove(true);
    }

    public void pause() {
        // update checks isActive, so while paused neither the start delay nor the interval timer
        // advances.
        isActive = false;
    }

    public void resume() {
        isActive = true;
    }

    public void animationStateComplete(int animationIndex) {
    }

    public void removeAllGameObjectsFromEntityList() {
        // Takes every entity out of the map's entity list and out of each grid cell it occupies,
        // matched by UID, then resets it and refreshes its animation, collision and bounds.
        for (int i = 0; i < waveObjects.size(); i++) {
            Entity obj = waveObjects.elementAt(i);
            PolygonMap.getInstance().entities.removeElement(obj);
            if (obj.cellID != null) {
                for (int j = 0; j < obj.cellID.length; j++) {
                    // A cell ID outside the grid marks the entity for removal and stops the scan
                    // of that entity's remaining cells.
                    if (obj.cellID[j] < 0 || obj.cellID[j] > PolygonMap.getInstance().mapGrid.grid.length - 1) {
                        obj.setRemove(true);
                        break;
                    }
                    PolygonMap.getInstance().mapGrid.getCell(obj.cellID[j]).getGameObjectList().remove(obj.UID);
                }
            }
            obj.reset();
            obj.updateAnimAndCollOnReset();
            obj.updateObjectBounds();
        }
    }

    public void onVFXComplete(VFX vfx, int animID) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService.getString(animID));

        super.onVFXComplete(vfx, animID);
        // Only effects registered by checkForSpecialEntitiesAndAddToList map to an entity; other
        // effects do nothing beyond the base handling.
        Entity entity = objectsToAddOnVFXComplete.get(vfx.UID);
        if (entity != null)
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entity, entityMapInfo.name, entityMapInfo.attributes);

    }
}
