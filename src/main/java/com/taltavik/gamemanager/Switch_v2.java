/*
 * Turns a map-placed trigger into attribute changes on other entities: each rule names an actor
 * and an attribute with an off value and an on value, and activate or deactivate sends the
 * matching value to that actor through entitySwitchEvent. Rules are parsed from the map attributes
 * in init and bound to actors in onCreatedAllObjects, once every entity exists; the off values are
 * pushed at that point, so actors start from them. Each update tracks collisions across frames,
 * runs the activation and deactivation timers, applies gravity and evaluates AND/OR links to other
 * switches. Collisions, clicks, damage, timers, external event codes, switch events and cinematic
 * events feed into the same activate and deactivate pair, which keep isActivated and the animation
 * in step.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * Extends GameObject, so the map drives it through onCreate, onCreatedAllObjects, update, paint
 * and the event callbacks overridden below.
 */
public class Switch_v2 extends GameObject {

    /**
     * Says how the on states of the belongsTo switches are combined; NA, the default, turns the
     * combining step in update off.
     */
    enum logicConditions {AND, OR, NA}

    /**
     * Guards _deallocateClass against re-entry while super tears the object down.
     */
    boolean blockDeallocation = false;
    /**
     * Activation and deactivation codes are separate ranges, each compared only against its own
     * field; "touch" switches use the collision-enter value and are told apart by isClickable.
     */
    private static final int ACTIVATION_TYPE_COLLISION_ENTER = 1;
    private static final int ACTIVATION_TYPE_ON_TOUCH = 1;
    private static final int ACTIVATION_TYPE_PLAYER_ACTION = 2;
    private static final int ACTIVATION_TYPE_REWARD_BASKET = 3;
    private static final int ACTIVATION_TYPE_OTHER_SWITCH = 6;
    private static final int ACTIVATION_TYPE_AUTOMATIC = 7;
    private static final int ACTIVATION_TYPE_BUTTON = 8;
    private static final int ACTIVATION_TYPE_COLLISION_STAY = 9;
    private static final int ACTIVATION_TYPE_TIMER = 10;

    private static final int DEACTIVATION_TYPE_COLLISION_ENTER = 1;
    private static final int DEACTIVATION_TYPE_PLAYER_ACTION = 2;
    private static final int DEACTIVATION_TYPE_TIMER = 3;
    private static final int DEACTIVATION_TYPE_COLLISION_EXIT = 4;
    private static final int DEACTIVATION_TYPE_NEVER = 5;

    private static final int DEACTIVATION_TYPE_OTHER_SWITCH = 6;

    private static final int DEACTIVATION_TYPE_AUTOMATIC = 7;
    private static final int DEACTIVATION_TYPE_BUTTON = 8;
    /**
     * Any animation type other than lights and lever counts as invisible, which uses the map
     * bounds for collision and never applies gravity.
     */
    private static final int ANIMATION_TYPE_LIGHTS = 1;
    private static final int ANIMATION_TYPE_INVISIBLE = 2;
    private static final int ANIMATION_TYPE_LEVER = 3;

    private int animationType;
    private int activationType;
    private int deactivationType;
    public boolean ignoreCollisions;
    private boolean isActivated;
    /**
     * timer counts down after each activation and then deactivates; activationTimer runs up to an
     * activation instead.
     */
    private Timer timer;
    private Timer activationTimer;
    /**
     * isCollisionCurrentlyActive is set by any collision reported since the last update;
     * isCollisionOccurred remembers a contact that began and has not yet been closed by an exit,
     * so enter and exit fire once each.
     */
    private boolean isCollisionCurrentlyActive;
    private boolean isCollisionOccurred;
    private boolean isRandom;
    /**
     * -1 means no limit; noOfTimesActivated counts successful activations since the last reset.
     */
    private int maxActivation;

    private int noOfTimesActivated;

    /**
     * Map values kept so init can rebuild the switch when it is reset.
     */
    private float originalX;
    private float originalY;
    private float originalRotation;

    private float[] originalBounds;

    /**
     * Holds the rule indices for random switches; randomRuleIndex records which rule the last
     * activation ran, so deactivate reverts only that one.
     */
    private NumberPool<Integer> rulesIndicesPool;
    private int randomRuleIndex;

    /**
     * Optional entity from the checkCollisionWith attribute, tested directly each update instead
     * of waiting for collision callbacks.
     */
    private String collidingEntityName;
    private Entity collidingGameObject;
    private boolean checkCollisionsWithAllEnemies;

    /**
     * Filled only when a logicCondition attribute is present, so the AND/OR step, its only reader,
     * never sees it null.
     */
    ArrayList<Switch_v2> belongsToSwitches;
    private logicConditions logicCondition = logicConditions.NA;

