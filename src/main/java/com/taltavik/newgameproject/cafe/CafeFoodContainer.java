/*
 * Turns a placed map object into a cafe food station. It looks up its container config by the
 * object's name, builds a Spine skeleton, collision and a list of slots that hold food orders, and
 * restores its upgrade level from Storage. A click sends the player to the station; when the
 * destination message arrives, the station's tapAction runs: cook, modifyFood, sendFoodToPlayer or
 * createFood. Static lists shared by every instance hold the level's containers and the foods they
 * make, and static helpers use them to build random orders and find containers. Stations named in
 * another's "belongsTo" attribute become its children once all objects exist: the parent paints
 * them, hides them and passes upgrades down.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.DestinationPoint;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

/**
 * Mapped instances are always built by the constructor before onCreatedAllObjects runs, so the
 * static lists and child links fill in two passes.
 */
public class CafeFoodContainer extends GameObject{

    /**
     * Stays null when the object's name maps to no container ID or the ID is missing from the
     * config; update, paint and setDrawOrderAccToBottom then return at once.
     */
    public ContainerInfo containerInfo;
    /**
     * Index into every per-level array of containerInfo (bones, animation, makingAnimation,
     * noOfSlots, cookingTime, burningTime); upgrade clamps it to bones.length - 1.
     */
    public int upgradeLevel;
    /**
     * One slot per name in totalNoOfBones, with only the first noOfSlots[level] made active; an
     * empty list when the config has no bone list.
     */
    private ArrayList<ContainerSlot> containerSlots;
    /**
     * The stage name that filterExistingContainers, isCompatibleWithStage and addStage compare
     * against.
     */
    public String itemID;
    private Sound cookingSound;
    private int ANIM_IDLE;
    private int ANIM_CLICK;
    /**
     * Copied from the DestinationPoint when the player arrives; the autoFill path in update reuses
     * whatever values were stored last.
     */
    private float clickX, clickY;
    private Bone glowBone;
    private Bone drawOrderBone;
    /**
     * Orders that have already used up a glow, so the same order never lowers the glow budget
     * twice.
     */
    private ArrayList<CafeFoodOrder> glowOrdersShown;
    /**
     * Glow budget taken from the level; each new order that involves this station lowers it by
     * one, and at zero the glow VFX is removed on the next click.
     */
    private int noOfTimesToShowGlowVFX;
    private VFX glowVFX;
    private boolean showGlowVFX;
    /**
     * While true, paint draws the cover skeleton instead of the station; animationEvent clears it
     * when the event arrives on track 11.
     */
    private boolean showCLosedContainer;
    private Bone coverBone;
    private int closedAnimIdle;
    private int closedAnimOpen;
    private SpineSkeleton closedSpineSkeleton;
    private Bone vfxBone;
    /**
     * Set from the map attribute with Boolean.parseBoolean, so any value other than "true"
     * (ignoring case) leaves it false.
     */
    private boolean enableFoodCollision;
    /**
     * Builds a food chain as [base food, stage 0 .. stage k] with k random. Example: base "Carrot"
     * with filtered stages ["raw","board","pan"] gives nOOfStages 3; a pick of 1 returns
     * ["Carrot","raw","board"]. If the food can't be served raw, a pick of 0 becomes 1, and when
     * only one stage remains the loop bound still stops at index 0.
     */
    public static ArrayList<String> getRandomFood(){

        ArrayList<String> foodsToCreteArrayList = new ArrayList<>(); // e.g. ["Carrot", "Chopped Carrot"]
        // The pool is built once, from foodsTOProduceArrayList, on the first call; foods added to
        // that list later are not seen while the pool is non-null. The list is filled in
        // onCreatedAllObjects, so this must run after that pass.
        if(foodsTOProduceNumberPool==null){
            String[] foodsStringArray = (String[]) foodsTOProduceArrayList.toStringArray();
            foodsTOProduceNumberPool = new NumberPool<>(foodsStringArray);

        }

        String baseFood = foodsTOProduceNumberPool.getRandomElement();
        print("======= picked random base food: " + baseFood + " =========");
        foodsToCreteArrayList.addElement(baseFood);

        CafeFoodInfo foodInfo = CafeJsonInfo.foodDictionary.get(baseFood);
        ArrayList<String> stages = Utility.toStringArrayList(foodInfo.stages);
        print("canBeServedRaw: " + foodInfo.canBeServedRaw);
        print("stages: " + stages);

        // Drops stages whose container is not in this level and narrows comma lists, so the chain
        // only ever names stations the player can use.
        ArrayList<String> stagesAvailableInFoodContainers = filterExistingContainers(stages);
        print("filtered stages: " + stagesAvailableInFoodContainers);

        int nOOfStages = stagesAvailableInFoodContainers.size();
        print("nOOfStages: " + nOOfStages);
        int randomStage = PlatformService.nextInt(nOOfStages);
        print("randomStage picked: " + randomStage);

        //if raw not allowed
        if(!foodInfo.canBeServedRaw){
            if(randomStage==0){
                randomStage++;
                print("randomStage changed: " + randomStage);
            }

        }

        for (int i = 0; i <= randomStage && i < stagesAvailableInFoodContainers.size(); i++) {

            String stage = null;
            try {
                stage = stagesAvailableInFoodContainers.elementAt(i);

            } catch (Exception e) {
                e.printStackTrace();

            }
            // A comma separates alternatives at one stage; one is picked at random. Example
            // "grill,pan" adds either "grill" or "pan".
            String[] stageSplit = stage.split(","); //check for options
            if(stageSplit.length>1){

                String randomFoodStage = stageSplit[PlatformService.nextInt(stageSplit.length)];
                foodsToCreteArrayList.addElement(randomFoodStage);

            }else{
                foodsToCreteArrayList.addElement(stageSplit[0]);

            }


        }
        return foodsToCreteArrayList;

    }
    /**
     * Rebuilt from allFoodsToProduce whenever a food is added, so it always matches that array.
     */
    public static NumberPool<String> addFoodsNumberPool;
    public static NumberPool<String> foodsTOProduceNumberPool;

    /**
     * Logs only when Game.printFoodGeneration is set, with a "[FOODGEN]" prefix.
     */
    private static void print(String s) {
        if(Game.printFoodGeneration){
            System.out.println("[FOODGEN] " + s);

        }
    }

    /**
     * Each name appears only once; addFoodToProduceToGlobalList grows it by one entry per new
     * name.
     */
    public static String[] allFoodsToProduce;

    /**
     * Picks one prepared order at random, splits it on "-" and keeps every part that does not
     * contain the text "raw" anywhere. Example "Carrot-raw-board" gives ["Carrot","board"].
     */
    public static ArrayList<String> getRandomFoodFromPreparedList() {
        int randomOrderIndex = PlatformService.nextInt(CafeFoodOrder.totalCafeStringArrayList.size());

        String order = CafeFoodOrder.totalCafeStringArrayList.elementAt(randomOrderIndex);
        String[] foodsToCreate = order.split("-");

        //remove raw from list
        ArrayList<String> foodsToCreteArrayList = new ArrayList<>(); // e.g. ["Carrot", "Chopped Carrot"]
        for (int i = 0; i < foodsToCreate.length; i++) {
            String string = foodsToCreate[i];
            if(!string.contains("raw")){
                foodsToCreteArrayList.addElement(string);
            }

        }
        return foodsToCreteArrayList;
    }

    /**
     * Copied from containerInfo.foodToCreate; it may hold a comma list, which
     * addFoodToProduceToGlobalList splits while the other lists store the whole string.
     */
    public String foodToProduce;

    /**
     * Both times are set per level in setSlotAttributes and keep their earlier value when the
     * config lacks the array.
     */
    private float cookingTime;
    private float burningTime;
    /**
     * Child stations resolved from "belongsTo" in onCreatedAllObjects; it stays null when the
     * attribute is absent, and update, paint and onPlayerReached branch on that null.
     */
    private ArrayList<CafeFoodContainer> containersToSendFoodItemTO;
    public CafeFoodContainer parentContainer;
    /**
     * True while the level ID is below forceLevelForAnimation; it blocks slot upgrade taps in
     * checkForSlotUpgrade.
     */
    public boolean forceAnimation;

