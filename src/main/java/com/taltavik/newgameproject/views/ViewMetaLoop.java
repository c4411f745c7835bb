/*
 * Runs the meta-loop area view. It loads one area's spine animations on a background executor
 * while a loading animation plays, then each frame updates the area's animations, buttons and
 * overlay screens, sorts them by draw order and paints them. When an overlay Screen is active,
 * input goes to it; otherwise the view handles the play, tasks, sound, music, credits and
 * bottom-panel taps, and many of those actions wait until a press animation reports completion in
 * animationStateCompleteOfSkeleton. Screen changes are queued in newScreenToSet and applied on the
 * next update. Static flags set before the view is built select special modes: replaying an area's
 * full animation, the star-travel animation, and opening area select straight away.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.metaLoop.MetaLoopAnim;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskAnimInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenAreaSelect;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenMLAreaComplete;
import com.taltavik.newgameproject.screens.ScreenMLNextAreaUnlock;
import com.taltavik.newgameproject.screens.ScreenMLTaskList;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Collections;

/**
 * Passed as listener to every skeleton and animated button it builds, so completion events and
 * clicks from all of them arrive at the handlers below and are told apart by animation hash or
 * object identity.
 */
public class ViewMetaLoop extends GameView implements AnimationEventListener, GUIObjectEventListener{


    private SpineSkeleton bgSpineSkeleton;
    /**
     * Rebuilt on every update from gameObjectArrayList, leaving out entities flagged for removal,
     * then sorted by drawOrder; paintGUI reads it in that order.
     */
    public ArrayList<Entity> entitesToBeDrawn;
    /**
     * Holds only the MetaLoopAnim entities, in creation order (task order, then animation order
     * within a task); full-animation playback and transitionsOnGoing walk this list by index.
     */
    private ArrayList<MetaLoopAnim> animList;
    public GUIObjectAnimated tasksButton;
    public GUIObjectAnimated playButton;
    public GUIObjectAnimated closeButton_fullAnimation;

    /**
     * Read at the end of initAssets to open area select at once, and by paintGUI to choose the
     * loading image; it outlives this instance until resetViewStaticVariables clears it.
     */
    public static boolean autoPopUpAreaSelectScreen = false;


    /**
     * Found by name in the button skeletons; paintGUI and paintTaskBtn draw text at their world
     * position, using their X scale as the text scale.
     */
    private Bone levelNameBone;
    private Bone taskNameBone;
    private Bone taskIconBone;



    private boolean showCloseButton;
    private boolean showContinueButton;
    /**
     * Fixed once in initAssets; when true, startLevel starts a random level from the pool instead
     * of the next unlocked one.
     */
    private boolean playBonusLevel;
    /**
     * Changes only the play-button label, not which level startLevel picks.
     */
    private boolean showBonusLevelOnButton;
    private String levelNameStr;

    public SpineSkeleton bottomPanelSpineSkeleton;
    private CollisionSpine bottomPanelCollisionSpine;
    /**
     * Animation hash codes from PlatformService.getHashCode; animation changes and completion
     * callbacks are matched against these ints, not against the names.
     */
    public static final int BOTTOM_PANEL_AREA_SELECT = PlatformService.getHashCode("areaSelect");
    public static final int BOTTOM_PANEL_AREA_SELECT_PRESS = PlatformService.getHashCode("areaSelectPress");
    public static final int BOTTOM_PANEL_META_LOOP_SELECT = PlatformService.getHashCode("levelSelect");
    public static final int BOTTOM_PANEL_META_LOOP_SELECT_PRESS = PlatformService.getHashCode("levelSelectPress");


    private GUIObjectAnimated continueButton;

    public ArrayList<Entity> gameObjectArrayList;
    private SkeletonResources skeletonResources;
    public Screen currentScreen;
    /**
     * Pending screen; checkForNewScreen swaps it in at the start of the next update, so a
     * setScreen call from a handler takes effect one frame later.
     */
    public Screen newScreenToSet;
    /**
     * Set only by showFullAnim_areaComplete; tells onTransitionAnimComplete to leave
     * full-animation mode when the last animation ends, which a plain replay does not do.
     */
    private boolean showFullAnimation_areaComplete;

    private static ViewMetaLoop instance;
    /**
     * Request id passed to showOptionsDialog and checked again in userSelectionReceived.
     */
    private static final int EXIT_DIALOGUE = 123;
    /**
     * Set from the exit dialog; the next update tears the view down and exits instead of running a
     * frame.
     */
    private boolean exitingNow;
    /**
     * Set by showTransition; update opens the next screen once this is true and no transition
     * animation is still running.
     */
    private boolean showTasksScreenOnTransitionEnd;
    /**
     * Static, so it is already set before the constructor runs; it picks showFullAnimation_area as
     * the area and plays every animation of the area in sequence.
     */
    public static boolean showFullAnimation = false;

    /**
     * Draw scale of loadingAreaView; the image is centred by subtracting half its scaled width and
     * height.
     */
    private float scale = 3.0f;
    private Bitmap loadingAreaView;
    /**
     * Area number the constructor uses instead of the latest area while showFullAnimation is true.
     */
    public static int showFullAnimation_area = 0;
    public int currentArea;
    private ScreenMLTaskList screenMLTaskList;
    private ScreenMLNextAreaUnlock screenMLNextAreaUnlock;
    private ScreenMLAreaComplete screenMLAreaComplete;
    private ScreenAreaSelect screenAreaSelect;
    public GUIObject creditButton;
    private Bitmap[] creditBitmaps;

    private SpineSkeleton spineSkeletonLoading;

    /**
     * Written by the loader thread and read by update, paint and input handlers, which all return
     * early or draw the loading visuals while it is true.
     */
    private volatile boolean isLoadingAssets;
    private Bitmap starPanelBitmap;
    public Bitmap starBitmap;

    private SpineSkeleton soundButtonSpineSkeleton;
    private CollisionSpine soundButtonCollisionSpine;
    private SpineSkeleton musicButtonSpineSkeleton;
    private CollisionSpine musicButtonCollisionSpine;


    private static final int BG_IDLE = PlatformService.getHashCode("bg_idle");

    private static final int SOUND_BTN_ON_IDLE = PlatformService.getHashCode("sound_on_idle");
    private static final int SOUND_BTN_OFF_IDLE = PlatformService.getHashCode("sound_off_idle");
    private static final int SOUND_BTN_ON_PRESSED = PlatformService.getHashCode("sound_on_press");
    private static final int SOUND_BTN_OFF_PRESSED = PlatformService.getHashCode("sound_off_press");

    private static final int MUSIC_BTN_ON_IDLE = PlatformService.getHashCode("music_on_idle");
    private static final int MUSIC_BTN_OFF_IDLE = PlatformService.getHashCode("music_off_idle");
    private static final int MUSIC_BTN_ON_PRESSED = PlatformService.getHashCode("music_on_press");
    private static final int MUSIC_BTN_OFF_PRESSED = PlatformService.getHashCode("music_off_press");

    public static boolean showStarAdditionAnim = false;
    /**
     * Animation whose completion ends the star-addition sequence in
     * animationStateCompleteOfSkeleton.
     */
    private static final int ANIM_STAR_TRAVEL = PlatformService.getHashCode("starTravel");

