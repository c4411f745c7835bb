package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.platform.Bitmap;

/**
 * A particle effect: an emitter at a point (or following a bone) that emits particles in a cone
 * around its emission angle while emission lasts. Each particle moves in a straight line, falls
 * with the effect's gravity, fades out and dies at the end of its life or when it touches the
 * effect's collision box. Listeners hear when emission is over and when the last particle died.
 * Effects are made and recycled by ParticleEffectManager; all times are in milliseconds and one
 * update advances the effect by 1 / updateFrequency seconds.
 */
public class ParticleEffect {

    /**
     * Updates per second; one update advances particles by its inverse.
     */
    private static float updateFrequency = 60f;
    private static Bitmap defaultParticleBitmap;

    public static void initStatic() {
        updateFrequency = 60f;
        defaultParticleBitmap = null;
    }

    public static void setUpdateFrequency(float frequency) {
        if (frequency > 0) {
            updateFrequency = frequency;
        }
    }

    /**
     * Loads the particle image shared by effects that have no image of their own.
     */
    public static void loadBackgroundBitmaps() {
        if (defaultParticleBitmap == null) {
            defaultParticleBitmap = new Bitmap("Images/GameObjects/particleEffects/particle.png");
        }
    }

    /**
     * Bone the emitter follows; null keeps the emitter where setEmitter puts it.
     */
    public Bone bone;
    /**
     * Rotation of the whole effect, degrees, added to the emission angle.
     */
    public float globalRotation;
    /**
     * Sound groups of the effect; one group is played when it starts (TimelineFXAnimation).
     */
    public Integer[][] soundIDs;
    /**
     * Particles touching this box die; null for none.
     */
    public Collision collisionAABB;

    String name;
    Bitmap bitmap;
    int maxParticles = 100;
    /**
     * Particles emitted per second.
     */
    float emissionRate = 40;
    float particleLifeMillis = 800;
    float speed = 150;
    float spreadAngle = 30;
    float gravity = 0;
    /**
     * How long one emission lasts; -1 for ever.
     */
    int emissionMillis;
    /**
     * Emissions to run; -1 repeats for ever.
     */
    int loopCount = 1;

    private float emitterX, emitterY;
    private float emissionAngle;
    private float globalScale = 1;
    private float scaleX = 1, scaleY = 1;

    private float[] px, py, vx, vy, age;
    private int aliveCount;
    private float emittedMillis;
    private float toEmit;
    private int loopsDone;
    private boolean emitting;
    private boolean started;
    private boolean completeSent;
    private java.util.ArrayList<ParticleEffectEventListener> listeners = new java.util.ArrayList<ParticleEffectEventListener>();

    /**
     * An effect emitting for durationMillis (-1 for ever) with the default particle image.
     */
    public ParticleEffect(String name, int durationMillis) {
        this.name = name;
        this.emissionMillis = durationMillis;
        allocate();
    }

    private void allocate() {
        px = new float[maxParticles];
        py = new float[maxParticles];
        vx = new float[maxParticles];
        vy = new float[maxParticles];
        age = new float[maxParticles];
    }

    /**
     * Sets the effect up again for reuse from the manager's pool.
     */
    void reset(String name, float x, float y, float angle, int loopCount, float scaleX, float scaleY, Bone bone) {
        this.name = name;
        this.emitterX = x;
        this.emitterY = y;
        this.emissionAngle = angle;
        this.loopCount = loopCount;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.bone = bone;
        this.globalRotation = 0;
        this.globalScale = 1;
        this.collisionAABB = null;
        this.soundIDs = null;
        listeners.clear();
        aliveCount = 0;
        emitting = false;
        started = false;
        completeSent = false;
    }

    public void addEventListener(ParticleEffectEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEmitter(float x, float y) {
        emitterX = x;
        emitterY = y;
    }

    public void setEmissionAngle(float angle) {
        emissionAngle = angle;
    }

    public void setGlobalRotation(float rotation) {
        globalRotation = rotation;
    }

    public void setGlobalScale(float scale) {
        globalScale = scale;
    }

    /**
     * Starts emitting; particles of an earlier run keep living.
     */
    public void start() {
        started = true;
        emitting = true;
        completeSent = false;
        emittedMillis = 0;
        toEmit = 0;
        loopsDone = 0;
    }

    /**
     * Starts emitting under the name of one effect of the effect's folder ("effect/effect").
     */
    public void start(String effectName) {
        name = effectName;
        start();
    }

    /**
     * Drops every particle and starts again.
     */
    public void restart() {
        aliveCount = 0;
        start();
    }

    /**
     * Ends emission; alive particles finish their life.
     */
    public void stopEmission() {
        if (emitting) {
            emitting = false;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).particleEffectEmissionComplete(this);
            }
        }
    }

    /**
     * Stops the effect at once: no emission, no particles, no more events.
     */
    public void kill() {
        emitting = false;
        started = false;
        aliveCount = 0;
        completeSent = true;
    }

    public void update() {
        if (!started) {
            return;
        }
        float dt = 1f / updateFrequency;
        float dtMillis = dt * 1000f;
        if (bone != null) {
            emitterX = bone.getWorldX();
            emitterY = bone.getWorldY();
        }
        // Move and age the particles; a dead one is replaced by the last alive one.
        for (int i = 0; i < aliveCount; ) {
            age[i] += dtMillis;
            vy[i] += gravity * dt;
            px[i] += vx[i] * dt;
            py[i] += vy[i] * dt;
            if (age[i] >= particleLifeMillis || (collisionAABB != null && collisionAABB.isCollisionWithPoint(px[i], py[i]))) {
                aliveCount--;
                px[i] = px[aliveCount];
                py[i] = py[aliveCount];
                vx[i] = vx[aliveCount];
                vy[i] = vy[aliveCount];
                age[i] = age[aliveCount];
            } else {
                i++;
            }
        }
        if (emitting) {
            toEmit += emissionRate * dt;
            while (toEmit >= 1) {
                toEmit--;
                emit();
            }
            emittedMillis += dtMillis;
            if (emissionMillis >= 0 && emittedMillis >= emissionMillis) {
                loopsDone++;
                if (loopCount >= 0 && loopsDone >= loopCount) {
                    stopEmission();
                } else {
                    emittedMillis = 0;
                }
            }
        }
        if (!emitting && aliveCount == 0 && !completeSent) {
            completeSent = true;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).particleEffectComplete(this);
            }
        }
    }

    private void emit() {
        if (aliveCount >= maxParticles) {
            return;
        }
        double angle = Math.toRadians(emissionAngle + globalRotation + (Math.random() - 0.5) * spreadAngle);
        float s = speed * globalScale;
        int i = aliveCount++;
        px[i] = emitterX;
        py[i] = emitterY;
        vx[i] = (float) Math.cos(angle) * s * scaleX;
        vy[i] = (float) Math.sin(angle) * s * scaleY;
        age[i] = 0;
    }

    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        Bitmap image = bitmap != null ? bitmap : defaultParticleBitmap;
        if (image == null) {
            return;
        }
        for (int i = 0; i < aliveCount; i++) {
            float alpha = 1f - age[i] / particleLifeMillis;
            Bitmap.drawBitmap(g, image, px[i] - cameraPoint.x, py[i] - cameraPoint.y, image.getWidth() / 2f, image.getHeight() / 2f, globalRotation, globalScale * scaleX, globalScale * scaleY, alpha);
        }
    }

    public void deallocate() {
        kill();
        listeners.clear();
        bone = null;
        collisionAABB = null;
        soundIDs = null;
    }
}
