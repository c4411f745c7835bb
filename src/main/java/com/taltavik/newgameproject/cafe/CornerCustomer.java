/*
 * A cafe customer that the game object system updates and draws. A customer is spawned at the
 * spawner's position and takes a free queue slot. It then either walks to the slot and waits, or
 * is given a table. At the table it follows a path animation to a seat, sits, reads the menu,
 * calls for an order and waits on a patience timer. It reacts happily or angrily, gets up and
 * leaves along another path. update() moves the customer according to status, and
 * animationStateComplete() chains the animations and state changes. Static lists and the
 * spawnedMagician field are shared by all customers.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A skeleton-animated customer object. The constant 367 is passed to the GameObject constructor
 * unchanged.
 */
public class CornerCustomer extends GameObject {
    /**
     * Customer kinds chosen by setCustomerType; -1 in the customerType field means no kind has
     * been set.
     */
    public static final int CUSTOMER_TYPE_STANDARD = 1;
    public static final int CUSTOMER_TYPE_HIDE_FOOD = 2;
    public static final int CUSTOMER_TYPE_RANDOM = 3;
    public static final int CUSTOMER_TYPE_MAGICIAN = 4;
    /**
     * Values of status. update() has a branch for each of these four, and animationStateComplete()
     * treats every status other than STATUS_WAITING_LINE as being at a table.
     */
    public static final int STATUS_MOVE_TO_TABLE = 1;
    public static final int STATUS_WAITING_LINE = 2;
    public static final int STATUS_ORDERING = 3;
    public static final int STATUS_LEAVING = 4;
    /**
     * Created lazily by the first constructor. The constructor adds each new customer, and nothing
     * in this class removes one.
     */
    public static ArrayList<CornerCustomer> allCustomers;
    /**
     * Added to in the constructor and again in moveToTable. Removed when the customer leaves the
     * back-facing queue angry, gets up, finishes its exit path or is destroyed.
     */
    public static ArrayList<CornerCustomer> activeCustomers;
    /**
     * Skins of the customers listed here are kept out of random skin selection, so two customers
     * in the scene avoid sharing a skeleton while other skins remain.
     */
    public static ArrayList<CornerCustomer> customersInScene;

    private static final float SPECIAL_VFX_STANDING_OFFSET_Y = 0.0f;
    private static final float SPECIAL_VFX_SITTING_OFFSET_Y = 0.0f;

    public static final float NEUTRAL_THRESHOLD = 0.3f;
    public static final float HAPPY_THRESHOLD = 0.6f;

    /**
     * Delay passed to the tutorial hand when an ordering customer's recipe matches a tutorial
     * entry.
     */
    public static final float RECIPE_TUT_WAIT_TIME = 0.4f;

    /**
     * Animation ids are hashes of the Spine animation names. They are compared against the
     * animation's currentState and against the id passed to animationStateComplete.
     */
    public static final int ANIM_FRONT_WALKIN = PlatformService.getHashCode("front_walkIn");
    public static final int ANIM_FRONT_WAITING_STAND = PlatformService.getHashCode("front_waiting_stand");
    public static final int ANIM_FRONT_WAITING_IDLE = PlatformService.getHashCode("front_waiting_idle");
    public static final int ANIM_FRONT_WAITING_ANGRY = PlatformService.getHashCode("front_waiting_angry");

    /**
     * Front/back table animation ids. setTableAnimations copies one set into the per-instance
     * ANIM_TABLE_* fields, depending on the seat bone's name.
     */
    public static final int _ANIM_FRONT_TABLE_MENU_READ = PlatformService.getHashCode("front_table_menuRead");
    public static final int _ANIM_FRONT_TABLE_HAND_WAVE = PlatformService.getHashCode("front_table_handWave");
    public static final int _ANIM_FRONT_TABLE_WAITING = PlatformService.getHashCode("front_table_waiting");
    public static final int _ANIM_FRONT_TABLE_IDLE = PlatformService.getHashCode("front_table_idle");
    public static final int _ANIM_FRONT_TABLE_ANGRY = PlatformService.getHashCode("front_table_angry");
    public static final int _ANIM_FRONT_TABLE_HAPPY = PlatformService.getHashCode("front_table_happy");
    public static final int _ANIM_FRONT_TABLE_SITTING = PlatformService.getHashCode("front_table_sitting");
    public static final int _ANIM_FRONT_TABLE_GETTING_UP = PlatformService.getHashCode("front_table_gettingUp");

    public static final int ANIM_BACK_WALKIN = PlatformService.getHashCode("back_walkIn");
    public static final int ANIM_BACK_WAITING_STAND = PlatformService.getHashCode("back_waiting_stand");
    public static final int ANIM_BACK_WAITING_IDLE = PlatformService.getHashCode("back_waiting_idle");
    public static final int ANIM_BACK_WAITING_ANGRY = PlatformService.getHashCode("back_waiting_angry");

    public static final int _ANIM_BACK_TABLE_MENU_READ = PlatformService.getHashCode("back_table_menuRead");
    public static final int _ANIM_BACK_TABLE_HAND_WAVE = PlatformService.getHashCode("back_table_handWave");
    public static final int _ANIM_BACK_TABLE_WAITING = PlatformService.getHashCode("back_table_waiting");
    public static final int _ANIM_BACK_TABLE_IDLE = PlatformService.getHashCode("back_table_idle");
    public static final int _ANIM_BACK_TABLE_ANGRY = PlatformService.getHashCode("back_table_angry");
    public static final int _ANIM_BACK_TABLE_HAPPY = PlatformService.getHashCode("back_table_happy");
    public static final int _ANIM_BACK_TABLE_SITTING = PlatformService.getHashCode("back_table_sitting");
    public static final int _ANIM_BACK_TABLE_GETTING_UP = PlatformService.getHashCode("back_table_gettingUp");

    /**
     * Static and shared by all customers. Each customer increments it once, just before reading
     * its entry from the level's auto-sit list. The first decision therefore reads index 1: with a
     * list of ["f","t","f"], the first customer reads "t" and the second reads "f".
     */
    public static int customerAutoSitIndex = 0;

    public static final float MOVE_LERP = 0.01f;
    // Animations
    public static final int ANIM_ENTRY = PlatformService.getHashCode("entry");
    public static final int ANIM_EXIT = PlatformService.getHashCode("exit");
    public static final int ANIM_ANGRY = PlatformService.getHashCode("waiting_angry");
    public static final int ANIM_HAPPY = PlatformService.getHashCode("waiting_happy");
    public static final int ANIM_WAITING_ORDER_CALL = PlatformService.getHashCode("waiting_orderCall");
       /**
        * Holds at most one magician. setCustomerType rolls for a magician only while this is null,
        * and onDestroy clears it when the magician itself is destroyed.
        */
       public static CornerCustomer spawnedMagician;

