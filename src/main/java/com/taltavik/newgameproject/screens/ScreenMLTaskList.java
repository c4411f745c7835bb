/*
 * Shows a modal task list for the current meta-loop area, where the player spends meta-loop stars
 * on tasks. enter() starts the panel's enter animation. When that animation completes,
 * animationStateComplete builds one TaskSlab per unfinished task in the first unfinished group,
 * and initPositions stacks the slabs with staggered entry delays. Each frame, updateScreen
 * positions the slabs and the panel, and paintScreenGUI draws them over a dimmed backdrop. A tap
 * on a slab's idle button plays its click animation; when that finishes, the slab either spends
 * stars and queues a transition for the next updateScreen, or opens a not-enough-stars panel that
 * takes over input until it closes.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Both the task panel and the not-enough-stars panel are built with this screen as their animation
 * listener. Each TaskSlab listens to its own tab skeleton instead.
 */
public class ScreenMLTaskList extends Screen {

    /**
     * Animation IDs are hashes of animation names, compared against currentAnimation and against
     * the trackID given to completion callbacks. Panel and tab constants built from the same name,
     * such as "enter", hold equal values and are told apart only by which listener receives the
     * completion.
     */
    private static final int GO_TO_LVL_ENTER = PlatformService.getHashCode("notEnoughStars_enter");
    private static final int GO_TO_LVL_IDLE = PlatformService.getHashCode("notEnoughStars_idle");
    private static final int GO_TO_LVL_PLAY = PlatformService.getHashCode("notEnoughStars_press");
    private static final int GO_TO_LVL_CLOSE = PlatformService.getHashCode("notEnoughStars_exit");
    private static final int ANIM_PANEL_ENTER = PlatformService.getHashCode("enter");
    private static final int ANIM_PANEL_IDLE = PlatformService.getHashCode("idle");
    private static final int ANIM_PANEL_EXIT = PlatformService.getHashCode("exit");
    private static final int ANIM_TAB_BLANK = PlatformService.getHashCode("blank");
    private static final int ANIM_TAB_ENTER = PlatformService.getHashCode("enter");
    private static final int ANIM_TAB_EXIT = PlatformService.getHashCode("exit");
    private static final int ANIM_TAB_IDLE = PlatformService.getHashCode("idle");
    private static final int ANIM_TAB_CLICK = PlatformService.getHashCode("doItClick");
    /**
     * Weight passed to Utility.lerp each frame when easing dy toward zero in checkForScroll.
     */
    public float scrollLerp = 0.1f;
    /**
     * While true, the back key is ignored and the tutorial hand follows the first slab's Do It
     * text. It is cleared when any slab's click animation completes.
     */
    public boolean showTutorial_taskPanel;
    private ViewMetaLoop viewMetaLoop;
    private SpineSkeleton panelSpineSkeleton;
    private CollisionSpine panelCollisionSpine;

    private ArrayList<TaskSlab> eventSlabArrayList;
    private SkeletonResources skeletonResourcesTab;
    private MetaLoopAreaInfo areaInfo;
    private Bone areaNameBone;
    private Bone areaProgressBone;
    private Bone barFillBone;
    private Bone panelTopBone;
    private Bone panelBottomBone;
    private Bone percentageBone;
    /**
     * Set by a slab's click callback after stars are spent, and consumed once by the next
     * updateScreen, so the view's transition starts from the frame update rather than inside the
     * animation callback.
     */
    private TaskSlab showTransition;
    /**
     * Top bone of the first slab and bottom bone of the last, set by initPositions to mark the
     * list's extent for scroll limits. Both stay null until slabs exist, which makes
     * checkForScroll return early.
     */
    private Bone topMostBone;
    private Bone bottomMostBone;
    /**
     * Pointer currently dragging, or -999 when none. pointerReleased applies the drag threshold
     * only to a release from this pointer.
     */
    private int dragPointerID;
    /**
     * Per-frame vertical drag amount, smoothed in pointerDragged and eased toward zero in
     * checkForScroll.
     */
    private float dy;
    private GUIObject addStarBtn;
    private SpineSkeleton goToLevelPanelSpineSkeleton;
    private CollisionSpine goToLevelPanelCollisionSpine;
    private Bone starCountBone;
    /**
     * While true, the not-enough-stars panel is drawn alone, presses are ignored, and its releases
     * and animation completions are handled before anything else.
     */
    private boolean showGoToLevelSpine;
    /**
     * Cost of the task the player could not afford, kept as text for drawing on the
     * not-enough-stars panel.
     */
    private String starsRequired;
    private int startY;
    /**
     * Drag movement summed since the last press. Above 10, a release counts as a drag, not a tap.
     */
    private int totalDragged;
    private float scrollingTopLimit;
    private float scrollingBottomLimit;

