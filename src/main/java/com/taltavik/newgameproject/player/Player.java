/*
 * Drives the cafe character through one update per frame: it walks toward the head of a queue of
 * destination points and notifies that point's listener on arrival. The walk follows an A* path
 * over the shared grid decoration, or steps straight at the point when path finding is off. Food
 * it picks up is split between two PlayerHand objects, and the count in each hand selects which of
 * four animation sets is copied into the static run, stand and cooking ids that the movement and
 * idle logic reads. Power-up, idle, tutorial and level-end timers advance only inside update. At
 * level end it spawns one coin orb per food container on a timer and then hands off to the
 * level-clear screen.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ControllerListener, but buttonPressed and buttonReleased have empty bodies here, so
 * walking comes from destinations queued through setDestinationPosition.
 */
public class Player extends GameObject implements ControllerListener {

    public boolean isAutoMove;
    public float autoMoveVelocity;

    private final static boolean AUTO_DELIVER = false;
    /**
     * Re-entry guard for _deallocateClass: it is set while tearing down so a nested call reaching
     * this object returns at once, and cleared afterwards so a later call still runs.
     */
    boolean blockDeallocation = false;

    /**
     * Interval given to runVFXTimer, which emits one run effect each time it completes while the
     * fast-speed boost is on and the player is moving.
     */
    private final static float VFX_TIMER_INTERVAL = 0.04f;
    /**
     * Length of idleTimer: how long the player must stand empty-handed before checkForIdle plays
     * the IDLE animation.
     */
    private final static float IDLE_TIME = 5f;
    private final static float SET_VICTORY_STATE_TIME = 1;
    private final static float ADRENALINE_TIME = 10f;
    /**
     * With both scale limits at 1, every branch of computePerspectiveScale yields 1, so the root
     * bone scale is just getScaleX(). Raising the max makes the player grow as it moves from the
     * camera centre toward the bottom of the camera rect.
     */
    public final static float PERSEPCTIVE_MIN_SCALE = 1f;
    public final static float PERSPECTIVE_MAX_SCALE = 1f;
    /**
     * Parsed in allMixing by Float.parseFloat, which accepts the trailing f, giving a 0.1 blend
     * time between every pair of animations.
     */
    public static final String MIXING_TIME = "0.1f";
    /**
     * One-second timer; when updateTimers sees it complete, it deactivates it and opens the game
     * over screen.
     */
    public Timer afterDeathTimer = new Timer(1);
    /**
     * Passed to ControllerManager.disable by lock and setLevelClearAfterTimer.
     */
    public int playerNumber;
    /**
     * Created in initialize from the starting position and overwritten with the current position
     * in delayedUpdate.
     */
    public Point oldPosition;

    /**
     * Power-up timers are created in initialize with their PowerUp durations and started by the
     * activate methods. updateTimers switches each one off when it completes, and each isXxxActive
     * method reports whether its timer is active.
     */
    public Timer fastSpeedPowerUpTimer;
    public Timer instantCookPowerUpTimer;
    public Timer playerAssistantPowerUpTimer;
    public Timer doubleMoneyPowerUpTimer;
    /**
     * Root bone of the skeleton, found in initBonesAndSlots; createRunVFX attaches run effects to
     * it.
     */
    public Bone runVFXBone;
    /**
     * Per-update step length, not scaled by deltaTime in chaseToPoint or goToDestination. Every
     * constructor loads it from PlayerConfig.csv, and the runSpeed switch event overwrites it.
     * Being static, a change affects every Player and lasts until the next load.
     */
    public static float RUN_SPEED_X;
    public static float RUN_SPEED_Y;
    /**
     * Animation ids for the current hand load, shared by all instances because they are static.
     * setNoHandAnimations and its three siblings rewrite all eight at once, and the movement, idle
     * and cooking code reads whichever set was written last.
     */
    public static int RUN_DOWN;
    public static int RUN_UP;
    public static int FRONT_RUN_LEFT_RIGHT;
    public static int FRONT_STAND;
    public static int FRONT_WAFFLE_COOKING;
    public static int BACK_RUN_LEFT_RIGHT;
    public static int BACK_STAND;
    public static int BACK_WAFFLE_COOKING;

    public static final int IDLE = PlatformService.getHashCode("idle");
    public static final int IDLE_2 = PlatformService.getHashCode("idle2");
    public static final int IDLE_3 = PlatformService.getHashCode("idle3");
    public static final int IDLE_4 = PlatformService.getHashCode("idle4");
    public static final int IDLE_5 = PlatformService.getHashCode("idle5");
    public static final int VICTORY = PlatformService.getHashCode("levelClear");
    public static final int LEVEL_FAIL = PlatformService.getHashCode("levelFail");
    /**
     * Loaded from the timeToIdle key, 0 when the key is missing.
     */
    public static float TIME_TO_IDLE;
    public static float CURRENT_DELTA_TIME = 1;
    /**
     * Cached contents of PlayerConfig.csv. The file is read only while this is null, so
     * _initStatic or _deallocateStatic must run before a new load happens.
     */
    private static DictionaryKeyValue<String, String> config;
    public static final int STATE_NORMAL = PlatformService.getHashCode("2Star_player");
    public static final int STATE_SAD = PlatformService.getHashCode("1Star_player");
    public static final int STATE_SADDEST = PlatformService.getHashCode("state_sad");
    public static final int STATE_VICTORY = PlatformService.getHashCode("3Star_player");

    public static final int STATE_NORMAL_CHEF = PlatformService.getHashCode("2Star_chef");
    public static final int STATE_SAD_CHEF = PlatformService.getHashCode("1Star_chef");
    public static final int STATE_SADDEST_CHEF = PlatformService.getHashCode("state_sad_chef");
    public static final int STATE_VICTORY_CHEF = PlatformService.getHashCode("3Star_chef");
    public PlayerStateManager stateManager; //handles player states
    public Slot shadowSlot;
    /**
     * Static flag reset to false by every constructor and set to true when the first level-clear
     * coin orb spawns. Without the reset it would carry over from a previously cleared level.
     */
    public static boolean STOP_FOOD_UPDATE;
    /*=============================================Special Level Ending=========================================*/
    public final static float COMBO_VFX_X = GameManager.screenWidth / 2.0f;
    /**
     * Screen-space anchor for the side confetti, computed once when the class loads from the
     * screen size at that time; playSideConfetti converts offsets from it into world coordinates.
     */
    public final static float COMBO_VFX_Y = (GameManager.screenHeight * 0.4f);
    Point temp = new Point();
    public static float QUICK_SHOP_MULTIPLIER = 2.0f;
    /**
     * Read from the config's visible entry and set by the visible switch event. paint draws the
     * skeleton only while this is true and hide is false, but still paints collision and held
     * foods.
     */
    public boolean visible;
    private Timer runVFXTimer;
    /**
     * Position in the current level's save-me cost array; each saveMe animation event advances it,
     * and the constructor resets it to 0.
     */
    private int saveMePromptIndex = 0;
    /**
     * Gap between coin orbs in the level-clear sequence; active only from setLevelClearVFX until
     * every food container has had an orb.
     */
    private Timer orbSpawnInterval = new Timer(0.12f);
    /**
     * Offset added to orbSpawnCount to pick the container; this class never assigns it, so the
     * walk starts at the first container.
     */
    private int orbSpawnIndex;
    private Point orbSpawnLocation = new Point();
    private Point orbSpawnLocationScreen = new Point();
    private int orbSpawnCount = 0;
    /**
     * Step added to orbSpawnCount per orb; a value of 2 would visit every second container before
     * the size check ends the sequence.
     */
    private int orbSpawnCountIncrements = 1;
    private Timer idleTimer;
    /**
     * One-second timer, started after the grid check only when Game.autoNextLevel is set; on
     * completion it loads the level with the next ID.
     */
    private Timer createAssistantTimer = new Timer(1);
    /**
     * Set by levelEndEvent so paint stops drawing the foods held in both hands.
     */
    private boolean hideFoods;
    /**
     * Index in currentPathV2 of the waypoint being walked to; it is reset to 1 whenever a path is
     * built or cleared, so node 0 is never targeted.
     */
    private int currentIndex;
    Vector2 srcV = new Vector2(); //used in chaseToPoint();
    Vector2 dstV = new Vector2();
    Vector2 tempV = new Vector2();

