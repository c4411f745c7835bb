/*
 * Drives the game camera while it holds manual control, and fades screen-edge letterbox bars in
 * and out. Its target box comes either from the map's bounds offsets around its position, or from
 * a screen-sized box centred on a followed skeleton bone. Manual control is switched on and off by
 * switch or cinematic events. While on, each update moves every edge of the current camera rect
 * part of the way toward the box and hands the result to CameraController. manualControlOn saves
 * the prior camera rect and locks players, and manualControlOff restores both. Registering in
 * ViewGameplay.letterBoxObject keeps it updating until its bars have faded.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {

    /**
     * Reused each frame to hold the interpolated camera edges passed to CameraController; it is
     * set to null on deallocation.
     */
    Rect cameraRect;

    public CameraObject(EntityMapInfo entityMapInfo) {
        super(9000, entityMapInfo);

        // Scale is reset to 1 before the first bounds pass, so the map bounds offsets are applied
        // at their listed size.
        setScale(1, 1);
        //Bounds.
        calculateBounds(this.entityMapInfo);
        // Seeded from the initial bounds as x, y, width and height.
        cameraRect = new Rect(left,top,right-left,bottom-top);

        // Letterbox limits are fractions of the screen size, as paintOnGUI multiplies them by
        // screenWidth or screenHeight. By default the sides stay at 0 and the top and bottom reach
        // 0.07 of the height. A non-numeric attribute makes Float.parseFloat throw.
        letterBoxLimitLeft = Float.parseFloat(entityMapInfo.attributes.get("letterBoxLeft","0.00"));
        letterBoxLimitRight = Float.parseFloat(entityMapInfo.attributes.get("letterBoxRight","0.00"));
        letterBoxLimitTop = Float.parseFloat(entityMapInfo.attributes.get("letterBoxTop","0.07"));
        letterBoxLimitBottom = Float.parseFloat(entityMapInfo.attributes.get("letterBoxBottom","0.07"));
        letterBoxLerpSpeed = Float.parseFloat(entityMapInfo.attributes.get("letterBoxLerpSpeed","0.05"));
    }

    public static void _deallocateStatic() {

    }

    /**
     * Re-entry guard: a nested call to _deallocateClass made while this one runs returns at once
     * instead of freeing cameraRect twice.
     */
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (cameraRect != null) {
            cameraRect._deallocateClass();
        }
        cameraRect = null;

        super._deallocateClass();
        blockDeallocation = false;
    }


    public void updateFromParent(float parentX, float parentY, float parentScaleX, float parentScaleY, float parentRotation)
    {
        // When following a bone, the position comes from the bone itself.
        if(this.parentBone != null)
        {
            // Only the translation is zeroed; parent scale and rotation still pass through to the
            // superclass.
            parentX = 0;
            parentY = 0;
        }

        super.updateFromParent(parentX, parentY, parentScaleX, parentScaleY, parentRotation);
    }


    public void initialize() {

    }

    @Override
    protected void onCreatedAllObjects() {
        // Bounds are recomputed, with scale reset to 1, once every map object exists, so they use
        // the position held at that point.
        setScale(1, 1);
        calculateBounds(this.entityMapInfo);
    }

    /**
     * Gives the target box. With a bone, the box is the screen size centred on the position and
     * scaled by the bone scale: a 1280-wide screen at scale 1 gives left = x - 640 and right = x +
     * 640. Without a bone, bounds[0..3] are left, top, right and bottom offsets from the position:
     * bounds {-400,-300,400,300} at (1000,500) give a box from 600 to 1400 across and 200 to 800
     * down.
     */
    private void calculateBounds(EntityMapInfo entityMapInfo) {
        float sX = getScaleX();
        float sY = getScaleY();

        if(parentBone != null)
        {
            this.left = this.position.x - ((GameManager.screenWidth / 2 ) * sX);
            this.right = this.position.x + ((GameManager.screenWidth / 2 ) * sX);
            this.top = this.position.y - ((GameManager.screenHeight / 2 ) * sY);
            this.bottom = this.position.y + ((GameManager.screenHeight / 2 ) * sY);
        }
        else
        {
            this.left = this.position.x + (entityMapInfo.bounds[0] * sX);
            this.right = this.position.x + (entityMapInfo.bounds[2] * sX);
            this.top = this.position.y + (entityMapInfo.bounds[1] * sY);
            this.bottom = this.position.y + (entityMapInfo.bounds[3] * sY);
        }
    }


    @Override
    protected void onSwitchEvent(Switch_v2 switchObject, String eventType, float value) {
        // Matching uses contains, so any event name that includes a keyword triggers it; the On
        // check runs before the Off check. This float overload has no setParentBone branch.
        if (eventType.contains("manualControlOn")) {
            manualControlOn();
        } else if (eventType.contains("manualControlOff")) {
            manualControlOff();
        } else if (eventType.contains("lerp")) {
            lerp = value;
        }
    }

    Rect emptyRect = new Rect();
    Rect oldRect = new Rect();
    Rect camDimensionsReadOnly = new Rect();

    private float letterBoxsCurrentAlpha = 0;


    private void manualControlOn() {
        lockPlayers();
        // The camera rect is captured before control is taken, so manualControlOff can put the
        // camera back where it was.
        CameraController.getCameraRect(oldRect);
        CameraController.setManualControl(true);

        // Registering here makes shouldUpdateObject keep this object updating, and lets
        // lerpletterBoxsToDefaults clear the registration later.
        ViewGameplay.letterBoxObject = this;

        assumedManualControl = true;
    }

    private void lockPlayers() {
        ViewGameplay.playerQuery.lockAll();
    }

    /**
     * The fraction by which each camera edge closes on its target per update; defaultLerp is what
     * the "default" argument restores.
     */
    private float lerp = .1f;
    private float defaultLerp = .1f;

    protected void onSwitchEvent(Switch_v2 caller, String methodName, String value) {
        if (methodName.contains("manualControlOn")) {
            manualControlOn();
        } else if (methodName.contains("manualControlOff")) {
            manualControlOff();
        } else if (methodName.contains("lerp")) {
            // "default" is matched in any letter case; any other text is parsed as a float and
            // throws if it is not numeric.
            if (value.equalsIgnoreCase("default")) {
                lerp = defaultLerp;
            } else {
                lerp = Float.parseFloat(value);
            }
        } else if (methodName.equals("setParentBone")) {
            // Unlike the other branches, this needs an exact name, and the object must have a
            // parent with a Spine skeleton. Spine's findBone returns null for an unknown name,
            // which leaves the object using its map bounds.
            this.parentBone = this.parent.animation.skeletonAnimation.skeleton.findBone(value);
        }
    }

    public void update() {
        // During a cinematic, updateAfterCinematicTimeLineUpdate does this same work instead.
        if (isCinematicPlaying) {
            return;
        }

        // The bone's world position, scale and rotation replace the object's own, so the box
        // follows the animated bone.
        if (this.parentBone != null) {
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();

            this.setScale(this.parentBone.getScaleX(),this.parentBone.getScaleY());
            this.rotation = this.parentBone.getRotation();
        }

        calculateBounds(this.entityMapInfo); //Bounds could have changed from parent bones that have changed due to animation.

        // Both flags are needed: CameraController's manual mode alone does not show that this
        // object was the one that took control.
        if (CameraController.isManualControl() && assumedManualControl) {
            // The rotation is negated, so the camera turns against the bone's rotation.
            GameManager.camera2D.setRotation(-rotation);
            CameraController.getCameraRect(emptyRect);

            // Each edge is interpolated on its own, between the camera's current edge and the
            // target edge, by the lerp fraction.
            float x = Utility.lerp(emptyRect.left, left, lerp);
            float xRight = Utility.lerp(emptyRect.right, right, lerp);
            float y = Utility.lerp(emptyRect.top, top, lerp);
            float yBottom = Utility.lerp(emptyRect.bottom, bottom, lerp);

            cameraRect.setX(x);
            cameraRect.setY(y);
            // Width and height are derived from the interpolated edges, so all four sides move
            // independently.
            cameraRect.setWidth(xRight - x);
            cameraRect.setHeight(yBottom - y);

            CameraController.setCamera(cameraRect);
            // Keeps a copy of the rect last sent to the camera.
            camDimensionsReadOnly.cast(cameraRect);

            lerpletterBoxsToMaxLimits();
        } else {
            lerpletterBoxsToDefaults();
        }
    }

    private float letterBoxLimitLeft;
    private float letterBoxLimitRight;
    private float letterBoxLimitTop;
    private float letterBoxLimitBottom;
    private float letterBoxLerpSpeed;

    /**
     * Alpha heads toward 255 at 1.5 times the inset speed; with the default 0.05, alpha uses 0.075
     * per update.
     */
    private void lerpletterBoxsToMaxLimits() {
        letterBoxCurrentLeft = Utility.lerp(letterBoxCurrentLeft, letterBoxLimitLeft, letterBoxLerpSpeed);
        letterBoxCurrentRight = Utility.lerp(letterBoxCurrentRight, letterBoxLimitRight, letterBoxLerpSpeed);
        letterBoxCurrentBottom = Utility.lerp(letterBoxCurrentBottom, letterBoxLimitBottom, letterBoxLerpSpeed);
        letterBoxCurrentTop = Utility.lerp(letterBoxCurrentTop, letterBoxLimitTop, letterBoxLerpSpeed);

        letterBoxsCurrentAlpha = Utility.lerp(letterBoxsCurrentAlpha, 255, letterBoxLerpSpeed*1.5f);
    }

    private void lerpletterBoxsToDefaults() {
        letterBoxCurrentLeft = Utility.lerp(letterBoxCurrentLeft, 0f, letterBoxLerpSpeed);
        letterBoxCurrentRight = Utility.lerp(letterBoxCurrentRight, 0f, letterBoxLerpSpeed);
        letterBoxCurrentTop = Utility.lerp(letterBoxCurrentTop, 0f, letterBoxLerpSpeed);
        letterBoxCurrentBottom = Utility.lerp(letterBoxCurrentBottom, 0f, letterBoxLerpSpeed);
        letterBoxsCurrentAlpha = Utility.lerp(letterBoxsCurrentAlpha, 0f, letterBoxLerpSpeed*1.5f);

        // Registration is cleared only once all four insets are at or below 0.01; alpha is not
        // checked. The UID test keeps this object from clearing another object's registration.
        if (
                letterBoxCurrentLeft <= 0.01f
                        && letterBoxCurrentRight <= 0.01f
                        && letterBoxCurrentTop <= 0.01f
                        && letterBoxCurrentBottom <= 0.01f
                        && ViewGameplay.letterBoxObject != null
                        && ViewGameplay.letterBoxObject.getUID() == UID
        ) {
            ViewGameplay.letterBoxObject = null;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Runs the same camera and letterbox step as update after the cinematic timeline has moved
        // the bones, because update returns early while a cinematic plays.
        calculateBounds(this.entityMapInfo); //Bounds could have changed from parent bones that have changed due to animation.

        if (CameraController.isManualControl() && assumedManualControl) {
            GameManager.camera2D.setRotation(-rotation);
            CameraController.getCameraRect(emptyRect);

            float x = Utility.lerp(emptyRect.left, left, lerp);
            float xRight = Utility.lerp(emptyRect.right, right, lerp);
            float y = Utility.lerp(emptyRect.top, top, lerp);
            float yBottom = Utility.lerp(emptyRect.bottom, bottom, lerp);


            cameraRect.setX(x);
            cameraRect.setY(y);
            cameraRect.setWidth(xRight - x);
            cameraRect.setHeight(yBottom - y);

            CameraController.setCamera(cameraRect);
            camDimensionsReadOnly.cast(cameraRect);

            lerpletterBoxsToMaxLimits();
        } else {
            lerpletterBoxsToDefaults();
        }
    }


    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    private void drawBone(PolygonSpriteBatch g, Bone bone, String name, Point cameraOffset) {
        // The world position minus the camera offset gives screen coordinates.
        Bitmap.drawString(g, name, bone.getWorldX() - cameraOffset.x, bone.getWorldY() - cameraOffset.y, Point.Zero);
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {

    }

    @Override
    protected void paintDebug(PolygonSpriteBatch g, Point cameraPoint) {
        // The target box is drawn as four yellow 3-pixel lines, and the rect actually applied to
        // the camera in red with a label.
        Bitmap.drawLine(g,left-cameraPoint.x,top-cameraPoint.y,left-cameraPoint.x,bottom-cameraPoint.y,3,255,255,0,255);
        Bitmap.drawLine(g,left-cameraPoint.x,top-cameraPoint.y,right-cameraPoint.x,top-cameraPoint.y,3,255,255,0,255);
        Bitmap.drawLine(g,left-cameraPoint.x,bottom-cameraPoint.y,right-cameraPoint.x,bottom-cameraPoint.y,3,255,255,0,255);
        Bitmap.drawLine(g,right-cameraPoint.x,bottom-cameraPoint.y,right-cameraPoint.x,top-cameraPoint.y,3,255,255,0,255);

        cameraRect.paintWithName(g, "CameraObject " , cameraPoint, 255, 0, 0, 255, 6.0f);
    }

    private float letterBoxCurrentLeft;
    private float letterBoxCurrentRight;
    private float letterBoxCurrentBottom;
    private float letterBoxCurrentTop;

    public void paintOnGUI(PolygonSpriteBatch g) {
        // The cast drops any fraction of alpha, so 254.9 draws as 254.
        int alpha = (int) (letterBoxsCurrentAlpha);
        // Each bar starts at -100 and gets 100 extra pixels, which pushes it past the screen edge.
        // With width 1280 and inset 0.1, the left bar covers x from -100 to 128.
        Bitmap.fillColor(g, -100, -100, GameManager.screenWidth * letterBoxCurrentLeft + 100, GameManager.screenHeight + 100, 0, 0, 0, alpha);

        float rightWidth = letterBoxCurrentRight * GameManager.screenWidth;
        // With inset 0.1 on a 1280 screen, rightWidth is 128, so this bar starts at x 1152 and
        // runs 100 pixels past the edge.
        Bitmap.fillColor(g, GameManager.screenWidth - rightWidth, -100, rightWidth + 100, GameManager.screenHeight + 200, 0, 0, 0, alpha);
        Bitmap.fillColor(g, -100, -100, GameManager.screenWidth + 200, GameManager.screenHeight * letterBoxCurrentTop + 100, 0, 0, 0, alpha);

        float bottomHeight = letterBoxCurrentBottom * GameManager.screenHeight;
        // With the default 0.07 on a 720-high screen, the bottom bar is 50.4 pixels tall, starting
        // at 669.6.
        Bitmap.fillColor(g, -100, GameManager.screenHeight - bottomHeight, GameManager.screenWidth + 200, bottomHeight + 100, 0, 0, 0, alpha);

        // The label is placed at 10% of the width and 90% of the height.
        Bitmap.drawString(g, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {

    }

    @Override
    public void updateObjectBounds() {
        calculateBounds(this.entityMapInfo);
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void onCinematicEvent(String eventType, String[] values, Cinematic cinematicRef) {
        if (eventType.contains("manualControlOn")) {
            manualControlOn();
        } else if (eventType.contains("manualControlOff")) {
            manualControlOff();
        } else if (eventType.contains("lerp")) {
            // values[1] carries the lerp argument, so a lerp event needs at least two values or
            // the array index throws.
            if (values[1].equalsIgnoreCase("default")) {
                lerp = defaultLerp;
            } else {
                lerp = Float.parseFloat(values[1]);
            }
        }
    }

    public boolean shouldUpdateObject(Rect updateBoundRect) {
        // While registered as the letterbox object, it keeps updating even outside the update
        // bounds, so its bars can fade out and it can unregister itself.
        if (ViewGameplay.letterBoxObject != null) {
            if (ViewGameplay.letterBoxObject.UID == this.UID) {
                return true;
            }
        }
        return super.shouldUpdateObject(updateBoundRect);
    }

    private boolean assumedManualControl;

    private void manualControlOff() {
        assumedManualControl = false;
        // oldRect is the rect saved by manualControlOn. The letterbox registration is not cleared
        // here; lerpletterBoxsToDefaults clears it once the bars fade.
        CameraController.setCamera(oldRect);
        CameraController.setManualControl(false);
        GameManager.openShutter();

        ViewGameplay.playerQuery.unlockAll();
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Dropping the bone switches calculateBounds back to the map bounds offsets.
        this.parentBone = null;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void resetGameObject() {

    }
}
