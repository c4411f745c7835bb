/*
 * Draws one map bitmap as a decoration and shifts it against the view centre by a depth-based
 * factor to give a parallax effect. The constructor sizes the image from its texture and boxes its
 * rotated corners. It then widens that box by a depth-dependent margin so that culling tests made
 * without parallax still reach the image. Painting, update culling, the screen test and the
 * *WithParallax getters all use the same offset: (view centre − position) × parallaxMultiplier,
 * which is zero on a locked axis. Evening and night images start fully transparent and fade in
 * during paint once the level timer passes a set fraction. A hideCondition list, parsed once every
 * object exists, is polled on each update.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends Entity	{
	/**
	 * Steps handed to Utility.approach on each paint call while fading evening or night images
	 * toward full opacity.
	 */
	public static float EVENING_OPACITY_LERP = 0.005f, NIGHT_OPACITY_LERP = 0.005f;
	/**
	 * Compared with currentTime / maxTime: evening images start fading above 0.3 of the level
	 * timer, night images above 0.6.
	 */
	public static final float EVENING_TIME_THRESHOLD = 0.3f;
	private static final float NIGHT_TIME_THRESHOLD = 0.6f;
	
	/**
	 * GUIData keys, ORed together in update: any key that reads true hides the image.
	 */
	public String[] hideCondition;
	/**
	 * Re-entry guard for _deallocateClass, so a call back into it through super does nothing.
	 */
	boolean blockDeallocation = false;
	public Bitmap bitmap;
	public float width;
	public float height;
	/**
	 * Box before the parallax margin is added; left/right/top/bottom hold the widened box.
	 */
	public float orignalLeft;
	public float orignalRight;
	public float orignalTop;
	public float orignalBottom;
	private boolean isEvening, isNight;
	public float parallaxMultiplier;									//Factor with which decoration image should move with the camera 
	public final boolean lockX;											//lockX is true when no horizontal parallax is applied to the image
	public final boolean lockY;											//lockY is true when no vertical parallax is applied to the image
	/**
	 * Offsets from position to the unwidened box edges, used by the screen test in
	 * areObjectBoundsInsideRect.
	 */
	float distToLeft;
	float distToRight;
	float distToBottom;
	float distToTop;
	/**
	 * Separate from hide: visible is set by switch events and the paid-build check, while hide is
	 * driven by hideCondition.
	 */
	private boolean visible;
	/**
	 * Rotation pivot at the bitmap centre in unscaled pixels, e.g. a 200x100 bitmap gives (100,
	 * 50).
	 */
	public Point pivotPoint;

	public DecorationImage(EntityMapInfo mapEntityInfo)	{
		super(mapEntityInfo); // Entity's stuff will be set by super constructor
		bitmap = mapEntityInfo.texture[0];
		// Dimensions are read after downScaleTexture so they describe the bitmap that is drawn.
		downScaleTexture(bitmap);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Scale is taken as an absolute value so a mirrored (negative) scale still gives left <
		// right and top < bottom.
		left = orignalLeft = (mapEntityInfo.position[0] - (width / 2) * Math.abs(getScaleX()));
		right = orignalRight =  (mapEntityInfo.position[0] + (width / 2) * Math.abs(getScaleX()));
		top = orignalTop =  (mapEntityInfo.position[1] - (height / 2) * Math.abs(getScaleY()));
		bottom =  orignalBottom = (mapEntityInfo.position[1] + (height / 2) * Math.abs(getScaleY()));
		isEvening = Boolean.parseBoolean(mapEntityInfo.attributes.get("evening", "false"));
		isNight = Boolean.parseBoolean(mapEntityInfo.attributes.get("night", "false"));
		
		// Fully transparent at start; paint raises alpha once the timer threshold is passed.
		if (isEvening || isNight)
			this.tintColor.a = 0;
		
		if (mapEntityInfo.attributes.containsKey("moveWithPlayer")) {
			// Written back into the map info so the depth checks below and updateObjectBounds use
			// the overridden depth.
			mapEntityInfo.position[2] = Float.parseFloat(mapEntityInfo.attributes.get("moveWithPlayer"));
			this.position.z = mapEntityInfo.position[2];			// z used for bg images parallax effect.
		}

		// Depth 500 gives a multiplier of -0.5, depth -200 gives 0.2, and any |depth| ≤ 20 gives
		// none.
		if(Math.abs(mapEntityInfo.position[2]) > 20)
			this.parallaxMultiplier = (-mapEntityInfo.position[2] / 1000);
		else
			this.parallaxMultiplier = 0;			// small depth: no parallax
			
		// GUI entities are always locked on both axes.
		lockX = ((mapEntityInfo.attributes.get("lockX","false").equals("true") || isGUIEntity)? true:false);
		lockY = ((mapEntityInfo.attributes.get("lockY","false").equals("true") || isGUIEntity)? true:false);
		
			// The corners are rotated about the map position by -|rotation|, so +30 and -30
			// degrees yield the same box.
			float angle =  -Math.abs(rotation);
		
			Point topRight = new Point(right, top);
			Point topLeft = new Point(left, top);
			Point bottomRight = new Point(right, bottom);
			Point bottomLeft = new Point(left, bottom);
			Point pt = new Point();
			
			
			pt.x = Utility.getRotatedPointX(mapEntityInfo.position[0], mapEntityInfo.position[1], topRight.x, topRight.y, angle);
			pt.y =  Utility.getRotatedPointY(mapEntityInfo.position[0], mapEntityInfo.position[1], topRight.x, topRight.y, angle);
			topRight.x = pt.x;
			topRight.y =pt.y;
			
			pt.x = Utility.getRotatedPointX(mapEntityInfo.position[0], mapEntityInfo.position[1], bottomLeft.x, bottomLeft.y, angle);
			pt.y =  Utility.getRotatedPointY(mapEntityInfo.position[0], mapEntityInfo.position[1], bottomLeft.x, bottomLeft.y, angle);
			bottomLeft.x = pt.x;
			bottomLeft.y =	pt.y;
			
			pt.x = Utility.getRotatedPointX(mapEntityInfo.position[0], mapEntityInfo.position[1], topLeft.x, topLeft.y, angle);
			pt.y =  Utility.getRotatedPointY(mapEntityInfo.position[0], mapEntityInfo.position[1], topLeft.x, topLeft.y, angle);
			topLeft.x = pt.x;
			topLeft.y = pt.y;
			
			pt.x = Utility.getRotatedPointX(mapEntityInfo.position[0], mapEntityInfo.position[1], bottomRight.x, bottomRight.y, angle);
			pt.y =  Utility.getRotatedPointY(mapEntityInfo.position[0], mapEntityInfo.position[1], bottomRight.x, bottomRight.y, angle);
			bottomRight.x = pt.x;
			bottomRight.y = pt.y;
			
			// The axis-aligned box is taken from all four rotated corners.
			Point points[] = {topRight, bottomLeft, topLeft, bottomRight};
			float[] boundingBox = { -1, -1, -1, -1 };
			// Fills boundingBox as min x, max x, min y, max y.
			sortPoints(boundingBox, points);
			
			left = boundingBox[0];
			right = boundingBox[1];
			top  = boundingBox[2];
			bottom = boundingBox[3];
			orignalLeft = left;
			orignalRight = right;
			orignalBottom = bottom;
			orignalTop = top;
			distToLeft = orignalLeft - position.x;
			distToRight = orignalRight - position.x;
			distToBottom = orignalBottom - position.y;
			distToTop = orignalTop - position.y;
			// Margin per side = d/(1000−d) × (2.2·screen + size)/2. For example, d=500,
			// screenWidth 1000 and width 200 give 1 × 2400/2 = 1200 added to each side; |depth|
			// above 1000 gets no margin.
			if(Math.abs(mapEntityInfo.position[2]) <= 1000){
				if(!lockX)
				{
					left -=  (Math.abs(mapEntityInfo.position[2])) / (1000 - Math.abs(mapEntityInfo.position[2])) * (GameManager.screenWidth*2.2f + width) / 2;
					right += (Math.abs(mapEntityInfo.position[2])) / (1000 - Math.abs(mapEntityInfo.position[2])) * (GameManager.screenWidth*2.2f + width) / 2;
				}
				if(!lockY)
				{
					top -=  (Math.abs(mapEntityInfo.position[2])) / (1000 - Math.abs(mapEntityInfo.position[2])) * (GameManager.screenHeight*2.2f + height) / 2;
					bottom += (Math.abs(mapEntityInfo.position[2])) / (1000 - Math.abs(mapEntityInfo.position[2])) * (GameManager.screenHeight*2.2f + height) / 2;
				}
				
			}
			visible = true;
			
			// In the paid version, dont show the stamina decoration image.
			if (Game.isPaid && (this.name.contains("stamina") || this.name.contains("Stamina")))
			{
				this.visible = false;
				this.hide = true;
			}
			
			pivotPoint = new Point(width / 2, height / 2);
		
		
	}
	
	@Override
	public void _deallocateClass() {
		
		if( blockDeallocation )
			return;
		blockDeallocation = true;
		
		hideCondition = null;
		
		if (bitmap != null)
			bitmap.dispose();
		bitmap = null;
		
		if (pivotPoint != null)
			pivotPoint._deallocateClass();
		
		pivotPoint  = null;
		
		super._deallocateClass();
		
		blockDeallocation = false;
		
	}
	
	@Override
	protected void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		
		// Read here rather than in the constructor; the value is split on a literal '|' because
		// split takes a regex.
		String hideCondition = entityMapInfo.attributes.get("hideCondition");
		if (hideCondition != null) {
			this.hideCondition = Utility.split(hideCondition, "\\|");
		}
		// Draw order follows bottom, which at this point is the margin-widened bottom.
		this.setDrawOrderAccToBottom();
	}

	public static void _deallocateStatic() {
		
		
	}
	public float getParallaxMultiplier()
	{
		return this.parallaxMultiplier;
	}
	/**
	 * Seeds all four extremes from the first point and then scans every point; comparing point 0
	 * with itself changes nothing.
	 */
	private void sortPoints(float[] boundingBox, Point[] points) {
		boundingBox[0] = points[0].x;
		boundingBox[1] = points[0].x;
		boundingBox[2] = points[0].y;
		boundingBox[3] = points[0].y;

		for (int i = 0; i < points.length; i++) {
			if (points[i].x < boundingBox[0]) {
				boundingBox[0] = points[i].x;
			}
			if (points[i].x > boundingBox[1]) {
				boundingBox[1] = points[i].x;
			}
			if (points[i].y < boundingBox[2]) {
				boundingBox[2] = points[i].y;
			}
			if (points[i].y > boundingBox[3]) {
				boundingBox[3] = points[i].y;
			}
		}
	
	}

	
	public boolean isLockX() {
		return lockX;
	}
	
	
	
	public boolean isLockY() {
		return lockY;
	}
	
	@Override public void delayedUpdate() {
	}
	@Override
	public void onExternalEvent(int eventType, Entity entity) {
		
	}
	
	@Override
	public void update() {
		// The loop stops at the first key that reads true; if none do, hide ends false, so hide is
		// recomputed on every update. With no hideCondition, hide is left as it was.
		if (hideCondition != null) {
			for (int i = 0; i < hideCondition.length; i++) {
				this.hide = GUIData.getData(null, hideCondition[i]);
				if(hide)
					break;
			}
		}
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean containsPoint(float x, float y) {
		// Strict comparisons against the widened box, so points exactly on an edge are outside.
		if (x > left && x < right && y > top && y < bottom) {
			return true;
		}
		return false;
	}
	
	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Point point) {
		// The fade runs before the visibility check, so a hidden image keeps fading in. Example:
		// 45 of 100 seconds gives a ratio of 0.45, so an evening image fades but a night image
		// does not.
		if (ViewOptimization.stopDecoImage)
			return;
		
		if ((isEvening || isNight) && ScoreManager.isTimerActive())
		{
			float timer_ratio = ScoreManager.getCurrentTimeInSec() / ScoreManager.getMaxTimeInSec();
			
			if (this.isEvening && timer_ratio > EVENING_TIME_THRESHOLD) {
				this.tintColor.a = Utility.approach(this.tintColor.a, 1, EVENING_OPACITY_LERP);
			}
			if (this.isNight && timer_ratio > NIGHT_TIME_THRESHOLD) {
				this.tintColor.a = Utility.approach(this.tintColor.a, 1, NIGHT_OPACITY_LERP);
			}
		}
		
		if (!visible || hide)
			return;
		
		// Camera 100 units right of position with multiplier -0.5 gives translateX = -50.
		float translateX  = (CameraController.getCameraCenterX() - position.x) *(lockX?0:parallaxMultiplier);
		float translateY  = (CameraController.getCameraCenterY() - position.y) *(lockY?0:parallaxMultiplier);
		// The debug flag forces alpha 100 on the 0–255 scale; otherwise the tint alpha is scaled
		// to 0–255.
		int alpha = Debug.showTransperantDecoration ? 100 : (int) (tintColor.a * 255);
		
		// Drawn from the top-left corner (position minus half the unscaled size), offset by the
		// camera point and the parallax shift.
		Bitmap.drawBitmap(spriteBatch, bitmap, position.x - width / 2 - point.x + translateX, 
				position.y - height / 2 - point.y + translateY, -1, -1, -1, -1, (int) (tintColor.r * 255), 
				(int) (tintColor.g * 255), (int) (tintColor.b * 255), alpha, (pivotPoint.x), (pivotPoint.y),
				rotation, getScaleX(), getScaleY());
		
		drawBounds(spriteBatch, point);		
	}
	
	@Override
	public boolean shouldUpdateObject(Rect updateRect) {
		float translateX, translateY;
		
		// Tests the widened box, shifted by parallax toward the update rect's centre, for overlap
		// with the update rect.
		translateX = (updateRect.getCenterX() - position.x) *(lockX?0:parallaxMultiplier);
		translateY = (updateRect.getCenterY() - position.y) *(lockY?0:parallaxMultiplier);
		
		return (left + translateX < updateRect.right && right + translateX > updateRect.left && top + translateY < updateRect.bottom && bottom + translateY > updateRect.top);	
	}
	
	@Override
	public boolean areObjectBoundsInsideRect(Rect inputRect) {
		// For the screen, the tighter unwidened box, reached through the dist* offsets, is shifted
		// by the camera parallax; other rects fall back to the widened test.
		if(inputRect.ID == 1001) { // subrect is the screen
			float translateX, translateY;

			translateX  = (CameraController.getCameraCenterX() - position.x) *(lockX?0:parallaxMultiplier);
			translateY  = (CameraController.getCameraCenterY() - position.y) *(lockY?0:parallaxMultiplier);

			float lt = (position.x + translateX + distToLeft);
			float rt = (position.x + translateX + distToRight);
			float tp = (position.y + translateY + distToTop);
			float bt = (position.y + translateY + distToBottom);
			
			return lt < inputRect.right && rt > inputRect.left && tp < inputRect.bottom && bt > inputRect.top;
		} else {
			return this.shouldUpdateObject(inputRect);
		}
	}
	
	@Override
	public void animationEvent(int trackIndex, float time, String event) {
	}
	
	@Override
	public void animationStateComplete(int trackIndex) {
		
	}
	
	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		// Recomputes the bounds after cinematic timeline updates.
		this.updateObjectBounds();
	}
	
	@Override
	public void updateObjectBounds () {
		super.updateObjectBounds();
		
		// Rebuilt from scale alone, around the current position, without the rotated-corner pass
		// the constructor uses.
		left = orignalLeft = (position.x - (width / 2) * Math.abs(getScaleX()));
		right =  orignalRight = (position.x + (width / 2) * Math.abs(getScaleX()));
		top =  orignalTop = (position.y - (height / 2) * Math.abs(getScaleY()));
		bottom =  orignalBottom = (position.y + (height / 2) * Math.abs(getScaleY()));
		
		// Adds the same depth margin as the constructor, applied to both axes whatever lockX and
		// lockY are.
		if(Math.abs(entityMapInfo.position[2]) <= 1000){
			left -=  (Math.abs(entityMapInfo.position[2])) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth*2.2f + width) / 2;
			right += (Math.abs(entityMapInfo.position[2])) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenWidth*2.2f + width) / 2;
			top -=  (Math.abs(entityMapInfo.position[2])) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight*2.2f + height) / 2;
			bottom += (Math.abs(entityMapInfo.position[2])) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight*2.2f + height) / 2;
		}
		

		
	}
	
	@Override protected void onSwitchEvent(Switch_v2 mapSwitch, String val1, String val2) {
		
		// Only the "visible" key is handled; any value other than "true" hides the image.
		if(val1.equalsIgnoreCase("visible")) {

			visible = val2.equalsIgnoreCase("true");
		}
	}
	@Override
	public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point point) {
		// Debug outline of the widened box, shifted by parallax toward the update rect's centre.
		float translateX = (PolygonMap.updateRect.getCenterX() - position.x) *(lockX?0:parallaxMultiplier);
		float translateY = (PolygonMap.updateRect.getCenterY() - position.y) *(lockY?0:parallaxMultiplier);
		
		if (Debug.showGrid) {
			// spriteBatch, startX, startY, endX, endY, linewidth, red, green, blue, alpha
			// Left Line(Yellow)
			Bitmap.drawLine(spriteBatch, (left + translateX)- point.x, top + translateY - point.y,
							(left + translateX- point.x), (bottom + translateY) - point.y, 3, 255, 255, 0, 255);

			// Right Line (Orange)
			Bitmap.drawLine(spriteBatch, (right + translateX) - point.x, (top + translateY) - point.y, 
							(right + translateX) - point.x, (bottom + translateY) - point.y, 3, 255, 150, 0, 255);
			
			// Top Line (Turquoise)
			Bitmap.drawLine(spriteBatch, (right + translateX ) - point.x, (top + translateY) - point.y, 
							(left + translateX) - point.x, (top + translateY) - point.y, 3, 64, 224, 208, 255);
			
			// Bottom Line (Blue)
			Bitmap.drawLine(spriteBatch, (right + translateX) - point.x, (bottom + translateY) - point.y, 
							(left + translateX) - point.x, (bottom + translateY) - point.y, 3, 0, 0, 255, 255);
		}
	}
	
	@Override
	public float getLeftWithParallax() {
		// Uses the PolygonMap.updateRect centre rather than the camera centre that paint uses.
		float translateX = (PolygonMap.updateRect.getCenterX() - position.x) *(lockX?0:parallaxMultiplier);
		return left + translateX ;
	}
	
	@Override
	public float getRightWithParallax() {
		float translateX = (PolygonMap.updateRect.getCenterX() - position.x) *(lockX?0:parallaxMultiplier);
		return right + translateX;
	}
	
	@Override
	public float getTopWithParallax() {
		float translateY  = (PolygonMap.updateRect.getCenterY() - position.y) *(lockY?0:parallaxMultiplier);
		return top + translateY;
	}
	
	@Override
	public float getBottomWithParallax() {
		float translateY  = (PolygonMap.updateRect.getCenterY() - position.y) *(lockY?0:parallaxMultiplier);
		return bottom + translateY ;
	}
	
	@Override public void resetEntity() {
	}
}