    /**
     * Stores the map data; the switch itself is built later in init from these saved values.
     */
    public Switch_v2(EntityMapInfo mapInfo) {
        super(9992, mapInfo);
        saveOriginalValues(mapInfo.position[0], mapInfo.position[1], mapInfo.rotation[2], mapInfo.attributes, mapInfo.bounds);
    }

    private boolean hardDisable = false;

    /**
     * Drops references held by the switch and its deallocation timer, then calls super; the flag
     * makes a nested call return at once.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        rules = null;

        shouldApplyGravity = false;

        if (timer != null)
            timer._deallocateClass();
        timer = null;

        collidingGameObject = null;

        originalAttributes = null;
        originalBounds = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    private void saveOriginalValues(float x, float y, float r, DictionaryKeyValue<String, String> attributes, float[] bounds) {
        originalX = x;
        originalY = y;
        originalRotation = r;
        originalAttributes = attributes;
        originalBounds = bounds;
    }

    @Override
    public void onCreate() {
        init();
    }

    /**
     * Order matters: setAttributes fills animationType, maxHP and the enemy flag that setAnimation
     * reads to build the collision and pick its layer. The position is reset from the map only
     * when the parent's ID is -1, so a switch attached to a parent keeps its current position.
     */
    private void init() {
        ID = 9992;
        if (parent.ID == -1)
            position = new Point(originalX, originalY);
        velocity = new Point();
        isCollisionOccurred = false;
        isCollisionCurrentlyActive = false;
        isOnGround = false;
        populateActors(originalAttributes);
        setAttributes(originalAttributes, originalRotation);
        setAnimation(originalAttributes, originalBounds);
        gameObject = this;
    }

    /**
     * Runs after every map entity exists, so rule names can be resolved; the pool then holds the
     * indices 0 to rules.length - 1, e.g. three rules give 0, 1 and 2.
     */
    @Override
    protected void onCreatedAllObjects() {
        setSwitchEntityRelation();
        Integer[] indicesNum = new Integer[rules.length];
        for (int i = 0; i < indicesNum.length; i++) {
            indicesNum[i] = i;
        }
        rulesIndicesPool = new NumberPool<>(indicesNum);
    }

    /**
     * Binds each rule to its actor by name, resolves the belongsTo and checkCollisionWith links,
     * then pushes all off values with ignoreWave set, so WaveManager actors are skipped. Setting
     * firstTimeAnim afterwards makes the next lights sound call silent.
     */
    private void setSwitchEntityRelation() {
        for (int i = 0; i < rules.length; i++) {
            String name = rules[i].getName();
            Entity object = getEntity(name);
            // A missing actor is reported through GameError, naming both this switch and the
            // actor.
            if (object == null)
                GameError.throwError(this.name + " could not find actor: " + name);
            rules[i].setActor(object);
        }
        String belongsTo = originalAttributes.get("belongsTo");
        if (belongsTo != null)
            connectBelongsToObjects(belongsTo);

        if (originalAttributes.containsKey("checkCollisionWith")) {
            collidingEntityName = originalAttributes.get("checkCollisionWith");
            collidingGameObject = PolygonMap.entityNameTable.get(collidingEntityName);
        }

        deactivate(true);
        firstTimeAnim = true;
    }

    /**
     * Names containing "currentCam" that are absent from the entity table fall back to the
     * GlobalObject instance.
     */
    private Entity getEntity(String name) {
        Entity entity = PolygonMap.entityNameTable.get(name);
        if (entity == null && name.contains("currentCam"))
            entity = GlobalObject.getInstance(null);
        return entity;
    }

    /**
     * With a logicCondition attribute, belongsTo is a comma-separated list of switches whose
     * states are combined each update. Without it, belongsTo names one entity, and only an entity
     * with ID 113 is linked, as a RewardBasket, which also overrides the activation type.
     */
    private void connectBelongsToObjects(String belongsTo) {
        if (originalAttributes.containsKey("logicCondition")) {
            //connect multiple switches
            String[] switchNames = belongsTo.split(",");
            belongsToSwitches = new ArrayList<Switch_v2>();
            for (int i = 0; i < switchNames.length; i++) {
                belongsToSwitches.addElement((Switch_v2) PolygonMap.getInstance().entityNameTable.get(switchNames[i]));
            }
            // Matching ignores case after lowercasing; any value other than and/or yields NA,
            // which leaves the linked switches unused.
            String logicString = originalAttributes.get("logicCondition").toLowerCase();
            logicCondition = getLogicCondition(logicString);
        } else {
            //connect single belongs to object
            Entity object = PolygonMap.entityNameTable.get(belongsTo);
            if (object != null && object.ID == 113) {
                connectRewardBasket((RewardBasket) object);
                activationType = ACTIVATION_TYPE_REWARD_BASKET;
            }
        }
    }

    private logicConditions getLogicCondition(String logicString) {
        switch (logicString) {
            case "and":
                return logicConditions.AND;

            case "or":
                return logicConditions.OR;

            default:
                break;
        }
        return logicConditions.NA;
    }