    private SpineSkeleton starTravelSpineSkeleton;
    /**
     * While true, the star counter shows one star fewer than the profile holds; an animation event
     * on track 5 clears it, so the count steps up during the star-travel animation.
     */
    private boolean showOneLessStar;
    private boolean showTutorial_taskBtn;
    public SpineSkeleton tutorialHandSpineSkeleton;
    private CollisionSpine tutorialHandCollisionSpine;
    /**
     * Cached by refreshTaskNotification and drawn as the badge number on the tasks button.
     */
    private int noOfEligableTasks;
    private GUIObject debugLevelSelectBtn;
    private GUIObject debugNextAreaBtn;

    /**
     * currentArea has to be set before initAssets__ because the background load reads it, and both
     * entity lists must exist before that load fills them; the debug and credit buttons are built
     * here, on the calling thread.
     */
    public ViewMetaLoop() {
        super("ViewMetaLoop");
        ID = 532;
        gameInit();
        if (showFullAnimation) {
            currentArea = showFullAnimation_area;
        } else {
            currentArea = MetaLoopJsonInfo.getLatestAreaNumber();
        }
        animList = new ArrayList<>();
        gameObjectArrayList = new ArrayList<>();
        initAssets__();

        debugLevelSelectBtn = null;
        debugNextAreaBtn = null;
        if (Debug.enabled || Game.UNLOCK_ALL_LEVELS) {
            // Each debug button is as wide as its label plus 10 pixels and sits at 35% or 65% of
            // the screen width, 5% down from the top.
            debugLevelSelectBtn = GUIObject.getStringGUIObject(567, "Level Select", (int) (GameManager.screenWidth * 0.35f), (int) (GameManager.screenHeight * 0.05f), Bitmap.font.stringWidth("Level Select") + 10, Bitmap.font.stringHeight() + 10);
            debugNextAreaBtn = GUIObject.getStringGUIObject(567, "Next Area", (int) (GameManager.screenWidth * 0.65f), (int) (GameManager.screenHeight * 0.05f), Bitmap.font.stringWidth("Next Area") + 10, Bitmap.font.stringHeight() + 10);
        }

        Bitmap creditBitmap = new Bitmap("Images\\GUI\\Credits\\credits.png");
        creditBitmaps = new Bitmap[]{creditBitmap, new Bitmap("Images\\GUI\\Credits\\creditsPressed.png")};
        // Placed so that 60% of the credits image's width fits between its x and the right screen
        // edge, at 83% of the screen height.
        creditButton = GUIObject.getToggleBitmapGUIObject(44, (int) (GameManager.screenWidth - creditBitmap.getWidth() * 0.6f), (int) (GameManager.screenHeight * 0.83f), creditBitmaps);

    }


    /**
     * Returns null until the background load has reached the point where it assigns the instance,
     * and again after deallocate.
     */
    public static ViewMetaLoop getInstance() {
        return instance;
    }

