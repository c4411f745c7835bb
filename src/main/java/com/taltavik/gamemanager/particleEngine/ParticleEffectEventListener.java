package com.taltavik.gamemanager.particleEngine;

/**
 * Told about the end of a particle effect it was added to (ParticleEffect.addEventListener).
 */
public interface ParticleEffectEventListener {

    /**
     * The effect stopped emitting and its last particle died. Listeners usually kill the effect
     * and give it back to ParticleEffectManager.destroy here.
     */
    void particleEffectComplete(ParticleEffect particleEffect);

    /**
     * The effect stopped emitting new particles; those alive keep moving until they die.
     */
    void particleEffectEmissionComplete(ParticleEffect particleEffect);
}