    /**
     * Destination that currentPathV2 was last computed for; chaseToPoint reruns A* only when
     * destPt differs from it.
     */
    Point previousTargetPos = new Point(-1, -1);
    float targetMovementSpeed = 15;
    float currentMovementSpeed = 0;
    float lerpSpeed = 0.1f;
    float lerpAngleSpeed = 0.1f;
    /**
     * Taken from DecorationPolygonMoving.gridDeco in onCreatedAllObjects; until then it is null
     * and chaseToPoint does not move the player.
     */
    public DecorationPolygonMoving decoPolywithPath;
    /**
     * Copy of the head destination used by the path walk; (-1, -1) means no target, which
     * isTargetValid rejects.
     */
    private Point destPt = new Point();
    /**
     * Static switch between the two movement modes. True lets chaseToPoint walk the A* path; false
     * makes goToDestination step straight at the destination with Utility.approach on each axis.
     */
    public static boolean USE_PATH_FINDING = true;
    /**
     * FIFO of pending destinations. Only the head is walked to, and it leaves the queue in
     * goToDestination once reached, or in stopMovement.
     */
    private LinkedList<DestinationPoint> destinationPointQueue;
    public PlayerHand leftHand;
    public PlayerHand rightHand;
    /**
     * Order is pickup order, so element 0 is the oldest food and the one throwOldestFood discards.
     */
    public ArrayList<CafeFoodOrder> foodOrderPickeUpList; //holds all foods held by player in one list. leftHand.getFoods() + rightHand.getFoods() members
    /**
     * Five-frame timer started in the constructor; its first completion runs the grid blocking
     * check once, then the timer is deactivated.
     */
    private Timer gricCreationTimer;
    /**
     * Runs while the player stands or idles; its length comes from the level's tutorialIdleTime,
     * and on completion it shows the idle tutorial hand.
     */
    public Timer idleTutorialTimer;
    /**
     * Rebuilt by checkForCustomerHandWave. Customers whose order exactly matches a held food go in
     * customerToWave, and every customer with any order on a panel goes in wave_allCustomers.
     */
    private DictionaryKeyValue<CornerCustomer, Integer> customerToWave;
    private DictionaryKeyValue<CornerCustomer, Integer> wave_allCustomers;

    /**
     * Creates a player with type -1 and no bullet data or map info.
     */
    public Player() {
        this(-1, null, null);
    }

    /**
     * After the common constructor runs, it also loads the sideConfetti/1 sprite.
     */
    public Player(EntityMapInfo mapInfo) {
        this(-1, null, mapInfo);
        VFXData.loadSprite("sideConfetti/1");

    }

    /**
     * Drops the cached config so the next constructor reloads PlayerConfig.csv.
     */
    public static void _deallocateStatic() {
        config = null;
    }

    /**
     * Clears the static speeds, idle time and config cache; the next constructor reloads them from
     * the CSV.
     */
    public static void _initStatic() {
        RUN_SPEED_X = 0;
        RUN_SPEED_Y = 0;
        TIME_TO_IDLE = 0;
        config = null;
    }

    /**
     * Forwards grid painting to the gameplay player's grid decoration. It does nothing while there
     * is no player or onCreatedAllObjects has not yet linked the grid.
     */
    public static void paintGrid(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Player player = ViewGameplay.getPlayer();
        if (player == null) return;
        if (player.decoPolywithPath != null) {
            player.decoPolywithPath.paintGrid(polygonSpriteBatch, point);
        }
    }

    public void setNumber(int number) {
        playerNumber = number;
    }

