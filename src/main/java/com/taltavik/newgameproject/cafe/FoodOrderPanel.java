/*
 * Shows one cafe table's order bubble: a Spine skeleton whose "panelEnd" bone is stretched to fit
 * a column of food orders. addFood registers orders and opens the panel, update restacks them each
 * frame and eases the panel end toward the topmost one, and paint draws them with their timers. A
 * click sends the player to the table. On arrival, foods in either hand are matched against the
 * orders, and serveFood starts the tick animation. tickComplete later removes the order and pays
 * coins plus a combo bonus. A static list of every constructed panel backs the cross-panel
 * lookups.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CoinStack;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FoodOrderPanel extends GameObject {

    /**
     * State ids are hashes of the skeleton's animation names; isFoodAnim and
     * animationStateComplete compare animation.currentState against them.
     */
    private static final int ANIM_ORDER_BUBBLE_1_FOOD = PlatformService.getHashCode("idle");
    private static final int ANIM_ORDER_BUBBLE_EXIT = PlatformService.getHashCode("exit");
    private static final int ANIM_ORDER_BUBBLE_BLANK = PlatformService.getHashCode("blank");


    public CafeTable cafeTable;

    public ArrayList<CafeFoodOrder> cafeFoodOrderArrayList;

    private float playerDestX;
    private float playerDestY;
    private ComboText prevComboText;
    private float tempY;

    /**
     * Vertical space left between the top bound of one order and the next order stacked above it.
     */
    private static final int PANEL_GAP = 25;
    /**
     * Fraction of the remaining distance the panel end bone covers per update.
     */
    public static final float PANEL_LERP = 0.1f;
    private float firstFoodOffsetY=0;

    /**
     * Every panel registers itself here in its constructor, so getMatchingOrder and
     * getSuperSetFoodInPanel can search all tables' orders.
     */
    public static ArrayList<FoodOrderPanel> foodOrderPanelArrayList;
    private ArrayList<Timer> timersToPaint=null;

    /**
     * Anchors taken from the bubble skeleton's "1food".."4food" bones; only index 0 is read when
     * placing orders.
     */
    private Bone[] foodBones;
    private Bone coinBone ;
    private Bone panelEndBone ;
    /**
     * The skeleton is posed twice and collision refreshed before use, so bone world positions and
     * the hit area are valid from the first frame. The panel starts hidden until addFood opens it.
     */
    public FoodOrderPanel(CafeTable cafeTable) {
        super(-1);
        BitmapCacher.loadOrderBubble();

        animation = new SkeletonAnimation(this, BitmapCacher.orderBubble);

        Skeleton skeleton = ((SkeletonAnimation) animation).skeletonAnimation.skeleton;

        skeleton.findBone("bar");

        allMixing(0.5f);

        collision = new CollisionSpine(((SkeletonAnimation)animation).skeletonAnimation.skeleton);

        foodBones=new Bone[4];

        for (int i = 0; i < foodBones.length; i++) {
            foodBones[i]=skeleton.findBone((i+1)+"food");
        }
        // The coin bone belongs to the table's skeleton, not the bubble's, so coin stacks appear
        // at the table.
        coinBone=cafeTable.animation.skeletonAnimation.skeleton.findBone("coin");
        panelEndBone=((SkeletonAnimation) animation).skeletonAnimation.skeleton.findBone("panelEnd");

        animation.setState(ANIM_ORDER_BUBBLE_BLANK, false, -1);
        animation.updateFrame();
        animation.updateFrame();
        collision.update();

        hide = true;

        this.cafeTable = cafeTable;
        this.cafeFoodOrderArrayList = new ArrayList<>();

        if (foodOrderPanelArrayList == null)
            foodOrderPanelArrayList = new ArrayList<>();
        foodOrderPanelArrayList.addElement(this);
        this.timersToPaint=new ArrayList<>();

    }

    /**
     * Gives a crossfade of val seconds for each pair of the food-count animations, from more foods
     * to fewer, and from each of them to "exit".
     */
    private void allMixing(float val) {
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("4food","3food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("4food","2food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("4food","1food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("4food","exit",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("3food","2food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("3food","1food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("3food","exit",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("2food","1food",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("2food","exit",val);
        ((SkeletonAnimation)animation).skeletonAnimation.setMixingTime("1food","exit",val);
    }

    /**
     * Showing the panel starts the food animation and poses the skeleton twice, so bones are up to
     * date before the next update or paint.
     */
    public void openPanel() {
        SoundManager.play(926,false);
        hide = false;
        playFoodAnim();
        ((SkeletonAnimation) animation).updateFrame();
        ((SkeletonAnimation) animation).updateFrame();

    }


    @Override
    public void update() {

        // The combo-text timer is stopped as soon as it fires; tickComplete checks whether it is
        // still running.
        if (prevComboTextRemoveTimer.update()){
            prevComboTextRemoveTimer.deactivate();
        }

        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            CafeFoodOrder cafeFoodOrder = cafeFoodOrderArrayList.elementAt(i);

            // The first order sits on the first food bone. Each later order is placed above the
            // previous one: its y is the previous order's top bound minus PANEL_GAP, minus a
            // quarter of its own height, truncated to int. Example: previous top 300 and height 80
            // give 300 - 25 - 20 = 255.
            if(i==0) {
                cafeFoodOrder.targetPositionOnFoodPanel.set(
                        foodBones[i].getWorldX(),
                        foodBones[i].getWorldY()-firstFoodOffsetY);
            }else{
                int targetY= (int) (((int)(cafeFoodOrderArrayList.elementAt(i-1).getTopBoundForOrderPanel()-PANEL_GAP )-  cafeFoodOrder.getHeightForOrderPanel()/2/2));

                cafeFoodOrder.targetPositionOnFoodPanel.set(
                        foodBones[0].getWorldX(),
                        targetY);
            }

            // Order updates run after their targets are set, so each order moves toward this
            // frame's slot.
            cafeFoodOrder.update();
        }

        // Smaller y is higher, so the panel end aims 10 units above the topmost order's top bound
        // and moves a tenth of the way there each frame. Example: bone at 200 and target 100 give
        // 190. The world point is converted into the parent bone's local space, because setX and
        // setY take local coordinates.
        CafeFoodOrder lastFood = cafeFoodOrderArrayList.elementAtEnd();
        if (lastFood != null) {
            float targetY = lastFood.getTopBoundForOrderPanel() - 10; //const padding from last food
            float newY = Utility.lerp(panelEndBone.getWorldY(), targetY, PANEL_LERP);
            tempY = targetY;

            tempV.x = panelEndBone.getWorldX();
            tempV.y = newY;
            tempV = panelEndBone.getParent().worldToLocal(tempV);
            panelEndBone.setX(tempV.x);
            panelEndBone.setY(tempV.y);
        }
        ((SkeletonAnimation) animation).updateFrame();

        collision.update();
    }
    /**
     * Same stacking as update, but each order is snapped to its slot and updated twice. The panel
     * end jumps straight to its target instead of easing, so newly added orders appear in place.
     */
    private void initFoodPositions() {
        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            CafeFoodOrder cafeFoodOrder = cafeFoodOrderArrayList.elementAt(i);

            if(i==0) {
                cafeFoodOrder.targetPositionOnFoodPanel.set(
                        foodBones[i].getWorldX(),
                        foodBones[i].getWorldY()-firstFoodOffsetY);
            }else{
                int targetY= (int) (((int)(cafeFoodOrderArrayList.elementAt(i-1).getTopBoundForOrderPanel()-PANEL_GAP )-  cafeFoodOrder.getHeightForOrderPanel()/2/2));

                cafeFoodOrder.targetPositionOnFoodPanel.set(
                        foodBones[0].getWorldX(),
                        targetY);
            }

            cafeFoodOrder.setPositionToTargetBones();
            cafeFoodOrder.update();
            cafeFoodOrder.update();
        }

        CafeFoodOrder lastFood = cafeFoodOrderArrayList.elementAtEnd();
        if (lastFood != null) {
            float targetY = lastFood.getTopBoundForOrderPanel() - 10; //const padding from last food
            tempY = targetY;
            tempV.x = panelEndBone.getWorldX();
            tempV.y = targetY;
            tempV = panelEndBone.getParent().worldToLocal(tempV);
            panelEndBone.setX(tempV.x);
            panelEndBone.setY(tempV.y);
        }

        ((SkeletonAnimation) animation).updateFrame();
    }

    @Override
    public void initialize() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 200-by-200 square around the position; the Spine collision is what
        // handles clicks.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collidingWith) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point cameraPosition) {

        if (hide)
            return;

        SpineSkeleton.paint(ex, ((SkeletonAnimation) animation).skeletonAnimation.skeleton, cameraPosition);
         collision.paint(ex, cameraPosition);

        // Food and timers are drawn only while the food animation plays. Timers are gathered while
        // painting the foods and drawn in a second pass, so every timer sits above every food.
        if (isFoodAnim()) {
            timersToPaint.removeAllElements();

            for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
                CafeFoodOrder cafeFoodOrder = cafeFoodOrderArrayList.elementAt(i);

                Timer timer = cafeFoodOrder.showTimer();
                if (timer != null) {
                    timersToPaint.addElement(timer);
                }
                cafeFoodOrder.paintFood(ex, cameraPosition);
            }

            //paint timer
            for (int i = 0; i < timersToPaint.size(); i++) {
                Timer timer = timersToPaint.elementAt(i);
                if (timer == null || !timer.isActive()) {
                    continue;
                }
                paintTimer(ex, cameraPosition, BitmapCacher.greenTimerBG, BitmapCacher.greenTimerRing, BitmapCacher.greenTimerFG, timer);
            }
        }

        paintHealthBar(ex, cameraPosition);

    }

    /**
     * Draws a three-layer timer 40 units below the panel position. The ring angle is 360 minus the
     * elapsed fraction of 360. Example: 3 of 12 seconds gives 360 - 90 = 270.
     */
    private void paintTimer(PolygonSpriteBatch ex, Point cameraPosition, Bitmap timerBG, Bitmap ringBitmap, Bitmap timerFG, Timer timer) {

        float x = (position.x - cameraPosition.x) + 0;
        float y = (position.y - cameraPosition.y) + 40;

        float rotation = this.rotation;

        float ringRotation = 360 - (
                (timer.getCurrentTimeInSeconds_returnFloat() / timer.getMaxTime()) * 360);

        Bitmap.drawBitmap(ex,
                timerBG,
                (x - timerBG.getWidth() / 2),
                (y - timerBG.getHeight() / 2),
                -1, -1,
                -1, -1,
                255, 255, 255, 255,
                timerBG.getWidth() / 2,
                timerBG.getHeight() / 2,
                rotation,
                1,
                1);

        Bitmap.drawBitmap(ex,
                ringBitmap,
                (int) (x - ringBitmap.getWidth() / 2),
                (int) (y - ringBitmap.getHeight() / 2),
                ringRotation,
                90,
                1, 1,
                255, 195, 255, 255);

        Bitmap.drawBitmap(ex,
                timerFG,
                (x - timerFG.getWidth() / 2),
                (y - timerFG.getHeight() / 2),
                -1, -1,
                -1, -1,
                255, 255, 255, 255,
                timerFG.getWidth() / 2,
                timerFG.getHeight() / 2,
                rotation,
                1,
                1);
    }

    /**
     * Debug-style text listing each order's current animation state name, one line every 50 units
     * starting 200 below the panel.
     */
    public void paintFoodnames(PolygonSpriteBatch ex, Point cameraPosition) {
        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            Bitmap.drawString(ex, PlatformService.getString(cafeFoodOrderArrayList.elementAt(i).animation.currentState), position.x - cameraPosition.x, position.y + 200 + (i * 50) - cameraPosition.y, 0, 0, 255, 255, 1);
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity caller) {
        super.onExternalEvent(eventID, caller);
        // After the base handling, this event id runs the serve check through onPlayerReached.
        if (eventID == 622) {
            onPlayerReached();
        }
    }

    public void onPlayerReached() {
        checkForPlayerServeCustomer();
    }

    @Override
    public void onClick(float posX, float posY) {
        if (hide)
            return;

        // The player is sent to the table's position with this panel as the target object.
        playerDestX = cafeTable.position.x;
        playerDestY = cafeTable.position.y;

        ViewGameplay.getPlayer().setDestinationPosition(playerDestX, playerDestY, this, true, -999, -999);
    }

    /**
     * Tries to serve every non-burned food in the right hand and then the left hand. After a
     * successful serve, i is stepped back so the same index is examined again. The returned flag
     * is the result of the last serve attempt.
     */
    private boolean checkForPlayerServeCustomer() {
        ArrayList<CafeFoodOrder> rightHandFoodList = ViewGameplay.getPlayer().rightHand.getFoods();
        CafeFoodOrder rightHandFood;

        boolean hasServedFood = false;
        for (int i = 0; i < rightHandFoodList.size(); i++) {
            rightHandFood = rightHandFoodList.elementAt(i);
            if (rightHandFood.isBurned()) {
                continue;
            }
            hasServedFood = serveFoodToCustomer(rightHandFood);
            if (hasServedFood) {
                i--;
            }
        }

        ArrayList<CafeFoodOrder> leftHandFoodList = ViewGameplay.getPlayer().leftHand.getFoods();
        CafeFoodOrder leftHandFood;

        for (int i = 0; i < leftHandFoodList.size(); i++) {
            leftHandFood = leftHandFoodList.elementAt(i);
            if (leftHandFood.isBurned()) {
                continue;
            }
            hasServedFood = serveFoodToCustomer(leftHandFood);
            if (hasServedFood) {
                i--;
            }
        }

        return hasServedFood;
    }

    /**
     * Serves the first order that is not already ticking and exactly matches the food. Skipping
     * ticking orders keeps an order that is already served from being matched again. On a match,
     * the food leaves the player's hand and the active-food list.
     */
    private boolean serveFoodToCustomer(CafeFoodOrder foodInHand) {
        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            CafeFoodOrder foodOrder = cafeFoodOrderArrayList.elementAt(i);
            if (!foodOrder.isTickPlaying()) {
                if (foodOrder.exactMatch(foodInHand)) {
                    serveFood(foodOrder);
                    ViewGameplay.getPlayer().removeFoodFromHand(foodInHand, true);
                    CafeFoodOrder.activeFoodsInEnviroment.removeElement(foodInHand);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order-complete sounds rotate through three clips. The tick animation starts here, while
     * removal and payment wait for tickComplete. If the current level defines a tutorial order
     * list and this order matches any entry, the tutorial hand is stopped and its times are reset.
     */
    private void serveFood(CafeFoodOrder cafeFoodOrder) {
        playSound_OrderComplete();
        cafeFoodOrder.setTickAnimation();
        JsonValue tutorialOrderArray = LevelInfo.getCurrentLevel().tutorialHandTimerOrder;
        if (tutorialOrderArray != null) {
            ArrayList<ArrayList<String>> tutorialOrder = CafeFoodContainer.parseIntoArrayList(tutorialOrderArray);
            for(int i = 0; i < tutorialOrder.size(); i++) {
                if(cafeFoodOrder.exactMatch(tutorialOrder.elementAt(i))) {
                    TutorialHand2.getInstance().stopTutorial();
                    TutorialHand2.getInstance().setDefaultTimes();
                }
            }

        }
    }


    @Override
    public boolean isCollisionWithPoint(final float pointX, final float pointY) {

        if (hide)
            return false;

        return collision.isCollisionWithPoint(pointX, pointY);
    }

    public CafeFoodOrder getMatchingFood(CafeFoodOrder dishes) {
        int count = cafeFoodOrderArrayList.size();
        CafeFoodOrder cafeFoodOrder;
        for (int i = 0; i < count; i++) {
            cafeFoodOrder = cafeFoodOrderArrayList.elementAt(i);
            if (!cafeFoodOrder.isTickPlaying() && cafeFoodOrder.exactMatch(dishes)) {
                return cafeFoodOrder;
            }
        }
        return null;
    }

    /**
     * Searches panels in registration order and returns the first non-ticking exact match. It
     * needs the static list to exist, which is true once any panel has been constructed.
     */
    public static CafeFoodOrder getMatchingOrder(CafeFoodOrder dishes) {
        ArrayList<FoodOrderPanel> foodOrderPanelArrayList = FoodOrderPanel.foodOrderPanelArrayList;
        int count = foodOrderPanelArrayList.size();
        FoodOrderPanel currentOrderPanel;
        CafeFoodOrder matchedFoodOrder;

        for (int i = 0; i < count; i++) {
            currentOrderPanel = foodOrderPanelArrayList.elementAt(i);
            matchedFoodOrder = currentOrderPanel.getMatchingFood(dishes);

            if (matchedFoodOrder != null) {
                return matchedFoodOrder;
            }
        }
        return null;
    }

    @Override
    public void animationEvent(int eventNo, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationIndex) {
        // When a food animation pass ends, it restarts while orders remain. Otherwise the panel
        // hides and a sound plays. When the exit animation ends, the skeleton returns to its setup
        // pose, which also resets the panel end bone.
        if (isFoodAnim()) {
            if(getNoOfFoods() > 0) {
                playFoodAnim();
            }
            else {
                close();
                SoundManager.playNonBlocking(111, false, 1, 0, 0);
            }
        }
        else if(animationIndex == ANIM_ORDER_BUBBLE_EXIT) {
            SkeletonAnimation skeletonAnimation = (SkeletonAnimation) animation;
            skeletonAnimation.skeletonAnimation.skeleton.setToSetupPose();
        }
    }

    @Override
    public void resetGameObject() {
    }

    private void playFoodAnim() {
        animation.setState(ANIM_ORDER_BUBBLE_1_FOOD, true, 1);
    }

    public int getNoOfFoods() {
        return cafeFoodOrderArrayList.size();
    }

    public boolean showFood() {
        return (isFoodAnim() && !hide);
    }

    public boolean isFoodAnim() {
        return animation.currentState == ANIM_ORDER_BUBBLE_1_FOOD;
    }

    public void close() {
        hide = true;
    }

    public void createCoinStack(int amount) {
        CoinStack.createCoinStack(coinBone.getWorldX(),coinBone.getWorldY(), false);
        ScoreManager.collectCoin(amount);
    }

    /**
     * Removes the served order, triggers the customer's reaction and records the dish with
     * ComboManager. The bonus is the streak length minus 2, never below 0. Example: a streak of 4
     * pays cost + 2 and shows combo text. Combo text is created only for streaks above 2. While
     * the remove timer runs, the previously kept text is flagged for removal; otherwise the new
     * text is kept and the timer starts.
     */
    public void tickComplete(CafeFoodOrder cafeFoodOrder) {

        cafeFoodOrderArrayList.removeElement(cafeFoodOrder);
        cafeFoodOrder.belongingCustomer.setReactionAnimation(true);

        ComboManager.onDishServed(this);
        int noOfContinousDishesServed = ComboManager.getContinousDishesServed();
        int extraAmount = noOfContinousDishesServed - 2;
        if(extraAmount < 0) {
            extraAmount = 0;
        }
        createCoinStack(cafeFoodOrder.cost+extraAmount);
        if (noOfContinousDishesServed > 2) {
            ComboText comboText = ComboText.generate();
            if (comboText != null) {
                if (!prevComboTextRemoveTimer.isActive()){
                    prevComboText=comboText;
                    prevComboTextRemoveTimer.activate();
                }else{
                    prevComboText.setRemove(true);
                }
                comboText.position.x = cafeFoodOrder.position.x;
                comboText.position.y = cafeFoodOrder.position.y;
                comboText.playComboAnimation(noOfContinousDishesServed, extraAmount);
                comboText.drawOrder = 50;
                PolygonMap.getInstance().addToEntityList(comboText);
            }
        }
    }

    /**
     * Looks through all panels for the first non-ticking order that dishes is a subset of. It
     * returns dishes itself if it is still cooking, otherwise the matching order, and null if none
     * is found or no panel exists yet.
     */
    public static CafeFoodOrder getSuperSetFoodInPanel(CafeFoodOrder dishes) {
        ArrayList<FoodOrderPanel> arrayList=FoodOrderPanel.foodOrderPanelArrayList;
        for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
            ArrayList<CafeFoodOrder> cafeFoodOrders = arrayList.elementAt(i).cafeFoodOrderArrayList;

            for (int j = 0; j < cafeFoodOrders.size(); j++) {
                CafeFoodOrder frd = cafeFoodOrders.elementAt(j);
                if (frd.isTickPlaying()) {
                    continue;
                }
                boolean isSubset = dishes.isSubset(frd);
                if (isSubset) {
                    if (dishes.isCooking()) return dishes;
                    else return frd;
                }
            }
        }
        return null;
    }

    public static int playOrderCompleteSoundIndex=0;
    /**
     * The index is advanced before playing, so calls cycle 1, 2, 0, 1, and so on, starting from 0.
     */
    private static void playSound_OrderComplete() {
        playOrderCompleteSoundIndex++;
        if(playOrderCompleteSoundIndex==3){
            playOrderCompleteSoundIndex=0;
        }
        switch (playOrderCompleteSoundIndex) {
            case 0:
                SoundManager.playNonBlocking(230, false, 1, 0, 0);
                break;
            case 1:
                SoundManager.playNonBlocking(231, false, 1, 0, 0);
                break;
            case 2:
                SoundManager.playNonBlocking(232, false, 1, 0, 0);
                break;
        }
    }

    /**
     * The panel opens only when it was empty before and orders were actually added. Positions are
     * then snapped for all orders, not only the new ones.
     */
    public void addFood(ArrayList<CafeFoodOrder> cafeFoodOrders) {
        boolean isEmpty=cafeFoodOrderArrayList.size()==0;
        for (int i = 0; i < cafeFoodOrders.size(); i++) {
            CafeFoodOrder cafeFoodOrder=cafeFoodOrders.elementAt(i);
            cafeFoodOrderArrayList.addElement(cafeFoodOrder);
            cafeFoodOrder.setFoodOrderPanel(this);
        }

        if(isEmpty && cafeFoodOrderArrayList.size()>0) openPanel();
        initFoodPositions();
    }

    /**
     * Removes every order of the given customer, stepping i back after each removal so the same
     * index is checked again. If no orders remain, the panel is hidden.
     */
    public void removeFood(CornerCustomer belongingCustomer) {

        for (int i = 0; i < cafeFoodOrderArrayList.size(); i++) {
            CafeFoodOrder cafeFoodOrder=cafeFoodOrderArrayList.elementAt(i);
            if(cafeFoodOrder.belongingCustomer==belongingCustomer){
                cafeFoodOrderArrayList.removeElement(cafeFoodOrder);
                i--;
            }
        }

        if(cafeFoodOrderArrayList.size()==0){
            close();
        }
    }

    /**
     * Runs for 0.1 seconds after a combo text is kept; a second combo text within that window
     * flags the kept one for removal.
     */
    private Timer prevComboTextRemoveTimer=new Timer(0.1f);
    public static int recipeTutorialsShown=0;
    /**
     * Scratch vector reused for the world-to-local conversion of the panel end bone.
     */
    Vector2 tempV = new Vector2();

    private void setMixing(String dynamicMixing) {
    }

}
