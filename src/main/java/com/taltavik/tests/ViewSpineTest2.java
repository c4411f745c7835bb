/*
 * A test view that loads a Spine skeleton, places it on screen and draws it in the GUI pass.
 * Dragging the pointer moves one named bone vertically. Each update refreshes the skeleton through
 * updateFrame. The other callbacks, including deallocate, have empty bodies.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class ViewSpineTest2 extends GameView implements AnimationEventListener {
    SpineSkeleton spineSkeleton;
    /**
     * Looked up once by name in the constructor. The skeleton data must contain a bone named
     * panelEnd, since Spine's findBone returns null when no bone has that name.
     */
    private final Bone panelEndBone;

    public ViewSpineTest2() {
        spineSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GameObjects/OrderBubble/", 0.4f));
        panelEndBone = spineSkeleton.skeleton.findBone("panelEnd");

        // The skeleton is centred horizontally and placed at 70% of the screen height. For
        // example, on a 1280×720 screen it sits at (640, 504).
        spineSkeleton.skeleton.setX(GameManager.screenWidth/2);
        spineSkeleton.skeleton.setY(GameManager.screenHeight*0.7f);
        // updateFrame runs once here, after positioning, as well as on every update.
        spineSkeleton.updateFrame();
    }

    @Override
    public void update() {
        spineSkeleton.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch ex, float ey) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch ex) {
        // The skeleton is drawn only in the GUI pass; paint is left empty.
        SpineSkeleton.paint(ex, spineSkeleton.skeleton);
    }

    @Override
    public void paint3D(ModelBatch batch) {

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
    public void pointerPressed(int ex, int ey, int pointerIndex) {

    }

    @Override
    public void pointerDragged(int pointerIndex, int ex, int ey) {
        // The drag's third argument is used as the vertical coordinate and mirrored against 482 to
        // give the bone's local Y. A drag at 200 sets Y to 282, and a drag at 482 sets it to 0.
        panelEndBone.setY(482.0f - ey);
    }

    @Override
    public void pointerReleased(int ex, int ey, int pointerIndex) {

    }

    @Override
    public void userInputReceived(int inputId, String inputString) {

    }

    @Override
    public void userSelectionReceived(int selectionId, int selectedOption, String[] choices) {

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
    public void animationEventOfSkeleton(int trackIndex, float time, String eventStr) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int maxLoop) {

    }
}
