package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * returns the smoothed and scrolled offset for the scrolling panel upon events
 * <br>
 * functions:
 * <ul><li>upon pointerPressed(), scroll begins at the value of pressPointerY</li>
 * <li>upon pointerDragged(), the scrollingPoint's velocity instantaneously becomes the velocity of the pointer</li>
 * <li>upon pointerReleased(), the panel keeps moving according to the velocity of the pointer, and bounces back if it exceeds the limits</li></ul>
 */
public class SmoothScrollingPoint
{
	private boolean _callPointerRelease;

	private final float RETURN_BOUNCE_VEL = 1.5f;
	private final float SLOW_DOWN_VEL_BEYOND_BOUNDS = 2000;
	public float DAMPING = 100;						// UNITS : vel, pixels per sec
	public float ACCELERATION = 1;

	private final float STRETCH_HEIGHT = 200;

	private float panelHeight, top, bottom, prevFlickVelocity, velocityY, recencyWeiht = 0.5f, flickVelocity ;
	private int prevPointerPressY, currentPointerPressY;
	private boolean pointerBeingPressed = false, scroll;
	private boolean horizontalScroll ;

	/**
	 * A fixed 1/15 second step is used. Velocities are in pixels per second, but each update call
	 * moves pivotY by velocity * deltaTime regardless of real frame time.
	 */
	private float pivotY = 0, deltaTime = 0.06666667f;

	/**
	 *
	 * @param top
	 * @param bottom
	 * limit the pivotY to the two limits and bounce the pivotY back to the region between the two limits or at the appropriate limit
	 */
	public void setLimits(float top, float bottom, float panelHeight, boolean useXaxis){
		this.top = top;
		this.bottom = bottom;
		this.panelHeight = panelHeight;
		// Scrolling starts with the pivot at the top limit.
		pivotY = top;
		horizontalScroll = useXaxis;
	}

	public void update() {
		if( scroll ) {

			// drag already initiated
			if( pointerBeingPressed ) {

				// also, keep updating our velocity
				int difY = currentPointerPressY - prevPointerPressY;
				// Example: a 6 pixel drag between updates gives 90 pixels per second.
				float latestVel = difY / deltaTime;

				velocityY = latestVel;
				prevPointerPressY = currentPointerPressY;

				// smooth out the velocity so it doesn't exceed the stretch limit
				if( pivotY > top && latestVel > 0 ) {
					// Overshoot past a limit reduces drag speed linearly. At 100 pixels over, the
					// speed is halved; at 200 it stops; beyond 200 it reverses.
					double smoothFactor = Math.abs( pivotY - top ) / STRETCH_HEIGHT;
					double vel = (latestVel *( 1 - smoothFactor ));
					velocityY = (float)vel;
				} else if( pivotY + panelHeight < bottom && latestVel < 0 ){
					double smoothFactor = Math.abs( bottom - ( pivotY + panelHeight ) ) / STRETCH_HEIGHT;
					double vel = (latestVel *( 1 - smoothFactor ));
					velocityY = (float)vel;
				} else {
					// Equal-weight blend of the latest and previous samples, so 100 and 40 give
					// 70. It only updates inside the limits.
					flickVelocity = recencyWeiht * latestVel + (1 - recencyWeiht)* prevFlickVelocity;
					prevFlickVelocity  = flickVelocity;
				}

			} else {
				// case outside bounds, bounce back if was flinged and accelerated outside bounds
				if( pivotY > top ) {

					// panel was flinged outside
					if( velocityY <= 0 ) {
						// Return speed grows with overshoot: 40 pixels past the limit gives -60
						// pixels per second.
						velocityY = -RETURN_BOUNCE_VEL * Math.abs( pivotY - top ) ;
					} else {

						// panel is still moving outside, so slow it down to 0 in t seconds
						velocityY = velocityY - deltaTime* SLOW_DOWN_VEL_BEYOND_BOUNDS;
					}
				} else if( pivotY + panelHeight < bottom ) {
					// panel was flinged outside

					if( velocityY >= 0 ) {
						velocityY = RETURN_BOUNCE_VEL * Math.abs( bottom - ( pivotY + panelHeight ) ) ;
					} else {

						// panel is still moving outside, so slow it down to 0 in t seconds
						velocityY = velocityY + deltaTime* SLOW_DOWN_VEL_BEYOND_BOUNDS;
					}
				} else {
					// At the default damping, this removes about 6.7 pixels per second each
					// update.
					float decreaseVel = DAMPING * deltaTime;

					// if we've slowed ourself down to whatever the decreaseVel is, stop the motion entirely
					if( decreaseVel > Math.abs( velocityY ) ) {
						// With scroll false, update does nothing until the next press.
						scroll = false;
						velocityY = 0;
					} else {
						velocityY = velocityY - ( velocityY  > 0 ? 1 : -1 ) * decreaseVel;
					}
				}
			}

			pivotY += velocityY * deltaTime;
			// The release is handled after the pressed branch has used the last pointer position,
			// so the final drag sample still counts toward the flick velocity.
			if ( _callPointerRelease ){
				onPointerRelease();
				_callPointerRelease = false;
			}
		}
	}

