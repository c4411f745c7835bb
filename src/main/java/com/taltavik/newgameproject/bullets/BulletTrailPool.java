package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;

/**
 * Reuses bitmap trails: createBitmapTrail hands out a free trail set up for the entity (a new one
 * when none is free) and reclaimObject takes it back.
 */
public class BulletTrailPool {
    private static ArrayList<BitmapTrail> freeTrails = new ArrayList<BitmapTrail>();

    public static void initStatics() {
        freeTrails = new ArrayList<BitmapTrail>();
    }

    public static BitmapTrail createBitmapTrail(BulletTrailMetaData metaData, Entity entity) {
        BitmapTrail trail;
        if (freeTrails.size() > 0) {
            trail = freeTrails.elementAt(freeTrails.size() - 1);
            freeTrails.removeElementAt(freeTrails.size() - 1);
        } else {
            trail = new BitmapTrail();
        }
        trail.initialize(metaData, entity);
        return trail;
    }

    public static void reclaimObject(BitmapTrail trail) {
        trail.deallocate();
        freeTrails.addElement(trail);
    }
}
