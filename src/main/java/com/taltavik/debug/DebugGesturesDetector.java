/*
 * Singleton debug view that turns quick runs of swipes into toggles for debug features.
 * handleSwipe adds each swipe's count to a running total that resets whenever more than TTL
 * milliseconds pass between swipes. When the total lands exactly on one of four values, it flips
 * slow or fast mode on DebugSpeedController, flips on-screen logging on DebugLogger, or shows the
 * on-screen keyboard, and then starts the total again from zero. The first getInstance call also
 * turns on platform gestures if GameGDX has none yet.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DebugGesturesDetector extends DebugView {
    /**
     * handleSwipe only acts on exact matches, so a total that steps over a value without landing
     * on it keeps growing until a gap longer than TTL resets it.
     */
    static final int GESTURE_SLOW_MODE = 354;
    static final int GESTURE_FAST_MODE = 357;
    static final int GESTURE_LOG_ON_SCREEN = 360;
    static final int GESTURE_SHOW_KEYBOARD = 242;
    private static DebugGesturesDetector instance = null;
    /**
     * Timestamp in milliseconds of the latest swipe, from PlatformService.currentTimeMillis; it
     * starts at 0, so the first swipe always resets the total.
     */
    long lastTimeSwipeReceived;
    int count;
    /**
     * Longest gap in milliseconds between swipes that still counts as one run.
     */
    final int TTL = 1000;
    /**
     * Set during teardown so a nested call back into _deallocateClass returns at once.
     */
    boolean blockDeallocation = false;

    private DebugGesturesDetector() {
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    /**
     * Creates the instance on first use. Gestures are enabled only at that point and only when
     * GameGDX.instance.myGesture is still null.
     */
    public static DebugGesturesDetector getInstance() {
        if (instance == null) {
            instance = new DebugGesturesDetector();
            if (GameGDX.instance.myGesture == null) {
                PlatformService.enableGestures();
            }
        }
        return instance;
    }

    /**
     * The flag stays set while the parent teardown runs and is cleared afterwards, so the object
     * can be torn down again later.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void keyPressed(int keyCode, int specialCode) {

    }

    @Override
    public void keyReleased(int keyCode, int specialCode) {

    }

    @Override
    public void keyRepeated(int keyCode, int specialCode) {

    }

    @Override
    public void pointerPressed(int pId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void handleSwipe(int count, int swipeID) {
        // For example, swipes at 0 ms and 800 ms add up, but a swipe at 1900 ms comes 1100 ms
        // after the last one and first resets the total to 0.
        long currentTime = PlatformService.currentTimeMillis();
        if (currentTime - lastTimeSwipeReceived > TTL) {
            this.count = 0;
        }
        // The timestamp is updated on every swipe, so the one-second window is measured from the
        // latest swipe, not the first.
        this.lastTimeSwipeReceived = currentTime;
        this.count += count;
        // Any other total falls through without effect and keeps accumulating.
        switch (this.count) {
            case GESTURE_SLOW_MODE:
                DebugSpeedController.getInstance().isSlowMode = !DebugSpeedController.getInstance().isSlowMode;
                this.count = 0;
                break;
            case GESTURE_FAST_MODE:
                DebugSpeedController.getInstance().isFastMode = !DebugSpeedController.getInstance().isFastMode;
                this.count = 0;
                break;
            case GESTURE_SHOW_KEYBOARD:
                // Unlike the other three gestures, this one only shows the keyboard and never
                // hides it.
                Gdx.input.setOnscreenKeyboardVisible(true);
                Debug.print("showing keyboard");
                this.count = 0;
                break;
            case GESTURE_LOG_ON_SCREEN:
                DebugLogger.getInstance().isLogOnScreen = !DebugLogger.getInstance().isLogOnScreen;
                this.count = 0;
        }
    }

    @Override
    public void userInputReceived(int selectionId,  String text) {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] selectedValue) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void onActivate(String viewName) {

    }

    @Override
    public void onDeactivate(String viewName) {

    }
}
