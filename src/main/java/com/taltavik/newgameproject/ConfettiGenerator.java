/*
 * Runs a full-screen confetti effect of 150 falling pieces, kept as one lazily created shared
 * instance. Each piece's data sits at the same index across parallel arrays for position, fall
 * speed, scale, sway angle and animation. Each frame, the game should call update to move and
 * animate the pieces and paintGUI to draw them. Both do nothing until playConfetti(true) is
 * called. _deallocateStatic releases the instance so that the next getInstance call builds a new
 * one.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

public class ConfettiGenerator {
	/**
	 * Gate checked by update and paintGUI; while false the pieces neither move nor draw.
	 */
	private boolean playConfetti;
	private static final int COUNT = 150;
	/**
	 * Piece centres in screen coordinates, where a larger y is further down the screen.
	 */
	private Point[] position;
	/**
	 * Per-piece fall step added to y on each update; it is rolled once and never rerolled.
	 */
	private float[] velocityY;
	private float[] scale;
	/**
	 * Per-piece phase fed to Math.sin for the sideways sway; each update advances it by velocityY
	 * times 0.01.
	 */
	private float[] angle;
	/**
	 * Stands in as the owner object passed to each FrameAnimation; every override in it does
	 * nothing.
	 */
	private GameObject dummyGameObject;
	private FrameAnimation[] frameAnimations;
	private static ConfettiGenerator confettiGenerator;
	
	/**
	 * The bitmaps are loaded first, and the dummy object is created before initArrays, because
	 * initArrays builds every FrameAnimation from dummyGameObject.
	 */
	private ConfettiGenerator() {
		BitmapCacher.loadFallingConfetti();
		createDummyGameObject();
		initArrays();
	}
	
	/**
	 * Gives each piece a random x, a start y at or above the top edge, a fall speed, a sway angle,
	 * a scale and one randomly chosen sprite set.
	 */
	private void initArrays() {
		position = new Point[COUNT];
		scale = new float[COUNT];
		velocityY = new float[COUNT];
		angle = new float[COUNT];
		frameAnimations = new FrameAnimation[COUNT];
		for(int i = 0; i < COUNT; i++) {
			position[i] = new Point();
			position[i].x = getPositionX(i);
			position[i].y = getRandomYPos();
			velocityY[i] = getRandomVelocityY();
			angle[i] = PlatformService.nextFloat(90f);
			scale[i] = getRandomScale();
			frameAnimations[i] = new FrameAnimation(dummyGameObject);
			setRandomAnimation(i);
		}
		
	}
	
	public void update() {
		if(playConfetti) {
			for(int i = 0; i < COUNT; i++) {
				
				// sideways sway, only for pieces falling slower than the maximum speed
				float velocityX = velocityY[i] < 4 ? (float) (Math.sin(angle[i])*velocityY[i]/2) : 0;
				
				position[i].x += velocityX;
				position[i].y += velocityY[i];

				// A piece that falls past the bottom edge gets a new x, start height and scale.
				// Its speed and sprite set stay the same, so the 150 pieces loop forever.
				if(position[i].y > GameManager.screenHeight) {
					position[i].x = getPositionX(i);
					position[i].y = getRandomYPos();
					scale[i] = getRandomScale();
				}
				
				angle[i] += velocityY[i]*0.01f;
				frameAnimations[i].updateFrame();
			}
		}
	}
	
	public void paintGUI(PolygonSpriteBatch gl) {
		if(playConfetti) {
			for(int i = 0; i < COUNT; i++) {
				// Subtracting half the frame size centres the sprite on the stored position, and
				// the same half sizes serve as the scaling origin.
				float drawX = position[i].x - frameAnimations[i].getWidth()/2;
				float drawY = position[i].y - frameAnimations[i].getHeight()/2; 
				Bitmap.drawSprite(gl, frameAnimations[i].spriteFrames[frameAnimations[i].currentState][frameAnimations[i].currentFrame],
						drawX, drawY, frameAnimations[i].getWidth()/2, frameAnimations[i].getHeight()/2, 0, scale[i], scale[i], Point.Zero);
			}
		}
	}
	
	/**
	 * Gives the piece one of 15 sprite sets; the sparkle set is added with 300 rather than the
	 * 1200 that all the others use.
	 */
	private void setRandomAnimation(int index) {
		int value = PlatformService.nextInt(15);
		switch (value) {
		case 0:
			frameAnimations[index].addState(BitmapCacher.confettiCircleRed, 1200);
			break;
			
		case 1:
			frameAnimations[index].addState(BitmapCacher.confettiCircleYellow, 1200);
			break;
		
		case 2:
			frameAnimations[index].addState(BitmapCacher.confettiSquareGreen, 1200);
			break;
			
		case 3:
			frameAnimations[index].addState(BitmapCacher.confettiSquarePink, 1200);
			break;
			
		case 4:
			frameAnimations[index].addState(BitmapCacher.confettiSquareOrange, 1200);
			break;
			
		case 5:
			frameAnimations[index].addState(BitmapCacher.confettiCircleOrange, 1200);
			break;
		
		case 6:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons1, 1200);
			break;
			
		case 7:
			frameAnimations[index].addState(BitmapCacher.confettiSparkle, 300);
			break;
			
		case 8:
			frameAnimations[index].addState(BitmapCacher.confettiSquareRed, 1200);
			break;
			
		case 9:
			frameAnimations[index].addState(BitmapCacher.confettiSquareBlue, 1200);
			break;
			
		case 10:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons2, 1200);
			break;
			
		case 11:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons3, 1200);
			break;
			
		case 12:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons4, 1200);
			break;

		case 13:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons5, 1200);
			break;
			
		case 14:
			frameAnimations[index].addState(BitmapCacher.confettiRibbons6, 1200);
			break;
		}
	}
	
	private float getRandomScale() {
		return PlatformService.nextFloat(0.5f, 0.8f);
	}
	
	private float getRandomVelocityY() {
		return PlatformService.nextFloat(3f, 4f);
	}
	
	/**
	 * Returns the result of nextInt(5) scaled by -100; for example, a roll of 3 gives -300,
	 * starting the piece 300 pixels above the top edge.
	 */
	private float getRandomYPos() {
		return PlatformService.nextInt(5)*(-100);
	}
	
	private int getPositionX(int i) {
		return PlatformService.nextInt(0, GameManager.screenWidth);
	}

	private void createDummyGameObject() {
		EntityMapInfo mapInfo = new EntityMapInfo();
		mapInfo.populateDataWithDefaults();
		dummyGameObject = new GameObject(-1, mapInfo) {

			@Override
			public void update() {

			}

			@Override
			public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

			}

			@Override
			public void resetGameObject() {

			}

			@Override
			public void delayedUpdate() {

			}

			@Override
			public void initialize() {

			}

			@Override
			public void animationStateComplete(int stateId) {

			}

			@Override
			public boolean onCollision(GameObject gameObject1) {
				return false;
			}

			@Override
			public void animationEvent(int arg0, float arg1, String arg2) {

			}

		};
	}
	
	/**
	 * Builds the generator on first use, so the confetti bitmaps load only when confetti is first
	 * needed.
	 */
	public static ConfettiGenerator getInstance() {
		if(confettiGenerator == null) {
			confettiGenerator = new ConfettiGenerator();
		}
		return confettiGenerator;
	}

	/**
	 * Turning confetti on re-rolls only the heights, so pieces restart at the top but keep their
	 * x, speed and scale. Turning it off just hides and freezes them.
	 */
	public void playConfetti(boolean playConfetti) {
		this.playConfetti = playConfetti;
		if(playConfetti) {
			for(int i = 0; i < COUNT; i++) {
				position[i].y = getRandomYPos();
			}
		}
	}
	
	public static void _deallocateStatic(){
		if(confettiGenerator != null){
			confettiGenerator._deallocateClass();
		}
		confettiGenerator = null;
	}

	public void _deallocateClass(){
		if(position != null){
			for(int i=0;i<position.length;i++) {
				position[i] = null;
			}
		}
		position = null;

		if(velocityY != null){
			velocityY = null;
		}
		if(scale != null){
			scale = null;
		}
		if(angle != null){
			angle = null;
		}
		if(frameAnimations != null){
			for(int i=0;i<frameAnimations.length;i++) {
				frameAnimations[i]._deallocateClass();
				frameAnimations[i] = null;
			}
		}
		frameAnimations = null;

		if(dummyGameObject != null){
			dummyGameObject = null;
		}
		// Resetting the flag makes update and paintGUI skip their loops over the arrays that were
		// just set to null.
		playConfetti =false;
	}
}
