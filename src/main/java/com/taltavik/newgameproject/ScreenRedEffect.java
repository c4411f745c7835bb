/*
 * Spine-animated red overlay that runs an enter, middle and exit animation chain, advanced by the
 * skeleton's completion callbacks. show starts the chain, shaking the camera first for the hurt
 * type, and stop jumps straight to the exit animation. currentAnim records which step is playing,
 * so the completion callback knows which step comes next.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Full-screen red overlay. It updates and draws only from show() until the exit animation
 * completes.
 */
public class ScreenRedEffect implements AnimationEventListener {
	public SpineSkeleton spineSkeleton;
	private boolean visible;
	/**
	 * Animation ids are hashes of the Spine animation names, matched against currentAnim in the
	 * completion callback.
	 */
	private int ENTER_ANIM;
	private int MIDDLE_ANIM;
	private int EXIT_ANIM;
	private int currentAnim;

	public int type;
	public static final int TYPE_LOW_HP = 101;
	public static final int TYPE_PLAYER_HURT = 102;

	public ScreenRedEffect(int _type) {
		spineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
		// Height divided by width: a 1080 x 2400 portrait screen gives about 2.22 and so gets the
		// widest horizontal scale, 1.3.
		float ratio = (float) Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();

		// wider screens stretch the effect further horizontally
		if (ratio > 2.11f)
			spineSkeleton.skeleton.getRootBone().setScale(1.3f, 1.0f);
		else if (ratio > 2.0f)
			spineSkeleton.skeleton.getRootBone().setScale(1.25f, 1.0f);
		else if (ratio > 1.78f)
			spineSkeleton.skeleton.getRootBone().setScale(1.2f, 1.0f);
		else
			spineSkeleton.skeleton.getRootBone().setScale(1.05f, 1.0f);

		type = _type;

		ENTER_ANIM = PlatformService.getHashCode("hp_enter");
		MIDDLE_ANIM = PlatformService.getHashCode("hp_loop");
		EXIT_ANIM = PlatformService.getHashCode("hp_exit");

	}

	private void setEnterAnimation() {

		currentAnim = ENTER_ANIM;
		spineSkeleton.setAnimation(ENTER_ANIM, 1);
	}

	public void update() {
		if (visible) {
			spineSkeleton.updateFrame();
			// Set after updateFrame on every frame, so the root bone stays at 90 degrees whatever
			// rotation the animation frame applied.
			spineSkeleton.skeleton.getRootBone().setRotation(90f);

		}
	}

	public void paint(PolygonSpriteBatch polygonSpriteBatch) {
		if (visible) {
			// Drawing is skipped while game objects are hidden for debugging or the camera is
			// under manual control, but update keeps advancing the animation.
			if (Debug.hideGameObjects || CameraController.isManualControl()) {
				return;
			}
			SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
		}

	}


	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex) {
		// Enter leads to the middle animation, a finished one-shot middle leads to exit, and a
		// finished exit hides the overlay. While hidden, neither update nor paint advances or draws it.
		if (currentAnim == ENTER_ANIM) {
			setMiddleAnimations();
		} else if (currentAnim == MIDDLE_ANIM && type != TYPE_LOW_HP) {
			setEndAnimation();
		} else if (currentAnim == EXIT_ANIM) {
			visible = false;
		}
	}

	public void stop() {
		// Starts the exit animation from whatever step is playing; this is the only way a low-HP
		// overlay leaves its middle step.
		setEndAnimation();
	}


	@Override
	public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

	}


	private void setEndAnimation() {
		currentAnim = EXIT_ANIM;
		spineSkeleton.setAnimation(EXIT_ANIM, 1);
	}

	private void setMiddleAnimations() {
		currentAnim = MIDDLE_ANIM;
		if (type == TYPE_LOW_HP) {
			// Low HP passes -1. The completion callback does not advance the middle step for this
			// type, so only stop ends it.
			spineSkeleton.setAnimation(MIDDLE_ANIM, -1);
		} else {
			spineSkeleton.setAnimation(MIDDLE_ANIM, 1);
		}

	}

	public void show() {
		if (type == TYPE_PLAYER_HURT) {
			CameraController.shakeTranslateCamera(300, 30.0f, 30);
		}
		visible = true;
		setEnterAnimation();
	}
}
