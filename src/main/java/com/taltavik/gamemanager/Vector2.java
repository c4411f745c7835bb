/*
 * Mutable two-component float vector with static helpers. The multiply helpers change and return
 * the vector passed in, while the normalize helper and the four-float difference helper allocate a
 * new one.
 */
package com.taltavik.gamemanager;

public class Vector2{
	boolean blockDeallocation = false;
	
 	public float x;
 	public float y;

	/**
	 * Writes v2 minus v1 into returnValue and returns it, so a caller can reuse one result object.
	 */
	public static Vector2 getdiffernceVector(Vector2 v1,Vector2 v2,Vector2 returnValue){
		returnValue.x=v2.x-v1.x;
		returnValue.y=v2.y-v1.y;
		return returnValue;
	}  

    public static Vector2 getdiffernceVector(float p1x,float p1y,float p2x,float p2y){
        Vector2 returnValue=new Vector2();
        returnValue.x=p2x-p1x;
        returnValue.y=p2y-p1y;
        return returnValue;
    }

	/**
	 * A zero-length vector gives a reciprocal of Infinity and NaN components; selfNormalize
	 * behaves the same.
	 */
	public static Vector2 getNormalizeVector(Vector2 v){
		Vector2 returnValue=new Vector2();
		float magnitude=getMagnitude(v);
        float reci_magnitude=1/magnitude;
		returnValue.x=v.x*reci_magnitude;
		returnValue.y=v.y*reci_magnitude;
		return returnValue;
	}

	public static float getMagnitude(Vector2 v){
		float magnitude=(float)Math.sqrt(v.x*v.x + v.y*v.y);
		return magnitude;
	}

	public static Vector2 getmultiplyVector(Vector2 v,float xValue,float yValue){
		v.x=v.x*xValue;
		v.y=v.y*yValue;
		return v;
	}
	
	public static Vector2 getmultiplyVector(Vector2 v,float value){
		v.x=v.x*value;
		v.y=v.y*value;
		return v;
	}
	
	
	
	public void _deallocateClass(){
		if(blockDeallocation){
			return;
		}
		blockDeallocation=true;
		
		blockDeallocation=false;
	}
	
 	
     /**
     * Normalizes this vector in place.
     */
    public void selfNormalize() {
         float mod = 1/(float)Math.sqrt(x * x + y * y);
         x = x * mod;
         y = y * mod;
     }


    /**
     * Skips the square root, which is enough for comparing lengths.
     */
    public float getSquaredMagnitude(){
        return x*x+y*y;
    }
	
	
	@Override
	public String toString(){
		return x+", "+y;
	}
 	
	public static void _deallocateStatic() {
	}

}
