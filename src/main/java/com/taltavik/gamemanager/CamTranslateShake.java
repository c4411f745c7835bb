/*
 * Shakes the camera up and down along Y in steps spaced by a sleep timer, with the step size
 * shrinking from the full force toward zero over the shake's duration. shakeCamera offsets the
 * camera by half the force and arms the timer. Then update, called each frame, flips direction and
 * moves on each timer tick, summing every move so the last tick can translate the camera back by
 * the total and refresh its matrices. A call while already shaking restarts the clock and timer
 * without moving the camera.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.platform.PlatformService;

public class CamTranslateShake
{
	public static boolean isShaking = false;

	//shake_on_update variable
	private boolean doShakeOnUpdate = false;
	private float shakeForceInPixels;
	private int shakeDirection_on_update = -1;
	private Timer sleepTimer_shakeOnUpdate;
	private long shakeStartTime;
	private int timeMilliSec;
	private int sleepTimeBetweenShakesInMilliSec;
	private float totalTranslated_on_update = 0; // used to return camera back to origin.


	public CamTranslateShake()
	{
	}
	
	public void shakeCamera(int timeMilliSec, float shakeForceInPixels, int sleepTimeBetweenShakesInMilliSec, OrthographicCamera orthoCamera)
	{
		this.timeMilliSec = timeMilliSec;
		this.shakeForceInPixels = shakeForceInPixels;
		this.sleepTimeBetweenShakesInMilliSec = sleepTimeBetweenShakesInMilliSec;
		// Restarting the start time gives the shake its full duration and force again; the running
		// total is kept so the final return still cancels every earlier move.
		if (isShaking == true)
		{
			continueShakeOnUpdate();
			shakeStartTime = PlatformService.currentTimeMillis();
			return;
		}

		isShaking = true;
		shakeStartTime = PlatformService.currentTimeMillis();
		// Moves without refreshing matrices; Camera2D.update refreshes them at the start of the
		// next frame.
		translate_without_cam_update(0.0f, -shakeForceInPixels / 2.0f, orthoCamera);
		startShakeOnUpdate();
	}
	
	public void stopShaking()
	{
		
	}
	
	public void translate(float translateX, float translateY, OrthographicCamera orthoCamera)
	{
		orthoCamera.translate(translateX, translateY);
		orthoCamera.update(false);
	}

	public void translate_without_cam_update(float translateX, float translateY, OrthographicCamera orthoCamera)
	{
		orthoCamera.translate(translateX, translateY); // camera matrices are not updated here
	}
	
	public void update(OrthographicCamera orthoCamera)
	{
		if(doShakeOnUpdate == true)
		{
			shakeOnUpdate(orthoCamera);
		}

	}
   
    //shake_on_update, manages camera shaking from update.
	private void startShakeOnUpdate()
	{
		doShakeOnUpdate = true;
		shakeDirection_on_update = -1;
		if(sleepTimer_shakeOnUpdate == null)
		{
			// Converted from milliseconds by dividing by 1000, e.g. 50 ms becomes 0.05.
			sleepTimer_shakeOnUpdate = new Timer(sleepTimeBetweenShakesInMilliSec / (float)1000);
		}
		else
		{
			sleepTimer_shakeOnUpdate.reInitialize(sleepTimeBetweenShakesInMilliSec / (float)1000);
		}
		sleepTimer_shakeOnUpdate.activate();
		totalTranslated_on_update = 0;
		totalTranslated_on_update += (-shakeForceInPixels / 2.0f);
	}

	private void continueShakeOnUpdate()
	{
		// Relies on startShakeOnUpdate having run first, since the timer is only created there.
		if(sleepTimer_shakeOnUpdate.isActive())
		{
			sleepTimer_shakeOnUpdate.resetTime(sleepTimeBetweenShakesInMilliSec / (float)1000);
		}
		else
		{
			sleepTimer_shakeOnUpdate.reInitialize(sleepTimeBetweenShakesInMilliSec / (float)1000);
			sleepTimer_shakeOnUpdate.activate();
		}
		
	}
	
	private void shakeOnUpdate(OrthographicCamera orthoCamera)
	{
		if(sleepTimer_shakeOnUpdate.update())
		{
			int elapsed = (int) (PlatformService.currentTimeMillis() - shakeStartTime);
			if(elapsed < timeMilliSec)
			{
				// Direction starts at -1, so the first timed step is positive and the steps then
				// alternate sign.
				shakeDirection_on_update *= -1;
				// Fraction of the duration passed, e.g. 250 ms of 1000 ms gives 0.25, used to pull
				// the step from shakeForceInPixels toward 0.
				float lerp = (float) elapsed / (float) timeMilliSec;
				float newForce = Utility.lerp(shakeForceInPixels, 0, lerp); // maximize force in beginning and fixate in the end.
				// Rounded to two decimals, e.g. 7.456 becomes 7.46; the same rounded value is both
				// added to the total and applied.
				float move =  Math.round(shakeDirection_on_update * newForce * 100.0f) / 100.0f;
				totalTranslated_on_update += move;
				translate_without_cam_update(0.0f, move, orthoCamera);
			}
			else
			{
				// Undoes the sum of all moves, including the first half-force step, and updates
				// the matrices so the camera returns to its starting Y.
				translate(0.0f, -totalTranslated_on_update, orthoCamera);
				sleepTimer_shakeOnUpdate.deactivate();
				doShakeOnUpdate = false;
				isShaking = false;
			}
		}
	}
}
