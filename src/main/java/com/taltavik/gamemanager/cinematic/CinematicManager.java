package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Keeps the cinematics of the current map (by name), advances the playing ones each frame and
 * offers debug controls: keys 1 to 9 toggle the cinematics in name order, and a tap on a
 * cinematic node toggles it.
 */
public class CinematicManager {

    /**
     * Android key codes of the keys 1 and 9.
     */
    private static final int KEYCODE_1 = 8, KEYCODE_9 = 16;
    /**
     * Half size of the touch area of a cinematic node in the debug controls.
     */
    private static final float NODE_TOUCH_HALF_SIZE = 50;

    public static DictionaryKeyValue<String, Cinematic> cinematicList = new DictionaryKeyValue<String, Cinematic>();

    /**
     * Called before a map is read; its cinematics register themselves afterwards.
     */
    public static void init() {
        cinematicList = new DictionaryKeyValue<String, Cinematic>();
    }

    /**
     * Once every entity exists the lengths are known; cinematics with the attribute
     * "activateOnStart" start playing.
     */
    public static void onAllObjectCreated() {
        Cinematic[] cinematics = getSortedCinematics();
        for (int i = 0; i < cinematics.length; i++) {
            cinematics[i].recalcMaxFramesCount();
            if (cinematics[i].entityMapInfo != null && Boolean.parseBoolean(cinematics[i].entityMapInfo.attributes.get("activateOnStart", "false"))) {
                cinematics[i].activate();
            }
        }
    }

    public static void update() {
        Object[] cinematics = cinematicList.getAllValues();
        for (int i = 0; i < cinematics.length; i++) {
            ((Cinematic) cinematics[i]).updateCinematic();
        }
    }

    public static void paint(PolygonSpriteBatch g, Point cameraPoint) {
        Object[] cinematics = cinematicList.getAllValues();
        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cinematic = (Cinematic) cinematics[i];
            if (cinematic.isActivated) {
                cinematic.paint(g, cameraPoint);
            }
        }
    }

    /**
     * Names and frames of the playing cinematics at their nodes.
     */
    public static void paintDebug(PolygonSpriteBatch g, Point cameraPoint) {
        if (!Debug.enabled) {
            return;
        }
        Object[] cinematics = cinematicList.getAllValues();
        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cinematic = (Cinematic) cinematics[i];
            if (cinematic.isActivated) {
                Bitmap.drawString(g, cinematic.name + " " + cinematic.getCurrentFrame(), cinematic.position.x - cameraPoint.x, cinematic.position.y - cameraPoint.y);
            }
        }
    }

    public static void keyPressed(int keyCode) {
        if (keyCode < KEYCODE_1 || keyCode > KEYCODE_9) {
            return;
        }
        Cinematic[] cinematics = getSortedCinematics();
        int index = keyCode - KEYCODE_1;
        if (index < cinematics.length) {
            toggle(cinematics[index]);
        }
    }

    /**
     * The screen point is turned into a world point through the camera rect.
     */
    public static void pointerPressed(int id, int x, int y) {
        float worldX = CameraController.getCameraRectX() + x * CameraController.getCameraRectWidth() / GameManager.screenWidth;
        float worldY = CameraController.getCameraRectY() + y * CameraController.getCameraRectHeight() / GameManager.screenHeight;
        Cinematic[] cinematics = getSortedCinematics();
        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cinematic = cinematics[i];
            if (Math.abs(cinematic.position.x - worldX) <= NODE_TOUCH_HALF_SIZE && Math.abs(cinematic.position.y - worldY) <= NODE_TOUCH_HALF_SIZE) {
                toggle(cinematic);
                return;
            }
        }
    }

    private static void toggle(Cinematic cinematic) {
        if (cinematic.isActivated) {
            cinematic.deactivate();
        } else {
            cinematic.activate();
        }
    }

    private static Cinematic[] getSortedCinematics() {
        Object[] values = cinematicList.getAllValues();
        Cinematic[] cinematics = new Cinematic[values.length];
        for (int i = 0; i < values.length; i++) {
            cinematics[i] = (Cinematic) values[i];
        }
        java.util.Arrays.sort(cinematics, (a, b) -> String.valueOf(a.name).compareTo(String.valueOf(b.name)));
        return cinematics;
    }
}
