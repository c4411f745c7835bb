/*
 * Owns the game's two y-down orthographic cameras and their ExtendViewports, and sends translation
 * and Spine shakes to the first camera. Scale is stored separately and applied as zoom = 1 /
 * scale, so larger scale values show a smaller area. update refreshes the first camera's matrices
 * and then lets both shake helpers move it; moves they make without refreshing appear at the next
 * update. The rotation field tracks only the total applied through rotate and setRotation.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D {
	public final float MAX_VIEWPORT_EXPAND_X = 1.0f;
	public final float MAX_VIEWPORT_STRETCH_Y = 1.35f;

	public final float ASPECT_RATIO_21x9 = 2.33f;
	public final float ASPECT_RATIO_iPhone_X = 2.17f;
	public final float ASPECT_RATIO_19x9 = 2.11f;
	public final float ASPECT_RATIO_18x9 = 2.0f;
	public final float ASPECT_RATIO_16x9 = 1.78f;
	public final float ASPECT_RATIO_5x3 = 1.67f;
	public final float ASPECT_RATIO_3x2 = 1.5f;
	public final float ASPECT_RATIO_4x3 = 1.33f;
	public final float ASPECT_RATIO_5x4 = 1.25f;

	public OrthographicCamera orthoCamera;
	
	public OrthographicCamera orthoCamera2;
	public Viewport viewport;
	public Viewport viewport2;
	boolean blockDeallocation = false;
	private float scale = 1f;	//default scale
	public float rotation = 0;
	
	//used to translate and shake game camera
	private CamTranslateShake camTranslateShake;
	//Spine based camera shake animation
	private CamShakeSpine camShakeSpine;
	
	public Camera2D() {
		// setToOrtho(true) makes Y point downward; near and far are widened so content at depths
		// from -1000 to 1000 is not clipped.
		orthoCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
		orthoCamera.setToOrtho(true);
		orthoCamera.update(false);
		orthoCamera.near = -1000;
		orthoCamera.far = 1000;

		orthoCamera2 = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
		orthoCamera2.setToOrtho(true);
		orthoCamera2.update(false);

		// The world keeps at least screen size and may grow to 1.35 times it on each axis to fit
		// other aspect ratios.
		viewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth*MAX_VIEWPORT_STRETCH_Y, GameManager.screenHeight*MAX_VIEWPORT_STRETCH_Y, orthoCamera);
		viewport2 = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth*MAX_VIEWPORT_STRETCH_Y, GameManager.screenHeight*MAX_VIEWPORT_STRETCH_Y, orthoCamera2);

		orthoCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0.0f);
		orthoCamera2.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0.0f);

		camTranslateShake = new CamTranslateShake();
		camShakeSpine = new CamShakeSpine();
	}
	
	public void update()
	{
		orthoCamera.update(false);
		camTranslateShake.update(orthoCamera);
		camShakeSpine.update(orthoCamera);
	}
	
	public void shakeTranslateCamera(int timeMilliSec, float shakeForceInPixels, int sleepTimeBetweenShakesInMilliSec)
	{
		camTranslateShake.shakeCamera(timeMilliSec, shakeForceInPixels, sleepTimeBetweenShakesInMilliSec, orthoCamera);
	}

	public void spineShake(int animId, int loopCount, String shakeCause)
	{
		// The current scale becomes the shake's base, so the zoom during the shake is this scale
		// times the bone scale.
		camShakeSpine.shakeCamera(animId, loopCount, orthoCamera, getScale(), shakeCause);
	}

	public void stopShaking()
	{
	}



	public void rotate(float r)
	{
		rotation += r;
		orthoCamera.rotate(r);
		orthoCamera.update(false);
	}
	
	public void setRotation(float r)
	{
		// Rotates by the old value minus the new one, e.g. going from 10 to 30 calls
		// orthoCamera.rotate(-20).
		float delta = rotation - r;
		rotation = r;
		orthoCamera.rotate(delta);
		orthoCamera.update(false);
	}
	
	public void setCamScale(float s) {
		if(getScale() == s)
		{
			return;
		}
		setScale(s);
		// While a Spine shake runs, its update sets the zoom each frame, so only its base scale
		// changes here and the zoom follows on its next update.
		if (CamShakeSpine.isShaking == true)
		{
			camShakeSpine.setBaseScale(s);
			return;
		}
		// E.g. scale 2 gives zoom 0.5.
		orthoCamera.zoom = 1f / s;
		orthoCamera.update(false);


	}
	
	public void setScale_Direct(float s)
	{
		orthoCamera.zoom = 1f / s;
		orthoCamera.update(false);
	}

	public void paint(PolygonSpriteBatch polyBatch) {
		camShakeSpine.paint(polyBatch);
	}

	public static void _deallocateStatic()
	{
	}

	public void _deallocateClass()
	{
		// Guard against reentry; the cameras and viewports are dropped while the shake helpers are
		// kept.
		if (blockDeallocation) return;
		blockDeallocation = true;
		orthoCamera = null;
		orthoCamera2 = null;
		viewport = null;
		viewport2 = null;
		blockDeallocation = false;
	}

	public float getScale() {
		return scale;
	}

	private void setScale(float scale) {
		this.scale = scale;
	}
}
