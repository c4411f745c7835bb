/*
 * Draws an image rotating about its centre at a changing scale, with four black rectangles whose
 * inner edges follow the scaled image, so only a window around it stays uncovered. State 0 rotates
 * forward and shrinks from SCALE_MAX_THRESHOLD until scale falls below SCALE_MIN_THRESHOLD, then
 * the state becomes 1. State 2 rotates back and grows with an accelerating step until
 * SCALE_MAX_THRESHOLD_SHRINKING, ending in state 3. updateSub recomputes the rectangles on every
 * call and publishes theta and scale in static fields; paintSub only draws what updateSub left.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim
{
	private float theta;
	private float scale;
	boolean blockDeallocation = false;
	private float dScale;
	private float dTheta;
	/**
	 * Fill alpha of the border rectangles. Entering state 0 sets it to 255, and updateSub caps it
	 * there.
	 */
	private int		alpha;
	private float	dAlpha;

	/*
		state = 0 [rotate & shrink],
		state = 2 [rotate back & grow]
	 */

	private Bitmap image;

	private float imgX;
	private float imgY;
	/**
	 * Border rectangles: initSub creates them, updateSub reshapes all four with modify on each
	 * call, and _deallocateClass releases them.
	 */
	private Rect top;
	private Rect left;
	private Rect bottom;
	private Rect right;

	private float pivotX;
	private float pivotY;

	public static final float SCALE_MAX_THRESHOLD = 2.0f, SCALE_MAX_THRESHOLD_SHRINKING = 6.5f;
	public static final float SCALE_MIN_THRESHOLD = 1E-6f;
	/**
	 * Static copies of theta and scale, written at the end of every updateSub and shared by all
	 * instances. stateChanged(1) takes theta back from lastTheta.
	 */
	public static 		  float lastScale = 0f, lastTheta = 0f;

	public ScreenAnimImageRotate()
	{
		super.init();
		// Per-update steps: 2.8 to theta and 0.032 to scale. State 2 also adds 0.003 to dScale on
		// each update.
		dScale = 0.032f;
		dTheta = 2.8f;
		theta = 0;
		scale = 0;
		currentState = 0;
	}


	public void _deallocateClass()
	{
		if (blockDeallocation) return;
		blockDeallocation = true;
		// The bitmap is disposed here; disposeSub only drops the reference.
		if (image != null)
			image.dispose();
		image = null;
		if (top != null)
			top._deallocateClass();
		top = null;

		if (bottom != null)
			bottom._deallocateClass();
		bottom = null;

		if (left != null)
			left._deallocateClass();
		left = null;

		if (right != null)
			right._deallocateClass();
		right = null;

		super._deallocateClass();
		blockDeallocation = false;

	}

	public static void _deallocateStatic()
	{
	}

	@Override
	protected void initSub()
	{
		// Loads a new bitmap on every init. The rectangles below are only a first layout, built
		// from whatever imgX and imgY the last updateSub left (0 before the first one).
		image = new Bitmap("Images/GUI/playerDieScreen/head.png");
		setCurrentState(0);

		float sH = scale * image.getHeight();
		float sW = scale * image.getWidth();

		top = new Rect(-10, -10, GameManager.screenWidth + 20, imgY + 10);
		bottom = new Rect(-10, imgY + sH - 20, GameManager.screenWidth + 10, GameManager.screenHeight - sH - imgY + 10);

		left = new Rect(-10, imgY - 20, imgX + 10, sH + 10);
		right = new Rect(imgX + sW - 20, imgY - 20, GameManager.screenWidth - sW - imgX + 10, sH + 10);
		disposed = false;

	}

	protected void updateSub()
	{
		switch (getCurrentState())
		{
			case 0: //shrink
				theta += dTheta;
				scale -= dScale;
				// From 2.0 in steps of 0.032, scale is about 0.016 after 62 updates and goes
				// negative on the 63rd, which enters state 1. stateChanged then pins scale at
				// 1E-6.
				if(scale < SCALE_MIN_THRESHOLD) setCurrentState(1);
				break;

			// Growth accelerates. With dScale at its initial 0.032 the steps run 0.032, 0.035,
			// 0.038 and so on, totalling 0.032n + 0.0015n(n-1). Scale therefore passes 6.5 on the
			// 57th update.
			case 2:
				theta -= dTheta;
				scale += dScale;
				dScale += 0.003f;
				if(scale >= SCALE_MAX_THRESHOLD_SHRINKING) setCurrentState(3);
		}
		alpha = (alpha > 255) ? 255 : alpha;

		float sH = scale * image.getHeight();
		float sW = scale * image.getWidth();

		// imgX, imgY centre the unscaled image. With the pivot at the image centre, drawBitmap
		// scales and rotates about that point, so the scaled image stays centred too.
		imgX = GameManager.screenWidth / 2 - image.getWidth() / 2;
		imgY = GameManager.screenHeight / 2 - image.getHeight() / 2;

		// Top-left corner of the scaled, centred image; all four rectangles are measured from it.
		float imgNewX = (GameManager.screenWidth / 2 - (sW / 2f));
		float imgNewY = (GameManager.screenHeight / 2 - (sH / 2f));

		// Each border reaches squareSize into the image so the black overlaps its edges. A 200
		// wide image at scale 2 gives 100; on a 1280 wide screen imgNewX is 440, so the left
		// rectangle is 540 wide. Below scale 0.4 the floor of 20 takes over.
		float squareSize = (0.25f * image.getWidth()) * scale;
		if(squareSize < 20) squareSize = 20;

		pivotX = image.getWidth() / 2;
		pivotY = image.getHeight() / 2;

		top.modify(-10, -10, GameManager.screenWidth + 20, imgNewY + squareSize);
		bottom.modify(-10, imgNewY + sH - squareSize, GameManager.screenWidth + 10, GameManager.screenHeight - sH - imgNewY + squareSize + 10);

		left.modify(-10, imgNewY - 20, imgNewX + squareSize, sH + 20);
		right.modify(imgNewX + sW - squareSize, imgNewY - 20, GameManager.screenWidth - sW - imgNewX + squareSize + 10, sH + 20);

		lastTheta = theta;
		lastScale = scale;
	}

	protected void paintSub(PolygonSpriteBatch polygonSpriteBatch)
	{
		//Draw the black borders
		Bitmap.fillColor(polygonSpriteBatch, top.getX(), top.getY(), top.getWidth(), top.getHeight(), 0, 0, 0, alpha);
		Bitmap.fillColor(polygonSpriteBatch, bottom.getX(), bottom.getY(), bottom.getWidth(), bottom.getHeight(), 0, 0, 0, alpha);
		Bitmap.fillColor(polygonSpriteBatch, left.getX(), left.getY(), left.getWidth(), left.getHeight(), 0, 0, 0, alpha);
		Bitmap.fillColor(polygonSpriteBatch, right.getX(), right.getY(), right.getWidth(), right.getHeight(), 0, 0, 0, alpha);

		// Drawn at the unscaled corner with scale applied about the pivot, not at imgNewX,
		// imgNewY.
		Bitmap.drawBitmap(polygonSpriteBatch, image, imgX, imgY, pivotX, pivotY, theta, scale, scale);
	}

	@Override
	protected void stateChanged(int state)
	{
		switch (state)
		{
			case 0:
				break;
			// Pins scale just above zero and restores theta from lastTheta.
			case 1:
				scale = 1E-6f;
				theta = lastTheta;
				break;
		}
		// Entering state 0 resets rotation to 0, scale to 2.0 and alpha to full.
		if(state == 0)
		{
			theta = 0;
			scale = SCALE_MAX_THRESHOLD;

			alpha = 255;
			dAlpha = SCALE_MAX_THRESHOLD;
		}
	}


	@Override
	protected void disposeSub()
	{
		image = null;
		Debug.print("DISPOSED ScreenAnimImageRotate");
	}
}
