/*
 * Wraps a Spine skeleton as an Animation bound to an entity. Each updateFrame copies the entity's
 * position to the skeleton and its rotation to the root bone, then advances the skeleton. The
 * convenience constructors build a SpineSkeleton and delegate to the first one, which caches the
 * root bone, registers the entity as event listener and reads setup bounds from a "boundingbox"
 * attachment if one exists. setState passes animation changes to the skeleton and its listeners,
 * and updateSetupRect moves the stored local bounds to a world position.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonAnimation extends Animation {
	
	/**
	 * Truncated extent of the bounding box; stays 0 when the skeleton has none.
	 */
	int width;
	int height;
	int i;

	/**
	 * Bounds relative to the skeleton origin, set once by setDimensions and offset by
	 * updateSetupRect.
	 */
	private float setUpLeft_local, setUpRight_local, setUpTop_local, setUpBottom_local;

	public SkeletonAnimation(Entity p, SpineSkeleton spineSkeleton) {
		skeletonAnimation = spineSkeleton;
		// Must be cached before setEntity, whose updateFrame rotates the root bone.
		rootBone = skeletonAnimation.skeleton.getRootBone();
		setEntity(p);
		setDimensions();
	}
	
	public SkeletonAnimation(Entity p, SkeletonResources sr, boolean skipDeallocate) {
		this(p, new SpineSkeleton(p, sr, skipDeallocate));
	}

	public SkeletonAnimation(Entity p, String scelName, String path, float s) {
		this(p, new SpineSkeleton(scelName, path, s, p));
	}

	public SkeletonAnimation(Entity p, SkeletonResources sr) {
		this(p, new SpineSkeleton(p, sr));
	}
	boolean blockDeallocation = false;

	@Override
	public void _deallocateClass()
	{
		if(blockDeallocation)
			return;

		blockDeallocation = true;
		rootBone = null;
		super._deallocateClass();
		blockDeallocation = false;
	}

	Bone rootBone;

	public void setEntity(Entity entity) {
		this.entity = entity;
		if (entity != null) {
			skeletonAnimation.setEventListener(entity);
			updateFrame();
		}
	}

	private void setDimensions() {
		// Zero defaults remain, and setUpBounds stays an empty Rect, when no bounding box is
		// found.
		float maxX = 0, minX = 0, maxY = 0, minY = 0;

		setUpBounds = new Rect();

		// Both a slot and an attachment named "boundingbox" are required.
		if(skeletonAnimation.skeleton.findSlot("boundingbox") != null && skeletonAnimation.skeleton.getAttachment("boundingbox","boundingbox") != null)
		{
			// Vertices are flat x,y pairs: x at even indices, y at odd.
			float[] vertices = ((BoundingBoxAttachment)skeletonAnimation.skeleton.getAttachment("boundingbox","boundingbox")).getVertices();

			maxX = vertices[0];
			minX = vertices[0];
			maxY = vertices[1];
			minY = vertices[1];

			// Starts at the second pair; the length - 1 limit keeps i + 1 in range.
			for (int i = 2; i < vertices.length - 1; i+=2) {

				if(vertices[i] > maxX)
				{
					maxX = vertices[i];
				}
				if(vertices[i] < minX)
				{
					minX = vertices[i];
				}

				if(vertices[i + 1] > maxY)
				{
					maxY = vertices[i + 1];
				}
				if(vertices[i + 1] < minY)
				{
					minY = vertices[i + 1];
				}
			}

			// Casting truncates: minX -20.5 and maxX 40 give width 60.
			this.width = (int) (maxX - minX);
			this.height = (int) (maxY - minY);

			setUpLeft_local = minX; setUpRight_local = maxX; setUpTop_local = minY; setUpBottom_local = maxY;
			// Passes left and top, then width and height.
			setUpBounds.set(setUpLeft_local,setUpTop_local, setUpRight_local - setUpLeft_local,setUpBottom_local - setUpTop_local);
		}
	}

	@Override
	public void setState(int state, boolean force, int totalCyclesToComplete) {
		// True when the state differs or force is set; currentState is updated either way below.
		if ((currentState == state && force) || currentState != state) {
			skeletonAnimation.setAnimation(state, totalCyclesToComplete);

			if(skeletonAnimation.getSetStateListeners() != null)
			{
				Iterator<SetStateListener> sListeners = skeletonAnimation.getSetStateListeners().getIterator();
				while(sListeners.moveNext())
				{
					sListeners.currentElement().setState(state, force, totalCyclesToComplete);
				}
			}
			// Stored only when the animation was actually applied.
			this.totalCyclesToComplete = totalCyclesToComplete;
		}
		currentState = state;
	}

	@Override
	public void setTotalCyclesToComplete(int totalCyclesToComplete) {
		this.totalCyclesToComplete = totalCyclesToComplete;
		skeletonAnimation.totalCyclesToComplete = totalCyclesToComplete;
	}

	@Override
	public void updateFrame() {
		updateFrame(entity.position.x, entity.position.y, entity.rotation);
	}

	@Override
	public void updateFrame( int framesToSkip ) {
		updateFrame(entity.position.x, entity.position.y, entity.rotation, framesToSkip);
	}

	@Override
	public void updateFrame(boolean skipFrame) {
		// Behaves like updateFrame(); the flag does not change the result.
		updateFrame(entity.position.x, entity.position.y, entity.rotation);
	}

	public void updateFrame(float x, float y, float rotation) {
		skeletonAnimation.skeleton.setX(x);
		skeletonAnimation.skeleton.setY(y);
		rootBone.setRotation(rotation);

		// Uses the entity's own framesToSkip, unlike the overload below.
		skeletonAnimation.updateFrame(entity.framesToSkip);
	}

	public void updateFrame(float x, float y, float rotation , int framesToSkip) {
		skeletonAnimation.skeleton.setX(x);
		skeletonAnimation.skeleton.setY(y);
		rootBone.setRotation(rotation);

		skeletonAnimation.updateFrame(framesToSkip);
	}



	@Override
	public void deallocate() {
		// Resources are disposed before the skeleton that references them.
		if (skeletonAnimation != null && skeletonAnimation.skeletonResourcesRef != null) {
			skeletonAnimation.skeletonResourcesRef.dispose();
		}
		if (skeletonAnimation != null) {
			skeletonAnimation.dispose();
		}
		skeletonAnimation = null;
		entity = null;
	}

	public static void _deallocateStatic() {

	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void updateSetupRect( float x, float y ) {
		if ( setUpBounds == null ) return;

		setUpBounds.setEmpty();

		setUpBounds._setX( setUpLeft_local + x );
		setUpBounds.setRight(x + setUpRight_local);
		setUpBounds._setY( setUpTop_local + y );
		setUpBounds.setBottom(y + setUpBottom_local);

		// Scales the translated bounds by the root bone's scale before updateBounds recomputes
		// them.
		setUpBounds._setScale( rootBone.getScaleX(), rootBone.getScaleY() );

		setUpBounds.updateBounds();

	}
}