    /**
     * Frees the state manager, old position and death timer before the base class. Each is
     * null-checked and then nulled, so a repeated call only reaches the base class.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;

        blockDeallocation = true;

        if (stateManager != null) stateManager._deallocateClass();
        stateManager = null;

        if (oldPosition != null) oldPosition._deallocateClass();
        oldPosition = null;

        if (afterDeathTimer != null) afterDeathTimer._deallocateClass();
        afterDeathTimer = null;

        shadowSlot = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Steps run in dependency order. Speeds come from the config first, and the skeleton is built
     * before setCollision because the collision box is made from it. initialize then creates the
     * timers and copies oldPosition from the already shifted position.
     */
    public Player(int type, BulletData bulletData, EntityMapInfo mapInfo) {
        super(100);
        // Moves the start point 200 units toward negative y before initialize copies oldPosition
        // from it.
        position.set(position.x, position.y - 200);

        Debug.print("Player start");
        initBulletData(bulletData);
        this.type = type;
        loadConstantsFromConfig(mapInfo);
        initAnimation(mapInfo);
        setCollision();
        this.collision.setCollisionLayer("playerLayer");
        destinationPointQueue = new LinkedList<>();
        // Default health of 10, used when no HP table is loaded or the lookup fails.
        currentHP = 10;
        maxHP = 10;

        // The HP table is keyed by the level ID plus one as a string, so level ID 0 reads key "1".
        // If getInt throws, the exception is printed and both values stay at 10.
        if (Game.playerHPJSON != null) {
            try {
                currentHP = Game.playerHPJSON.getInt("" + (LevelInfo.getCurrentLevel().getID() + 1));
                maxHP = currentHP;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Static, so it must be reset here or an earlier level clear would leave it set.
        STOP_FOOD_UPDATE = false;
        initialize();
        saveMePromptIndex = 0;
        leftHand = new PlayerHand(this,"left1","left2","left3");
        rightHand = new PlayerHand(this,"right1","right2","right3");
        foodOrderPickeUpList =  new ArrayList<CafeFoodOrder>();
        // The tutorial idle delay is fixed per level when the player is constructed.
        idleTutorialTimer = new Timer(LevelInfo.getCurrentLevel().tutorialIdleTime);
        // The grid check runs five frames after construction; the timer starts here and only
        // update advances it.
        gricCreationTimer = new Timer(Timer.framesToSec(5));
        gricCreationTimer.activate();
        customerToWave = new DictionaryKeyValue<>();
        wave_allCustomers = new DictionaryKeyValue<>();
    }

    private void initBulletData(BulletData bulletData) {
    }

    /**
     * Loads the CSV only while config is null, i.e. after _initStatic or _deallocateStatic.
     * Missing keys give speed 0 and idle time 0. A non-numeric value
     * throws NumberFormatException.
     */
    private void loadConstantsFromConfig(EntityMapInfo entityMapInfo) {
        if (config == null) {
            config = LoadResources.loadCSVFile("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        RUN_SPEED_X = config.containsKey("runSpeedX") ? Float.parseFloat(config.get("runSpeedX")) : 0;
        RUN_SPEED_Y = config.containsKey("runSpeedY") ? Float.parseFloat(config.get("runSpeedY")) : 0;
        TIME_TO_IDLE = config.containsKey("timeToIdle") ? Float.parseFloat(config.get("timeToIdle")) : 0;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
        // configured text hides the player.
        visible = Boolean.parseBoolean(readConfigString("visible", "true"));
    }

    private float readConfigValue(String key, String defaultValue) {
        return Float.parseFloat(config.get(key, defaultValue));
    }

    private String readConfigString(String key, String defaultValue) {
        return config.get(key, defaultValue);
    }

    /**
     * Order matters here. The skeleton data is loaded and wrapped before the state manager and
     * bone lookup use it. setNoHandAnimations resets the static animation ids, so a new player
     * starts with empty-hand animations whatever the previous level left.
     */
    protected void  initAnimation(EntityMapInfo entityMapInfo) {
        BitmapCacher.loadPlayerLandSkeleton();
        initAnimObj();
        stateManager = new PlayerStateManager(this);
        initBonesAndSlots();
        setNoHandAnimations();
        allMixing(MIXING_TIME);
    }

    private void initBonesAndSlots() {
        runVFXBone = animation.skeletonAnimation.skeleton.findBone("root");
    }

    /**
     * Sets the same blend time for every ordered pair of animations, including each animation to
     * itself, so n animations give n*n calls; 30 animations mean 900.
     */
    private void allMixing(String mixingTime) {
        float mixTime = Float.parseFloat(mixingTime);
        Array<Animation> animations = animation.skeletonAnimation.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation from = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation to = animations.get(j);
                animation.skeletonAnimation.setMixingTime(from, to, mixTime);
            }
        }
    }

    private void initAnimObj() {
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeletonMax);
    }

    /**
     * Built from the skeleton, so it must run after initAnimObj.
     */
    protected void setCollision() {
        collision = new CollisionSpineAABB(animation.skeletonAnimation.skeleton, this);
    }

    /**
     * Creates oldPosition as a copy of the current position, plus fresh power-up, run-effect and
     * idle timers with their fixed durations.
     */
    @Override
    public void initialize() {
        oldPosition = new Point(position);

        /* Powerup timer*/
        fastSpeedPowerUpTimer = new Timer(PowerUp.FAST_SPEED_TIME);
        instantCookPowerUpTimer = new Timer(PowerUp.INSTANT_COOK_TIME);
        doubleMoneyPowerUpTimer = new Timer(PowerUp.DOUBLE_MONEY_TIME);
        runVFXTimer = new Timer(VFX_TIMER_INTERVAL);
        idleTimer = new Timer(IDLE_TIME);
        playerAssistantPowerUpTimer = new Timer(PowerUp.PLAYER_ASSISTANT_TIME);


    }

    /**
     * Releases the skeleton animation and drops collision before the base class cleanup.
     */
    @Override
    public void deallocateGameObject() {
        if (animation != null) animation.deallocate();
        collision = null;
        super.deallocateGameObject();
    }

    @Override
    public void resetAllButtons() {
        buttonReleased(AG2Action.RIGHT);
        buttonReleased(AG2Action.LEFT);
        buttonReleased(AG2Action.UP);
        buttonReleased(AG2Action.DOWN);
        buttonReleased(AG2Action.SHOOT);
        buttonReleased(AG2Action.JUMP);
        buttonReleased(AG2Action.THROW);
        buttonReleased(AG2Action.STOP_PLAYER);
        buttonReleased(AG2Action.CHARGE_GUN);
    }

    /**
     * Runs once every map object exists, which is when DecorationPolygonMoving.gridDeco can be
     * linked. A failure while swapping the shadow is printed and does not stop level setup.
     */
    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        TutorialHand2.createInstance();
        decoPolywithPath = DecorationPolygonMoving.gridDeco;
        try {
            shadowDarkLight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the shadow attachment into the light or dark shadow slot, as the level asks, and clears
     * the other slot, so only one shadow is drawn.
     */
    private void shadowDarkLight() {
        if (LevelInfo.getCurrentLevel().giveLightShadow()) {
            animation.skeletonAnimation.skeleton.setAttachment("shadow_light" , "shadow");
            animation.skeletonAnimation.skeleton.setAttachment("shadow_dark" , null);
            return;
        }
        animation.skeletonAnimation.skeleton.setAttachment("shadow_dark" , "shadow");
        animation.skeletonAnimation.skeleton.setAttachment("shadow_light" , null);
    }

    /**
     * Walks toward the head destination along an A* path. The path is rebuilt only when the target
     * changes, and each intermediate node counts as passed once the player is within one step of
     * it. After the last node the player heads straight for the exact destination, as it also does
     * when both points share a grid cell or no path exists. goToDestination, called right after,
     * pops the destination once the player is within one step.
     */
    private void chaseToPoint() {
        if (!USE_PATH_FINDING) return;
        Point destination = null;
        if (destinationPointQueue.size() > 0) {
            // With an empty queue, destination stays null and nothing below runs.
            destination = destinationPointQueue.elementAt(0).position;
            destPt.set(destination);
        }

        if (decoPolywithPath != null && destination != null) {
            int sourceCellID = decoPolywithPath.getCellForPoint(position.x, position.y);
            int destinationCellID = decoPolywithPath.getCellForPoint(destPt.x, destPt.y);

            // Running A* only for a new target keeps it from running every frame.
            if (isTargetChanged() && isTargetValid()) {
                previousTargetPos.x = destPt.x;
                previousTargetPos.y = destPt.y;

                currentIndex = 1;
                // Source and target are the grid cells containing the player and the destination;
                // the returned path replaces currentPathV2.
                currentPathV2 = decoPolywithPath.astarV2.getPath(currentPathV2, decoPolywithPath.astarV2.gridCells[sourceCellID], decoPolywithPath.astarV2.gridCells[destinationCellID]);
            }

            boolean isInSameCell = sourceCellID == destinationCellID;

            Point waypoint = Point.Zero;

            Point next = new Point();
            if (currentPathV2 != null && currentPathV2.size() > 0 && !isInSameCell) {

                // For a path of 4 nodes, indices 1 and 2 are handled here and index 3 in the next
                // branch; this bound keeps currentIndex + 1 inside the path.
                if (currentIndex < currentPathV2.size() - 1) {
                    NodeV2 way = currentPathV2.elementAt(currentIndex);
                    next.set(way.getX(), way.getY());

                    // Within one step of the node, it counts as passed and the next node becomes
                    // the target in the same frame.
                    if (isAtPosition(next.x, next.y)) {
                        currentIndex++;
                        way = currentPathV2.elementAt(currentIndex);
                        next.set(way.getX(), way.getY());
                    }
                } else if (currentIndex == currentPathV2.size() - 1) {
                    NodeV2 way = currentPathV2.elementAt(currentIndex);
                    next.set(way.getX(), way.getY());

                    // Reaching the last node clears the path, so following frames take the
                    // straight branch to the exact destination. destPt is refilled from the queue
                    // next frame, and since it equals previousTargetPos the path is not rebuilt.
                    if (isAtPosition(next.x, next.y)) {
                        next.set(destinationPointQueue.elementAt(0).position.x, destinationPointQueue.elementAt(0).position.y);
                        destPt.x = -1;
                        destPt.y = -1;
                        currentIndex = 1;
                        currentPathV2.removeAllElements();
                        currentMovementSpeed = 0;
                    }
                }
            } else {
                next.set(destinationPointQueue.elementAt(0).position.x, destinationPointQueue.elementAt(0).position.y);
            }
            srcV.x = position.x;
            srcV.y = position.y;
            dstV.x = next.x;
            dstV.y = next.y;

            // Step from the player toward next: the direction is normalized and passed with the
            // current speed to getmultiplyVector before being added to the position.
            tempV = Vector2.getdiffernceVector(srcV, dstV, tempV);
            tempV.selfNormalize();
            Vector2.getmultiplyVector(tempV, getSpeedX());

            // No step once within one step length, so the player does not overshoot and oscillate
            // around next.
            if (!isAtPosition(next.x, next.y)) {
                position.x = position.x + tempV.x;
                position.y = position.y + tempV.y;
            }
        }
    }

    /**
     * Box test that uses the X speed as the tolerance on both axes. With a speed of 6, a point 5
     * units away in x and 6 in y counts as reached. The fast-speed boost widens this tolerance as
     * well as the step.
     */
    public boolean isAtPosition(float x, float y) {
        return Math.abs(position.x - x) <= getSpeedX() && Math.abs(position.y - y) <= getSpeedX();
    }

    /**
     * The boost is read from ViewGameplay.getPlayer(), not from this instance.
     */
    private float getSpeedX() {
        float speed = RUN_SPEED_X;
        if (ViewGameplay.getPlayer().isFastSpeedPowerUpActive()) speed = RUN_SPEED_X * PowerUp.FAST_SPEED_MULTIPLIER;
        return speed;
    }

    private float getSpeedY() {
        float speed = RUN_SPEED_Y;
        if (ViewGameplay.getPlayer().isFastSpeedPowerUpActive()) speed = RUN_SPEED_Y * PowerUp.FAST_SPEED_MULTIPLIER;
        return speed;
    }

    /**
     * True when destPt differs in either coordinate from the target the current path was built
     * for.
     */
    private boolean isTargetChanged() {
        return previousTargetPos.x != destPt.x || previousTargetPos.y != destPt.y;
    }

    /**
     * Rejects only the (-1, -1) sentinel; a point with just one coordinate at -1 is still valid.
     */
    private boolean isTargetValid() {
        return destPt.x != -1 || destPt.y != -1;
    }


    @Override
    public void setDrawOrderAccToBottom() {
        super.setDrawOrderAccToBottom();
    }

    /**
     * Per-frame order: the one-off grid and auto-level timers, hand updates, idle checks, path
     * step, arrival check, skeleton flip and scale, animation and collision refresh, and finally
     * the timers. Stepping before goToDestination lets arrival be detected in the same frame as
     * the last step.
     */
    @Override
    public void update() {
        // Completes once, five frames after construction, so the grid decoration can block its
        // cells. With auto next level on, it also starts the one-second chain to the next level.
        if (gricCreationTimer.update()){
            if (DecorationPolygonMoving.gridDeco != null){
                DecorationPolygonMoving.gridDeco.checkGridToBlock();
            }
            gricCreationTimer.deactivate();
            if (Game.autoNextLevel) {
                Debug.print2("Level loaded: " + LevelInfo.getCurrentLevel().getDisplayName());
                createAssistantTimer.activate();
            }

        }
        // Advances to the next level ID, switches the view to 500 and returns, skipping the rest
        // of this frame's update.
        if (createAssistantTimer.update()){
            if (Game.autoNextLevel){
                LevelInfo.setLevel(LevelInfo.getCurrentLevel().getID() + 1);
                Game.changeView(500);
                return;
            }
            else {
                createAssistantTimer.deactivate();
            }
        }
        leftHand.update();
        rightHand.update();
        checkForIdle();
        chaseToPoint();
        goToDestination();
        PERSEPECTIVE_SCALE = computePerspectiveScale();
        // Facing -1 mirrors the skeleton; the scale is applied to the root bone so the whole
        // skeleton follows it.
        animation.skeletonAnimation.skeleton.setFlipX(this.facingDirection == -1);
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX() * PERSEPECTIVE_SCALE);
        animation.updateFrame();
        collision.update();

        updateTimers();
        resetCollisionFlags();

        saveInPastPositions();
        levelClearVFXUpdate();
    }

    // After the level ends, spawns one coin orb per food container until all have been visited
    private void levelClearVFXUpdate() {

        // Each tick of orbSpawnInterval takes the container at orbSpawnIndex + orbSpawnCount,
        // shows +3 over it, adds 3 coins and flies an orb from it to the HUD info position. The
        // fourth sound argument is (orbSpawnCount + 1) * 2 / size, clamped with bounds 0 and 2.5:
        // four containers give 0.5, 1.0, 1.5 and 2.0.
        int size = CafeFoodContainer.foodContainerLists_includingHidden.size();

        if (orbSpawnInterval.isActive()) {
            if (orbSpawnInterval.update()) {
                STOP_FOOD_UPDATE = true;
                orbSpawnLocation = CafeFoodContainer.foodContainerLists_includingHidden.elementAt(orbSpawnIndex + orbSpawnCount).position;
                orbSpawnLocationScreen.x = Utility.getScreenCoOrdinateX(orbSpawnLocation.x);
                orbSpawnLocationScreen.y = Utility.getScreenCoOrdinateY(orbSpawnLocation.y);

                PolygonMap.getInstance().addMessageQueue("+3", 2000, orbSpawnLocationScreen, new Point(0, -1.5f), 255, 255, 255, 0.8f, true, 67, ViewGameplay.hud_goldenFont);
                ScoreManager.collectCoin(3);
                FlyingScoreOrb.createGUIFLyingOrb(1, orbSpawnLocation, 45, Utility.getWorldCoOrdinateX(HUDManager.info.getWorldX()), Utility.getWorldCoOrdinateY(HUDManager.info.getWorldY()), false, 150, 0.02f);
                SoundManager.playNonBlocking(Constants.SOUND.BALL_DIE_LEVEL_CLEAR, false, 1.0f, Utility.clamp(0, 2.5f, (orbSpawnCount + 1) * ((2/ (float) CafeFoodContainer.foodContainerLists_includingHidden.size())/ 1f)),0);

                orbSpawnCount += orbSpawnCountIncrements;
            }

            // After the last container the sequence stops, the confetti plays and the level clear
            // is requested; setLevelClearAfterTimer declines if a delayed clear is already running
            // or a screen is open.
            if (0 + orbSpawnCount >= size) {
                orbSpawnInterval.deactivate();
                playSideConfetti();
                setLevelClearAfterTimer();
            }
        }


    }

    /**
     * Plays the confetti generator and sound 925, then two sprite effects placed symmetrically
     * about the anchor. One sits 400 screen units right of centre and one 400 left, both at
     * COMBO_VFX_Y + 60, and they differ in their 340/20 and flip arguments. On a 1280-wide screen
     * they land at x 1040 and 240 before conversion to world coordinates.
     */
    public void playSideConfetti() {
        ConfettiGenerator.getInstance().playConfetti(true);
        SoundManager.playNonBlocking(925, false);
        int id = PlatformService.getHashCode(Utility.correctFormat("Images/Sprites/sideConfetti/1"));
        SpriteVFX.createVFX(id, Utility.getWorldCoOrdinateX(COMBO_VFX_X - -400), Utility.getWorldCoOrdinateY(COMBO_VFX_Y - -60), false, 1, 340, 1.8f, true, AboveGUIEntitiy.getInstance());
        SpriteVFX.createVFX(id, Utility.getWorldCoOrdinateX(COMBO_VFX_X + -400), Utility.getWorldCoOrdinateY(COMBO_VFX_Y - -60), false, 1, 20, 1.8f, false, AboveGUIEntitiy.getInstance());

    }

    /**
     * Result of computePerspectiveScale, refreshed each update and multiplied into the root bone
     * scale.
     */
    private float PERSEPECTIVE_SCALE;

    /**
     * Scale runs linearly from the min at the camera centre to the max at the camera rect bottom.
     * With centre 500, bottom 900 and y 700 the fraction is 0.5, giving min + 0.5 * (max - min). A
     * y exactly at the centre or the bottom matches no strict branch and keeps the max.
     */
    private float computePerspectiveScale() {
        float scale = Player.PERSPECTIVE_MAX_SCALE;

        if (position.y < CameraController.getCameraCenterY()) {
            scale = Player.PERSEPCTIVE_MIN_SCALE;

        } else if (position.y > CameraController.getCameraCenterY() && position.y < CameraController.getCameraRectBottom()) {
            float yDiff = CameraController.getCameraRectBottom() - CameraController.getCameraCenterY();
            scale = (Player.PERSPECTIVE_MAX_SCALE - Player.PERSEPCTIVE_MIN_SCALE) * ((position.y - CameraController.getCameraCenterY()) / yDiff) + (Player.PERSEPCTIVE_MIN_SCALE);
        } else if (position.y > CameraController.getCameraRectBottom()) {
            scale = Player.PERSPECTIVE_MAX_SCALE;
        }

        return scale;

    }

    /**
     * Skipped during the victory and fail animations. idleTimer runs only while the player stands
     * empty-handed and is deactivated whenever that stops. idleTutorialTimer runs while standing
     * or idling; it is deactivated on completion and re-armed the next frame, so the idle tutorial
     * repeats every tutorialIdleTime while the player stays still.
     */
    private void checkForIdle() {
        if (animation.currentState == VICTORY || animation.currentState == LEVEL_FAIL) return;
        if (isStandAnimation() && leftHand.getFoodCount() == 0 && rightHand.getFoodCount() == 0) {
            if (!idleTimer.isActive()) idleTimer.activate();
        } else {
            idleTimer.deactivate();
        }

        if (isStandAnimation() || isIdleAnimation(animation.currentState)){
            if (!idleTutorialTimer.isActive()){
                idleTutorialTimer.activate();
                // The debug switch turns the tutorial timer off as soon as it starts.
                if (TutorialHand2.turnOffTutorial_debug) idleTutorialTimer.deactivate();

            }
        }
        else {
            idleTutorialTimer.deactivate();
        }

        if (idleTimer.update()) {
            // The IDLE animation plays once; animationStateComplete then returns to FRONT_STAND
            // and re-arms idleTimer.
            animation.setState(IDLE, false, 1);
        }

        if (idleTutorialTimer.update()){
        idleTutorialTimer.deactivate();
        TutorialHand2.getInstance().showIdleTutorial();
        }
    }

    /**
     * Skipped during victory and fail. Animation and facing come from how far the player moved
     * since oldX and oldY, then the head destination is checked. On arrival the listener gets
     * event 622, and the point is flagged for removal and popped, so queued taps are visited one
     * at a time in order.
     */
    private void goToDestination() {
        if (animation.currentState == VICTORY || animation.currentState == LEVEL_FAIL) return;
        setStandRunAnimations();
        setFacingDir();
        if (destinationPointQueue.size() > 0) {
            DestinationPoint destinationPoint = destinationPointQueue.elementAt(0);
            // Straight-line mode: each axis approaches the destination by its own speed per
            // update.
            if (!USE_PATH_FINDING) {
                float speedX = getSpeedX();
                position.x = Utility.approach(position.x, destinationPoint.position.x, speedX);
                float speedY = getSpeedY();
                position.y = Utility.approach(position.y, destinationPoint.position.y, speedY);
            }

            if (isAtPosition(destinationPoint.position.x, destinationPoint.position.y)) {
                // Faces 1 when the player is left of pinPointX and -1 otherwise;
                // setDestinationPosition fills pinPointX from its xMultiplier argument.
                if (position.x < destinationPoint.pinPointX) {
                    setFacing(1);
                } else {
                    setFacing(-1);
                }
                // notify the listener that the destination has been reached
                destinationPoint.listener.onExternalEvent(622, destinationPoint);
                destinationPoint.setRemove(true);
                destinationPointQueue.removeElementAt(0);
            }
        }
    }

    /**
     * Stores the direction only; update turns -1 into a mirrored skeleton.
     */
    @Override
    public void setFacing(int facingDirection) {
        this.facingDirection = facingDirection;
    }

    /**
     * Each of these four static methods rewrites all eight shared animation ids. They leave the
     * current animation untouched, so callers must set a new state afterwards.
     */
    public static void setNoHandAnimations() {
        RUN_DOWN = Constants.Player.RUN_DOWN_NO_HAND;
        RUN_UP = Constants.Player.RUN_UP_NO_HAND;
        FRONT_RUN_LEFT_RIGHT = Constants.Player.FRONT_RUN_NO_HAND;
        FRONT_STAND = Constants.Player.FRONT_STAND_NO_HAND;
        FRONT_WAFFLE_COOKING = Constants.Player.FRONT_WAFFLE_COOKING_NO_HAND;
        BACK_RUN_LEFT_RIGHT = Constants.Player.BACK_RUN_NO_HAND;
        BACK_STAND = Constants.Player.BACK_STAND_NO_HAND;
        BACK_WAFFLE_COOKING = Constants.Player.BACK_WAFFLE_COOKING_NO_HAND;
    }

    public static void setLeftHandAnimations() {
        RUN_DOWN = Constants.Player.RUN_DOWN_1_HAND_L;
        RUN_UP = Constants.Player.RUN_UP_1_HAND_L;
        FRONT_RUN_LEFT_RIGHT = Constants.Player.FRONT_RUN_1_HAND_LEFT;
        FRONT_STAND = Constants.Player.FRONT_STAND_1_HAND_L;
        FRONT_WAFFLE_COOKING = Constants.Player.FRONT_WAFFLE_COOKING_1_HAND_L;
        BACK_RUN_LEFT_RIGHT = Constants.Player.BACK_RUN_1_HAND_LEFT;
        BACK_STAND = Constants.Player.BACK_STAND_1_HAND_L;
        BACK_WAFFLE_COOKING = Constants.Player.BACK_WAFFLE_COOKING_1_HAND_L;

    }

    public static void setRightHandAnimations() {
        RUN_DOWN = Constants.Player.RUN_DOWN_1_HAND_R;
        RUN_UP = Constants.Player.RUN_UP_1_HAND_R;
        FRONT_RUN_LEFT_RIGHT = Constants.Player.FRONT_RUN_1_HAND_RIGHT;
        FRONT_STAND = Constants.Player.FRONT_STAND_1_HAND_R;
        FRONT_WAFFLE_COOKING = Constants.Player.FRONT_WAFFLE_COOKING_1_HAND_R;
        BACK_RUN_LEFT_RIGHT = Constants.Player.BACK_RUN_1_HAND_RIGHT;
        BACK_STAND = Constants.Player.BACK_STAND_1_HAND_R;
        BACK_WAFFLE_COOKING = Constants.Player.BACK_WAFFLE_COOKING_1_HAND_R;
    }

    public static void setBothHandANimations() {
        RUN_DOWN = Constants.Player.RUN_DOWN_2_HAND;
        RUN_UP = Constants.Player.RUN_UP_2_HAND;
        FRONT_RUN_LEFT_RIGHT = Constants.Player.FRONT_RUN_2_HAND;
        FRONT_STAND = Constants.Player.FRONT_STAND_2_HAND;
        FRONT_WAFFLE_COOKING = Constants.Player.FRONT_WAFFLE_COOKING_2_HAND;
        BACK_RUN_LEFT_RIGHT = Constants.Player.BACK_RUN_2_HAND;
        BACK_STAND = Constants.Player.BACK_STAND_2_HAND;
        BACK_WAFFLE_COOKING = Constants.Player.BACK_WAFFLE_COOKING_2_HAND;
    }

    /**
     * Changes facing only on diagonal moves: 1 when x and y moved with the same sign, -1 when the
     * signs differ. Movement along a single axis keeps the previous facing.
     */
    private void setFacingDir() {
        float xDiff = (position.x - oldX);
        float yDiff = (position.y - oldY);

        if (xDiff == 0 || yDiff == 0)
            return;

        boolean isXPositive = (xDiff > 0) ? true : false;
        boolean isYPositive = (yDiff > 0) ? true : false;

        if (isXPositive && isYPositive) {
            setFacing(1);
        } else if (!isXPositive && !isYPositive) {
            setFacing(1);
        } else {
            setFacing(-1);
        }
    }

    /**
     * With no movement it switches to a stand pose, BACK_STAND after the back run and FRONT_STAND
     * otherwise, leaving idle and cooking animations alone. Movement along one axis only keeps the
     * current animation. Otherwise increasing y picks the front run and decreasing y the back run,
     * whatever the x direction.
     */
    private void setStandRunAnimations() {
        float xDiff = (position.x - oldX);
        float yDiff = (position.y - oldY);
        if (xDiff == 0 && yDiff == 0) {
            if (!isIdleAnimation(animation.currentState) && !isCookingAnimation(animation.currentState)) {
                if (animation.currentState == BACK_RUN_LEFT_RIGHT)
                    animation.setState(BACK_STAND, false, -1);
                else animation.setState(FRONT_STAND, false, -1);
            }
            return;
        }
        boolean isXPositive = (xDiff > 0) ? true : false;
        boolean isYPositive = (yDiff > 0) ? true : false;

        if (xDiff == 0 || yDiff == 0) return;
        if (isXPositive && isYPositive) {
            animation.setState(FRONT_RUN_LEFT_RIGHT, false, -1);
        } else if (!isXPositive && isYPositive) {
            animation.setState(FRONT_RUN_LEFT_RIGHT, false, -1);
        } else {
            animation.setState(BACK_RUN_LEFT_RIGHT, false, -1);
        }
    }

    /**
     * Compares against the current FRONT_WAFFLE_COOKING, which depends on the hand set written
     * last.
     */
    private boolean isCookingAnimation(int state) {
        return state == FRONT_WAFFLE_COOKING;
    }

    /**
     * When grounded on a non-aerial level, shifts the player against SimpleObject's saved velocity
     * scaled by deltaTime; it returns early if no SimpleObject instance exists.
     */
    protected void scrollingLevelUpdate() {
        if (isOnGround) {
            if (!LevelInfo.isAerialLevel()) {
                if (SimpleObject.getInstance() == null) return;
                position.x -= SimpleObject.getInstance().savedVelocity.x * deltaTime;
                position.y -= SimpleObject.getInstance().savedVelocity.y * deltaTime;
            }
        }
    }

    /**
     * Power-up and death timers advance by deltaTime, while runVFXTimer is advanced without it.
     * When the fast-speed boost ends, its run-effect timer stops too. Run effects spawn only while
     * the player is neither standing nor cooking.
     */
    public void updateTimers() {
        if (afterDeathTimer.update(deltaTime)) {
            afterDeathTimer.deactivate();
            ViewGameplay.getInstance().setGameOverScreen();
        }
        if (playerAssistantPowerUpTimer.update(deltaTime)) {
            playerAssistantPowerUpTimer.deactivate();
        }
        if (doubleMoneyPowerUpTimer.update(deltaTime)) {
            doubleMoneyPowerUpTimer.deactivate();
        }
        if (instantCookPowerUpTimer.update(deltaTime)) {
            instantCookPowerUpTimer.deactivate();
        }
        if (fastSpeedPowerUpTimer.update(deltaTime)) {
            runVFXTimer.deactivate();
            fastSpeedPowerUpTimer.deactivate();
        }
        if (runVFXTimer.update()) {
            if (!isStandAnimation() && !isCookingAnimation(animation.currentState)) {
                createRunVFX();
            }
        }
    }

    /**
     * Checks all eight stand ids directly rather than the current static FRONT_STAND and
     * BACK_STAND, so a stand pose from any hand set counts.
     */
    private boolean isStandAnimation() {
        return animation.currentState == Constants.Player.FRONT_STAND_NO_HAND ||
                animation.currentState == Constants.Player.FRONT_STAND_1_HAND_L ||
                animation.currentState == Constants.Player.FRONT_STAND_1_HAND_R ||
                animation.currentState == Constants.Player.FRONT_STAND_2_HAND ||
                animation.currentState == Constants.Player.BACK_STAND_NO_HAND ||
                animation.currentState == Constants.Player.BACK_STAND_1_HAND_L ||
                animation.currentState == Constants.Player.BACK_STAND_1_HAND_R ||
                animation.currentState == Constants.Player.BACK_STAND_2_HAND;
    }

    private boolean areAllPowerUpsDeactivated() {
        return !instantCookPowerUpTimer.isActive() && !fastSpeedPowerUpTimer.isActive() && !doubleMoneyPowerUpTimer.isActive();
    }


    /*========================================Power up=====================================================*/

    public boolean isFastSpeedPowerUpActive() {
        // While this is true, getSpeedX and getSpeedY multiply the run speed by
        // PowerUp.FAST_SPEED_MULTIPLIER.
        return (fastSpeedPowerUpTimer.isActive());
    }

    public boolean isInstantCookPowerUpActive() {
        return instantCookPowerUpTimer.isActive();
    }

    public boolean isAssistantActive() {
        return false;
    }

    public boolean isDoubleMoneyPowerUpActive() {
        return doubleMoneyPowerUpTimer.isActive();
    }

    public void activteAssistantPowerUp() {
        playerAssistantPowerUpTimer.activate();
    }

    /**
     * Also starts runVFXTimer, so run effects appear while the boost lasts.
     */
    public void activateFastSPeedPowerUp() {
        fastSpeedPowerUpTimer.activate();
        runVFXTimer.activate(true);
    }

    public void activateInstantCookPowerUp() {
        instantCookPowerUpTimer.activate();

    }

    public void activateDoubleMoneyPowerUp() {
        doubleMoneyPowerUpTimer.activate();
    }

    public void activateBlinking() {

    }
    /*====================================Special level delay sequence====================================================*/

    public static void setLevelClearWithDelay() {

    }

    /**
     * Ends gameplay for the clear screen unless a delayed clear is already running or a screen is
     * open. Music and bullet spawners stop, vertical velocity and controls are cut, and the
     * primary player moves to the ignoreCollisions layer. Laser beams of child entities with ID
     * 353 are then removed before the delayed clear screen is requested.
     */
    public void setLevelClearAfterTimer() {
        if (ViewGameplay.levelClearDelayTimer.isActive())
            return;

        if (ViewGameplay.currentScreen != null) return;
        MusicManager.stopMusic();
        BulletSpawner.StopAllBulletSpawners();

        velocity.y = 0;
        ControllerManager.disable(playerNumber);
        ViewGameplay.playerQuery.getPrimaryPlayer().collision.setCollisionLayer("ignoreCollisions");


        Player player = ViewGameplay.playerQuery.getPrimaryPlayer();
        if (player.childrenList != null) {
            Iterator<Entity> it = player.childrenList.getIterator();
            while (it.moveNext()) {
                Entity e = it.currentElement();

                if (e == null) continue;
                if (e.ID == 353) {
                    BulletSpawner laser = (BulletSpawner) e;
                    if (laser.laserBeam != null) laser.laserBeam.setRemove(true);
                }


            }
        }

        ViewGameplay.getInstance().setLevelClearScreenWithDelay();
    }

    /**
     * True when either hand reports free space.
     */
    public boolean isAnyHandFree(){
        return leftHand.hasFreeSpace() || rightHand.hasFreeSpace();
    }

    public void removeFoodFromHand(CafeFoodOrder foodOrder) {
        removeFoodFromHand(foodOrder, false);
    }

    /**
     * Each hand is checked separately. Afterwards the animation set is recomputed from the
     * remaining food, FRONT_STAND is forced and customer waving is refreshed. removeFromLevel also
     * flags the food itself for removal.
     */
    public void removeFoodFromHand(CafeFoodOrder foodOrder, boolean removeFromLevel) {
        if (leftHand.hasFood(foodOrder)){
            foodOrderPickeUpList.removeElement(foodOrder);
            leftHand.removeFood(foodOrder);
            if (removeFromLevel) {
                foodOrder.setRemove(true);
            }
        }
            if (rightHand.hasFood(foodOrder)){
            foodOrderPickeUpList.removeElement(foodOrder);
            rightHand.removeFood(foodOrder);
                if (removeFromLevel) {
                    foodOrder.setRemove(true);
                }
            }
         setAnimationConstantsBasedOnFoodInHand();
        animation.setState(FRONT_STAND, true,  -1);
        ViewGameplay.getPlayer().checkForCustomerHandWave();
    }
    

    /**
     * Empties both hands and the pickup list, then resets animations and customer waves the same
     * way removeFoodFromHand does.
     */
    public void removeAllFoods() {
        leftHand.removeAllFoods();
        rightHand.removeAllFoods();
        foodOrderPickeUpList.removeAllElements();
        setAnimationConstantsBasedOnFoodInHand();
        animation.setState(FRONT_STAND, true,  -1);
        ViewGameplay.getPlayer().checkForCustomerHandWave();
    }

    /**
     * Drops every pending destination and the current path, and resets the walk state the same way
     * arrival at the last path node does.
     */
    public void stopMovement() {
        destinationPointQueue.removeAllElements();
        destPt.x = -1;
        destPt.y = -1;
        currentIndex = 1;
        currentPathV2.removeAllElements();
        currentMovementSpeed = 0;
    }

    /**
     * Discards the oldest held food: it leaves its hand, is flagged for removal and leaves the
     * active food list. Returns false only when nothing is held.
     */
    public boolean throwOldestFood() {
        if (foodOrderPickeUpList.size() == 0) return false;
        CafeFoodOrder cafeFood = foodOrderPickeUpList.elementAt(0);
        removeFoodFromHand(cafeFood);
        cafeFood.setRemove(true);
        CafeFoodOrder.activeFoodsInEnviroment.removeElement(cafeFood);
        return true;
    }

    /**
     * Spreads food across hands by count, with left winning ties: counts 0/0 put the food left,
     * 1/0 right, 1/1 left again. An idle animation is cut back to the stand pose so the new hand
     * set shows.
     */
    public void pickUpFood(CafeFoodOrder cafeFood) {
        if (leftHand.getFoodCount() <= rightHand.getFoodCount()){
            leftHand.addFood(cafeFood);
        }else {
            rightHand.addFood(cafeFood);
        }
        SoundManager.playNonBlocking(226,false ,1, 0,0);
        foodOrderPickeUpList.addElement(cafeFood);
        setAnimationConstantsBasedOnFoodInHand();
        if (isIdleAnimation(animation.currentState)) {
            animation.setState(FRONT_STAND, false, -1);
        }
        checkForCustomerHandWave();

    }

    /**
     * Customers whose order exactly matches a held food wave; every other customer with an order
     * on a panel stops waving. With empty hands both maps stay empty and every panel customer
     * stops. Null customers are skipped.
     */
    public void checkForCustomerHandWave() {
        customerToWave.clear();
        wave_allCustomers.clear();

        for (int i = 0; i <rightHand.getFoods().size(); i++) {
            checkForCustomerHandWave(rightHand.getFoods().elementAt(i));
        }
        for (int i = 0; i <leftHand.getFoods().size(); i++) {
            checkForCustomerHandWave(leftHand.getFoods().elementAt(i));
        }

        if (customerToWave.size() == 0 && wave_allCustomers.size() == 0 ){
            for (int i = 0; i < FoodOrderPanel.foodOrderPanelArrayList.size(); i++){
                ArrayList<CafeFoodOrder> foodArrayList = FoodOrderPanel.foodOrderPanelArrayList.elementAt(i).cafeFoodOrderArrayList;
                for (int j = 0; j <foodArrayList.size(); j++){
                    CornerCustomer customer = foodArrayList.elementAt(j).belongingCustomer;
                    if (customer != null){
                        customer.stopWaveForFood();
                    }
                }
            }
        }
        else {
            Iterator<CornerCustomer> iterator = customerToWave.getIterator();
            while (iterator.moveNext()){
                CornerCustomer customer = iterator.currentElement();
                if (customer != null){
                    customer.waveForFood();
                    wave_allCustomers.remove(customer);
                }
            }
            iterator =  wave_allCustomers.getIterator();
            while (iterator.moveNext()){
                CornerCustomer customer = iterator.currentElement();
                if (customer != null){
                    customer.stopWaveForFood();
                }
            }
        }
    }

    /**
     * Adds the customer of every panel order to wave_allCustomers, and adds it to customerToWave
     * when that order exactly matches the given food; the value 1 is only a marker.
     */
    private void checkForCustomerHandWave(CafeFoodOrder cafeFoodOrder) {
        for (int i = 0; i < FoodOrderPanel.foodOrderPanelArrayList.size(); i++){
            ArrayList<CafeFoodOrder> foodArrayList = FoodOrderPanel.foodOrderPanelArrayList.elementAt(i).cafeFoodOrderArrayList;
            for (int j = 0; j <foodArrayList.size(); j++){
                CafeFoodOrder foodOrder = foodArrayList.elementAt(j);
                wave_allCustomers.put(foodOrder.belongingCustomer, 1);
                if (foodOrder.exactMatch(cafeFoodOrder)){
                    CornerCustomer corner = foodOrder.belongingCustomer;
                    customerToWave.put(corner, 1);
                }

            }

        }
    }

    /**
     * Food in both hands picks the two-hand set, otherwise the set for whichever hand holds food,
     * otherwise the empty-hand set.
     */
    private void setAnimationConstantsBasedOnFoodInHand() {
        if (leftHand.getFoodCount() > 0 && rightHand.getFoodCount() > 0){
            Player.setBothHandANimations();
        }
        else if(rightHand.getFoodCount() > 0){
            Player.setRightHandAnimations();
        }
        else if (leftHand.getFoodCount() > 0){
            Player.setLeftHandAnimations();
        }
        else {
            Player.setNoHandAnimations();
        }
    }

    /**
     * Enters cooking only from a stand pose, and leaves it, back to FRONT_STAND, only while
     * cooking is showing.
     */
    public void setCookingAnimation(boolean isInCooking, String side) {
        if (isInCooking) {
            if (isStandAnimation()) {
                animation.setState(FRONT_WAFFLE_COOKING, false, -1);
            }
        } else {
            if (isCookingAnimation(animation.currentState)){
                animation.setState(FRONT_STAND, false, -1);
            }
        }




    }

    /*================================ Abstract Functions Used in Base Class And Need To Be Defined ===================================*/

    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        // Always updated, whatever the camera rect.
        return true;
    }

