/*
 * Holds a Spine Animation from exactly one of the runtime packages spine_4_1_00, spine_3_5_51,
 * spine_3_8_95 or spine_3_2_01 behind a single type.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation;

public class AnimationRI {
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation animation41;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation animation35;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation animation38;
    /**
     * animation32 has the imported spine_3_2_01 type; each constructor sets one field and leaves
     * the other three null, so the non-null field tells which runtime the animation came from.
     */
    public Animation animation32;

    public AnimationRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation animation41) {
        this.animation41 = animation41;
    }

    public AnimationRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation animation35) {
        this.animation35 = animation35;
    }

    public AnimationRI(Animation animation32) {
        this.animation32 = animation32;
    }

    public AnimationRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation animation38) {
        this.animation38 = animation38;
    }
}