	/**
	 * Overlay of the limit lines, the panel end, the pivot point and velocity text.
	 */
	public void paint(PolygonSpriteBatch g) {
		if( horizontalScroll ) {
			Bitmap.drawLine(g, top, 0, top, GameManager.screenHeight, 2, 0, 255, 0, 255);
			Bitmap.drawLine(g, bottom, 0, bottom, GameManager.screenHeight, 2, 0, 255, 0, 255);

			Bitmap.drawLine(g, pivotY + panelHeight, 0, pivotY + panelHeight, GameManager.screenHeight, 2, 255, 0, 100, 255);
			Bitmap.drawPoint(g, pivotY , GameManager.screenHeight / 2);
		} else {
			Bitmap.drawLine(g, 0, top, GameManager.screenWidth, top, 2, 0, 255, 0, 255);
			Bitmap.drawLine(g, 0, bottom, GameManager.screenWidth, bottom, 2, 0, 255, 0, 255);

			Bitmap.drawLine(g, 0, pivotY + panelHeight, GameManager.screenWidth, pivotY + panelHeight, 2, 255, 0, 100, 255);
			Bitmap.drawPoint(g, GameManager.screenWidth / 2, pivotY);
		}

		Bitmap.drawString( g, "vel: " + velocityY, 0, 0 );
		Bitmap.drawString( g, "flickVelocity : " + flickVelocity,0,30);
	}

	public float getScrollingOffset()
	{
		return pivotY;
	}

	public void pointerPressed( int p, int x, int y )
	{
		_callPointerRelease = false;
		pointerBeingPressed = true;
		scroll = true;
		prevFlickVelocity = 0;
		if( horizontalScroll ) {
			// With horizontal scrolling, the Y fields hold x coordinates.
			prevPointerPressY = currentPointerPressY = x;
		} else {
			prevPointerPressY = currentPointerPressY = y;
		}
	}
	public void pointerReleased( int p, int x, int y )
	{
		if( horizontalScroll ) {
			currentPointerPressY = x;
		} else {
			currentPointerPressY = y;
		}
		_callPointerRelease = true;
	}
	private void onPointerRelease( )
	{
		pointerBeingPressed = false;
		velocityY = flickVelocity* ACCELERATION;
		prevPointerPressY = -999;
		currentPointerPressY = -999;
		// A release at or beyond a limit drops the flick, so only the bounce-back logic moves the
		// panel.
		if ( pivotY >= top || pivotY + panelHeight < bottom)
			velocityY = 0;
	}
	public void pointerDragged( int p, int x, int y )
	{
		if( horizontalScroll ) {
			currentPointerPressY = x;
		} else {
			currentPointerPressY = y;
		}
	}

}
