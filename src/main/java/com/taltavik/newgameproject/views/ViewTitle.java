/*
 * Runs a title screen built on a Spine skeleton with a collision box, a field of blinking stars
 * and a progress spinner. The constructor prepares the loot crate builders, the camera and 15
 * stars, and records the start time. update advances the skeleton and collision each frame and,
 * after LOGO_SHOW_TIME, initializes game storage once and, on launches other than the first,
 * switches to view 505. A press on the play_Box region starts the play animation, and when a
 * skeleton animation completes the level is reset to 0 and view 500 is opened. deallocate stops
 * the music when the prologue has not been played and disposes each bitmap and skeleton.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewTitle extends GameView implements AnimationEventListener {

    private SpineSkeleton animation, gameTitleAnim;
    private Slot touchSlot;
    private CollisionSpine coll;
    private int skipUpdate;
    private int currentDotIndex;
    public static final int LOGO_SHOW_TIME = 2000;
    private boolean showPressToContinue;
    Thread thread;
    private Bitmap bg, mainPlanet, backPlanet, flare, frontPlanet, star, loadingDot, logo;

    /**
     * A star at a random spot in the upper 60% of the screen, with a random scale from 0.2 to 1
     * and a transparency that bounces between 0 and 255. It draws with the enclosing view's star
     * bitmap, so it must not be painted after _deallocateClass nulls that bitmap.
     */
    public class Stars {
        float destinationTransparency = 255;
        float blinkFactor = 2;
        float transparency;
        float scale = PlatformService.nextFloat(.2f, 1);

        Point starPOsition = new Point(PlatformService.nextInt(0, GameManager.screenWidth), PlatformService.nextFloat(0, GameManager.screenHeight * .6f));

        public Stars() {
            // Replaces the default of 2 with a random per-frame step from nextInt(3, 6).
            blinkFactor = PlatformService.nextInt(3, 6);

            transparency = PlatformService.nextInt(0, 255);
            // Stars starting above 100 fade out first and the rest fade in, so not all stars rise
            // at once.
            if(transparency > 100){
                destinationTransparency = 0;
            }
        }

        /**
         * Moves transparency by blinkFactor toward the target, clamps at the end and flips the
         * target: rising from 250 with step 4 gives 254, then 258 clamps to 255 and the star
         * starts falling.
         */
        public void update() {
            if (destinationTransparency == 255) {
                if ((transparency += blinkFactor) >= 255) {
                    transparency = 255;
                    destinationTransparency = 0;
                }
            } else if (destinationTransparency == 0) {
                if ((transparency -= blinkFactor) <= 0) {
                    transparency = 0;
                    destinationTransparency = 255;
                }
            }
        }

        public void paintGUI(PolygonSpriteBatch spriteBatch) {
            // Offsets by half the bitmap size so starPOsition marks the star's center; scale and
            // alpha come from this star.
            Bitmap.drawBitmap(spriteBatch,star,starPOsition.x-star.getWidth()/2,starPOsition.y-star.getHeight()/2,star.getWidth()/2,star.getHeight()/2,0,scale,scale,255,255,255,(int)transparency);
        }
    }

    private final ArrayList<Object> objectExcludeList;

    ArrayList<Stars> starList;
    private long startTime;
    float angleMain = 0;
    float angleBack = 180;
    GameFont temp = GuiViewAssetCacher.gameFont;
    String temp1 = "Press Ok to continue".toUpperCase();
    float scale = 2;
    /**
     * Hashed animation name passed to setAnimation in proceedAfterLogo.
     */
    private int GAME_TITLE_ANIM_ENTER =PlatformService.getHashCode("enter");
    private int GAME_TITLE_ANIM_IDLE =PlatformService.getHashCode("idle");
    private int blackBgTransparencyFadeOut;
    private int blackBgTransparencyFadeIn;
    int logoTransparency;
    private static final int TIME = 3000;
    private boolean fadeOut;
    private GameView viewToLoad;
    private boolean showGameTitle;
    private boolean loadStatsOnce;


    /**
     * Resets the fade values, sets bitmap packing to NONE before loadBitmaps, runs the launch
     * hooks of both loot crate builders, sets the camera scale to 1, creates 15 stars, and starts
     * the spinner and the clock used by update.
     */
    public ViewTitle() {
        logoTransparency = 255;
        blackBgTransparencyFadeIn = 160;
        blackBgTransparencyFadeOut = 0;
        Debug.print("hey5");
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.onGameLaunch();
        RareLootCrateBuilder.onGameLaunch();
        loadStatsOnce = false;

        ID = 540;
        loadBitmaps();

        showGameTitle = false;
        GameManager.camera2D.setCamScale(1);


        Debug.print("hey7");
        starList = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            starList.addElement(new Stars());
        }

        objectExcludeList = new ArrayList<>();
        PlatformService.showProgressSpinner(GameManager.screenWidth / 2,(int)(GameManager.screenHeight * 0.6f));
        startTime = PlatformService.currentTimeMillis();
    }

    boolean blockDeallocation = false;

    /**
     * Guarded against re-entry by blockDeallocation; empties the star list and disposes each
     * bitmap and both skeletons, nulling each so a second call skips them.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (starList != null) {
            starList.removeAllElements();
        }
        starList = null;
        thread = null;
        if (logo != null) {
            logo.dispose();
        }
        logo = null;
        if (bg != null) {
            bg.dispose();
        }
        bg = null;
        if (mainPlanet != null) {
            mainPlanet.dispose();
        }
        mainPlanet = null;
        if (backPlanet != null) {
            backPlanet.dispose();
        }
        backPlanet = null;
        if (flare != null) {
            flare.dispose();
        }
        flare = null;
        if (frontPlanet != null) {
            frontPlanet.dispose();
        }
        frontPlanet = null;
        if (star != null) {
            star.dispose();
        }
        star = null;
        if (loadingDot != null) {
            loadingDot.dispose();
        }
        loadingDot = null;
        if (gameTitleAnim != null) {
            gameTitleAnim.dispose();
        }
        gameTitleAnim = null;
        if (animation != null) {
            animation.dispose();
        }
        animation = null;
        blockDeallocation = false;
    }


    public void loadBitmaps() {
    }
    @Override
    public void update() {

        // On launches other than the first, moves the skeleton bone named play to (1000, 1000) on
        // every frame.
        if (GameManager.LaunchCount != 1) {
            animation.skeleton.findBone("play").setPosition(1000, 1000);
        }


        animation.updateFrame();

        coll.update();
        // Once showPressToContinue is set, only the skeleton and the collision keep updating.
        if (showPressToContinue) {
            return;
        }
        // Returns when skipUpdate reaches exactly 8, so that even value skips the check; 2, 4, 6
        // and the even values from 10 onward run it.
        if (++skipUpdate == 8) return;
        // the storage check only runs on every second frame
        if (skipUpdate % 2 == 0) {
            // After storage is loaded, the rest of update never runs again.
            if (loadStatsOnce) return;
            // Waits LOGO_SHOW_TIME, 2000 ms, counted from construction.
            if (PlatformService.currentTimeMillis() - startTime > LOGO_SHOW_TIME) {
                if (!loadStatsOnce) {
                    Game.initGameRelatedStorage();
                    loadStatsOnce = true;
                }
                if (showGameTitle) return;

                // A first launch stays on this view; later launches go to view 505, the ID the
                // splash uses as loadingViewID for ViewLevelSelect.
                if (GameManager.LaunchCount != 1) {
                    Game.changeView(505);
                }
            }
        }
    }


    /**
     * Loads the GUI sounds and menu music only when the prologue was played, logging the time
     * taken in seconds. It then sets showGameTitle, which makes update return before its view
     * switch, hides the spinner and plays the enter animation; on Amazon TV it clears the touch
     * slot's attachment.
     */
    private void proceedAfterLogo() {
        if (PlayerProfile.isProloguePlayed) {
            long timeStart = PlatformService.currentTimeMillis_Safe();
            SoundManager.loadGuiSounds();
            MusicManager.load(MusicManager.MENU);
            Debug.print("TIMEEEEEE " + Time.getTimeInSec(PlatformService.currentTimeMillis_Safe() - timeStart));
        }
        showGameTitle = true;
        PlatformService.hideProgressSpinner();
        gameTitleAnim.setAnimation(GAME_TITLE_ANIM_ENTER, 1);
        if (GameGDX.isAmazonTV) {
            touchSlot.setAttachment(null);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch p) {


    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {

        SpineSkeleton.paint(spriteBatch, animation.skeleton);
    }

    @Override
    public void pointerPressed(int x, int y,int pointerID) {

        // A press inside the play_Box region starts the non-looping play animation, whose
        // completion is handled in animationStateCompleteOfSkeleton.
        if ((coll.getCollidedBoundingBox(x, y)).equals("play_Box")) {
            animation.setAnimation("play", false);
        }
    }

    @Override
    public void handleSwipe(int x, int y) {
    }

    @Override
    public void pointerReleased(int i, int i1, int i2) {
    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

        // Music is faded out only when the prologue has not been played; otherwise it is left
        // running.
        if (!PlayerProfile.isProloguePlayed) {
            MusicManager.stopMusicWithFadeOut();
        }
        _deallocateClass();
        _deallocateStatic();
        // Unlike in ViewSplash, the disposal flag is set after this view's own resources are
        // released.
        ListsToDisposeLists.shouldStartForceDisposal = true;
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackId) {

        // Any completed track, whatever its trackId, resets the level to index 0 and opens view
        // 500.
        LevelInfo.setLevel(0);
        Game.changeView(500);
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // Skeleton event 10 loads the menu music and fades it in.
        if (i == 10) {
            MusicManager.load(MusicManager.MENU);
            MusicManager.playWithFadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void keyPressed(int i, int i1) {

    }

    @Override
    public void keyRepeated(int i, int i1) {

    }

    @Override
    public void keyReleased(int i, int i1) {

    }


    @Override
    public void userInputReceived(int requestType, String requestAction) {

    }

    @Override
    public void userSelectionReceived(int requestType, int selectedOption, String[] requestAction) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void adDownloadCompleted(String adType) {

    }

    @Override
    public void adDownloadFailed(String adType) {
    }
}
