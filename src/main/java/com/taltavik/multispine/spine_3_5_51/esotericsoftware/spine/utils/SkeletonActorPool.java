/*
 * Pools SkeletonActor objects and keeps two inner pools: one of Skeletons built from skeletonData
 * and one of AnimationStates built from animationStateData. obtain takes an actor from the base
 * pool, gives it a skeleton and state from the inner pools, and records it in activeActors. reset
 * reverses this: it drops the actor from activeActors and returns its skeleton and state to their
 * pools. The renderer and data fields are read only when new objects are made or reset, so
 * changing them affects later objects, not the ones already handed out.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

/** Provides a resource pool for automatically resetting and reusing {@link SkeletonActor}. */
public class SkeletonActorPool extends Pool<SkeletonActor> {
    public SkeletonRenderer renderer;
    public SkeletonData skeletonData;
    public AnimationStateData animationStateData;
    public final Pool skeletonPool;
    public final Pool animationStatePool;
    public final Array activeActors;

    public SkeletonActorPool (SkeletonRenderer renderer, SkeletonData skeletonData, AnimationStateData animationStateData) {
        // Defaults are an initial capacity of 16 and a cap of Integer.MAX_VALUE on pooled free
        // objects, so freed actors are in practice never discarded.
        this(renderer, skeletonData, animationStateData, 16, Integer.MAX_VALUE);
    }

    public SkeletonActorPool (SkeletonRenderer renderer, SkeletonData skeletonData, AnimationStateData animationStateData,
                              int initialCapacity, int max) {
        super(initialCapacity, max);
        this.renderer = renderer;
        this.skeletonData = skeletonData;
        this.animationStateData = animationStateData;
        // The first argument is false, so the Array is unordered: removing an actor may move the
        // last element into its slot, and the order of activeActors carries no meaning.
        activeActors = new Array(false, initialCapacity);

        // Both inner pools share the outer pool's initial capacity and cap, so free skeletons and
        // states are retained on the same terms as free actors.
        skeletonPool = new Pool<Skeleton>(initialCapacity, max) {
            @Override
            public Skeleton newObject() {
                return new Skeleton(SkeletonActorPool.this.skeletonData);
            }

            @Override
            public void reset(Skeleton skeleton) {
                skeleton.o(Color.e);
                skeleton.p(false, false);
                skeleton.s(null);
                // The data's j() result is read when the reset runs, so a skeletonData swapped on
                // the outer pool is picked up here.
                skeleton.s(SkeletonActorPool.this.skeletonData.j());
                skeleton.u();
            }
        };

        animationStatePool = new Pool<AnimationState>(initialCapacity, max) {
            @Override
            public AnimationState newObject() {
                return new AnimationState(SkeletonActorPool.this.animationStateData);
            }

            @Override
            public void reset(AnimationState animationState) {
                animationState.j();
                animationState.h();
            }
        };
    }

    @Override
    public SkeletonActor newObject () {
        SkeletonActor actor = new SkeletonActor();
        actor.setRenderer(renderer);
        return actor;
    }

    @Override
    public SkeletonActor obtain () {
        SkeletonActor actor = super.obtain();
        // The casts are needed because the inner pools are declared as raw Pool. A reused actor
        // gets whichever skeleton and state the inner pools return, not necessarily the ones it
        // held before.
        actor.setSkeleton((Skeleton)skeletonPool.obtain());
        actor.setAnimationState((AnimationState)animationStatePool.obtain());
        activeActors.add(actor);
        return actor;
    }

    /** Resets the actor and frees its skeleton and animation state back to their pools. */
    @Override
    public void reset (SkeletonActor actor) {
        actor.w0();
        // The second argument is true, so the actor is matched by identity, not by equals.
        activeActors.removeValue(actor, true);
        // libGDX Pool.free runs the inner pool's reset on the object, so the skeleton and state
        // are reset before they are handed out again.
        skeletonPool.free(actor.getSkeleton());
        animationStatePool.free(actor.getAnimationState());
    }
}
