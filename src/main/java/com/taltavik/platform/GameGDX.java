/*
 * Sets up and drives the game on the libGDX thread that calls create and render. create stores the
 * instance and that thread, takes the input, resets the statics, records the screen size, builds
 * the batches, the input mapper and the vibration queue, and only then builds GameManager, starts
 * the game and initialises the platform extension. Each render updates GameManager (unless the
 * loading thread does), updates the camera, paints one pass per renderOrder entry with its own
 * batch begin/end, and finally flushes pending Storage writes. Touches reach the gesture
 * recogniser, when there is one, and then GameManager; dialog answers are posted back to this
 * thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.util.Random;

/**
 * The libGDX ApplicationListener and input processor. create() resets the statics, sizes the
 * screen, makes GameManager and starts the game; render() updates and paints in the render order;
 * input is forwarded to GameManager on the GL thread.
 */
public class GameGDX implements ApplicationListener, InputProcessor {

    /**
     * Set in create; null before it, so static callers must not use it earlier.
     */
    public static GameGDX instance;
    /**
     * Id of the GL thread, compared before GL work.
     */
    public static long uiThreadID;
    /**
     * The thread that ran create, which libGDX also uses for render and for posted runnables.
     */
    private static Thread glThread;
    public static int gameInitCounter;
    public static boolean isAmazonTV;
    /**
     * Both counters are set back to zero by initStatics.
     */
    public static float pixelDrawCount;
    public static float textureFillCount;
    public static InputToGameMapper mapper;
    /**
     * Built in create; null before it.
     */
    public static VibrationQueue gameVibrationQueue;

    public PlatformUtilities platformUtilities;
    public Random random;
    /**
     * Never assigned here; every touch handler skips it while it is null.
     */
    public MyGesture myGesture;
    public GameManager gameManager;
    public SkeletonRenderer skeletonRenderer;
    public PolygonSpriteBatch polygonSpriteBatch;
    /**
     * Not built in create; the 3D pass is skipped while it is null.
     */
    public ModelBatch modelBatch;
    /**
     * GameManager.PAINT_ORDER_* values, painted first to last. Views may replace it through
     * GameManager.setupPaintOrder.
     */
    public int[] renderOrder = {GameManager.PAINT_ORDER_NORMAL, GameManager.PAINT_ORDER_3D, GameManager.PAINT_ORDER_GUI};
    /**
     * While set, GameManager.update runs on LoadingThread instead of the GL thread, which only
     * paints.
     */
    public volatile boolean runningLoadingScreen;
    /**
     * The loading loop ends as soon as this no longer refers to its own thread, so starting a new
     * loading thread retires the previous one.
     */
    public volatile Thread LoadingThread;
    public int objectDrawCalls;

    public GameGDX(PlatformUtilities platformUtilities) {
        this.platformUtilities = platformUtilities;
    }

    public static Thread getGLThread() {
        return glThread;
    }

    public static void initStatics() {
        pixelDrawCount = 0;
        textureFillCount = 0;
    }

