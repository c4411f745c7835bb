/*
 * Keeps up to COUNT bubbles in parallel arrays, with the live ones in the first alive slots.
 * update moves the generator to the bone, ages and lifts each live bubble, and removes expired
 * ones by moving the last live bubble into their slot. It then emits one bubble at the bone when
 * the countdown runs out. paint only reads those slots and draws the shared cached bubble image at
 * each.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Bubbles rising from the "bubbles" bone of an object on a water level (GameObject.createBubblesObj).
 * A bubble leaves the bone every EMIT_FRAMES frames, rises with a little sway and is dropped after
 * LIFE_FRAMES; the generator goes when its object is removed.
 */
public class BubbleGenerator extends Entity {
    private static final int COUNT = 12;
    private static final int EMIT_FRAMES = 20;
    private static final int LIFE_FRAMES = 90;

    private GameObject owner;
    private Bone bone;
    private float[] x = new float[COUNT], y = new float[COUNT], scale = new float[COUNT];
    private int[] age = new int[COUNT];
    private int alive;
    private int framesToEmit;

    public BubbleGenerator(GameObject owner, Bone bone) {
        super();
        this.owner = owner;
        this.bone = bone;
        drawOrder = owner.drawOrder + 0.5f;
        name = "bubbles-" + owner.name;
    }

    @Override
    public void update() {
        if (owner.shouldRemove()) {
            setRemove(true);
            return;
        }
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        drawOrder = owner.drawOrder + 0.5f;
        // i advances only when the bubble survives, because a freed slot now holds the former last
        // bubble, which has not been aged yet this frame.
        for (int i = 0; i < alive; ) {
            age[i]++;
            y[i] -= 1.5f;
            // Sway step at age 10 is sin(1.5) * 0.5 ≈ 0.5, and its sign flips about every 21
            // frames (pi / 0.15).
            x[i] += (float) Math.sin(age[i] * 0.15f) * 0.5f;
            if (age[i] >= LIFE_FRAMES) {
                alive--;
                x[i] = x[alive];
                y[i] = y[alive];
                scale[i] = scale[alive];
                age[i] = age[alive];
            } else {
                i++;
            }
        }
        // framesToEmit starts at 0, so the first bubble leaves on the first update. While all
        // slots are full the countdown keeps falling below zero, so a bubble is emitted as soon as
        // one expires.
        if (--framesToEmit <= 0 && alive < COUNT) {
            framesToEmit = EMIT_FRAMES;
            x[alive] = position.x;
            y[alive] = position.y;
            scale[alive] = PlatformService.nextFloat(0.3f, 0.7f);
            age[alive] = 0;
            alive++;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (BitmapCacher.bubble == null) {
            return;
        }
        for (int i = 0; i < alive; i++) {
            Bitmap.drawBitmap(spriteBatch, BitmapCacher.bubble, x[i], y[i], 0, scale[i], scale[i], camPos);
        }
    }

    @Override
    public void onDestroy() {
        owner = null;
        bone = null;
    }

    @Override
    public void resetEntity() {
        alive = 0;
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
}
