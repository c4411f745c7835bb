/*
 * Builds the level-select screen: a Spine map skeleton whose bones named "level1", "level2" and so
 * on anchor one animated button per level, plus a play button and a "LEVEL n" label. The
 * constructor must run setAnimationAndCollision, then setBones, then setLevelButtons, because each
 * step reads bones or positions that the step before produced. Drags set a horizontal velocity dx,
 * which update feeds into the "map" bone and lets fade out. Taps go to the play button or level
 * buttons, which choose a level and switch view. A static overlay Screen, when set, takes updates
 * and releases first.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Request id for the exit dialog; userSelectionReceived matches answers against it.
     */
    private static final int EXIT_DIALOGUE = 123;
    private static final int CONNNECT_TO_INTERNET = 1234;
    public static int TOTAL_LEVEL_COUNT = 316;
    public static Screen currentScreen;
    public final static int IDLE = PlatformService.getHashCode("idle");
    public final static int CLICKED = PlatformService.getHashCode("clicked");
    public final static int CURRENT = PlatformService.getHashCode("idle_currentLevel");
    public final static int IDLELOCK = PlatformService.getHashCode("idle_lock");
    /**
     * -999 means no pointer is tracking a drag; only the first pressed pointer is tracked until it
     * is released.
     */
    public int dragPointerID = -999;
    /**
     * Horizontal scroll velocity in pixels per update, applied to the map bone in scrollLevels.
     */
    public float dx = 0;
    public float scrollLerp = 0.1f;
    public int startX;
    /**
     * Accumulated drag distance since the last press; more than 10 means the release ends a
     * scroll, not a tap.
     */
    public int totalDragged;
    public Screen matchMakingScreen;
    public GUIObjectAnimated playButton;
    Bone[] levelBones;
    SpineSkeleton menuAnimation;
    SpineSkeleton levelButton;


    GUIObjectAnimated[] levelButtons;
    float backGroundScale = 0.68f;
    CollisionSpine collision;
    private boolean isTapToContinueAnimation;
    private int noOfLevels;
    private Bone levelNameBone;

    private Bone firstLevelBone;
    Bone scrollBone;
    private GameFont levelNumberFont;
    private final SkeletonResources buttonResource;
    private boolean exitingNow;
    Bone comingSoonBone;
    Bone settingBone;

    /**
     * Assets, sounds and star data load before any skeleton is built, because the skeletons are
     * created from BitmapCacher resources.
     */
    public ViewLevelSelect() {
        super("ViewLevelSelect");
        ID = 505;

        SoundManager.loadGuiSounds();
        LevelInfo.setLevelStarInfo();
        BitmapCacher.loadLevelSelectView();
        BitmapCacher.loadGUIFonts();

        this.noOfLevels = ViewLevelSelect.TOTAL_LEVEL_COUNT;

        setAnimationAndCollision();

        setBones();


        setLevelButtons();

        PlatformService.printMemoryStats();

        levelNumberFont = Game.gameplayFont;

        if (!MusicManager.isMusicPlaying()) {
            MusicManager.loadAndplay(MusicManager.MENU);
        }

        LevelInfo.resetBonusLevelFlags();
        new Point(190, 660);
        Point playPoint = new Point(1110, 650);
        int playID = 12;
        buttonResource = new SkeletonResources("Images/GUI/buttons", 0.9f);

        playButton = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(playID, new SpineSkeleton(this, buttonResource), playPoint.x, playPoint.y, new String[]{"play", "play", "playPreassed", "playPreassed"}, this);
        // The "LEVEL n" label is placed on this bone of the play button skeleton, so the text
        // follows that button's animation.
        levelNameBone=playButton.spineSkeleton.skeleton.findBone("levelName");
        ScreenLoading._initStatics();
        ViewLeaderBoard.levelCearLevelID=-1;
    }

    /**
     * Exits the old overlay before entering the new one; passing null just clears the overlay, so
     * the map gets input and updates again.
     */
    public static void setScreen(Screen screen) {
        if (currentScreen != null)
            currentScreen.exit();

        if (screen != null)
            screen.enter();

        currentScreen = screen;
    }

    /**
     * Buttons are placed at levelBones world coordinates, so menuAnimation frames are advanced
     * before they are read. A level with no matching bone leaves a null slot, which every loop
     * over levelButtons skips.
     */
    private void setLevelButtons() {
        menuAnimation.updateFrame();
        menuAnimation.updateFrame();
        menuAnimation.updateFrame();
        levelButtons = new GUIObjectAnimated[noOfLevels];

        for (int i = 0; i < noOfLevels; i++) {
            if (levelBones[i] == null) {
                continue;
            }
            int levelID = i + 1;
            levelButtons[i] = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(levelID, new SpineSkeleton(this, BitmapCacher.levelButtonAnimationResource), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, new String[]{PlatformService.getString(IDLE), PlatformService.getString(IDLELOCK), PlatformService.getString(CLICKED), PlatformService.getString(CURRENT)}, this);
            levelButtons[i].levelID = levelID;


            // Last unlocked level plays the "current" animation and starts at a tenth of its
            // scale, earlier levels play idle, and later ones play the locked idle.
            if (levelID == LevelInfo.getLastLevelUnlockedId()) {
                levelButtons[i].spineSkeleton.setAnimation(CURRENT, true);
                levelButtons[i].spineSkeleton.skeleton.getRootBone().setScaleX(0.1f);
                levelButtons[i].spineSkeleton.skeleton.getRootBone().setScaleY(0.1f);
            } else if (levelID < LevelInfo.getLastLevelUnlockedId()) {
                levelButtons[i].spineSkeleton.setAnimation(IDLE, true);
            } else {
                levelButtons[i].spineSkeleton.setAnimation(IDLELOCK, true);
            }
            // Each star count hides that many blank slots and shows that many stars, for example 2
            // hides blankStar and blankStar2 and shows Star1 and Star2; 0 or any other value keeps
            // the default blank stars.
            switch (LevelInfo.getLevelStar(levelID)) {
                case 1:
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star1", "Star");
                    break;

                case 2:
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star2", "Star");
                    break;

                case 3:
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("blankStar3", null);
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].spineSkeleton.skeleton.setAttachment("Star3", "Star");
                    break;
            }

            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());

            levelButtons[i].update();

        }
    }

    private void setAnimationAndCollision() {
        menuAnimation = new SpineSkeleton(this, BitmapCacher.levelSelectViewResource);
        setMenuPos();
        levelButton = new SpineSkeleton(this, BitmapCacher.levelButtonAnimationResource);
        levelButton.setAnimation(IDLE,true);
        // Collision is built on the map skeleton after it is positioned, and one frame is computed
        // so bone world positions exist before setBones reads them.
        collision = new CollisionSpine(menuAnimation.skeleton);
        menuAnimation.updateFrame();
        levelButton.updateFrame();
    }

    private void setMenuPos() {
        // Recomputed on every update so the map stays anchored near the top, at 90% of screen
        // height minus the aspect offset, while only the "map" bone scrolls.
        menuAnimation.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.90f - GameManager.ASPECT_RATO_OFFSET);
    }

    private void setBones() {
        firstLevelBone = menuAnimation.skeleton.findBone("level1");
        scrollBone = menuAnimation.skeleton.findBone("map");
        // Bones are looked up by name "level" + (i + 1), so array index i holds level i + 1; names
        // with no bone give null entries.
        levelBones = new Bone[noOfLevels];
        for (int i = 0; i < noOfLevels; i++) {
            levelBones[i] = menuAnimation.skeleton.findBone("level" + (i + 1));
        }
        comingSoonBone=menuAnimation.skeleton.findBone("commingSoon");

        Bone lastLevelBone=menuAnimation.skeleton.findBone("level"+LevelInfo.getLastLevelUnlockedId());
        // Past level 2, the map is shifted so the last unlocked level starts centered: with
        // screenWidth 1280 and that bone at x 900, offset = 900 - 640 = 260 and the map bone moves
        // 260 to the left.
        if(LevelInfo.getLastLevelUnlockedId()>2){
            float offset=lastLevelBone.getWorldX()-GameManager.screenWidth/2;

            scrollBone.setX(scrollBone.getX()-offset);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch pbg) {

        // Draw order matters: map, buttons, optional ID labels, a translucent black fill over the
        // oversized screen area, then the play button, the overlay screen and the level label on
        // top, so only the map layer is dimmed.
        SpineSkeleton.paint(pbg, menuAnimation.skeleton);

        for (int i = 0; i < noOfLevels; i++) {

            if (levelButtons[i] != null) {
                if (levelButtons[i].shouldPaint()) {
                    levelButtons[i].paint(pbg, levelNumberFont);
                }
                // Debug or unlock-all builds print each button's level ID under it.
                if (Debug.enabled || Game.UNLOCK_ALL_LEVELS) {
                    Bitmap.font.drawString(levelButtons[i].getID() + "", pbg, levelButtons[i].getX(), levelButtons[i].getBottom());
                }
            }
        }
        Bitmap.fillColor(pbg, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 130);
        if (playButton != null)
            playButton.paint(pbg);

        if (currentScreen != null)
            currentScreen.paintScreenGUI(pbg);
        Game.gameplayFont.drawStringCentered(pbg,"LEVEL "+LevelInfo.getLastLevelUnlockedId(),levelNameBone.getWorldX(),levelNameBone.getWorldY(),levelNameBone.getWorldScaleX());
    }


    @Override
    public void update() {

        // Exit is deferred to update: the current view is detached and deallocated and pixmaps are
        // force-removed. Any exception is printed so PlatformService.exit still runs.
        if (exitingNow) {
            try {
                GameView view = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.forceRemoveAllPixmaps();
                if (view != null) {
                    view.deallocate();
                }
                ListsToDisposeLists.shouldStartForceDisposal = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.exit();
        }
        // While an overlay screen is active it receives the update alone, and scrolling and button
        // animation pause.
        if (currentScreen != null) {
            currentScreen.update();
            return;
        }
        scrollLevels();


        if (playButton != null) {
            // The scale is reapplied before every update of the play button.
            playButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);

            playButton.update();

        }


        setMenuPos();
        menuAnimation.updateFrame();

        // Buttons whose bone lies off screen are neither moved nor updated, and paintGUI skips
        // them through shouldPaint.
        for (int i = 0; i < noOfLevels; i++) {
            if (levelButtons[i] != null) {
                if (isBoneInsideScreen(levelBones[i])) {
                    levelButtons[i].shouldPaint = true;
                    levelButtons[i].setPosition(levelBones[i].getWorldX(),
                            levelBones[i].getWorldY());

                    levelButtons[i].update();
                } else {
                    levelButtons[i].shouldPaint = false;
                }

            }
        }

    }

    private boolean isBoneInsideScreen(Bone bone) {
        // Keeps a 15% margin on each side; at screenWidth 1280 a bone counts as visible for world
        // x between -192 and 1472.
        return bone.getWorldX() > -(GameManager.screenWidth * 0.15f) && bone.getWorldX() < GameManager.screenWidth * 1.15f;
    }

    /**
     * A step that would carry the first level past 25% of the width, or the coming-soon bone left
     * of 60%, is skipped whole rather than clamped, and dx does not fade on a skipped frame.
     */
    private void scrollLevels() {
        // Stop scrolling past the first level or the coming-soon marker
        if(dx>0&&firstLevelBone.getWorldX()+dx>GameManager.screenWidth*0.25f){
            return;
        }
        if(dx<0&&comingSoonBone.getWorldX()+dx<GameManager.screenWidth*0.6f){
            return;
        }
        scrollBone.setX(scrollBone.getX() + dx);
        // dx fades by a tenth each update, for example 20, 18, 16.2, so a fling glides to a stop.
        dx = Utility.lerp(dx, 0, 0.1f);
    }

    @Override
    public void keyPressed(int key, int keyCode) {

    }

    @Override
    public void keyReleased(int key, int keyCode) {

    }

    @Override
    public void keyRepeated(int key, int keyCode) {

    }


    @Override
    public void pointerPressed(int k, int x, int y) {
        // Only a press with no tracked pointer starts a drag; startX anchors the first delta and
        // totalDragged starts again from zero.
        if (dragPointerID == -999) {
            dragPointerID = k;
            startX = x;
            totalDragged = 0;
        }

    }

    @Override
    public void pointerReleased(int k, int x, int y) {
        // Releases are ignored while this flag is set; the overlay screen comes next, so it takes
        // taps before the map.
        if (isTapToContinueAnimation) {
            return;
        }

        if (ViewLevelSelect.currentScreen != null) {
            ViewLevelSelect.currentScreen.pointerReleased(k, x, y);
            return;
        }

        // Releasing the tracked pointer ends the drag; more than 10 pixels of movement means a
        // scroll, so no button is tested.
        if (dragPointerID == k) {
            dragPointerID = -999;
            if (totalDragged > 10) {//pointerClickDistance
                return;
            }
        }


        // A tap inside the play button stops here, so level buttons beneath it are not tested.
        if ((playButton != null && playButton.containsPoint(x, y))) {
            return;
        }

        for (int i = 0; i < noOfLevels; i++) {
            if (levelButtons[i] != null) {
                levelButtons[i].containsPoint(x, y);
            }
        }

        // A tap that gets this far stops any remaining scroll motion.
        dx = 0;

    }

    @Override
    public void pointerDragged(int k, int x, int y) {
        // Moves from pointers other than the one that started the drag are ignored.
        if (dragPointerID == k) {
            scrollButtons(x, y);
        }
    }

    @Override
    public void onBackKey() {
        // The answer comes back through userSelectionReceived with EXIT_DIALOGUE as its id.
        PlatformService.showOptionsDialog(EXIT_DIALOGUE, "Exit", "Are you sure you want to exit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void handleSwipe(int swipeDirection, int fingerID) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {
        // Packages and statics are cleared before BitmapCacher is freed and its statics are reset,
        // so a later view starts from fresh caches.
        Bitmap.removeAllPackages();
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
        BitmapCacher.deallocate();
        BitmapCacher._initStatic();
    }

    @Override
    public int getPromoSpot() {
        return 1;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void userSelectionReceived(int id, int selectedOptionIndex, String[] buttons) {
        switch (id) {
            case EXIT_DIALOGUE: {
                // Option index 0 is "YES"; the exit itself happens on the next update.
                if (selectedOptionIndex == 0) {
                    exitingNow = true;
                }
                break;
            }
        }
    }

    @Override
    public void userInputReceived(int id, String inputString) {

    }

    public void scrollButtons(int x, int y) {

        // dx moves halfway toward the latest per-event move, and startX advances so the next delta
        // is measured from here. A move with dx over 100 counts as 100 toward totalDragged.
        dx = Utility.lerp(dx, x - startX, 0.5f);
        startX = x;
        // Example: with dx 0 and startX 100, a move to x 140 gives dx 20 and adds 20 to
        // totalDragged, which already exceeds the 10-pixel tap threshold.
        if (dx > 100) {
            totalDragged += 100;
            return;
        }
        totalDragged += Math.abs(dx);
    }

    @Override
    public void paint3D(ModelBatch arg0) {

    }

    @Override
    public boolean onGUIObjectClicked(GUIObject object) {
        // Play starts the last unlocked level. LevelInfo.setLevel takes a zero-based index, hence
        // the minus one, and view 500 is entered afterwards.
        if (playButton != null && object == playButton) {
            LevelInfo.setLevel(LevelInfo.getLastLevelUnlockedId() - 1);
            Game.changeView(500);
        }
        else {
            // Locked levels are refused only in publish builds without unlock-all; in other builds
            // any level button starts its level.
            if (object.getID() > LevelInfo.getLastLevelUnlockedId() && Game.isPublishBuild&&!Game.UNLOCK_ALL_LEVELS) {
                PlatformService.showMessageBox(1,"Level Locked","Complete the Previous Level to Unlock !!");
            } else {
                LevelInfo.setLevel(object.getID() - 1);
                Game.changeView(500);
            }

        }
        // Both play and level branches report the click as not consumed.
        return false;
    }

    @Override
    public boolean onGUIObjectExited(GUIObject object) {
        return false;
    }

}
