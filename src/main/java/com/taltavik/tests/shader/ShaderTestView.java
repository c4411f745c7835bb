/*
 * A test view for shader drawing. It clears the screen to blue, draws one image plainly, then
 * draws a centred image and an animated Spine skeleton between begin and end of an RIShader.
 * Tapping the four screen quadrants adjusts two static factors, which are printed on screen. The
 * constructor loads a black-and-white shader and the skeleton from resource files. If loading
 * fails, the fields it sets stay null.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.RIShader;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ShaderTestView extends GameView {


    public   RIShader bwShader;
    public   RIShader curveShader;
    SpineSkeleton skeleton;
    public Bitmap imagePrint = new Bitmap("/tests/shader/curveShader/abcde.png");
    public Bitmap imagePrint2 = new Bitmap("/tests/shader/curveShader/abcdef.png");

    /**
     * Static, so adjusted values carry over to new instances in the same process. No bounds are
     * applied, so repeated taps can take them below zero.
     */
    public static int xFactor = 3500;
    public static int yFactor = 2700;

    public ShaderTestView() {
        try {
            // The shader is built before the skeleton in the same try block. An IOException from
            // either file load therefore leaves skeleton null, which update and paint check for.
            bwShader =new BWShader(LoadResources.loadFileAsString("/tests/shader/bwShader/vertex.glsl"),LoadResources.loadFileAsString("/tests/shader/bwShader/fragment.glsl"));
            skeleton = new SpineSkeleton("/tests/shader/bwShader", "skeleton", 1.0f, null);
            // Starts the looping animation named "animation" on the loaded skeleton.
            skeleton.setAnimation("animation", true);
            skeleton.skeleton.setX(100);
            skeleton.skeleton.setY(360);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void update() {
        if (skeleton != null) {
            skeleton.updateFrame();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ex, float ey) {
        // This flag is set again on every paint rather than once.
        DebugScreenDisplay.showFPS = true;

        Bitmap.setClearScreenColor(ColorRGBA.Blue);
        Bitmap.clearScreen();
      RIShader shader = curveShader;
        // Drawn before begin, so this image is not inside the shader block.
        Bitmap.drawBitmap(ex, imagePrint, 0, 0);

       shader.begin(ex);
        // Centres imagePrint2 on the screen. For example, a 400-wide image on a 1280-wide screen
        // gets x = 640 − 200 = 440.
        Bitmap.drawBitmap(ex, imagePrint2, GameManager.screenWidth / 2 - imagePrint2.getWidth() / 2, GameManager.screenHeight / 2 - imagePrint2.getHeight() / 2);



        if (skeleton != null) {
            SpineSkeleton.paint(ex, skeleton.skeleton);
        }
        // Closing the shader block before the labels keeps the factor text outside it.
        shader.end(ex);
        Bitmap.drawString(ex, "xFactor:" + xFactor, 1000, 100);
        // This label shows yFactor.
        Bitmap.drawString(ex, "xyFactor:" + yFactor, 1000, 200);

    }

    @Override
    public void paintGUI(PolygonSpriteBatch ex) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void handleSwipe(int dragX, int dragY) {

    }

    @Override
    public void keyPressed(int keyCode, int keyAsciiValue) {

    }

    @Override
    public void keyReleased(int ex, int ey) {

    }

    @Override
    public void keyRepeated(int ex, int ey) {

    }

    @Override
    public void pointerPressed(int pointerIndex, int ex, int ey) {
        // The screen is split at y=240 and x=400. The top half adjusts xFactor and the bottom half
        // adjusts yFactor, and the left side subtracts 100 while the right side adds 100. For
        // example, a tap at (500, 100) raises xFactor from 3500 to 3600.
        if (ey < 240) {
            if (ex < 400) {
                xFactor -= 100;
            } else {
                xFactor += 100;
            }
        } else {
            if (ex < 400) {
                yFactor -= 100;
            } else {
                yFactor += 100;
            }
        }

    }

    @Override
    public void pointerDragged(int ex, int ey, int pointerIndex) {

    }

    @Override
    public void pointerReleased(int ex, int ey, int pointerIndex) {

    }

    @Override
    public void userInputReceived(int id, String data) {

    }

    @Override
    public void userSelectionReceived(int id, int selectedOption, String[] choices) {

    }
}
