/*
 * Holds one FrameAnimation with one state per burst, added only once BitmapCacher has the images.
 * The playConfetti flag gates both update and paintGUI. It is cleared when the animation reports
 * that its state completed, so each burst shows once per call. Call setAnimation before
 * playConfetti(true), since playConfetti(true) starts the state at the chosen index.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

/**
 * Lazily created singleton playing one of the three confetti bursts of the level clear screen
 * (BitmapCacher.burstingConfetti1..3) once, centred on the screen. setAnimation picks the burst
 * (0 to 2); playConfetti(true) starts it from its first frame and playConfetti(false) hides it.
 */
public class BurstingConfettiGenerator implements AnimationEventListener {
    private static final int BURST_TIME = 1500;
    private static BurstingConfettiGenerator instance;

    private FrameAnimation frameAnimation;
    private int animation;
    private boolean playConfetti;

    private BurstingConfettiGenerator() {
        frameAnimation = new FrameAnimation(null);
        frameAnimation.setAnimationEventListener(this);
    }

    /**
     * The bursts are taken once BitmapCacher has loaded them (the instance may be made earlier).
     */
    private void addBursts() {
        // The spriteFrames null check keeps the three states from being added twice. Only
        // burstingConfetti1 is checked before all three are added.
        if (frameAnimation.spriteFrames == null && BitmapCacher.burstingConfetti1 != null) {
            frameAnimation.addState(BitmapCacher.burstingConfetti1, BURST_TIME);
            frameAnimation.addState(BitmapCacher.burstingConfetti2, BURST_TIME);
            frameAnimation.addState(BitmapCacher.burstingConfetti3, BURST_TIME);
        }
    }

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }

    public static void initStatic() {
        instance = null;
    }

    /**
     * Unlike initStatic, this also deallocates the animation's frames before dropping the
     * instance.
     */
    public static void _deallocateStatic() {
        if (instance != null) {
            instance.frameAnimation.deallocate();
        }
        instance = null;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void playConfetti(boolean play) {
        addBursts();
        // The flag stays false when the bursts are not loaded or the chosen index has no frames.
        // Because of that, update and paintGUI, which index spriteFrames[animation], do not run on
        // missing frames.
        playConfetti = play && frameAnimation.spriteFrames != null && frameAnimation.spriteFrames[animation] != null;
        if (playConfetti) {
            frameAnimation.setState(animation, true, 1);
        }
    }

    public void update() {
        if (playConfetti) {
            frameAnimation.updateFrame();
        }
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        if (!playConfetti) {
            return;
        }
        // Centring example: on a 1280-wide screen with a 400-wide frame, x is (1280 - 400) / 2 =
        // 440.
        Bitmap.drawSprite(batch, frameAnimation.spriteFrames[animation][frameAnimation.currentFrame],
                (GameManager.screenWidth - frameAnimation.getWidth()) / 2f, (GameManager.screenHeight - frameAnimation.getHeight()) / 2f);
    }

    /**
     * Called through the listener set in the constructor when the state completes; it hides the
     * burst until the next playConfetti(true).
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        playConfetti = false;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float eventValue, String eventString) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int fromAnimation, int toAnimation) {
    }
}
