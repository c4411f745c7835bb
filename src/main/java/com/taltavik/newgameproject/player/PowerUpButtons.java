/*
 * Drives one ability button drawn from a Spine skeleton. The caller picks the attachment and
 * position with setAbility and the lock state with setAbilityLocked or setAbilityOpen, then calls
 * update and paint each frame. Calling pop plays a single growth pulse, and startCooldown switches
 * to the SELECTED animation and runs a timer. While the timer runs the button pulses gently and
 * shows the whole seconds left, and when it expires update reopens the button on its own. The
 * pulse and cooldown effects share the angle, scaleMax and scaleMultiplier fields, and update
 * folds them into the root bone scale.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpButtons implements AnimationEventListener {

    /**
     * Hash codes of animation names, compared against animation.currentAnimation in paint and
     * drawCount to tell which state the button is in.
     */
    public static int UNLOCKED = PlatformService.getHashCode("idleAbilities");
    public static int LOCKED = PlatformService.getHashCode("lockAbilities");
    public static int SELECTED = PlatformService.getHashCode("selectedAbilities");
    /**
     * Pulse amplitude and the angle step per update while the cooldown runs.
     */
    private float COOLDOWN_SCALE_MAX = 0.1f;
    private float COOLDOWN_SPEED = 1f;

    /**
     * Pulse amplitude and the angle step per update for a pop.
     */
    private float POP_SCALE_MAX = 0.5f;
    private float POP_SPEED = 10;

    public String attachmentName;
    private SpineSkeleton animation;
    private CollisionSpine collisionSpine;

    public Point position;
    private float scale;
    private float scaleMultiplier;

    private float angle;
    private boolean pop;
    private Color color;
    private Timer cooldownTimer;
    private float scaleMax;
    public boolean isOpen;

    public PowerUpButtons(SkeletonResources skeletonResources) {
        this.animation = new SpineSkeleton(this, skeletonResources);
        this.collisionSpine = new CollisionSpine(this.animation.skeleton);
        this.position = new Point();
        this.scale = 1f;
        this.scaleMultiplier = 0f;
        this.angle = 0;
        this.pop = false;
        this.color = new Color();
        // Placeholder duration; startCooldown sets the real duration with reInitialize before
        // activating.
        this.cooldownTimer = new Timer(0.1f);
        this.scaleMax = 1f;
    }

    public void setAbility(String attachmentName, float dx, float dy) {
        this.attachmentName = attachmentName;
        // Puts the chosen ability image into the skeleton slot named "abilities".
        this.animation.skeleton.setAttachment("abilities", attachmentName);
        this.position.set(dx, dy);
    }

    public void setAbilityLocked() {
        animation.setAnimation(LOCKED, true);
        isOpen = false;
    }

    public void setAbilityOpen() {
        animation.setAnimation(UNLOCKED, true);
        isOpen = true;
    }

    public void update() {
        // A pop adds 10 to angle per update, so starting from 0 it ends on the 19th update, when
        // angle reaches 190 and is reset to 0.
        if (pop) {
            scaleMax = POP_SCALE_MAX;
            angle += POP_SPEED;
            if (angle > 180) {
                angle = 0;
                pop = false;
                scaleMultiplier = 0f;
            }
            scaleMultiplier = Utility.getSin(angle);
        }
        // The cooldown pulse uses the absolute sine, so the scale only ever grows above the base
        // while angle wraps every 360.
        if(cooldownTimer.isActive()){
            scaleMax = COOLDOWN_SCALE_MAX;
            angle = angle+ COOLDOWN_SPEED;
            if (angle > 360) {
                angle = 0;
            }
            scaleMultiplier = Math.abs(Utility.getSin(angle));
        }
        // When the timer expires, the pulse state is cleared and the button goes back to UNLOCKED
        // through setAbilityOpen.
        if(cooldownTimer.update()){
            angle = 0;
            scaleMultiplier = 0f;
            cooldownTimer.deactivate();
            setAbilityOpen();
        }
        // The base scale is 1, so a pop whose getSin value is 1 gives a root scale of 1 + 0.5 * 1
        // = 1.5, while a cooldown peak gives 1.1.
        animation.skeleton.getRootBone().setScale(scale + (scaleMax * scaleMultiplier));
        animation.skeleton.setPosition(position.x, position.y);
        animation.updateFrame();
        collisionSpine.update();

    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, GameFont gameFont, int count) {
        color.set(Color.WHITE);
        // A locked button, or an unlocked one with a count of 0, gets zero alpha, so its skeleton
        // is invisible, but the collision shape and the cooldown text are still painted.
        if((animation.currentAnimation == UNLOCKED  && count==0) || (animation.currentAnimation == LOCKED )){
            color.a *= 0f;
        }
        animation.skeleton.setColor(color);
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeleton);
        collisionSpine.paint(polygonSpriteBatch, Point.Zero);
        drawCount(polygonSpriteBatch,gameFont,count);
        drawCoolDown(polygonSpriteBatch,gameFont);
    }

    private void drawCoolDown(PolygonSpriteBatch PolygonSpriteBatch, GameFont gameFont) {
        if(!cooldownTimer.isActive())return;
        // Shows the remaining time truncated to whole seconds: with a max of 5 and 3.4 seconds
        // elapsed, 1.6 is shown as 1.
        int coolDown = ((int)(cooldownTimer.getMaxTime()- cooldownTimer.getCurrentTimeInSeconds()));
        float x = animation.skeleton.getRootBone().getWorldX();
        float y = animation.skeleton.getRootBone().getWorldY();

        // Subtracts half the width and half the height, both scaled by 1.5, so the text is centred
        // on the root bone.
        gameFont.drawString(coolDown+"",PolygonSpriteBatch,x- gameFont.stringWidth(coolDown+"")*1.5f/2,y-gameFont.stringHeight()*1.5f/2,255,255,255,255,1.5f);
    }

    private void drawCount(PolygonSpriteBatch polygonSpriteBatch, GameFont gameFont, int count) {
        // No count is drawn while locked or when there is nothing left. The text is offset 20 left
        // and 30 down from the root bone and is fully transparent while the cooldown runs.
        if(animation.currentAnimation ==LOCKED || count==0 )return;
        float x = animation.skeleton.getRootBone().getWorldX();
        float y = animation.skeleton.getRootBone().getWorldY();

        x-=20;
        y-=30;
        gameFont.drawString(count+"",polygonSpriteBatch,x- gameFont.stringWidth(count+"")*1.1f/2,y-gameFont.stringHeight()*1.1f/2,255,255,255,(cooldownTimer.isActive()? 0: 255),1.1f);
    }

    //    return true if the click is on top of this entity
    public boolean isClicked(float x, float y) {
        // A click counts when the collision check returns the name of a bounding box at (x, y),
        // meaning it returns a non-empty string.
        return !collisionSpine.getCollidedBoundingBox(x, y).equals("");
    }

    public boolean isOnCooldown() {
        return cooldownTimer.isActive();
    }

    /**
     * The SELECTED animation stays in place until update sees the timer expire and switches back
     * to UNLOCKED.
     */
    public void startCooldown(float durationInSeconds) {
        animation.setAnimation(SELECTED, true);
        cooldownTimer.reInitialize(durationInSeconds);
        cooldownTimer.activate();
    }

    public void pop() {
        pop = true;
    }

    @Override
    public void animationEventOfSkeleton(int order, float time, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int order) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int order, int count) {

    }
}
