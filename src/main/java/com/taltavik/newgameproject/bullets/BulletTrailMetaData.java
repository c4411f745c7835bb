package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;

/**
 * How a BitmapTrail looks and what it follows: the trail animation name, the entity (and bone,
 * when given) it trails, how many points it keeps, how many points are added between two frames,
 * its width at the head and its alpha (0 to 255).
 */
public class BulletTrailMetaData {
    public String animationName;
    public Entity entity;
    public int length;
    public int subdivisions;
    public Bone bone;
    public int width = 6;
    public int alpha = 255;

    public BulletTrailMetaData(String animationName, Entity entity, int length, int subdivisions, Bone bone) {
        reinit(animationName, entity, length, subdivisions, bone, width, alpha);
    }

    public BulletTrailMetaData(String animationName, Entity entity, int length, int subdivisions, Bone bone, int width, int alpha) {
        reinit(animationName, entity, length, subdivisions, bone, width, alpha);
    }

    public void reinit(String animationName, Entity entity, int length, int subdivisions, Bone bone, int width, int alpha) {
        this.animationName = animationName;
        this.entity = entity;
        this.length = Math.max(2, length);
        this.subdivisions = subdivisions;
        this.bone = bone;
        this.width = width;
        this.alpha = alpha;
    }

    public void deallocate() {
        entity = null;
        bone = null;
    }
}
