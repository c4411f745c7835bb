/*
 * Wraps a skeleton, its renderer and its animation state in a scene2d actor through public fields
 * and plain setters, so a pool can build an actor holding only a renderer and attach a skeleton
 * and state later. Until then the getters return null.
 */
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonRenderer;

/** An actor holding a skeleton, its renderer and its animation state. */
public class SkeletonActor extends Actor {
	public SkeletonRenderer renderer;
	public Skeleton skeleton;
	public AnimationState animationState;

	public boolean C = true;

	/** Creates an empty SkeletonActor. The renderer, skeleton and animation state are set afterwards. */
	public SkeletonActor () {
		super();
	}

	/**
	 * Stores the three references as given, with no null checks.
	 */
	public SkeletonActor (SkeletonRenderer renderer, Skeleton skeleton, AnimationState animationState) {
		super();
		this.renderer = renderer;
		this.skeleton = skeleton;
		this.animationState = animationState;
	}

	public Skeleton getSkeleton () {
		return skeleton;
	}

	public AnimationState getAnimationState () {
		return animationState;
	}

	public void setRenderer (SkeletonRenderer renderer) {
		this.renderer = renderer;
	}

	public void setSkeleton (Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public void setAnimationState (AnimationState animationState) {
		this.animationState = animationState;
	}
}
