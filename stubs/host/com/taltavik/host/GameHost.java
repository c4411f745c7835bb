/*
 * Host part: the frame driver. It starts an Android launcher Activity under Robolectric as a phone
 * would, hands libGDX the stand-in GL, sizes the surface (which runs the listener's create()) and then
 * plays the GL thread: one onDrawFrame per frame (posted runnables, input, render), with the main
 * looper's posts (dialogs, runOnUiThread) run after each frame. Taps go through the libGDX view.
 */
package com.taltavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public final class GameHost<T extends AndroidApplication> {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    /** Each frame advances the clocks by this much, as a 60 fps device would. */
    public static final long FRAME_MILLIS = 16;

    public final StandInGL gl = new StandInGL();
    public final ActivityController<T> controller;
    public final T activity;
    private final AndroidGraphics graphics;
    private long frames;

    public GameHost(Class<T> launcher) {
        controller = Robolectric.buildActivity(launcher).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(gl.gl20);
        graphics.onSurfaceChanged(gl.gl10, WIDTH, HEIGHT);
        idle();
    }

    /** Runs one frame on this (the GL) thread, then the main looper's due work. */
    public void frame() {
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
}
