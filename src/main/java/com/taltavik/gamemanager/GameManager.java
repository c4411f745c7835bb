/*
 * Routes the engine's per-frame update, the paint passes (normal, GUI and 3D) and every input
 * event to the current GameView. When GUI overlays are stacked on that view, the events go to
 * those overlays instead of the view or as well as it. Most shared state sits in static fields:
 * the current view, the camera, screen size, the UUID and the launch count. The constructor stores
 * itself in instance so other code can reach it statically. Each entry point wraps its work in a
 * try/catch that prints the stack trace only in non-publish builds, so a failing view does not
 * stop the frame loop. While the debug config screen is shown in a debug build, input is kept from
 * the views and goes only to Debug. A device UUID is read from storage or generated, and early
 * input coordinates feed the buffer used to generate it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

public class GameManager {

    public static final int PAINT_ORDER_NORMAL = 1;
    public static final int PAINT_ORDER_GUI = 2;
    public static final int PAINT_ORDER_3D = 3;
    public static final int PAINT_ORDER_ABOVE_GUI = 4;

    public static final int CRASH_FLAG_UPDATE = 0;
    public static final int CRASH_FLAG_PAINT = 1;
    public static final int CRASH_FLAG_PAINT_GUI = 2;
    public static final int CRASH_FLAG_PAINT_3D = 3;
    public static final int CRASH_FLAG_PAUSE = 4;
    public static final int CRASH_FLAG_RESUME = 5;
    public static final int CRASH_FLAG_KEY_PRESSED = 6;
    public static final int CRASH_FLAG_KEY_RELEASED = 7;
    public static final int CRASH_FLAG_KEY_REPEATED = 8;
    public static final int CRASH_FLAG_POINTER_PRESSED = 9;
    public static final int CRASH_FLAG_POINTER_RELEASED = 10;
    public static final int CRASH_FLAG_POINTER_DRAGGED = 11;
    public static final int CRASH_FLAG_HANDLE_SWIPE = 12;
    public static final int CRASH_FLAG_ON_BACK_KEY = 13;
    public static final int CRASH_FLAG_USER_INPUT = 14;
    public static final int CRASH_FLAG_USER_SELECTION = 15;
    public static final int CRASH_FLAG_CHANGE_VIEW = 16;

    public static final int SHUTTER_TASK_RESTART_GAMEPLAY = 1;
    public static final int SHUTTER_TASK_SKIP_CINEMATIC = 2;

    /**
     * Set by startGame from the persisted launchCount counter, so it is 1 on the first launch.
     */
    public static int LaunchCount;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean shutterShown;
    public static int loadingViewID;


    /**
     * Checked for null before every dispatch below; a null view only produces a debug print or an
     * early return.
     */
    public static GameView currentView;// Store Current GameView
    public static GameManager instance;
    public static int maxSoundSupported;
    public static boolean soundMixing;
    public static String UUID;
    /**
     * Collects input coordinates as text through processUUID while isUUIDObtained is false;
     * generateUUID passes it to PlatformService.getUUID.
     */
    public static String bufferStrUUID;
    public static boolean isUUIDObtained;
    public static boolean isController;
    public static boolean isRemote;
    /**
     * Recomputed at the start of each update from the second viewport's world size.
     */
    public static float ASPECT_RATO_OFFSET, ASPECT_RATO_OFFSET_HORIZONTAL;
    public static Camera2D camera2D;
    public static boolean playerTouched = true;
    /**
     * Cleared by startGame on the first launch only.
     */
    public static boolean showAd =true;

    /**
     * Gates when the update time ft is sampled; paint samples pt only while this timer reports
     * zero ticks.
     */
    Timer updateTimeCalculationTimer = new Timer(2.0f);
    /**
     * Set only once pointerPressed gets past the video, dynamic config and promo layers, so a
     * release whose press one of those layers swallowed is dropped.
     */
    private boolean pointerPressedInside;
    /**
     * Last sampled update time (ft) and paint time (pt) in microseconds, computed as nanoseconds
     * divided by 1000.
     */
    long ft;
    long pt;
    long lastFrameTime;
    /**
     * Holds Game.MASTER_VOLUME while pauseSounds has it muted, so resumeSounds can restore it.
     */
    float tempVolumeOnPause;
    /**
     * Reset at the start and end of paintGUI; if anything painted during that call sets it true,
     * the paths gathered in Bitmap.paths are printed.
     */
    public static boolean _paintGUI;
    /**
     * Created only in startGame when Game.consumeAll is set; paintGUI draws it and pointerReleased
     * hit-tests it before anything else.
     */
    private GUIObject clearCache;

    public GameManager() {
        try {
            // Assigned first so code reached from the rest of the constructor can already use
            // GameManager.instance.
            instance = this;
            camera2D = new Camera2D();
            maxSoundSupported = Sound.maxSoundSupported("/audio/click.wav");
            soundMixing = PlatformService.isSoundMixingSupported();


            // A null default tells a missing key apart from a stored value, so a saved UUID is
            // reused across launches.
            isUUIDObtained = Storage.readData("UUID", null) != null;
            if (isUUIDObtained) {
                UUID = Storage.readData("UUID", "");
            } else {
                // With no stored UUID, one is requested at once from whatever bufferStrUUID holds
                // now, then saved and marked obtained.
                generateUUID();
            }
            updateTimeCalculationTimer.activate();
        } catch (Throwable t) {
            Debug.printThrowable("GameManager->constructor", t);
            PlatformService.reportError("GameManager->constructor", t);
        }
    }

    /**
     * Marks the shutter shown and stops all sounds through SoundManager.
     */
    public static void closeShutter(int taskID) {
        shutterShown = true;
        SoundManager.stopAll();
    }

    public static void openShutter() {
        shutterShown = false;
    }

    /**
     * Resets the static state to defaults; with isUUIDObtained false and an empty buffer, the next
     * constructor reads the UUID from storage again.
     */
    public static void initStatics(){
        instance = null;
        soundMixing = false;
        maxSoundSupported = 1;
        currentView = null;

        isUUIDObtained = false;
        bufferStrUUID  = "";
        UUID  = "";
    }

    public static void setup3DMode() {

        // The ModelBatch must be created on the thread that owns the GL context. A call from any
        // other thread posts the work to libGDX's render thread and returns before the batch
        // exists.
        long cId =  Thread.currentThread().getId();
        if (cId != GameGDX.uiThreadID) {  //and no UI thread (that means its ran async)
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameGDX.instance.modelBatch = new ModelBatch();
                }
            });
        }
        else {//UI thread
            GameGDX.instance.modelBatch = new ModelBatch();

        }

    }

    public static void setupPaintOrder(int[] renderOrder) {

        // Stores the caller's array reference, so later changes the caller makes to that array are
        // seen by GameGDX.
        GameGDX.instance.renderOrder = renderOrder;

    }

    public static void generateUUID() {
        // Marks the UUID obtained and persists it, which ends the buffering in processUUID.
        UUID = PlatformService.getUUID(bufferStrUUID);
        isUUIDObtained = true;
        Storage.saveData("UUID", UUID);
    }

    public static int getPointerX() {
        return GameGDX.instance.getPointerX();
    }

    public static int getPointerY() {
        return GameGDX.instance.getPointerY();
    }

    public static void setCustomCursor(String cursorFilePath) {
            // Loads the image from internal assets and puts the hotspot at its top-left pixel
            // (0,0); the Pixmap is disposed once newCursor has returned.
            Pixmap pixmap = new Pixmap(Gdx.files.internal(cursorFilePath));
            Cursor newCursor = Gdx.graphics.newCursor(pixmap, 0, 0);
            pixmap.dispose();
            Gdx.graphics.setCursor(newCursor);
    }

    public static void setCursorPosition(float x, float y) {
    }


    public void update() {

        // While an Android dialog box is shown, the whole update is skipped, so views do not
        // advance behind it.
        if (AndroidDialogbox.isDialogueBoxShown)
            return;


        if (camera2D != null) {
            if (camera2D.viewport2 != null) {
                // Half the world size is subtracted from 640. For example, a world height of 1000
                // gives 640 - 500 = 140, and a height of 1280 gives 0.
                ASPECT_RATO_OFFSET = (640 - camera2D.viewport2.getWorldHeight() * 0.5f);
                ASPECT_RATO_OFFSET_HORIZONTAL = (640 - camera2D.viewport2.getWorldWidth() * 0.5f);
            }
        }

        try {
            lastFrameTime = getNanoTime();
            if (currentView != null) {
                // Overlays update from the last pushed down to the first. The view beneath updates
                // only when there are no overlays, so any open overlay freezes it.
                for (int i = currentView.guiViews.size() - 1; i >= 0; i--) {
                    currentView.guiViews.elementAt(i).updateView();
                }
                if (currentView.guiViews.size() <= 0) {
                    currentView.updateView();
                }
            } else {
                Debug.print("Game.update:->currentCanvas null", (short) 64);
            }
            // ft is measured only on the frames where the timer fires, so the shown update time
            // changes at the timer's rate, not every frame.
            if (updateTimeCalculationTimer.update()) {
                ft = (getNanoTime() - lastFrameTime) / 1000;
            }
            Debug.updateDebugs();
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public long getNanoTime() {
        return System.nanoTime();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

        try {
            lastFrameTime = getNanoTime();
            if (currentView != null) {
                // The screen is cleared before the view paints. Overlays then paint in push order,
                // so later ones draw over earlier ones, and null entries are skipped.
                Bitmap.clearScreen();
                if (currentView != null)
                    currentView.paint(polygonSpriteBatch, alpha);

                for (int i = 0; i < currentView.guiViews.size(); i++) {
                    if (currentView.guiViews.elementAt(i) != null)
                        currentView.guiViews.elementAt(i).paint(polygonSpriteBatch, alpha);
                }

            } else {
                Debug.print("Game.paint:->currentCanvas null", (short) 64);
                // With no view, the screen is still cleared, to black.
                Bitmap.setClearScreenColor(ColorRGBA.Black);
                Bitmap.clearScreen();
            }
            if (updateTimeCalculationTimer.getNoOfTicks() == 0) {
                pt = (getNanoTime() - lastFrameTime) / 1000;
            }
            if (DebugScreenDisplay.showPerformanceStats) {
                DebugScreenDisplay.addPerformanceStat("rc", GameGDX.instance.polygonSpriteBatch.renderCalls);
            }

            // Update and paint times are pushed every frame even when the stats display is off;
            // the total label shows their sum next to a fixed figure.
            DebugScreenDisplay.addPerformanceStat("UpdateTime us", ft);
            DebugScreenDisplay.addPerformanceStat("PaintTime us", pt);
            DebugScreenDisplay.addPerformanceStat("TotalFrameTime us", pt + ft + " / 16666");


            Debug.paintDebugs(polygonSpriteBatch);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }

    }

    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Order of the GUI pass: the view's GUI, then the promo and dynamic-config layers, then
        // each overlay in push order, then debug output and the clear-IAP banner, with the
        // clearCache button drawn last over everything.
        _paintGUI = false;

        // Emptied first, so the list holds only what this pass adds.
        Bitmap.paths.clear();
        try {
            if (currentView != null) {
                currentView.paintGUI(polygonSpriteBatch);
                
                // Own try block, so a failure in the promo or dynamic-config layer does not skip
                // the overlays.
                try {
                    PromoAnimationManager_Client.instance.paint(polygonSpriteBatch);
                    DynamicConfigClient.paint(polygonSpriteBatch);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                for (int i = 0; i < currentView.guiViews.size(); i++) {
                    currentView.guiViews.elementAt(i).paintGUI(polygonSpriteBatch);
                }
                if (DebugScreenDisplay.showPerformanceStats) {
                    DebugScreenDisplay.addPerformanceStat("rc_gui", GameGDX.instance.polygonSpriteBatch.renderCalls);
                }
            } else {
                Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);
                // With no view, debug output is still painted when debugging is on. Otherwise the
                // method returns here, which also skips the clearCache button.
                if (!Debug.enabled)
                    return;
            }
            Debug.getInstance().paintGUI(polygonSpriteBatch);

            // draw clear IAP info text
            if (Game.clearIAP) {
                try {
                    Bitmap.drawString(polygonSpriteBatch, "CLEAR IAP APK", screenWidth / 2, screenHeight / 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }

        if(_paintGUI) {
            System.out.println("------------------------------");
            Iterator<String> iterator1 = Bitmap.paths.getIterator();
            while (iterator1.moveNext()) {
                String path = iterator1.currentElement();
                // Entries containing donotdelete are left out of the printed list.
                if (path.contains("donotdelete"))
                    continue;
                System.out.println(path);
            }
            System.out.println("------------------------------");
        }
        
        // Painted outside the main try, so the button still shows when the GUI pass threw.
        if(clearCache != null)
            clearCache.paint(polygonSpriteBatch);
        
        _paintGUI = false;
    }

    public void paint3D(ModelBatch modelBatch) {
        try {
            if (currentView != null) {
                // Only the view gets the 3D pass; overlays are not called.
                currentView.paint3D(modelBatch);
            } else {
                Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    private void pauseSounds() {

        // Mutes the master volume and music after saving the volume. For views with ID 500 or 524,
        // music and sounds stay muted but are not paused.
        tempVolumeOnPause = Game.MASTER_VOLUME;
        Game.MASTER_VOLUME = 0.0f;
        MusicManager.setVolume(0.0f);

        if (currentView.ID == 500 || currentView.ID == 524)
            return;

        MusicManager.pauseMusic();
        SoundManager.pauseAllSounds();
    }

    private void resumeSounds() {

        // Restores the saved volume. Music and sound effects resume only if the player profile has
        // each one enabled, and not at all for views 500 and 524.
        Game.MASTER_VOLUME = tempVolumeOnPause;
        MusicManager.resetVolume();
        if (currentView.ID == 500 || currentView.ID == 524)
            return;

        if (PlayerProfile.isMusicEnabled()) {
            MusicManager.resumeMusic();
        }
        if (PlayerProfile.isSFXEnabled()) {
            SoundManager.resumeAllSounds();
        }
    }

    public void pause() {
        try {
            // Forwards only to the view; overlays do not get pause or resume.
            if (currentView != null)
                currentView.pause();
            else
                Debug.print("Game.pause:->currentCanvas null", (short) 64);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void resume() {
        try {
            if (currentView != null) {
                currentView.resume();
            } else {
                Debug.print("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void keyPressed(int keyCode, int keyFlags) {
        // Key code 178 writes the texture atlases to disk when debugging is on. This happens
        // before normal dispatch and whatever else the key does.
        if (keyCode == 178) {
            if (Debug.enabled)
                Bitmap.writeAtlasesToDisk();
        }
        try {
            if (currentView == null) {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                // Keys go to the topmost overlay only, or to the view when there are none.
                if (currentView.guiViews.size() > 0) {
                    currentView.guiViews.elementAt(currentView.guiViews.size() - 1).keyPressedGuiView(keyCode);
                } else {
                    currentView.keyPressed(keyCode, keyFlags);
                }
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            // The key code is passed as both coordinates, so it is added twice to the UUID buffer;
            // key 42 adds "4242".
            processUUID(keyCode, keyCode);
            Debug.getInstance().keyPressed(keyCode, keyFlags);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void keyReleased(int keyCode, int keyFlags) {
        try {
            if (currentView == null) {
                Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                if (currentView.guiViews.size() > 0) {
                    currentView.guiViews.elementAt(currentView.guiViews.size() - 1).keyReleasedGuiView(keyCode);
                } else {
                    currentView.keyReleased(keyCode, keyFlags);
                }
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyReleased(keyCode, keyFlags);
            // Releasing key 122 or 131 triggers onBackKey after Debug has seen the release.
            if (keyCode == 122 || keyCode == 131) {
                onBackKey();
            }
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void keyRepeated(int keyCode, int keyFlags) {
        try {
            // Goes only to the view, never to overlays or Debug.
            if (currentView != null)
                currentView.keyRepeated(keyCode, keyFlags);
            else
                Debug.print("Game.keyRepeated:->currentCanvas null", (short) 64);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void pointerDragged(int id, int x, int y) {
        try {

            if (currentView == null) {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                if (currentView.guiViews.size() > 0) {
                    // Unlike press and release, a drag reaches every overlay, top down, with no
                    // early stop.
                    for (int i = currentView.guiViews.size() - 1; i >= 0; i--) {
                        currentView.guiViews.elementAt(i).pointerDragged(id, x, y);
                    }
                } else {
                    currentView.pointerDragged(id, x, y);
                }
            } else {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().pointerDragged(id, x, y);

        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void pointerPressed(int id, int x, int y) {
        try {
            // A press is offered in turn to a playing cinematic video, the dynamic config layer
            // and the promo layer; the first that takes it ends the call.
            if(CinematicVideoView.isVideoPlaying()) return;
            if(DynamicConfigClient.onPointerPressed(x, y)) return;

            if(PromoAnimationManager_Client.instance.onPointerPressed(x, y)) {
                return;
            }

            pointerPressedInside = true;

            if (currentView == null) {
                Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                if (currentView.guiViews.size() > 0) {

                    // Overlays are tried from the last pushed down to the first, and the first
                    // that returns true consumes the press.
                    for (int i = currentView.guiViews.size() - 1; i >= 0; i--) {
                        //Warning priority is determined by the order in which they are pushed
                        if (currentView.guiViews.elementAt(i).pointerPressedGuiView(id, x, y)) {
                            break;
                        }
                    }//for

                } else {
                    currentView.pointerPressed(id, x, y);
                }
            } else {
                Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            // Appends x then y to the UUID buffer. For example, presses at (120,45), (300,800) and
            // (10,5) add "12045", "300800" and "105", and the third press pushes the length to 14,
            // which triggers generateUUID.
            processUUID(x, y);
            Debug.getInstance().pointerPressed(id, x, y);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void pointerReleased(final int id, final int x, final int y) {
        // A release on the clearCache button is handled first, even without a matching press. It
        // starts a background thread that consumes purchases, wipes stored preferences and exits
        // the app, and the release itself is not dispatched.
        if(clearCache != null && clearCache.containsPoint(x, y)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String ids[] = {"chefpack", "removeads"};
                        IAPProduct products[] = IAP.getProductInfoById(ids);
                        for (int i = 0; i < products.length; i++) {
                            // Each consume has its own catch, so one failing product does not stop
                            // the rest.
                            try {
                                IAP.consume(products[i].purchases);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    
                    try {
                        try {
                            // Second pass over every id from IAPManager, skipping null products
                            // and null purchase lists. Its errors are ignored, so the wipe and
                            // exit still run.
                            IAPProduct products[] = IAP.getProductInfoById(IAPManager.getIapIds());
                            for (int i = 0; products != null && i < products.length; i++) {
                                if (products[i] != null && products[i].purchases != null) {
                                    IAP.consume(products[i].purchases);
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // Global prefs are cleared and flushed, then the extension prefs are
                        // cleared, before the process exits.
                        Storage.globalPrefs.clear();
                        Storage.flush();
                        GameGDX.instance.platformUtilities.clearExtensionPref();
                        PlatformService.exit();
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }).start();
            
            return;
        }

        // A release with no dispatched press is dropped. The flag is cleared here, so a second
        // release is dropped too.
        if (!pointerPressedInside) {
            return;
        }
        pointerPressedInside = false;

        try {
            if (currentView == null) {
                Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                if (currentView.guiViews.size() > 0) {

                    // Same top-down order as pointerPressed: the first overlay that returns true
                    // stops the loop.
                    for (int i = currentView.guiViews.size() - 1; i >= 0; i--) {
                        //Warning priority is determined by the order in which they are pushed
                        if (currentView.guiViews.elementAt(i).pointerReleasedGuiView(id, x, y)) {
                            break;
                        }

                    }//for

                } else {
                    currentView.pointerReleased(id, x, y);
                }

            } else {
                Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().pointerReleased(id, x, y);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void handleSwipe(int dir, int noOfFingers) {
        try {

            if (currentView != null) {

                // Swipes reach every overlay, top down, or the view when there are none. There is
                // no debug-config check here.
                if (currentView.guiViews.size() > 0) {

                    for (int i = currentView.guiViews.size() - 1; i >= 0; i--) {
                        currentView.guiViews.elementAt(i).handleSwipe(dir, noOfFingers);
                    }
                } else {
                    currentView.handleSwipe(dir, noOfFingers);
                }

            } else {
                Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().handleSwipe(dir, noOfFingers);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void onBackKey() {
        try {
            //check if all dynamicConfig are hide or not

            try {
                // While any dynamic config pack is showing, it takes the back key alone. If this
                // check throws, the key falls through to normal handling.
                if(DynamicConfigClient.isAnyPackInShowingState() ) {
                    DynamicConfigClient.onBackKey();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (currentView == null) {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            } else if (!Debug.enabled || !DebugConfigView.showConfig) {
                // Only the topmost overlay, or the view when there are none, gets the back key.
                if (currentView.guiViews.size() > 0) {
                    if (currentView.guiViews.size() - 1 >= 0) {
                        currentView.guiViews.elementAt(currentView.guiViews.size() - 1).onBackKey();
                    }
                } else {
                    currentView.onBackKey();
                }
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            // Debug then receives key 131 as a pressed key.
            Debug.getInstance().keyPressed(131, 0);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void userInputReceived(int inputID, String input) {
        try {
            if (currentView != null) {
                // Text input goes only to the view, not to overlays.
                currentView.userInputReceived(inputID, input);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().userInputReceived(inputID, input);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void userSelectionReceived(int userSelectionFor, int buttonIndex, String[] inputDetail) {
        try {
            // Dialog answers are routed by dialog ID. The three IDs tested here are handled in
            // this method, and any other ID goes to the view. Debug sees every answer.
            if (userSelectionFor == PostNotificationRuntimePermissionManager.dialogueID) { //for post notification runtime permission request
                if(buttonIndex == 0)
                    NotificationManager.showPermissionPopUp();

            } else if (userSelectionFor == 2006) {
                
                // For ID 2006, inputDetail[0] must name an entry in PolygonMap.entityNameTable;
                // that button is told the dialog was answered. Button index 1 stops there, and
                // other answers go to ShopManagerV2.
                String ID = inputDetail[0];
                GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityNameTable.get(ID);
                if (button != null) {
                    button.onDialogueBoxAnswered();
                }

                if (buttonIndex == 1) return;
                
                ShopManagerV2.OnInSufficientCreditsInputRecieved(userSelectionFor, inputDetail);
            } else if (userSelectionFor == Constants.ID_NEW_PACK_GOLDEN_FRUIT) {
                // Button 0 purchases the item named in inputDetail[0]; any other button clears the
                // shop's pending item listener.
                if(buttonIndex == 0){
                    InformationCenter.purchase(inputDetail[0], 100, 2, 1);
                }else{
                    ShopManagerV2.resetPendingItemListener();
                }
            }else if (currentView != null) {
                currentView.userSelectionReceived(userSelectionFor, buttonIndex, inputDetail);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().userSelectionReceived(userSelectionFor, buttonIndex);
        } catch (Throwable t) {
            if (!Game.isPublishBuild) {
                t.printStackTrace();
            }
        }
    }

    public void processUUID(int pointerX, int pointerY) {
        // Coordinates are buffered only until a UUID exists. Once the buffer holds more than 13
        // characters, a UUID is generated and buffering stops.
        if (!isUUIDObtained) {
            bufferStrUUID = bufferStrUUID + pointerX + pointerY;
        }
        if (isUUIDObtained) {
            return;
        }
        if (bufferStrUUID.length() > 13) {
            generateUUID();
        }
    }

    public void startGame() {
        PromoAnimationManager_Client.init(); 

        // A missing counter is seeded with "0". It is then incremented and saved, so the first
        // launch stores 1. A stored value that is not an integer makes parseInt throw here.
        if (Storage.readData("launchCount", null) == null) {
            Storage.saveData("launchCount", "0");
        }

        int count = Integer.parseInt(Storage.readData("launchCount", "0"));
        count++;
        Storage.saveData("launchCount", count + "");
        LaunchCount = count;

        if (LaunchCount == 1) {
            showAd = false;
        }

        // LaunchCount and showAd are already set when Game.startGame runs.
        Game.startGame();

        GameGDX.instance.wakeupModule_Init();

        if (Game.consumeAll) { //init button
            // Created only when Game.consumeAll is set; paintGUI and pointerReleased act on it
            // only when it is non-null.
            clearCache = GUIObject.getStringGUIObject(66, "clear", 300, 300, 100, 100);
        }
    }

    public void controllerDisconnected(Controller controller) {
        // Only the view is told; overlays and Debug are not.
        if (currentView != null)
            currentView.controllerDisconnected();
    }

    public void mouseMoved(int x, int y) {
        if (currentView == null) {
            return;
        } else if (!Debug.enabled || !DebugConfigView.showConfig) {
            // Goes to the topmost overlay only, or to the view when there are none; nothing is
            // sent while the debug config screen is shown in a debug build.
            if (currentView.guiViews.size() > 0) {
                currentView.guiViews.elementAt(currentView.guiViews.size() - 1).mouseMovedGuiView(x, y);
                //mouse moved only if no gui view
            } else {
                currentView.mouseMoved(x, y);
            }
        }
    }
}