    public boolean isPlayerTrappedInScreenX() {
        return false;
    }

    public void setPlayerTrapInScreenX(boolean pt) {
    }

    public boolean isPlayerTrappedInScreenY() {
        return false;
    }

    public void setPlayerTrapInScreenY(boolean pt) {
    }

    @Override
    public boolean diagonalsNeeded() {
        return false;
    }

    @Override
    public void takeDamage(Entity causeOfDamage, float damage) {


    }

    /**
     * Delegates dying to the state manager.
     */
    public void die(Entity entity, int playerState, boolean isPlayedByPlayer, boolean increaseDeathCount) {
        stateManager.setDieState(entity, playerState, increaseDeathCount);
    }

    /**
     * False before the state manager exists and after deallocation.
     */
    public boolean isInDieState() {
        return stateManager != null && stateManager.isInDieState();
    }

    private boolean isGUIView() {
        return GameManager.currentView != null && GameManager.currentView.ID != 500;
    }

    /**
     * Event 612 ends the level as an external event; event 617 returns the state manager to its
     * default state.
     */
    @Override
    public void onExternalEvent(int event, Entity entity) {
        super.onExternalEvent(event, entity);
        if (event == 612) {
            levelEndEvent(true);
        } else if (event == 617) {
            if (stateManager != null) {
                stateManager.setDefaultState();
            }
        }
    }

