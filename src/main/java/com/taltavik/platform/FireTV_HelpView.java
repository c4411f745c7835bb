/*
 * Shows a centred help image while a title skeleton animation plays, then hands off to the next
 * screen after six seconds. update drives everything from its frame counter and the elapsed time.
 * After two seconds, on an even frame, it starts the title enter animation once and, if the
 * prologue has been played, preloads GUI sounds and menu music and builds the menu view in
 * advance. At the hand-off it either makes that prebuilt menu current or, when the prologue is not
 * yet played, selects game mode 1001 level 0 and changes to view 500, then releases its own
 * resources and all statics.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class FireTV_HelpView extends GameView implements AnimationEventListener {
    /**
     * Guards against re-entry while resources are being released; it is set for the duration of
     * _deallocateClass and cleared at the end.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (helpImage != null)
            helpImage.dispose();
        helpImage = null;

        if (BackButton != null)
            BackButton._deallocateClass();
        BackButton = null;

        // update nulls viewToLoad once it becomes the current view, so only a menu that was never
        // shown is released here.
        if (viewToLoad != null)
            viewToLoad._deallocateClass();
        viewToLoad = null;

        if (gameTitleAnim != null)
            gameTitleAnim.dispose();
        gameTitleAnim = null;

        blockDeallocation = false;
    }


    public static void _deallocateStatic() {

    }

    /**
     * Milliseconds the view stays up before moving on.
     */
    private static final int TIME = 6000;
    public static final int BackButtonID = 101;
    private long startTime;
    private boolean showGameTitle;
    private boolean loadStatsOnce;

    private Bitmap helpImage;
    GUIObject BackButton;
    private int skipUpdate;
    private GameView viewToLoad;
    private boolean onBack;

    private int GAME_TITLE_ANIM_ENTER = PlatformService.getHashCode("enter");
    private int GAME_TITLE_ANIM_IDLE = PlatformService.getHashCode("idle");

    private SpineSkeleton gameTitleAnim;
    private final ArrayList<Object> objectExcludeList;


    public FireTV_HelpView() {
        helpImage = new Bitmap("/Images/GUI/remote1.png");
        startTime = PlatformService.currentTimeMillis();

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/splashScreen", 0.7f);
        gameTitleAnim = new SpineSkeleton(this, skeletonResources);

        objectExcludeList = new ArrayList<>();
    }

    public void update() {
        skipUpdate++;
        // Only the eighth call returns early; the counter keeps rising afterwards, so no later
        // frame is skipped.
        if (skipUpdate == 8)
            return;

        // Game.changeView(508) runs on both paths; when the prologue has been played, the prebuilt
        // menu then replaces the current view.
        if (PlatformService.currentTimeMillis() - startTime > TIME) {
            Game.changeView(508);
            if (PlayerProfile.isProloguePlayed) {
                GameManager.currentView = viewToLoad;
                viewToLoad = null;
            } else {
                LevelInfo.setGameMode(1001);
                LevelInfo.setLevel(0);
                Game.changeView(500);
            }
            deallocate();
            return;
        }

        if (skipUpdate % 2 == 0) {
            // Runs at most once, on an even frame after two seconds; the title flag inside also
            // keeps the enter animation from restarting.
            if (!loadStatsOnce && PlatformService.currentTimeMillis() - startTime > 2000) {
                if (loadStatsOnce == false) {
                    loadStatsOnce = true;
                }

                if (!showGameTitle) {

                    if (PlayerProfile.isProloguePlayed) {
                        PlatformService.currentTimeMillis_Safe();

                        SoundManager.loadGuiSounds();
                        MusicManager.load(MusicManager.MENU);

                        viewToLoad = new ViewMenu();
                        objectExcludeList.addElement(viewToLoad);
                    }
                    showGameTitle = true;
                    PlatformService.hideProgressSpinner();
                    gameTitleAnim.setAnimation(GAME_TITLE_ANIM_ENTER, 1);
                }
            }
        }

        // The skeleton is recentred every frame from the current screen size, so it follows size
        // changes.
        gameTitleAnim.skeleton.setX(0.5f * GameManager.screenWidth);
        gameTitleAnim.skeleton.setY(0.5f * GameManager.screenHeight);

        gameTitleAnim.updateFrame();
    }

    public void paintGUI(PolygonSpriteBatch g) {
        // Centres the image: a 400-pixel-wide image on a 1280-pixel screen is drawn at x = 640 -
        // 200 = 440.
        Bitmap.drawBitmap(g, helpImage, GameManager.screenWidth / 2 - helpImage.getWidth() / 2, GameManager.screenHeight / 2 - helpImage.getHeight() / 2);
    }

    public void onBackKey() {
        onBack = true;
    }

    public void deallocate() {
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {

    }

    public void handleSwipe(int direction, int swipeDistance) {
    }

    public void pointerPressed(int x, int y, int pid) {
    }

    public void pointerDragged(int x, int y, int pid) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void keyPressed(int keyCode, int x) {
    }

    public void keyRepeated(int keyCode, int x) {
    }

    public void keyReleased(int keyCode, int x) {
    }

    public void pointerReleased(int x, int y, int pid) {
    }

    public void userInputReceived(int idForInputBox, String text) {
    }

    public void userSelectionReceived(int idForSelectionBox, int selectedItemId, String[] items) {
    }

    @Override
    public void paint3D(ModelBatch g) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int state, int Value) {
    }

    @Override
    public void animationEventOfSkeleton(int event, float Value, String str) {
    }
}
