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
