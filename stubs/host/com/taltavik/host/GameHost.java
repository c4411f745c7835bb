/*
 * Host part: the frame driver. It starts an Android launcher Activity under Robolectric as a phone
 * would, hands libGDX the stand-in GL, sizes the surface (which runs the listener's create()) and then
 * plays the GL thread: one onDrawFrame per frame (posted runnables, input, render), with the main
 * looper's posts (dialogs, runOnUiThread) run after each frame. Taps go through the libGDX view.
 */
package com.taltavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class GameHost<T extends AndroidApplication> {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    /** Each frame takes at least this much, as on a 60 fps device. */
    public static final long FRAME_MILLIS = 16;

    public final StandInGL gl = new StandInGL();
    public final ActivityController<T> controller;
    public final T activity;
    private final AndroidGraphics graphics;
    private long frames;
    private long lastFrameNanos = System.nanoTime();
    private ShadowActivity.PermissionsRequest answeredRequest;

    public GameHost(Class<T> launcher) {
        StandInServer.start();
        // Installed from the store, as a user's copy is.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo(
                RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending", "com.android.vending");
        // Every phone has an Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3c0e2d9b7f4a61");
        // Android's media player has no decoder here: every track reads as a day long, which no run
        // reaches (each restart of a looping track queues two more looper messages than it takes).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        controller = Robolectric.buildActivity(launcher).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(gl.gl20);
        graphics.onSurfaceChanged(gl.gl10, WIDTH, HEIGHT);
        idle();
    }

    /**
     * Runs one frame on this (the GL) thread, then the main looper's due work. Both clocks move a
     * frame's time: Android's (SystemClock) and the real one the game's timers read.
     */
    public void frame() {
        long wait = FRAME_MILLIS - (System.nanoTime() - lastFrameNanos) / 1000000;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastFrameNanos = System.nanoTime();
        SystemClock.sleep(FRAME_MILLIS);
        graphics.onDrawFrame(gl.gl10);
        frames++;
        idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++)
            frame();
    }

    public long frameCount() {
        return frames;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at a point of the screen, a frame after each. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        View view = graphics.getView();
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The Android dialog showing over the game, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the dialog button with the given text, as a user would, then runs a frame. */
    public void clickDialogButton(String text) {
        ArrayList<View> buttons = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        idle();
        frame();
    }

    /**
     * Answers the last runtime permission request the way the system prompt does when the user
     * allows or denies it. Returns false when no request is pending.
     */
    public boolean answerPermissionRequest(boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answeredRequest)
            return false;
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow)
                shadow.grantPermissions(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return true;
    }

    /**
     * Plays frames as a user who agrees (a permission prompt allowed, a dialog's "ok" tapped) until
     * gameplay (500) shows with no screen over it and the condition holds, at most 1500 frames.
     * Says whether it got there.
     */
    public boolean reachGameplay(BooleanSupplier also) {
        BooleanSupplier there = () -> GameManager.currentView != null && GameManager.currentView.ID == 500
                && ViewGameplay.currentScreen == null && also.getAsBoolean();
        for (int i = 0; i < 1500 && !there.getAsBoolean(); i++) {
            answerPermissionRequest(true);
            if (dialog() != null)
                clickDialogButton("ok");
            frame();
        }
        return there.getAsBoolean();
    }

    public boolean reachGameplay() {
        return reachGameplay(() -> true);
    }
}