    /**
     * Sounds are started off the calling thread, so a slow audio call does not stall a frame.
     */
    public static void postSoundRunnable(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    @Override
    public void create() {
        instance = this;
        // Stored first, so the thread id is known before anything else in create runs.
        glThread = Thread.currentThread();
        uiThreadID = glThread.getId();
        random = new Random();
        Gdx.input.setInputProcessor(this);
        // The Back key is caught so the system does not close the app; keyDown sends it to
        // GameManager.onBackKey.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        StaticInitializer.init();
        // The screen size is stored before GameManager is built.
        GameManager.screenWidth = Gdx.graphics.getWidth();
        GameManager.screenHeight = Gdx.graphics.getHeight();

        polygonSpriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer();
        mapper = new InputToGameMapper();
        gameVibrationQueue = new VibrationQueue();

        gameManager = new GameManager();
        // The game starts before the platform extension is initialised.
        gameManager.startGame();
        platformUtilities.initExtension();
    }

    @Override
    public void resize(int width, int height) {
        // camera2D is null until the game creates it; a resize before then changes nothing.
        if (GameManager.camera2D != null) {
            GameManager.camera2D.viewport.update(width, height);
            GameManager.camera2D.viewport2.update(width, height);
        }
    }

    @Override
    public void render() {
        // While the loading thread runs, the GL thread only paints, so two threads never run
        // GameManager.update at the same time.
        if (!runningLoadingScreen) {
            gameManager.update();
        }
        if (GameManager.camera2D != null) {
            GameManager.camera2D.update();
        }
        objectDrawCalls = 0;
        // With the default order the world sprites are drawn with orthoCamera, then the 3D models,
        // and last the GUI with orthoCamera2, so the GUI lies on top of everything.
        for (int order : renderOrder) {
            if (order == GameManager.PAINT_ORDER_NORMAL) {
                // camera2D is read here without a check, so the 2D pass needs it to be set.
                polygonSpriteBatch.setProjectionMatrix(GameManager.camera2D.orthoCamera.combined);
                polygonSpriteBatch.begin();
                gameManager.paint(polygonSpriteBatch, 1);
                polygonSpriteBatch.end();
            } else if (order == GameManager.PAINT_ORDER_GUI) {
                polygonSpriteBatch.setProjectionMatrix(GameManager.camera2D.orthoCamera2.combined);
                polygonSpriteBatch.begin();
                gameManager.paintGUI(polygonSpriteBatch);
                polygonSpriteBatch.end();
            } else if (order == GameManager.PAINT_ORDER_3D && modelBatch != null) {
                modelBatch.begin(GameManager.camera2D.orthoCamera);
                gameManager.paint3D(modelBatch);
                modelBatch.end();
            }
        }
        // Writes queued during the frame are flushed once, after all painting.
        if (Storage.needToFlush) {
            Storage.flush();
        }
    }

    @Override
    public void pause() {
        gameManager.pause();
        // Flushed here too, so stored data is written before the app is paused.
        if (Storage.needToFlush) {
            Storage.flush();
        }
    }

    @Override
    public void resume() {
        gameManager.resume();
    }

    @Override
    public void dispose() {
    }

    /**
     * Runs GameManager.update on its own thread until PlatformService.stopLoadingThread clears the
     * flag, so the loading screen keeps painting while levels load.
     */
    public void startLoadingThread() {
        // The flag is set before the thread starts, so the next render already stops updating.
        runningLoadingScreen = true;
        LoadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends when the flag is cleared or when a newer loading thread has replaced this
                // one.
                while (runningLoadingScreen && LoadingThread == Thread.currentThread()) {
                    gameManager.update();
                    try {
                        // 16 ms of sleep caps the loop at about 62 updates a second (1000 / 16 =
                        // 62.5), fewer when update itself takes time.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop at once.
                        return;
                    }
                }
            }
        }, "LoadingThread");
        LoadingThread.start();
    }

    public void exit() {
        // The platform layer is told before libGDX exits.
        platformUtilities.exiting();
        Gdx.app.exit();
    }

    public void errorQuit(String error) {
        Debug.print("errorQuit: " + error);
        exit();
    }

    public boolean isAccelerometerAvailable() {
        return Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    }

    public float[] getAccelerometerReadings() {
        return new float[]{Gdx.input.getAccelerometerX(), Gdx.input.getAccelerometerY(), Gdx.input.getAccelerometerZ()};
    }

    /**
     * Whether the level-clear rate dialog may be offered: until the player submits a rating there
     * ("rateApp" stored as "rated"). Only its 5 stars open the store page.
     */
    public boolean rateMyApp(String view) {
        // A key never stored reads as "", which is not "rated", so the dialog may be offered.
        return !Storage.readData("rateApp", "").equals("rated");
    }

    public void getUserInput(int type, String hintValue) {
        platformUtilities.getUserInput(type, hintValue);
    }

    public void showFeedbackForm() {
        platformUtilities.showFeedbackForm();
    }

    public void wakeupModule_Init() {
        platformUtilities.wakeupModule_Init();
    }

    /**
     * Water shaders ask for full float precision; the GLES 2 shaders here already declare it.
     */
    public void requestHighpRendering() {
    }

    public int getWidth() {
        return Gdx.graphics.getWidth();
    }

    /**
     * How far points near a screen edge move inwards: the largest display cut-out inset.
     */
    public float getOffset() {
        // For insets left 0, right 0, top 80 and bottom 24 the offset is 80.
        return Math.max(Math.max(Gdx.graphics.getSafeInsetLeft(), Gdx.graphics.getSafeInsetRight()),
                Math.max(Gdx.graphics.getSafeInsetTop(), Gdx.graphics.getSafeInsetBottom()));
    }

    public int getScreenWidth() {
        return GameManager.screenWidth;
    }

    public int getScreenHeight() {
        return GameManager.screenHeight;
    }

    public int getPointerX() {
        return Gdx.input.getX();
    }

    public int getPointerY() {
        return Gdx.input.getY();
    }

    public String getAppName() {
        return platformUtilities.getAppName();
    }

    public String getAppVersion() {
        return platformUtilities.getAppVersion();
    }

    /**
     * Dialogs answer on the Android UI thread; the answer reaches the game on the GL thread.
     */
    public void userInputReceived(final int inputID, final String input) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, in the same order the answers were posted.
                gameManager.userInputReceived(inputID, input);
            }
        });
    }

    public void userSelectionReceived(final int userSelectionFor, final int buttonIndex, final String[] inputDetail) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                gameManager.userSelectionReceived(userSelectionFor, buttonIndex, inputDetail);
            }
        });
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back is handled on press only; keyUp ignores it, so GameManager never receives its
        // release.
        if (keycode == Input.Keys.BACK) {
            gameManager.onBackKey();
        } else {
            gameManager.keyPressed(keycode, 0);
        }
        // Every key is reported as consumed.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode != Input.Keys.BACK) {
            gameManager.keyReleased(keycode, 0);
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (myGesture != null) {
            // The stroke is started before its first point, which is the press point.
            myGesture.touchStart(pointer);
            myGesture.addPoint(pointer, screenX, screenY);
        }
        gameManager.pointerPressed(pointer, screenX, screenY);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // GameManager hears the release before the gesture stroke is closed.
        gameManager.pointerReleased(pointer, screenX, screenY);
        if (myGesture != null) {
            myGesture.touchRelease(pointer);
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (myGesture != null) {
            myGesture.addPoint(pointer, screenX, screenY);
        }
        gameManager.pointerDragged(pointer, screenX, screenY);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        gameManager.mouseMoved(screenX, screenY);
        // Mouse movement is forwarded but not reported as consumed.
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Rumbles the connected game controllers. A rumble that follows the vibration option is
     * skipped while the player has vibration off.
     */
    public static class VibrationQueue {

        public void vibrate(float intensityL, float intensityR, int durationMs, boolean isVibrationBasedOnOption) {
            // A rumble that ignores the option (false) always plays.
            if (isVibrationBasedOnOption && !PlayerProfile.isVibrateEnabled) {
                return;
            }
            for (Controller controller : Controllers.getControllers()) {
                if (controller.canVibrate()) {
                    // Both motors get the stronger intensity: 0.3 left and 0.8 right give 0.8.
                    controller.startVibration(durationMs, Math.max(intensityL, intensityR));
                }
            }
        }
    }
}
