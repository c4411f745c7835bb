/*
 * Runs a spark effect through ParticleEffectManager's static update and checks that the listener
 * hears the end of emission and then the end of the effect, once each. It then checks that the
 * freed effect has left the active list and that the next create returns the same object.
 */
package com.taltavik.gamemanager.particleEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ParticleEffectManagerTest {

    /**
     * Frees its effect when it completes, as Entity does.
     */
    private static class Listener implements ParticleEffectEventListener {
        int emissionComplete;
        int complete;

        @Override
        public void particleEffectComplete(ParticleEffect particleEffect) {
            complete++;
            // Killing and destroying the effect inside the callback hands it back to the manager,
            // which the final assertSame relies on.
            particleEffect.kill();
            ParticleEffectManager.destroy(particleEffect);
        }

        @Override
        public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
            emissionComplete++;
        }
    }

    @Test
    public void anEffectEndsAndIsFreedForReuse() {
        // Both classes hold static state, which is reset here before the first create.
        ParticleEffectManager.initStatic();
        ParticleEffect.initStatic();
        Listener listener = new Listener();
        ParticleEffect effect = ParticleEffectManager.create("vfx/", "spark", 100, 100, 0, 1, 1, 1, null, true, listener);

        // One second of emission, then the last particles live under a second.
        for (int i = 0; i < 60; i++) {
            ParticleEffectManager.update();
        }
        assertEquals(1, listener.emissionComplete);
        assertEquals(0, listener.complete);
        for (int i = 0; i < 120; i++) {
            ParticleEffectManager.update();
        }
        assertEquals(1, listener.complete);
        assertEquals(0, ParticleEffectManager.getInstance().activeEffects.size());

        assertSame(effect, ParticleEffectManager.create("vfx/", "spark", 0, 0, 0, 1, 1, 1, null, false, listener));
    }
}