    public ScreenMLTaskList(int screenID, String name, ViewMetaLoop metaLoop) {
        super(screenID, metaLoop, name);
        viewMetaLoop = metaLoop;
        // Tab resources are loaded once here and shared by every TaskSlab this screen creates.
        SkeletonResources skeletonResources = new SkeletonResources("Images/MetaLoop/taskPanel_skeleton", 0.67f);
        panelSpineSkeleton = new SpineSkeleton(this, skeletonResources);
        panelCollisionSpine = new CollisionSpine(panelSpineSkeleton.skeleton);
        skeletonResourcesTab = new SkeletonResources("Images/MetaLoop/taskTab_skeleton", 0.67f);
//        Area Progress Bones
        areaNameBone = panelSpineSkeleton.skeleton.findBone("areaName");
        areaProgressBone = panelSpineSkeleton.skeleton.findBone("areaProgress");
        barFillBone = panelSpineSkeleton.skeleton.findBone("barFill");
        panelTopBone = panelSpineSkeleton.skeleton.findBone("top");
        panelBottomBone = panelSpineSkeleton.skeleton.findBone("bottom");
        percentageBone = panelSpineSkeleton.skeleton.findBone("percentage");

        //GoToLevelPanelAnimations
        SkeletonResources skeletonResources1 = new SkeletonResources("Images/MetaLoop/notEnoughStars_skeleton", 0.64f);
        goToLevelPanelSpineSkeleton = new SpineSkeleton(this, skeletonResources1);
        goToLevelPanelCollisionSpine = new CollisionSpine(goToLevelPanelSpineSkeleton.skeleton);
        starCountBone = goToLevelPanelSpineSkeleton.skeleton.findBone("starCount");
        showGoToLevelSpine = false;
    }