    /**
     * Gives the basket a reference back to this switch and copies the on values of positionX and
     * positionY rules into its effect position, negating Y: an on value of 40 for positionY gives
     * vfxPosition.y = -40.
     */
    private void connectRewardBasket(RewardBasket rewardBasket) {
        rewardBasket.switch_v2 = this;
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                rewardBasket.vfxPosition.x = rules[i].getOnValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                rewardBasket.vfxPosition.y = -rules[i].getOnValue();
            }
        }
    }

    private DictionaryKeyValue<String, String> originalAttributes;

    /**
     * Parses actorAttributes as entries split on "|", each "actor,attribute,off,on", e.g.
     * "door,positionY,0,120" gives off 0 and on 120. DONT_CARE or --- become -999, which executeOn
     * and executeOff treat as skip. When a value is not a number, the NumberFormatException path
     * also stores both values as strings, and those strings are what gets sent. Each entry needs
     * at least four comma-separated fields.
     */
    private void populateActors(DictionaryKeyValue<String, String> attributes) {
        String actorAttributes = attributes.get("actorAttributes").trim();
        String[] ruleEntries = Utility.splitCustom(actorAttributes, "|");
        SwitchRule_v2[] parsedRules = new SwitchRule_v2[ruleEntries.length];
        for (int i = 0; i < ruleEntries.length; i++) {
            String[] ruleFields = Utility.split(ruleEntries[i], ",");
            for (int j = 0; j < ruleFields.length; j++) {
                parsedRules[i] = new SwitchRule_v2();
                parsedRules[i].setName(ruleFields[0].trim());
                parsedRules[i].setAttribute(ruleFields[1].trim());
                String offValue = ruleFields[2].trim();
                String onValue = ruleFields[3].trim();
                try {
                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---"))
                        parsedRules[i].setOffValue(-999);
                    else
                        parsedRules[i].setOffValue(Float.parseFloat(offValue));
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---"))
                        parsedRules[i].setOnValue(-999);
                    else
                        parsedRules[i].setOnValue(Float.parseFloat(onValue));
                } catch (NumberFormatException nfe) {
                    if (offValue.equalsIgnoreCase("DONT_CARE") || offValue.equalsIgnoreCase("---"))
                        parsedRules[i].setOffValueString("---");
                    else
                        parsedRules[i].setOffValueString(offValue);
                    if (onValue.equalsIgnoreCase("DONT_CARE") || onValue.equalsIgnoreCase("---"))
                        parsedRules[i].setOnValueString("---");
                    else
                        parsedRules[i].setOnValueString(onValue);
                }
            }
        }
        rules = parsedRules;
    }

    /**
     * Visible switches load the switch bitmaps, collide with their skeleton bounds, start in the
     * off animation and take a tint; invisible ones collide with the map bounds. The layer is
     * switch_with_enemy for "enemies" activation, switch when no hp is set, and switch_with_bullet
     * otherwise.
     */
    private void setAnimation(DictionaryKeyValue<String, String> attributes, float[] bounds) {
        if (animationType != ANIMATION_TYPE_INVISIBLE) {
            BitmapCacher.loadSwitch();
            collision = new CollisionSpineAABB(animation.skeletonAnimation.skeleton, this);
            setOffAnimation();
            setTintColor(attributes);
        } else {
            collision = new CollisionBlender(this, bounds);
        }
        if (checkCollisionsWithAllEnemies)
            collision.setCollisionLayer("switch_with_enemy");
        else if (maxHP == 0)
            collision.setCollisionLayer("switch");
        else
            collision.setCollisionLayer("switch_with_bullet");
        collision.update();
    }

    /**
     * tintColor is read as a vector of at least four components, red, green, blue and alpha;
     * without it the skeleton gets opaque white.
     */
    private void setTintColor(DictionaryKeyValue<String, String> attributes) {
        float[] rgba = {1, 1, 1, 1};
        if (attributes != null && attributes.get("tintColor") != null) {
            rgba = Utility.parseVector(attributes.get("tintColor"));
        }
        tintColor = new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
        animation.skeletonAnimation.skeleton.setColor(tintColor);
    }

    /**
     * Automatic switches turn on whenever the object wakes, unless already on.
     */
    @Override
    protected void onAwake() {
        if (activationType == ACTIVATION_TYPE_AUTOMATIC && !isActivated) {
            activate();
        }
    }

    /**
     * Automatic deactivation reverts the rules when the object goes to sleep.
     */
    @Override
    protected void onSleep() {
        super.onSleep();
        if (deactivationType == DEACTIVATION_TYPE_AUTOMATIC) {
            deactivate();
        }
    }

    /**
     * Unknown activation names keep collision enter, and unknown deactivation names keep collision
     * exit. "enemies" is not matched in the chain, so it stays collision enter and only sets
     * checkCollisionsWithAllEnemies. "lastWave" also stays collision enter but starts with
     * collisions ignored until a switch or cinematic event clears the flag. Both timers read the
     * same timerSec, default 1.
     */
    private void setAttributes(DictionaryKeyValue<String, String> attributes, float rotation) {
        String activationTypeName = attributes.get("activationType", "collisionEnter");
        activationType = ACTIVATION_TYPE_COLLISION_ENTER;
        if (activationTypeName.equals("collisionStay"))
            activationType = ACTIVATION_TYPE_COLLISION_STAY;
        else if (activationTypeName.equals("playerAction"))
            activationType = ACTIVATION_TYPE_PLAYER_ACTION;
        else if (activationTypeName.equals("rewardBasket"))
            activationType = ACTIVATION_TYPE_REWARD_BASKET;
        else if (activationTypeName.equals("otherSwitch"))
            activationType = ACTIVATION_TYPE_OTHER_SWITCH;
        else if (activationTypeName.equals("automatic"))
            activationType = ACTIVATION_TYPE_AUTOMATIC;
        else if (activationTypeName.equals("button"))
            activationType = ACTIVATION_TYPE_BUTTON;
        else if (activationTypeName.equals("touch")) {
            activationType = ACTIVATION_TYPE_COLLISION_ENTER;
            isClickable = true;
        } else if (activationTypeName.equals("timer")) {
            activationType = ACTIVATION_TYPE_TIMER;
            float timerSec = Float.parseFloat(attributes.get("timerSec", "1"));
            activationTimer = new Timer(timerSec);
        } else if (activationTypeName.equals("lastWave")) ignoreCollisions = true;

        String deactivationTypeName = attributes.get("deactivationType", "collisionExit");
        deactivationType = DEACTIVATION_TYPE_COLLISION_EXIT;
        if (deactivationTypeName.equals("collisionEnter")) deactivationType = DEACTIVATION_TYPE_COLLISION_ENTER;
        else if (deactivationTypeName.equals("never")) deactivationType = DEACTIVATION_TYPE_NEVER;
        else if (deactivationTypeName.equals("playerAction")) deactivationType = DEACTIVATION_TYPE_PLAYER_ACTION;
        else if (deactivationTypeName.equals("timer")) {
            deactivationType = DEACTIVATION_TYPE_TIMER;
            float timerSec = Float.parseFloat(attributes.get("timerSec", "1"));
            timer = new Timer(timerSec);
        } else if (deactivationTypeName.equals("otherSwitch")) deactivationType = DEACTIVATION_TYPE_OTHER_SWITCH;
        else if (deactivationTypeName.equals("automatic")) deactivationType = DEACTIVATION_TYPE_AUTOMATIC;
        else if (deactivationTypeName.equals("button")) deactivationType = DEACTIVATION_TYPE_BUTTON;
        // An hp attribute enables activation by damage in takeDamage, and deactivate refills it.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat(entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }
        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }
        if (attributes.get("activationType", "collisionEnter").equals("enemies")) {
            checkCollisionsWithAllEnemies = true;
        }
        String animationTypeName = attributes.get("animationType", "false");
        animationType = ANIMATION_TYPE_INVISIBLE;
        if (animationTypeName.equals("lights"))
            animationType = ANIMATION_TYPE_LIGHTS;
        else if (animationTypeName.equals("lever"))
            animationType = ANIMATION_TYPE_LEVER;
        // Gravity needs applyGravity exactly "true", the default, and a visible animation type.
        String applyGravityText = attributes.get("applyGravity", "true");
        if (applyGravityText.equals("true"))
            shouldApplyGravity = true;
        if (animationType == ANIMATION_TYPE_INVISIBLE)
            shouldApplyGravity = false;
        maxActivation = Integer.parseInt(attributes.get("maxActivation", "-1"));

        setParentName(attributes);
    }

    private boolean shouldApplyGravity;

    /**
     * Platforms carry visible switches: once the switch's bottom edge (position.y plus half its
     * height) is below the platform top, and the platform is not itself on ground, the switch
     * stops falling, becomes the platform's child and is placed with its bottom 3 units below the
     * platform top. Enemy colliders count as an interacting collision. The result is always false.
     */
    @Override
    public boolean onCollision(GameObject collider) {
        if (Constants.isPlaformID(collider.ID) && animationType != ANIMATION_TYPE_INVISIBLE) {
            if (!(position.y + (collision.getHeight() / 2.0f) > collider.collision.getTop())) return false;
            if (!collider.isOnGround) {
                velocity.y = 0;
                isOnGround = true;
                collider.addChild(this);
                position.y = collider.collision.getTop() - (collision.getHeight() / 2.0f) + 3;
            }
        } else if (collider.isEnemy) {
            onCollisionWithInteractingObject();
        }
        return false;
    }

    /**
     * Enter logic fires only on the first collision after an exit: a body resting on the switch
     * for many frames triggers onCollisionEnter once, while the active flag is refreshed each
     * frame for stay and exit detection.
     */
    private void onCollisionWithInteractingObject() {
        if (!isCollisionOccurred && !ignoreCollisions)
            onCollisionEnter();
        isCollisionCurrentlyActive = true;
        isCollisionOccurred = true;
    }

    private boolean firstTimeAnim;

    /**
     * When a lever's transition animation finishes, the matching resting on or off state is set.
     */
    @Override
    public void animationStateComplete(int animationStateIndex) {
        if (animationStateIndex == Constants.ANIM_SWITCH_LEVER_OFF_TO_ON) {
            animation.setState(Constants.ANIM_SWITCH_LEVER_ON, false,-1);
        } else if (animationStateIndex == Constants.ANIM_SWITCH_LEVER_ON_TO_OFF) {
            animation.setState(Constants.ANIM_SWITCH_LEVER_OFF, false,-1);
        }
    }

    /**
     * Order matters: exit is checked first against the collision flag gathered since the last
     * update, stay activation reads it next, and only then is the flag refreshed by checkEntity or
     * cleared. A collision callback must set it again before the next update, or an exit is
     * reported.
     */
    @Override
    public void update() {
        saveOldParameters();
        checkForCollisionExit();
        activateIfStay();
        if (activationType == ACTIVATION_TYPE_TIMER && isInScreen()) {
            updateActivationTimer();
        }
        if (shouldApplyGravity) {
            applyGravity();
            resetOnGround();
        }
        if (collidingGameObject != null) {
            checkEntity();
        } else {
            isCollisionCurrentlyActive = false;
        }
        if (deactivationType == DEACTIVATION_TYPE_TIMER) {
            updateTimer();
        }
        if (animation != null)
            animation.updateFrame(3);
        updateCollision();
        updateChildren();

        // AND ends true only when every linked switch is on, OR when at least one is; with an
        // empty list AND gives true and OR false. E.g. links on and off give AND false, OR true.
        // The result can only turn this switch on, never off.
        boolean canChangeState = false;
        switch (logicCondition) {
            case AND:
                canChangeState = true;
                for (int i = 0; i < belongsToSwitches.getLength(); i++) {
                    if (canChangeState && belongsToSwitches.elementAt(i).isActivated) {
                        canChangeState = true;
                    } else
                        canChangeState = false;
                }

                break;
            case OR:
                canChangeState = false;
                for (int i = 0; i < belongsToSwitches.getLength(); i++) {
                    if (canChangeState || belongsToSwitches.elementAt(i).isActivated)
                        canChangeState = true;
                    else
                        canChangeState = false;
                }
                break;

            default:
                break;

        }

        if (canChangeState && !isActivated)
            activate();

    }

    /**
     * Activation timers run only while the switch lies inside the map's paint rectangle.
     */
    private boolean isInScreen() {
        return Utility.isEntityInsideRect(this, PolygonMap.paintRect);
    }

    /**
     * The timer is started whenever it is idle and the switch is off; on completion it is stopped
     * and the switch turns on, so after a later deactivation it is started again.
     */
    private void updateActivationTimer() {
        if (activationTimer == null) return;
        if (!activationTimer.isActive() && !isActivated) activationTimer.activate();
        if (activationTimer.update()) {
            activationTimer.deactivate();
            activate();
        }
    }

    /**
     * Collision-stay switches call activate on every update while touched, each call counting
     * against maxActivation and resending the on values.
     */
    private void activateIfStay() {
        if (activationType != ACTIVATION_TYPE_COLLISION_STAY) return;
        if (isCollisionCurrentlyActive && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * Clears the target's recorded collisions, then tests it against this switch's shape; an
     * overlap is handled like any other interacting collision.
     */
    private void checkEntity() {
        collidingGameObject.clearCollisions();
        if (collidingGameObject.isCollisionWith(this.collision)) {
            onCollisionWithInteractingObject();
        } else {
            isCollisionCurrentlyActive = false;
        }
    }

    protected void updateCollision() {
        collision.update();
    }

    /**
     * Probes one unit below the switch's bottom edge, passing the last poly found as a hint; on a
     * hit that is not isHurtNoCollisionCollider, the bottom is snapped to the intersection at
     * position.x closest to position.y.
     */
    private void resetOnGround() {
        isOnGround = false;
        CollisionPoly poly = PolygonMap.getInstance().isCollision(position.x, position.y + (collision.getHeight() / 2.0f) + 1, belowCollisionPoly);
        if (poly != null) {
            belowCollisionPoly = poly;
        }
        if (poly != null && !poly.isHurtNoCollisionCollider) {
            float[] intersections = poly.getPointsOfIntersectionY(position.x);
            float y = intersections[Utility.getIndexOfClosestValueFromArray(intersections, position.y)];
            position.y = y - (collision.getHeight() / 2.0f);
            isOnGround = true;
        }

    }

    /**
     * Positive y is downward: velocity grows by 0.5 per update and is capped at 8, so a switch
     * falling from rest reaches full speed after 16 updates; movement is scaled by deltaTime.
     */
    private void applyGravity() {
        if (isOnGround) return;
        velocity.y += 0.5f;
        if (velocity.y > 8) velocity.y = 8;
        position.y += velocity.y * deltaTime;
    }

    /**
     * Fires onCollisionExit once when a recorded collision was not refreshed, then clears the
     * record so the next contact counts as a new enter. The exit handler is skipped while
     * collisions are ignored, but the record is still cleared.
     */
    private void checkForCollisionExit() {
        if (this.isCollisionOccurred && this.isCollisionCurrentlyActive == false) {
            if (!ignoreCollisions)
                onCollisionExit();
            isCollisionOccurred = false;
        }
    }

    /**
     * Only a running timer is advanced; when it completes the switch deactivates, and the next
     * activate starts it again.
     */
    private void updateTimer() {
        if (timer == null) return;
        if (timer.isActive()) {
            if (timer.update(deltaTime)) {
                timer.deactivate();
                deactivate();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (animation != null)
            SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
        // The hp readout is drawn only in debug builds and only for switches with hp.
        if (Debug.enabled) {
            if (maxHP > 0) {
                String hpS = "Switch HP: " + currentHP;
                drawString(polygonSpriteBatch, hpS, 0, cameraPoint);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        super.paintDebug(polygonSpriteBatch, cameraPoint);
        drawBounds(polygonSpriteBatch, cameraPoint);
        collision.paint(polygonSpriteBatch, cameraPoint);
        if (isActivated)
            drawString(polygonSpriteBatch, "on ", -50, cameraPoint);
        else
            drawString(polygonSpriteBatch, "off ", -50, cameraPoint);

        if (activationTimer != null) {
            float timeRemaning = activationTimer.getCurrentTimeInSeconds_returnFloat();
            // Truncates to two decimals, e.g. 1.2378 becomes 123 and then 1.23.
            timeRemaning = ((int) (timeRemaning * 100)) / 100.0f;
            drawString(polygonSpriteBatch, "" + timeRemaning, -100, cameraPoint);
        }
    }

    /**
     * Draws a line from the switch to each bound actor in two halves meeting at the midpoint;
     * GlobalObject actors and unbound rules are skipped.
     */
    public void drawConnectionsToActors(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (rules == null) return;
        for (int i = 0; i < rules.length; i++) {
            Entity actor = rules[i].getActor();
            if (actor instanceof GlobalObject) {
                continue;
            }
            if (actor != null) {
                float midX = (actor.position.x + this.position.x) / 2;
                float midY = (actor.position.y + this.position.y) / 2;
                Bitmap.drawLine(polygonSpriteBatch, position.x - cameraPoint.x, position.y - cameraPoint.y,
                        midX - cameraPoint.x, midY - cameraPoint.y,
                        3, 0, 255, 255, 255);
                Bitmap.drawLine(polygonSpriteBatch, midX - cameraPoint.x, midY - cameraPoint.y,
                        actor.position.x - cameraPoint.x, actor.position.y - cameraPoint.y,
                        3, 0, 153, 255, 255);
            }
        }
    }

    /**
     * Rebuilds the switch from the saved map values, reparsing rules and recreating the collision,
     * then rebinds actors and pushes the off values again; the activation count starts over.
     */
    @Override
    public void resetGameObject() {
        noOfTimesActivated = 0;
        init();
        setSwitchEntityRelation();
    }


    /**
     * Returns without effect once maxActivation is reached, e.g. with maxActivation 2 the third
     * call does nothing. Otherwise it counts the activation, starts the deactivation timer if any,
     * and sends on values for every rule, or for one index drawn from the pool when isRandom is
     * set. A switch already on sends its on values again.
     */
    public void activate() {
        if (hardDisable) return;
        if (maxActivation != -1 && noOfTimesActivated >= maxActivation) return;
        noOfTimesActivated++;
        if (animation != null)
            setOnAnimation();

        if (timer != null)
            timer.activate();
        if (isRandom == false) {
            for (int i = 0; i < rules.length; i++) {
                executeOn(rules[i]);
            }
        } else {
            Integer r = rulesIndicesPool.getRandomElement();
            randomRuleIndex = r;
            executeOn(rules[r]);
        }
        isActivated = true;
    }

    public void deactivate() {
        deactivate(false);
    }

    /**
     * Sends off values for every rule or, for random switches, only the rule chosen by the last
     * activation; ignoreWave skips WaveManager actors. HP is refilled so a damage-activated switch
     * can be triggered again; the timer and the activation count are left as they are.
     */
    public void deactivate(boolean ignoreWave) {
        if (hardDisable) return;
        Debug.print("Switch Dectivate: " + this);
        if (animation != null)
            setOffAnimation();
        if (isRandom == false) {
            for (int i = 0; i < rules.length; i++) {
                executeOff(rules[i], ignoreWave);
            }
        } else
            executeOff(rules[randomRuleIndex], ignoreWave);

        if (maxHP != 0) currentHP = maxHP;
        isActivated = false;
    }

    /**
     * -999 marks "don't care" and sends nothing. An actor with ID 100 is not addressed itself; the
     * rule goes to every player from the player query instead.
     */
    private void executeOn(SwitchRule_v2 rule) {
        if (rule.getOnValue() == -999) return;
        Entity actor = rule.getActor();
        if (actor.ID == 100) {
            Iterator<Player> iterator = ViewGameplay.playerQuery.getAllPlayers().getIterator();
            while (iterator.moveNext()) {
                executeOn(rule, iterator.currentElement());
            }
        } else {
            executeOn(rule, actor);
        }
    }

    /**
     * A null string value means the rule is numeric; "---" sends nothing; any other string is sent
     * as text.
     */
    private void executeOn(SwitchRule_v2 rule, Entity actor) {
        if (rule.getOnValueString() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOnValue());
        } else if (rule.getOnValueString().equalsIgnoreCase("---")) {
            // "---" means no value for this state
        } else {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOnValueString());
        }
    }

    /**
     * Mirrors executeOn for off values, with WaveManager actors skipped when ignoreWave is true.
     */
    private void executeOff(SwitchRule_v2 rule, boolean ignoreWave) {
        if (rule.getOffValue() == -999) return;
        Entity actor = rule.getActor();
        if (ignoreWave && actor instanceof WaveManager)
            return;
        if (actor.ID == 100) {
            Iterator<Player> iterator = ViewGameplay.playerQuery.getAllPlayers().getIterator();
            while (iterator.moveNext()) {
                executeOff(rule, iterator.currentElement());
            }
        } else {
            executeOff(rule, actor);
        }
    }

    private void executeOff(SwitchRule_v2 rule, Entity actor) {
        if (rule.getOffValueString() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOffValue());
        } else if (rule.getOffValueString().equalsIgnoreCase("---")) {
            // "---" means no value for this state
        } else {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOffValueString());
        }
    }

    /**
     * Lights jump straight to the on state and may play a sound; other visible types play the
     * lever transition, which animationStateComplete finishes.
     */
    private void setOnAnimation() {
        if (animationType == ANIMATION_TYPE_LIGHTS) {
            animation.setState(Constants.ANIM_SWITCH_LIGHTS_ON, false, -1);
            playSound();
        } else {
            animation.setState(Constants.ANIM_SWITCH_LEVER_OFF_TO_ON, false, 1);
        }
    }

    /**
     * The first call after setSwitchEntityRelation is swallowed by clearing firstTimeAnim; after
     * that sound 379 plays only when the current animation state is lights on or lights off.
     */
    private void playSound() {
        if (firstTimeAnim) {
            firstTimeAnim = false;
            return;
        }
        if(animation !=null && (animation.currentState == Constants.ANIM_SWITCH_LIGHTS_ON || animation.currentState == Constants.ANIM_SWITCH_LIGHTS_OFF))

        SoundManager.play(379, false);
    }

    private void setOffAnimation() {
        if (animationType == ANIMATION_TYPE_LIGHTS) {
            animation.setState(Constants.ANIM_SWITCH_LIGHTS_OFF, false, -1);
            playSound();
        } else {
            animation.setState(Constants.ANIM_SWITCH_LEVER_ON_TO_OFF, false, 1);
        }
    }

    /**
     * A running deactivation timer keeps the switch updating even when the base check would skip
     * it, so it can still turn off.
     */
    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        if (timer != null && timer.isActive())
            return true;
        else
            return super.shouldUpdateObject(updateRect);
    }

    public boolean isInOnState() {
        return isActivated;
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    /**
     * Filled by populateActors, bound to actors by setSwitchEntityRelation, and null after
     * deallocation.
     */
    public SwitchRule_v2[] rules;

    /**
     * Button presses turn the switch on or off only in the directions its activation and
     * deactivation types allow.
     */
    private void onExtEvent_ButtonPressed() {
        if (!isActivated && activationType == ACTIVATION_TYPE_BUTTON) {
            activate();
        } else if (isActivated && deactivationType == DEACTIVATION_TYPE_BUTTON) {
            deactivate();
        }
    }

    /**
     * Ignored while collisions are ignored; otherwise acts like a button for playerAction types.
     */
    private void onExtEvent_playerAction() {
        if (ignoreCollisions) return;
        if (!isActivated && activationType == ACTIVATION_TYPE_PLAYER_ACTION) {
            activate();
        } else if (isActivated && deactivationType == DEACTIVATION_TYPE_PLAYER_ACTION) {
            deactivate();
        }
    }

    private void flipSwitchState() {
        if (isActivated)
            deactivate();
        else
            activate();
    }

    /**
     * Player collisions reported as events count only when no checkCollisionWith target exists,
     * since that target is tested directly in update.
     */
    public void onExtEvent_playerCollision() {
        if (collidingGameObject == null) {
            onCollisionWithInteractingObject();
        }
    }

    /**
     * Clicks activate collision-enter switches, which includes touch switches, unless collisions
     * are ignored.
     */
    @Override
    public void onClick(float x, float y) {
        super.onClick(x, y);
        if (activationType == ACTIVATION_TYPE_COLLISION_ENTER && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * Bounds follow the collision shape; without one they keep their previous values.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    /**
     * When both types are collision enter, each new contact toggles the switch. Otherwise a
     * contact can turn it on, or for collision-enter deactivation turn it off; e.g. collisionEnter
     * activation with the default collisionExit deactivation turns on at contact and off when
     * contact ends.
     */
    private void onCollisionEnter() {
        if (activationType == ACTIVATION_TYPE_COLLISION_ENTER && deactivationType == DEACTIVATION_TYPE_COLLISION_ENTER) {
            flipSwitchState();
            return;
        }
        if (activationType == ACTIVATION_TYPE_COLLISION_ENTER && !isActivated) {
            activate();
        }
        if (deactivationType == DEACTIVATION_TYPE_COLLISION_ENTER && isActivated) {
            deactivate();
        }
    }

    private void onCollisionExit() {
        if (deactivationType == DEACTIVATION_TYPE_COLLISION_EXIT) {
            deactivate();
        }
    }

    /**
     * True when the next state change waits on a player action: off with playerAction activation,
     * or on with playerAction deactivation.
     */
    public boolean needsPlayerAction() {
        return (activationType == ACTIVATION_TYPE_PLAYER_ACTION && !isActivated) || (deactivationType == DEACTIVATION_TYPE_PLAYER_ACTION && isActivated);
    }

    /**
     * keepAlive defaults to true, and such switches are registered in the map's keep-alive list.
     */
    @Override
    protected void setKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.get("keepAlive", "true"));
        if (keepAlive)
            PolygonMap.getInstance().addToKeepAliveList(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String label) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Only colliders of type 1 deal damage, and only while hp remains; reaching zero clamps hp and
     * activates. E.g. hp 3 with damage 1 activates on the third hit, and further hits are ignored
     * until deactivate refills hp.
     */
    @Override
    public void takeDamage(Entity collider, float damage) {
        if (ignoreCollisions)
            return;
        if (collider.type == 1) {
            if (currentHP > 0) {
                currentHP -= damage;
                if (currentHP <= 0) {
                    currentHP = 0;
                    activate();
                }
            }
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Unlisted codes are ignored; 604 calls activate whatever the activation type, still bounded
     * by maxActivation.
     */
    @Override
    public void onExternalEvent(int event, Entity entity) {
        switch (event) {
            case 10:
                takeDamage(entity);
                break;

            case 603:
                onExtEvent_playerCollision();
                break;

            case 604:
                activate();
                break;

            case 608:
                onExtEvent_ButtonPressed();
                break;

            case 605:
                onExtEvent_playerAction();
                break;

            default:
                break;
        }
    }

    /**
     * Names match by substring in this order, so any name containing "activate", "deactivate"
     * included, turns the switch on for a nonzero value and off for zero. ignoreCollisions is
     * enabled only by exactly 1, and activationTimer creates and starts a timer of length b, e.g.
     * 2.5.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 switchFrom, String a, float b) {
        if (a.contains("activate")){
            if(b != 0) activate();
            else deactivate();
        }
        else if (a.contains("ignoreCollisions")){
            ignoreCollisions = (b == 1);
        }
        else if(a.contains("activationTimer")){
            activationTimer = new Timer(b);
            activationTimer.activate();
        }
    }

    /**
     * ignoreCollisions follows Boolean.parseBoolean, so only "true" in any case enables it;
     * activationTimer replaces the timer without starting it, leaving that to
     * updateActivationTimer on a timer-activated switch on screen.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 aSwitchInstance, String a, String b) {
        if (a.contains("ignoreCollisions")){
            ignoreCollisions = Boolean.parseBoolean(b);
        }else if(a.contains("activationTimer")){
            float timerLength = Float.parseFloat(b);
            activationTimer = new Timer(timerLength);
        }
    }

    /**
     * Each name is tested separately; ignoreCollisions reads the second parameter, and only "1"
     * enables it.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] intParameters, Cinematic sender) {
        if(eventName.equalsIgnoreCase("activate")){
           this.activate();
        }
        if(eventName.equalsIgnoreCase("deactivate")){
            this.deactivate();
        }
        if(eventName.equalsIgnoreCase("ignoreCollisions")){
            this.ignoreCollisions = intParameters[1].equals("1");
        }
    }
}