    public CafeFoodContainer(SkeletonResources resources, EntityMapInfo entityMapInfo) {
        super(372, entityMapInfo);
        // Object names are lower-cased before the lookup in the level's name-to-container table.
        String containerID = LevelInfo.getCurrentLevel().objectNameContainerIDTable.get(name.toLowerCase());
        // Unmapped objects join only the including-hidden list and return before any skeleton,
        // collision or slots are made.
        if(containerID == null || containerID.equals("") || containerID.equals("---")){
            if (foodContainerLists_includingHidden == null) {
                foodContainerLists_includingHidden = new ArrayList<>();
            }
            foodContainerLists_includingHidden.addElement(this);
            return;
        }
        // The shake skeleton must exist before any click, because startShakeHurt and
        // updateShakeHurt read it without a null check.
        loadShake();
        Debug.print("Creating container: " + name + ", containerID: " + containerID);
        containerInfo = CafeJsonInfo.getContainerInfo(containerID);

        if(containerInfo == null){
            // A missing config stops construction here, leaving the object without animation or
            // collision.
            PlatformService.showMessageBox("ERROR", containerID + " not found in containers.json");
            return;
        }
        if(containerInfo.cookingSoundPath!=null){
            cookingSound = SoundManager.add(PlatformService.getHashCode(containerInfo.cookingSoundPath), containerInfo.cookingSoundPath);

        }
        SkeletonResources res = BitmapCacher.getSkeletonResFromTable(containerInfo.path);
        try {
            loadSkeletonAndSetAnimation(res);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The collision is built over the skeleton, so it follows the pose after each updateFrame.
        collision = new CollisionSpine(animation.skeletonAnimation.skeleton);
        // Sets foodToProduce, itemID, upgradeLevel, slots and a level animation; parseAnimToSet
        // then replaces that animation with idleAnim when the config has one, so this order
        // matters.
        readAttributes(entityMapInfo.attributes);
        parseAnimToSet(containerInfo.idleAnim);


        if(containerInfo.clickAnim!=null){
            ANIM_CLICK = PlatformService.getHashCode(containerInfo.clickAnim);

        }
        isClickable = true;
        // The mapped lists are made when the first mapped station is built; the including-hidden
        // list may already exist from unmapped objects.
        if(foodContainerLists == null){
            if (foodContainerLists_includingHidden == null) {
                foodContainerLists_includingHidden = new ArrayList<>();
            }
            foodContainerLists = new ArrayList<>();
            foodsTOProduceArrayList = new ArrayList<>();

        }
        foodContainerLists.addElement(this);
        foodContainerLists_includingHidden.addElement(this);

        // Runs the frame update before the bone lookups below so the bones have world positions
        // and the collision has bounds from the start.
        updateAnimationAndCollision();
        updateAnimationAndCollision();

        //glow animation
        glowBone = animation.skeletonAnimation.skeleton.findBone("glow");
        drawOrderBone = animation.skeletonAnimation.skeleton.findBone("drawOrder");
        glowOrdersShown = new ArrayList<>();
        noOfTimesToShowGlowVFX = LevelInfo.getCurrentLevel().getContainerNameToShowGlowVFX(name);
        // The glow VFX is made hidden on the glow bone; checkForGlowVFX shows it once an order
        // needs this station.
        if (noOfTimesToShowGlowVFX > 0) {
            glowVFX = VFX.createVFX(VFX.GLOW, glowBone, true, -1, this);
            glowVFX.setScale(containerInfo.glowVFXScale);
            glowVFX.hide = true;
            showGlowVFX = false;
        }

        showCLosedContainer = LevelInfo.getCurrentLevel().showClosedContainer(name);
        // The cover uses a shared skeleton resource, starts on coverAnim + "_idle" and opens with
        // coverAnim + "_open"; its "vfx" bone is where animationEvent spawns the food VFX.
        if(showCLosedContainer) {
            BitmapCacher.loadCoverSkelRes();
            coverBone = animation.skeletonAnimation.skeleton.findBone("coverBone");
            closedAnimIdle = PlatformService.getHashCode(containerInfo.coverAnim+"_idle");
            closedAnimOpen = PlatformService.getHashCode(containerInfo.coverAnim+"_open");

            closedSpineSkeleton = new SpineSkeleton(this, BitmapCacher.coverResource);
            closedSpineSkeleton.setAnimation(closedAnimIdle, true);
            vfxBone = closedSpineSkeleton.skeleton.findBone("vfx");
        }

        enableFoodCollision = Boolean.parseBoolean(entityMapInfo.attributes.get("enableFoodCollision", "false"));
    }

    public static ArrayList<CafeFoodContainer> foodContainerLists;
    public static ArrayList<CafeFoodContainer> foodContainerLists_includingHidden;
    public static ArrayList<String> foodsTOProduceArrayList;

    /**
     * Turns each child of a JSON stage object into [name after Utility.removeTrailingNumbers,
     * values...], or [name, "raw"] when the child has no entries. Example {"Soup": ["pot","bowl"]}
     * gives ["Soup","pot","bowl"]. A null input returns an empty list.
     */
    public static ArrayList<ArrayList<String>> parseIntoArrayList(JsonValue stage) {
        ArrayList<ArrayList<String>> parsed = new ArrayList<>();
        if(stage == null) return  parsed;

            for (int i = 0; i < stage.size; i++) {
                JsonValue jsonValue = stage.get(i);

                ArrayList<String> parsedStage = new ArrayList<>();

                parsedStage.addElement(Utility.removeTrailingNumbers(jsonValue.name));

                if(jsonValue.size == 0){
                    parsedStage.addElement("raw");

                }else{
                    try {
                        // asStringArray throws on a value that is not an array; the exception is
                        // printed and the list keeps only the name.
                        String[] ss = jsonValue.asStringArray();

                        for (int j = 0; j < ss.length; j++) {
                            String s = ss[j];
                            parsedStage.addElement(s);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
                parsed.addElement(parsedStage);

            }
            return parsed;
        }

    /**
     * Edits the given list in place and returns it. "raw" is always kept, comma entries shrink to
     * the alternatives present in the level or are removed, and single entries are removed when no
     * container's itemID equals them. Example ["raw","board","grill,pan"] with board and pan
     * present gives ["raw","board","pan"].
     */
    private static ArrayList<String> filterExistingContainers(ArrayList<String> stages) {

        print("-- checking containers in level --");
        for (int i = 0; i < stages.size(); i++) {
            String stage = stages.elementAt(i);
            print("consider stage: " + stage);
            if(stage.equals("raw")){
                continue;
            }

            if(stage.contains(",")){
                String[] stageSplit = stage.split(",");
                String searched = removeAndReplaceStage(stageSplit);
                if(searched!=null){
                    stages.setElementAt(i, searched);
                }else{
                    // After a removal the next entry moves into index i, so i-- makes the loop
                    // check it instead of skipping it.
                    stages.removeElementAt(i);
                    i--;
                }
            }else{
                boolean found = false;
                for (int j = 0; j < foodContainerLists.size(); j++) {
                    CafeFoodContainer container = foodContainerLists.elementAt(j);
                    String containerID = container.itemID;
                    if(containerID.equals(stage)) {
                        found = true;
                        print("found: " + containerID);
                        break;

                    }
                }
                if(!found) {
                    print("NOT FOUND: " + stage);

                    stages.removeElementAt(i);
                    i--;
                }
            }

        }
        return stages;
    }

    /**
     * Joins, in input order, the alternatives whose itemID matches a registered container, or
     * returns null when none match. Example ["grill","pan","oven"] with pan and oven present gives
     * "pan,oven".
     */
    private static String removeAndReplaceStage(String[] stageSplit) {
        String containerID = null;
        for (int i = 0; i < stageSplit.length; i++) {
            String stage = stageSplit[i];
            print("consider stage: " + stage);
            for (int j = 0; j < foodContainerLists.size(); j++) {
                CafeFoodContainer container = foodContainerLists.elementAt(j);
                String c = container.itemID;
                if(c.equals(stage)) {
                    // The first match starts the string; later matches are appended after a comma.
                    containerID = (containerID==null?"":containerID + ",") + c;
                    break;

                }
            }

        }
        if(containerID == null){
            print("NOT FOUND ANY OF THE ABOVE");

        }else{
            print("found: " + containerID);
        }

        return containerID;

    }


    /**
     * Refreshes each collision before the test, so the result follows the current skeleton pose;
     * with no mapped stations it returns false.
     */
    public static boolean isCollision(float x, float y) {
        if(foodContainerLists==null) return false;
        for (int i = 0; i < foodContainerLists.size(); i++) {
            CafeFoodContainer foodContainer = foodContainerLists.elementAt(i);
            foodContainer.collision.update();
            if(foodContainer.collision.isCollisionWithPoint(x, y)){
                return true;

            }
        }
        return false;
    }

    /**
     * Splits on commas and appends each name not yet in allFoodsToProduce. Example "tea,coffee"
     * followed by "tea" leaves ["tea","coffee"]. A null input changes nothing.
     */
    public static void addFoodToProduceToGlobalList(String foodToProduceString) {
        if(foodToProduceString==null) return;
        String[] foodToProduceStringSplit = foodToProduceString.split(",");
        for (int i = 0; i < foodToProduceStringSplit.length; i++) {
            String food = foodToProduceStringSplit[i];

            if (allFoodsToProduce == null) {
                allFoodsToProduce = new String[0];

            }

            boolean alreadyExists = false;
            for (int j = 0; j < allFoodsToProduce.length; j++) {
                String foodTOPRODUCE = allFoodsToProduce[j];

                if(foodTOPRODUCE.equals(food)){
                    alreadyExists = true;
                    break;
                }

            }

            if(alreadyExists == false){
                // The array grows by one and the new name goes into the last index.
                allFoodsToProduce = Utility.stretchArray(allFoodsToProduce,  1);
                allFoodsToProduce[allFoodsToProduce.length-1] = food;


            }

            // Rebuilt inside the loop, so after the last name the pool holds the whole array.
            addFoodsNumberPool = new NumberPool<>(allFoodsToProduce);

        }

    }

    /**
     * Returns the first station whose itemID matches: the station itself when food collision is
     * on, else its first free active slot when it has slots (null if all are full), else the
     * station. Returns null when no station matches.
     */
    public static Entity getContainer_forTutorial(String containerToFind) {
        for (int i = 0; i < foodContainerLists.size(); i++) {
            CafeFoodContainer container = foodContainerLists.elementAt(i);
            if(container.itemID.equals(containerToFind)){

                if (container.enableFoodCollision) {
                    return container;
                }

                if(container.containerSlots != null && container.containerSlots.size()>0) {
                    return container.getEmptySlot();
                }
                return container;
            }
        }
        return null;
    }

    /**
     * Returns the first match in registration order; stations with a null itemID are skipped.
     */
    public static CafeFoodContainer getContainerThatMatchesStage(String stage) {
        for (int i = 0; i < foodContainerLists.size(); i++) {
            CafeFoodContainer container = foodContainerLists.elementAt(i);
            if(container.itemID != null && container.itemID.equals(stage)){
                return container;

            }
        }
        return null;
    }

    /**
     * Compares the whole foodToProduce string, so a station that makes "a,b" never matches "a".
     */
    public static CafeFoodContainer getContainerThatMakesFood(String foodToFind) {
        for (int i = 0; i < foodContainerLists.size(); i++) {
            CafeFoodContainer container = foodContainerLists.elementAt(i);
            if(container.foodToProduce != null && container.foodToProduce.equals(foodToFind)){
                return container;

            }
        }
        return null;
    }

    /**
     * Collects the stations flagged showInQuickShop, in registration order.
     */
    public static ArrayList<CafeFoodContainer> getBoostersFromLevel() {
        ArrayList<CafeFoodContainer> boosters = new ArrayList<>();
        for (int i = 0; i < foodContainerLists.size(); i++) {
            CafeFoodContainer container = foodContainerLists.elementAt(i);
            if(container.containerInfo.showInQuickShop==true){
                boosters.addElement(container);

            }

        }
        return boosters;
    }

    /**
     * Returns "---" when the attribute is absent, the same placeholder the code treats as no value
     * elsewhere.
     */
    private String readConfigString(String tag){
        return entityMapInfo.attributes.get(tag, "---");
    }

    /**
     * Reads the station's food, itemID and saved level, then builds its slots and picks its
     * animation in one of three ways: a slot-based config with totalNoOfBones, a multi-level
     * config without slots, or a single idle animation. An itemID of "---" falls back to the
     * entity's animToSet attribute.
     */
    private void readAttributes(DictionaryKeyValue<String, String> attributes){

        foodToProduce = containerInfo.foodToCreate;
        // Registers the food in the shared dedupe array and rebuilds addFoodsNumberPool.
        addFoodToProduceToGlobalList(foodToProduce);

        itemID = containerInfo.itemID;
        //update upgrade level for container

        upgradeLevel = Integer.parseInt(Storage.readData("upgradeLevel_"+itemID, "" + containerInfo.startUpgradeAt_index));

        if(itemID != null && !itemID.equals("---")) {
            // Looks up the config again by itemID; this local hides the field for the rest of the
            // block.
            ContainerInfo containerInfo = CafeJsonInfo.getContainerInfo(itemID);

            if (containerInfo.totalNoOfBones != null) {
                int noOfSLots = containerInfo.totalNoOfBones.length;

                containerSlots = new ArrayList<>(noOfSLots);

                for (int i = 0; i < noOfSLots; i++) {
                    // Slots are numbered from 1.
                    ContainerSlot containerSlot = new ContainerSlot(this, i + 1);
                    containerSlots.addElement(containerSlot);

                }
                setSlotAttributes(containerInfo, upgradeLevel);

                // A non-zero forceAnimation plays instead of the level animation until the level
                // ID reaches forceLevelForAnimation.
                if(containerInfo.forceAnimation != 0 && LevelInfo.getCurrentLevel().getID() < containerInfo.forceLevelForAnimation){
                    forceAnimation = true;
                    animation.setState(containerInfo.forceAnimation, false, -1);
                }else{
                    animation.setState(containerInfo.animation[upgradeLevel], false, -1);
                }

                // A value of 0 or less means no making animation, since every use checks
                // makingAnimation > 0.
                makingAnimation = containerInfo.makingAnimation[upgradeLevel];

            } else {
                if(containerInfo.noOfLevels>1) {
                    animation.setState(containerInfo.animation[upgradeLevel], false, -1);
                    makingAnimation = containerInfo.makingAnimation[upgradeLevel];

                    containerSlots = new ArrayList<>();

                }else{
                    parseAnimToSet(containerInfo.idleAnim);
                    containerSlots = new ArrayList<>();
                }

            }


        }else{
            setState(entityMapInfo);
            containerSlots = new ArrayList<>();

        }

    }


    /**
     * Binds slots to bones for one level. The first noOfSlots[level] slots become active on the
     * bones named in bones[level], with matching timer, ready and draw slots; the rest only take
     * their bone from totalNoOfBones and keep their isActive. Example: totalNoOfBones
     * ["s1","s2","s3"], bones[0] "s1" and noOfSlots[0] 1 give one active slot on s1 and two more
     * on s2 and s3. The timer, ready and draw lists must list at least as many names as bones.
     */
    private void setSlotAttributes(ContainerInfo containerInfo, int level) {
        String[] bones = containerInfo.bones[level].split(",");
        String[] timerBones = null;
        if(containerInfo.timerBones[level]!=null) {
            timerBones = containerInfo.timerBones[level].split(",");
        }
        String[] readyBones = null;
        if(containerInfo.readyBones[level]!=null) {
            readyBones = containerInfo.readyBones[level].split(",");
        }
        String[] drawSlots = null;
        if(containerInfo.drawOrderSlots[level]!=null) {
            drawSlots = containerInfo.drawOrderSlots[level].split(",");
        }
        for(int i=0; i<containerSlots.size(); i++){
            ContainerSlot slot = containerSlots.elementAt(i);
            if(i<containerInfo.noOfSlots[level]) {
                slot.bone = animation.skeletonAnimation.skeleton.findBone(bones[i]);
                slot.isActive = true;

                //set timer, ready and draw bones
                if (timerBones != null) {
                    slot.timerBone = animation.skeletonAnimation.skeleton.findBone(timerBones[i]);

                }
                if (readyBones != null) {
                    slot.readyBone = animation.skeletonAnimation.skeleton.findBone(readyBones[i]);

                }
                // "---" in the draw list means this slot has no draw slot.
                if (drawSlots != null && !drawSlots[i].equals("---")) {
                    slot.slotDraw = animation.skeletonAnimation.skeleton.findSlot(drawSlots[i]);
                }

            }else{
                String boneName = containerInfo.totalNoOfBones[i];
                slot.bone = animation.skeletonAnimation.skeleton.findBone(boneName);
            }

            // Each slot works out its own upgrade state from the config.
            slot.findUpgradeLevel(containerInfo);

        }

        if(containerInfo.cookingTime!=null) {
            cookingTime = containerInfo.cookingTime[level];
        }
        if(containerInfo.burningTime!=null) {
            burningTime = containerInfo.burningTime[level];

        }
        // Must run after the bones are set, since it reads each slot's bone name.
        checkNextUpgradeEligbility(containerInfo, level);


    }

    /**
     * With noOfLevels 3, levels 0 and 1 return false and level 2 returns true.
     */
    public boolean isFullyUpgraded(){
        if(upgradeLevel >= containerInfo.noOfLevels-1){
            return true;
        }else{
            return false;
        }

    }

    /**
     * The reverse of isFullyUpgraded, except that it returns false when there is no config.
     */
    public boolean canUpgade() {

        if(containerInfo == null) return false;
        if (upgradeLevel < containerInfo.noOfLevels-1) {
            return true;
        }

        return false;

    }

    /**
     * Marks a slot eligible when its bone first appears in the next level's bone list; every other
     * slot loses its upgrade panel. Example: level 0 "s1" and level 1 "s1,s2" make only the s2
     * slot eligible. At the last level no slot is eligible.
     */
    private void checkNextUpgradeEligbility(ContainerInfo containerInfo, int level) {
        String[] previousBones = containerInfo.bones[level].split(",");

        ArrayList<String> eligibleBones;
        if(level+1 < containerInfo.noOfLevels) {
            String[] currentBones = containerInfo.bones[level + 1].split(",");
            eligibleBones = getNewBones(previousBones, currentBones);
        }else{
            eligibleBones = new ArrayList<>();
        }

        for(int i=0; i<containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);

            String boneName = slot.bone.getData().getName();
            if (eligibleBones.contains(boneName)) {
                slot.eligibleForNextUpgrade = true;
            } else {
                slot.showUpgradePanel = false;
                slot.eligibleForNextUpgrade = false;

            }
        }

    }

    /**
     * Returns the names in currentBones that are not in previousBones, keeping their order.
     */
    private ArrayList<String> getNewBones(String[] previousBones, String[] currentBones) {

        int totalCurrentBones = currentBones.length;
        ArrayList<String> eligibleBones = new ArrayList<>();
        for (int i = 0; i < totalCurrentBones; i++) {
            String currentBone = currentBones[i];

            if(!Utility.contains(previousBones, currentBone)){
                eligibleBones.addElement(currentBone);

            }

        }
        return eligibleBones;
    }

    /**
     * Plays the state named by the animToSet attribute ("default" when absent). An unknown state
     * throws IllegalArgumentException, which falls back to "default"; a second failure is ignored.
     */
    public void setState(EntityMapInfo entityMapInfo){

        String animToSet = entityMapInfo.attributes.get("animToSet", "default");

        if(animation == null) return;

        try {
            animation.setState(PlatformService.getHashCode(animToSet), false, -1);
        }catch (IllegalArgumentException e){
            try {
                animation.setState(PlatformService.getHashCode("default"), false, 1);

            }catch (IllegalArgumentException ex){
            }
        }
    }

    /**
     * A null resource leaves animation unchanged; an exception while building is printed and also
     * leaves it unchanged.
     */
    public void loadSkeletonAndSetAnimation(SkeletonResources skeletonResources){

        if(skeletonResources == null) return;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.skeletonAnimation.path = skeletonResources.resourcePath;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs after every entity exists, so the names in "belongsTo" can be resolved through
     * PolygonMap.entityNameTable; names that are missing or are not stations are skipped. Each
     * child gets this station as parentContainer.
     */
    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String entityNamesToSendFoodData = entityMapInfo.attributes.get("belongsTo");
        if(entityNamesToSendFoodData!=null){
            if(containersToSendFoodItemTO == null){
                containersToSendFoodItemTO = new ArrayList<>();
            }
            String[] entityNamesToSendFoodDataSplit = entityNamesToSendFoodData.split(",");

            for (int i = 0; i < entityNamesToSendFoodDataSplit.length; i++) {
                String entityNameToAdd = entityNamesToSendFoodDataSplit[i];
                Entity entity =  PolygonMap.entityNameTable.get(entityNameToAdd);
                if(entity instanceof CafeFoodContainer){
                    CafeFoodContainer container = (CafeFoodContainer) entity;
                    container.parentContainer = this;
                    containersToSendFoodItemTO.addElement(container);
                }
            }
        }

        if(foodToProduce!=null){
            // Whole strings are added, so a food made by two stations is listed twice.
            foodsTOProduceArrayList.addElement(foodToProduce);
        }

       // Children that can still upgrade are set to this station's level without saving, replacing
       // the level they read from Storage.
       if(containersToSendFoodItemTO!=null){
           for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
               CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
               if (container.canUpgade()) {
                   container.upgrade(false, upgradeLevel);
               }


           }
       }

    }

    /**
     * Accepts "name" or "name*count"; the part after "*" is parsed as an int and passed as the
     * last setState argument, and -1 is used without it. Example "idle*3" plays idle with 3. A
     * non-numeric count throws NumberFormatException.
     */
    @Override
    public void parseAnimToSet(String animToSet){
        if(animToSet == null) return;


        if(animToSet.contains("*")){
            String[] split = animToSet.split("\\*");
            animation.setState(PlatformService.getHashCode(split[0]), true, Integer.parseInt(split[1]));
            ANIM_IDLE = PlatformService.getHashCode(split[0]);
            animation.setState(ANIM_IDLE, true, Integer.parseInt(split[1]));

        }else{
            ANIM_IDLE = PlatformService.getHashCode(animToSet);
            animation.setState(ANIM_IDLE, true, -1);
        }
    }

    /**
     * Picks a Y in this priority: objectBottomForDrawOrder's Y, then the feet bone's world Y, then
     * bottom plus bottomDrawOrderOffsetY when a "drawOrder" bone exists, then bottom. It adds
     * Y/1000 to the base order. Example: base 5 and Y 400 give 5.4.
     */
    @Override
    public void setDrawOrderAccToBottom(){
        if(containerInfo==null) return;

        float objectRemainingYParameter = bottom;

        if (drawOrderBone != null) {
            objectRemainingYParameter = bottom + containerInfo.bottomDrawOrderOffsetY;
        }

        if(objectBottomForDrawOrder !=null) {
            objectRemainingYParameter = objectBottomForDrawOrder.position.y;
        }else if(feetBone != null) {
            objectRemainingYParameter = feetBone.getWorldY();

        }

        drawOrder = baseDrawOrder + objectRemainingYParameter/1000;
    }

    /**
     * One frame: slot timers, auto fill, glow, cover, making-to-idle check, skeleton and
     * collision, hiding children, shake, then the cover follows its bone. Player.STOP_FOOD_UPDATE
     * freezes all of it, animation included.
     */
    @Override
    public void update() {
        if(containerInfo==null) return;
        if(Player.STOP_FOOD_UPDATE) return;
        Iterator<ContainerSlot> iterator = containerSlots.getIterator();
        while (iterator.moveNext()){
            ContainerSlot containerSlot = iterator.currentElement();
            containerSlot.update();
        }


        // With children, auto fill runs only while some child has a free slot; without children it
        // runs every frame, using the last stored click point.
        if(containerInfo.autoFill){
            if(containersToSendFoodItemTO != null && getAppropriateSlotFromConnectedContainers(null)!=null) {
                    onPlayerReached();
            }else if(containersToSendFoodItemTO == null){
                onPlayerReached();

            }
        }

        //glow
        if (glowVFX != null && showGlowVFX == false) {
            checkForGlowVFX();
        }

        //closed container
        if(showCLosedContainer) {
            checkForClosedContainer();
        }

        //making animation
        checkForMakingAnimToIdle();

        updateAnimationAndCollision();

        if (containersToSendFoodItemTO != null) {
            for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
                CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
                // Children are hidden every frame so their own paint returns early; this parent
                // draws them through paintContainer instead.
                container.hide = true;

            }
        }

        updateShakeHurt();

        if(showCLosedContainer) {
            // The cover is placed after this frame's skeleton update, so it tracks the cover
            // bone's current pose.
            closedSpineSkeleton.skeleton.setX(coverBone.getWorldX());
            closedSpineSkeleton.skeleton.setY(coverBone.getWorldY());
            closedSpineSkeleton.updateFrame();
        }
    }
    private int makingAnimation;

    /**
     * Once the making animation is playing, it goes back to the level animation as soon as no
     * child has food cooking or burning (or, without children, this station has none).
     */
    private void checkForMakingAnimToIdle() {
        if(animation.currentState == makingAnimation){
            if(containersToSendFoodItemTO!=null){
                for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
                    CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
                    if(container.isAnyFoodCooking()){
                        return;
                    }
                }

                animation.setState(containerInfo.animation[upgradeLevel], false, -1);
            }else{
                if(!isAnyFoodCooking()){
                    animation.setState(containerInfo.animation[upgradeLevel], false, -1);
                }
            }
        }
    }

