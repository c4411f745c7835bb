/*
 * Plays one metaloop task's spine skeleton through old idle, transition and new idle animations.
 * It reports the end of each transition to the owning view, either at once or after a delay. Spine
 * callbacks drive the sequence: finishing the old idle starts the transition, and finishing a
 * transition switches to the new idle and notifies the view. Animation events toggle a star
 * overlay with a trail, and a mode where a "cameraObject" bone steers the shared 2D camera. The
 * timers are polled in update, so delays only elapse while the object keeps being updated.
 */
package com.taltavik.newgameproject.metaLoop;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MetaLoopAnim extends GameObject {

    private ViewMetaLoop viewMetaLoop;
    public MetaLoopTaskAnimInfo taskAnimInfo;
    private int oldIdleAnim;
    private int transitionAnim;
    private int finalTransitionAnim;
    private int newIdleAnim;
    /**
     * Armed when a transition finishes; when it fires, the view is told the transition is
     * complete.
     */
    private Timer endTransitionTimeDelay; //to delay at the end of transition
    /**
     * Armed by setTransitionAnimWithDelay; when it fires, the transition animation starts.
     */
    private Timer startTransitionTimeDelay; //Small delay before the transition anim starts
    /**
     * Paces how often a star trail effect is spawned while the star is shown.
     */
    private Timer createTrailVFXTimer;
    private boolean showStar;
    private boolean manualControlOn;
    /**
     * Camera bone position from the previous frame, so the camera can be moved by the
     * frame-to-frame difference.
     */
    private float prevWorldX,prevWorldY;
    private Bone starBone;
    private Bone cameraObjectBone;
    private boolean islastAnim;

    public static final float END_TRANSITION_TIMER = 2.0f;
    public static final float END_TRANSITION_FINAL_TIMER = 1.0f;
    private static final int STAR = PlatformService.getHashCode("starsHud1");


    public MetaLoopAnim(MetaLoopTaskAnimInfo taskAnimInfo, SkeletonResources r, ViewMetaLoop viewMetaLoop) {
        super(-1);
        this.viewMetaLoop=viewMetaLoop;
        this.taskAnimInfo=taskAnimInfo;
        animation = new SkeletonAnimation(this, r, false);
        oldIdleAnim=PlatformService.getHashCode(taskAnimInfo.oldIdleAnim);
        transitionAnim=PlatformService.getHashCode(taskAnimInfo.transitionAnim);
        finalTransitionAnim=PlatformService.getHashCode(taskAnimInfo.transitionAnim+"_final");
        newIdleAnim=PlatformService.getHashCode(taskAnimInfo.newIdleAnim);
        // A random tenth is added to break ties between tasks with the same draw order, e.g.
        // drawOrder 3 with nextInt returning 7 gives 3.7.
        drawOrder=taskAnimInfo.drawOrder+(float) PlatformService.nextInt(10)/10f;
        endTransitionTimeDelay = new Timer(END_TRANSITION_TIMER);
        startTransitionTimeDelay = new Timer(0.4f);
        createTrailVFXTimer=new Timer(0.05f);
        createTrailVFXTimer.activate();
        // Bones are looked up once here and read every frame by update, paintOnGUI and
        // animationEvent.
        starBone=animation.skeletonAnimation.skeleton.findBone("star");
        cameraObjectBone=animation.skeletonAnimation.skeleton.findBone("cameraObject");
    }

    public void setOldIdleAnim(){
        animation.setState(oldIdleAnim,false,-1);
    }

    /**
     * When the view asks for the full animation, the "_final" variant of the transition is played
     * instead of the plain one.
     */
    public void setTransitionAnim(){
        if(ViewMetaLoop.showFullAnimation){
            animation.setState(finalTransitionAnim,false,1);
        }else {
            animation.setState(transitionAnim,false,1);
        }
    }

    /**
     * Only arms the timer; the transition itself starts later, from update.
     */
    public void setTransitionAnimWithDelay(){
        startTransitionTimeDelay.activate();
    }

    @Override
    public void initialize() {

    }

    @Override
    public void update() {
        // Trails are spawned at the star bone's world position and only while the star is visible.
        if(showStar && createTrailVFXTimer.update()) {
            VFXTrail trail = VFXTrail.createVFX(STAR, starBone.getWorldX(), starBone.getWorldY(), 1, this);
            if(trail != null) trail.setScale(2);
        }
        // Deactivated right after firing so the view is notified once per armed transition.
        if (endTransitionTimeDelay.update()) {
            if(viewMetaLoop != null) viewMetaLoop.onTransitionAnimComplete();
            endTransitionTimeDelay.deactivate();
        }

        if (startTransitionTimeDelay.update()) {
            setTransitionAnim();
            startTransitionTimeDelay.deactivate();
        }

        // Moves the camera by the bone's movement since the last frame rather than to the bone's
        // position, e.g. prev (100, 50) and new (110, 45) translate it by (10, -5), while zoom
        // follows the bone's X scale directly.
        if(manualControlOn){
            OrthographicCamera orthographicCamera=GameManager.camera2D.orthoCamera2;
            float newWorldX= cameraObjectBone.getWorldX(),newWorldY=cameraObjectBone.getWorldY();
            orthographicCamera.translate(newWorldX-prevWorldX, newWorldY-prevWorldY);
            orthographicCamera.zoom=cameraObjectBone.getScaleX();
            orthographicCamera.update();
            prevWorldX=newWorldX;
            prevWorldY=newWorldY;

        }
        // The skeleton is re-anchored to the screen centre each frame before the animation
        // advances.
        position.set((float) GameManager.screenWidth / 2, (float) GameManager.screenHeight / 2);
        animation.updateFrame();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeletonAnimation.skeleton);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch ePolygonSpriteBatch) {
        if(showStar){
            // Draws the star bitmap centred on the star bone, rotating about its centre by the
            // negated bone rotation and scaling it by the bone's scale.
            Bitmap.drawBitmap(ePolygonSpriteBatch,viewMetaLoop.starBitmap,starBone.getWorldX()-viewMetaLoop.starBitmap.getWidth()/2,starBone.getWorldY()-viewMetaLoop.starBitmap.getHeight()/2,viewMetaLoop.starBitmap.getWidth()/2,viewMetaLoop.starBitmap.getHeight()/2,-starBone.getWorldRotationX(),starBone.getScaleX(),starBone.getScaleY());
            if(Debug.enabled)Bitmap.drawPoint(ePolygonSpriteBatch,starBone.getWorldX(),starBone.getWorldY());
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        // Finishing the old idle leads straight into the transition, so a task that starts in old
        // idle transitions without another call.
        if(animId==oldIdleAnim)setTransitionAnim();

        if(animId==transitionAnim || animId==finalTransitionAnim){
            setNewIdleAnim();
            // With the full animation, every transition but the last notifies the view immediately
            // so the next one can follow. The last one, and every transition in the normal mode,
            // waits on the end timer: 2 s after the plain transition and 1 s after the final one.
            if(ViewMetaLoop.showFullAnimation && !islastAnim){
                if(viewMetaLoop != null) viewMetaLoop.onTransitionAnimComplete();
            }else {
                if (animId == transitionAnim) {
                    endTransitionTimeDelay.reInitialize(END_TRANSITION_TIMER);
                } else {
                    endTransitionTimeDelay.reInitialize(END_TRANSITION_FINAL_TIMER);
                }
                endTransitionTimeDelay.activate();
            }
        }
    }

    public void setNewIdleAnim(){
        animation.setState(newIdleAnim,false,-1);
    }


    @Override
    public void animationEvent(int animId, float time, String eventName) {
        // The checks run in order and only the first match applies. Turning the star on and taking
        // manual camera control are skipped when the full animation is shown.
        if(animId==1 && !ViewMetaLoop.showFullAnimation){
            showStar=true;
        }else if(animId==2){
            showStar=false;
        }else if(eventName.contains("manualControlOn") && !ViewMetaLoop.showFullAnimation){
            manualControlOn=true;
            // The previous position is seeded here so the first frame under manual control does
            // not jump the camera.
            prevWorldX=cameraObjectBone.getWorldX();
            prevWorldY=cameraObjectBone.getWorldY();
        }else if(eventName.contains("manualControlOff")){
            manualControlOn=false;
            OrthographicCamera orthographicCamera=GameManager.camera2D.orthoCamera2;
            // Releasing control resets the camera to the screen centre at zoom 1, undoing the
            // translation and zoom applied in update.
            orthographicCamera.position.set((float) GameManager.screenWidth / 2, (float) GameManager.screenHeight / 2, 0);
            orthographicCamera.zoom=1;
            orthographicCamera.update();
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void setDrawOrderAccToBottom() {

    }

    /**
     * True while either transition animation is the current state or while either delay timer is
     * still pending.
     */
    public boolean isTransition(){
        return animation.currentState == transitionAnim || endTransitionTimeDelay.isActive() || startTransitionTimeDelay.isActive() || animation.currentState == finalTransitionAnim;
    }


    @Override
    public String toString() {
        return taskAnimInfo.oldIdleAnim + " " + drawOrder;
    }

    /**
     * Marks the last animation of a full sequence, so its completion waits on the end timer
     * instead of notifying the view at once.
     */
    public void setIsLastAnim(boolean lastAnim){
        this.islastAnim = lastAnim;
    }
}