    /**
     * Places the first slab's center at the panel top bone's y plus half the slab height. Each
     * later slab goes at the previous slab's bottom bone plus 10 plus half its own height. Entry
     * delays rise by 0.1 per slab, so three slabs get 0.1, 0.2 and 0.3.
     */
    private void initPositions() {

        float spacingY = 10;
        float startY = panelTopBone.getWorldY();
        float index = 0.1f;
        for (int i = 0; i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
            float slabHeight = slab.bottomBone.getWorldY() - slab.topBone.getWorldY();
            if (i == 0) {
                slab.setEnterWithDelay(index);
                slab.setPositionY(startY + slabHeight / 2f);
                // Updating right after placing refreshes this slab's bones, which the next
                // iteration reads through prevSlab.bottomBone. Without it the next slab would be
                // placed from stale bone positions.
                slab.update();
            } else {
                TaskSlab prevSlab = eventSlabArrayList.elementAt(i - 1);
                float slabY = prevSlab.bottomBone.getWorldY();
                slabY += spacingY + slabHeight / 2f;
                slab.setEnterWithDelay(index);
                slab.setPositionY(slabY);
                slab.update();
            }
            if (i == 0)
                topMostBone = slab.topBone;
            if (i == eventSlabArrayList.size() - 1)
                bottomMostBone = slab.bottomBone;

            index += 0.1f;
        }
        for (int i = 0; i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
            slab.update();
            slab.update();
        }
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        // The slab list exists only once enter() has run, so frames before that are skipped.
        if (eventSlabArrayList == null) return;
        checkForScroll();
        for (int i = 0; i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
            // Slabs are re-centered horizontally every frame, so they follow any change in screen
            // width.
            slab.setPositionX(GameManager.screenWidth / 2);
        }
        for (int i = 0; i < eventSlabArrayList.size(); i++)
            eventSlabArrayList.elementAt(i).update();
        // Clearing the field right after the call means each purchase starts exactly one
        // transition.
        if (showTransition != null) {
            viewMetaLoop.showTransition(showTransition.taskInfo);
            showTransition = null;
        }
        // Bar fill is the completed fraction; for example, 3 of 12 tasks completed scales the bar
        // to 0.25.
        float f = (float) areaInfo.noOfTasksCompleted() / (float) areaInfo.getNoOfTasks();
        barFillBone.setScaleX(f);
        panelSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        panelSpineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        panelSpineSkeleton.updateFrame();
        panelCollisionSpine.update();
        // The not-enough-stars skeleton advances only while it is shown.
        if (showGoToLevelSpine) {
            goToLevelPanelSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
            goToLevelPanelSpineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
            goToLevelPanelSpineSkeleton.updateFrame();
            goToLevelPanelCollisionSpine.update();
        }
        // Keeps the tutorial hand on the first slab's Do It text while that slab moves in.
        if (showTutorial_taskPanel && eventSlabArrayList.size() > 0) {
            TaskSlab slab = eventSlabArrayList.elementAt(0);
            viewMetaLoop.updateTutorialHand(slab.doItTextBone.getWorldX(), slab.doItTextBone.getWorldY());
        }
    }

    /**
     * Eases dy toward zero, then sets it to zero if shifting by dy would take the list past a
     * panel limit. That happens when dy is non-negative and the first slab's top plus dy reaches
     * the top limit, or when dy is non-positive and the last slab's bottom plus dy reaches the
     * bottom limit. For example, with the top bone at 300, the limit at 300 and dy at 5, 305 is at
     * least 300, so dy becomes 0. The limits are refreshed here every frame and are also drawn by
     * the debug overlay.
     */
    private void checkForScroll() {
        dy = Utility.lerp(dy, 0, scrollLerp);
        if (topMostBone == null || bottomMostBone == null) return;
        float top = topMostBone.getWorldY(), bottom = bottomMostBone.getWorldY();
        float width = dy;
        scrollingTopLimit = panelTopBone.getWorldY();
        scrollingBottomLimit = panelBottomBone.getWorldY();
        if (((dy >= 0 && (top + width) >= scrollingTopLimit) || (dy <= 0
                && bottom + width <= scrollingBottomLimit)) || dy == 0) {
            dy = 0;
            return;
        }
        scrollButtons(dy);
    }

