/*
 * Builds a download screen that loads its background, bar images and a font once in the
 * constructor. Each GUI frame it draws the centered background and a caption chosen by the static
 * prevView. Loading progress lives in static fields, so setLoadingBarProgress and
 * getLoadingBarProgress work without an instance and share one value across instances. Teardown in
 * deallocate clears instance resources first, then static state, then all bitmap packages.
 * checkInternetConnection is a static helper that reports connectivity and warns the user only
 * while a view with this screen's ID, 999, is current.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ViewDownloader extends GameView
{

    /**
     * Shared across instances; each construction resets it to 0, and setLoadingBarProgress stores
     * only whole numbers in it.
     */
    public static float loadingBarProgress;

    public static long timeOnLoadingStart = 0;

    private Point loadingBarFillPos;
    private int LOADING_BAR_PROGRESS_MAX;
    public static int prevView;
    private Bitmap backPanel, loadingBarFill, plane, loadingBarFillCorner, barFrame;
    private Point framePos;

    float tempLoadingBarProgress;
    float lerpStep = 0.01f;
    private GameFont tipsFont;
    String objective;
    boolean blockDeallocation = false;
    private float fillScale;

    public ViewDownloader() {
        super("ViewDownloader");
        // checkInternetConnection compares the current view's ID against this value to decide
        // whether to show its message box.
        ID = 999;
        // Loading failures are printed and swallowed rather than thrown to the caller.
        try {
            sentError = false;

            backPanel = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            loadingBarFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            plane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            loadingBarFillCorner = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            tipsFont = new GameFont("fonts/1/fonts");

        } catch (Exception e) {
            e.printStackTrace();
        }
        framePos = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // Example: a 1280-wide screen puts framePos.x at 640; with a 400-wide frame and a 4-wide
        // fill the start x is 640 - 200 + 24 = 464, and y is 80% of screen height, above the frame
        // at 90%.
        loadingBarFillPos = new Point(framePos.x - (barFrame.getWidth() / 2.0f) + (6 * loadingBarFill.getWidth()), GameManager.screenHeight * 0.8f);
        // The maximum equals the frame width in pixels, so the step below scales with it: a
        // 400-pixel frame gives a step of 0.2.
        LOADING_BAR_PROGRESS_MAX = barFrame.getWidth();
        loadingBarProgress = 0;
        loadingBarStep = LOADING_BAR_PROGRESS_MAX*0.0005f;

    }



    @Override
    public void paintGUI(PolygonSpriteBatch myPolygonSpriteBatch) {
        // Draw backpanel
        Bitmap.drawBitmap(myPolygonSpriteBatch, backPanel, ((GameManager.screenWidth / 2f) - backPanel.getWidth() / 2f), ((GameManager.screenHeight / 2f) - backPanel.getHeight() / 2f), 1f);
        // The caption depends only on the static prevView; 532 and 500 get their own text, and any
        // other value gets the generic one.
        if (prevView == 532)
        {
            drawStringAtCenterOfPoint(myPolygonSpriteBatch, "Downloading Area", GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, tipsFont, 1);
        }
        else if (prevView == 500)
        {
            drawStringAtCenterOfPoint(myPolygonSpriteBatch, "Downloading: " +
                    LevelInfo.getCurrentLevel().getDisplayName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, tipsFont, 1);
        }
        else
        {
            drawStringAtCenterOfPoint(myPolygonSpriteBatch, "Downloading...: ", GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, tipsFont, 1);
        }
    }

    /**
     * Centers str on (gsX, gsY) by subtracting half the scaled text width and height; a 200-wide
     * string at gsX 640 with s 1 starts at x 540.
     */
    private void drawStringAtCenterOfPoint(PolygonSpriteBatch myPolygonSpriteBatch, String str, float gsX, float gsY, GameFont gf, float s) {
        gf.drawString(str, myPolygonSpriteBatch, gsX - (gf.stringWidth(str) / 2) * s, gsY - (gf.stringHeight() / 2) * s, 255, 255, 255, 255, s);
    }

    /**
     * Grows the step by 10% per call, compounding: 0.2 becomes 0.22, then 0.242.
     */
    public void update() {
        loadingBarStep *=1.1f;
    }

    @Override
    public void keyPressed(int k, int unicode)
    {
    }

    @Override
    public void keyReleased(int k, int unicode)
    {
    }

    @Override
    public void keyRepeated(int k, int unicode)
    {
    }

    public void paint(PolygonSpriteBatch myPolygonSpriteBatch, float dt)
    {
    }

    public void paint3D(ModelBatch modelBatch) {
    }

    public void handleSwipe(int swipeAction, int swipeStength) {
    }

    @Override
    public void pointerPressed(int id, int x, int y)
    {
    }

    @Override
    public void pointerDragged(int id, int x, int y)
    {
    }

    @Override
    public void pointerReleased(int id, int x, int y)
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void deallocate()
    {
        _deallocateClass();
        _deallocateStatic();

        Bitmap.removeAllPackages();
    }

    @Override
    public void _deallocateClass()
    {
        // Re-entry guard: a nested call made while teardown runs returns at once, and the flag is
        // cleared at the end so a later call tears down again.
        if (blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;
        // Each owned object is released before its reference is nulled; the null checks mean a
        // second call, after the fields are already null, simply skips them.
        if (loadingBarFillPos != null)
        {
            loadingBarFillPos._deallocateClass();
        }
        loadingBarFillPos = null;
        if (framePos != null)
        {
            framePos._deallocateClass();
        }
        framePos = null;
        if (loadingBarFill != null)
        {
            loadingBarFill.dispose();
        }
        loadingBarFill = null;
        if (informativeTips != null)
        {
            informativeTips._deallocateClass();
        }
        informativeTips = null;
        objective = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    private TipMessage informativeTips;
    private TipMessage funnyTips;
    private boolean gameLoaded;
    private float loadingBarStep;

    @Override
    public void onBackKey()
    {
    }

    @Override
    public void userInputReceived(int tag, String enteredText)
    {

    }

    @Override
    public void userSelectionReceived(int tag, int selectionIndex, String buttonText[])
    {

    }

    private boolean isloadingthreadStarted;
    boolean outOfMemoryOccured;
    public static boolean loadingScreenIsActive;
    private boolean sentError;

    /**
     * The cast drops the fraction before storing, so 37.9 is kept as 37.0, and negative values
     * truncate toward zero, so -0.5 becomes 0.0.
     */
    public static void setLoadingBarProgress(float val){
        loadingBarProgress = (int)val;
    }

    public static float getLoadingBarProgress()
    {
        return loadingBarProgress;
    }


    /**
     * When offline, the message box appears only if the current view has ID 999; any other view
     * just gets the false return.
     */
    public static boolean checkInternetConnection() {
        if (!GameGDX.instance.platformUtilities.isInternetConnected()) {
            if (GameManager.currentView != null && GameManager.currentView.ID == 999)
                PlatformService.showMessageBox("No Internet Connection", "Please check your internet connection and try again later. ");
            return false;
        } else
            return true;
    }

    public void adDownloadFailed(String s) {
    }

    public void adDownloadCompleted(String s) {
    }

}
