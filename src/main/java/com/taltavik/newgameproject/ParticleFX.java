package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

/**
 * A timeline particle effect placed in the map as an entity (ID 354). It follows its effect's
 * emitter and, when asked, removes itself once the effect has stopped emitting and its last
 * particle has died.
 */
public class ParticleFX extends GameObject {
    private ParticleEffect particleEffect;
    private boolean removeOnEmissionComplete;
    /**
     * Scales the square the effect is taken to cover (for drawing and culling), for owners whose
     * effects spread wider or narrower than a default one.
     */
    public float boundsMultiplier = 1;
    /**
     * Half the side of that square before boundsMultiplier: about how far a default particle
     * travels in its life (150 px/s for 0.8 s).
     */
    private static final float BOUNDS_HALF_SIZE = 120;

    public ParticleFX(ParticleEffect particleEffect) {
        super(354);
        this.particleEffect = particleEffect;
        particleEffect.addEventListener(this);
        particleEffect.start();
    }

    public void stopEmission() {
        particleEffect.stopEmission();
    }

    public void setRemoveOnEmissionComplete() {
        removeOnEmissionComplete = true;
    }

    public void setEmitterAngle(float angle) {
        particleEffect.setEmissionAngle(angle);
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        super.particleEffectComplete(particleEffect);
        if (removeOnEmissionComplete) {
            setRemove(true);
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update() {
        particleEffect.setEmitter(position.x, position.y);
        particleEffect.update();
    }

    @Override
    public void updateObjectBounds() {
        float halfSize = BOUNDS_HALF_SIZE * boundsMultiplier;
        left = position.x - halfSize;
        right = position.x + halfSize;
        top = position.y - halfSize;
        bottom = position.y + halfSize;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        particleEffect.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }
}
