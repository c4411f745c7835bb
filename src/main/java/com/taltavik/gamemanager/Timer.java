/*
 * Counts update ticks against a duration of timeInSec × 60 ticks, so one second maps to 60
 * updates. update adds to the count while the timer is active, not paused and not draining, and
 * reports when the count passes the duration. drain counts down instead and works without
 * activation. Both constructors turn on reset at the end, and only the two-argument one can
 * activate.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class Timer {
	boolean blockDeallocation = false;

    private float TOTAL_DURATION_FRAMES;
    private float noOfTicks;

    private boolean _isActive;
    private boolean resetOnEnd;
    private boolean pause;
    private boolean isDraining;

    
    
    public Timer(float timeInSec){
    	init(timeInSec);
    	this.resetOnEnd(true);
	}

	public Timer(float timeInSec, boolean autoActivate)
	{
         init(timeInSec);
		
         if (autoActivate)
         {
             this.activate();
         }
	    this.resetOnEnd(true);
	}

	public void _deallocateClass(){
		if(blockDeallocation){
			return;
		}
		blockDeallocation=true;
		
		
		blockDeallocation=false;
	}

    public void reInitialize(float timeInSec)
    {
        init(timeInSec);
    }

    /**
     * Changes only the duration; the current count is kept.
     */
    public void resetTime(float timeInSec)
    {
        TOTAL_DURATION_FRAMES = timeInSec * 60.0F;
    }
    private void init(float timeInSec){
    	this.TOTAL_DURATION_FRAMES=timeInSec * 60.0F;
    	reset();
    }
    public boolean drain(){
    	return drain(1);
    }
    /**
     * Pause blocks draining. Reaching zero or below resets the count to 0 and returns true, so a
     * count of 3 drained by 1 returns true on the third call.
     */
    public boolean drain(float nSeconds){
		float temp = noOfTicks;
		if(pause) return false;
        temp = temp - nSeconds;
        if(temp<=0){
        	reset();
        	return true;
        }
        noOfTicks=temp;
        return false;
    }
	public boolean update(){
		return update(1);
	}
	/**
	 * The argument is added as ticks. The end is reported only once the count exceeds the
	 * duration, so Timer(1) driven by update() returns true on the 61st call; with reset on end
	 * turned off, every later call also returns true.
	 */
	public boolean update(float nSeconds) {
		float temp=noOfTicks;
		if(!_isActive||pause||isDraining){
			return false;
		}
        temp+=nSeconds;
        noOfTicks=temp;
        if(temp>TOTAL_DURATION_FRAMES){
        	if(resetOnEnd){
        		reset();
        	}
        	return true;
        }
        return false;
    }
    
    public void activate(){
    	 activate(false);
    }
    /**
     * fillTimerSoFar starts the count at the full duration, truncated to whole ticks, so the next
     * update reports the end.
     */
    public void activate(boolean fillTimerSoFar)
    {
    	_isActive = true;
    	reset();
    	if(fillTimerSoFar){
    		noOfTicks = (int)TOTAL_DURATION_FRAMES;
    	}
    	
    }

    public void deactivate()
    {
    	_isActive = false;
    	reset();
    	
    }
    private void reset()
    {
    	noOfTicks = 0;
    }
    public int getNoOfTicks()
    {
        return (int)noOfTicks;
    }

    public int getCurrentTimeInSeconds()
    {
        return (int)(noOfTicks / 60.0F);
    }
    
    public float getCurrentTimeInSeconds_returnFloat()
    {
        return (noOfTicks / 60.0F);
    }
    


    public boolean isActive()
    {
        return _isActive;
    }

    
    public void setTime(float timeInSec){
    	noOfTicks = (int)(timeInSec*60.0F);
    	
    }
    
    public float getMaxTime(){
    	return TOTAL_DURATION_FRAMES/60.0F;
    }
    
    public float getMaxFrames(){
    	return TOTAL_DURATION_FRAMES;
    }

    public void resetOnEnd(boolean reset){
    	resetOnEnd=reset;
    }

	public void resume() {
		pause=false;
	}

	public void pause() {
		pause=true;
	}

	public void decreaseTime(float durationSeconds){
		float time=(int)(durationSeconds*60.0F);
		noOfTicks-=time;
	}

	public void setDraining(boolean drain){
    	this.isDraining=drain;
	}

    public void paint(PolygonSpriteBatch g,float posx, float posy, Point cameraPos){
        Bitmap.drawString(g, getCurrentTimeInSeconds()+"/"+(int)getMaxTime(), posx-cameraPos.x,posy-cameraPos.y);
    }

    public static void _deallocateStatic() {
	}

    public static float framesToSec(float frame){
        return frame/60.0F;
    }

	public static float framesToTime(int frame){
		return (float)frame/60.0F;
	}

	public void ringOnNextFrame() {
	}
}
