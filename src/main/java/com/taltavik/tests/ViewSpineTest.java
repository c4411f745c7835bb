/*
 * A test view that draws a background image with a TestObj entity over it, advances that entity
 * once per update and passes pointer presses to it. Key code 110 turns a slow mode on and off. In
 * slow mode the thread sleeps before each entity update, so motion can be watched step by step.
 * Teardown goes through deallocate, which releases the entity under a re-entry guard and then
 * clears all registered statics. The other view and listener callbacks have empty bodies.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSpineTest extends GameView implements AnimationEventListener {

    /**
     * Re-entry guard for _deallocateClass. It is true only while a release is in progress.
     */
    boolean blockDeallocation = false;
    private boolean slow;

    TestObj testObj = new TestObj(600, 480);
    private Bitmap bitmap = new Bitmap("Images/Capture.png");

    public ViewSpineTest() {
        testObj.createdAllObjects();
    }
    @Override
    public void _deallocateClass() {
        // A nested call made during teardown returns at once, so testObj is released at most once
        // per pass.
        if (blockDeallocation == true) return;
        blockDeallocation = true;
        if(testObj!=null)
            testObj._deallocateClass();

        // After this line, update, paint and pointerPressed dereference testObj without a null
        // check, so they must not run once the view is deallocated.
        testObj = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void update() {
        // While slow is set, each update first sleeps the thread for 400 through PlatformService,
        // which spaces out the entity steps.
        if(slow){
            PlatformService.sleepThread(400);
        }
        testObj.updateEntity();
    }

    @Override
    public void paint(PolygonSpriteBatch ex, float ey) {
        // The background is drawn first so the entity, drawn next with a zero offset, appears on
        // top.
        Bitmap.drawBitmap(ex, bitmap, 0, 0);
        testObj.paintEntity(ex, Point.Zero);

    }

    @Override
    public void paintGUI(PolygonSpriteBatch ex) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }



    @Override
    public void userInputReceived(int id, String data) {

    }

    @Override
    public void userSelectionReceived(int id, int selectedOption, String choices[]){

    }

    @Override
    public void handleSwipe(int dragX, int dragY) {

    }

    @Override
    public void keyPressed(int keyCode, int keyAsciiValue) {
        // Each press of key code 110 flips slow, so two presses restore normal speed.
        if (keyCode == 110) {
            slow = !slow;
        }
    }

    @Override
    public void keyReleased(int ex, int ey) {
    }

    @Override
    public void keyRepeated(int ex, int ey) {
    }

    @Override
    public void pointerPressed(int pointerIndex, int ex, int ey) {
        Debug.print("pointerPress: "+ex+"  "+ey);
        // Only the press position reaches the entity; the pointer index is just printed.
        testObj.pointer(ex,ey);
    }

    @Override
    public void pointerDragged(int ex, int ey, int pointerIndex) {

    }

    @Override
    public void pointerReleased(int ex, int ey, int pointerIndex) {

    }

    /**
     * Places testObj at the fixed start (10, 240) and sets its velocity for a launch toward (x3,
     * y3). The launch angle is atan(4*dy/range) in degrees, and Utility's trig helpers receive
     * that degree value. Example with x3=110, y3=265: range=100 and dy=25, so the angle is
     * atan(1)=45. With trig taken in degrees, velX=500/(100+25)=4, velocity=sqrt(4)/cos45≈2.83,
     * and the final velocity is about (2, -2).
     */
    private void calculateVelocity(float x3, float y3){
        Point startPoint = new Point(10, 240);

        testObj.position.x=startPoint.x;
        testObj.position.y=startPoint.y;

        // When x3 equals the start x, range is 0 and the float divisions below give infinite or
        // NaN values rather than throwing.
        float range = Math.abs(x3 - startPoint.x);

        float y2 = y3 - startPoint.y;
        Debug.print("Yrange = "+y2);
        if(y2<0){
            Debug.print("stop");
        }

        float angle = (float) Math.toDegrees(Math.atan((4.0f * y2) / range));

        float velX = (float) ((0.05 * range * range) / (range * Utility.getTan(angle) + y2));


        // This 9.0 is kept only if the computation in the try block throws.
        float velocity = 9.0f;

        try {

            velocity = (float) (( 1 / Utility.getCos(angle)) * Math.sqrt(velX));

        }catch (Exception e){

            e.printStackTrace();
        }
        float vX =  velocity * Utility.getCos(angle);
        // The vertical component is negated relative to the angle's sine.
        float vY = -velocity * Utility.getSin(angle);

        testObj.velocity = new Point(vX,vY);
        Debug.print("Velocity  "+testObj.velocity);

    }

    @Override
    public void deallocate() {
        // Instance state is released before DeallocateStatic clears the statics.
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }
}
