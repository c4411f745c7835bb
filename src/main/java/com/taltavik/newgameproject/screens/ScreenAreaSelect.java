/*
 * Shows a horizontally scrolling row of area tabs for the meta loop, each placed on an "areaN"
 * bone of one placement skeleton and drawn with its own tab skeleton. enter() picks each tab's
 * state from area progress and scrolls the row onto the last completed or current area. Touch
 * drags set a velocity, dx, which updateScreen applies to the scroll bone and eases out, while
 * short taps go to the bottom panel or a tab. A tab press plays a one-shot animation whose
 * completion only sets closeScreen or resetView, and updateScreen acts on those flags on its next
 * frame before any other update.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAreaSelect extends Screen {

    /**
     * Pointer that owns the current drag; -999 means no drag is in progress, so only the first
     * finger down is tracked.
     */
    public  int dragPointerID = -999;
    /**
     * Scroll velocity subtracted from the scroll bone's X each frame; positive values move the row
     * left.
     */
    public  float dx=0f;
    /**
     * Fraction by which dx is eased toward zero each frame.
     */
    public float scrollLerp = 0.1f;
    private ArrayList<AreaButton> areaButtonArrayList = new ArrayList<>();
    private ViewMetaLoop viewMetaLoop;
    private SpineSkeleton spineSkeleton;
    /**
     * Finger X at the previous press or drag event.
     */
    public int startX;
    /**
     * Distance dragged since the press; above 10 the release counts as a drag, not a tap.
     */
    public int totalDragged;
    /**
     * scrollBone is the bone moved to scroll; leftBone and rightBone mark the row ends and bound
     * how far it scrolls.
     */
    private Bone scrollBone,leftBone,rightBone;
    /**
     * Tab whose view-click animation finished; updateScreen consumes and clears it.
     */
    private AreaButton resetView;
    private Bitmap areasBitmap,barBitmap,fillBitmap;
    private static int BUTTON_COMPLETED = PlatformService.getHashCode("completedArea_idle");
    private static int BUTTON_COIMPLETED_VIEW_CLICK = PlatformService.getHashCode("completedArea_viewClick");
    private static int BUTTON_CURRENT = PlatformService.getHashCode("currentArea_idle");
    private static int BUTTON_CURRENT_PRESS = PlatformService.getHashCode("currentArea_press");
    private static int BUTTON_LOCK = PlatformService.getHashCode("lockArea_idle");
    /**
     * Set by the back key or a finished current-area press; read and cleared on the next
     * updateScreen.
     */
    private boolean closeScreen;

    /**
     * Centers the placement skeleton on screen and updates it once before looking up bones. Area j
     * gets bone "area"+(j+1), so the placement skeleton needs one such bone per area. All tabs
     * share one tab SkeletonResources.
     */
    public ScreenAreaSelect(GameView gv) {
        super(427, gv, "ScreenAreaSelect");
        viewMetaLoop = (ViewMetaLoop) gv;
        SkeletonResources sk = new SkeletonResources("Images/MetaLoop/areaSelectPlacement_skeleton",0.67f);
        spineSkeleton = new SpineSkeleton(this,sk);
        spineSkeleton.skeleton.setX(GameManager.screenWidth/2);
        spineSkeleton.skeleton.setY(GameManager.screenHeight/2);
        spineSkeleton.updateFrame();
        scrollBone = spineSkeleton.skeleton.findBone("main");
        leftBone = spineSkeleton.skeleton.findBone("left");
        rightBone = spineSkeleton.skeleton.findBone("right");
        SkeletonResources areaButtonSkeleton = new SkeletonResources("Images/MetaLoop/areaSelectTab_skeleton",0.67f);
        ArrayList<MetaLoopAreaInfo> areaInfos = MetaLoopJsonInfo.getAreas();
        for (int j = 0; j < areaInfos.size(); j++) {
            int i = j + 1;
            MetaLoopAreaInfo metaLoopAreaInfo = areaInfos.elementAt(j);
            Bone bone = spineSkeleton.skeleton.findBone("area" + i);
            areaButtonArrayList.addElement(new AreaButton(areaButtonSkeleton, metaLoopAreaInfo,bone));
        }
        areasBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/Areas.png");
        barBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/bar.png");
        fillBitmap = new Bitmap("Images/MetaLoop/areaSelectTab_skeleton/fill.png");
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        // Handled first and returns, so nothing else runs in the frame the screen closes.
        if(closeScreen){
            closeScreen = false;
            viewMetaLoop.bottomPanelSpineSkeleton.setAnimation(ViewMetaLoop.BOTTOM_PANEL_META_LOOP_SELECT,true);
            viewMetaLoop.setScreen(null);
            return;
        }

        // Resets the meta loop view's statics, marks the chosen area for its full animation, then
        // switches to view 532; the return skips the rest of the frame.
        if(resetView!=null){
            ViewMetaLoop.resetViewStaticVariables();
            ViewMetaLoop.showFullAnimation = true;
            ViewMetaLoop.showFullAnimation_area = resetView.areaNumber;
            resetView = null;
            Game.changeView(532);
            return;
        }
        // The placement skeleton updates first so each tab reads current bone world positions in
        // its update().
        spineSkeleton.updateFrame();
        for (int i = 0; i < areaButtonArrayList.size(); i++) {
            AreaButton areaButton = areaButtonArrayList.elementAt(i);
            areaButton.update();
        }
        scrollLevels();
    }

    @Override
    public void paintScreen(PolygonSpriteBatch gl) {

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch gl) {
        // Draw order sets layering: placement skeleton, tabs, the Areas header centered
        // horizontally at y -45, then the bottom panel on top.
        SpineSkeleton.paint(gl,spineSkeleton.skeleton);
        for (int i = 0; i < areaButtonArrayList.size(); i++) {
            AreaButton areaButton = areaButtonArrayList.elementAt(i);
            areaButton.paint(gl);
        }
        float x = GameManager.screenWidth / 2 - areasBitmap.getWidth() / 2;
        float y = - 45;
        Bitmap.drawBitmap(gl,areasBitmap,x,y);
        viewMetaLoop.paintBottomPanel(gl);
    }

    @Override
    public void enter() {
        // Ends as the last tab in list order that is completed or current; stays null if none is.
        AreaButton currentState = null;
        int levelsVisited = MetaLoopJsonInfo.getLatestAreaNumber();
        // Resets the scroll bone so the offset below starts from the setup pose rather than the
        // previous visit's scroll.
        spineSkeleton.skeleton.setBonesToSetupPose();
        for (int i = 0; i < areaButtonArrayList.size(); i++) {
            int levelNumber = i + 1;
            AreaButton areaButton = areaButtonArrayList.elementAt(i);
            // Completion wins over being the latest area. E.g. latest area 3 with areas 1 and 2
            // completed gives 1 and 2 completed, 3 current, the rest locked.
            if (areaButton.metaLoopAreaInfo.isCompleted()) {
                areaButton.setAnim("completed", levelNumber);
                currentState = areaButton;
                continue;
            }
            // levelsVisited is 1-based while i is 0-based, hence the minus one.
            if (i == levelsVisited - 1) {
                areaButton.setAnim("current", levelNumber);
                currentState = areaButton;
                continue;
            }

            if (!areaButton.metaLoopAreaInfo.isCompleted()) {
                areaButton.setAnim("locked", levelNumber);
                continue;
            }
        }
        // Move the scroll bone onto the last completed or current area
        if(currentState!=null){
            // The world-space difference is subtracted from the bone's local X. This matches only while
            // the scroll bone's parent is unrotated and unscaled.
            float x = currentState.bone.getWorldX()-scrollBone.getWorldX();
            scrollBone.setX(scrollBone.getX() - x);
        }
        // Runs after every setAnim call, so only tabs now in the current state recompute progress.
        for (int i = 0; i < areaButtonArrayList.size(); i++) {
            AreaButton areaButton = areaButtonArrayList.elementAt(i);
            areaButton.refreshProgress();
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void onBackKey() {
        // Only sets the flag; the close itself happens in updateScreen.
        closeScreen = true;
    }

    @Override
    public void handleSwipe(int x, int y) {

    }

    @Override
    public int getPromoSpot() {
        return 1;
    }

    @Override
    public int getDynamicSpot() {
        return 1;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // A second finger pressed during a drag is ignored.
        if(dragPointerID==-999){
            dragPointerID = pointer;
            startX = x;
            totalDragged = 0;
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        if (dragPointerID == pointer) {
            scrollButtons(x, y);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Releasing the tracked finger ends the drag; a drag over 10 pixels returns here, so no
        // tab fires and dx keeps its value to coast.
        if(dragPointerID==pointer)
        {
            dragPointerID = -999;
            if(totalDragged>10)return;
        }
        // A tap stops any coasting scroll, and the bottom panel gets the tap before the tabs do.
        dx = 0;
        if(viewMetaLoop.pointerReleased_bottomPanel(x,y))return;

        for (int i = 0; i < areaButtonArrayList.size(); i++) {
            AreaButton areaButton = areaButtonArrayList.elementAt(i);
            // Only the first tab hit is clicked.
            if(areaButton.isClicked(x,y)){
                areaButton.onClick();
                break;
            }
        }
    }

    /**
     * Scrolling left stops once the right end bone's world X is under 90% of screen width, and
     * scrolling right once the left end bone is past X 200. On those early returns dx is not
     * eased, so it keeps its value.
     */
    private void scrollLevels() {
        if(dx>0&&rightBone.getWorldX()<GameManager.screenWidth*0.9f)return;
        if(dx<0&&leftBone.getWorldX()>200)return;
        scrollBone.setX(scrollBone.getX()-dx);
        dx = Utility.lerp(dx,0,scrollLerp);
    }

    /**
     * The target step is startX - x, so moving the finger left gives a positive dx. For example,
     * startX 300 and x 280 give a target of 20. startX then follows the finger, so each call sees
     * only the new movement. Steps over 100 count as 100 toward totalDragged.
     */
    public void scrollButtons(int x, int y) {
        dx=(Utility.lerp(dx,-x+startX,0.5f));
        startX=(x);
        // Only positive steps are capped at 100; a negative step adds its full size.
        if(dx >100) { totalDragged += 100; return; }
        totalDragged += (int)Math .abs(dx);
    }

    @Override
    public void keyReleased(int keyEvent) {

    }

    @Override
    public void keyRepeated(int keyEvent) {

    }

    @Override
    public void keyPressed(int keyEvent) {

    }

    @Override
    public void userInputReceived(String text) {

    }

    @Override
    public void userSelectionReceived(int key, int selectedIndex, String[] texts) {

    }


    /**
     * One area tab with its own Spine skeleton and hit boxes, placed each frame on a bone of the
     * placement skeleton. Its current animation is its state: the looping completed, current or
     * locked idles, or the one-shot press and view-click animations.
     */
    class AreaButton implements AnimationEventListener{
        private SpineSkeleton areaBtnSpineSkeleton;
        private CollisionSpine areaBtnCollisionSpine;
        /**
         * bone belongs to the placement skeleton; the other three are in the tab skeleton and
         * place the name, the progress bar and the area label.
         */
        private Bone bone,areaNameBone,areaBarBone,areaNumberBone;
        private MetaLoopAreaInfo metaLoopAreaInfo;
        private int areaNumber;
        /**
         * Task completion fraction, set only for the current area.
         */
        private float progress;

        AreaButton(SkeletonResources sk, MetaLoopAreaInfo metaLoopAreaInfo,Bone bone) {
            areaBtnSpineSkeleton = new SpineSkeleton(this, sk);
            this.areaBtnCollisionSpine = new CollisionSpine(areaBtnSpineSkeleton.skeleton);
            this.bone = bone;
            this.metaLoopAreaInfo = metaLoopAreaInfo;
            this.areaNameBone = areaBtnSpineSkeleton.skeleton.findBone("areaName");
            this.areaBarBone = areaBtnSpineSkeleton.skeleton.findBone("areaBar");
            this.areaNumberBone = areaBtnSpineSkeleton.skeleton.findBone("areaNumber");
        }

        /**
         * Picks the looping idle animation and the "item" attachment; locked areas use the
         * attachment name plus "_lock". Any other name changes only areaNumber.
         */
        public void setAnim(String anim, int areaNumber) {
            if (anim.equals("current")) {
                areaBtnSpineSkeleton.setAnimation(BUTTON_CURRENT, true);
                areaBtnSpineSkeleton.skeleton.setAttachment("item",metaLoopAreaInfo.attachment);
                // Float division: 3 of 4 tasks gives 0.75; zero tasks gives NaN or infinity rather
                // than an exception.
                progress = (float) metaLoopAreaInfo.noOfTasksCompleted() / metaLoopAreaInfo.getNoOfTasks();
            } else if (anim.equals("completed")) {
                areaBtnSpineSkeleton.setAnimation(BUTTON_COMPLETED, true);
                areaBtnSpineSkeleton.skeleton.setAttachment("item",metaLoopAreaInfo.attachment);
            } else if (anim.equals("locked")) {
                areaBtnSpineSkeleton.setAnimation(BUTTON_LOCK, true);
                areaBtnSpineSkeleton.skeleton.setAttachment("item",metaLoopAreaInfo.attachment + "_lock");
            }
            this.areaNumber = areaNumber;
        }

        public void refreshProgress() {
            // Only the current area shows a bar; other tabs keep their old progress value.
            if(areaBtnSpineSkeleton.currentAnimation==BUTTON_CURRENT)
                progress = (float) metaLoopAreaInfo.noOfTasksCompleted() / metaLoopAreaInfo.getNoOfTasks();
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        /**
         * Completion of a one-shot click animation: view-click queues a replay of this area
         * through resetView, and a current-area press closes the screen. Either way the tab
         * returns to its looping idle.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if(i == BUTTON_COIMPLETED_VIEW_CLICK){
                resetView = this;
                areaBtnSpineSkeleton.setAnimation(BUTTON_COMPLETED,true);
            }
            else if(i==BUTTON_CURRENT_PRESS){
                closeScreen = true;
                areaBtnSpineSkeleton.setAnimation(BUTTON_CURRENT,true);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }


        public void update() {
            // Follows its placement bone's world position, so the tab moves with that skeleton's
            // bones.
            areaBtnSpineSkeleton.skeleton.setX(bone.getWorldX());
            areaBtnSpineSkeleton.skeleton.setY(bone.getWorldY());
            areaBtnSpineSkeleton.updateFrame();
            areaBtnCollisionSpine.update();
        }

        public void paint(PolygonSpriteBatch gl) {
            SpineSkeleton.paint(gl,areaBtnSpineSkeleton.skeleton);
            areaBtnCollisionSpine.paint(gl, Point.Zero);
            // Text is placed and scaled from the tab's bones, so the tab's animations move and
            // scale it too.
            Game.yellowFont.drawStringCentered(gl, metaLoopAreaInfo.displayName, areaNameBone.getWorldX(), areaNameBone.getWorldY(), areaNameBone.getScaleX());
            Game.newAreaFont.drawStringCentered(gl, "Area " + areaNumber, areaNumberBone.getWorldX(), areaNumberBone.getWorldY(), areaNumberBone.getScaleX());
            // The bar stays visible during the press animation as well.
            if(areaBtnSpineSkeleton.currentAnimation==BUTTON_CURRENT||areaBtnSpineSkeleton.currentAnimation==BUTTON_CURRENT_PRESS)paintProgressBar(gl);
        }

        /**
         * Bar and fill are both centered on the areaBar bone; the fill passes its width times
         * progress, e.g. 0.5 of a 200-pixel fill gives 100.
         */
        private void paintProgressBar(PolygonSpriteBatch gl) {
            float x = areaBarBone.getWorldX();
            float y = areaBarBone.getWorldY();
            float progress = this.progress;
            Bitmap bitmap = barBitmap;
            Bitmap.drawBitmap(gl, bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, 1);
            Bitmap fill = fillBitmap;
            Bitmap.drawBitmap(gl,fill,x-fill.getWidth()/2,y-fill.getHeight()/2,0,0,fill.getWidth()*progress,fill.getHeight(),255,255,255,255,fill.getWidth()/2,fill.getHeight()/2,0,1,1);
        }

        /**
         * Only the three looping idle states accept taps, and only inside the hit box named
         * "boundingbox"; taps during the press or view-click animations return false.
         */
        public boolean isClicked(float x, float y) {
            if(areaBtnSpineSkeleton.currentAnimation==BUTTON_CURRENT&& areaBtnCollisionSpine.getCollidedBoundingBox(x,y).equals("boundingbox")){
                return true;
            }
            if(areaBtnSpineSkeleton.currentAnimation==BUTTON_COMPLETED&& areaBtnCollisionSpine.getCollidedBoundingBox(x,y).equals("boundingbox")){
                return true;
            }
            return  areaBtnSpineSkeleton.currentAnimation == BUTTON_LOCK && areaBtnCollisionSpine.getCollidedBoundingBox(x, y).equals("boundingbox");
        }

        /**
         * Locked tabs only play a sound; the other two start a non-looping animation whose
         * completion triggers the action.
         */
        public void onClick() {

            if(areaBtnSpineSkeleton.currentAnimation==BUTTON_LOCK){
                SoundManager.play(927,false);
            }
            else if(areaBtnSpineSkeleton.currentAnimation==BUTTON_CURRENT){
                areaBtnSpineSkeleton.setAnimation(BUTTON_CURRENT_PRESS,false);

            }
            else if(areaBtnSpineSkeleton.currentAnimation==BUTTON_COMPLETED){
                areaBtnSpineSkeleton.setAnimation(BUTTON_COIMPLETED_VIEW_CLICK,false);
            }
        }
    }

}
