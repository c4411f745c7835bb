/*
 * Draws a beam from a bone on the source skeleton to a cafe table, using a single frame-animation
 * state (index 0, the only state added). update copies both endpoints each frame, so the beam
 * follows the moving bone and table. It also moves the VFX attached to each end. The beam and its
 * VFX remove themselves when the animation state completes or when ViewGameplay has no active
 * magician table. An impact VFX is created at the target on construction; the source VFX exists
 * only after createSourceVFX is called.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SpecialCustomerVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class Laser extends GameObject {
    Point startPosition;
    Point targetPosition;
    float scale;

    public static final int TYPE_MAGICIAN = 0;

    int loopCount;

    //references
    Bone sourceOrder;
    CafeTable targetOrder;

    SpecialCustomerVFX impactVFX;
    SpecialCustomerVFX sourceVFX;

    /**
     * Time given to the beam state in FrameAnimation.addState.
     */
    public static final int ANIMATION_TIME=10*60;
    public Laser(int laserType, Bone sourceOrder, CafeTable targetOrder, int loopCount) {
        super(1);
        this.loopCount=loopCount;
        this.type=laserType;
        BitmapCacher.loadLaserResources();
        animation=new FrameAnimation(this);
        ((FrameAnimation)animation).addState(BitmapCacher.laserMagician,ANIMATION_TIME);
        // laserType is used as the animation state index; TYPE_MAGICIAN matches state 0, the one
        // added above.
        animation.setState(laserType,true,loopCount);
        startPosition = new Point(sourceOrder.getWorldX(),sourceOrder.getWorldY());
        targetPosition = new Point(targetOrder.position);
        // Draw order 999 keeps the beam above most other objects.
        drawOrder = baseDrawOrder = 999;

        this.sourceOrder=sourceOrder;
        this.targetOrder=targetOrder;

        impactVFX = SpecialCustomerVFX.createVFX(getImpactVFXType(), targetPosition, false, -1,this);
    }

    public void createSourceVFX(){
        sourceVFX = SpecialCustomerVFX.createVFX(getImpactVFXType(), startPosition, false, -1,this);
    }

    private int getImpactVFXType() {
        return VFX.LASER_CONNECTOR_MAGICIAN;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if(ViewGameplay.activeMagicianTable==null){
            setRemove(true);
            if (impactVFX != null)
                impactVFX.setRemove(true);
            if (sourceVFX != null)
                sourceVFX.setRemove(true);
        }

        targetPosition.castFrom(targetOrder.position);
        startPosition.set(sourceOrder.getWorldX(),sourceOrder.getWorldY());
        
        if (impactVFX!=null) {
            impactVFX.position.castFrom(targetPosition);
            impactVFX.update();
        }
        if (sourceVFX!=null) {
            sourceVFX.position.castFrom(startPosition);
            sourceVFX.update();
        }

        animation.updateFrame();
    }

    @Override
    public boolean onCollision(GameObject collidingWith) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point cameraPosition) {
        rotation = (float) Utility.getAngleOfLineWithHorizontal(startPosition, targetPosition);
        Bitmap bmp = animation.spriteFrames[animation.currentState][animation.currentFrame].bitmap;

        // The measured length is divided by the horizontal scale because drawRepeatingBitmap
        // scales the drawn strip. Example: a distance of 300 at scale 1.5 repeats 200 units of
        // texture, which draws 300 long.
        int distance = (int) (Utility.getDistanceBetweenTwoPoints(startPosition,targetPosition) * (1f/getScaleX()));

        // The pivot at the strip's left edge and half height rotates the beam around its start
        // point, centred on the line between the endpoints.
        Bitmap.drawRepeatingBitmap(ex, bmp,
                startPosition.x, (startPosition.y - bmp.getHeight() / 2f),
                -1, -1,
                distance, bmp.getHeight(),
                0, bmp.getHeight() / 2f,
                rotation,
                getScaleX(),getScaleY(), cameraPosition);

        if (impactVFX!=null)
            impactVFX.paint(ex,cameraPosition);
        if (sourceVFX!=null)
            sourceVFX.paint(ex,cameraPosition);
    }

    @Override
    public void animationEvent(int eventNo, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {
        // Completion of state 0 removes the beam together with both VFX, if they exist.
        if(state==0){

            setRemove(true);
            if (impactVFX != null)
                impactVFX.setRemove(true);
            if (sourceVFX != null)
                sourceVFX.setRemove(true);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        // Always reporting inside the rect keeps the beam from being culled, since its position
        // does not follow its endpoints.
        return true;
    }
}
