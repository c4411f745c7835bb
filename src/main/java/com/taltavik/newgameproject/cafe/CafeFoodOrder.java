/*
 * Represents one dish both as a customer's order card on a food panel and as a cooked item in the
 * world, tracking its stage list, cost, cooking and burning timers and Spine animation. Static
 * helpers build the level's order list from the level's specified orders, falling back to random
 * foods that are not banned, and record each distinct stage combination. Each update follows the
 * parent bone or eases toward a panel target, rescales and poses the skeleton, advances cooking
 * then burning, and drives the special-customer effects: random food swaps, hide-food toggling and
 * magician randomisation. Animation names are the food name plus its non-raw stages; "_enter"
 * plays first and "_idle" loops once it completes, while a final stage without its own animation
 * is shown through skeleton attachments.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundEventListener;
import com.taltavik.platform.SpineSkeleton;

public class CafeFoodOrder extends GameObject implements SoundEventListener {
    /**
     * Both bounds are 1.0, so the interpolated factor in computePerspectiveScale also works out to
     * 1.0 between the camera centre and bottom.
     */
    public static final float PERSEPCTIVE_MIN_SCALE = 1.0f;
    public static final float PERSPECTIVE_MAX_SCALE = 1.0f;

    /**
     * One inner list per order group, filled by generateFoodOrderList; every group currently holds
     * a single order.
     */
    public static ArrayList<ArrayList<CafeFoodOrder>> totalCafeFoodOrderList;
    /**
     * Set of "-"-joined food-and-stage keys already seen, used to add each distinct order only
     * once to totalCafeStringArrayList.
     */
    public static DictionaryKeyValue<String, Integer> totalCafeStringListHashTable;
    /**
     * Distinct order keys in the order they were first generated, e.g. "burger-raw-cheese".
     */
    public static ArrayList<String> totalCafeStringArrayList;
    /**
     * Created lazily by createFoodOrder; panel orders built by createFoodOrderForPanel are never
     * added here.
     */
    public static ArrayList<CafeFoodOrder> activeFoodsInEnviroment;

    private static final int TICK = PlatformService.getHashCode("tick");
    public static final int ANIM_TOUCH = PlatformService.getHashCode("touch");

    /**
     * Passed as 6 when generateFood creates panel orders through createFoodOrderForPanel.
     */
    public static final int STATUS_PICKED_UP = 6;
    /**
     * Set by setTickAnimation; while it holds, checkForMagician does nothing and isTickPlaying
     * returns true.
     */
    public static final int STATUS_PLAYING_TICK = 8;

    public CafeFoodInfo foodInfo;


    /**
     * (-999, -999) is the "no target" sentinel; update only lerps toward it when both coordinates
     * differ from -999.
     */
    public Point targetPositionOnFoodPanel;
    public int status;
    public CornerCustomer belongingCustomer;
    public boolean isInPlayerHand;
    /**
     * Stage names in the order applied, always starting with "raw"; index i also selects
     * foodInfo.stagesCost[i] in generateCost.
     */
    public ArrayList<String> currentStageProgress;
    public int cost;

    /**
     * Hashes of "<anim>_enter" and "<anim>_idle", set together by setAnimBare so
     * animationStateComplete can chain enter into idle.
     */
    private int ANIM_ENTER, ANIM_IDLE;

    private int currentAnim;
    private Timer cookingTimer;
    private Timer burningTimer;
    private float burningTime;
    private CafeFoodContainer cafeFoodContainer_clickTransfer;
    private boolean isOrderPanel;
    private FoodOrderPanel orderPanel;

    /**
     * Sound id passed to cookingSound.stop in doneCooking and stopCooking; onSoundComplete
     * overwrites it with the id it receives.
     */
    private long cookingSoundInstance;
    private Sound cookingSound;
    /**
     * timerBone anchors the drawn cooking/burning ring; readyBone becomes the parent bone once
     * cooking ends without burning.
     */
    private Bone timerBone, readyBone;
    private boolean isBurned;
    private ArrayList<String> animationList;
    private float heightForOrderPanel;
    private float topBoundForOrderPanel;

    //SpecialCustomer vars
    private SpineSkeleton specialFoodAnim;
    private Timer changeFoodTimer;
    private Timer hideFoodShowTimer;
    private Timer hideFoodHideTimer;
    /**
     * When true and specialAnim_showCorrectFood is false, the special skeleton is painted in place
     * of the real food.
     */
    private boolean showSpecialAnim;
    private boolean specialAnim_showCorrectFood;

    /**
     * Last type passed to setSpecialAnim (1, 2 or 3); 0 means none, and stopMagicianRandom
     * reapplies it after the magician leaves.
     */
    private int specialType;

    private static int ANIM_HIDE_FOOD = PlatformService.getHashCode("hideFood");

    //SpecialCustomer magician vars
    private static int ANIM_RANDOM_1 = PlatformService.getHashCode("magician1");
    private static int ANIM_RANDOM_2 = PlatformService.getHashCode("magician2");
    private static int ANIM_RANDOM_3 = PlatformService.getHashCode("magician3");
    /**
     * Lets checkForMagician know it must call stopMagicianRandom once the magician table is gone.
     */
    private boolean isMagicianRandom; //showing random animation due to magician
    private float PERSEPECTIVE_SCALE;

    /**
     * isForFoodPanel picks the "foodPanelBox" collision; the skeleton comes from the cached
     * resource for foodInfo.path, so foodName must be a key of CafeJsonInfo.foodDictionary.
     */
    public CafeFoodOrder(String foodName, Point point, float drawOrder, int status, boolean isForFoodPanel) {
        super(371);

        foodInfo = CafeJsonInfo.foodDictionary.get(foodName);
        BitmapCacher.loadCafeFoodSpecial();
        SkeletonResources sr = BitmapCacher.getSkeletonResFromTable(foodInfo.path);
        animation = new SkeletonAnimation(this, sr);
        specialFoodAnim = new SpineSkeleton(this, BitmapCacher.cafeFoodSpecial);

        // Names of every animation in the skeleton, checked by setAnimBare and
        // appendHandAnimIfExists before a state is set, so a missing animation is reported rather
        // than played.
        this.animationList = new ArrayList<>();
        for (int i = 0; i < animation.skeletonAnimation.skeleton.getData().getAnimations().size; i++) {
            Animation a = animation.skeletonAnimation.skeleton.getData().getAnimations().get(i);
            animationList.addElement(a.getName());
        }

        if (isForFoodPanel) {
            //If food panel, use the custom "foodPanelBox" collision box.
            collision = new CollisionSpine(animation.skeletonAnimation.skeleton, "foodPanelBox");
        } else {
            //Use the collision bone coordinates as-is.
            collision = new CollisionSpine(animation.skeletonAnimation.skeleton);
        }

        currentStageProgress = new ArrayList<>();

        searchForFootBone();

        // Every order begins at the "raw" stage, so setAnimAccToStages(null) resolves to
        // "<food>_enter" and "<food>_idle".
        currentStageProgress.addElement("raw");
        setAnimAccToStages(null);

        this.status = status;
        position.set(point);
        this.baseDrawOrder = drawOrder;
        this.drawOrder = baseDrawOrder;

        targetPositionOnFoodPanel = new Point(-999, -999);

        // Two passes pose the skeleton and refresh the collision box at the start position before
        // the first update.
        updateAnimAndCollision();
        updateAnimAndCollision();

        // All three timers are built inactive-by-default here and only started by setSpecialAnim,
        // so ordinary orders never swap or hide.
        changeFoodTimer = new Timer(LevelInfo.getCurrentLevel().getRandomFoodChangeTime());
        hideFoodShowTimer = new Timer(LevelInfo.getCurrentLevel().getHideFoodShowTime());
        hideFoodHideTimer = new Timer(LevelInfo.getCurrentLevel().getHideFoodHideTime());
    }

    /**
     * Rebuilds all three static order lists from scratch, creating index groups; totalFoodInt
     * counts orders so far and is the index into the level's specified orders, so the third group
     * asks for specified order 2.
     */
    public static void generateFoodOrderList(int index) {
        totalCafeStringListHashTable = new DictionaryKeyValue<>();
        totalCafeStringArrayList = new ArrayList<>();
        totalCafeFoodOrderList = new ArrayList<>();

        int totalFoodInt = 0;
        String noOfOrderString = LevelInfo.getCurrentLevel().getNoOfOrders();
        String[] noOfOrderArray = noOfOrderString.split("\\|");
        for (int i = 0; i < index; i++) {
            if (i >= noOfOrderArray.length) {
                noOfOrderString = noOfOrderArray[noOfOrderArray.length - 1];
            } else {
                noOfOrderString = noOfOrderArray[i];
            }

            //each group always holds a single order
            int num = Integer.parseInt("1");
            ArrayList<CafeFoodOrder> temp = generateFood(num, totalFoodInt);
            totalCafeFoodOrderList.addElement(temp);
            totalFoodInt += num;
        }
    }

    /**
     * Builds num panel orders, taking the specified order at totalFoodInt when one exists and a
     * random one otherwise, then rerolling randomly while the list matches a banned order exactly;
     * each order's cost is added to the level's target coins.
     */
    private static ArrayList<CafeFoodOrder> generateFood(int num, int totalFoodInt) {
        ArrayList<CafeFoodOrder> foodOrders = new ArrayList<>();
        ArrayList<ArrayList<String>> bannedOrder = CafeFoodContainer.parseIntoArrayList(LevelInfo.getCurrentLevel().getBannedOrders());
        for (int i = 0; i < num; i++) {
            CafeFoodOrder foodOrder;

            ArrayList<String> spList = getSpecifiedFood(totalFoodInt);
            if (spList == null) {
                //no specified list, randomize
                spList = CafeFoodContainer.getRandomFood();
            }

            boolean isBanned = exactMatch(bannedOrder, spList);
            while (isBanned) {
                spList = CafeFoodContainer.getRandomFood();
                isBanned = exactMatch(bannedOrder, spList);
            }
            addToUniqueFoodListForSpecialFoods(spList);
            // spList holds the food name at index 0 and stages after it; addStage skips entries
            // already present, so a leading "raw" from spList is not added twice.
            foodOrder = createFoodOrderForPanel(spList.elementAt(0), new Point(10, 10), 0, 6);
            for (int k = 1; k < spList.size(); k++) {
                foodOrder.addStage(spList.elementAt(k));
            }
            foodOrder.generateCost();
            ScoreManager.addToTargetCoins(foodOrder.cost);

            foodOrder.findBestAnimationBasedOnAllStages();
            foodOrders.addElement(foodOrder);
            totalFoodInt++;
        }
        return foodOrders;
    }

    /**
     * Joins the list with "-", e.g. ["burger","raw","cheese"] becomes "burger-raw-cheese", and
     * records the key only the first time it appears.
     */
    private static void addToUniqueFoodListForSpecialFoods(ArrayList<String> spList) {
        String name = "";
        for (int i = 0; i < spList.size(); i++) {
            if (i > 0) {
                name += "-";
            }
            name += spList.elementAt(i);
        }
        Integer o = totalCafeStringListHashTable.get(name);
        if (o == null) {
            totalCafeStringListHashTable.put(name, 1);
            totalCafeStringArrayList.addElement(name);
        }
    }

    /**
     * Null inputs count as no match; banned lists of a different length are skipped before the
     * element comparison.
     */
    private static boolean exactMatch(ArrayList<ArrayList<String>> bannedOrder, ArrayList<String> spList) {
        if (bannedOrder == null || spList == null) {
            return false;
        }
        for (int i = 0; i < bannedOrder.size(); i++) {
            ArrayList<String> list = bannedOrder.elementAt(i);
            if (list.size() != spList.size()) {
                continue;
            }
            if (list.matches(spList)) {
                //exact match of complete order
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the level's orders JSON at position totalFoodInt; null means "pick a random food",
     * returned when the index is past the end, the child is missing, or the child's name contains
     * "random".
     */
    private static ArrayList<String> getSpecifiedFood(int totalFoodInt) {
        //get specified food
        JsonValue jv = LevelInfo.getCurrentLevel().getOrders();

        if (jv == null || totalFoodInt >= jv.size) {
            return null;
        }

        JsonValue child = jv.get(totalFoodInt);
        if (child == null) {
            return null;
        }

        ArrayList<String> spList = new ArrayList<>();
        if (child.name.contains("random")) {
            //note - child name "random" is reserved to depict random customers, avoid using "random" in order name
            return null;
        }
        // For example a child named "burger2" gives food name "burger", so several orders of the
        // same food can coexist in the JSON.
        String chileName = Utility.removeTrailingNumbers(child.name); //remove trailing numbers so we can have order1, order2 similar food orders.
        spList.addElement(chileName);
        //add rest of the stages
        if (child.size > 0) {
            for (int k = 0; k < child.size; k++) {
                String stage = child.get(k).asString();
                spList.addElement(stage);
            }
        } else {
            //no additional stages, add raw stage
            spList.addElement("raw");
        }
        return spList;
    }

    private String getAnimationAccToStages() {
        return getAnimationAccToStages(currentStageProgress.size());
    }

    /**
     * Returns the first active special-customer timer, checking the random-food timer before the
     * hide and show timers, or null when none is running.
     */
    public Timer showTimer() {
        if (changeFoodTimer != null && changeFoodTimer.isActive()) {
            return changeFoodTimer;
        } else if (hideFoodHideTimer != null && hideFoodHideTimer.isActive()) {
            return hideFoodHideTimer;
        } else if (hideFoodShowTimer != null && hideFoodShowTimer.isActive()) {
            return hideFoodShowTimer;
        }
        return null;
    }

    /**
     * Builds the animation base name from the food name and the first size stages, skipping "raw";
     * with progress ["raw","cheese","sauce"], size 3 gives "burger_cheese_sauce" and size 2 gives
     * "burger_cheese".
     */
    private String getAnimationAccToStages(int size) {
        String name = "" + foodInfo.name;
        for (int i = 0; i < size; i++) {
            String s = currentStageProgress.elementAt(i);
            if (!s.equals("raw")) {
                name += "_" + s;
            }
        }
        return name;
    }

    /**
     * Sets the same blend time, parsed from the string, between every ordered pair of the
     * skeleton's animations, including each animation with itself.
     */
    private void allMixing(String time, SpineSkeleton spine) {
        float mixTime = Float.parseFloat(time);
        Array<Animation> animations = spine.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            for (int j = 0; j < animations.size; j++) {
                spine.setMixingTime(animations.get(i), animations.get(j), mixTime);
            }
        }
    }

    /**
     * Stores the reported id as the instance later stopped by stopCooking and doneCooking.
     */
    @Override
    public void onSoundComplete(long id) {
        cookingSoundInstance = id;
    }

    public void setPositionToTargetBones() {
        position.x = targetPositionOnFoodPanel.x;
        position.y = targetPositionOnFoodPanel.y;
    }

    @Override
    public void initialize() {

    }

    /**
     * Both parameters are ignored; the result comes from the container's prepared list and may be
     * null, which update treats as "no swap".
     */
    private ArrayList<String> getRandomSpecialFood(CafeFoodInfo foodInfo, int level) {
        //random possible foods
        return CafeFoodContainer.getRandomFoodFromPreparedList();
    }

    @Override
    public void update() {
        // A global flag freezes all order logic, including timers, movement and animation, for as
        // long as it is set.
        if (Player.STOP_FOOD_UPDATE) {
            return;
        }
        //special customer change food logic
        if (changeFoodTimer.update()) {
            // On each random-food tick the order becomes a different food: same skeleton file
            // means only a pose reset, otherwise the skeleton, animation list and panel collision
            // are rebuilt before stages, cost and animation are recomputed.
            ArrayList<String> randomFood = getRandomSpecialFood(foodInfo, 0);
            if (randomFood != null) {
                foodInfo = CafeJsonInfo.foodDictionary.get(randomFood.elementAt(0));
                SkeletonResources sr = BitmapCacher.getSkeletonResFromTable(foodInfo.path);
                if (sr.resourcePath.equals(this.animation.skeletonAnimation.path)) {
                    this.animation.skeletonAnimation.skeleton.setToSetupPose();
                } else {
                    animation = new SkeletonAnimation(this, sr);
                    this.animationList = new ArrayList<>();
                    for (int i = 0; i < animation.skeletonAnimation.skeleton.getData().getAnimations().size; i++) {
                        Animation a = animation.skeletonAnimation.skeleton.getData().getAnimations().get(i);
                        animationList.addElement(a.getName());
                    }
                    collision = new CollisionSpine(animation.skeletonAnimation.skeleton, "foodPanelBox");
                }
                currentStageProgress = new ArrayList<>();

                currentStageProgress.addElement("raw");
                for (int k = 1; k < randomFood.size(); k++) {
                    String stage = randomFood.elementAt(k);
                    currentStageProgress.addElement(stage);
                }
                generateCost();
                findBestAnimationBasedOnAllStages();
                SpecialCustomerVFX.createVFX(VFX.RANDOM_FOOD, this.position.x, this.position.y, false, 1, this);
            }
        }

        // The show and hide timers hand over to each other, so the visible skeleton alternates
        // between the real food and the hide animation for as long as the pair is running.
        if (hideFoodShowTimer.update()) {
            SpecialCustomerVFX.createVFX(VFX.RANDOM_FOOD, this.position.x, this.position.y, false, 1, this);
            specialAnim_showCorrectFood = !specialAnim_showCorrectFood;
            hideFoodShowTimer.deactivate();
            hideFoodHideTimer.activate();
        }
        if (hideFoodHideTimer.update()) {
            SpecialCustomerVFX.createVFX(VFX.RANDOM_FOOD, this.position.x, this.position.y, false, 1, this);
            specialAnim_showCorrectFood = !specialAnim_showCorrectFood;
            hideFoodHideTimer.deactivate();
            hideFoodShowTimer.activate();
        }

        checkForMagician();

        // Food attached to a bone tracks it; a panel target set below then overrides that position
        // with easing.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }

        if (targetPositionOnFoodPanel.x != -999 && targetPositionOnFoodPanel.y != -999) {
            float latX = targetPositionOnFoodPanel.x;
            float latY = targetPositionOnFoodPanel.y;

            // Each frame moves a tenth of the remaining distance, e.g. from x=0 toward 100: 10,
            // 19, 27.1, slowing as it nears the target.
            position.x = Utility.lerp(position.x, latX, 0.1f);
            position.y = Utility.lerp(position.y, latY, 0.1f);
        }


        updateAnimAndCollision();

        // The fast-cook booster doubles cooking speed, and forced tutorial clicks set 2.5 instead;
        // only the cooking timer gets this multiplier, burning runs at normal speed.
        float timeMultiplier = (QuickShop.isBoosterActive(QuickShop.FAST_COOK)) ? 2 : 1;
        if (TutorialHand2.getInstance().forceClickMode) {
            timeMultiplier = 2.5f;
        }
        if (cookingTimer != null && cookingTimer.update(timeMultiplier)) {
            doneCooking();
        }

        // When burning finishes the food switches to its "_burned_idle" loop and isBurned makes
        // isCompatibleWithStage reject any further stage.
        if (burningTimer != null && burningTimer.update()) {
            setBurnedAnim();
            isBurned = true;
            burningTimer.deactivate();
            PlatformService.vibrate(100);
        }

        // The special skeleton is only moved and advanced while it may be shown, so it can be
        // behind by several frames when it is next revealed.
        if (showSpecialAnim) {
            specialFoodAnim.skeleton.setX(position.x);
            specialFoodAnim.skeleton.setY(position.y);
            specialFoodAnim.updateFrame();
        }
    }

    /**
     * Runs every update: orders on a panel that are not playing their tick and do not belong to
     * the magician get random animations while a magician table is active, and are restored once
     * it clears.
     */
    private void checkForMagician() {
        /* BEGIN MAGICIAN LOGIC */
        if (status == STATUS_PLAYING_TICK || orderPanel == null) {
            return;
        }

        if (isMagicianFood()) {
            return;
        }
        if (ViewGameplay.activeMagicianTable != null) {
            setRandomDueToMagician();
        } else if (ViewGameplay.activeMagicianTable == null && isMagicianRandom) {
            stopMagicianRandom();
        }
    }

    /**
     * True only when this order sits on the active magician table's panel and belongs to the
     * spawned magician customer, matched by UID; any missing link gives false.
     */
    private boolean isMagicianFood() {
        if (ViewGameplay.activeMagicianTable == null) {
            return false;
        }
        if (belongingCustomer == null) {
            return false;
        }
        if (CornerCustomer.spawnedMagician == null) {
            return false;
        }
        if(orderPanel == null || orderPanel.cafeTable == null) {
            return false;
        }
        return ViewGameplay.activeMagicianTable.UID == orderPanel.cafeTable.UID
                && belongingCustomer.UID == CornerCustomer.spawnedMagician.UID;
    }
    /* END MAGICIAN LOGIC */


    private void updateAnimAndCollision() {
        // Final root scale is the object's scale times a container factor: orderPanelScale on a
        // panel, otherwise the parent bone's x scale (1 with no bone) times foodInfo.scale; e.g. 1
        // × 0.8 × 1.25 = 1.0.
        float scaleToSet;
        float containerScaleX = 1;
        float orderPanelScaleX = getScaleX();
        if (isOrderPanel) {
            containerScaleX = foodInfo.orderPanelScale;
        } else {
            containerScaleX = (parentBone != null) ?
                    parentBone.getScaleX()
                    : 1;
            containerScaleX *= foodInfo.scale;
        }

        scaleToSet = orderPanelScaleX * containerScaleX;
        // While the tick animation plays the scale is fixed at 0.5, whatever the container.
        if (animation.currentState == TICK) {
            scaleToSet = 0.5f;
        }

        PERSEPECTIVE_SCALE = computePerspectiveScale();
        animation.skeletonAnimation.skeleton.getRootBone().setScale(scaleToSet * PERSEPECTIVE_SCALE);
        animation.updateFrame();
        collision.update();
    }


    /**
     * Loops "<stages>_burned_idle"; no check that this animation exists in animationList is made
     * here.
     */
    private void setBurnedAnim() {
        String anim = getAnimationAccToStages();
        animation.setState(PlatformService.getHashCode(anim + "_burned_idle"), true, -1);
    }

    /**
     * With no burning time the food is finished: its stage attachments are applied, the cooking
     * sound stops and it re-parents to readyBone; otherwise burning begins and attachments stay
     * off. Both paths stop Spine sounds and play sound 2291.
     */
    private void doneCooking() {
        cookingTimer.deactivate();
        if (burningTime == 0) {
            //no burning, attach food
            JsonValue jv = getMatchingAttachmentJson(currentStageProgress);
            if (jv != null) {
                setFoodAttachment(jv);
            }
            if (cookingSound != null) {
                cookingSound.stop(cookingSoundInstance);
            }
            if(readyBone != null) {
                parentBone = readyBone;
            }
        } else {
            startBurning(burningTime);
        }

        animation.skeletonAnimation.stopAllSounds();
        SoundManager.play(2291, false);
    }

    /**
     * Clears every attachment named in any entry of attachmentsJSON, whatever the current stages,
     * so the skeleton falls back to its animation's own look.
     */
    public void removeFoodAttachments() {
        if (foodInfo.attachmentsJSON == null) {
            return;
        }
        for (int i = 0, l = foodInfo.attachmentsJSON.size; i < l; i++) {
            JsonValue stage = foodInfo.attachmentsJSON.get(i);
            for (int k = 0, l2 = stage.size; k < l2; k++) {
                JsonValue a = stage.get(k);
                String attachment = a.name;
                animation.skeletonAnimation.skeleton.setAttachment(attachment, null);
            }
        }
    }

    /**
     * Replaces any earlier burning timer and loops "<stages>_burning_idle" until burningTimer
     * fires in update.
     */
    public void startBurning(float burningTime) {
        burningTimer = new Timer(burningTime);
        burningTimer.activate();
        String anim = getAnimationAccToStages();
        int changeToAnim = PlatformService.getHashCode(anim + "_burning_idle");
        animation.setState(changeToAnim, true, -1);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Only slotted food is drawn here; food with no slot parent is drawn by paintFood, so each
        // order is painted by exactly one of the two.
        if(slotParent == null) {
            return;
        }
        if (!specialAnim_showCorrectFood && showSpecialAnim) {
            SpineSkeleton.paint(spriteBatch, specialFoodAnim.skeleton, cameraOffset);
        } else {
            SpineSkeleton.paint(spriteBatch, animation.skeletonAnimation.skeleton, cameraOffset);
        }
        // Debug overlay showing the current animation state name at the food's position.
        if (ViewGameplay.showFoodNames) {
            Bitmap.drawString(spriteBatch, PlatformService.getString(animation.currentState), position.x - cameraOffset.x, position.y - cameraOffset.y, 0, 0, 255, 255);
        }

        collision.paint(spriteBatch, cameraOffset);
    }

    public void paintFood(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if(slotParent != null) {
            return;
        }
        if (!specialAnim_showCorrectFood && showSpecialAnim) {
            SpineSkeleton.paint(spriteBatch, specialFoodAnim.skeleton, cameraOffset);
        } else {
            SpineSkeleton.paint(spriteBatch, animation.skeletonAnimation.skeleton, cameraOffset);
        }
        if (ViewGameplay.showFoodNames) {
            Bitmap.drawString(spriteBatch, PlatformService.getString(animation.currentState), position.x - cameraOffset.x, position.y - cameraOffset.y, 0, 0, 255, 255);
        }

        collision.paint(spriteBatch, cameraOffset);
    }

    /**
     * Called every update while a magician table is active; a new random loop is only picked when
     * none of the three magician animations is already playing, so the current one is not
     * restarted each frame.
     */
    public void setRandomDueToMagician() {
        isMagicianRandom = true;

        showSpecialAnim = true;
        specialAnim_showCorrectFood = false;

        boolean canSet = !isRandomAnim(specialFoodAnim.currentAnimation);
        if (canSet) {
            // nextInt(3) gives 0, 1 or 2, matching one case each.
            int r = PlatformService.nextInt(3);
            switch (r) {
                case 0:
                    specialFoodAnim.setAnimation(ANIM_RANDOM_1, true);
                    break;
                case 1:
                    specialFoodAnim.setAnimation(ANIM_RANDOM_2, true);
                    break;
                case 2:
                    specialFoodAnim.setAnimation(ANIM_RANDOM_3, true);
                    break;

            }
        }
    }

    private boolean isRandomAnim(int anim) {
        return (anim == ANIM_RANDOM_1 || anim == ANIM_RANDOM_2 || anim == ANIM_RANDOM_3);
    }

    /**
     * Hides the special skeleton, then reapplies any hide or random-food behaviour the order had
     * before the magician.
     */
    public void stopMagicianRandom() {
        isMagicianRandom = false;
        showSpecialAnim = false;
        specialAnim_showCorrectFood = false;
        if (specialType != 0) {
            setSpecialAnim(specialType);
        }
    }

    /**
     * Type 1 shows the plain food, 2 starts the hide-food cycle with the hide animation visible
     * first, 3 starts random food swaps; other values only store the type.
     */
    public void setSpecialAnim(int type) {
        specialType = type;
        switch (type) {
            case 1:
                showSpecialAnim = false;
                break;
            case 2:
                //hide food
                showSpecialAnim = true;
                specialAnim_showCorrectFood = false;
                specialFoodAnim.setAnimation(ANIM_HIDE_FOOD, true);
                hideFoodHideTimer.activate();
                break;
            case 3:
                //random food
                changeFoodTimer.activate();
                break;
        }
    }

    /**
     * Green ring while cooking, red ring while burning; nothing is drawn when neither timer is
     * active.
     */
    public void paintTimer(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (isCooking()) {
            paintTimer(spriteBatch, cameraOffset, BitmapCacher.greenTimerBG, BitmapCacher.greenTimerRing, BitmapCacher.greenTimerFG, cookingTimer);
        } else if (isBurning()) {
            paintTimer(spriteBatch, cameraOffset, BitmapCacher.redTimerBG, BitmapCacher.redTimerRing, BitmapCacher.redTimerFG, burningTimer);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String event) {
    }

    @Override
    public void animationStateComplete(int animation) {
        // When the single-play tick finishes, the owning panel is told; an enter animation
        // finishing switches to its idle loop.
        if (animation == TICK) {
            orderPanel.tickComplete(this);
        } else if (animation == ANIM_ENTER) {
            this.animation.setState(ANIM_IDLE, false, -1);
        }
    }

    /**
     * Finishing an order: attachments are removed, status becomes STATUS_PLAYING_TICK and all
     * special-customer effects stop with the real food forced visible before the tick plays once.
     */
    public void setTickAnimation() {
        animation.skeletonAnimation.playSoundsFromSpine = true;
        removeFoodAttachments();
        status = STATUS_PLAYING_TICK;
        animation.setState(TICK, false, 1);

        changeFoodTimer.deactivate();
        hideFoodShowTimer.deactivate();
        hideFoodHideTimer.deactivate();
        showSpecialAnim = false;
        specialAnim_showCorrectFood = true;

        CafeTable.checkForMagicianTableRemoval(belongingCustomer);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }


    /**
     * World food is registered both in the map's entity list and in activeFoodsInEnviroment;
     * drawOrder and status are passed through unchanged.
     */
    public static CafeFoodOrder createFoodOrder(String foodName, Point position, float drawOrder, int status) {
        Debug.print("Creating food order: " + foodName);
        CafeFoodOrder foodOrder = new CafeFoodOrder(foodName, position, drawOrder, status, false);
        PolygonMap.getInstance().entities.addElement(foodOrder);
        if (activeFoodsInEnviroment == null) {
            activeFoodsInEnviroment = new ArrayList<>();
        }
        activeFoodsInEnviroment.addElement(foodOrder);

        return foodOrder;
    }

    /**
     * Panel orders are not added to the map's entities, have Spine sounds turned off and are
     * flagged isOrderPanel after construction, so the constructor's initial scaling used the
     * non-panel path.
     */
    public static CafeFoodOrder createFoodOrderForPanel(String foodName, Point position, float drawOrder, int status) {
        Debug.print("Creating food order: " + foodName);
        CafeFoodOrder foodOrder = new CafeFoodOrder(foodName, position, drawOrder, status, true);
        foodOrder.animation.skeletonAnimation.playSoundsFromSpine = false;
        foodOrder.isOrderPanel = true;

        return foodOrder;
    }


    @Override
    public boolean onCollision(GameObject collidedObject) {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + foodInfo.name;
    }

    public void setFinishAnim() {
    }

    public void setTouchAnim() {
        animation.setState(ANIM_TOUCH, false, 1);
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Returns 1.0 above the camera centre or at or below the bottom, and between them interpolates
     * from 1.0 by the distance past centre over the centre-to-bottom depth; a position exactly at
     * the centre also falls to 1.0.
     */
    private float computePerspectiveScale() {
        float CAMERA_MIDDLE_Y = CameraController.getCameraCenterY();
        float CAMERA_MAX_Y = CameraController.getCameraRectBottom();
        float depthVal;

        if (position.y < CAMERA_MIDDLE_Y) {
            return 1.0f;

        } else if (position.y > CAMERA_MIDDLE_Y && position.y < CAMERA_MAX_Y) {
            depthVal = CAMERA_MAX_Y - CAMERA_MIDDLE_Y;
            return 1.0f + (PERSPECTIVE_MAX_SCALE - PERSEPCTIVE_MIN_SCALE) * ((position.y - CAMERA_MIDDLE_Y) / depthVal);
        }
        return 1.0f;
    }

    public boolean isBurned() {
        return isBurned;
    }

    public boolean isCooking() {
        return cookingTimer != null && cookingTimer.isActive();
    }

    public boolean isBurning() {
        return burningTimer != null && burningTimer.isActive();
    }

    /**
     * The list carries the food name at index 0 followed by stages, so ["burger","raw","cheese"]
     * matches a burger whose progress is exactly ["raw","cheese"].
     */
    public boolean exactMatch(ArrayList<String> spListNoObj) {
        if (currentStageProgress.size() != spListNoObj.size() - 1) {
            return false;
        }
        if (!foodInfo.name.equals(spListNoObj.elementAt(0))) {
            return false;
        }
        for (int k = 1, l1 = spListNoObj.size(); k < l1; k++) {
            String stage = spListNoObj.elementAt(k);
            String myStage = currentStageProgress.elementAt(k - 1);
            if (!stage.equals(myStage)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same food and identical stage list in the same order; stage lists of different length never
     * match.
     */
    public boolean exactMatch(CafeFoodOrder foodOrder) {
        if (currentStageProgress.size() != foodOrder.currentStageProgress.size()) {
            return false;
        }
        if (!foodInfo.name.equals(foodOrder.foodInfo.name)) {
            return false;
        }
        for (int k = 0, l1 = foodOrder.currentStageProgress.size(); k < l1; k++) {
            String stage = foodOrder.currentStageProgress.elementAt(k);
            String myStage = currentStageProgress.elementAt(k);
            if (!stage.equals(myStage)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "" once every stage in foodInfo.stages has been reached; otherwise the entry at the
     * current progress length, e.g. progress ["raw"] returns stages[1].
     */
    public String getNextStage() {
        if (foodInfo.stages.length <= currentStageProgress.size()) {
            return "";
        } else {
            try {
                return foodInfo.stages[currentStageProgress.size()];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The next stage entry is a comma-separated list of accepted item types, e.g. "cheese,tomato"
     * accepts either; burned food and fully staged food accept nothing.
     */
    public boolean isCompatibleWithStage(String typeName) {
        if (isBurned()) {
            return false;
        }
        int nextStageIndex = currentStageProgress.size();
        if (nextStageIndex >= foodInfo.stages.length) {
            return false;
        }
        String nextStage = foodInfo.stages[nextStageIndex];
        String[] objectTypes = nextStage.split(",");
        for (int i = 0, l = objectTypes.length; i < l; i++) {
            String type = objectTypes[i];
            if (type.equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate stages are ignored, so each stage name appears at most once in
     * currentStageProgress.
     */
    public void addStage(String item) {
        if (currentStageProgress.contains(item)) {
            return;
        }
        currentStageProgress.addElement(item);
    }

    /**
     * Cooking runs at the speed multiplier applied in update; the burning time is only used when
     * the cooking timer fires, and 0 means the food never burns.
     */
    public void startCooking(CafeFoodContainer container, float time, float burningTime, Bone timerBone, Sound cookingSound, Bone readyBone) {
        cookingTimer = new Timer(time);
        cookingTimer.activate();

        this.burningTime = burningTime;
        this.timerBone = timerBone;
        this.cookingSound = cookingSound;
        if (cookingSound != null) {
            cookingSound.play(false);
        }
        this.readyBone = readyBone;
    }

    public void stopCooking() {
        if (cookingTimer != null) {
            cookingTimer.deactivate();
        }
        if (burningTimer != null) {
            burningTimer.deactivate();
        }
        if (cookingSound != null) {
            cookingSound.stop(cookingSoundInstance);
        }
    }

    /**
     * Does nothing without a timer bone; background and foreground are centred on the bone,
     * rotated by the object's rotation and scaled by the bone's scale, with the ring between them.
     */
    private void paintTimer(PolygonSpriteBatch spriteBatch, Point cameraOffset, Bitmap bg, Bitmap ring, Bitmap fg, Timer timer) {
        if(timerBone == null) {
            return;
        }
        float x = (timerBone.getWorldX() - cameraOffset.x);
        float y = (timerBone.getWorldY() - cameraOffset.y);
        float angle = this.rotation;
        float scaleX = timerBone.getScaleX();
        float scaleY = timerBone.getScaleY();

        // Arc in degrees: e.g. a timer reporting 2 s of an 8 s maximum gives 360 - 90 = 270.
        float t = 360 - (timer.getCurrentTimeInSeconds_returnFloat() / timer.getMaxTime() * 360);

        int R = 255;
        int G = 195;
        int B = 255;
        int A = 255;

        Bitmap.drawBitmap(spriteBatch, bg, x - bg.getWidth() / 2, y - bg.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, 255,
                bg.getWidth() / 2, bg.getHeight() / 2, angle,
                scaleX, scaleY
        );

        Bitmap.drawBitmap(spriteBatch, ring, (int) (x - ring.getWidth() / 2), (int) (y - ring.getHeight() / 2),
                t,
                90,
                scaleX, scaleY,
                R, G, B, A
        );

        Bitmap.drawBitmap(spriteBatch, fg, x - fg.getWidth() / 2, y - fg.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, 255,
                fg.getWidth() / 2, fg.getHeight() / 2, angle,
                scaleX, scaleY
        );
    }

    /**
     * The container info is not read; the stage animation is only replayed when no attachment
     * entry matches the current stages, leaving attachment-based looks untouched.
     */
    public void setAnim(ContainerInfo info) {
        JsonValue jv = getMatchingAttachmentJson(currentStageProgress);
        if (jv == null) {
            //no attachment for the current stages, set the stage animation.
            setAnimAccToStages(null);
        }
    }

    /**
     * Tries keys made from ever shorter tails of the list, longest first: ["raw","fried","sauce"]
     * tries "raw-fried-sauce", then "fried-sauce", then "sauce", returning the first entry found
     * or null.
     */
    private JsonValue getMatchingAttachmentJson(ArrayList<String> list) {
        if (foodInfo.attachmentsJSON == null) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            String key = "";
            for (int k = i; k < list.size(); k++) {
                key += list.elementAt(k);
                if (k < list.size() - 1) {
                    key += "-";
                }
            }
            JsonValue jv;
            jv = foodInfo.attachmentsJSON.get(key);
            if (jv != null) {
                return jv;
            }
        }
        return null;
    }

    /**
     * With a matching attachment entry, the animation is chosen from all stages but the last and
     * the attachments supply the final look; otherwise the full stage name is used. Either name
     * prefers its "_hand" variant when present.
     */
    public void findBestAnimationBasedOnAllStages() {
        JsonValue jv = getMatchingAttachmentJson(currentStageProgress);
        if (jv != null) {
            setAnimBare(appendHandAnimIfExists(getAnimationAccToStages(currentStageProgress.size() - 1)));
            setFoodAttachment(jv);
        } else {
            setAnimBare(appendHandAnimIfExists(getAnimationAccToStages()));
        }
    }

    /**
     * Switches to "<anim>_hand" only when "<anim>_hand_enter" exists, since setAnimBare needs that
     * enter animation.
     */
    private String appendHandAnimIfExists(String animName) {
        String handAnim = animName + "_hand";
        if (animationList.contains(handAnim + "_enter")) {
            animName = handAnim;
        }
        return animName;
    }

    /**
     * Each entry maps a slot name to the attachment to show in it.
     */
    private void setFoodAttachment(JsonValue jv) {
        for (int i = 0, l = jv.size; i < l; i++) {
            JsonValue attachmentTuple = jv.get(i);
            String attachment = attachmentTuple.name;
            String value = attachmentTuple.asString();
            animation.skeletonAnimation.skeleton.setAttachment(attachment, value);
        }
    }

    /**
     * extraString, when given, is appended after the stage name, e.g. "burger_cheese" plus
     * "burned" gives "burger_cheese_burned".
     */
    public boolean setAnimAccToStages(String extraString) {
        String anim = getAnimationAccToStages();

        if (extraString != null) {
            anim += "_" + extraString;
        }

        return setAnimBare(anim);
    }

    /**
     * Returns false and leaves the current state and stored enter/idle hashes unchanged when
     * "<anim>_enter" is not in the skeleton; the idle name is stored without being checked.
     */
    public boolean setAnimBare(String anim) {
        boolean state;
        String animName = anim + "_" + "enter";
        String idleAnimName = anim + "_" + "idle";
        if (animationList.contains(animName)) {
            state = true;
        } else {
            Debug.print("ANIM NOT FOUND: " + animName);
            return false;
        }
        ANIM_ENTER = PlatformService.getHashCode(animName);
        ANIM_IDLE = PlatformService.getHashCode(idleAnimName);
        animation.setState(ANIM_ENTER, true, 1);

        return state;
    }

    /**
     * Sums the per-stage costs for each reached stage and keeps 23 percent, truncated: stage costs
     * 10, 20 and 30 give 60 × 0.23 = 13.8, so cost 13. stagesCost needs at least as many entries
     * as there are stages.
     */
    public void generateCost() {
        cost = 0;
        for (int i = 0; i < currentStageProgress.size(); i++) {
            int nextCost = foodInfo.stagesCost[i];
            cost += nextCost;
        }
        cost = (int) (cost * 0.23f);
    }

    /**
     * Involved if the container produces this food or supplies any of its stages, compared by item
     * id.
     */
    public boolean isContainerInvolved(CafeFoodContainer container) {
        if (container.foodToProduce != null && container.foodToProduce.equals(foodInfo.name)) {
            return true;
        }
        for (int i = 0; i < currentStageProgress.size(); i++) {
            if (currentStageProgress.elementAt(i).equals(container.itemID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this order's stages are a leading run of the other's for the same food, e.g.
     * ["raw"] is a subset of ["raw","cheese"]; equal lists also count.
     */
    public boolean isSubset(CafeFoodOrder foodOrder) {
        if (currentStageProgress.size() > foodOrder.currentStageProgress.size()) {
            return false;
        }
        if (!foodInfo.name.equals(foodOrder.foodInfo.name)) {
            return false;
        }
        for (int i = 0; i < currentStageProgress.size(); i++) {
            if (!currentStageProgress.elementAt(i).equals(foodOrder.currentStageProgress.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean useContainerParentBone() {
        return true;
    }

    public boolean isTickPlaying() {
        return status == STATUS_PLAYING_TICK;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void resetEntity() {

    }

    /**
     * Showing the "tray" attachment marks food carried by the player; onPlayerRemove hides it
     * again.
     */
    public void onPlayerPickUp() {
        isInPlayerHand = true;
        animation.skeletonAnimation.skeleton.setAttachment("tray", "tray");
    }

    public void onPlayerRemove() {
        isInPlayerHand = false;
        animation.skeletonAnimation.skeleton.setAttachment("tray", null);
    }

    public void setHandOffset() {
        position.x += foodInfo.handOffsetX;
        position.y += foodInfo.handOffsetY;
    }

    /**
     * The tick animation forces a 0.5 scale, so during it the last bound measured before the tick
     * is returned to keep the panel layout steady.
     */
    public float getTopBoundForOrderPanel() {
        if (animation.currentState == TICK) {
            //if playing tick, share that of last state.
            return topBoundForOrderPanel;
        }
        topBoundForOrderPanel = collision.getTop();
        return topBoundForOrderPanel;
    }

    public float getHeightForOrderPanel() {
        if (animation.currentState == TICK) {
            //if playing tick, share that of last state.
            return heightForOrderPanel;
        }
        heightForOrderPanel = collision.getHeight();
        return heightForOrderPanel;
    }

    /**
     * While clickable, clicks on this food are forwarded to the given container and the tray is
     * shown; making it unclickable drops the container but leaves the tray attachment as it is.
     */
    public void setClickable(boolean b, CafeFoodContainer container) {
        isClickable = b;
        if (isClickable) {
            cafeFoodContainer_clickTransfer = container;
            animation.skeletonAnimation.skeleton.setAttachment("tray", "tray");
        } else {
            cafeFoodContainer_clickTransfer = null;
        }
    }

    @Override
    public void onClick(float x, float y) {
        // The forwarded click uses the container's own position, not the touched point.
        if (cafeFoodContainer_clickTransfer != null) {
            cafeFoodContainer_clickTransfer.onClick(cafeFoodContainer_clickTransfer.position.x, cafeFoodContainer_clickTransfer.position.y);
        }
    }

    public void setFoodOrderPanel(FoodOrderPanel foodOrderPanel) {
        this.orderPanel = foodOrderPanel;
    }
}