    private void scrollButtons(float amount) {
        for (int i = 0; i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // The bottom panel is drawn first, so the black overlay of alpha 180, oversized by 500 on
        // every side, dims it along with everything behind.
        viewMetaLoop.paintBottomPanel(polygonSpriteBatch);
        Bitmap.fillColor(polygonSpriteBatch, -500, -500, GameManager.screenWidth + 1000,
                GameManager.screenHeight + 1000, 0, 0, 0, 180);
        if (eventSlabArrayList == null) return;
        // While shown, the not-enough-stars panel replaces the task panel entirely, with the
        // required star count drawn at its starCount bone.
        if (showGoToLevelSpine) {
            SpineSkeleton.paint(polygonSpriteBatch, goToLevelPanelSpineSkeleton.skeleton);
            goToLevelPanelCollisionSpine.paint(polygonSpriteBatch, Point.Zero);
            Game.font2.drawStringCentered(polygonSpriteBatch, starsRequired, starCountBone.getWorldX(),
                    starCountBone.getWorldY(), starCountBone.getScaleX());
            return;
        }
        SpineSkeleton.paint(polygonSpriteBatch, panelSpineSkeleton.skeleton);
        panelCollisionSpine.paint(polygonSpriteBatch, Point.Zero);
        Game.brownFont
                .drawStringCentered(polygonSpriteBatch, areaInfo.displayName, areaNameBone.getWorldX(),
                        areaNameBone.getWorldY(), areaNameBone.getScaleX());
        // The int cast truncates the percentage, so 2 of 3 tasks shows 66%.
        int progress = (int) ((float) (areaInfo.noOfTasksCompleted() * 100) / (float) areaInfo.getNoOfTasks());
        Game.newAreaFont.drawStringCentered(polygonSpriteBatch,
                progress + "%", percentageBone.getWorldX(), percentageBone.getWorldY(), percentageBone.getScaleX());
        // Slabs are drawn only while the panel idles, never during its enter or exit animation.
        if (panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE) {
            for (int i = 0; i < eventSlabArrayList.size(); i++) {
                TaskSlab slab = eventSlabArrayList.elementAt(i);
                slab.paintGUI(polygonSpriteBatch);
                if (Debug.enabled) {
                    Bitmap.drawString(polygonSpriteBatch, "" + (i + 1), slab.pos.x, slab.pos.y);
                }
            }
        }
        if (Debug.enabled && topMostBone != null && bottomMostBone != null) {
            Bitmap.drawPoint(polygonSpriteBatch, topMostBone.getWorldX(), topMostBone.getWorldY());
            Bitmap.drawPoint(polygonSpriteBatch, bottomMostBone.getWorldX(), bottomMostBone.getWorldY());
            Bitmap.fillColor(polygonSpriteBatch, 0, scrollingTopLimit, GameManager.screenWidth, 2, 255, 0, 0, 255);
            Bitmap.fillColor(polygonSpriteBatch, 0, scrollingBottomLimit, GameManager.screenWidth, 2, 255, 0, 0, 255);
        }

        viewMetaLoop.paintStar(polygonSpriteBatch);
        if (addStarBtn != null)
            addStarBtn.paint(polygonSpriteBatch);
        // During the tutorial, the first slab is drawn again above the tutorial layer, and the
        // star counter is drawn again so it also stays on top.
        if (showTutorial_taskPanel && panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE) {
            if (eventSlabArrayList != null && eventSlabArrayList.size() > 0) {
                TaskSlab slab = eventSlabArrayList.elementAt(0);
                if (slab.spineSkeleton.currentAnimation == ANIM_TAB_IDLE ||
                        slab.spineSkeleton.currentAnimation == ANIM_TAB_CLICK)
                    viewMetaLoop.paintTutorial(polygonSpriteBatch);
                slab.paintGUI(polygonSpriteBatch);
            }
            viewMetaLoop.paintStar(polygonSpriteBatch);
        }
    }

    @Override
    public void enter() {
        // Completion of this animation, handled in animationStateComplete, is what creates and
        // lays out the slabs.
        panelSpineSkeleton.setAnimation(ANIM_PANEL_ENTER, false);
        panelSpineSkeleton.updateFrame();
        // The list starts empty, so every slab loop does nothing until the panel's enter animation
        // completes.
        eventSlabArrayList = new ArrayList<>();
        dragPointerID = -999;
        areaInfo = MetaLoopJsonInfo.getArea(viewMetaLoop.currentArea);
        addStarBtn = null;
        // The ADD STAR button exists only in debug or unlock-all builds; each tap on it adds one
        // meta-loop star in pointerReleased.
        if (Debug.enabled || Game.UNLOCK_ALL_LEVELS) {
            addStarBtn = GUIObject.getStringGUIObject(567, "ADD STAR", (int) (GameManager.screenWidth * 0.25f),
                    (int) (GameManager.screenHeight * 0.05f),
                    Bitmap.font.stringWidth("ADD STAR") + 10,
                    Bitmap.font.stringHeight() + 10);
        }
        // Shows the current area's item attachment on the panel.
        panelSpineSkeleton.skeleton.setAttachment("item", areaInfo.attachment);
        if (showTutorial_taskPanel) {
            // Puts the tutorial hand into its Do It arrow animation for this panel's tutorial
            // step.
            viewMetaLoop.tutorialHandSpineSkeleton.setAnimation(TutorialHand2.ARROW_DO_IT, -1);
        }
    }

    @Override
    public void userInputReceived(String name) {

    }

    @Override
    public void userSelectionReceived(int cause, int selectedIndex, String[] severalValues) {

    }

    @Override
    public void exit() {
        // Refreshes the task notification for the area just shown, so it reflects any tasks bought
        // here.
        viewMetaLoop.refreshTaskNotification(areaInfo);
    }


    /**
     * Counts the unfinished tasks in the group of the first unfinished task in list order. It uses
     * the same selection as createTaskSlabs, so it matches the number of slabs that method would
     * build. For tasks A1 done and A2 open in group A, and B1 open in group B, the result is 1. If
     * every task is complete, groupName stays empty, and a null list from getTask counts as zero.
     */
    public int getNoOfEligableTasks(MetaLoopAreaInfo areaInfo) {
        ArrayList<MetaLoopTaskInfo> list = areaInfo.getTaskList();
        String groupName = "";
        for (int i = 0; i < list.size(); i++) {
            MetaLoopTaskInfo info = list.elementAt(i);
            if (!info.isCompleted()) {
                groupName = info.groupName;
                break;
            }
        }
        list = areaInfo.getTask(groupName);
        int c = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            MetaLoopTaskInfo info = list.elementAt(i);
            if (!info.isCompleted())
                c++;
        }
        return c;
    }

