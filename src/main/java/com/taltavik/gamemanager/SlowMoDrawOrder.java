/*
 * Entity used as a per-frame draw queue: other code queues skeletons with addToDrawList, and paint
 * draws each one with optional text, then removes it, so each paint shows only entries added since
 * the last paint. The newest instance is published through the static field, and its draw order
 * comes from a "drawOrder" switch event.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SlowMoDrawOrder extends Entity{
	public static SlowMoDrawOrder instance;
	private ArrayList<SlowMoDrawInfo> drawInfos;
	public SlowMoDrawOrder(EntityMapInfo e){
		super(e);
		// Each new instance replaces the previous one here.
		instance = this;
		drawInfos = new ArrayList<>();
	}
	@Override
	public void update() {
	
	}
	
	@Override
	public void paint(PolygonSpriteBatch g, Point cameraPoint){
		int stringCounter = 0;
		Iterator<SlowMoDrawInfo> infoIterator = drawInfos.getIterator();
		while (infoIterator.moveNext()){
			SlowMoDrawInfo info = infoIterator.currentElement();
			paint(g,info.animation,cameraPoint,info.showText,info.text, stringCounter);
			// Each entry's text sits 50 units below the previous one; the third entry is offset by
			// 100.
			stringCounter+=50;
			// Removing while iterating empties the queue on each paint.
			infoIterator.removeCurrentElement();
		}
	}

	public void paint(PolygonSpriteBatch g, Animation animation,Point cameraPoint,boolean drawText,String text, int stringCounter) {
		SpineSkeleton.paint(g,animation.skeletonAnimation.skeleton,cameraPoint);
		// Text is placed at 10% of screen width and 20% of screen height, offset by the camera.
		if(drawText) Bitmap.drawString(g, text, GameManager.screenWidth*0.1f-cameraPoint.x, GameManager.screenHeight*0.2f-cameraPoint.y+stringCounter);
	}

	@Override
	protected void onSwitchEvent(Switch_v2 s, String msg, String stringValue) {

	}

	@Override
	protected void onSwitchEvent(Switch_v2 s, String msg, float intValue) {
		switch (msg){
			case "drawOrder":
				// The same value sets both position.z and drawOrder.
				position.z = drawOrder = intValue;
				break;
		}
	}

	@Override
	public boolean shouldUpdateObject(Rect cameraRect) {
		// Always true, so this entity is never culled by the camera.
		return true;
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect cameraRect) {
		return true;
	}

	@Override
	public void resetEntity() {

	}
	
	@Override
	public void delayedUpdate()
	{
	}
	@Override
	public void animationEvent( int sourceAnimation , float trackTime,String eventName)
	{

	}
    @Override
    public void animationStateComplete(int sourceAnimation)
    {
    }


	public void addToDrawList(SlowMoDrawInfo slowMoDrawInfo) {
		drawInfos.addElement(slowMoDrawInfo);
	}
}