    /**
     * playEmojiVFX picks an effect whose name ends in a number drawn from 1 up to these counts.
     */
    private static final int HAPPY_EMOJI_VFX_COUNT = 7;
    private static final int ANGRY_EMOJI_VFX_COUNT = 8;
    /**
     * In seconds of patience left. With a 25 second waitingTimer and 16 seconds elapsed, 9 remain,
     * so the angry animations are chosen.
     */
    private static final float ANGRY_ANIMS_TIME_THRESHOLD = 10.0f;
    /**
     * Found by the name "bone3" in the constructor. It is handed out through getHandWaveBone to
     * the table's special-order animations.
     */
    private final Bone laserBone;
    /**
     * Distance added per update while walking to the queue slot, along the normalised direction to
     * the slot.
     */
    private final float customerWalkSpeed = 5f;
    /**
     * Set when the customer reacts to its order or to running out of time. While set,
     * isCollisionWithPoint reports no hit, so the customer can no longer be tapped.
     */
    public boolean exiting;
    /**
     * Non-null only while the customer stands in the line. It is cleared by assignTable and by the
     * angry walk-out from the queue.
     */
    public CafeCornerCustomerQueue.QueueSlot queueSlot;

    /**
     * The same list object held in CafeFoodOrder.totalCafeFoodOrderList, not a copy. generateFood
     * points each order back at this customer.
     */
    private ArrayList<CafeFoodOrder> cafeFoodOrderArrayList;

    private Bone vfxBone;
/**
 * Patience timer. Its length is drawn from the level's range in the constructor. When it ends,
 * updateWaitTimer triggers the angry reaction and deactivates it, and an inactive timer is what
 * lets the angry animations end in an exit.
 */
public  Timer waitingTimer;

    /**
     * Set to true when menu reading ends and the first wave starts, and to false when a wave
     * completes. waveForFood and stopWaveForFood use it to tell the first wave from later ones.
     */
    private boolean firstTimeHandWave;
  /**
   * Null while the customer is in the line. setReactionAnimation uses that to choose between queue
   * and table angry animations.
   */
  public CafeTable tableToSitAt;
 public int status;
    private VFX vfxExclamation;
    /**
     * Set by the "orderCall" animation event. It makes the menu-read state count as waiting in
     * isWaitingToGiveOrder.
     */
    private boolean waitingToGiveOrder;
    /**
     * Per-instance table animation ids. They stay 0 until setTableAnimations runs when the
     * customer is seated.
     */
    public int ANIM_TABLE_WAITING;
    public int ANIM_TABLE_SITTING;
    public int ANIM_TABLE_GETTING_UP;
    public int ANIM_TABLE_MENU_READ;
    public int ANIM_TABLE_HAND_WAVE;
    public int ANIM_TABLE_IDLE;
    public int ANIM_TABLE_ANGRY;
    public int ANIM_TABLE_HAPPY;
    /**
     * Counts up to 99999 seconds without restarting. update() deactivates it when it ends.
     */
    public Timer totalWaitTimer;
    public int customerType = -1;
    /**
     * Scratch vectors reused by the walk step in update() instead of allocating new ones each
     * frame.
     */
    Vector2 srcV = new Vector2();
    Vector2 dstV = new Vector2();
    Vector2 tempV = new Vector2();
    /**
     * Marker effect for hide-food and random-food customers. It is created hidden and kept at the
     * customer's position offset by -150 on y. It is removed on sitting down, on reacting, and on
     * destroy.
     */
    private SpecialCustomerVFX specialVFX;
    /**
     * Anchor point for exitPathSpineSkeleton. It is captured from the customer's position when
     * moving to a table and again when getting up, so the path animation plays relative to where
     * the customer was.
     */
    private Point geUpPosition;
    /**
     * Seat bone returned by CafeTable.sitAtTable. While ordering, the customer's position is
     * pinned to it, and its name selects the front/back animations and the facing direction.
     */
    private Bone tableBone;
    private Bone facingDirBone;
    private Bone exitCustomerBoneParent;
    /**
     * Bone named "customer" plus a seat number inside exitPathSpineSkeleton. Its world position
     * becomes the customer's position while walking to or from a table.
     */
    private Bone exitCustomerBone;
    /**
     * Debug trail of positions along a table path. It is filled every 0.05 seconds only when
     * Debug.enabled and the table had no history yet for that path bone.
     */
    private ArrayList<Point> pointArrayList;
    private Timer pointArrayListTimer;
    /**
     * Hash of the path animation currently played on exitPathSpineSkeleton. It is 0 until a path
     * starts, and animationStateComplete matches it to detect the end of the path.
     */
    private int exitPathAnim;
    /**
     * A second skeleton built from the table formation resource. It is never drawn by paintDirect
     * and serves as a moving path the customer follows.
     */
    private SpineSkeleton exitPathSpineSkeleton;
    /**
     * The auto-sit decision is read once from the level list (autoSitDecisionTaken guards it). It
     * may also request the sit tutorial.
     */
    private boolean shouldCustomerAutoSit;
    private boolean showAutoSitTut;
    private boolean autoSitDecisionTaken;

