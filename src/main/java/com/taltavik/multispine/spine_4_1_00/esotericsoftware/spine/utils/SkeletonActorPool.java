package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonRenderer;

/**
 A {@link Pool} of {@link SkeletonActor}s that also pools their {@link Skeleton}s and {@link AnimationState}s.
 */
public class SkeletonActorPool extends Pool<SkeletonActor> {
	public SkeletonRenderer renderer;
	public SkeletonData skeletonData;
	public AnimationStateData animationStateData;

	public final Array actors;

	public final Pool skeletonPool;
	public final Pool animationStatePool;

	/**
	 * Defaults to an initial capacity of 16 and an effectively unlimited maximum.
	 */
	public SkeletonActorPool (SkeletonRenderer renderer, SkeletonData skeletonData, AnimationStateData animationStateData) {
		this(renderer, skeletonData, animationStateData, 16, Integer.MAX_VALUE);
	}

	public SkeletonActorPool (final SkeletonRenderer renderer, final SkeletonData skeletonData, final AnimationStateData animationStateData, int initialCapacity, int max) {
		 // The same capacity and maximum apply to the actor pool and to both inner pools.
		 super(initialCapacity, max);
		this.renderer = renderer;
		this.skeletonData = skeletonData;
		this.animationStateData = animationStateData;

		// false makes the array unordered, so removing an actor may change the order of the
		// remaining ones.
		actors = new Array(false, initialCapacity);

		skeletonPool = new Pool<Skeleton>(initialCapacity, max) {
			@Override
			public Skeleton f () {
				// Reads the outer field when each skeleton is created, so reassigning skeletonData
				// affects only skeletons created afterwards.
				return new Skeleton(SkeletonActorPool.this.skeletonData);
			}

			@Override
			public void h (Skeleton skeleton) {
				// These calls also read skeletonData when they run, so skeletons already pooled
				// pick up a reassigned skeletonData.
				skeleton.m(Color.e);
				skeleton.p(1, 1);
				skeleton.q(null);
				skeleton.q(SkeletonActorPool.this.skeletonData.j());
				skeleton.s();
			}
		};

		animationStatePool = new Pool<AnimationState>(initialCapacity, max) {
			@Override
			public AnimationState f () {
				return new AnimationState(SkeletonActorPool.this.animationStateData);
			}

			@Override
			public void h (AnimationState t) {
				t.j();
				t.g();
			}
		};
	}

	/**
	 * Every new actor shares this pool's renderer. Its skeleton and state stay null until g
	 * attaches them.
	 */
	public SkeletonActor f () {
		SkeletonActor skeletonActor = new SkeletonActor();
		skeletonActor.setRenderer(renderer);
		return skeletonActor;
	}

	/** Returns a SkeletonActor from the pool, with a {@link Skeleton} and an {@link AnimationState} obtained from their
	 * respective pools and set. The actor is also added to the list of actors in use.
	 *
	 * @return a skeleton actor from the pool. */
	public SkeletonActor g () {
		// Each call attaches a fresh skeleton and animation state from the inner pools, even to an
		// actor that already held one.
		SkeletonActor skeletonActor = (SkeletonActor)super.g();
		skeletonActor.setSkeleton((Skeleton)skeletonPool.g());
		skeletonActor.setAnimationState((AnimationState)animationStatePool.g());
		actors.a(skeletonActor);
		return skeletonActor;
	}

	/** Resets the skeleton actor, removes it from the actors in use and returns its {@link Skeleton} and
	 * {@link AnimationState} to their pools. */
	public void h (SkeletonActor skeletonActor) {
		// The skeleton and state are handed back to their pools but not cleared from the actor.
		// The actor must not use them again until g gives it new ones.
		skeletonActor.w0();
		actors.o(skeletonActor, true);

		skeletonPool.c(skeletonActor.getSkeleton());
		animationStatePool.c(skeletonActor.getAnimationState());
	}
}
