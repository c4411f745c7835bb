/*
 * Drives a set of Wave objects for one map entity: after the map loads, the static relation
 * methods attach each Wave and WaveManagerSpawnPoint to the manager named in its belongsTo
 * attribute, and an "activation" switch event then sorts the waves by number, builds a random pool
 * when waves are not sequential, and starts the first one. Each later wave starts when the
 * between-waves timer, activated through startNewWave, expires in update, which advances waveIndex
 * and waveCount together. areAllWavesCompleted decides what happens once waveCount reaches the
 * wave total: restart the cycle when looping, reset and go idle when driven by a wave switch, or
 * finish and notify the exit switch otherwise. Settings come from map attributes, falling back to
 * a shared CSV config that is loaded once and kept until _deallocateStatic.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class WaveManager extends GameObject implements EntityLifecycleListener {
	/**
	 * When true, reaching the last wave of a non-looping run resets the waves and deactivates the
	 * manager instead of finishing it, so a later activation can run it again.
	 */
	private boolean isActivatedFromWaveSwitch;
	public boolean isActive;
	public boolean isLoop;
	private boolean isSequence;
	/**
	 * Interval split on "-": element 0 seeds the initial timer, and elements 0 and 1 bound the
	 * random delay in getTimerForNextWave, e.g. "2-5" gives 2 and 5.
	 */
	private String intervalBetweenTwoWaves[];
	/**
	 * Pool of indices into waves, built only for non-sequential managers in createNumberPool.
	 */
	private NumberPool<Integer> numberPoolWaves;
	/**
	 * Rebuilt from the whole spawnPoints list on every addSpawnPoint call.
	 */
	public NumberPool<WaveManagerSpawnPoint> spawnPointsNumberPool;

	public boolean useNonRepeatingRandomSpawnPoints;
	private int startWaveAt;

	private int waveIndex; // Represents index of the current wave being spawned
	private int waveCount; // Represents the count of the spawned waves
	/**
	 * Wave most recently started; the pause and resume paths act on it.
	 */
	private Wave lastWaveStarted;
	public EntityCreatorAlphaGuns2 creator;

	public int hpMultiplyerPercent = 0;

	// Store the loop count
	public int loopcount;

	public ArrayList<Wave> waves;
	public ArrayList<WaveManagerSpawnPoint> spawnPoints;
	public Timer timeBetweenTwoWaves;

	Entity exitSwitch;
	/**
	 * Shared by all instances; created on first construction and released by _deallocateStatic.
	 */
	public static ConfigrationAttributes configrationAttributes;

	public WaveManager(EntityMapInfo entityInfo) {
		super(99998, entityInfo);
		// The config has to be loaded before readAttributes, whose fallbacks read
		// configrationAttributes.
		loadConstantsFromConfig();
		readAttributes(entityInfo.attributes);
		waves = new ArrayList<Wave>();
		spawnPoints = new ArrayList<WaveManagerSpawnPoint>();
		// The first delay uses only the lower bound of the interval.
		timeBetweenTwoWaves = new Timer(Float.parseFloat(intervalBetweenTwoWaves[0]));
		loopcount = 1; // Initialize the loop count
		creator = new EntityCreatorAlphaGuns2();
		// Only sequential managers honour startWaveAt: e.g. startWaveAt 3 sets both counters to 2,
		// so with five waves the third, fourth and fifth by waveNo order are played before
		// completion.
		if (startWaveAt > 1 && isSequence) {
			waveIndex = startWaveAt - 1;
			waveCount = startWaveAt - 1;
		}
	}

	public static void _deallocateStatic() {
		if(configrationAttributes != null)configrationAttributes._deallocateClass();
		configrationAttributes = null;
	}

	public static void _initStatic()
	{
		configrationAttributes = null;
	}

	public void _deallocateClass() {
		// blockDeallocation stops re-entry while child waves and spawn points are deallocated, and
		// is cleared afterwards so later calls proceed.
		if (blockDeallocation)
			return;
		blockDeallocation = true;
		int i;
		if (waves != null) {
			for (i = 0; i < waves.size(); i++) {
				if (waves.elementAt(i) != null)
					waves.elementAt(i)._deallocateClass();
			}
			waves.removeAllElements();
		}
		waves = null;

		if (spawnPoints != null) {
			for (i = 0; i < spawnPoints.size(); i++) {
				if (spawnPoints.elementAt(i) != null)
					spawnPoints.elementAt(i)._deallocateClass();
			}
			spawnPoints.removeAllElements();
		}
		spawnPoints = null;

		creator = null;
		numberPoolWaves = null;

		if (lastWaveStarted != null)
			lastWaveStarted._deallocateClass();
		lastWaveStarted = null;
		super._deallocateClass();
		blockDeallocation = false;
	}

	boolean blockDeallocation = false;

	/**
	 * Managers are looked up in PolygonMap.entityNameTable, so they must already be registered
	 * there; a wave whose manager is not found still gets its optional delay and number but is
	 * attached to none.
	 */
	public static void setWavesAndWaveManagerRelation(DictionaryKeyValue map) {
		Object[] keys = map.getAllKeys();
		int i;
		for (i = 0; i < keys.length; i++) {
			Wave wave = (Wave) map.get(keys[i]);
			String wmName = wave.entityMapInfo.attributes.get("belongsTo");
			WaveManager wm = (WaveManager) PolygonMap.entityNameTable.get(wmName);

			if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
				float f = Float.parseFloat(wave.entityMapInfo.attributes.get("delayForNextWave"));
				wave.timeForNextWave = f;
			}

			if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
				int n = Integer.parseInt(wave.entityMapInfo.attributes.get("waveNumber"));
				wave.waveNo = n;
			}

			if (wm != null) {
				wm.addWave(wave, wm);
			}
		}
	}

	/**
	 * belongsTo may list several managers separated by commas, e.g. "wmA,wmB" adds the point to
	 * both; names not in the table are skipped.
	 */
	public static void setWavesManagerSpawnPointRelation(DictionaryKeyValue map) {
		Object[] keys = map.getAllKeys();
		int i;
		int j;
		for (i = 0; i < keys.length; i++) {
			WaveManagerSpawnPoint wsp = (WaveManagerSpawnPoint) map.get(keys[i]);
			String wmName = wsp.entityMapInfo.attributes.get("belongsTo");

			// A spawnPoint can belong to multiple WaveManager . and each WaveManager can have n spawnPoints
			String[] wmNamesBelongsToSpawnPoint = Utility.split(wmName, ",");
			for (j = 0; j < wmNamesBelongsToSpawnPoint.length; j++) {
				WaveManager wm = (WaveManager) PolygonMap.entityNameTable.get(wmNamesBelongsToSpawnPoint[j]);
				if (wm != null)
					wm.addSpawnPoint(wsp);
			}
		}
	}

	/**
	 * Loads the CSV only while none is held; later calls return early until _deallocateStatic
	 * clears it.
	 */
	public static void loadConstantsFromConfig() {
		if (configrationAttributes != null) {
			return;
		}

		configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
	}

	/**
	 * Bubble sort ascending by waveNo; only strictly greater neighbours are swapped, so waves
	 * sharing a number keep their insertion order. E.g. numbers 3,1,2 become 1,2,3.
	 */
	public static void sortWaves(ArrayList<Wave> waves) {
		int n = waves.size();
		for (int i = 0; i < n; i++)
			for (int j = 1; j < (n - i); j++)
				if (waves.elementAt((j - 1)).waveNo > waves.elementAt((j)).waveNo) {
					Wave tempWave = waves.elementAt((j - 1));
					Wave tempWave2 = waves.elementAt((j));
					waves.setElementAt((j - 1), tempWave2);
					waves.setElementAt((j), tempWave);
				}
	}

	public void addWave(Wave a_wave, WaveManager wm) {
		a_wave.waveManager = wm;
		waves.addElement(a_wave);
	}

	/**
	 * Each call rebuilds spawnPointsNumberPool from the full list, so after an add the pool covers
	 * every point in it.
	 */
	public void addSpawnPoint(WaveManagerSpawnPoint a_spawnPoint) {
		spawnPoints.addElement(a_spawnPoint);
		int length = spawnPoints.size();
		WaveManagerSpawnPoint[] tempArray = new WaveManagerSpawnPoint[length];
		int i;
		for (i = 0; i < length; i++) {
			WaveManagerSpawnPoint wsp = spawnPoints.elementAt(i);
			tempArray[i] = wsp;
		}
		spawnPointsNumberPool = new NumberPool<>(tempArray);
	}

	/**
	 * Each setting prefers the map attribute and falls back to the CSV config; startWaveAt
	 * defaults to 1 and useNonRepeatingRandomSpawnPoints to true when absent.
	 */
	private void readAttributes(DictionaryKeyValue<String, String> atts) {
		this.intervalBetweenTwoWaves = Utility.split(
				atts.containsKey("intervalBetweenTwoWaves") ? atts.get("intervalBetweenTwoWaves") : WaveManager.configrationAttributes.intervalWaves,
				"-");
		this.isLoop = atts.containsKey("isLoop") ? Boolean.parseBoolean(atts.get("isLoop")) : WaveManager.configrationAttributes.isLoop;
		this.isSequence = atts.containsKey("isSequence") ? Boolean.parseBoolean(atts.get("isSequence")) : WaveManager.configrationAttributes.isSequance;
		this.isActivatedFromWaveSwitch =
				atts.containsKey("isActivatedFormWaveSwitch") ? Boolean.parseBoolean(atts.get("isActivatedFormWaveSwitch")) : WaveManager.configrationAttributes.isActivatedFromWaveSwtich;
		this.startWaveAt = Integer.parseInt(atts.get("startWaveAt", "1"));
		this.useNonRepeatingRandomSpawnPoints = Boolean.parseBoolean(atts.get("useNonRepeatingRandomSpawnPoints", "true"));
	}

	// Start Spawning Of The Next Wave
	public void startNewWave() {
		timeBetweenTwoWaves.activate();
	}

	/**
	 * An override of -1 picks a random delay between the two interval bounds; any other value is
	 * used directly as the delay.
	 */
	public Timer getTimerForNextWave(float override) {
		Timer timeForNextWave;
		if (override == -1) {
			timeForNextWave = new Timer(PlatformService.nextFloat(Float.parseFloat(intervalBetweenTwoWaves[0]), Float.parseFloat(intervalBetweenTwoWaves[1])));
		} else {
			timeForNextWave = new Timer(override);
		}
		return timeForNextWave;
	}

	/**
	 * Returns the manager to an inactive start state: re-registers it in the map's entity list,
	 * zeroes both counters and clears and resets every wave, leaving loopcount unchanged.
	 */
	public void resetWaveManager() {
		this.isActive = false;
		EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), this, this.name, this.entityMapInfo.attributes);
		waveCount = 0;
		waveIndex = 0;
		for (int i = 0; i < waves.size(); i++) {
			waves.elementAt(i).removeAllGameObjectsFromEntityList();
			waves.elementAt(i).reset();
		}
	}

	@Override
	public void initialize() {

	}

	@Override
	protected void setKeepAlive() {
		// keepAlive defaults to true, so managers join the map's keep-alive list unless the
		// attribute says false.
		keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.get("keepAlive","true"));
		if (keepAlive) {
			PolygonMap.getInstance().addToKeepAliveList(this);
		}
	}

	// Update WaveManager When Activated
	@Override
	public void update() {
		// Timer.update returning true marks expiry; the timer is deactivated so it fires once per
		// startNewWave, then both counters advance before the completion check, which may itself
		// start a wave when looping.
		if (isActive && timeBetweenTwoWaves.update(deltaTime)) {
			timeBetweenTwoWaves.deactivate();
			waveIndex++;
			waveCount++;
			if (!areAllWavesCompleted())
				createNewWave();
		}
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {

	}

	@Override
	public boolean shouldUpdateObject(Rect expandedCamera) {
		// Marks the manager global and updates it whatever the camera rect.
		isGlobalEntity = true;
		return true;
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect camRect) {
		return isActive;
	}

	// Create and start the next wave, in sequence or picked at random
	private void createNewWave() {
		Wave curWave;
		NumberPool<Integer> numberPoolWave;

		// Sequential mode takes the wave at waveIndex in waveNo order.
		if (isSequence && waveIndex < waves.size()) {
			// Update lastWave Details
			curWave = waves.elementAt(waveIndex);

			// Waves are added to the entity list only during the first loop; later loops only
			// reset and restart them.
			if (loopcount == 1) {
				EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), curWave, entityMapInfo.name, entityMapInfo.attributes);
			}
			// reset and setRemove(false) come before startWave so a wave flagged for removal in an
			// earlier loop can run again.
			curWave.reset();
			curWave.setRemove(false);
			this.lastWaveStarted = curWave;
			curWave.startWave();

		} else {
			if (waveCount < waves.size()) {
				numberPoolWave = numberPoolWaves;
				// The pool returns an index into the sorted waves list.
				curWave = waves.elementAt(numberPoolWave.getRandomElement());
				if (loopcount == 1) {
					EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), curWave, entityMapInfo.name, entityMapInfo.attributes);
				}
				curWave.reset();
				curWave.setRemove(false);
				this.lastWaveStarted = curWave;
				curWave.startWave();
			}
		}
	}

	// Check If All The Waves Are Completed Or Not
	public boolean areAllWavesCompleted() {
		// E.g. with 3 waves, the update that raises waveCount to 3 lands here; returning true
		// keeps update from calling createNewWave itself.
		if (isLoop == false && waveCount >= waves.size()) {
			if (isActivatedFromWaveSwitch == false) {
				forceFinish();
			} else {
				for (int i = 0; i < waves.size(); i++) {
					waves.elementAt(i).resetAllGameObjects();
				}
				waveCount = 0;
				waveIndex = 0;
				isActive = false;
			}
			return true;
		} else if (waveCount >= waves.size()) { // Reset all the waves for Next Loop

			// Increase the loop count;
			loopcount++;
			waveCount = 0;
			waveIndex = 0;
			// update the list all game objects in entity list.
			for (int i = 0; i < waves.size(); i++) {
				waves.elementAt(i).resetAllGameObjects();
			}
			// Starts wave 0 of the new loop at once, which is why the caller's own createNewWave
			// is skipped.
			createNewWave();
			return true;
		}
		return false;

	}

	public void forceFinish() {
		// The camera is released before notifying the exit switch, then the manager is flagged for
		// removal.
		CameraController.resumeCameraMovement();
		this.findExitSwitch();
		if (exitSwitch != null) {
			exitSwitch.onExternalEvent(604, this);
		}
		setRemove(true);
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void paint(PolygonSpriteBatch g, Point cameraOffset) {

	}

	@Override
	public void resetGameObject() {

	}

	/**
	 * Sorting must precede both the pool build and the first createNewWave, since both index into
	 * the sorted list.
	 */
	private void initWaveManager() {
		sortWavesAsPerNo();

		if (!isSequence)
			createNumberPool();

		createNewWave();
	}

	private void sortWavesAsPerNo() {
		sortWaves(this.waves);
	}

	private void createNumberPool() {
		int length = waves.size();
		Integer[] numberPoolWaveList = new Integer[length];
		for (int i = 0; i < length; i++)
			numberPoolWaveList[i] = i;
		numberPoolWaves = new NumberPool<>(numberPoolWaveList);
	}

	@Override
	public void onSwitchEvent(Switch_v2 switchV2, String action, float value) {
		if (action.equalsIgnoreCase("activation")) {
			// Activation only starts an inactive manager, so repeated 1 values do not restart
			// waves; 0 finishes it in any state.
			if ((value == 1.0f) && (isActive == false)) {
				Debug.print("Activate WaveManager: " + this);
				isActive = true;
				initWaveManager();
			} else if (value == 0) {
				forceFinish();
			}
		}

		if (action.equalsIgnoreCase("pause") && value == 1.0f) {
			Debug.print("Pause WaveManager: " + this);
			isActive = false;
			// The running wave is paused only when no between-waves timer is counting; an active
			// timer simply stops advancing because update checks isActive.
			if(lastWaveStarted != null && !timeBetweenTwoWaves.isActive())
				lastWaveStarted.pause();
		}
		if (action.equalsIgnoreCase("resume") && value == 1.0f) {
			Debug.print("Resume WaveManager: " + this);
			isActive = true;
			if(lastWaveStarted != null && !timeBetweenTwoWaves.isActive())
				lastWaveStarted.resume();
		}
		// Value 1 stops the camera and traps the player horizontally in the screen; 0 undoes both;
		// other values do nothing.
		if (action.equalsIgnoreCase("lockScreenAndPlayer")) {
			if (value == 1.0f) {
				CameraController.stopCameraMovement();
				ViewGameplay.playerQuery.setPlayerTrapInScreenX(true);
			} else if (value == 0) {
				CameraController.resumeCameraMovement();
				ViewGameplay.playerQuery.setPlayerTrapInScreenX(false);
			}
		}

		if (action.equalsIgnoreCase("scale")) {
			this.setScale(value);

		}

		if (action.equalsIgnoreCase("rotation")) {
			rotation = value;
		}

	}

	/**
	 * Uses the manager's own belongsTo attribute as the exit switch name; if not found, exitSwitch
	 * stays null and forceFinish skips the event.
	 */
	public void findExitSwitch() {
		String exitSwitchName = entityMapInfo.attributes.get("belongsTo");
		exitSwitch = PolygonMap.entityNameTable.get(exitSwitchName);

		if (exitSwitch == null) {
			Debug.print("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + exitSwitchName);
			return;
		}
	}

	/**
	 * Replaces the between-waves timer; pass -1 for a random delay within the interval.
	 */
	public void createTimerForNextWave(float overrideInterval) {
		timeBetweenTwoWaves = getTimerForNextWave(overrideInterval);
	}

	/**
	 * Unlike the pause switch action, this pauses the last wave even while the between-waves timer
	 * runs.
	 */
	public void pause() {
		isActive = false;
		if(lastWaveStarted != null) lastWaveStarted.pause();
	}

	/**
	 * Resets every wave's game objects without touching counters or active state.
	 */
	public void resetAllWAves() {
		for (int i = 0; i < waves.size(); i++) {
			waves.elementAt(i).resetAllGameObjects();
		}
	}

	@Override
	public void deallocate() {

	}

	@Override
	public boolean shouldAddGameObjectToCell() {
		return false;
	}

	@Override
	public boolean shouldUpdateGridCell() {
		return false;
	}

	@Override
	public boolean onCollision(GameObject other) {
		return false;
	}

	@Override
	public void onAwake() {

	}

	@Override
	public void onCreate(Entity entity) {

	}

	@Override
	public void onDestroy(Entity entity) {

	}

	@Override
	public void onEvent(int eventId, Entity entity, Object[] args) {

	}
}