    /**
     * The flag is raised before the task is queued so the very first update and paint already see
     * the loading state. The loading skeleton plays its entry animation once and
     * animationStateCompleteOfSkeleton switches it to the idle loop. If initAssets throws, the
     * error is reported and the flag stays true, so the view keeps showing the loading visuals.
     */
    private void initAssets__() {
        isLoadingAssets = true;
        SkeletonResources skel = new SkeletonResources("Images/GUI/LoadingScreen", .68f);
        spineSkeletonLoading = new SpineSkeleton(this, skel);
        spineSkeletonLoading.setAnimation(ScreenLoading.ANIM_LOADING_ENTRY, false);

        loadingAreaView = new Bitmap("Images/MetaLoop/loadingAreaView.png");

        Game.loadingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initAssets();
                    isLoadingAssets = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService.reportError("ViewMetaLoopError", e);
                }


            }
        });
    }


    /**
     * Runs on the loading executor. skeletonResources must be built before createMetaLoopAnims,
     * which hands it to each MetaLoopAnim and to bgSpineSkeleton, and screenMLTaskList must exist
     * before refreshTaskNotification counts the eligible tasks.
     */
    private void initAssets() {
        MetaLoopJsonInfo.checkRemoteConfigJson();
        BitmapCacher.loadVFX(true, true);
        BitmapCacher.loadAdditiveVFX(true, true);
        BitmapCacher.loadVFXTrailResources();


        // Pool sizes for the effect types; deallocate releases the same pools.
        VFX.initVFXPool(15);
        VFXTrail.initVFXPool(20);
        AdditiveVFX.initAdditiveVFXPool(15);


        MetaLoopAreaInfo area = MetaLoopJsonInfo.getArea(currentArea);
        // Each area keeps its skeleton under its own path folder and gives the scale it is loaded
        // at.
        String path = "Images/MetaLoop/areas/" + area.path + "/skeleton/";

        skeletonResources = new SkeletonResources(path, area.spineScale);

        createMetaLoopAnims(area);
        setMetaLoopAnims();

        SkeletonResources bottomPanel_res = new SkeletonResources("Images/MetaLoop/menuButtons_skeleton", .72f);
        bottomPanelSpineSkeleton = new SpineSkeleton(this, bottomPanel_res);
        bottomPanelSpineSkeleton.setAnimation(ViewMetaLoop.BOTTOM_PANEL_META_LOOP_SELECT, true);
        bottomPanelCollisionSpine = new CollisionSpine(bottomPanelSpineSkeleton.skeleton);
        bottomPanelSpineSkeleton.skeleton.setY(GameManager.screenHeight * .95f);
        bottomPanelSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        bottomPanelSpineSkeleton.updateFrame();
        bottomPanelSpineSkeleton.updateFrame();
        bgSpineSkeleton = new SpineSkeleton(this, skeletonResources);
        bgSpineSkeleton.setAnimation(BG_IDLE, true);

        screenMLTaskList = new ScreenMLTaskList(424, "ScreenMetaLoopTaskList", this);
        screenMLAreaComplete = new ScreenMLAreaComplete(this);
        screenMLNextAreaUnlock = new ScreenMLNextAreaUnlock(this);
        screenAreaSelect = new ScreenAreaSelect(this);


        instance = this;


        entitesToBeDrawn = new ArrayList<>();

        Point tasksPoint = new Point(950.0f, 500.0f);

        Point playPoint = new Point(300.0f, 500.0f);

        Point closeButtonPoint = new Point(1150.0f, 600.0f);

        Point soundButtonPoint = new Point(100.0f, 50.0f);
        Point musicButtonPoint = new Point(220.0f, 50.0f);
        Point continueButtonPoint = new Point(950.0f, 600.0f);

        SkeletonResources skeleton = new SkeletonResources("Images/MetaLoop/buttons_skeleton", 1.0f);
        // The tasks, play, close, continue, sound and music controls all share one loaded button
        // skeleton resource, each with its own SpineSkeleton; the four names give the animations
        // the button plays for its states.
        tasksButton = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(11, new SpineSkeleton(this, skeleton), tasksPoint.x, tasksPoint.y
                , new String[]{"task", "task", "taskPress", "taskPress"}, this);
        tasksButton.playClickSound = false;


        taskNameBone = tasksButton.spineSkeleton.skeleton.findBone("levelName");
        taskIconBone = tasksButton.spineSkeleton.skeleton.findBone("taskIcon");
        // Initial visibility only; outside full-animation mode refreshTaskNotification overwrites
        // it further down, based on the eligible-task count.
        tasksButton.hide = area.isCompleted();

        playButton = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(12, new SpineSkeleton(this, skeleton), playPoint.x, playPoint.y
                , new String[]{"play", "play", "playPreassed", "playPreassed"}, this);
        levelNameBone = playButton.spineSkeleton.skeleton.findBone("levelName");

        // True only when the next level after the latest cleared one would be index
        // TOTAL_LEVEL_COUNT: with a count of 50, a latest cleared ID of 49 gives 50 == 50, so the
        // play button starts a bonus level.
        playBonusLevel = (LevelInfo.getLatestLevelCleareID() +1) == ViewLevelSelect.TOTAL_LEVEL_COUNT;
        showBonusLevelOnButton = MetaLoopJsonInfo.areAllAreasComplete();


        closeButton_fullAnimation = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(13, new SpineSkeleton(this, skeleton), closeButtonPoint.x, closeButtonPoint.y
                , new String[]{"close", "close", "closePress", "closePress"}, this);
        showCloseButton = false;


        continueButton = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(14, new SpineSkeleton(this, skeleton), continueButtonPoint.x, continueButtonPoint.y
                , new String[]{"continue", "continue", "continuePress", "continuePress"}, this);

        continueButton.playClickSound = false;
        showContinueButton = false;


        soundButtonSpineSkeleton = new SpineSkeleton(this, skeleton);
        soundButtonSpineSkeleton.skeleton.setX(soundButtonPoint.x);
        soundButtonSpineSkeleton.skeleton.setY(soundButtonPoint.y);
        soundButtonCollisionSpine = new CollisionSpine(soundButtonSpineSkeleton.skeleton);

        if (PlayerProfile.isSFXEnabled()) {
            soundButtonSpineSkeleton.setAnimation(SOUND_BTN_ON_IDLE, true);
        } else {
            soundButtonSpineSkeleton.setAnimation(SOUND_BTN_OFF_IDLE, true);
        }

        musicButtonSpineSkeleton = new SpineSkeleton(this, skeleton);
        musicButtonSpineSkeleton.skeleton.setX(musicButtonPoint.x);
        musicButtonSpineSkeleton.skeleton.setY(musicButtonPoint.y);
        musicButtonCollisionSpine = new CollisionSpine(musicButtonSpineSkeleton.skeleton);

        if (PlayerProfile.isMusicEnabled()) {
            musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_ON_IDLE, true);
        } else {
            musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_OFF_IDLE, true);
        }

        starPanelBitmap = new Bitmap("Images/MetaLoop/starPanel.png");
        starBitmap = new Bitmap("Images/MetaLoop/star.png");

        // Uses the level one before the last unlocked id, the same lookup as startLevel, so the
        // label matches the level that starts: a level whose getID() is 6 gives "Level 7"; if no
        // level is found the label is "Level 1".
        Level lastLevel = LevelInfo.getLevel(LevelInfo.getLastLevelUnlockedId() - 1);

        int levelID = 0;
        if (lastLevel != null)
            levelID = lastLevel.getID();
        levelNameStr = "Level " + (levelID + 1);


        SkeletonResources tutorialHand_res = new SkeletonResources("Images/GameObjects/TutorialHand/", 1f);
        tutorialHandSpineSkeleton = new SpineSkeleton(this, tutorialHand_res);
        tutorialHandCollisionSpine = new CollisionSpine(tutorialHandSpineSkeleton.skeleton);
        // Placed on the tasks button now; while the tutorial is on, update moves it to the
        // button's current position every frame.
        tutorialHandSpineSkeleton.setAnimation(TutorialHand2.ARROW, -1);

        tutorialHandSpineSkeleton.skeleton.setX(tasksButton.getX());
        tutorialHandSpineSkeleton.skeleton.setY(tasksButton.getY());
        tutorialHandSpineSkeleton.updateFrame();
        // The task-button tutorial is shown only in area 1 and only before any of its tasks is
        // completed.
        showTutorial_taskBtn = (currentArea == 1) && (area.noOfTasksCompleted() == 0);

        SkeletonResources starTravel_res = new SkeletonResources("Images/MetaLoop/starTravel_skeleton/", .7f);
        starTravelSpineSkeleton = new SpineSkeleton(this, starTravel_res);
        starTravelSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        starTravelSpineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        // The counter starts one star short and the travel animation plays at screen centre; its
        // events and completion later fix the count and may open the task list.
        if (showStarAdditionAnim) {
            showOneLessStar = true;
            starTravelSpineSkeleton.setAnimation(ANIM_STAR_TRAVEL, 1);
            starTravelSpineSkeleton.updateFrame();
        }


        // Replay mode shows the close button and starts the first animation with a delay;
        // onTransitionAnimComplete then chains the rest. The task badge is not refreshed in this
        // mode.
        if (showFullAnimation) {
            showCloseButton = true;
            fullAnimTaskIndex = 0;
            if (animList.size() > 0)
                animList.elementAt(fullAnimTaskIndex).setTransitionAnimWithDelay();
        } else {
            refreshTaskNotification(area);
        }

        // The bottom panel is switched to its area-select state as well, so the panel matches the
        // screen that opens.
        if (autoPopUpAreaSelectScreen) {
            bottomPanelSpineSkeleton.setAnimation(BOTTOM_PANEL_AREA_SELECT, true);
            setScreen(screenAreaSelect);
        }
    }

    /**
     * Shows the badge attachment and the button only when the task list reports at least one
     * eligible task; at zero the attachment is cleared and the button is hidden.
     */
    public void refreshTaskNotification(MetaLoopAreaInfo area) {
        noOfEligableTasks = screenMLTaskList.getNoOfEligableTasks(area);
        if (noOfEligableTasks > 0) {
            tasksButton.spineSkeleton.skeleton.setAttachment("taskIcon", "taskIcon");
            tasksButton.hide = false;
        } else {
            tasksButton.spineSkeleton.skeleton.setAttachment("taskIcon", null);
            tasksButton.hide = true;

        }
    }


    /**
     * In full-animation mode every animation starts from its old idle pose so all of them can play
     * again; otherwise completed tasks show their new idle and open ones the old. update() is
     * called so the pose is applied before the first draw.
     */
    private void setMetaLoopAnims() {

        for (int taskIndex = 0; taskIndex < animList.size(); taskIndex++) {
            MetaLoopAnim anim = animList.elementAt(taskIndex);
            if (showFullAnimation || !anim.taskAnimInfo.taskInfo.isCompleted()) {
                anim.setOldIdleAnim();
            } else {
                anim.setNewIdleAnim();

            }
            anim.update();
        }
    }


    /**
     * Builds one MetaLoopAnim per animation entry of every task and flags only the area's final
     * one: for two tasks with 3 and 2 entries, five anims are made and only the fifth (task 1,
     * entry 1) is marked last.
     */
    private void createMetaLoopAnims(MetaLoopAreaInfo area) {
        for (int taskIndex = 0; taskIndex < area.getNoOfTasks(); taskIndex++) {
            ArrayList<MetaLoopTaskAnimInfo> animationsList = area.getTaskList().elementAt(taskIndex).animationsList;
            for (int anim = 0; anim < animationsList.size(); anim++) {
                MetaLoopTaskAnimInfo taskAnimInfo = animationsList.elementAt(anim);
                MetaLoopAnim metaLoopAnim = new MetaLoopAnim(taskAnimInfo, skeletonResources, this);
                boolean lastAnimInArea = (taskIndex == (area.getNoOfTasks() - 1)) && (anim == (animationsList.size() - 1));
                metaLoopAnim.setIsLastAnim(lastAnimInArea);
                addToGameObjectList(metaLoopAnim);
            }
        }
    }


    /**
     * Clears the mode flags that otherwise carry over to the next instance of this view.
     */
    public static void resetViewStaticVariables(){
        showFullAnimation = false;
        showStarAdditionAnim = false;
        autoPopUpAreaSelectScreen = false;
    }

    /**
     * Menu music is loaded only when nothing is playing, so music already running keeps going when
     * the view is rebuilt.
     */
    private void gameInit() {
        SoundManager.loadGuiSounds();
        LevelInfo.setLevelStarInfo();
        if (!MusicManager.isMusicPlaying())
            MusicManager.loadAndplay(MusicManager.MENU);
        LevelInfo.resetBonusLevelFlags();
    }

    /**
     * Meta-loop animations go into both lists: animList for sequencing and transition checks,
     * gameObjectArrayList for updating and drawing.
     */
    private void addToGameObjectList(GameObject gameObject) {
        if (gameObject instanceof MetaLoopAnim) {
            animList.addElement((MetaLoopAnim) gameObject);
        }
        gameObjectArrayList.addElement(gameObject);
    }

    @Override
    public void update() {
        if (isLoadingAssets) {
            return;
        }

        // The current view is detached from GameManager before it is deallocated, and the process
        // exits even if tear-down throws.
        if (exitingNow) {
            try {
                GameView temp = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.forceRemoveAllPixmaps();
                if (temp != null)
                    temp.deallocate();
                ListsToDisposeLists.shouldStartForceDisposal = false;
            } catch (Exception e) {
                e.printStackTrace();

            }
            PlatformService.exit();
            return;
        }

        // Waits until no MetaLoopAnim reports a transition; then, for an area of 5 tasks, 4
        // completed reopens the task list and 5 completed marks the area complete and opens the
        // area-complete screen. A count above the total opens neither.
        if (showTasksScreenOnTransitionEnd && !transitionsOnGoing()) {
            showTasksScreenOnTransitionEnd = false;
            MetaLoopAreaInfo currentAreaInfo = MetaLoopJsonInfo.getArea(currentArea);
            int noOfTaskCompleted = currentAreaInfo.noOfTasksCompleted();
            if (noOfTaskCompleted < currentAreaInfo.getNoOfTasks()) {
                setScreen(screenMLTaskList);
            } else if (noOfTaskCompleted == currentAreaInfo.getNoOfTasks()) {
                currentAreaInfo.setCompleted(true);
                setScreen(screenMLAreaComplete);
            }
        }
        checkForNewScreen();
        if (currentScreen != null)
            currentScreen.update();
        bgSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        bgSpineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        bgSpineSkeleton.updateFrame();
        // The root bone scale is set to 1.5 each frame before the button updates, so button art is
        // drawn at 1.5 times its skeleton size.
        if (tasksButton != null) {
            tasksButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            tasksButton.update();
        }
        if (playButton != null) {
            playButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            playButton.update();
        }
        if (closeButton_fullAnimation != null) {
            closeButton_fullAnimation.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            closeButton_fullAnimation.update();
        }
        if (continueButton != null) {
            continueButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            continueButton.update();
        }
        if (soundButtonSpineSkeleton != null) {
            soundButtonSpineSkeleton.updateFrame();
            soundButtonCollisionSpine.update();

        }
        if (musicButtonCollisionSpine != null) {
            musicButtonSpineSkeleton.updateFrame();
            musicButtonCollisionSpine.update();
        }

        if (showStarAdditionAnim) {
            starTravelSpineSkeleton.updateFrame();
        }
        updateEntityList();
        bottomPanelSpineSkeleton.updateFrame();
        bottomPanelCollisionSpine.update();

        // Keeps the hand on the tasks button only while that tutorial is on; the screen's own
        // tutorial is not tracked here.
        if(showTutorial_taskBtn){
            updateTutorialHand(tasksButton.getX(),tasksButton.getY());
        }
    }

    /**
     * Also refreshes the hand's collision boxes, which the pointer handlers use to let only
     * touches on the hand through during a tutorial.
     */
    public void updateTutorialHand(float posX,float posY){
        tutorialHandSpineSkeleton.skeleton.setX(posX);
        tutorialHandSpineSkeleton.skeleton.setY(posY);
        tutorialHandSpineSkeleton.updateFrame();
        tutorialHandCollisionSpine.update();
    }

    /**
     * Updates every entity first, then rebuilds the draw list in a second pass, so removal flags
     * set during the update are seen in the same frame.
     */
    private void updateEntityList() {
        for (int i = 0; i < gameObjectArrayList.size(); i++) {
            gameObjectArrayList.elementAt(i).updateEntity();
        }

        entitesToBeDrawn.removeAllElements();
        for (int i = 0; i < gameObjectArrayList.size(); i++) {
            Entity entity = gameObjectArrayList.elementAt(i);
            if (entity.shouldRemove()) {
                entity.destroy();
                // Stepping the index back after removing keeps the element that moved into slot i
                // from being skipped.
                gameObjectArrayList.removeElementAt(i);
                i--;
            } else {
                entitesToBeDrawn.addElement(entity);
            }
        }
        sortToBeDrawnArray();
    }

    /**
     * Leaves the old screen before entering the new one, and logs the entry through enterAnalytic
     * each time a screen is applied.
     */
    private void checkForNewScreen() {
        if (newScreenToSet != null) {
            if (currentScreen != null)
                currentScreen.exit();
            currentScreen = newScreenToSet;
            currentScreen.enter();
            currentScreen.enterAnalytic();
            newScreenToSet = null;
        }
    }

    /**
     * Skips the sort on an empty list, since quickSort reads the element at its pivot index
     * without a size check.
     */
    private void sortToBeDrawnArray() {
        if (entitesToBeDrawn.size() > 0) {
            quickSort(0, entitesToBeDrawn.size() - 1, entitesToBeDrawn);
        }
    }

    /**
     * Sorts ascending by drawOrder in place, with the middle element as pivot. For drawOrders
     * [3,1,2] the pivot is 1: i stops at 0, j moves from 2 to 1, the swap gives [1,3,2]; then
     * range 1..2 with pivot 3 swaps to [1,2,3]. Entities with equal drawOrder may change their
     * relative order.
     */
    public void quickSort(int left, int right, ArrayList<Entity> array) {
        int index = left + ((right - left) / 2);
        Entity pivot = array.elementAt(index);
        int i = left;
        int j = right;
        while (i <= j) {
            while (array.elementAt(i).drawOrder < pivot.drawOrder) {
                i++;
            }
            while (array.elementAt(j).drawOrder > pivot.drawOrder) {
                j--;
            }
            if (i <= j) {
                swapEntites(i, j, array);
                i++;
                j--;
            }
        }
        if (left < j) {
            quickSort(left, j, array);
        }
        if (i < right) {
            quickSort(i, right, array);
        }
    }

    /**
     * Swaps directly in the wrapper's underlying list.
     */
    private void swapEntites(int i, int j, ArrayList<Entity> array) {
        Collections.swap(array.arrayList, i, j);
    }

    /**
     * True while any meta-loop animation reports that it is in a transition; it blocks
     * bottom-panel input and changes the promo and config spots.
     */
    private boolean transitionsOnGoing() {
        for (int index = 0; index < animList.size(); index++) {
            if (animList.elementAt(index).isTransition()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-null screen is only queued. Passing null cancels any queued screen and exits the
     * current one at once, since checkForNewScreen does nothing while nothing is queued.
     */
    public void setScreen(Screen newScreen) {
        newScreenToSet = newScreen;
        if (newScreen == null) {
            if (currentScreen != null) {
                currentScreen.exit();
                currentScreen = null;
            }
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
        if (currentScreen != null) {
            currentScreen.paintScreen(polygonSpriteBatch);
        }
    }

    /**
     * Starts a delayed transition on every animation of the task; the task is matched by
     * reference, so only the same MetaLoopTaskInfo object matches.
     */
    public void doTask(MetaLoopTaskInfo taskinfo) {
        for (int index = 0; index < animList.size(); index++) {
            MetaLoopAnim metaLoopAnim = animList.elementAt(index);
            if (metaLoopAnim.taskAnimInfo.taskInfo == taskinfo) {
                metaLoopAnim.setTransitionAnimWithDelay();
            }
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * While loading, draws either the area image with a text label or the loading skeleton and
     * stops there. Afterwards it draws the background, the sorted entities and the continue and
     * close buttons; full-animation mode stops at that point, which also leaves out the debug
     * buttons.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (isLoadingAssets) {
            if (autoPopUpAreaSelectScreen) {
                Bitmap.drawBitmap(polygonSpriteBatch, loadingAreaView, GameManager.screenWidth / 2 - loadingAreaView.getWidth() * scale / 2, GameManager.screenHeight / 2 - loadingAreaView.getHeight() * scale / 2, scale);
                Game.newAreaFont.drawStringCentered(polygonSpriteBatch, "LOADING..", GameManager.screenWidth / 2, GameManager.screenHeight / 2, 1);
            } else {
                spineSkeletonLoading.skeleton.setX(GameManager.screenWidth / 2);
                spineSkeletonLoading.skeleton.setY(GameManager.screenHeight / 2);
                spineSkeletonLoading.updateFrame();
                SpineSkeleton.paint(polygonSpriteBatch, spineSkeletonLoading.skeleton);
            }
            return;
        }
        SpineSkeleton.paint(polygonSpriteBatch, bgSpineSkeleton.skeleton);


        // Two separate passes, so every entity's GUI layer is drawn above all entity bodies.
        for (int i = 0; i < entitesToBeDrawn.size(); i++) {
            Entity entity = entitesToBeDrawn.elementAt(i);
            entity.paintEntity(polygonSpriteBatch, Point.Zero);
        }

        for (int i = 0; i < entitesToBeDrawn.size(); i++) {
            Entity entity = entitesToBeDrawn.elementAt(i);
            entity.paintOnGUI(polygonSpriteBatch);
        }


        if (showContinueButton) {
            continueButton.paint(polygonSpriteBatch);
        }

        if (closeButton_fullAnimation != null && showCloseButton) {
            closeButton_fullAnimation.paint(polygonSpriteBatch);
        }

        if (showFullAnimation) {
            return;
        }

        if (currentScreen != null) {
            currentScreen.paintScreenGUI(polygonSpriteBatch);
        } else {
            // The main controls are drawn only when no screen is active or queued and neither the
            // continue button nor the star animation is showing.
            if (newScreenToSet == null && !showContinueButton && !showStarAdditionAnim) {
                // During a task transition only the star counter stays visible.
                if (showTasksScreenOnTransitionEnd || transitionsOnGoing()) {
                    paintStar(polygonSpriteBatch);
                    return;
                }

                paintBottomPanel(polygonSpriteBatch);
                paintTaskBtn(polygonSpriteBatch);

                if (playButton != null) {
                    playButton.paint(polygonSpriteBatch);
                    if (playBonusLevel || showBonusLevelOnButton) {
                        // The bonus label is drawn at 70% of the bone scale, unlike the level
                        // name, which uses the full bone scale.
                        Game.newAreaFont.drawStringCentered(polygonSpriteBatch, "BONUS LEVEL", levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getScaleX()*.7f);
                    } else {
                        Game.newAreaFont.drawStringCentered(polygonSpriteBatch, levelNameStr, levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getScaleX());
                    }
                }


                SpineSkeleton.paint(polygonSpriteBatch, soundButtonSpineSkeleton.skeleton);
                SpineSkeleton.paint(polygonSpriteBatch, musicButtonSpineSkeleton.skeleton);
                soundButtonCollisionSpine.paint(polygonSpriteBatch, Point.Zero);
                paintStar(polygonSpriteBatch);

                creditButton.paint(polygonSpriteBatch);
                // The tasks button is painted a second time after the dark overlay so it shows
                // above the dimming.
                if(showTutorial_taskBtn){
                    paintTutorial(polygonSpriteBatch);
                    paintTaskBtn(polygonSpriteBatch);
                }

            } else {
                // Shows the star panel with the adjusted count under the travel animation.
                if (showStarAdditionAnim) {
                    if(showOneLessStar){
                        paintStar(polygonSpriteBatch,PlayerProfile.getNoOfMetaLoopStars()-1);

                    }else{
                        paintStar(polygonSpriteBatch,PlayerProfile.getNoOfMetaLoopStars());

                    }
                    SpineSkeleton.paint(polygonSpriteBatch, starTravelSpineSkeleton.skeleton);
                }
            }
        }






        // Drawn last, above every other layer.
        if (debugLevelSelectBtn != null)
            debugLevelSelectBtn.paint(polygonSpriteBatch);
        if (debugNextAreaBtn != null)
            debugNextAreaBtn.paint(polygonSpriteBatch);
    }

    /**
     * The label and badge are drawn only while the button is shown, and the badge number only when
     * at least one task is eligible.
     */
    private void paintTaskBtn(PolygonSpriteBatch polygonSpriteBatch) {
        if (tasksButton != null) {
            tasksButton.paint(polygonSpriteBatch);
            if(!tasksButton.hide) {
                Game.newAreaFont.drawStringCentered(polygonSpriteBatch, "Tasks", taskNameBone.getWorldX(), taskNameBone.getWorldY(), taskNameBone.getScaleX());

                if (noOfEligableTasks > 0) {
                    Game.newAreaFont.drawStringCentered(polygonSpriteBatch, "" + noOfEligableTasks, taskIconBone.getWorldX(), taskIconBone.getWorldY(), taskIconBone.getScaleX());
                }
            }
        }
    }

    public void paintBottomPanel(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.paint(polygonSpriteBatch, bottomPanelSpineSkeleton.skeleton);
        bottomPanelCollisionSpine.paint(polygonSpriteBatch,Point.Zero);
    }

    public void paintTutorial(PolygonSpriteBatch polygonSpriteBatch) {
        // A black fill at alpha 180, reaching 500 pixels beyond each screen edge, dims everything
        // drawn before it; the hand is drawn on top.
        Bitmap.fillColor(polygonSpriteBatch,-500,-500,GameManager.screenWidth+1000,GameManager.screenHeight+1000,0,0,0,180);
        SpineSkeleton.paint(polygonSpriteBatch, tutorialHandSpineSkeleton.skeleton);
        tutorialHandCollisionSpine.paint(polygonSpriteBatch,Point.Zero);
    }
    /**
     * Shows the profile's current star total.
     */
    public void paintStar(PolygonSpriteBatch polygonSpriteBatch) {
        paintStar(polygonSpriteBatch,PlayerProfile.getNoOfMetaLoopStars());
    }
    /**
     * The panel is centred on (1190, 44) and the number's left edge starts at that same centre x,
     * at 0.8 text scale.
     */
    public void paintStar(PolygonSpriteBatch polygonSpriteBatch,int starCount) {
        float panelScale = 1f;
        Bitmap.drawBitmap(polygonSpriteBatch, starPanelBitmap, 1190 - starPanelBitmap.getWidth() * panelScale / 2, 44 - starPanelBitmap.getHeight() * panelScale / 2, panelScale);
        Game.goldenFont.drawStringLeftAlign(polygonSpriteBatch, "" + starCount, 1190, 44, .8f);

    }

    /**
     * Key events reach only an active screen; without one they are ignored.
     */
    @Override
    public void keyPressed(int keyCode, int source) {
        if (currentScreen != null)
            currentScreen.keyPressed(keyCode);
    }

    @Override
    public void keyReleased(int keyCode, int source) {
        if (currentScreen != null)
            currentScreen.keyReleased(keyCode);
    }

    @Override
    public void keyRepeated(int keyCode, int source) {
        if (currentScreen != null)
            currentScreen.keyRepeated(keyCode);
    }


    /**
     * The debug buttons are checked before the tutorial gate and the full-animation check, so they
     * respond in every state once loading ends. The next-area button marks the current area
     * complete and then passes the same number this view assigns to its own ID.
     */
    @Override
    public void pointerPressed(int id, int x, int y) {
        if (isLoadingAssets) return;
        if (debugLevelSelectBtn != null && debugLevelSelectBtn.containsPoint(x, y)) {
            Game.changeView(505);
        }
        if (debugNextAreaBtn != null && debugNextAreaBtn.containsPoint(x, y)) {
            MetaLoopJsonInfo.getArea(currentArea).setCompleted(true);
            Game.changeView(532);
        }

        // while a tutorial is shown, only touches on the tutorial hand go through
        if(showTutorial_taskBtn || screenMLTaskList.showTutorial_taskPanel) {
            if (tutorialHandCollisionSpine.getCollidedBoundingBox(x, y).equals("")) {
                return;
            }
        }


        // In replay mode presses do nothing here; the close button is served through the click
        // listener.
        if(showFullAnimation) return;

        if (currentScreen != null) {
            currentScreen.pointerPressed(id,x,y);
            return;
        }
        // The credit button reacts on press, and only when no screen is active.
        if (creditButton != null && creditButton.containsPoint(x,y)) {
            Game.playClickSound();
            Game.changeView(502);
        }
    }


    /**
     * Handled in priority order: tutorial gate, full-animation mode, active screen, continue
     * state, running transitions, buttons, sound and music toggles, bottom panel; each stage ends
     * the handling once it applies.
     */
    @Override
    public void pointerReleased(int id, int x, int y) {
        if (isLoadingAssets) return;


        // while a tutorial is shown, only touches on the tutorial hand go through
        if(showTutorial_taskBtn || screenMLTaskList.showTutorial_taskPanel) {
            if (tutorialHandCollisionSpine.getCollidedBoundingBox(x, y).equals("")) {
                return;
            }
        }
        if (showFullAnimation) {

            if (showCloseButton) {
                if (closeButton_fullAnimation != null && closeButton_fullAnimation.containsPoint(x, y)) {
                }
            }

            return;
        }

        if (currentScreen != null) {
            currentScreen.pointerReleased(id, x, y);
            return;
        }

        // With a screen queued or the continue button shown, releases go no further; the continue
        // action comes through onGUIObjectClicked.
        if (newScreenToSet != null || showContinueButton) {
            if (showContinueButton) {
                if (continueButton != null && continueButton.containsPoint(x, y)) {
                }
            }
            return;
        }

        // While transitions run, taps must not change screens that update will open when they end.
        if (showTasksScreenOnTransitionEnd || transitionsOnGoing()) {
            return;
        }


        // Touches on the tasks and play buttons end here; their actions run in onGUIObjectClicked,
        // which these buttons were given as listener.
        if (tasksButton != null && tasksButton.containsPoint(x, y)) {
            return;
        }
        if (playButton != null && playButton.containsPoint(x, y)) {
            return;
        }

        // A tap plays the pressed animation toward the opposite state; the new setting is saved
        // only when that animation completes in animationStateCompleteOfSkeleton. Taps while
        // currentAnimation is neither idle value change nothing.
        if(!soundButtonCollisionSpine.getCollidedBoundingBox(x,y).equals("")){
            if(soundButtonSpineSkeleton.currentAnimation==SOUND_BTN_OFF_IDLE){
                soundButtonSpineSkeleton.setAnimation(SOUND_BTN_ON_PRESSED,false);
            }
            if(soundButtonSpineSkeleton.currentAnimation==SOUND_BTN_ON_IDLE){
                soundButtonSpineSkeleton.setAnimation(SOUND_BTN_OFF_PRESSED,false);
            }
            return;
        }

        if(!musicButtonCollisionSpine.getCollidedBoundingBox(x,y).equals("")){
            if(musicButtonSpineSkeleton.currentAnimation==MUSIC_BTN_OFF_IDLE){
                musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_ON_PRESSED,false);
            }
            if(musicButtonSpineSkeleton.currentAnimation==MUSIC_BTN_ON_IDLE){
                musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_OFF_PRESSED,false);
            }
            return;
        }



        // A hit only plays the panel's press animation and a click sound; the screen switch waits
        // for that animation to complete.
        if (pointerReleased_bottomPanel(x, y)) {
            return;
        }



    }

    /**
     * Matches the bounding-box names of the bottom panel and returns true only for the two named
     * boxes, so the caller knows the touch was used.
     */
    public boolean pointerReleased_bottomPanel(int x, int y) {
        String collisionCallback = bottomPanelCollisionSpine.getCollidedBoundingBox(x, y);
        if (collisionCallback.equals("areaSelect_Box")) {
            bottomPanelSpineSkeleton.setAnimation(BOTTOM_PANEL_AREA_SELECT_PRESS, false);
            Game.playClickSound();
            return true;
        } else if (collisionCallback.equals("levelSelect_Box")) {
            bottomPanelSpineSkeleton.setAnimation(BOTTOM_PANEL_META_LOOP_SELECT_PRESS, false);
            Game.playClickSound();
            return true;
        }
        return false;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (isLoadingAssets) return;
        if (currentScreen != null) {
            currentScreen.pointerDragged(id, x, y);
        }
    }

    /**
     * In replay mode back acts like the close button. Otherwise it goes to the active screen, or
     * opens the exit dialog, whose answer userSelectionReceived receives.
     */
    @Override
    public void onBackKey() {
        if (isLoadingAssets) return;

        if(showCloseButton){
            onCloseBtn_fullAnimClick();
            return;
        }
        if (currentScreen != null) {
            currentScreen.onBackKey();
        } else {
            PlatformService.showOptionsDialog(EXIT_DIALOGUE, "Exit", "Are you sure you want to exit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
        }

    }

    /**
     * Swipes reach only an active screen.
     */
    @Override
    public void handleSwipe(int dir, int onPointerUp) {
        if (currentScreen != null) {
            currentScreen.handleSwipe(dir, onPointerUp);
            return;
        }
    }

    /**
     * Pause and resume are forwarded only to an active screen.
     */
    @Override
    public void pause() {
        if (currentScreen != null)
            currentScreen.pause();
    }

    @Override
    public void resume() {
        if (currentScreen != null)
            currentScreen.resume();
    }

    /**
     * Releases everything initAssets created, including the effect pools and the shared
     * BitmapCacher effect resources loaded there, and clears the static instance so getInstance
     * returns null afterwards.
     */
    @Override
    public void deallocate() {
        levelNameBone = null;
        taskNameBone = null;

        currentScreen = null;
        newScreenToSet = null;
        instance = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
        animList = null;

        // Each entity is deallocated before the list itself is dropped.
        for (int i = 0; gameObjectArrayList != null && i < gameObjectArrayList.size(); i++) {
            Entity entity = gameObjectArrayList.elementAt(i);
            if (entity != null)
                entity.deallocate();
        }

        gameObjectArrayList = null;

        VFX.deallocateVFXPool();
        AdditiveVFX.deallocatePool();
        VFXTrail.deallocateVFXPool();
        SpriteVFX.deallocateVFXPool();

        if (bgSpineSkeleton != null)
            bgSpineSkeleton.dispose();
        bgSpineSkeleton = null;
        currentScreen = null;
        if (screenMLTaskList != null)
            screenMLTaskList.deallocate();
        screenMLTaskList = null;
        if (screenMLNextAreaUnlock != null)
            screenMLNextAreaUnlock.deallocate();
        screenMLNextAreaUnlock = null;
        if (screenMLAreaComplete != null)
            screenMLAreaComplete.deallocate();
        screenMLAreaComplete = null;

        if (screenAreaSelect != null)
            screenAreaSelect.deallocate();
        screenAreaSelect = null;

        if (spineSkeletonLoading != null)
            spineSkeletonLoading.dispose();
        spineSkeletonLoading = null;
        entitesToBeDrawn = null;

        if (tasksButton != null)
            tasksButton.deallocate();
        tasksButton = null;

        if (playButton != null)
            playButton.deallocate();
        playButton = null;

        if (closeButton_fullAnimation != null)
            closeButton_fullAnimation.deallocate();
        closeButton_fullAnimation = null;

        if (starPanelBitmap != null)
            starPanelBitmap.dispose();
        starPanelBitmap = null;
        if (continueButton != null)
            continueButton.deallocate();
        continueButton = null;

        if (starBitmap != null)
            starBitmap.dispose();
        starBitmap = null;

        if (creditBitmaps != null) {
            for (Bitmap creditBmp : creditBitmaps) {
                if (creditBmp != null)
                    creditBmp.dispose();
            }
        }
        creditBitmaps = null;


        if (bottomPanelSpineSkeleton != null)
            bottomPanelSpineSkeleton.deallocate();
        bottomPanelSpineSkeleton = null;

        if (tutorialHandSpineSkeleton != null)
            tutorialHandSpineSkeleton.deallocate();
        tutorialHandSpineSkeleton = null;
        tutorialHandCollisionSpine = null;

        if (starTravelSpineSkeleton != null)
            starTravelSpineSkeleton.deallocate();
        starTravelSpineSkeleton = null;

        if (loadingAreaView != null)
            loadingAreaView.dispose();
        loadingAreaView = null;

        if (spineSkeletonLoading != null)
            spineSkeletonLoading.deallocate();
        spineSkeletonLoading = null;

        if (soundButtonSpineSkeleton != null)
            soundButtonSpineSkeleton.deallocate();
        soundButtonSpineSkeleton = null;
        soundButtonCollisionSpine = null;

        if (musicButtonSpineSkeleton != null)
            musicButtonSpineSkeleton.deallocate();
        musicButtonSpineSkeleton = null;
        musicButtonCollisionSpine = null;

        if (BitmapCacher.AdditiveVFXResource != null)
            BitmapCacher.AdditiveVFXResource.dispose();
        BitmapCacher.AdditiveVFXResource = null;
        if (BitmapCacher.VFXResource != null)
            BitmapCacher.VFXResource.dispose();
        BitmapCacher.VFXResource = null;
        if (BitmapCacher.levelCearVFXREsource != null)
            BitmapCacher.levelCearVFXREsource.dispose();
        BitmapCacher.levelCearVFXREsource = null;
        if (BitmapCacher.vfxTrailResources != null)
            BitmapCacher.vfxTrailResources.dispose();
        BitmapCacher.vfxTrailResources = null;
    }

    /**
     * Text input is forwarded without its request id.
     */
    @Override
    public void userInputReceived(int reqId, String inputString) {
        if (currentScreen != null)
            currentScreen.userInputReceived(inputString);
    }

    /**
     * With a screen active the screen gets the answer; otherwise only the exit dialog is handled,
     * and index 0 ("YES" in the labels passed) schedules the exit for the next update.
     */
    @Override
    public void userSelectionReceived(int reqId, int selectedPosition, String[] labels) {
        if (currentScreen != null)
            currentScreen.userSelectionReceived(reqId, selectedPosition, labels);
        else {
            if (reqId == EXIT_DIALOGUE) {
                if (selectedPosition == 0) {
                    exitingNow = true;
                }
            }
        }
    }

    /**
     * Any event on track 5 makes the star counter show the full total from then on.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        if(trackIndex==5){
            showOneLessStar = false;
        }

    }

    /**
     * One handler serves every skeleton this view created, matching the completed animation's
     * hash. Press animations are non-looping, so their completion is what opens area select or
     * closes the screen for level select, and what stores the new sound or music setting while
     * looping the matching idle.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationNum) {
        if (animationNum == BOTTOM_PANEL_AREA_SELECT_PRESS) {
            setScreen(screenAreaSelect);
            bottomPanelSpineSkeleton.setAnimation(BOTTOM_PANEL_AREA_SELECT, true);
        } else if (animationNum == BOTTOM_PANEL_META_LOOP_SELECT_PRESS) {
            setScreen(null);
            bottomPanelSpineSkeleton.setAnimation(BOTTOM_PANEL_META_LOOP_SELECT, true);
        } else if (animationNum == ScreenLoading.ANIM_LOADING_ENTRY) {
            spineSkeletonLoading.setAnimation(ScreenLoading.ANIM_LOADING_IDLE, true);
        } else if (animationNum == MUSIC_BTN_OFF_PRESSED) {
            musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_OFF_IDLE, true);
            PlayerProfile.enableMusic(false);
        } else if (animationNum == MUSIC_BTN_ON_PRESSED) {
            musicButtonSpineSkeleton.setAnimation(MUSIC_BTN_ON_IDLE, true);
            PlayerProfile.enableMusic(true);
        } else if (animationNum == SOUND_BTN_OFF_PRESSED) {
            soundButtonSpineSkeleton.setAnimation(SOUND_BTN_OFF_IDLE, true);
            PlayerProfile.enableSFX(false);
        } else if (animationNum == SOUND_BTN_ON_PRESSED) {
            soundButtonSpineSkeleton.setAnimation(SOUND_BTN_ON_IDLE, true);
            PlayerProfile.enableSFX(true);
        }else if(animationNum==ANIM_STAR_TRAVEL){
            showStarAdditionAnim = false;
            MetaLoopAreaInfo metaLoopAreaInfo = MetaLoopJsonInfo.getArea(currentArea);
            showTutorial_taskBtn = (currentArea == 1) && (metaLoopAreaInfo.noOfTasksCompleted() == 0);
            if(showTutorial_taskBtn||MetaLoopJsonInfo.areAllAreasComplete()){
                return;
            }
            setScreen(screenMLTaskList);
        }
    }


    /**
     * Closes any open screen, starts the task's transition animations and marks the task complete;
     * update opens the next screen once the transitions finish.
     */
    public void showTransition(MetaLoopTaskInfo taskinfo) {
        setScreen(null);
        doTask(taskinfo);
        taskinfo.setCompleted(true);
        showTasksScreenOnTransitionEnd = true;
    }


    /**
     * Buttons are matched by identity. Opening the task list during the area-1 tutorial hands the
     * tutorial over to the task panel. Continue opens the unlock screen for the area after the
     * current one. Always returns false.
     */
    @Override
    public boolean onGUIObjectClicked(GUIObject btn) {
        if (playButton != null && btn == playButton) {
            startLevel();
        } else if (tasksButton != null && btn == tasksButton) {
            setScreen(screenMLTaskList);
            if(showTutorial_taskBtn){
                screenMLTaskList.showTutorial_taskPanel = true;
                showTutorial_taskBtn = false;
            }
        } else if (closeButton_fullAnimation != null && btn == closeButton_fullAnimation) {
            onCloseBtn_fullAnimClick();
        } else if (showContinueButton) {
            if (continueButton != null && btn == continueButton) {
                screenMLNextAreaUnlock.setArea(MetaLoopJsonInfo.getArea(currentArea + 1));
                setScreen(screenMLNextAreaUnlock);
                showContinueButton = false;
            }
        }


        return false;
    }

    /**
     * Clears the mode flags but sets area-select auto-open, then rebuilds the view with the same
     * number it uses as its ID, so the new instance starts on the area-select screen.
     */
    private void onCloseBtn_fullAnimClick() {
        resetViewStaticVariables();
        autoPopUpAreaSelectScreen = true;
        Game.changeView(532);
    }

    @Override
    public boolean onGUIObjectExited(GUIObject btn) {
        return false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationNum, int trackIndex) {

    }

    /**
     * No promo spot (-1) in replay mode, during transitions, or on the bare area view; otherwise
     * the active screen decides.
     */
    @Override
    public int getPromoSpot() {
        if(showFullAnimation||transitionsOnGoing()){
            return -1;
        }
        if(currentScreen!=null) return currentScreen.getPromoSpot();
        return -1;
    }

    /**
     * -999 while the task tutorial is shown, in replay mode, during transitions and while loading;
     * the active screen's spot when one is open; 0 for the bare area view after loading.
     */
    @Override
    public int getDynamicConfigSpot(){
        if(showTutorial_taskBtn){
            return -999;
        }
        if(showFullAnimation||transitionsOnGoing()){
            return -999;
        }
        if(currentScreen!=null) return currentScreen.getDynamicSpot();
        if(!isLoadingAssets) return 0;
        return -999;
    }

    /**
     * Index in animList of the animation currently playing in full-animation mode.
     */
    private int fullAnimTaskIndex;
    /**
     * Only in full-animation mode: the next animation starts without delay. After the last one, a
     * completed-area run ends the mode and shows the continue button if a newer area exists, or
     * else refreshes the task badge and bonus label; a plain replay stays in the mode until
     * closed.
     */
    public void onTransitionAnimComplete() {
        if (showFullAnimation) {
            fullAnimTaskIndex++;
            if (fullAnimTaskIndex < animList.size()) {
                animList.elementAt(fullAnimTaskIndex).setTransitionAnim();
            } else {
                if (showFullAnimation_areaComplete) {
                    showFullAnimation = false;
                    showFullAnimation_areaComplete = false;
                    if (MetaLoopJsonInfo.getLatestAreaNumber() > currentArea) {
                        showContinueButton = true;
                    } else {

                        MetaLoopAreaInfo area = MetaLoopJsonInfo.getArea(currentArea);
                        refreshTaskNotification(area);
                        showBonusLevelOnButton = MetaLoopJsonInfo.areAllAreasComplete();
                    }
                }

            }

        }
    }

    /**
     * Switches to full-animation mode on the live view, resets every animation to its old idle,
     * and starts the first one with a delay.
     */
    public void showFullAnim_areaComplete() {
        showFullAnimation = true;
        showFullAnimation_areaComplete = true;
        setMetaLoopAnims();
        fullAnimTaskIndex = 0;
        if (fullAnimTaskIndex < animList.size()) {
            animList.elementAt(fullAnimTaskIndex).setTransitionAnimWithDelay();
        }
    }

    /**
     * Clears the mode flags and rebuilds the view; the constructor then opens whatever
     * MetaLoopJsonInfo reports as the latest area.
     */
    public void setNextArea() {
        resetViewStaticVariables();
        Game.changeView(532);
    }

    /**
     * Bonus play picks a random pool level; otherwise the level one before the last unlocked id is
     * set, or level 0 if none is found, matching the play-button label.
     */
    public void startLevel() {
        if (playBonusLevel) {
            LevelInfo.setRandomLevelFromPoolAsCurrent();
        } else {
            Level lastUnclearLevel = LevelInfo.getLevel(LevelInfo.getLastLevelUnlockedId() - 1);
            int levelId = 0;
            if (lastUnclearLevel != null)
                levelId = lastUnclearLevel.getID();
            LevelInfo.setLevel(levelId);
        }
        Game.changeView(500);
    }
}
