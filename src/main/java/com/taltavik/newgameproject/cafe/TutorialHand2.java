/*
 * Runs a tutorial hand, a Spine entity added to PolygonMap, that on each update picks the entity
 * the player should use next and jumps to its position. Targets go in priority order: dustbin for
 * burned food, the order matching held food, the next container for held food, dustbin when both
 * hands are full, then food in the scene, containers for open panel orders, waiting customers and
 * free tables. A shared wait timer controls switching: a new target is taken only while the timer
 * is inactive, and taking one restarts it. Other code drives the hand through the force, idle,
 * dustbin, click and stop methods. hidePermanent shuts off both update and paint.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialHand2 extends GameObject {
    /**
     * setDefaultTimes uses these: DEFAULT_IDLE_TIME for the player's idle tutorial timer and
     * DEFAULT_TUT_AFTER_CLICK_TIME for the wait timer.
     */
    public static float DEFAULT_IDLE_TIME = 250f;
    public static float DEFAULT_TUT_AFTER_CLICK_TIME = 4f;

    /**
     * Hash of "idle"; it is the only animation state that update sets.
     */
    public static final int TAP = PlatformService.getHashCode("idle");
    public static final int ARROW = PlatformService.getHashCode("arrow");
    public static final int ARROW_DO_IT = PlatformService.getHashCode("arrowDoIt");

    /**
     * When set, forceShowTutorial does nothing and the constructor leaves force-click mode off.
     */
    public static boolean turnOffTutorial_debug = false;
    /**
     * Set by every constructor call, so getInstance returns the most recently built hand until
     * _deallocateStatic clears it.
     */
    private static TutorialHand2 instance;
    /**
     * Current target; update copies its position every frame, and null means nothing is pointed
     * at.
     */
    public Entity entityToPointAt;
    /**
     * isActive gates both update and paint beyond the timer; hide only suppresses drawing.
     */
    public boolean hide, isActive;
    /**
     * In idle mode, playerClicked also deactivates the hand instead of only hiding it.
     */
    private boolean isIdleMode;
    /**
     * While active it blocks target changes in update; it is replaced outright by setDefaultTimes.
     */
    private Timer tutorialWaitTimer;

    public boolean forceClickMode;
    private boolean hidePermanent;
    public String tag;

    public static TutorialHand2 getInstance() {
        return instance;
    }

    public static void _deallocateStatic() {
        instance = null;
    }

    /**
     * The constructor stores the instance; adding it to PolygonMap's entity list puts it among the
     * map's entities.
     */
    public static TutorialHand2 createInstance() {
        TutorialHand2 tutorialHand;
        tutorialHand = new TutorialHand2();
        PolygonMap.getInstance().addToEntityList(tutorialHand);
        return tutorialHand;
    }

    public TutorialHand2() {
        super(-1);
        this.animation = new SkeletonAnimation(this, BitmapCacher.tutorialHand);
        instance = this;
        drawOrder = baseDrawOrder = 100f;
        // The wait time comes from the current level and the timer starts at once, so the first
        // target is chosen only after it runs out.
        tutorialWaitTimer = new Timer(LevelInfo.getCurrentLevel().tutorialAfterClickTime);
        activate(false);
        collision = new CollisionSpine(((SkeletonAnimation) animation).skeletonAnimation.skeleton);
        tutorialWaitTimer.activate();
        if(LevelInfo.getCurrentLevel().forceTutorial()){
            forceClickMode = true;
            if(turnOffTutorial_debug){
                forceClickMode = false;
            }
        }

        hidePermanent = false;
        tag = "";
    }

    @Override
    public void initialize() {
    }

    /**
     * The timer advances even while the hand is inactive, so it can expire in the background. Any
     * exception is printed and swallowed, so a failed lookup does not escape update.
     */
    @Override
    public void update() {
        if(hidePermanent){
            return;
        }
        try {
            // Deactivating the finished timer is what reopens target switching below.
            if (tutorialWaitTimer.update()) {
                tutorialWaitTimer.deactivate();
            }
            if (!isActive) {
                return;
            }

            Entity entity = findWhereTokeepTutorialHand();
            // isPointingAtDustbin is true when the current target is not the dustbin, so with no
            // candidate the hand hides unless it is on the dustbin.
            if (entity == null && isPointingAtDustbin()) {
                hide = true;
            } else if (!tutorialWaitTimer.isActive() && newEntityChosen(entity)) {
                hide = false;
                entityToPointAt = entity;
                tutorialWaitTimer.activate();
            }

            if (entityToPointAt != null) {
                position.x = Utility.lerp(position.x, entityToPointAt.position.x, 1f);
                position.y = Utility.lerp(position.y, entityToPointAt.position.y, 1f);
                ((SkeletonAnimation) animation).setState(TAP, false, -1);
            }
            ((SkeletonAnimation) animation).skeletonAnimation.skeleton.getRootBone().setScale(0.5f);
            // The pose is updated first so the collision boxes follow this frame's skeleton.
            animation.updateFrame();
            collision.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identity check against the dustbin singleton; a null target also yields true.
     */
    private boolean isPointingAtDustbin() {
        return CafeDustBin.getInstance() != entityToPointAt;
    }

    /**
     * Once the hand points at the dustbin, this never allows a switch, so only playerClicked,
     * forceShowTutorial or a hide clears it.
     */
    private boolean newEntityChosen(Entity entity) {
        if (CafeDustBin.getInstance() == entityToPointAt) {
            return false;
        }
        return entityToPointAt != entity;
    }


    private Entity findWhereTokeepTutorialHand() {
        Player player = ViewGameplay.getPlayer();
        // Burned food outranks everything, and the right hand is checked for a matching order
        // before the left.
        if (player.rightHand.getFoodCount() > 0 || player.leftHand.getFoodCount() > 0) {
            //Player is holding burned food. place in dustbin.
            if (player.isHoldingBurnedFood()) {
                return CafeDustBin.getInstance();
            }
            CafeFoodOrder tmpFOF = player.rightHand.getMatchingFoodOrder();
            if (tmpFOF != null) {
                return tmpFOF;
            }

            tmpFOF = player.leftHand.getMatchingFoodOrder();
            if (tmpFOF != null) {
                return tmpFOF;
            }

            // Passing false lets food with no matching panel order still lead to a container for
            // its next stage.
            Entity tmpContainer = checkPlayerHandsForNextContainer(player, false);
            if (tmpContainer != null) {
                return tmpContainer;
            }


            // With both hands full and no order or container to use, discarding is the only
            // suggestion.
            if (!player.rightHand.hasFreeSpace() && !player.leftHand.hasFreeSpace()) {
                return CafeDustBin.getInstance();
            }

            Entity otherFoodSearch = findWhereTokeepTutorialHand_OtherFoodSearch();
            if (otherFoodSearch != null) {
                return otherFoodSearch;
            }

        } else {// player doesn't have food

            Entity otherFoodSearch = findWhereTokeepTutorialHand_OtherFoodSearch();
            if (otherFoodSearch != null) {
                return otherFoodSearch;
            }
        }
        return null;
    }

    /**
     * Checks the left hand, then the right, and returns the first container found. If a panel
     * order contains the held food, the stage at index equal to the food's progress size is next:
     * two completed stages select stage index 2. Otherwise, unless checkOnlyNextContainer is true,
     * each comma-separated next stage is tried in order, so "a,b" tries a, then b.
     */
    public Entity checkPlayerHandsForNextContainer(Player player, boolean checkOnlyNextContainer) {
        CafeFoodOrder foodOrder = null;

        if (player.leftHand.getFoodCount() > 0) {

            ArrayList<CafeFoodOrder> foodInHand = player.leftHand.getFoods();
            for (int i = 0; i < foodInHand.size(); i++) {

                foodOrder = foodInHand.elementAt(i);

                CafeFoodOrder superfood = FoodOrderPanel.getSuperSetFoodInPanel(foodOrder);
                if (superfood != null) {
                    Entity container = CafeFoodContainer.getContainer_forTutorial(superfood.currentStageProgress.elementAt(foodOrder.currentStageProgress.size()));
                    if (container != null) {
                        return container;
                    }
                } else {//superfood==null
                    if (!checkOnlyNextContainer) {

                        String nextStage = foodOrder.getNextStage();
                        String nextStages[] = nextStage.split(",");
                        for (int j = 0; j < nextStages.length; j++) {
                            Entity container = CafeFoodContainer.getContainer_forTutorial(nextStages[j]);
                            if (container != null) {
                                return container;
                            }
                        }
                    }
                }
            }
        }
        if (player.rightHand.getFoodCount() > 0) {

            ArrayList<CafeFoodOrder> foodInHand = player.rightHand.getFoods();
            for (int i = 0; i < foodInHand.size(); i++) {
                foodOrder = foodInHand.elementAt(i);
                CafeFoodOrder superfood = (FoodOrderPanel.getSuperSetFoodInPanel(foodOrder));
                if (superfood != null) {
                    Entity container = CafeFoodContainer.getContainer_forTutorial(superfood.currentStageProgress.elementAt(foodOrder.currentStageProgress.size()));
                    if (container != null) {
                        return container;
                    }

                } else {//superfood==null
                    if (!checkOnlyNextContainer) {

                        String nextStage = foodOrder.getNextStage();
                        String nextStages[] = nextStage.split(",");
                        for (int j = 0; j < nextStages.length; j++) {
                            Entity container = CafeFoodContainer.getContainer_forTutorial(nextStages[j]);
                            if (container != null) {
                                return container;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches in order: food in the scene that belongs to a panel order, containers that make
     * panel orders whose tick is not playing, tables of customers waiting to order, then a free
     * table when customers do not sit automatically.
     */
    private Entity findWhereTokeepTutorialHand_OtherFoodSearch() {
        ArrayList<CafeFoodOrder> activeFoodsInEnviroment = CafeFoodOrder.activeFoodsInEnviroment;
        for (int i = 0; activeFoodsInEnviroment != null && i < activeFoodsInEnviroment.size(); i++) {//Food On Environment -> Container
            CafeFoodOrder temp = activeFoodsInEnviroment.elementAt(i);
            if (FoodOrderPanel.getSuperSetFoodInPanel(temp) != null) {
                // A cooking food ends the whole search with null, so no later source is considered
                // while it cooks.
                if (temp.isCooking()) {
                    return null;
                } else {
                    return temp;
                }
            }
        }
        ArrayList<FoodOrderPanel> foodOrderPanelArrayList = FoodOrderPanel.foodOrderPanelArrayList;
        for (int i = 0; foodOrderPanelArrayList != null && i < foodOrderPanelArrayList.size(); i++) {//Food Order Panel
            FoodOrderPanel foodOrderPanel = foodOrderPanelArrayList.elementAt(i);
            ArrayList<CafeFoodOrder> cafeFoodOrderArrayList = foodOrderPanel.cafeFoodOrderArrayList;
            for (int j = 0; j < cafeFoodOrderArrayList.size(); j++) {//CafeFoodOrders
                CafeFoodOrder foodorder = cafeFoodOrderArrayList.elementAt(j);
                if (foodorder.isTickPlaying()) {
                    continue;
                } else {
                    CafeFoodContainer container = CafeFoodContainer.getContainerThatMakesFood(foodorder.foodInfo.name);
                    if (container != null) {
                        return container;
                    }
                }
            }
        }
        ArrayList<CornerCustomer> activeCustomers = CornerCustomer.activeCustomers;
        for (int i = 0; i < activeCustomers.size(); i++) {
            CornerCustomer customer = activeCustomers.elementAt(i);
            if (customer.isWaitingToGiveOrder()) {
                return customer.tableToSitAt;
            }
        }
        if (!Game.customerAutoSit && CafeTable.isAnyTableFree() && CafeCornerCustomerQueue.isAnyCustomerInLine()) {
            CafeTable tableFree = CafeTable.getTableWithSpace();
            // Keeping the current table while it still has space stops the hand from jumping
            // between free tables.
            if (entityToPointAt != null && entityToPointAt instanceof CafeTable) {
                CafeTable currentTable = ((CafeTable) entityToPointAt);
                if (currentTable.hasSpace()) {
                    return currentTable;
                }
            }
            return tableFree;
        }
        return null;
    }

    /**
     * True when either hand holds the given order, checking the left hand first.
     */
    private boolean matchesFoodInHand(Player player, CafeFoodOrder superfoodOrder) {
        if (player.leftHand.hasFood(superfoodOrder)) {
            return true;

        } else if (player.rightHand.hasFood(superfoodOrder)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect screenBox) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // All three flags must allow drawing: not permanently hidden, not hidden, and active.
        if(hidePermanent){
            return;
        }
        if (hide) {
            return;
        }
        if (!isActive) {
            return;
        }

        SpineSkeleton.paint(polygonSpriteBatch, ((SkeletonAnimation) animation).skeletonAnimation.skeleton, point);

        collision.paint(polygonSpriteBatch,point);

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void animationStateComplete(int typeHash) {

    }

    @Override
    public void animationEvent(int typeHash, float trackIndex, String event) {
    }

    public void show() {
        hide = false;
    }

    public void hide() {
        hide = true;
    }

    public void forceShowTutorial(float time) {
        forceShowTutorial(time,"");
    }
    /**
     * The timer gets the new duration but stays inactive and the target is cleared, so the next
     * update can pick a target at once. With tag "orderCall" and exactly one customer spawned so
     * far, the player's food is also cleared and movement stopped.
     */
    public void forceShowTutorial(float time,String tag) {
        if (turnOffTutorial_debug) {
            return;
        }

        activate(true);
        show();
        tutorialWaitTimer.reInitialize(time);
        tutorialWaitTimer.deactivate();
        entityToPointAt = null;
        isIdleMode = false;
        forceClickMode = true;
        this.tag = tag;
        if(tag.equals("orderCall") && CustomerSpawner.instance.getTotalCustomersSpawned() == 1) {
            ViewGameplay.getPlayer().removeAllFoods();
            ViewGameplay.getPlayer().stopMovement();
        }
    }

    public void stopTutorial() {
        activate(false);

    }

    /**
     * Nothing in this class resets hidePermanent, so update and paint stay off from here on.
     */
    public void stopTutorialPermantly() {
        activate(false);
        hidePermanent = true;
    }
    /**
     * Leaves the target and the timer unchanged, so pointing resumes under the current timer
     * state.
     */
    public void showIdleTutorial() {
        activate(true);
        isIdleMode = true;
        hide = false;

    }

    public void activate(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isIdleMode() {
        return isIdleMode;
    }

    /**
     * Restarting the timer with the target cleared makes the hand wait a full timer period before
     * pointing again; idle mode also deactivates it.
     */
    public void playerClicked() {
        if (isIdleMode) {
            activate(false);
        }
        entityToPointAt = null;
        tutorialWaitTimer.activate();
        hide = true;
        isIdleMode = false;
    }

    /**
     * With the dustbin as target, newEntityChosen refuses later switches, so the hand stays there
     * until cleared.
     */
    public void playDustbinTutorial() {
        activate(true);
        isIdleMode = true;
        hide = false;
        entityToPointAt = CafeDustBin.getInstance();
        tutorialWaitTimer.activate();
    }

    public boolean forceClickOnTutorial() {
        return forceClickMode;
    }

    /**
     * Any named bounding box on the hand counts as a hit, but only while a target is set.
     */
    public boolean isClickedOnTutorial(float touchX, float touchY) {
        if (entityToPointAt != null &&
                !((CollisionSpine)collision).collisionSpine.getCollidedBoundingBox(touchX, touchY).equals(""))
            return true;
        return false;
    }

    /**
     * Fresh timers replace the level-specific ones; the wait timer starts active, so the next
     * target waits for the full default time.
     */
    public void setDefaultTimes() {
        forceClickMode = false;
        tag = "";
        tutorialWaitTimer = new Timer(DEFAULT_TUT_AFTER_CLICK_TIME);
        ViewGameplay.getPlayer().idleTutorialTimer = new Timer(DEFAULT_IDLE_TIME);
        tutorialWaitTimer.activate();
    }

    @Override
    public void delayedUpdate() {
    }
}
