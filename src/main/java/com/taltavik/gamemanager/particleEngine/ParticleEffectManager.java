package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Makes, updates, paints and recycles the particle effects of the game. An effect library is a
 * folder of particle images (loadEffect); an effect is named after its image in that folder, for
 * example library "Images/GameObjects/particleEffects/trail/" and effect "fireGun" use
 * "fireGun.png" there. Destroyed effects go back to a pool and are reused by create.
 */
public class ParticleEffectManager {

    /**
     * Emission length of an effect made by create, per loop.
     */
    private static final int DEFAULT_EMISSION_MILLIS = 1000;

    /**
     * Sound groups by library path + effect name, given to each effect made from it.
     */
    public static DictionaryKeyValue<String, Integer[][]> soundForEffect;

    private static ParticleEffectManager instance;

    java.util.ArrayList<ParticleEffect> activeEffects = new java.util.ArrayList<ParticleEffect>();
    java.util.ArrayList<ParticleEffect> pool = new java.util.ArrayList<ParticleEffect>();
    private DictionaryKeyValue<String, Boolean> loadedLibraries = new DictionaryKeyValue<String, Boolean>();
    private DictionaryKeyValue<String, Bitmap> images = new DictionaryKeyValue<String, Bitmap>();

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public static void initStatic() {
        instance = null;
        soundForEffect = null;
    }

    /**
     * Checks that the effect library exists; a missing library throws a RuntimeException.
     */
    public void loadEffect(String libraryPath) {
        if (loadedLibraries.containsKey(libraryPath)) {
            return;
        }
        FileHandle folder = Gdx.files.internal(libraryPath);
        if (!folder.exists()) {
            throw new RuntimeException("Particle effect library missing: " + libraryPath);
        }
        loadedLibraries.put(libraryPath, Boolean.TRUE);
    }

    /**
     * Makes an effect at (x, y) from a library loaded before. loopCount -1 emits until
     * stopEmission; with start false the effect waits for start().
     */
    public static ParticleEffect create(String libraryPath, String effectName, float x, float y, float angle, int loopCount, float scaleX, float scaleY, Bone bone, boolean start, ParticleEffectEventListener listener) {
        ParticleEffectManager manager = getInstance();
        ParticleEffect effect;
        if (manager.pool.size() > 0) {
            effect = manager.pool.remove(manager.pool.size() - 1);
        } else {
            effect = new ParticleEffect(libraryPath + effectName, DEFAULT_EMISSION_MILLIS);
        }
        effect.reset(libraryPath + effectName, x, y, angle, loopCount, scaleX, scaleY, bone);
        effect.emissionMillis = DEFAULT_EMISSION_MILLIS;
        effect.bitmap = manager.getImage(libraryPath, effectName);
        if (soundForEffect != null) {
            effect.soundIDs = soundForEffect.get(libraryPath + effectName);
        }
        effect.addEventListener(listener);
        manager.activeEffects.add(effect);
        if (start) {
            effect.start();
        }
        return effect;
    }

    private Bitmap getImage(String libraryPath, String effectName) {
        String path = libraryPath + effectName + ".png";
        if (images.containsKey(path)) {
            return images.get(path);
        }
        Bitmap bitmap = null;
        if (loadedLibraries.containsKey(libraryPath) && Gdx.files.internal(path).exists()) {
            bitmap = new Bitmap(path);
        } else {
            Debug.print("Particle image missing: " + path);
        }
        images.put(path, bitmap);
        return bitmap;
    }

    /**
     * Takes the effect out of the updates and keeps it for reuse.
     */
    public static void destroy(ParticleEffect effect) {
        ParticleEffectManager manager = getInstance();
        if (manager.activeEffects.remove(effect)) {
            effect.deallocate();
            manager.pool.add(effect);
        }
    }

    public static void update() {
        if (instance == null) {
            return;
        }
        // A listener may destroy its effect while it is updated, so a copy is walked.
        Object[] effects = instance.activeEffects.toArray();
        for (int i = 0; i < effects.length; i++) {
            ((ParticleEffect) effects[i]).update();
        }
    }

    public static void paint(PolygonSpriteBatch g, Point cameraPoint) {
        if (instance == null) {
            return;
        }
        for (int i = 0; i < instance.activeEffects.size(); i++) {
            instance.activeEffects.get(i).paint(g, cameraPoint);
        }
    }
}
