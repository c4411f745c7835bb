package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Lazily created singleton that runs the enemy bullets outside the map's entity list: it updates
 * and paints them, drops the removed ones, and paints the trails registered for the frame. Bullets
 * of one animation state share one skeleton update per frame: the first bullet of a state registers
 * in updatedAnimationHash (cleared every update) and the others draw from the cached vertices.
 */
public class CustomBulletManager {
    public static CustomBulletManager instance;

    public ArrayList<CustomBullet> customBullets = new ArrayList<CustomBullet>();
    public ArrayList<LaserBeam> playerLaserBeams = new ArrayList<LaserBeam>();
    public DictionaryKeyValue<Integer, CustomBullet> updatedAnimationHash = new DictionaryKeyValue<Integer, CustomBullet>();
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> updatedAnimationHashVerts = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>>();
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> updatedAnimationHashTraingles = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>>();
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> updatedAnimationHashTexture = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>>();
    /**
     * Trail settings by bullet animation state, registered by the first bullet of the state.
     */
    public DictionaryKeyValue<Integer, BulletTrailMetaData> bulletTrailAnimationHash = new DictionaryKeyValue<Integer, BulletTrailMetaData>();
    private ArrayList<Entity> trailDrawList = new ArrayList<Entity>();

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    public ArrayList<CustomBullet> getCustomBullets() {
        return customBullets;
    }

    /**
     * Paints the entity's trail after the bullets this frame.
     */
    public void addToTrailDrawList(Entity entity) {
        trailDrawList.addElement(entity);
    }

    public void update() {
        updatedAnimationHash.clear();
        for (int i = customBullets.size() - 1; i >= 0; i--) {
            CustomBullet bullet = customBullets.elementAt(i);
            if (bullet.shouldRemove()) {
                customBullets.removeElementAt(i);
                bullet.destroy();
            } else {
                bullet.updateEntity();
            }
        }
    }

    public void paint(PolygonSpriteBatch g) {
        PolygonMap map = PolygonMap.getInstance();
        for (int i = 0; i < customBullets.size(); i++) {
            customBullets.elementAt(i).paintEntity(g, map.mapPositionInWorldCordinates);
        }
        for (int i = 0; i < trailDrawList.size(); i++) {
            trailDrawList.elementAt(i).paintTrail(g, map.mapPositionInWorldCordinates);
        }
        trailDrawList.removeAllElements();
    }

    /**
     * Drops every bullet and the per-state caches; the bullets go back to their pool.
     */
    public void clearLists() {
        for (int i = customBullets.size() - 1; i >= 0; i--) {
            customBullets.elementAt(i).destroy();
        }
        customBullets.removeAllElements();
        playerLaserBeams.removeAllElements();
        trailDrawList.removeAllElements();
        updatedAnimationHash.clear();
        updatedAnimationHashVerts.clear();
        updatedAnimationHashTraingles.clear();
        updatedAnimationHashTexture.clear();
        bulletTrailAnimationHash.clear();
    }

    /**
     * Clears the lists when a level is left (pause quit, level clear, game over).
     */
    public void dispose() {
        clearLists();
    }
}
