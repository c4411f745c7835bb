/*
 * Gameplay overlay screen that keeps the game updating and drawing underneath while a warning
 * Spine animation plays on the GUI layer. Entering the screen starts the entry animation.
 * Completion callbacks then chain it to the loop and on to the end animation. When the end
 * finishes, the static switchToActivate is activated and the gameplay screen slot is cleared. The
 * input, pause and resume callbacks are all empty, so they have no effect while the warning runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen {
	/**
	 * Loop count passed for the middle animation, so it plays once before the end animation
	 * starts.
	 */
	private static final int MIDDLE_ANIM_LOOPS = 1;
	private int ENTER_ANIM;
	private int MIDDLE_ANIM;
	private int EXIT_ANIM;

	/**
	 * Static and shared by every instance. It must be set before the end animation completes,
	 * because it is activated without a null check.
	 */
	public static Switch_v2 switchToActivate;
	public SpineSkeleton spineSkeleton;

	public ScreenWarning(int id, GameView view) {
		super(id, view);

		spineSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

		ENTER_ANIM = PlatformService.getHashCode("warning_entry");
		MIDDLE_ANIM = PlatformService.getHashCode("warning_loop");
		EXIT_ANIM = PlatformService.getHashCode("warning_end");
	}

	@Override
	public void deallocate() {

	}

	private void setEnterAnimation() {
		spineSkeleton.setAnimation(ENTER_ANIM, 1);
	}

	@Override
	public void initScreen() {

	}

	@Override
	public void updateScreen() {
		// Gameplay keeps running beneath the warning instead of freezing while it plays.
		ViewGameplay.getInstance().updateGamePlay();
		spineSkeleton.updateFrame();
	}

	@Override
	public void pointerPressed(int x, int y, int pointerId) {

	}

	@Override
	public void pointerDragged(int x, int y, int pointerId) {

	}

	@Override
	public void pointerReleased(int x, int y, int pointerId) {

	}

	@Override
	public void handleSwipe(int x, int y) {

	}

	@Override
	public void keyPressed(int keyCode) {

	}

	@Override
	public void keyReleased(int keyCode) {

	}

	@Override
	public void keyRepeated(int keyCode) {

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
	public void paintScreen(PolygonSpriteBatch gl) {
		// The world is drawn in the normal pass and the warning skeleton in the GUI pass, so the
		// warning sits above the gameplay.
		ViewGameplay.getInstance().paintGamePlay(gl);
	}

	@Override
	public void paintScreenGUI(PolygonSpriteBatch g) {
		SpineSkeleton.paint(g, spineSkeleton.skeleton);
	}

	@Override
	public void enter() {
		for (Iterator<Player> it = ViewGameplay.playerQuery.getAllPlayers().getIterator(); it.moveNext(); ) {
			Player player = it.currentElement();
		}
		setEnterAnimation();
	}

	@Override
	public void exit() {
		for (Iterator<Player> it = ViewGameplay.playerQuery.getAllPlayers().getIterator(); it.moveNext(); ) {
			Player player = it.currentElement();
		}

	}

	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex) {
		// Each finished step starts the next: entry leads to loop, loop leads to end, and end
		// leads to activating the switch and handing control back to gameplay by setting no
		// screen.
		if (trackIndex == ENTER_ANIM) {
			setMiddleAnimations();
		} else if (trackIndex == MIDDLE_ANIM) {
			setEndAnimations();
		} else if (trackIndex == EXIT_ANIM) {
			switchToActivate.activate();
			ViewGameplay.setScreen(null);
		}
	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

	}

	@Override
	public void userInputReceived(String _inputReceived) {

	}

	@Override
	public void userSelectionReceived(int buttonIndex, int id, String[] userData) {

	}

	public void setEndAnimations() {
		spineSkeleton.setAnimation(EXIT_ANIM, 1);
	}

	private void setMiddleAnimations() {
		spineSkeleton.setAnimation(MIDDLE_ANIM, MIDDLE_ANIM_LOOPS);
	}
}