    // Shows the level clear sequence when at least one star was earned, otherwise the game over screen
    public void levelEndEvent(boolean fromExternalEvent) {
        // Hides the pause and booster buttons, stops the tutorial and hides held foods. One star
        // or more starts the coin-orb sequence, which later requests the clear screen. Zero stars
        // plays the fail animation and opens game over at once.
        int stars = ScreenLevelClear.calculateNoOfStars();
        HUDManager.showPause = false;
        QuickShop.showBooster = false;
        if (stars >= 1) {
            setLevelClearVFX();
        } else {
            animation.setState(LEVEL_FAIL, false, 1);
            ViewGameplay.getInstance().setGameOverScreen();
        }
        TutorialHand2.getInstance().stopTutorial();
        hideFoods = true;
    }

    private void setVictoryState() {
        stateManager.setVictoryState();
    }

    /**
     * Scales damage by damageTakenMultiplier and floors health at 0. With 10 HP, damage 4 and
     * multiplier 2, 2 HP remain; damage 6 would give -2 and is clamped to 0.
     */
    public void takeAwayHealth(float damage) {
        float damageTaken = damage * damageTakenMultiplier;
        currentHP -= damageTaken;
        if (currentHP < 0) {
            currentHP = 0;
        }
    }

    protected void resetCollisionFlags() {
    }

