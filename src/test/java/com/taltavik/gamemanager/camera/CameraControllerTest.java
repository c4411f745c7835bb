/*
 * Drives the static CameraController against an 800 x 480 screen and a fresh orthographic camera,
 * set up before each test. One test follows a target, checking that the camera eases towards it
 * and is held inside a CameraRect. The other switches to manual control and checks that the camera
 * stays where setCamera put it.
 */
package com.taltavik.gamemanager.camera;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CameraControllerTest {

    /**
     * An Entity with no behaviour, used only for its position.
     */
    private static class Target extends Entity {
        @Override public void delayedUpdate() { }
        @Override public void update() { }
        @Override public void paint(PolygonSpriteBatch spriteBatch, Point camPos) { }
        @Override public void animationStateComplete(int type) { }
        @Override public void animationEvent(int type, float time, String name) { }
        @Override public void resetEntity() { }
    }

    @BeforeClass
    public static void loadNatives() {
        // OrthographicCamera.update uses libGDX's native matrix code.
        GdxNativesLoader.load();
    }

    @Before
    public void setUp() {
        // The controller is static, so it is reset before this test sets the screen size and
        // camera.
        CameraController.deallocate();
        GameManager.screenWidth = 800;
        GameManager.screenHeight = 480;
        CameraController.orthoCamera = new OrthographicCamera(800, 480);
    }

    @Test
    public void followsItsTargetAndStaysInsideTheCameraRect() {
        // Only constructing the CameraRect is needed for it to bound the camera; the test keeps no
        // reference to it.
        new CameraRect("bounds", 0, 0, 2000, 1000);
        Target player = new Target();
        player.position.set(1000, 500);
        CameraController.setFollowObject(player);
        CameraController.onGameStart(false);
        assertEquals(1000, CameraController.getCameraCenterX(), 0.01f);
        assertEquals(500, CameraController.getCameraCenterY(), 0.01f);

        player.position.set(1300, 600);
        // From centre 1000 towards 1300, a tenth of the 300 gap moves the centre 30, to 1030.
        CameraController.update();
        // Moves a tenth of the way each frame.
        assertEquals(1030, CameraController.getCameraCenterX(), 0.01f);

        player.position.set(1950, 990);
        // A target at (1950, 990) would push the 800 x 480 view past the rect's right and bottom
        // edges. After 300 frames the view rests against them at 2000 and 1000.
        for (int i = 0; i < 300; i++) {
            CameraController.update();
        }
        assertEquals(2000, CameraController.getCameraRectRight(), 0.5f);
        assertEquals(1000, CameraController.getCameraRectBottom(), 0.5f);
    }

    @Test
    public void manualControlKeepsTheCameraWhereItIsPut() {
        Target player = new Target();
        player.position.set(100, 100);
        CameraController.setFollowObject(player);
        CameraController.onGameStart(false);

        CameraController.setManualControl(true);
        // setCamera reads this as left 1000 and top 1000 with a 400 x 240 size, which gives the
        // centre (1200, 1120).
        CameraController.setCamera(new Rect(1000, 1000, 400, 240));
        player.position.set(5000, 5000);
        CameraController.update();

        assertEquals(1200, CameraController.getCameraCenterX(), 0.01f);
        assertEquals(1120, CameraController.getCameraCenterY(), 0.01f);
        assertEquals(400, CameraController.getCameraRectWidth(), 0.01f);
        // The map keeps the area of the camera from before manual control.
        Rect updateRect = new Rect();
        CameraController.getCameraRect(updateRect);
        CameraController.matchScaleBeforeManualControl(updateRect);
        // 800 is the camera width from before manual control, not the 400 set since then.
        assertEquals(800, updateRect.right - updateRect.left, 0.01f);
    }
}
