/*
 * Builds an AABB from fixed bounds offsets around the game object's position instead of from
 * animation size. The bounds are copied and ordered once at construction, and each update adds
 * them to the position and then applies the inherited shrink.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

public class CollisionBlender extends CollisionAABB
{
	private float[] bounds;
	boolean blockDeallocation = false;

	public CollisionBlender(GameObject gameObject, float[] bounds)
	{
		super(gameObject);
		setBounds(bounds);
		update();
	}

	@Override
    public void _deallocateClass()
	{
		if(blockDeallocation){return;}
		blockDeallocation = true;
		bounds = null;
		super._deallocateClass();
		blockDeallocation = false;
	}
	
	/**
	 * Stores a copy ordered as {left, top, right, bottom} offsets and needs at least four entries;
	 * e.g. {10, -5, -20, 15} becomes {-20, -5, 10, 15}.
	 */
	private void setBounds(float[] bounds) 
	{
		this.bounds = new float[bounds.length];
		for (int i = 0; i < this.bounds.length; i++) 
		{
			this.bounds[i] = bounds[i];
		}
		
		if(this.bounds[2]<this.bounds[0])
		{
			float temp = this.bounds[0];
			this.bounds[0] = this.bounds[2];
			this.bounds[2] = temp;
		}
		if(this.bounds[1]>this.bounds[3])
		{
			float temp = this.bounds[1];
			this.bounds[1] = this.bounds[3];
			this.bounds[3] = temp;
		}
	}

	/**
	 * Sets the AABB coordinates with respect to the coordinates of game object.
	 */
	@Override
	public void update()
	{
		// Scale, offsetX and offsetY are ignored here; with position x 100 and bounds {-20, -5,
		// 10, 15}, left is 80 and right is 110.
		right = (int) (gameObject.position.x + bounds[2]);
		left = (int) (gameObject.position.x + bounds[0]);
		bottom = (int) (gameObject.position.y + bounds[3]);
		top = (int) (gameObject.position.y + bounds[1]);
		
		shrink(shrinkPercentX, shrinkPercentY);
	}

	public static void _deallocateStatic()
	{
		
	}
}