    private boolean isPlayerInsideRect_forceCheck(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public boolean isBodyColliderTouched() {
        return true;
    }

    protected void saveInPastPositions() {
    }

    /**
     * Null is not harmless; an entity counts as harmless only when its damage is exactly 0.
     */
    protected boolean isHarmlessObject(Entity entity) {
        if(entity == null) return false;

        if(entity.damage == 0) return true;
        return false;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;

    }

    public void takeDamage(float damage) {

    }

    @Override
    public void onClick(float x, float y) {
        super.onClick(x, y);
    }

    /**
     * Uses the same multiplier as takeAwayHealth and counts reaching exactly 0 as death: 10 HP
     * against damage 5 with multiplier 2 is enough.
     */
    protected boolean enoughDamageToDie(float damage) {
        float damageTaken = damage * damageTakenMultiplier;
        return (currentHP - damageTaken) <= 0;
    }


    @Override
    public void resetGameObject() {
    }

    /**
     * Snapshot of the position after the frame, kept in oldPosition.
     */
    @Override
    public void delayedUpdate() {
        oldPosition.x = position.x;
        oldPosition.y = position.y;
    }

    /**
     * In debug mode it draws the destination pin at destPt and a line between each consecutive
     * pair of path nodes. The skeleton is drawn only when visible and not hidden, and the tint is
     * set after drawing, so it shows from the next paint. Collision is always painted, and held
     * foods until levelEndEvent sets hideFoods.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
        if (currentPathV2 != null && currentPathV2.size() > 0 && Debug.enabled) {
            Bitmap.drawBitmap(batch, BitmapCacher.playerDestinationPin, (destPt.x - point.x) - BitmapCacher.playerDestinationPin.getWidth() / 2.0f, (destPt.y - point.y) - BitmapCacher.playerDestinationPin.getHeight() / 2.0f, BitmapCacher.playerDestinationPin.getWidth() / 2, BitmapCacher.playerDestinationPin.getHeight() / 2, rotation, 0.2F, 0.2F);
            for (int i = 0; i < currentPathV2.size() - 1; i++) {
                float x0 = currentPathV2.elementAt(i).getX() - point.x;
                float y0 = currentPathV2.elementAt(i).getY() - point.y;
                float x1 = currentPathV2.elementAt(i + 1).getX() - point.x;
                float y1 = currentPathV2.elementAt(i + 1).getY() - point.y;
                Bitmap.drawLine(batch, x0, y0, x1, y1, 4, 255, 255, 255, 255, Point.Zero);
            }
        }

        if (Debug.showEntityProperties) {
            entityProperiesDebug.addElement("deltTime: " + deltaTime);
            entityProperiesDebug.addElement("deltaTimeWorld: " + ViewGameplay.getWorldDeltaTime());
            entityProperiesDebug.addElement("lives: " + PlayerProfile.getLives());
            entityProperiesDebug.addElement("pos: " + position);
        }

        if (!hide && visible) {
            SpineSkeleton.paint(batch, animation.skeletonAnimation.skeleton, point);
            if (tintColor != null) {
                animation.skeletonAnimation.skeleton.setColor(tintColor);
            }
        }

        collision.paint(batch, point);
        if (!hideFoods){
            leftHand.paintFoods(batch,point);
            rightHand.paintFoods(batch,point);
        }
    }

    /**
     * Draws the position marker and adds the position and current gun name to the debug stats.
     */
    @Override
    protected void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);
        DebugScreenDisplay.addGameplayStat("pos: ", position);
        if (PlayerInventory.getCurrentGun(this) != null)
            DebugScreenDisplay.addGameplayStat("gun", PlayerInventory.getCurrentGun(this).name);
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Appends a destination, so repeated taps are walked in order. The point also joins the
     * PolygonMap entity list, which is why arrival flags it with setRemove. xMultiplier becomes
     * pinPointX for facing on arrival, and sound 225 plays only for a valid click.
     */
    public void setDestinationPosition(float x, float y, Entity entity, boolean clickedOnValidPoint, float xMultiplier, float yMultiplier, float clickX, float clickY) {
        DestinationPoint destinationPoint = new DestinationPoint();

        destinationPoint.position.x = x;
        destinationPoint.position.y = y;
        destinationPoint.pinPointX = xMultiplier;
        destinationPoint.pinPointY = yMultiplier;
        destinationPoint.clickX = clickX;
        destinationPoint.clickY = clickY;

        destinationPoint.listener = entity;
        destinationPointQueue.addElement(destinationPoint);
        PolygonMap.getInstance().addToEntityList(destinationPoint);
        if (clickedOnValidPoint) {
            SoundManager.playNonBlocking(225,false ,1, 0,0);
        }

    }