    public CornerCustomer(SkeletonResources skeletonResource, CafeCornerCustomerQueue queue, int customerType) {
        super(367);

        if (allCustomers == null)
            allCustomers = new ArrayList<CornerCustomer>();
        if (activeCustomers == null)
            activeCustomers = new ArrayList<CornerCustomer>();
        // The type must be known before choosing a skin, because a magician overrides it. It must
        // also be known before createSpecialVFX, which reads customerType.
        setCustomerType(customerType);

        if (this.customerType == CUSTOMER_TYPE_MAGICIAN) {
            skeletonResource = BitmapCacher.magicianCustomerSkeletRes;
        }

        // Without a given skin, a random one is chosen that avoids skins already in the scene. A
        // second attempt is made if the first yields null.
        if (skeletonResource == null) {
            //do random to set spine.
            skeletonResource = getRandomSkeletonResources();
            if (skeletonResource == null) {
                skeletonResource = getRandomSkeletonResources();
            }
        } else {
            // Passing an explicit skin resets the shared random skin pool.
            BitmapCacher.customerSkeletonResourcesNumberPool.resetCurrentNumberPool();
        }

        // If building the skeleton throws, the trace is printed and construction continues.
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResource));
        } catch (Exception e) {
            e.printStackTrace();
        }
        createSpecialVFX();

        collision = new CollisionSpine(((SkeletonAnimation) animation).skeletonAnimation.skeleton);

        // "vfx" anchors the exclamation and emoji effects.
        vfxBone = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("vfx");
        laserBone = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("bone3");

        // Register in the shared lists before joining the queue.
        allCustomers.addElement(this);
        activeCustomers.addElement(this);

        // Orders are looked up with the constructor's customerType argument.
        generateFood(customerType);
        // If no slot is free, status and position keep their default values.
        CafeCornerCustomerQueue.QueueSlot slot = queue.getFreeSlot();
        if (slot != null) {
            slot.addCustomer(this);
            queueSlot = slot;
            status = STATUS_WAITING_LINE;
            // Start at the spawner; update() then walks the customer to the slot.
            position.y=CustomerSpawner.instance.position.y;
            position.x=CustomerSpawner.instance.position.x;
        }
        isClickable = true;
        // The level gives a "min-max" string. Both ends are parsed as floats and truncated to int,
        // and the upper end is increased by 1: "20.5-30" becomes nextFloat(20, 31).
        String timeForCustomer = LevelInfo.getCurrentLevel().getTimeForCustomer();
        String s[] = timeForCustomer.split("-");
        float time = PlatformService.nextFloat((int) Float.parseFloat(s[0]), (int) Float.parseFloat(s[1]) + 1);
        waitingTimer = new Timer(time);
        waitingTimer.activate();
        exiting = false;
        geUpPosition = new Point();
        // Loads the table resources before BitmapCacher.tableFormation is used for the path
        // skeleton.
        BitmapCacher.loadCafeTable();
        exitPathSpineSkeleton = new SpineSkeleton(this, BitmapCacher.tableFormation);
        if (customersInScene == null)
            customersInScene = new ArrayList<>();
        customersInScene.addElement(this);


        totalWaitTimer = new Timer(99999f);
        totalWaitTimer.resetOnEnd(false);
        totalWaitTimer.activate();
        // Float.parseFloat accepts the trailing "f", so every animation pair blends over 0.1
        // seconds.
        allMixing("0.1f");
    }

    /**
     * Calls must come in this order: construct, register with the polygon map under a random
     * "customer" name, then createdAllObjects.
     */
    public static void spawn(CafeCornerCustomerQueue queue, SkeletonResources skeleton, int customerType) {
        CornerCustomer cc = new CornerCustomer(skeleton, queue, customerType);

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), cc, "customer" + PlatformService.nextInt(), null);

        cc.createdAllObjects();
    }

    @Override
    public void searchForFootBone() {
        // Guarded because animation stays unset if skeleton creation failed. The "shadow" bone is
        // used as the feet bone.
        if (animation != null && ((SkeletonAnimation) animation).skeletonAnimation != null)
            feetBone = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("shadow");
    }

    /**
     * Returns a skin not used by any customer in the scene. With pool [A, B, C] and customers
     * wearing A and C, only B remains and is returned. If nothing remains, it falls back to the
     * pool's own random pick, resetting the pool when that pick is null.
     */
    private SkeletonResources getRandomSkeletonResources() {
        if (customersInScene == null)
            customersInScene = new ArrayList<>();

        // If first time running
        if (customersInScene.size() == 0)
            return BitmapCacher.customerSkeletonResourcesNumberPool.getRandomElement();

        // A fresh list, so the removals below leave the cached array untouched.
        ArrayList<SkeletonResources> skeletPool = duplicate(BitmapCacher.customerSkeletonResourcesNumberPool.getTotalArray());

        // Filtering the already alive customers
        for (int i = 0; i < customersInScene.size(); i++) {
            CornerCustomer cc = customersInScene.elementAt(i);
            SkeletonResources sr = ((SkeletonAnimation) cc.animation).skeletonAnimation.skeletonResourcesRef;
            for (int j = 0; j < skeletPool.size(); j++) {
                if (skeletPool.elementAt(j).resourcePath.equals(sr.resourcePath)) {
                    skeletPool.removeElementAt(j);
                    // Step back so the element shifted into index j after the removal is checked
                    // too.
                    j--;
                }
            }
        }

        // If all have been used once
        int totalPossible = skeletPool.size();
        if (totalPossible == 0) {
            SkeletonResources skeletonResources = BitmapCacher.customerSkeletonResourcesNumberPool.getRandomElement();
            if (skeletonResources == null) {
                BitmapCacher.customerSkeletonResourcesNumberPool.resetCurrentNumberPool();
                skeletonResources = BitmapCacher.customerSkeletonResourcesNumberPool.getRandomElement();
            }
            return skeletonResources;
        }


        return skeletPool.elementAt(PlatformService.nextInt(totalPossible));
    }

    /**
     * Copies the array into a new list element by element.
     */
    private ArrayList<SkeletonResources> duplicate(SkeletonResources[] totalArray) {
        ArrayList<SkeletonResources> arr = new ArrayList<>();
        for (int i = 0; i < totalArray.length; i++)
            arr.addElement(totalArray[i]);
        return arr;
    }

    @Override
    protected void onSleep() {
        super.onSleep();
        // Dropping out of customersInScene frees this skin for the next random pick.
        removeExclamationVFX();

        customersInScene.removeElement(this);
    }

    private void generateFood(int customerType) {

        // The constructor argument indexes the shared order table. Each order is tagged with its
        // owner so later code can find the customer from an order.
        cafeFoodOrderArrayList = CafeFoodOrder.totalCafeFoodOrderList.elementAt(customerType);
        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            cafeFoodOrderArrayList.elementAt(i).belongingCustomer = this;
        }
    }

    private void setMixing1() {
        ((SkeletonAnimation) animation).skeletonAnimation.setMixingTime(ANIM_FRONT_WALKIN, ANIM_FRONT_WAITING_STAND, 0.1f);
        ((SkeletonAnimation) animation).skeletonAnimation.setMixingTime(ANIM_BACK_WALKIN, ANIM_BACK_WAITING_STAND, 0.1f);
    }

    private void setMixing(String mixConfig) {
        String[] str = mixConfig.split("\\|");
        for (int i = 0; i < str.length; i++) {
            String[] parts = str[i].split(",");
            if (parts.length == 3) {
                ((SkeletonAnimation) animation).skeletonAnimation.setMixingTime(parts[0], parts[1], Float.parseFloat(parts[2]));

            } else if (parts.length == 2 && parts[0].equals("all")) {
                allMixing(parts[1]);
                break;
            } else {
                GameError.throwError("Error in Mixing: " + this.name);
            }
        }
    }

    /**
     * Sets one blend time for every ordered pair of animations, including each animation to
     * itself. 20 animations give 400 calls.
     */
    private void allMixing(String mixingTime) {
        float mix = Float.parseFloat(mixingTime);

        Array<Animation> allAnims = ((SkeletonAnimation) animation).skeletonAnimation.skeleton.getData().getAnimations();

        for (int i = 0; i < allAnims.size; i++) {
            Animation animFrom = allAnims.get(i);
            for (int j = 0; j < allAnims.size; j++) {
                Animation animTo = allAnims.get(j);
                ((SkeletonAnimation) animation).skeletonAnimation.setMixingTime(animFrom, animTo, mix);
            }
        }
    }

    /**
     * Must be called while the customer still holds a queue slot. The slot is released before the
     * table registers the customer.
     */
    public void assignTable(CafeTable cafeTable) {
        queueSlot.free(this, false);
        queueSlot = null;
        tableToSitAt = cafeTable;
        cafeTable.addCustomer(this);
    }

    /**
     * Starts the walk from the queue to the chosen table. The path bone nearest the table's
     * position is picked, its seat number selects the "customer" bone to follow, and the level
     * formation's "_entry" animation is played on the path skeleton anchored at the current
     * position.
     */
    private void moveToTable() {

        status = STATUS_MOVE_TO_TABLE;
        activeCustomers.addElement(this);
        geUpPosition.set(position);

        ArrayList<Bone> bones = tableToSitAt.activeBones;
        Bone boneToReach = null;
        // Starts as the largest int value, so the first path bone found is closer.
        float dis = Integer.MAX_VALUE;
        for (int b = 0; b < bones.size(); b++) {
            Bone bone = bones.elementAt(b);
            if (bone.getData().getName().contains("path")) {
                if (boneToReach == null)
                    boneToReach = bone;

                float d2 = Utility.getSquareDistanceBetweenTwoPoints(tableToSitAt.position.x, tableToSitAt.position.y, bone.getWorldX(), bone.getWorldY());
                if (d2 < dis) {
                    dis = d2;
                    boneToReach = bone;
                }
            }
        }

        String name = boneToReach.getData().getName();


        // Only the part before the first "_" keeps the seat number: "path2_front" becomes "path2",
        // trailing number 2, bone "customer2".
        if (name.contains("_")) {
            String[] arr = name.split("_");
            name = arr[0];
        }

        facingDirBone = tableToSitAt.formationSpineSkeleton.skeleton.findBone(boneToReach.getData().getName());
        exitPathAnim = PlatformService.getHashCode(LevelInfo.getCurrentLevel().getFormation() + "_entry");
        exitPathSpineSkeleton.setAnimation(exitPathAnim, false);



        int tn = Utility.getTrailingNumber(name);
        exitCustomerBone = exitPathSpineSkeleton.skeleton.findBone("customer" + tn);
        exitCustomerBoneParent = exitPathSpineSkeleton.skeleton.findBone(boneToReach.getData().getName());

        {
            // Debug path recording, set up only once per path bone per table.
            ArrayList<Point> arr = tableToSitAt.pointHistory.get(boneToReach.getData().getName());
            if (arr == null && Debug.enabled) {
                arr = new ArrayList<>();
                tableToSitAt.pointHistory.put(boneToReach.getData().getName(), arr);
                pointArrayListTimer = new Timer(.05f);
                pointArrayList = arr;
                pointArrayListTimer.activate();
            }
        }

    }

    /**
     * Runs when the getting-up animation completes. It detaches the customer from its table and
     * the shared lists, rolls back the special-customer counters, and starts an exit path chosen
     * from the path bone nearest the customer's own position, named after that bone plus "_exit".
     */
    private void getUpFromTable() {
        CafeTable.checkForMagicianTableRemoval(this);
        tableToSitAt.removeCustomer(this);
        activeCustomers.removeElement(this);
        customersInScene.removeElement(this);

        decreaseProbabilities();
        // Uses the player's draw order while walking out.
        baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
        geUpPosition.set(position);
        ArrayList<Bone> bones = tableToSitAt.activeBones;
        Bone boneToReach = null;
        float dis = Integer.MAX_VALUE;
        for (int b = 0; b < bones.size(); b++) {
            Bone bone = bones.elementAt(b);
            if (bone.getData().getName().contains("path")) {
                if (boneToReach == null)
                    boneToReach = bone;

                float d2 = Utility.getSquareDistanceBetweenTwoPoints(position.x, position.y, bone.getWorldX(), bone.getWorldY());
                if (d2 < dis) {
                    dis = d2;
                    boneToReach = bone;
                }
            }
        }

        if (boneToReach != null) {
            String name = boneToReach.getData().getName();

            if (name.contains("_")) {
                String[] arr = name.split("_");
                name = arr[0];
            }

            facingDirBone = tableToSitAt.formationSpineSkeleton.skeleton.findBone(boneToReach.getData().getName());
            exitPathAnim = PlatformService.getHashCode(boneToReach.getData().getName() + "_exit");
            exitPathSpineSkeleton.setAnimation(exitPathAnim, false);
            int tn = Utility.getTrailingNumber(name);

            exitCustomerBone = exitPathSpineSkeleton.skeleton.findBone("customer" + tn);
            exitCustomerBoneParent = exitPathSpineSkeleton.skeleton.findBone(boneToReach.getData().getName());

            // Debugging

            {
                ArrayList<Point> arr = tableToSitAt.pointHistory.get(boneToReach.getData().getName());
                if (arr == null && Debug.enabled) {
                    arr = new ArrayList<>();
                    tableToSitAt.pointHistory.put(boneToReach.getData().getName(), arr);
                    pointArrayListTimer = new Timer(.05f);
                    pointArrayList = arr;
                    pointArrayListTimer.activate();
                }
            }
        }
        // The customer is marked for removal right after the exit path is set up.
        setRemove(true);
    }

    /**
     * Undoes the spawn counts added in setCustomerType for hide-food and random-food customers;
     * other types have no counter.
     */
    private void decreaseProbabilities() {
        if (customerType == CUSTOMER_TYPE_HIDE_FOOD)
            ViewGameplay.getInstance().probabilityHideCustomer.decreaseCurrentSpawned();
        else if (customerType == CUSTOMER_TYPE_RANDOM)
            ViewGameplay.getInstance().probabilityRandomFoodCustomer.decreaseCurrentSpawned();
    }

    @Override
    public void update() {


        // Keeps the marker effect above the customer every frame.
        if (specialVFX != null) {
            specialVFX.position.set(position);
            specialVFX.position.x += 0;
            specialVFX.position.y += -150;
        }

        if (status == STATUS_WAITING_LINE) {
            if (queueSlot != null) {
                // In the line the customer shares the player's draw order.
                baseDrawOrder = ViewGameplay.getPlayer().baseDrawOrder;
                Point dst = queueSlot.getPosition(this);
                if (reachedDestination(dst)) {
                    // On arrival a walk animation is swapped for a standing one: back walk becomes
                    // front stand, front walk becomes back stand. Later frames are already in a
                    // standing state, so the idle loop is not restarted.
                    if (((SkeletonAnimation) animation).currentState == ANIM_BACK_WALKIN) {
                        animation.setState(ANIM_FRONT_WAITING_STAND, false, 1);
                        facingDirection = 1;
                    }
                    else if (((SkeletonAnimation) animation).currentState == ANIM_FRONT_WALKIN) {
                        animation.setState(ANIM_BACK_WAITING_STAND, false, 1);
                        facingDirection = 1;
                    }
                } else {
                    // One step of customerWalkSpeed toward the slot. The direction from the
                    // current position to the slot is normalised and scaled before being added to
                    // the position.
                    srcV.x = position.x;
                    srcV.y = position.y;

                    dstV.x = dst.x;
                    dstV.y = dst.y;
                    tempV = Vector2.getdiffernceVector(srcV, dstV, tempV);
                    tempV.selfNormalize();
                    Vector2.getmultiplyVector(tempV, customerWalkSpeed);
                    position.x += tempV.x;
                    position.y += tempV.y;


                    setWalkAnim();
                    setFacingDir();
                }

                // Read once per customer. An entry of "t" means auto-sit, "f" means stay, and
                // "t_tut" or "f_tut" also requests the sit tutorial. A magician always gets the
                // tutorial flag.
                if (!autoSitDecisionTaken) {
                    customerAutoSitIndex++;
                    String[] arr = LevelInfo.getCurrentLevel().getCustomerAutoSitList();
                    if (arr.length > customerAutoSitIndex) {
                        String d = arr[customerAutoSitIndex];
                        if (d.contains("_")) {
                            String[] parts = d.split("_");
                            shouldCustomerAutoSit = parts[0].equals("t");
                            if (parts[1].equals("tut"))
                                showAutoSitTut = true;
                        } else
                            shouldCustomerAutoSit = d.equals("t");
                    }

                    autoSitDecisionTaken = true;
                    if (customerType == CUSTOMER_TYPE_MAGICIAN) {
                        showAutoSitTut = true;
                    }
                }

                // Either the global switch or this customer's entry sends it to a free table. With
                // entry walks skipped it sits straight away; otherwise it walks the path first.
                if (Game.customerAutoSit || shouldCustomerAutoSit) {
                    if (CafeTable.isAnyTableFree()) {
                        CafeTable cafeTable = CafeTable.getTableWithSpace();
                        if (Game.customerSkipEntryWalk) {
                            if (cafeTable != null) {
                                assignTable(cafeTable);
                                enterState(STATUS_ORDERING);
                            }
                        } else {
                            assignTable(cafeTable);
                            enterState(STATUS_MOVE_TO_TABLE);
                        }
                    }
                }
                // The sit tutorial waits until this customer is at the head of the line and has
                // arrived. The flag is cleared even for a magician, which never shows it.
                if (queueSlot != null && queueSlot.isHeadOfQueue && reachedDestination(dst) && showAutoSitTut) {
                    showAutoSitTut = false;
                    if (customerType != CUSTOMER_TYPE_MAGICIAN)
                        TutorialHand2.getInstance().forceShowTutorial(0.1f, "sitTutorial");
                }

            }
            updateWaitTimer();
        } else if (status == STATUS_MOVE_TO_TABLE) {
            // The path skeleton is anchored at geUpPosition and advanced, and the customer copies
            // the world position of its "customer" bone.
            exitPathSpineSkeleton.skeleton.setPosition(geUpPosition.x, geUpPosition.y);
            exitPathSpineSkeleton.updateFrame();
            position.set(exitCustomerBone.getWorldX() + 0f, exitCustomerBone.getWorldY());
            if (pointArrayListTimer != null && pointArrayListTimer.update()) {
                pointArrayList.addElement(new Point(position));
            }
            // Status is checked again after the path skeleton advances, so walk animations are not
            // applied if the status changed during that step.
            if (status == STATUS_MOVE_TO_TABLE) {
                setWalkAnim();
                setFacingDir();
            }
        } else if (status == STATUS_LEAVING) {
            // While leaving, the customer stays in place until the getting-up animation finishes,
            // then follows the exit path.
            if (animation.currentState != ANIM_TABLE_GETTING_UP) {
                exitPathSpineSkeleton.skeleton.setPosition(geUpPosition.x, geUpPosition.y);
                exitPathSpineSkeleton.updateFrame();
                position.set(exitCustomerBone.getWorldX() + 0f, exitCustomerBone.getWorldY());
                if (pointArrayListTimer != null && pointArrayListTimer.update()) {
                    pointArrayList.addElement(new Point(position));
                }

                setWalkAnim();
                setFacingDir();
            }
        } else if (status == STATUS_ORDERING) {
            // While seated, the customer is pinned to the seat bone and its patience keeps
            // running.
            position.set(tableBone.getWorldX(), tableBone.getWorldY());
            updateWaitTimer();
        }

        if (totalWaitTimer.update()) {
            totalWaitTimer.deactivate();
        }

        ((SkeletonAnimation) animation).skeletonAnimation.skeleton.setFlipX(facingDirection == -1);
        animation.updateFrame();
        collision.update();
    }

    /**
     * Same table assignment as the auto-sit path in update(): seat at once when entry walks are
     * skipped, otherwise walk there.
     */
    public void makeCustomerSitAtTable(CafeTable cafeTable) {
        if (Game.customerSkipEntryWalk) {
            if (cafeTable != null) {
                assignTable(cafeTable);
                enterState(CornerCustomer.STATUS_ORDERING);
            }
        } else {
            assignTable(cafeTable);
            enterState(CornerCustomer.STATUS_MOVE_TO_TABLE);
        }
    }

    /**
     * Facing comes from the movement since the last frame (oldX/oldY). If either axis did not
     * move, the previous facing is kept. Moving right and down, or left and up, gives 1; xd = 3
     * with yd = -2 gives -1.
     */
    private void setFacingDir() {
        float xd = position.x - oldX;
        float yd = position.y - oldY;
        if (xd == 0 || yd == 0)
            return;
        boolean movingRight = xd > 0 ? true : false; // to get direction
        boolean movingDown = yd > 0 ? true : false;
        if (movingRight && movingDown) {
            facingDirection = 1;
        } else if (!movingRight && !movingDown) {
            facingDirection = 1;

        } else {
            facingDirection = -1;

        }
    }

    /**
     * Picks the front or back table animations and the facing direction from the seat bone's name.
     */
    public void setTableAnimations() {
        String boneName = tableBone.getData().getName();
        if (boneName.contains("front")) {
            ANIM_TABLE_MENU_READ = _ANIM_FRONT_TABLE_MENU_READ;
            ANIM_TABLE_HAND_WAVE = _ANIM_FRONT_TABLE_HAND_WAVE;
            ANIM_TABLE_WAITING = _ANIM_FRONT_TABLE_WAITING;
            ANIM_TABLE_IDLE = _ANIM_FRONT_TABLE_IDLE;
            ANIM_TABLE_ANGRY = _ANIM_FRONT_TABLE_ANGRY;
            ANIM_TABLE_HAPPY = _ANIM_FRONT_TABLE_HAPPY;
            ANIM_TABLE_SITTING = _ANIM_FRONT_TABLE_SITTING;
            ANIM_TABLE_GETTING_UP = _ANIM_FRONT_TABLE_GETTING_UP;

        } else if (boneName.contains("back")) {
            ANIM_TABLE_MENU_READ = _ANIM_BACK_TABLE_MENU_READ;
            ANIM_TABLE_HAND_WAVE = _ANIM_BACK_TABLE_HAND_WAVE;
            ANIM_TABLE_WAITING = _ANIM_BACK_TABLE_WAITING;
            ANIM_TABLE_IDLE = _ANIM_BACK_TABLE_IDLE;
            ANIM_TABLE_ANGRY = _ANIM_BACK_TABLE_ANGRY;
            ANIM_TABLE_HAPPY = _ANIM_BACK_TABLE_HAPPY;
            ANIM_TABLE_SITTING = _ANIM_BACK_TABLE_SITTING;
            ANIM_TABLE_GETTING_UP = _ANIM_BACK_TABLE_GETTING_UP;
        }

        // Seat bone names containing "1" or "3" face 1, others face -1. "x1_front" gives 1,
        // "x2_back" gives -1.
        if (boneName.contains("1") || boneName.contains("3"))
            facingDirection = 1;
        else
            facingDirection = -1;
    }

    /**
     * Only hide-food and random-food customers get a marker. It starts hidden, and update() moves
     * it.
     */
    public void createSpecialVFX() {
        if (customerType == CUSTOMER_TYPE_HIDE_FOOD)
            specialVFX = SpecialCustomerVFX.createVFX(SpecialCustomerVFX.CUSTOMER_HIDE_FOOD, position, false, -1, 0, 0.8f, this);
        else if (customerType == CUSTOMER_TYPE_RANDOM)
            specialVFX = SpecialCustomerVFX.createVFX(SpecialCustomerVFX.CUSTOMER_RANDOM_FOOD, position, false, -1, 0, 0.8f, this);

        if (specialVFX != null)
            specialVFX.hide = true;
    }

    /**
     * Downward movement (yd > 0) plays the front walk whether moving left or right; upward plays
     * the back walk. Frames with no change on either axis keep the current animation.
     */
    private void setWalkAnim() {
        float xd = position.x - oldX;
        float yd = position.y - oldY;
        if (xd == 0 || yd == 0)
            return;
        boolean movingRight = xd > 0 ? true : false; // to get direction
        boolean movingDown = yd > 0; // to get type of dir

        if (movingRight && movingDown) {
            animation.setState(ANIM_FRONT_WALKIN, false, -1);

        } else if (!movingRight && movingDown) {
            animation.setState(ANIM_FRONT_WALKIN, false, -1);

        } else {
            animation.setState(ANIM_BACK_WALKIN, false, -1);
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void onDestroy() {
        // Cleanup runs in this order: effects, the active list, the spawner notified with this
        // skin, then release of the magician slot.
        super.onDestroy();
        removeSpecialVFX();
        removeExclamationVFX();
        activeCustomers.removeElement(this);
        CustomerSpawner.onCustomerRemoved(((SkeletonAnimation) animation).skeletonAnimation.skeletonResourcesRef);
        if (spawnedMagician == this) spawnedMagician = null;
    }

    private void removeSpecialVFX() {
        if (specialVFX != null) {
            specialVFX.setRemove(true);
            specialVFX = null;
        }
    }

    private void updateWaitTimer() {
        // The DOUBLE_WAIT_TIME booster passes 0.5 instead of 1.0 to waitingTimer.update.
        float dt = 1.0f;
        if (QuickShop.isBoosterActive(QuickShop.DOUBLE_WAIT_TIME)) {
            dt = 0.5f;
        }
        // The shared waitingTimer advances once per frame while any order's tick is not playing.
        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            CafeFoodOrder cafeFoodOrder = cafeFoodOrderArrayList.elementAt(i);
            if (!cafeFoodOrder.isTickPlaying()) {
                // On expiry the angry reaction starts and a seated customer's order leaves the
                // panel. Deactivation keeps this from firing again and tells the angry animation
                // to end in an exit. If every order's tick is playing, or there are no orders, the
                // timer does not advance.
                if (waitingTimer.update(dt)) {
                    setReactionAnimation(false);
                    if (tableToSitAt != null) {
                        tableToSitAt.removeOrderFromPanel(this);
                    }
                    waitingTimer.deactivate();
                }
                break;
            }
        }
    }

    /**
     * Plays a randomly numbered emoji VFX on the "vfx" bone.
     */
    public void playEmojiVFX(String emoji, int total) {
        // The effect name is the prefix plus a number from nextInt(1, total + 1), for example
        // "angry5", hashed and attached to the "vfx" bone. It is drawn one step above the customer
        // at 0.3 scale, and a null effect is skipped.
        VFX v = VFX.createVFX(PlatformService.getHashCode(emoji + PlatformService.nextInt(1, total + 1)), ((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("vfx"), false, 1, this);
        if (v != null) {
            v.baseDrawOrder = baseDrawOrder + 1;
            v.setScale(0.3f);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Hidden customers draw nothing; paintDirect draws regardless of hide.
        if (hide) return;
        paintDirect(polygonSpriteBatch, point);
    }
    public void paintDirect(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.paint(polygonSpriteBatch, ((SkeletonAnimation) animation).skeletonAnimation.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
        if(Debug.enabled) {
            // In debug builds, the current animation name is drawn at the customer's position.
            Bitmap.drawString(polygonSpriteBatch, PlatformService.getString(((SkeletonAnimation) animation).currentState), position.x, position.y, point);
        }
    }

    /**
     * Chains animations when one finishes. In the line, stand and idle loops turn angry once under
     * 10 seconds of patience remain. A finished angry loop after patience has run out walks the
     * customer out of the queue. At a table the order is sitting, menu read, hand wave, then
     * waiting. A happy finish, or an angry finish once patience is out, leads to setExit. The end
     * of a path either seats the customer or removes it.
     */
    @Override
    public void animationStateComplete(int animString) {
        if (status == STATUS_WAITING_LINE) {
            if (animString == ANIM_BACK_WAITING_STAND) {
                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_BACK_WAITING_ANGRY, true, 1);
                else {
                    // A roll of at most 20 from nextInt(1, 101) plays the idle variant; otherwise
                    // standing repeats.
                    int probability = PlatformService.nextInt(1, 101);
                    if (probability <= 20) {
                        animation.setState(ANIM_BACK_WAITING_IDLE, true, 1);
                    } else {
                        animation.setState(ANIM_BACK_WAITING_STAND, true, 1);
                    }
                }
            } else if (animString == ANIM_BACK_WAITING_IDLE) {
                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_BACK_WAITING_ANGRY, true, 1);
                else {
                    animation.setState(ANIM_BACK_WAITING_STAND, true, 1);
                }
            } else if (animString == ANIM_BACK_WAITING_ANGRY) {
                // An inactive waitingTimer means patience ran out. The customer gives up its slot,
                // is removed, and the level-end check runs.
                if (!waitingTimer.isActive()) {
                    if (queueSlot != null) {
                        activeCustomers.removeElement(this);
                        customersInScene.removeElement(this);
                        queueSlot.free(this, false);
                        queueSlot = null;
                        setRemove(true);
                        VFX.createVFX(VFX.CUSTOMER_EXIT, position.x, position.y, false, 1, this);
                        CustomerSpawner.instance.checkForLevelEnd();
                    }
                } else {
                    animation.setState(ANIM_BACK_WAITING_STAND, true, 1);
                }

            } else if (animString == ANIM_FRONT_WAITING_STAND) {

                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_FRONT_WAITING_ANGRY, true, 1);
                else {
                    int probability = PlatformService.nextInt(1, 101);
                    if (probability <= 20) {
                        animation.setState(ANIM_FRONT_WAITING_IDLE, true, 1);
                    } else {
                        animation.setState(ANIM_FRONT_WAITING_STAND, true, 1);
                    }
                }
            } else if (animString == ANIM_FRONT_WAITING_IDLE) {

                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_FRONT_WAITING_ANGRY, true, 1);
                else {
                    animation.setState(ANIM_FRONT_WAITING_STAND, true, 1);
                }
            } else if (animString == ANIM_FRONT_WAITING_ANGRY) {
                if (!waitingTimer.isActive()) {
                    if (queueSlot != null) {
                        queueSlot.free(this, false);
                        queueSlot = null;
                        setRemove(true);
                        VFX.createVFX(VFX.CUSTOMER_EXIT, position.x, position.y, false, 1, this);
                        CustomerSpawner.instance.checkForLevelEnd();
                    }
                } else {
                    animation.setState(ANIM_FRONT_WAITING_STAND, true, 1);
                }

            }
        } else {
            if (animString == ANIM_TABLE_HAND_WAVE) {

                animation.setState(ANIM_TABLE_WAITING, true, 1);
                firstTimeHandWave = false;
            } else if (animString == ANIM_TABLE_MENU_READ) {
                // Auto-ordering and magician customers use the first form of the hand-wave call,
                // others the second form.
                if (Game.customerAutoOrder || customerType == CUSTOMER_TYPE_MAGICIAN)
                    animation.setState(ANIM_TABLE_HAND_WAVE, true, 1);
                else
                    animation.setState(ANIM_TABLE_HAND_WAVE, false, -1);
                firstTimeHandWave = true;
            } else if (animString == ANIM_TABLE_WAITING) {
                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_TABLE_ANGRY, true, 1);
                else {
                    int probability = PlatformService.nextInt(1, 101);
                    if (probability <= 20) {
                        animation.setState(ANIM_TABLE_IDLE, true, 1);
                    } else {
                        animation.setState(ANIM_TABLE_WAITING, true, 1);
                    }
                }
            } else if (animString == ANIM_TABLE_ANGRY) {
                if (!waitingTimer.isActive()) {
                    setExit();
                } else {
                    animation.setState(ANIM_TABLE_WAITING, true, 1);
                }
            } else if (animString == ANIM_TABLE_IDLE) {
                if (isAngry_basedOnTimeRemaining())
                    animation.setState(ANIM_TABLE_ANGRY, true, 1);
                else
                    animation.setState(ANIM_TABLE_WAITING, true, 1);

            } else if (animString == ANIM_TABLE_HAPPY) {
                setExit();
            } else if (animString == exitPathAnim && exitPathAnim != 0) {
                // Reaching the end of the entry path seats the customer; the end of an exit path
                // removes it.
                if (status == STATUS_MOVE_TO_TABLE) {
                    enterState(STATUS_ORDERING);
                } else {
                    setRemove(true);
                    activeCustomers.removeElement(this);
                    customersInScene.removeElement(this);

                }
            } else if (animString == ANIM_TABLE_GETTING_UP) {
                getUpFromTable();
            } else if (animString == ANIM_TABLE_SITTING) {
                animation.setState(ANIM_TABLE_MENU_READ, false, 1);
            }
        }
    }

    public boolean isWaitingToGiveOrder() {
        if(Game.customerAutoOrder){
            return false;
        }
        // True while waving, or while still reading the menu after the "orderCall" event.
        // Auto-ordering disables this check.
        return (animation.currentState == ANIM_TABLE_HAND_WAVE) || (animation.currentState == ANIM_TABLE_MENU_READ && waitingToGiveOrder);
    }

    private boolean isAngry_basedOnTimeRemaining() {
        // Remaining patience is max time minus elapsed: 30 max and 21 elapsed gives 9, below the
        // 10 second threshold.
        float timeRemaining = waitingTimer.getMaxTime() - waitingTimer.getCurrentTimeInSeconds_returnFloat();
        if (timeRemaining < ANGRY_ANIMS_TIME_THRESHOLD)
            return true;
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Only events on track 0 reported at time 0 are handled.
        if (trackIndex == 0 && time == 0f) {
            if ("orderCall".equals(eventName)) {
                waitingToGiveOrder = true;
                // The exclamation is attached to the "vfx" bone and removed when the order is
                // given, on sleep or on destroy.
                vfxExclamation = VFX.createVFX(VFX.EXCLAMATION, vfxBone, false, -1, this);

                JsonValue newSeenList = LevelInfo.getCurrentLevel().tutorialHandTimerOrder;

                // Recipe tutorials run while fewer have been shown than the level's
                // tutorialHandTimerOrder lists. Each listed recipe that exactly matches one of
                // this customer's orders shows the tutorial hand and counts as shown.
                if (newSeenList != null && FoodOrderPanel.recipeTutorialsShown < newSeenList.size) {
                    if (newSeenList != null) {
                        ArrayList<ArrayList<String>> arr = CafeFoodContainer.parseIntoArrayList(newSeenList);

                        for (int progressIndex = 0; progressIndex < arr.size(); progressIndex++) {
                            ArrayList<String> progress = arr.elementAt(progressIndex);
                            for (int j = 0; j < cafeFoodOrderArrayList.size(); j++) {
                                CafeFoodOrder currentOrder = cafeFoodOrderArrayList.elementAt(j);
                                if (currentOrder.exactMatch(progress)) {
                                    TutorialHand2.getInstance().forceShowTutorial(RECIPE_TUT_WAIT_TIME, "orderCall");

                                    FoodOrderPanel.recipeTutorialsShown++;
                                }

                                //Process on order that a player's food progress is not exceeding.
                                for (int featureIndex = 0; featureIndex < currentOrder.currentStageProgress.size(); featureIndex++) {
                                    CafeFoodContainer cafeFoodContainer = CafeFoodContainer.getContainerThatMatchesStage(currentOrder.currentStageProgress.elementAt(featureIndex));

                                    if (cafeFoodContainer != null) {
                                        if (cafeFoodContainer.containerInfo != null && cafeFoodContainer.containerInfo.clearForTutorial) {
                                            cafeFoodContainer.removeFoods();
                                            break;
                                        }
                                    }
                                }
                                Player player = ViewGameplay.getPlayer();
                                // If the player's hands hold nothing leading to the next
                                // container, all the player's food is cleared.
                                if (TutorialHand2.getInstance().checkPlayerHandsForNextContainer(player, true) == null) {
                                    player.removeAllFoods();
                                }

                            }
                        }




                    }
                }
                // Auto-ordering and magician customers hand over their order at once, without
                // waiting for a tap.
                if (Game.customerAutoOrder || customerType == CUSTOMER_TYPE_MAGICIAN)
                    giveOrder(false);
            }
        }
    }

    /**
     * Removes the exclamation, puts this customer's orders on the table's panel, and hands the
     * type, hand-wave bone and orders to the table for special-order animations. handWave also
     * switches to the waiting loop.
     */
    public void giveOrder(boolean handWave) {
        removeExclamationVFX();
        tableToSitAt.addOrderToPanel(cafeFoodOrderArrayList);
        if (handWave)
            animation.setState(ANIM_TABLE_WAITING, true, 1);
        tableToSitAt.setSpecialOrderAnims(customerType, getHandWaveBone(), cafeFoodOrderArrayList);
    }

    private void removeExclamationVFX() {
        if (vfxExclamation != null) {
            vfxExclamation.setRemove(true);
            vfxExclamation = null;
        }
    }

    public void enterState(int state) {
        // Status is set first; moveToTable sets it again itself.
        this.status = state;

        if (state == STATUS_ORDERING) {
            // The table assigns the seat bone. The animations and facing come from that bone's
            // name, so this must run before the sitting animation starts.
            tableBone = tableToSitAt.sitAtTable(this);

            setTableAnimations();
            animation.setState(ANIM_TABLE_SITTING, false, 1);
            VFX.createVFX(VFX.CUSTOMER_SPAWN, tableBone.getWorldX(), tableBone.getWorldY(), false, 1, this);
            removeSpecialVFX();

        }
        if (state == STATUS_MOVE_TO_TABLE) {
            moveToTable();
        }
    }

    /**
     * Checks a square of 5 units on each axis rather than a circle: dx = 4 with dy = 5 counts as
     * arrived, dy = 5.1 does not.
     */
    public boolean reachedDestination(Point p) {
        if (Math.abs(position.x - p.x) <= 5f && Math.abs(position.y - p.y) <= 5f)
            return true;
        return false;
    }

    @Override
    public boolean isCollisionWithPoint(float pointX, float pointY) {
        if (exiting) return false;
        return collision.isCollisionWithPoint(pointX, pointY);
    }

    /**
     * Starts leaving a table. The level-end check runs first, then the getting-up animation plays
     * in place; its completion calls getUpFromTable, which starts the exit path.
     */
    public void setExit() {
        CustomerSpawner.instance.checkForLevelEnd();
        status = STATUS_LEAVING;
        animation.setState(ANIM_TABLE_GETTING_UP, false, 1);
        VFX.createVFX(VFX.CUSTOMER_EXIT, position.x, position.y, false, 1, this);
    }

    /**
     * Ends the wait. A correct order counts as served and plays the happy animation and emoji.
     * Otherwise a seated customer plays the table angry loop, and a queued customer plays the
     * angry loop on the side it is facing. Those animations' completion then leads to the exit.
     */
    public void setReactionAnimation(boolean correct) {
        CustomerSpawner.instance.onCustomerLeave();
        removeSpecialVFX();

        exiting = true;
        if (correct) {
            ScoreManager.increaseServedCustomers();
            animation.setState(ANIM_TABLE_HAPPY, false, 1);
            playEmojiVFX("happy", HAPPY_EMOJI_VFX_COUNT);
        }
        else {
            if (tableToSitAt != null) {
                animation.setState(ANIM_TABLE_ANGRY, true, 1);
                playEmojiVFX("angry", ANGRY_EMOJI_VFX_COUNT);
            } else {
                if (frontStandAnim()) animation.setState(ANIM_FRONT_WAITING_ANGRY, true, 1);
                else animation.setState(ANIM_BACK_WAITING_ANGRY, true, 1);
                playEmojiVFX("angry", ANGRY_EMOJI_VFX_COUNT);
            }

        }
    }

    private boolean frontStandAnim() {
        // True when the current animation is any front-facing walk or line animation.
        return (animation.currentState == ANIM_FRONT_WALKIN || animation.currentState == ANIM_FRONT_WAITING_STAND || animation.currentState == ANIM_FRONT_WAITING_IDLE || animation.currentState == ANIM_FRONT_WAITING_ANGRY);
    }

    public void waveForFood() {
        // The wave can start from idle or waiting, or restart while the first wave is still
        // playing.
        if (animation.currentState == ANIM_TABLE_IDLE || animation.currentState == ANIM_TABLE_WAITING || (animation.currentState == ANIM_TABLE_HAND_WAVE && firstTimeHandWave)) {
            animation.setState(ANIM_TABLE_HAND_WAVE, true, -1);
        }

    }

    public void stopWaveForFood() {
        // Only a later wave (not the first after menu reading) is turned back into waiting.
        if (!firstTimeHandWave && animation.currentState == ANIM_TABLE_HAND_WAVE) {
            animation.setState(ANIM_TABLE_WAITING, true, 1);
        }

    }



    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect viewPort) {
        // Customers are updated even outside the viewport.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Bounds are reported as always inside, so culling never skips a customer.
        return true;

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {

        return false;
    }

    /**
     * Returns the "bone3" bone found in the constructor.
     */
    public Bone getHandWaveBone() {
        return laserBone;
    }

    /**
     * Chooses the kind once. Arguments below the level's start value minus 1 leave the type at -1:
     * with a start of 3, arguments 0 and 1 are skipped and 2 onwards roll. A magician roll, made
     * only when none exists, takes priority. Then hide-food and random-food are rolled in turn,
     * each incrementing its spawn counter, and standard is the fallback.
     */
    private void setCustomerType(int customerType) {
        if (this.customerType != -1)
            return;


        if (customerType < LevelInfo.getCurrentLevel().getStartSpecialCustomersFrom() - 1)
            return;

        boolean rolledMagicianCustomer = false;
        if (spawnedMagician == null) {
            rolledMagicianCustomer = ViewGameplay.getInstance().probabilityMagician.rollProbability();
            if (rolledMagicianCustomer) {
                this.customerType = CUSTOMER_TYPE_MAGICIAN;
                spawnedMagician = this;
                return;
            }
        }

        if (!rolledMagicianCustomer) {
            if (ViewGameplay.getInstance().probabilityHideCustomer.rollProbability()) {
                ViewGameplay.getInstance().probabilityHideCustomer.incrementCurrentSpawned();
                this.customerType = CUSTOMER_TYPE_HIDE_FOOD;
            } else if (ViewGameplay.getInstance().probabilityRandomFoodCustomer.rollProbability()) {
                ViewGameplay.getInstance().probabilityRandomFoodCustomer.incrementCurrentSpawned();
                this.customerType = CUSTOMER_TYPE_RANDOM;
            } else {
                this.customerType = CUSTOMER_TYPE_STANDARD;
            }
        }

    }

}
