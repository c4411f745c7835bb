package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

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
    public boolean isPlayerBullet;
    public boolean isCritical;
    public boolean isDestroyable;
    /**
     * Set for bullets that update and paint their own skeleton instead of sharing one per state.
     */
    public boolean sharedUpdateDisabled;
    public Entity owner;
    /**
     * Hash of the impact effect from the bullet data; 0 when none.
     */
    public int bulletImpactVFX;
    public VFXData impactVFXData;
    public Bone impactVFXBone;
    public boolean isImpactPlayed;
    /**
     * Objects this bullet has already damaged, by UID, so each is hit once per use.
     */
    public DictionaryKeyValue<Integer, GameObject> damagedObject = new DictionaryKeyValue<Integer, GameObject>();
    private boolean firstHitDone;
    private boolean dieReported;

    public Bullet(int ID, int type) {
        super(ID);
        this.type = type;
        isBullet = true;
        bullet = this;
    }

    protected static void showBulletPoolEmptyMsg(String name) {
        Debug.print(name + " Pool Empty");
    }

    /**
     * Values every bullet of a kind shares, from its config CSV: HP and damage.
     */
    protected void setCommomConfigValues(ConfigrationAttributes config) {
        if (config != null) {
            maxHP = currentHP = config.maxHP;
            damage = config.bulletDamage;
        }
    }

    /**
     * Takes the spawn values of the data: position, velocity direction, scale, rotation, draw
     * order, owner, damage and impact effect.
     */
    protected void readBulletData(BulletData bd) {
        position.set(bd.positionX, bd.positionY);
        velocity.set(bd.velocityX, bd.velocityY);
        setScale(bd.scaleX, bd.scaleY);
        rotation = bd.rotation;
        drawOrder = bd.drawOrder;
        owner = bd.owner;
        damage = bd.damage;
        isPlayerBullet = bd.isPlayerBullet;
        isCritical = bd.takeCritDmgOnly;
        impactVFXData = bd.impactVfxData;
        isImpactPlayed = false;
        firstHitDone = false;
        dieReported = false;
    }

    /**
     * Plays the muzzle effect of the data where the bullet starts.
     */
    protected void postInitialize(BulletData bd) {
        if (bd.muzzleVfxData != null) {
            VFXData.createVFX(bd.muzzleVfxData, position, false, 1, rotation, getScaleX(), false, owner, false, null);
        }
    }

    /**
     * Plays the impact effect once (at the impact bone when the skeleton has one) and removes the
     * bullet.
     */
    public void killBullet() {
        if (impactVFXData != null && !isImpactPlayed) {
            isImpactPlayed = true;
            float x = impactVFXBone != null ? impactVFXBone.getWorldX() : position.x;
            float y = impactVFXBone != null ? impactVFXBone.getWorldY() : position.y;
            VFXData.createVFX(impactVFXData, x, y, false, 1, rotation, getScaleX(), false, null, false, null);
        }
        setRemove(true);
    }

    /**
     * A bullet that has left the object remove rect is removed.
     */
    public void checkForRemove() {
        if (PolygonMap.objectRemoveRect != null && !Utility.isEntityInsideRect(this, PolygonMap.objectRemoveRect)) {
            setRemove(true);
        }
    }

    protected void updateCollision() {
        if (collision != null) {
            collision.update();
        }
    }

    /**
     * Moves with the scrolling of the level (SimpleObject's saved velocity), as VFX do.
     */
    protected void updateWithSimpleObject() {
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().savedVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().savedVelocity.y * deltaTime;
        }
    }

    /**
     * Speeds the fall by gravity, capped at maxVelocityY; translating moves the bullet.
     */
    protected void applyGravity() {
        velocity.y += gravity * deltaTime;
        if (maxVelocityY > 0 && velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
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
        damagedObject.clear();
    }

    @Override
    public void initialize() {
        firstHitDone = false;
    }

    @Override
    public void delayedUpdate() {
    }

    public abstract void updateBullet();

    public abstract void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint);

    public abstract void onCollisionFirstHit(GameObject other);

    public abstract void onCollisionBullet(GameObject other);

    public abstract void onObstacleCollision(GameObject gameObject);

    public abstract void onGroundCollision(Collision groundCollision);

    public abstract void onBulletDie();
}
