/*
 * Drives two parallel lists of particle effects on screen. One list is built with
 * ParticleEffectManager.create after loading its effect folder, and the other is constructed
 * directly from an effect path with 5000. Index i in each list forms a pair, and every loop reads
 * nativePE using javaPE's size, so both lists must always have the same length. update moves each
 * pair's emitter to the last pointer position and advances it, and paint clears the screen and
 * draws both. Pointer presses start one kind and kill the other, keys add or remove a pair, and
 * the completion callbacks print a message and show a 3000 ms toast.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ParticleTestView extends GameView implements ParticleEffectEventListener {

    /**
     * Number of pairs the constructor builds; each loop iteration adds exactly one effect to each
     * list.
     */
    int COUNT = 1;
    ArrayList<ParticleEffect> javaPE = new ArrayList<ParticleEffect>();
    ArrayList<ParticleEffect> nativePE = new ArrayList<ParticleEffect>();
    int posX, posY;

    public ParticleTestView(){
        String[] fx = {"vfx/arms/inAir_big/"};

        for (int i = 0; i < COUNT; i++) {
            // The effect folder is loaded before create is called with the same folder path.
            ParticleEffectManager.getInstance().loadEffect("vfx/arms/inAir_big/");
            javaPE.addElement(ParticleEffectManager.create("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0, -1, 1, 1, null, false, this));
            nativePE.addElement(new ParticleEffect("vfx/smokeNfire/tank5_denseSmoke", 5000));
        }
        for (int i = 0; i < javaPE.size(); i++) {;
            javaPE.elementAt(i).addEventListener(this);
            nativePE.elementAt(i).addEventListener(this);
            // Rotation is set only on the directly constructed effects.
            nativePE.elementAt(i).globalRotation = 45;
            nativePE.elementAt(i).collisionAABB = new CollisionAABB(null);

        }
    }

    @Override
    public void update() {
        for (int i = 0; i < javaPE.size(); i++) {
            // Pairs are spread 100 px apart horizontally, for example posX 300 puts pair 1's
            // emitter at x 400. posX and posY start at 0 until the first pointer event.
            javaPE.elementAt(i).setEmitter(posX+i*100, posY);

            javaPE.elementAt(i).update();


            nativePE.elementAt(i).setEmitter(posX+i*100, posY);
            // The emission angle is reset to 0 on every update, before that effect advances.
            nativePE.elementAt(i).setEmissionAngle(0);

            nativePE.elementAt(i).update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, float svg) {

        Bitmap.clearScreen();
        Bitmap.drawString(g,"Particle effect test", 100, 110);
        for (int i = 0; i < javaPE.size(); i++) {
            javaPE.elementAt(i).paint(g, Point.Zero);
            nativePE.elementAt(i).paint(g, new Point(0,0));
        }
    }

    @Override
    public void paint3D(ModelBatch mb) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void handleSwipe(int sX, int sY) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // The screen splits at half its width, for example with width 800 a press at x 399 takes
        // the left branch and x 400 the right.
        if (x < GameManager.screenWidth/2) {
            for (int i = 0; i < javaPE.size(); i++) {
                javaPE.elementAt(i).start();
                nativePE.elementAt(i).kill();
            }
        } else {
            for (int i = 0; i < javaPE.size(); i++) {
                // This effect kind is started with an effect name, while the created kind uses the
                // argument-less start.
                nativePE.elementAt(i).start("tank5_denseSmoke/tank5_denseSmoke");

                javaPE.elementAt(i).kill();
            }
        }

        // The position is stored after starting, so the emitters move to the press point on the
        // next update.
        posX = x;
        posY = y;
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        // Dragging keeps both emitters following the pointer.
        posX = x;
        posY = y;
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int type) {
        // Removes the first pair from both lists together so the indices stay aligned. Nothing
        // is removed when the lists are empty.
        if (keyCode == 153 && javaPE.size() > 0) {

            nativePE.elementAt(0).deallocate();
            nativePE.removeElementAt(0);

            javaPE.elementAt(0).deallocate();
            javaPE.removeElementAt(0);
        } else if (keyCode == 155) {
            javaPE.addElement(ParticleEffectManager.create("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0, -1, 1, 1, null, false, this));
            nativePE.addElement(new ParticleEffect("smoke/data.xml", 5000));
        }

        // Runs after every key press, whether or not a pair was added or removed, and registers
        // this view on every remaining effect.
        for (int i = 0; i < javaPE.size(); i++) {

            javaPE.elementAt(i).addEventListener(this);

            nativePE.elementAt(i).addEventListener(this);
        }
    }

    @Override
    public void keyReleased(int keyCode, int type) {

    }

    @Override
    public void keyRepeated(int keyCode, int type) {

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
    public void onBackKey() {

    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        // Fires when an effect reports completion; the effect argument is not used, so every
        // effect produces the same message.
        System.out.println("complete event");
        DebugScreenDisplay.showToast("complete Event", 3000);
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
        System.out.println("emission complete event");
        DebugScreenDisplay.showToast("Emission complete Event", 3000);
    }

    @Override
    public void userInputReceived(int requestId, String message) {

    }

    @Override
    public void userSelectionReceived(int requestId, int which, String[] options) {

    }

}
