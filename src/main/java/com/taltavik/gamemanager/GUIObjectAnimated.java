/*
 * A menu button drawn and hit-tested through a Spine skeleton instead of a bitmap rectangle. The
 * factory wires the skeleton, a skeleton-based collision shape and this object as the skeleton's
 * animation listener, then starts the enter animation. Completed animations drive a small state
 * machine: enter moves to idle, a hit from containsPoint plays the clicked animation, and its
 * completion notifies the event listener, returns to idle and calls onClick. Each update advances
 * the skeleton and its collision shape; the screen bounds are always copied from that shape in
 * setPosition.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    /**
     * State values double as indices into the animations array: enter 0, idle 1, clicked 2, exit
     * 3.
     */
    public final static int STATE_ENTER = 0;
    public final static int STATE_IDLE = 1;
    public final static int STATE_CLICKED = 2;
    public final static int STATE_EXIT = 3;


    /**
     * Bit flags that can be ORed together, e.g. FOLLOW_POSITION | FOLLOW_ROTATION = 0x0A makes
     * each update copy both the follow bone's world position and its rotation.
     */
    public final static short FOLLOW_POSITION = 0x02;
    public final static short FOLLOW_SCALE = 0x04;
    public final static short FOLLOW_ROTATION = 0x08;
    public final static short FOLLOW_TINT = 0x10;

    protected Bone followBone;
    protected Collision collisionSpine;
    /**
     * Hash of the animation last set, or -999 when the skeleton was put in its setup pose; -999
     * stops update from advancing frames.
     */
    protected int currentAnimation;
    protected int currentState;
    protected short followProperties = 0;
    private int[] animations;
    public SpineSkeleton spineSkeleton;
    public String debugString;
    /**
     * Counted down by update in steps of 16.6666 per call; while positive, update, paint and
     * paint(g, font) do nothing.
     */
    public float initialDelayInMilliseconds = 0;
    boolean blockDeallocation = false;
    public boolean shouldPaint = true;
    /**
     * Bone named "levelNumber"; when the skeleton has none, paint(g, font) draws no level number.
     */
    private Bone levelNameBone;

    protected GUIObjectAnimated(int id) {
        super(id);
    }

    /**
     * This method would return an GUIObject which would be used as gui object as well as an actor.
     * Contains spine skeleton which could be used for extra functionalities on gui object e.g:
     * feature implemented for collision detection.
     * @param ID Identifier
     * @param spineSkeleton Animated by spine skeleton
     * @param x X Position on screen
     * @param y Y Position on screen
     * @param animations array of Size 4 having animation names with sequence : Enter, Idle, Press and Exit
     * @param eventListener Server to response for any event to follow
     * @return A ready Charred GUIObject with extra features.
     */
    public static GUIObjectAnimated getSimpleAnimatedGUIObjectForPaletteSkeleton(int ID, SpineSkeleton spineSkeleton, float x, float y, String[] animations, GUIObjectEventListener eventListener) {
        GUIObjectAnimated object = new GUIObjectAnimated(ID);

        object.spineSkeleton = spineSkeleton;
        // The collision shape must exist before setPosition below, which dereferences both
        // spineSkeleton and collisionSpine.
        object.collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        object.spineSkeleton.updateFrame();
        object.collisionSpine.update();

        // Registering this object routes completion callbacks to animationStateCompleteOfSkeleton,
        // which is what advances the state machine.
        spineSkeleton.setListener(object);
        object.setAnimations(animations);
        // Animation names must be hashed first, since setState reads the animations array.
        object.setState(STATE_ENTER);
        object.eventListener = eventListener;
        object.setPosition((int) x, (int) y);
        object.update();
        object.levelNameBone = spineSkeleton.skeleton.findBone("levelNumber");
        object.playClickSound = true;

        return object;
    }

    public static void _deallocateStatic() {
    }

    public void _deallocateClass() {
        if (blockDeallocation)
            return;

        // Guards against re-entry while disposing; the superclass call below disposes any bitmaps
        // and clears the event listener.
        blockDeallocation = true;

        if (spineSkeleton != null)
            spineSkeleton.dispose();
        spineSkeleton = null;

        if (collisionSpine != null)
            collisionSpine._deallocateClass();
        collisionSpine = null;

        followBone = null;
        animations = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        spineSkeleton.skeleton.setPosition(x, y);
        collisionSpine.update();

        // Bounds come from the skeleton's collision shape and are truncated to whole pixels.
        left = (int) collisionSpine.getLeft();
        right = (int) collisionSpine.getRight();
        top = (int) collisionSpine.getTop();
        bottom = (int) collisionSpine.getBottom();
    }

    @Override
    public void update() {

        if (initialDelayInMilliseconds > 0) {
            // Treats each call as one frame of about 16.67 ms. A delay of 50 still skips four
            // calls, because three steps leave a small positive remainder.
            initialDelayInMilliseconds -= 16.6666f;
            return;
        }
        // Follow settings are applied before the frame advance, so the copied transform is used by
        // this update's collision refresh.
        if (followProperties != 0 && followBone != null) {

            if ((followProperties & FOLLOW_POSITION) != 0)
                setPosition(followBone.getWorldX(), followBone.getWorldY());

            if ((followProperties & FOLLOW_SCALE) != 0)
                spineSkeleton.skeleton.getRootBone().setScale(followBone.getScaleX(), followBone.getScaleY());

            if ((followProperties & FOLLOW_ROTATION) != 0)
                spineSkeleton.skeleton.getRootBone().setRotation(followBone.getRotation());

            if ((followProperties & FOLLOW_TINT) != 0)
                spineSkeleton.skeleton.setColor(followBone.getSkeleton().getColor());
        }
        if (currentAnimation != -999) {
            spineSkeleton.updateFrame();
            collisionSpine.update();
        }

    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        if (hide)
            return;

        if (initialDelayInMilliseconds > 0) {
            return;
        }

        SpineSkeleton.paint(g, spineSkeleton.skeleton);

        collisionSpine.paint(g, Point.Zero);
        if (debugString != null)
            Bitmap.drawString(g, debugString, left, getY());
    }

    @Override
    public boolean containsPoint(int x, int y) {
        if (hide)
            return false;

        // Hit-testing has a side effect: a hit starts the clicked animation and optional click
        // sound, but not while already clicked, so repeated queries during the press do not
        // restart it.
        boolean found = collisionSpine.isCollisionWithPoint(x, y);

        if (found && currentState != STATE_CLICKED) {
            setState(STATE_CLICKED);
            if (playClickSound)
                Game.playClickSound();
        }

        return found;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void deallocate() {

        if (spineSkeleton != null)
            spineSkeleton.dispose();
        if (collisionSpine != null)
            collisionSpine._deallocateClass();
        collisionSpine = null;
        spineSkeleton = null;
    }

    @Override
    public int getID() {
        return ID;
    }

    /**
     * Converts the enter, idle, clicked and exit animation names to hash codes; missing names become -999
     */
    public int[] setAnimations(String[] animations) {
        // Requires at least four entries; a null name becomes -999, which later shows the setup
        // pose instead of an animation.
        return this.animations = new int[]{animations[0] != null ? PlatformService.getHashCode(animations[0]) : -999,
                animations[1] != null ? PlatformService.getHashCode(animations[1]) : -999,
                animations[2] != null ? PlatformService.getHashCode(animations[2]) : -999,
                animations[3] != null ? PlatformService.getHashCode(animations[3]) : -999};
    }

    public void setAnimations(int[] animations) {
        this.animations = animations;
    }

    public void setState(int state) {
        currentState = state;
        // Only idle loops; the other animations end and report completion. A state outside 0 to 3
        // changes currentState but no animation.
        switch (state) {
            case STATE_ENTER:
                setAnimation(animations[0], false);
                break;
            case STATE_IDLE:
                setAnimation(animations[1], true);
                break;
            case STATE_CLICKED:
                setAnimation(animations[2], false);
                break;
            case STATE_EXIT:
                setAnimation(animations[3], false);
                break;

        }
    }

    public void animationStateCompleteOfSkeleton(int animationName) {
        // Animations are compared by hash in slot order, so if two slots hold the same hash only
        // the first branch runs.
        if (animationName == animations[0]) {//entry animation
            setState(STATE_IDLE);
        } else if (animationName == animations[1]) {//Idle animation

        } else if (animationName == animations[2]) {//pressed animation
            // The listener hears of the click before the object returns to idle and before the
            // onClick hook runs.
            if (eventListener != null)
                eventListener.onGUIObjectClicked(this);
            setState(STATE_IDLE);
            onClick();
        } else if (animationName == animations[3]) {//exit animation
            if (eventListener != null)
                eventListener.onGUIObjectExited(this);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int trackIndex) {

    }

    /**
     * Takes effect on the next update; a flags value of 0 or a null bone turns following off.
     */
    public void assignFollowBone(Bone followBone, short followProperties) {
        this.followProperties = followProperties;
        this.followBone = followBone;
    }

    private void setAnimation(int animation, boolean loop) {
        if (animation == -999)
            spineSkeleton.skeleton.setBonesToSetupPose();
        else
            spineSkeleton.setAnimation(animation, loop);

        currentAnimation = animation;
    }

    public void onClick() {

    }


    /**
     * Replaces the base debug rectangle with nothing, since the collision shape is painted in
     * paint instead.
     */
    public void paintBorder(PolygonSpriteBatch g) {
    }

    public void moveObject(float dx, float dy) {
        setPosition(x + dx, y + dy);
    }

    @Override
    public void toggle() {

    }

    public int getCurrentState() {
        return currentState;
    }


    public void paint(PolygonSpriteBatch g, GameFont font) {
        if (hide)
            return;

        if (initialDelayInMilliseconds > 0) {
            return;
        }

        SpineSkeleton.paint(g, spineSkeleton.skeleton);

        collisionSpine.paint(g, Point.Zero);
        if (debugString != null)
            Bitmap.drawString(g, debugString, left, getY());
        if (levelNameBone == null)
            return;
        // The number is shown only for unlocked levels and is scaled by the bone's horizontal
        // scale.
        if (levelID <= LevelInfo.getLastLevelUnlockedId())
            drawStringAtCenterOfPoint(g, "" + levelID, levelNameBone.getWorldX(), levelNameBone.getWorldY(), font, levelNameBone.getScaleX(), 255, 255, 255);

    }

    private void drawStringAtCenterOfPoint(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int red, int green, int blue) {
        // The horizontal offset divides by 1.7, not 2: a text width of 34 at scale 1 shifts left
        // by 20 rather than 17, while the vertical offset is a true half height.
        font.drawString(text, g, x - font.stringWidth(text) / 1.7f * scale, y - font.stringHeight() / 2f * scale, red, green, blue, 255, scale);

    }

    public int levelID;
    public boolean playClickSound;
    /**
     * Checked by paint and containsPoint, making a hidden button neither drawn nor clickable;
     * shouldPaint is separate and only returned by its getter.
     */
    public boolean hide;

    public boolean isInsideSideScreen() { // checks the button lies within the screen width plus a 10% margin on each side
        // With a screen width of 1000 this requires left > -100 and right < 1100; vertical
        // position is not checked.
        return left > -(GameManager.screenWidth * 0.1f) && right < (GameManager.screenWidth * 1.1f);
    }

    public boolean shouldPaint() {
        return shouldPaint;
    }

}
