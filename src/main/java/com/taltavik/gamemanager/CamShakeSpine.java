/*
 * Drives a camera shake from a Spine animation: each frame it reads the world position, rotation
 * and X scale of the skeleton's "cameraBone" and applies their change since the last frame to the
 * OrthographicCamera. shakeCamera picks an animation by id and checks its priority against any
 * running shake. It then records the bone's current pose as the baseline and plays the animation
 * once. The skeleton calls back animationStateCompleteOfSkeleton at each end of play, which
 * replays the animation until the requested loop count is reached and then clears the static
 * isShaking flag. Priorities come from the skeleton's own event definitions, read once in the
 * constructor.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

//Spine based camera shake.
public class CamShakeSpine implements AnimationEventListener {

    /**
     * Static, so it is shared by every instance and read by Camera2D to send scale changes into
     * baseScale while a shake runs.
     */
    public static boolean isShaking = false;
    /**
     * Maps the platform hash code of an animation name to its priority level 1 to 3; ids missing
     * from it count as level 1.
     */
    private DictionaryKeyValue<Integer, Integer> animationPriorityTable;

    private SpineSkeleton spineSkeleton;
    private Bone rotateBone;
    private int currentLoopCount;
    private int maxLoopCount;

    private float baseScale; //scale at which we have to render before shaking

    /**
     * Bone pose from the previous frame; update applies only the difference, so the camera moves
     * by the bone's motion since the last frame.
     */
    private float prevBoneX;

    private float prevBoneY;

    private float previousRotation;

    private int currentAnimPriorityLevel;

    public CamShakeSpine() {
        spineSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1));
        rotateBone = spineSkeleton.skeleton.findBone("cameraBone");
        spineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        spineSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        // Poses the skeleton once so the bone's world values are valid before the first
        // shakeCamera reads them as a baseline.
        spineSkeleton.skeleton.update(1);

        animationPriorityTable = new DictionaryKeyValue<>();
        setAnimationPriorityTable(animationPriorityTable);
    }

    //creates animation priority table from spine events
    private void setAnimationPriorityTable(DictionaryKeyValue<Integer, Integer> animationPriorityTable) {
        // Each event named small, medium or big holds a comma-separated list of animation names in
        // its string; a name listed under two events keeps the level of the later one.
        for (EventData cve : spineSkeleton.skeleton.getData().getEvents()) { //events corresponding to priority levels in cameraShake.json
            int priorityLevel = getPriorityLevel(cve.getName());
            if (priorityLevel == -1)
                continue;
            String[] animations = Utility.split(cve.getString(), ",");
            for (int i = 0; i < animations.length; i++) {
                animationPriorityTable.put(PlatformService.getHashCode(animations[i]), priorityLevel);
            }
        }

    }

    private int getPriorityLevel(String eventName) {  //convert event name to its corresponding numeric priority level
        switch (eventName) {
            case "small":
                return 1;
            case "medium":
                return 2;
            case "big":
                return 3;
            default:
                return -1;
        }
    }

    //animations with higher priority level are allowed to interrupt lower priority level animations
    public void shakeCamera(int animId, int loopCount, OrthographicCamera cam, float baseScale, String shakeCause) {
        // A loop count of zero makes the current count equal the target, so the next completion
        // callback ends the shake instead of replaying.
        if (loopCount == 0) {
            currentLoopCount = maxLoopCount;
            return;
        }
        int animPriority = animationPriorityTable.get(animId, 1);
        // Only a strictly higher running level blocks; a running level 2 shake is restarted by
        // another level 2 request but kept against a level 1 request.
        if (isShaking && currentAnimPriorityLevel > animPriority)
            return;          //not allowed to interrupt higher priority level animations

        isShaking = true;
        // Baseline taken before the new animation starts, so the first update moves the camera by
        // the bone's change from this pose.
        prevBoneX = rotateBone.getWorldX();
        prevBoneY = rotateBone.getWorldY();
        previousRotation = rotateBone.getWorldRotationX();

        spineSkeleton.setAnimation(animId, false);
        currentAnimPriorityLevel = animPriority;
        maxLoopCount = loopCount;
        currentLoopCount = 0;
        setBaseScale(baseScale);
        ViewGameplay.camShakeAnimDebugTimer.activate();
        ViewGameplay.camShakeAnimDebugStr = PlatformService.getString(animId);
        ViewGameplay.camShakeLoop = maxLoopCount;
        ViewGameplay.camShakeCauseDebugStr = shakeCause;
    }

    public void update(OrthographicCamera orthoCamera) {
        if (!isShaking)
            return;
        spineSkeleton.updateFrame();

        //apply rotation and scale
        float currentRotation = rotateBone.getWorldRotationX();
        orthoCamera.rotate(previousRotation - currentRotation);
        previousRotation = currentRotation;
        // Zoom ends up 1 / (baseScale * boneScale), e.g. base 1 and bone scale 1.25 gives zoom
        // 0.8.
        GameManager.camera2D.setScale_Direct(baseScale * rotateBone.getWorldScaleX());

        float boneX = rotateBone.getWorldX();
        float boneY = rotateBone.getWorldY();
        float xDif = prevBoneX - boneX;
        float yDif = prevBoneY - boneY;
        //apply translation  (only if the distance is valid)

        if (Math.abs(xDif) > 20 || Math.abs(yDif) > 20) {
        }
        else {
            orthoCamera.translate(xDif, yDif);
        }

        prevBoneX = boneX;
        prevBoneY = boneY;
    }

    public void paint(PolygonSpriteBatch polyBatch) {
    }


    @Override
    public void animationStateCompleteOfSkeleton(int animId) {       //for looping animations
        // Example with maxLoopCount 3: the first two completions replay the animation and the
        // third clears isShaking.
        currentLoopCount++;
        if (currentLoopCount >= maxLoopCount) {
            isShaking = false;
        } else {
            ViewGameplay.camShakeLoop = maxLoopCount - currentLoopCount;
            spineSkeleton.setAnimation(animId, false);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int trackIndex) {
    }

    @Override
    public void animationEventOfSkeleton(int animId, float duration, String eventName) {
    }


    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }
}
