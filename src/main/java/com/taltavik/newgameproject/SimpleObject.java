/*
 * A scene object that each frame either holds a fixed offset from the camera centre, scaled by how
 * much the camera has resized, or moves by its own velocity, then updates its collision shape. The
 * collision shape is built from the map bounds and is all that paint draws. The map attribute
 * followCamera picks the mode and, when set, registers the object as a camera listener.
 * setInitialValues captures the camera size and offset on the first update outside manual camera
 * control, and both update and onTeleportEnded rebuild the position from those values. Switch
 * events set or clear the vertical speed, and a static field tracks the latest map-built instance.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;

public class SimpleObject extends GameObject implements CameraEventListerner{
    /**
     * Re-entry guard for _deallocateClass, true only while that method is running.
     */
    boolean blockDeallocation = false;
    /**
     * Holds the first nonzero "speedY" value received while it was zero; "removeSpeed" zeroes it
     * and deallocation releases it.
     */
    public Point savedVelocity;
    /**
     * Camera centre minus object position, captured once per axis by setInitialValues together
     * with the camera size on that axis.
     */
    private float originalDistanceY;
    private float originalDistanceX;
    /**
     * Camera width and height at capture time; 0 means not yet captured, so capture is retried
     * every frame until the camera reports a nonzero size.
     */
    private float camOriginalWd;
    private float camOriginalHt;
    private boolean followCamera;
    private static final String FOLLOW_CAMERA = "followCamera";

    /**
     * Latest SimpleObject built from map info; the (x, y) constructor does not set it.
     */
    private static SimpleObject instance;

    public SimpleObject(float x, float y) {
        super(9999);
        position = new Point(x, y);


    }

    public SimpleObject(EntityMapInfo entityInfo) {
        super(9999, entityInfo);
        velocity = new Point(0, 0);
        savedVelocity = new Point(0,0);
        movementSpeed = 0;

        instance = this;

        // A missing attribute falls back to "false", so camera following is off unless the map
        // sets it.
        followCamera = Boolean.parseBoolean(entityInfo.attributes.get(FOLLOW_CAMERA, "false"));
        collision = new CollisionBlender(this, entityInfo.bounds);

        // Only camera-following objects register as camera listeners.
        if(followCamera){
            CameraController.addEventListener(this);
        }

    }

    public static void _initStatic(){
        instance = null;
    }

    /**
     * Deallocates the tracked instance and then clears it, whereas _initStatic and deleteInstance
     * clear it without deallocating.
     */
    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static SimpleObject getInstance() {
        return instance;
    }

    public static void deleteInstance() {
        instance = null;
    }

    public void _deallocateClass() {
        // Returns at once if deallocation of this object is already running, so a nested call made
        // during super._deallocateClass does nothing.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if(savedVelocity != null){
            savedVelocity._deallocateClass();
        }
        savedVelocity = null;


        super._deallocateClass();

        // Cleared again so the object can be deallocated by a later call.
        blockDeallocation = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {
        if(followCamera){
            //keep the object at its original offset from the camera centre, scaled with the camera size
            if(!CameraController.isManualControl()) {
                // Captures camera size and offset on the first frame outside manual control; later
                // calls change nothing while those sizes stay nonzero.
                setInitialValues();

                // The offset scales with camera size: with an original width of 800 and an offset
                // of 100, a width of 1600 gives distanceX = 1600 / 800 * 100 = 200, so the object
                // sits 200 left of centre.
                float distanceX = (CameraController.getCameraRectWidth() / camOriginalWd) * originalDistanceX;
                position.x = CameraController.getCameraCenterX() - distanceX;
                float disantceY = (CameraController.getCameraRectHeight() / camOriginalHt) * originalDistanceY;
                position.y = CameraController.getCameraCenterY() - disantceY;
            }
        }else {
            // Objects that do not follow the camera move by velocity scaled with the frame's
            // deltaTime.
            position.x += (velocity.x * deltaTime);
            position.y += (velocity.y * deltaTime);
        }
        // Runs in both branches after the position is set.
        collision.update();
    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point movePoint) {
        collision.paint(polygonSpriteBatch, movePoint);
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        // Always updated and always counted as inside any rect, whatever its bounds.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        return true;
    }

    @Override
    public void animationEvent(int animID, float frame, String animEvent) {
    }

    @Override
    public void animationStateComplete(int state) {

    }




    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }


    @Override
    public void initialize() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {

    }


    @Override
    protected void onSwitchEvent(Switch_v2 aSwitch, String eventName, float data){
        if(eventName.equals("speedY")) {
            velocity.y = data;
            // Later speedY events change velocity but leave savedVelocity alone unless it has been
            // zeroed.
            if(savedVelocity.y == 0)savedVelocity.y = data;
        }
        if(eventName.equals("removeSpeed")){
            velocity.setZero();
            savedVelocity.setZero();
        }
    }


    @Override
    public void onTeleportEnded() {
        // Acts only after setInitialValues has captured nonzero camera sizes, which also keeps the
        // divisions below off zero.
        if (followCamera && camOriginalWd != 0 && camOriginalHt != 0) {
            float distanceX = (CameraController.getCameraRectWidth() / camOriginalWd) * originalDistanceX;
            if(position ==null){
                position = new Point();
            }
            position.x = CameraController.getCameraCenterX() - distanceX;
            float disantceY = (CameraController.getCameraRectHeight() / camOriginalHt) * originalDistanceY;
            position.y = CameraController.getCameraCenterY() - disantceY;

            // Bounds become a 100-by-100 box centred on the new position.
            top = position.y -50 ;
            bottom = position.y+50;
            right = position.x+50;
            left = position.x -50;
        }
    }

    @Override
    protected void paintDebug(PolygonSpriteBatch ps, Point cameraPoint) {
        drawPosition(ps,cameraPoint);
        // The label reads "stopped" when velocity is zero and "moving" otherwise.
        drawString(ps,"simpleObj:"+(velocity.isZero()?"stopped":"moving"),0,cameraPoint);
    }


    private void setInitialValues() {
        // A camera size of 0 marks an axis as not yet captured; the offset is taken in the same
        // step so that size and offset match.
        if (camOriginalHt == 0) {
            camOriginalHt = CameraController.getCameraRectHeight();
            originalDistanceY =  CameraController.getCameraCenterY() - position.y;
        }
        if (camOriginalWd == 0) {
            camOriginalWd = CameraController.getCameraRectWidth();
            originalDistanceX =  CameraController.getCameraCenterX() - position.x;

        }
    }

    public void followPath() {
    }

}