    /**
     * Same as the full version, but without click coordinates, which are stored as -999.
     */
    public void setDestinationPosition(float x, float y, Entity entity, boolean clickedOnValidPoint, float xMultiplier, float yMultiplier) {
        setDestinationPosition(x, y, entity, clickedOnValidPoint, xMultiplier, yMultiplier, -999, -999);
    }

    /**
     * When any of the five idle animations finishes, idleTimer is re-armed and the stand pose
     * returns, so idle plays again after another idle period.
     */
    @Override
    public void animationStateComplete(int state) {

        // Animation to be used when idle complete
        if (isIdleAnimation(state)) {
            idleTimer.activate();
            animation.setState(FRONT_STAND, false, -1);
        }
    }

    private boolean isIdleAnimation(int state) {
        return state == IDLE || state == IDLE_2 || state == IDLE_3 || state == IDLE_4 || state == IDLE_5;
    }

    /**
     * A playerExit event attaches an additive effect to the body bone, and saveMe sets the next
     * save-me cost. Any other event goes to the state manager.
     */
    @Override
    public void animationEvent(final int index, final float time, final String event) {
        if (event.contains("playerExit")) {
            AdditiveVFX.createAdditiveVFX(PlatformService.getHashCode("playerExit"), position.x, position.y, true, 1, 0f, 1.0f, false, 1f, 1f, 1f, 1f, 1, this, true, animation.skeletonAnimation.skeleton.findBone("body"));
        } else if (event.contains("saveMe")) {
            // Costs come from the level's array, keyed by level ID plus one. With [50, 100, 200],
            // the first three events cost 50, 100 and 200 and each advances the index. The fourth
            // finds the list exhausted, keeps cost 200 and opens the game over screen. Without the
            // JSON, the cost stays 100 and the index keeps advancing.
            int cost = 100;
            // true: advance to the next save-me prompt; false: the prompt list is exhausted, show the game over screen
            boolean useHardCodeCost = true;
            if (Game.saveMeJSON != null) {
                try {
                    JSONArray array = Game.saveMeJSON.getJSONArray("" + (LevelInfo.getCurrentLevel().getID() + 1));
                    if (array.length() > saveMePromptIndex) {
                        cost = array.getInt(saveMePromptIndex);
                    } else {
                        useHardCodeCost = false;
                        try {
                            cost = array.getInt(array.length() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ScreenSaveME.setSaveMeCost(cost);
            if (useHardCodeCost) {
                saveMePromptIndex++;
                return;
            } else {
                ViewGameplay.setScreen(ViewGameplay.gameOverScreen);
            }
        } else stateManager.animEvent(index, time, event);
    }

    /**
     * Adds one life through PlayerProfile.
     */
    public void addLife() {
        PlayerProfile.addPlayerLife(1);
    }

    public void addLife(int times) {
        PlayerProfile.addPlayerLife(times);
    }

    /**
     * Caps healing at maxHP: 8 HP healed by 5 with a max of 10 ends at 10.
     */
    public void heal(float hp) {
        currentHP += hp;
        if (currentHP > maxHP) {
            currentHP = maxHP;
        }
    }

    public void setAutoMove(boolean isAutoMove) {
        this.isAutoMove = isAutoMove;
    }

    /**
     * Event names match ignoring case. lock disables controls for 1 and enables them for anything
     * else. runSpeed sets only the static X speed, so Y keeps its config value. facingDirection
     * accepts only 1 and -1, visible is true only for 1, and levelClear acts only on 1.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 triggeredSwitch, String event, float value) {
        String SET_PARACHUTE_STATE = "setParachuteState";
        String START_LEVEL_TIMER = "startLevelTimer";
        String LOCK = "lock";
        String RUN_SPEED = "runSpeed";
        String FACING_DIRECTION = "facingDirection";
        String VISIBLE = "visible";
        String LEVEL_CLEAR = "levelClear";
        String SHOW_TUTORIAL = "showTutorial";
        String STOP_TUTORIAL = "stopTutorial";





        if (event.equalsIgnoreCase(SET_PARACHUTE_STATE)) {
        } else if (event.equalsIgnoreCase(START_LEVEL_TIMER)) {
            ScoreManager.startLevelTimer();
        } else if (event.equalsIgnoreCase(LOCK)) {
            if (value == 1) {
                lock();
            } else {
                unlock();
            }
        } else if (event.equalsIgnoreCase(RUN_SPEED)) {
            RUN_SPEED_X = value;
        } else if (event.equalsIgnoreCase(FACING_DIRECTION)) {
            if (value == 1 || value == -1) this.facingDirection = (int) value;
        } else if (event.equalsIgnoreCase(VISIBLE)) {
            visible = value == 1;
        } else if (event.equalsIgnoreCase(LEVEL_CLEAR)) {
            if (value == 1) {
                levelEndEvent(false);
            }
        } else if (event.equalsIgnoreCase(SHOW_TUTORIAL)) {
            TutorialHand2.getInstance().forceShowTutorial(value);
        } else if (event.equalsIgnoreCase(STOP_TUTORIAL)) {
            TutorialHand2.getInstance().stopTutorial();
        }
    }



    /**
     * The deltaTime event expects data[1] as start-end or start-end-duration: "0.5-1-0.4" eases
     * from 0.5 to 1 over 0.4, and without the third part the duration is 0.2. The dash is the
     * separator, so negative values cannot be written.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] data, Cinematic cinematic) {
        super.onCinematicEvent(eventName, data, cinematic);

        String DELTA_TIME = "deltaTime";
        String AUTO_MOVE = "autoMoveInAir";

        if (eventName.equals(DELTA_TIME)) {
            String[] startEndSmoothingDuration = Utility.split(data[1], "-");
            Float start = Float.parseFloat(startEndSmoothingDuration[0]);
            Float endValue = Float.parseFloat(startEndSmoothingDuration[1]);
            Float smoothingDuration = 0.2f;
            if (startEndSmoothingDuration.length > 2) smoothingDuration = Float.parseFloat(startEndSmoothingDuration[2]);
            ViewGameplay.setDeltaTime(start, endValue, smoothingDuration);
        } else if(eventName.equals(AUTO_MOVE)) {
        }
    }

    /**
     * Reads the same deltaTime format as the cinematic event, taken from the switch value;
     * startLevelTimer starts the level timer.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 triggeredSwitch, String event, String value) {
        String DELTA_TIME = "deltaTime";
        String START_LEVEL_TIMER = "startLevelTimer";

        if (event.equalsIgnoreCase(DELTA_TIME)) {
            String[] startEndSmoothingDuration = Utility.split(value, "-");
            Float start = Float.parseFloat(startEndSmoothingDuration[0]);
            Float endValue = Float.parseFloat(startEndSmoothingDuration[1]);
            Float smoothingDuration = 0.2f;
            if (startEndSmoothingDuration.length > 2) smoothingDuration = Float.parseFloat(startEndSmoothingDuration[2]);
            ViewGameplay.setDeltaTime(start, endValue, smoothingDuration);
        } else if (event.equalsIgnoreCase(START_LEVEL_TIMER)) {
            ScoreManager.startLevelTimer();
        }
    }

    /**
     * Advances the animation twice, then rebuilds the collision box from the posed skeleton.
     */
    public void updateAnimAndCalcCollHeight() {

        animation.updateFrame();

        animation.updateFrame();


        collision.update();

    }

    /**
     * A normal player spawns 40 units along x from the map position unless a checkpoint exists,
     * and faces opposite to the sign of the map's x scale, so scale -1 gives facing 1. The x scale
     * is applied as an absolute value, so mirroring comes only from facing.
     */
    public void initPlayerAttributes(EntityMapInfo mapInfo, boolean isNormalPlayer) {
        this.entityMapInfo = mapInfo;
        this.name = mapInfo.name;

        if (isNormalPlayer) {
            float xPos = mapInfo.position[0] + 40;
            float yPos = mapInfo.position[1];
            if (ViewGameplay.latestCheckPoint != null) {
                xPos = ViewGameplay.latestCheckPoint.getX();
                yPos = ViewGameplay.latestCheckPoint.getY();
            }
            setPosition(xPos, yPos);
            this.position.z = mapInfo.position[2];
            setFacing(-Utility.getSign(mapInfo.scale[0]));
            setCinematicUpdateType(mapInfo);
            animation.updateFrame();
            collision.update();
        }
        setScale(Math.abs(mapInfo.scale[0]),  mapInfo.scale[1]);
        updateAnimAndCalcCollHeight();
    }

    /**
     * Re-enables controls without a player number, unlike lock.
     */
    public void unlock() {
        ControllerManager.enable();
    }

    public void lock() {
        ControllerManager.disable(playerNumber);
    }

    /**
     * Removes this player from the gameplay player query.
     */
    @Override
    public void onDestroy() {
        ViewGameplay.playerQuery.remove(this);
    }

    //Player animation
    private void createRunVFX() {
        // Spawns one randomly chosen fast-run effect on the root bone.
        VFX.createVFX(getRandomVFX(), runVFXBone, false, 1, 1, this);
    }

    /**
     * Maps 1 through 5 to the five fast-run variants; any other value from nextInt falls back to
     * the first.
     */
    private int getRandomVFX() {
        int randomVfx = PlatformService.nextInt(1, 6);
        if (randomVfx == 1) {
            return VFX.PLAYER_FAST_RUN_1;
        } else if (randomVfx == 2) {
            return VFX.PLAYER_FAST_RUN_2;
        } else if (randomVfx == 3) {
            return VFX.PLAYER_FAST_RUN_3;
        } else if (randomVfx == 4) {
            return VFX.PLAYER_FAST_RUN_4;
        } else if (randomVfx == 5) {
            return VFX.PLAYER_FAST_RUN_5;
        } else {
            return VFX.PLAYER_FAST_RUN_1;
        }
    }


    /*============================================================Utility Functions=========================================*/

    public void drawLineToPlayer(PolygonSpriteBatch spriteBatch, Point cPoint, float x, float y) {
        // Draws a red 10-pixel line from the player to the given world point, with both ends made
        // camera-relative.
        float x1, x2, y1, y2;
        x1 = position.x - cPoint.x;
        y1 = position.y - cPoint.y;
        x2 = x - cPoint.x;
        y2 = y - cPoint.y;
        Bitmap.drawLine(spriteBatch, x1, y1, x2, y2, 10, 255, 0, 0, 255);
    }

    /**
     * Uses the root bone as the foot bone once the skeleton exists.
     */
    @Override
    public void searchForFootBone() {
        if (animation != null && animation.skeletonAnimation != null) {
            feetBone = animation.skeletonAnimation.skeleton.findBone("root");
        }
    }

    public boolean isHoldingFood(CafeFoodOrder cafeFoodOrder) {
        return leftHand.hasFood(cafeFoodOrder) || rightHand.hasFood(cafeFoodOrder);
    }

    public boolean isHoldingBurnedFood() {
        return leftHand.hasBurnedFood() || rightHand.hasBurnedFood();
    }

    public boolean isAnyAbilityActivated() {
        return isDoubleMoneyPowerUpActive() || isFastSpeedPowerUpActive() || isAssistantActive() || isInstantCookPowerUpActive();
    }

    /**
     * Starts the coin-orb timer that levelClearVFXUpdate drives and plays the victory animation,
     * which stops checkForIdle and goToDestination.
     */
    public void setLevelClearVFX() {
        orbSpawnInterval.activate();
        QuickShop.showBooster = false;
        animation.setState(VICTORY, false, -1);

    }

    public void onBonusExit() {

    }

    protected boolean isSwitchAnim() {
        return false;
    }


    private boolean isForcedAction(AG2Action action) {
        return false;
    }

    private boolean isLieDownAnim() {
        return false;
    }

    @Override
    public void buttonPressed(AG2Action action) {
    }

    @Override
    public void buttonReleased(AG2Action action) {
    }

}