    /**
     * Checks every order on every panel. Each new order that involves this station uses one glow
     * while the budget lasts. Example: a budget of 2 and two new orders in one frame show the glow
     * and leave 0. It runs only while the glow is hidden.
     */
    private void checkForGlowVFX() {
        ArrayList<FoodOrderPanel> foodOrderPanels = FoodOrderPanel.foodOrderPanelArrayList;
        if (foodOrderPanels == null) return;

        for (int i = 0; i < foodOrderPanels.size(); i++) {
            FoodOrderPanel panel = foodOrderPanels.elementAt(i);
            ArrayList<CafeFoodOrder> orders = panel.cafeFoodOrderArrayList;
            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder order = orders.elementAt(j);
                if (order.isContainerInvolved(this) && noOfTimesToShowGlowVFX > 0) {
                    //show glow
                    if(!glowOrdersShown.contains(order)) {
                        showGlowVFX = true;
                        noOfTimesToShowGlowVFX--;
                        glowOrdersShown.addElement(order);
                    }

                }
            }
        }
    }

    /**
     * Runs only while the cover plays its idle animation; the first order that involves this
     * station starts the open animation, and the cover stops being drawn when the track 11 event
     * arrives.
     */
    private void checkForClosedContainer() {
        if (closedSpineSkeleton.currentAnimation==closedAnimIdle) {
            ArrayList<FoodOrderPanel> foodOrderPanels = FoodOrderPanel.foodOrderPanelArrayList;
            if (foodOrderPanels == null) return;

            for (int i = 0; i < foodOrderPanels.size(); i++) {
                FoodOrderPanel panel = foodOrderPanels.elementAt(i);
                ArrayList<CafeFoodOrder> orders = panel.cafeFoodOrderArrayList;
                for (int j = 0; j < orders.size(); j++) {
                    CafeFoodOrder order = orders.elementAt(j);
                    if (order.isContainerInvolved(this)) {
                        //open the cover
                        closedSpineSkeleton.setAnimation(closedAnimOpen, false);
                        return;

                    }
                }
            }
        }
    }


    /**
     * Root scale is hurtShakeScale × config scale × object scaleX. Example: 1.1 × 0.8 × 1 gives
     * 0.88. The collision is refreshed after the frame so it matches the new pose.
     */
    private void updateAnimationAndCollision() {
        animation.skeletonAnimation.skeleton.getRootBone().setScale(hurtShakeScale * containerInfo.scale * getScaleX());
        animation.updateFrame();
        collision.update();

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPosition){

        if(containerInfo!=null) {
            if(hide) return;



            // The glow is painted first, so it sits under the station.
            if (glowVFX != null && showGlowVFX) {
                SpineSkeleton.paint(polygonSpriteBatch, glowVFX.animation.skeletonAnimation.skeleton, cameraDrawPosition);
            }

            // While the cover is shown, neither the station nor its children are drawn.
            if(showCLosedContainer) {
                SpineSkeleton.paint(polygonSpriteBatch, closedSpineSkeleton.skeleton, cameraDrawPosition);
            }else {

                paintContainer(polygonSpriteBatch, cameraDrawPosition);
                if (containersToSendFoodItemTO != null) {
                    for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
                        CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
                        container.paintContainer(polygonSpriteBatch, cameraDrawPosition);
                    }
                }
            }

        }
    }

    /**
     * Draws the skeleton and collision, then three passes over the slots (locks, contents, then
     * costs and timers), so every timer draws above every slot's contents.
     */
    public void paintContainer(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPosition) {
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton, cameraDrawPosition);

        collision.paint(polygonSpriteBatch, cameraDrawPosition);

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);
            slot.paintLock(polygonSpriteBatch, cameraDrawPosition);
        }

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);
            slot.paint(polygonSpriteBatch, cameraDrawPosition);
        }

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);
            slot.painntCostAndTimers(polygonSpriteBatch, cameraDrawPosition);
        }
    }


    /**
     * Builds a box centred on position from the collision size, or from the animation size when
     * there is no collision. Example: x 1000, width 200 and scaleX 0.5 give left 950 and right
     * 1050. Bottom is the larger Y.
     */
    @Override
    public void updateObjectBounds() {
        //overridden this function
        if (collision != null) {
            left = position.x - collision.getWidth() * this.getScaleX() / 2;
            right = position.x + collision.getWidth() * this.getScaleX() / 2;
            top = position.y - collision.getHeight() * this.getScaleY() / 2;
            bottom = position.y + collision.getHeight() * this.getScaleY() / 2;
        } else if (animation != null) {
            left = position.x - animation.getWidth() * this.getScaleX() / 2;
            right = position.x + animation.getWidth() * this.getScaleX() / 2;
            top = position.y - animation.getHeight() * this.getScaleY() / 2;
            bottom = position.y + animation.getHeight() * this.getScaleY() / 2;
        }

    }

    @Override
    public void animationStateComplete(int animID) {

        // A finished click animation returns to the idle state chosen in parseAnimToSet.
        if(animID == ANIM_CLICK){
            animation.setState(ANIM_IDLE, false, -1);
        }

        // A finished shake resets rotation and scale and puts the shaken bone back where it
        // started.
        if(animID == Constants.ANIM_SHAKE_HURT){
            rotation = 0;
            shakingOnHurt = false;
            hurtShakeScale = 1;
            if(currentBoneToShake != null) {
                currentBoneToShake.setX(boneToShakeStartX);
                currentBoneToShake.setY(boneToShakeStartY);
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {

        // Track 11 ends the closed state; track 9 spawns a FOOD_SPAWN VFX on the cover's "vfx"
        // bone.
        if(trackIndex == 11){
            showCLosedContainer = false;
        }

        if(trackIndex == 9){
            VFX.createVFX(VFX.FOOD_SPAWN, vfxBone, false, 1, this);

        }
    }

    @Override
    public void onExternalEvent(int msgType, Entity entity) {
        super.onExternalEvent(msgType, entity);

        // player reached the destination
        if(msgType == 622){
            // The cast expects the sender of this message to be a DestinationPoint.
            DestinationPoint pt = (DestinationPoint) entity;
            clickX = pt.clickX;
            clickY = pt.clickY;
            onPlayerReached();
        }

    }

    /**
     * Runs the action named by tapAction at the stored click point; the checks run one after
     * another and only the cook branch can return early.
     */
    private void onPlayerReached() {
        //check for tap action

        if ("cook".equals(containerInfo.tapAction)) {

            // Cooked or burned food is picked up first; only when nothing was picked up does the
            // station try to take a raw food from the player's hands, returning if it took one.
            boolean sending = sendCookedFoodToPlayer(clickX, clickY);
            if (!sending && checkForRecievingRawFood(clickX, clickY)) {
                return;
            }

        }

        if ("modifyFood".equals(containerInfo.tapAction)) {
            modifyPlayerFood();
            ViewGameplay.getPlayer().checkForCustomerHandWave();
        }

        if (containerInfo.tapAction.equals("sendFoodToPlayer")) {
            ViewGameplay.getPlayer();
            sendFoodToPlayer();
        }

        if (containerInfo.tapAction.equals("createFood")) {

            // With children, every free child slot gets a new order of this food; the loop ends
            // when getAppropriateSlotFromConnectedContainers finds no free slot. Without children
            // the food goes straight to the player.
            if (containersToSendFoodItemTO != null) {
                ContainerSlot slot = getAppropriateSlotFromConnectedContainers(foodToProduce);

                while (slot != null) {

                    CafeFoodOrder foodOrder = CafeFoodOrder.createFoodOrder(foodToProduce, position, 0, 6);

                    if (containersToSendFoodItemTO != null) {
                        slot.getContainer().receiveFood(foodOrder, slot, cookingSound);

                        CafeFoodContainer container = slot.getContainer();
                        // The making animation plays here when a filled child is a cooking
                        // station.
                        if (container.containerInfo.tapAction.equals("cook") && makingAnimation > 0) {
                            animation.setState(makingAnimation, true, -1);
                        }
                    }

                    slot = getAppropriateSlotFromConnectedContainers(foodToProduce);
                }

            } else {
                createAndSendFoodToPlayer();
            }
        }
    }

    /**
     * In the left hand only the first compatible food gets this stage, and the method returns;
     * when none is found there, every compatible food in the right hand gets it.
     */
    private void modifyPlayerFood() {
        Player player = ViewGameplay.getPlayer();
        ArrayList<CafeFoodOrder> foods = player.leftHand.getFoods();
        for (int i = 0; i < foods.size(); i++) {
            CafeFoodOrder order = foods.elementAt(i);

            if(order.isCompatibleWithStage(itemID)){
                order.addStage(containerInfo.itemID);
                // Null keeps the default animation for the new stage list.
                order.setAnimAccToStages(null);
                return;
            }
        }

        foods = player.rightHand.getFoods();
        for (int i = 0; i < foods.size(); i++) {
            CafeFoodOrder order = foods.elementAt(i);

            if(order.isCompatibleWithStage(itemID)){
                order.addStage(containerInfo.itemID);
                order.setAnimAccToStages(null);
            }
        }
    }

    /**
     * Needs a clicked slot that is empty, then moves the first compatible food from the left hand,
     * else from the right, into it. Returns true only when a food was moved.
     */
    private boolean checkForRecievingRawFood(float x, float y) {
        Player player = ViewGameplay.getPlayer();
        ContainerSlot containerSlot = getClickedSlot(x, y);
        if(containerSlot==null){
            return false;
        }
        if(containerSlot.isOccupied()){
            return false;
        }

        ArrayList<CafeFoodOrder> foods = player.leftHand.getFoods();
        for (int i = 0; i < foods.size(); i++) {
            CafeFoodOrder order = foods.elementAt(i);
            if(order.isCompatibleWithStage(itemID)){
                player.removeFoodFromHand(order);
                receiveFood(order, containerSlot, cookingSound);
                return true;
            }
        }

        foods = player.rightHand.getFoods();
        for (int i = 0; i < foods.size(); i++) {
            CafeFoodOrder order = foods.elementAt(i);
            if(order.isCompatibleWithStage(itemID)){
                player.removeFoodFromHand(order);
                receiveFood(order, containerSlot, cookingSound);
                return true;
            }
        }

        return false;
    }

    /**
     * Only active, occupied slots whose food is cooking or burning count.
     */
    public boolean isAnyFoodCooking() {
        if(containerSlots==null) return false;

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);
            if(slot.isActive && slot.isOccupied() && (slot.occupyingFood.isCooking() || slot.occupyingFood.isBurning())){
                return true;

            }
        }

        return false;
    }

    /**
     * Needs a free hand and food in the clicked slot. Ready food goes to the hand with the "hand"
     * animation and its cooking is stopped; burned food goes with "burned_hand". Food still
     * cooking stays and false is returned.
     */
    private boolean sendCookedFoodToPlayer(float x, float y) {
        Player player = ViewGameplay.getPlayer();
        boolean anyHandFree = player.isAnyHandFree();
        if(anyHandFree == false){
            return false;
        }

        ContainerSlot slot = getClickedSlot(x, y);
        if(slot==null){
           return false;

        }

        CafeFoodOrder food = slot.occupyingFood;
        if(food==null){
            return false;

        }
        if(!food.isCooking() && !food.isBurned()) {
            // The food is detached from the station before the player takes it, so the two don't
            // both hold it.
            food.breakFromParent();
            food.setAnimAccToStages("hand");
            player.pickUpFood(food);
            slot.freeSlot();
            food.stopCooking();
            return true;
        }else if(food.isBurned()){
            food.breakFromParent();
            food.setAnimAccToStages("burned_hand");
            player.pickUpFood(food);
            slot.freeSlot();
            return true;

        }else{
            return false;
        }

    }

    /**
     * Finds the slot in three passes. Quick shop stations, and children of one, return the first
     * occupied slot that is not cooking wherever the click was. Next comes an occupied slot whose
     * food contains the point. Last comes the slot whose bone gives the smallest
     * Utility.getSquareDistanceBetweenTwoPoints value below 99999, whether it is occupied or
     * active or not.
     */
    private ContainerSlot getClickedSlot(float x, float y) {
        if(containerInfo.showInQuickShop || (parentContainer != null && parentContainer.containerInfo != null && parentContainer.containerInfo.showInQuickShop)){
            for (int i = 0; i < containerSlots.size(); i++) {
                ContainerSlot containerSlot = containerSlots.elementAt(i);
                if (containerSlot.isOccupied() && !containerSlot.occupyingFood.isCooking()) {
                    return containerSlot;
                }
            }
        }

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot containerSlot = containerSlots.elementAt(i);
            if(containerSlot.isOccupied() && containerSlot.occupyingFood.collision.isCollisionWithPoint(x, y)){
                return containerSlot;
            }
        }

        // Slots with a value of 99999 or more are never picked, so the result can be null.
        float nearestDIst = 99999;

        ContainerSlot nearestEmptySlot = null;

        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot containerSlot = containerSlots.elementAt(i);

            float dist = Utility.getSquareDistanceBetweenTwoPoints(x, y, containerSlot.bone.getWorldX(), containerSlot.bone.getWorldY());

            if(dist<nearestDIst){
                nearestEmptySlot = containerSlot;
                nearestDIst = dist;
            }

        }

        return nearestEmptySlot;

    }

    /**
     * Reuses the click point stored when the player arrived.
     */
    private void sendFoodToPlayer() {
        sendCookedFoodToPlayer(clickX, clickY);
    }

    /**
     * With a free hand the player gets a new order straight away; with both hands full the dustbin
     * tutorial plays instead.
     */
    private void createAndSendFoodToPlayer() {
        Player player = ViewGameplay.getPlayer();

        boolean anyHandFree = player.isAnyHandFree();

        if(anyHandFree) {
            CafeFoodOrder foodOrder = CafeFoodOrder.createFoodOrder(foodToProduce, position, 100.0f, CafeFoodOrder.STATUS_PICKED_UP);
            foodOrder.setAnimAccToStages("hand");
            player.pickUpFood(foodOrder);
        }else{
            TutorialHand2.getInstance().playDustbinTutorial();
            return;
        }
    }


    /**
     * Returns the first slot whose coin panel contains the point, and null when there are no
     * slots.
     */
    private ContainerSlot getClickedContainerSlot_coinPanel(float x, float y){
        for (int i = 0; containerSlots != null && i < containerSlots.size(); i++) {
            ContainerSlot containerSlot = containerSlots.elementAt(i);
            if(containerSlot!=null && containerSlot.isClickedOnCoinPanel(x, y)){
                return containerSlot;
            }
        }
        return null;
    }

    /**
     * Handles a click in a fixed order. A hit on a coin panel moves the point to that slot. Ready
     * food in a child takes the click, then a tap on a locked slot does. Otherwise the station
     * shakes (the parent does, for a child), sends the player to a destination and uses up the
     * glow.
     */
    @Override
    public void onClick(float x, float y) {
        ContainerSlot containerSlot = getClickedContainerSlot_coinPanel(x, y);
        if(containerSlot!=null){
            x = containerSlot.position.x;
            y = containerSlot.position.y;
        }

        // Ready food in a child takes the click: the child handles it at that slot's position and
        // nothing else runs here.
        if(containersToSendFoodItemTO != null) {
            for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
                CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
                ContainerSlot slot = container.getSlotWithReadyFood();
                if(slot!=null) {
                    container.onClick(slot.position.x, slot.position.y);
                    return;
                }
            }
        }

        if(checkForSlotUpgrade(x, y)){
            return;
        }

        if(parentContainer != null){
            parentContainer.startShakeHurt();
        }else {
            startShakeHurt();
        }

        // The player's target is the nearest waitress point, optionally moved to the slot's X,
        // plus the config offsets; the item target is the slot bone, the food in it, or the
        // station's position.
        Point playerDestinationPoint = getClosestToPlayerWaitressDestPoint();
        playerDestX = playerDestinationPoint.x;
        playerDestY = playerDestinationPoint.y;

        Point itemDestination = position;

        ContainerSlot clickedSlot = getClickedSlot(x, y);

        if(clickedSlot!=null){
            itemDestination = new Point(clickedSlot.bone.getWorldX(), clickedSlot.bone.getWorldY());

            if(clickedSlot.isOccupied()){
                itemDestination.set(clickedSlot.occupyingFood.position);
            }
        }

        if(clickedSlot!=null && containerInfo.useSlotXForWaitressDestination){
            playerDestX = clickedSlot.bone.getWorldX();
        }

        playerDestX = playerDestX + containerInfo.waitressDestinationOffsetX;
        playerDestY = playerDestY + containerInfo.waitressDestinationOffsetY;

        ViewGameplay.getPlayer().setDestinationPosition(playerDestX, playerDestY, this, true, itemDestination.x, itemDestination.y, x, y);


        if (containerInfo.clickAnim != null) {
            animation.setState(ANIM_CLICK, true, 1);
        }
        // At a budget of zero the glow VFX is removed for good; otherwise it is only hidden until
        // the next order.
        if(glowVFX != null && showGlowVFX){
            if(this.noOfTimesToShowGlowVFX == 0){
                glowVFX.setRemove(true);
                glowVFX = null;
            }else{
                showGlowVFX=false;
            }
        }

        if(parentContainer!=null){
            parentContainer.checkForGlowVFXContainer();
        }
    }

    /**
     * The glow handling from onClick, run on the parent when one of its children is clicked.
     */
    private void checkForGlowVFXContainer() {
        if(glowVFX != null && showGlowVFX){
            if(this.noOfTimesToShowGlowVFX == 0){
                glowVFX.setRemove(true);
                glowVFX = null;
            }else{
                showGlowVFX=false;
            }
        }
    }

    /**
     * Moves ready food from the clicked slot into a free child slot, skipping food that is cooking
     * or burned, and frees the source slot; with no clicked slot it makes a new order of this food
     * for a child.
     */
    private void createAndSendFoodToOtherContainer(float x, float y, Sound cookingSound) {

        ContainerSlot slot = getClickedSlot(x, y);
        if (slot != null) {
            CafeFoodOrder foodOrder = slot.occupyingFood;
            if(foodOrder==null || foodOrder.isCooking() || foodOrder.isBurned()){
                return;
            }

            ContainerSlot recievingSlot = getAppropriateSlotFromConnectedContainers(foodOrder.foodInfo.name);
            if (recievingSlot != null) {
                foodOrder.breakFromParent();
                recievingSlot.getContainer().receiveFood(foodOrder, recievingSlot, cookingSound);
                slot.freeSlot();
            }
        } else {
            ContainerSlot recievingSlot = getAppropriateSlotFromConnectedContainers(foodToProduce);
            if (recievingSlot != null) {
                CafeFoodOrder foodOrder = CafeFoodOrder.createFoodOrder(foodToProduce, position, 100.0f, 6);
                recievingSlot.getContainer().receiveFood(foodOrder, recievingSlot, cookingSound);
            }

        }
    }

    /**
     * Puts the order into the slot, adds this station's stage, sets its animation and draw order,
     * and starts cooking at cook stations. When auto fill is on here or on the parent, the first
     * fill of each slot cooks in 0.1 instead of cookingTime.
     */
    private void receiveFood(CafeFoodOrder foodOrder, ContainerSlot slot, Sound cooking) {
        float cookingTime = this.cookingTime;

        if(containerInfo.autoFill || (parentContainer !=null && parentContainer.containerInfo.autoFill)){
            if(slot.instantAutoFillDone == false){
                slot.instantAutoFillDone = true;
                cookingTime = 0.1f;
            }
        }

        slot.occupyingFood = foodOrder;
        // The food becomes a child of the station, and also of the slot's draw slot when there is
        // one, so it draws with the skeleton.
        addChild(foodOrder);
        if(slot.slotDraw != null){
            addSlotChild(slot.slotDraw, foodOrder);
        }
        if(foodOrder.useContainerParentBone()) {
            foodOrder.parentBone = slot.bone;
        }

        foodOrder.addStage(containerInfo.itemID);
        foodOrder.setAnim(containerInfo);
        // Food is drawn just above the station. Example: a station order of 5 and a food order of
        // 3 give 5.3.
        foodOrder.drawOrder = drawOrder + foodOrder.drawOrder/10;


        if(containerInfo.tapAction.equals("cook")) {
            foodOrder.startCooking(this, cookingTime, burningTime, slot.timerBone, cooking, slot.readyBone);

            if(makingAnimation > 0) {
                animation.setState(makingAnimation, true, -1);
            }
        }
        if(enableFoodCollision) {
            foodOrder.setClickable(true, this);
        }
    }

    /**
     * Returns the first free active slot across the children, in list order. The children list
     * must not be null, and the food name is passed on but not used to pick a slot.
     */
    private ContainerSlot getAppropriateSlotFromConnectedContainers(String foodToProduce) {


        for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
            CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
            ContainerSlot slot = container.getAppropriateSlot(foodToProduce);
            if(slot!=null && !slot.isOccupied()){
                return slot;
            }

        }

        return null;

    }

    private ContainerSlot getAppropriateSlot(String foodToProduce) {
        return getEmptySlot();

    }

    /**
     * Returns the first active slot whose food is not cooking; burned food counts as ready.
     */
    private ContainerSlot getSlotWithReadyFood() {
        for (int i = 0; i < containerSlots.size(); i++) {
            ContainerSlot slot = containerSlots.elementAt(i);
            if(!slot.isActive) continue;
            if(slot.occupyingFood!=null && !slot.occupyingFood.isCooking()){
                return slot;
            }
        }

        return null;
    }
    /**
     * Returns the first active slot with no food, or null when all are full.
     */
    private ContainerSlot getEmptySlot() {
        ArrayList<ContainerSlot> containerSlotArrayList = containerSlots;
        for(int i=0;i< containerSlots.size(); i++) {
            ContainerSlot containerSlot = containerSlots.elementAt(i);
            if(!containerSlot.isActive) continue;

            if (containerSlot.occupyingFood == null) {
                return containerSlot;
            }
        }
        return null;
    }

    /**
     * Never handles the tap while the animation is forced, or on quick shop or child stations.
     * Otherwise a tap whose nearest slot is inactive goes to that slot's onTap and the click ends
     * there.
     */
    private boolean checkForSlotUpgrade(float x, float y) {
        if(forceAnimation){
            return false;
        }

        if(containerInfo.showInQuickShop || parentContainer != null){
            return false;
        }

        ContainerSlot containerSlot = getClickedSlot(x, y);
        if (containerSlot != null && !containerSlot.isActive) {
            containerSlot.onTap();
            return true;
        }
        return false;
    }

    private float playerDestX;
    private float playerDestY;
    /**
     * Multiplies the root scale in updateAnimationAndCollision; it is 1 outside a shake.
     */
    private float hurtShakeScale;
    private boolean shakingOnHurt;
    /**
     * Where the shaken bone sat before the shake; both shake start and shake end restore it.
     */
    private float boneToShakeStartX;
    private float boneToShakeStartY;
    private Bone currentBoneToShake;
    private float hurtShakeStartRotation;
    /**
     * A separate skeleton plays the shake; its "shake" bone is sampled each frame and copied onto
     * this station.
     */
    private SpineSkeleton shakeHurtSpineSkeleton;
    private Bone shakeHurtBoneOnShakeSkeleton;


    @Override
    public String toString() {
        if(containerInfo!=null) {
            return super.toString() + " " + containerInfo.itemID;
        }else{
            return super.toString();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * -999 tells the main overload to go up one level and save it.
     */
    public void upgrade() {
        upgrade(true, -999);
    }

    private void loadShake() {
        BitmapCacher.loadShakeHurtSkeleton();
        shakeHurtSpineSkeleton = new SpineSkeleton(this, BitmapCacher.shakeHurtSkeletonResource);
        shakeHurtSpineSkeleton.setAnimation(Constants.ANIM_SHAKE_HURT, 1);

        shakeHurtBoneOnShakeSkeleton = shakeHurtSpineSkeleton.skeleton.findBone("shake");
        // Starts at 1 so the scale in updateAnimationAndCollision is unchanged before any shake.
        hurtShakeScale = 1;

    }
    /**
     * Keeps the shake skeleton on the station's position, scale and mirrored flip. During a shake,
     * the root's world position minus the shake bone's world position is added to the root bone's
     * start. Example: root at (500,300) and shake bone at (495,302) add (5,-2). The change in the
     * bone's rotation adds to rotation, and its scale becomes hurtShakeScale.
     */
    private void updateShakeHurt() {

        if(animation==null || animation.skeletonAnimation == null) return;

        shakeHurtSpineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        shakeHurtSpineSkeleton.skeleton.setFlipX(!animation.skeletonAnimation.skeleton.getFlipX());
        shakeHurtSpineSkeleton.skeleton.setX(position.x);
        shakeHurtSpineSkeleton.skeleton.setY(position.y);
        shakeHurtSpineSkeleton.updateFrame();

        if (shakingOnHurt) {

            float posA_x = shakeHurtBoneOnShakeSkeleton.getWorldX();
            float posA_y = shakeHurtBoneOnShakeSkeleton.getWorldY();

            float posB_x = shakeHurtSpineSkeleton.skeleton.getRootBone().getWorldX();
            float posB_y = shakeHurtSpineSkeleton.skeleton.getRootBone().getWorldY();

            float deltaMovementX = posB_x - posA_x;
            float deltaMovementY = posB_y - posA_y;

            float deltaRotation = hurtShakeStartRotation - shakeHurtBoneOnShakeSkeleton.getWorldRotationX();

            rotation += deltaRotation;

            currentBoneToShake.setX(boneToShakeStartX + deltaMovementX);
            currentBoneToShake.setY(boneToShakeStartY + deltaMovementY);

            hurtShakeScale = shakeHurtBoneOnShakeSkeleton.getScaleX();

        }
    }

    /**
     * Does nothing unless the config sets wobble. It records the starting rotation and root bone
     * position, then restarts the shake animation.
     */
    public void startShakeHurt() {

        if(containerInfo.wobble == false) return;

        hurtShakeStartRotation = shakeHurtBoneOnShakeSkeleton.getWorldRotationX();
        Bone playerRootBone = animation.skeletonAnimation.skeleton.getRootBone();

        // A shake already running is put back to its start first, so the new start isn't captured
        // mid-shake and offsets don't pile up.
        if(shakingOnHurt && currentBoneToShake!=null) {
            currentBoneToShake.setX(boneToShakeStartX);
            currentBoneToShake.setY(boneToShakeStartY);
        }

        currentBoneToShake = playerRootBone;

        boneToShakeStartX = playerRootBone.getX();
        boneToShakeStartY = playerRootBone.getY();

        shakeHurtSpineSkeleton.setAnimation(Constants.ANIM_SHAKE_HURT, 1);
        shakingOnHurt = true;

    }

    @Override
    public void initialize() {

    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * A hit on a coin panel counts as a hit even outside the skeleton, so such clicks still reach
     * onClick.
     */
    @Override
    public boolean isCollisionWithPoint(float x, float y) {
        ContainerSlot containerSlot = getClickedContainerSlot_coinPanel(x, y);
        if(containerSlot!=null){
            return true;
        }

        return collision.isCollisionWithPoint(x, y);
    }

    /**
     * -999 raises the level by one; any other value sets it. A level past the bone list is
     * clamped. Example: 3 bone lists and level 5 give 2. Slots, animation and making animation are
     * refreshed for the new level, then children that can still upgrade each go up by one.
     */
    public void upgrade(boolean saveToStorage, int upgradeLevel){

        if(upgradeLevel == -999) {
            this.upgradeLevel += 1;
        }else{
            this.upgradeLevel = upgradeLevel;
        }
        if(this.upgradeLevel >= containerInfo.bones.length){
            Debug.print("CRASH AVERTED: " + containerInfo + ", upgrade: " + this.upgradeLevel + ",  bones: " + containerInfo.bones.length);
            this.upgradeLevel = containerInfo.bones.length-1;
        }
        if (containerInfo.totalNoOfBones != null) {
            setSlotAttributes(containerInfo, this.upgradeLevel);
            animation.setState(containerInfo.animation[this.upgradeLevel], false, -1);
            makingAnimation = containerInfo.makingAnimation[this.upgradeLevel];

        } else {
            if(containerInfo.noOfLevels>1) {
                animation.setState(containerInfo.animation[this.upgradeLevel], false, -1);
                makingAnimation = containerInfo.makingAnimation[this.upgradeLevel];

            }

        }

        // Only saved when asked; the sync in onCreatedAllObjects passes false.
        if(saveToStorage) {
            Storage.saveData("upgradeLevel_" + itemID, "" + this.upgradeLevel);
        }

        if(containersToSendFoodItemTO!=null){
            for (int i = 0; i < containersToSendFoodItemTO.size(); i++) {
                CafeFoodContainer container = containersToSendFoodItemTO.elementAt(i);
                if (container.canUpgade()) {
                    container.upgrade(false, -999);
                }


            }
        }
    }

    /**
     * Each food is detached, marked for removal and taken out of
     * CafeFoodOrder.activeFoodsInEnviroment, and its slot is freed; with no slots nothing happens.
     */
    public void removeFoods() {
        for (int i = 0; containerSlots != null && i < containerSlots.size(); i++) {
            ContainerSlot containerSlot = containerSlots.elementAt(i);
            CafeFoodOrder foodOrder  = containerSlot.occupyingFood;
            if(foodOrder!=null){
                foodOrder.breakFromParent();
                foodOrder.setRemove(true);

                containerSlot.freeSlot();

                CafeFoodOrder.activeFoodsInEnviroment.removeElement(foodOrder);
            }

        }

    }
}
