package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.LoadResources;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Base of the pooled bullets. type is 1 for a player bullet and 2 for an enemy bullet. The pool
 * size of each bullet class is read from BulletPool.csv ("SimpleClassName;size").
 */
public abstract class Bullet extends GameObject {
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_ENEMY = 2;

    /**
     * Pool sizes by bullet class simple name, from loadBulletPools.
     */
    private static DictionaryKeyValue<String, String> poolSizes;
    private static final String[] BULLET_PACKAGES = {"enemybullets", "playerbullets"};

    public int type;
    private boolean firstHitDone;
    private boolean dieReported;

    public Bullet(int ID, int type) {
        super(ID);
        this.type = type;
        isBullet = true;
    }

    public static void _initStatic() {
        poolSizes = null;
    }

    public static void loadBulletPools(String path) {
        poolSizes = LoadResources.loadCSVFile(path);
    }

    /**
     * Builds the pool of every bullet class BulletPool.csv lists, into that class's static "pool"
     * field, unless it already has one. The classes are looked up by name in the bullet packages,
     * so the list alone decides which bullets exist.
     */
    public static void initCustomBulletPool() {
        if (poolSizes == null) {
            return;
        }
        for (Iterator<String> it = poolSizes.getIterator(); it.moveNext(); ) {
            String name = it.currentElement();
            int size = (int) Float.parseFloat(poolSizes.get(name).trim());
            for (String pkg : BULLET_PACKAGES) {
                try {
                    Class<?> cls = Class.forName(Bullet.class.getPackage().getName() + "." + pkg + "." + name.trim());
                    java.lang.reflect.Field field = cls.getField("pool");
                    if (field.get(null) == null) {
                        ObjectPool pool = new ObjectPool();
                        pool.addToPool(cls, size);
                        field.set(null, pool);
                    }
                    break;
                } catch (ClassNotFoundException e) {
                    // not in this package
                } catch (Exception e) {
                    Debug.print("Error creating bullet pool " + name);
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Deallocates every pooled object of the pool and then the pool itself.
     */
    public static void deallocatePool(ObjectPool pool, Class type) {
        if (pool == null) {
            return;
        }
        Object[] lists = pool.objects.getAllValues();
        for (int i = 0; i < pool.objects.size(); i++) {
            ArrayList list = (ArrayList) lists[i];
            for (int j = 0; j < list.size(); j++) {
                if (list.elementAt(j) != null) {
                    ((Entity) list.elementAt(j))._deallocateClass();
                }
            }
            list.removeAllElements();
        }
        pool._deallocateClass();
    }

    /**
     * Moves the bullet, then ends it on the ground it has hit.
     */
    @Override
    public void update() {
        updateBullet();
        CollisionPoly ground = PolygonMap.getInstance().isCollision(position.x, position.y);
        if (ground != null) {
            onGroundCollision(ground);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        paintBullet(polygonSpriteBatch, cameraPoint);
    }

    /**
     * The first object hit is reported once through onCollisionFirstHit, then every hit through
     * onCollisionBullet; anything that is neither an enemy nor the player (ID 100) is an obstacle
     * and goes to onObstacleCollision instead.
     */
    @Override
    public boolean onCollision(GameObject obj) {
        if (obj.isEnemy || obj.ID == 100) {
            if (!firstHitDone) {
                firstHitDone = true;
                onCollisionFirstHit(obj);
            }
            onCollisionBullet(obj);
        } else {
            onObstacleCollision(obj);
        }
        return false;
    }

    /**
     * onBulletDie runs once per use, when the bullet is first marked for removal.
     */
    @Override
    public void setRemove(boolean remove) {
        if (remove && !dieReported) {
            dieReported = true;
            onBulletDie();
        } else if (!remove) {
            dieReported = false;
        }
        super.setRemove(remove);
    }

    @Override
    public void resetGameObject() {
        firstHitDone = false;
    }

    @Override
    public void initialize() {
        firstHitDone = false;
    }

    public abstract void updateBullet();

    public abstract void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint);

    public abstract void onCollisionFirstHit(GameObject other);

    public abstract void onCollisionBullet(GameObject other);

    public abstract void onObstacleCollision(GameObject gameObject);

    public abstract void onGroundCollision(Collision groundCollision);

    public abstract void onBulletDie();
}