    /**
     * Builds one slab per unfinished task of the first unfinished group, in getTask order. Tasks
     * of later groups get no slab until the current group is done.
     */
    private void createTaskSlabs() {
        ArrayList<MetaLoopTaskInfo> list = areaInfo.getTaskList();
        String groupName = "";
        for (int i = 0; i < list.size(); i++) {
            MetaLoopTaskInfo info = list.elementAt(i);
            if (!info.isCompleted()) {
                groupName = info.groupName;
                break;
            }
        }
        list = areaInfo.getTask(groupName);
        for (int i = 0; list != null && i < list.size(); i++) {
            MetaLoopTaskInfo info = list.elementAt(i);
            if (!info.isCompleted())
                eventSlabArrayList.addElement(new TaskSlab(info, skeletonResourcesTab));
        }
    }

    @Override
    public void animationStateComplete(int trackID) {
        // While the not-enough-stars panel is shown, every completion is handled here and the
        // method returns, so task panel completions are ignored until that panel closes.
        if (showGoToLevelSpine) {
            if (trackID == GO_TO_LVL_ENTER) {
                goToLevelPanelSpineSkeleton.setAnimation(GO_TO_LVL_IDLE, true);
            }
            if (trackID == GO_TO_LVL_PLAY) {
                // The panel is hidden before the level starts, so this screen stops drawing it
                // once the play animation has finished.
                showGoToLevelSpine = false;
                viewMetaLoop.startLevel();
            } else if (trackID == GO_TO_LVL_CLOSE) {
                showGoToLevelSpine = false;
            }
            return;
        } else if (trackID == ANIM_PANEL_ENTER) {
            panelSpineSkeleton.setAnimation(ANIM_PANEL_IDLE, true);
            // Slabs are created only after the panel's enter animation, which is why they stagger
            // in over the idle panel.
            createTaskSlabs();
            initPositions();
        } else if (trackID == ANIM_PANEL_EXIT) {
            panelSpineSkeleton.setAnimation(ANIM_PANEL_IDLE, true);
            // Closes this screen once the exit animation has finished.
            viewMetaLoop.setScreen(null);
        }
    }

    @Override
    public void onBackKey() {
        // Outside the tutorial, back first closes the not-enough-stars panel. Otherwise it exits
        // the task panel only from idle, so a press during enter or exit is ignored.
        if (showTutorial_taskPanel) return;
        if (showGoToLevelSpine) {
            goToLevelPanelSpineSkeleton.setAnimation(GO_TO_LVL_CLOSE, false);
        } else if (panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE)
            panelSpineSkeleton.setAnimation(ANIM_PANEL_EXIT, false);
    }

    @Override
    public void deallocate() {
        if (skeletonResourcesTab != null) skeletonResourcesTab.dispose();
        skeletonResourcesTab = null;
        viewMetaLoop = null;
        if (panelSpineSkeleton != null) panelSpineSkeleton.dispose();
        panelSpineSkeleton = null;
        panelCollisionSpine = null;
        topMostBone = null;
        bottomMostBone = null;
        // Each slab is deallocated before the list is dropped, releasing its own skeleton and icon
        // bitmap.
        for (int i = 0; eventSlabArrayList != null && i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
            if (slab != null)
                slab.deallocate();
        }
        eventSlabArrayList = null;
        showTransition = null;
        areaInfo = null;
        areaNameBone = null;
        areaProgressBone = null;
        barFillBone = null;
        panelTopBone = null;
        panelBottomBone = null;
        if (addStarBtn != null) addStarBtn.deallocate();
        addStarBtn = null;
        if (goToLevelPanelSpineSkeleton != null) goToLevelPanelSpineSkeleton.dispose();
        goToLevelPanelSpineSkeleton = null;
        goToLevelPanelCollisionSpine = null;
        starCountBone = null;
        percentageBone = null;
        showGoToLevelSpine = false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void keyPressed(int i) {
    }

    @Override
    public void keyReleased(int i) {
    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    /**
     * As a non-static inner class, a slab reads the screen's areaInfo and writes showTransition,
     * showGoToLevelSpine, starsRequired and showTutorial_taskPanel. Each slab is one task's tab:
     * it starts hidden in a blank loop, plays its enter animation when its timer fires, and then
     * accepts Do It taps while idle.
     */
    class TaskSlab implements AnimationEventListener {
        public MetaLoopTaskInfo taskInfo;
        public SpineSkeleton spineSkeleton;
        public CollisionSpine collisionSpine;
        public Bone topBone;
        public Bone bottomBone;
        private Bone iconBone;
        private Bone textBone;
        private Bone doItTextBone;
        private Bone costBone;
        private Point pos;
        private Bitmap iconBitmap;
        /**
         * Stays true until the entry timer fires, so paintGUI draws nothing before the slab's
         * enter animation begins.
         */
        private boolean hide;
        private Timer timer;

        public TaskSlab(MetaLoopTaskInfo _taskInfo, SkeletonResources skeletonResources) {
            taskInfo = _taskInfo;
            spineSkeleton = new SpineSkeleton(this, skeletonResources);
            spineSkeleton.setAnimation(ANIM_TAB_BLANK, true);
            collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
            iconBone = spineSkeleton.skeleton.findBone("item");
            textBone = spineSkeleton.skeleton.findBone("name");
            doItTextBone = spineSkeleton.skeleton.findBone("doIt");
            costBone = spineSkeleton.skeleton.findBone("starCount");
            topBone = spineSkeleton.skeleton.findBone("top");
            bottomBone = spineSkeleton.skeleton.findBone("bottom");
            spineSkeleton.updateFrame();
            pos = new Point();
            // The icon is loaded from the current area's folder using the area path and the task's
            // icon path.
            iconBitmap = new Bitmap("Images/MetaLoop/areas/" + areaInfo.path + "/icons/" +
                    taskInfo.iconPath);
            hide = true;
            // This default delay is replaced when initPositions calls setEnterWithDelay.
            timer = new Timer(0.1f);
        }

        public void setEnterWithDelay(float delay) {
            timer.reInitialize(delay);
            timer.activate();
        }

        public void setPositionX(float x) {
            pos.x = x;
            spineSkeleton.skeleton.setX(x);
        }

        public void setPositionY(float y) {
            pos.y = y;
            spineSkeleton.skeleton.setY(y);
        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackID) {
            if (trackID == ANIM_TAB_ENTER) {
                spineSkeleton.setAnimation(ANIM_TAB_IDLE, true);
            } else if (trackID == ANIM_TAB_CLICK) {
                showTutorial_taskPanel = false;
                spineSkeleton.setAnimation(ANIM_TAB_IDLE, true);
                int cost = taskInfo.cost;
                if (cost <= PlayerProfile.getNoOfMetaLoopStars()) {
                    PlayerProfile.reduceMetaLoopStar(cost);
                    showTransition = this;
                    // Logged after the deduction, so metaloopCurrency reports the remaining
                    // balance.
                    analytic();
                } else {
                    showGoToLevelSpine = true;
                    starsRequired = "" + cost;
                    goToLevelPanelSpineSkeleton.setAnimation(GO_TO_LVL_ENTER, false);
                }
            }
        }

        @Override
        public void animationEventOfSkeleton(int trackID, float eventTime, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackID, int nextTrackID) {

        }

        /**
         * Once the timer reports done, the enter animation starts, the slab becomes visible, and
         * the timer is deactivated so this happens only once. Every call then reapplies pos to the
         * skeleton and advances it and its collision boxes.
         */
        public void update() {
            if (timer.update()) {
                spineSkeleton.setAnimation(ANIM_TAB_ENTER, false);
                spineSkeleton.updateFrame();
                hide = false;
                timer.deactivate();

            }
            spineSkeleton.skeleton.setX(pos.x);
            spineSkeleton.skeleton.setY(pos.y);
            spineSkeleton.updateFrame();
            collisionSpine.update();
        }

        public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
            if (hide) return;
            SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton, Point.Zero);
            collisionSpine.paint(polygonSpriteBatch, Point.Zero);
            // Cost, label, message and icon appear only in idle or click, so they stay hidden
            // during the enter animation.
            if (spineSkeleton.currentAnimation == ANIM_TAB_IDLE ||
                    spineSkeleton.currentAnimation == ANIM_TAB_CLICK) {
                Game.newAreaFont.drawStringCentered(polygonSpriteBatch, "" + taskInfo.cost, costBone.getWorldX(),
                        costBone.getWorldY(), costBone.getScaleX());
                Game.newAreaFont
                        .drawStringCentered(polygonSpriteBatch, "Do It", doItTextBone.getWorldX(),
                                doItTextBone.getWorldY(), doItTextBone.getScaleX());
                Game.whiteFont.drawStringLeftAlign(polygonSpriteBatch, taskInfo.message, textBone.getWorldX(),
                        textBone.getWorldY(), textBone.getScaleX());
                // The icon is centered on its bone by subtracting half its scaled width and
                // height.
                Bitmap.drawBitmap(polygonSpriteBatch, iconBitmap,
                        iconBone.getWorldX() - iconBitmap.getWidth() * iconBone.getScaleX() / 2f,
                        iconBone.getWorldY() - iconBitmap.getHeight() * iconBone.getScaleY() / 2f,
                        iconBone.getScaleX());
            }
        }

        /**
         * Only an idle tab reports a hit. Taps during entry or during the click animation are
         * ignored, so one tap cannot start a second purchase.
         */
        public boolean isClicked(float x, float y) {
            if (spineSkeleton.currentAnimation == ANIM_TAB_IDLE) {
                String s = collisionSpine.getCollidedBoundingBox(x, y);
                return s.equals("doItButtonBox");
            }
            return false;
        }

        public void onClick() {
            spineSkeleton.setAnimation(ANIM_TAB_CLICK, false);
        }

        private void analytic() {
            // Any exception while building or logging the event is caught and printed, so
            // analytics cannot interrupt the purchase flow.
            try {
                DictionaryKeyValue dataMap = new DictionaryKeyValue();
                dataMap.put("currency", "" + ScoreManager.getTotalCoins());
                dataMap.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
                dataMap.put("metaloopCurrency", "" + PlayerProfile.getNoOfMetaLoopStars());
                dataMap.put("metaloopArea", areaInfo.name);
                dataMap.put("metaloopTask", taskInfo.taskID);
                AnalyticsManager.logEvent("MetaLoop_Complete_Task", dataMap, false);
            } catch (Exception e) {
                Debug.print("Error While Creating Analytics Level clear Event");
            }
        }

        /**
         * Releases the skeleton and icon bitmap, then drops every reference the slab holds.
         */
        public void deallocate() {
            iconBone = null;
            textBone = null;
            doItTextBone = null;
            costBone = null;
            topBone = null;
            bottomBone = null;
            if (this.spineSkeleton != null) {
                spineSkeleton.deallocate();
            }
            this.spineSkeleton = null;
            this.collisionSpine = null;
            if (this.iconBitmap != null) this.iconBitmap.dispose();
            this.iconBitmap = null;
            this.taskInfo = null;
        }
    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {
        // Presses are ignored while the not-enough-stars panel is shown. Otherwise a press records
        // the pointer and start y and resets the drag total and dy.
        if (showGoToLevelSpine) return;
        dragPointerID = pointerID;
        startY = y;
        totalDragged = 0;
        dy = 0;
    }

    @Override
    public void pointerReleased(int pointerID, int x, int y) {
        // While the not-enough-stars panel is shown, a release acts only once that panel is idle,
        // and only on its play or close box. Returning here keeps the tap from reaching the slabs
        // beneath.
        if (showGoToLevelSpine) {
            String boxName = goToLevelPanelCollisionSpine.getCollidedBoundingBox(x, y);
            if (goToLevelPanelSpineSkeleton.currentAnimation == GO_TO_LVL_IDLE &&
                    boxName.equals("playBox")) {
                goToLevelPanelSpineSkeleton.setAnimation(GO_TO_LVL_PLAY, false);
            } else if (goToLevelPanelSpineSkeleton.currentAnimation == GO_TO_LVL_IDLE &&
                    boxName.equals("closeBox")) {
                goToLevelPanelSpineSkeleton.setAnimation(GO_TO_LVL_CLOSE, false);
            }
            return;
        }
        // Only a release by the dragging pointer checks the threshold; a drag of 15 units ends
        // handling without any tap.
        if (dragPointerID == pointerID) {
            dragPointerID = -999;
            if (totalDragged > 10) return;
        }
        if (eventSlabArrayList == null) return;
        // The first slab whose Do It box contains the point takes the tap and ends handling.
        for (int i = 0; i < eventSlabArrayList.size(); i++) {
            TaskSlab slab = eventSlabArrayList.elementAt(i);
            boolean isClicked = slab.isClicked(x, y);
            if (isClicked) {
                slab.onClick();
                return;
            }
        }

        // The close box works only while the panel idles, so taps during its enter or exit
        // animation do nothing.
        if (panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE) {
            String boxName = panelCollisionSpine.getCollidedBoundingBox(x, y);
            if (boxName.equals("close_box")) {
                panelSpineSkeleton.setAnimation(ANIM_PANEL_EXIT, false);
            }
        }
        if (addStarBtn != null) {
            if (addStarBtn.containsPoint(x, y)) {
                PlayerProfile.addToMetaLoopStars(1);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {
        if (dragPointerID != pointerID) return;
        // startY is rebased to the latest y, so each event measures only the movement since the
        // previous one.
        dy = Utility.lerp(dy, y - startY, 0.5f);
        startY = y;
        if (dy > 100) { totalDragged += 100; return; }
        // Compound assignment to an int truncates each sum, so a move under one pixel adds
        // nothing. Positive jumps above 100 count as 100.
        totalDragged += Math.abs(dy);
    }

}
