/*
 * Models an air-strike plane that flies rightward across the level near the top of the camera
 * view, hurting enemies it touches and periodically preparing bomb data. The constructor lazily
 * loads a static config shared by all planes, copies its constants, then runs initialize to set
 * the animation, collision, start position and bomb timer. Each update moves the plane with the
 * player's auto-move, removes it once past the paint rect, pins its height to the camera and calls
 * shoot whenever the timer fires. A static dictionary of already-hit enemies is shared across
 * instances and cleared for each new plane; _initStatic and _deallocateStatic reset that static
 * state.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class AirStrikePlane extends GameObject {
    private Bone shootBone;
    /**
     * Shared by every plane; created on the first construction and released only by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    private float radius;
    private float angle;
    private float bombInterval;
    private BulletData bulletData;
    /**
     * Keyed by UID; holds each enemy already hit so onCollision damages it at most once until the
     * next plane's constructor clears the map.
     */
    public static DictionaryKeyValue<Integer, Entity> airStrikeDamagedObjects;
    private final Player player;
    private final VFXData impactVFXData;
    private Timer bombTimer;
    private NumberPool<Integer> divisions;
    boolean blockDeallocation=false;

    public static void _initStatic(){
        config=null;
        airStrikeDamagedObjects=null;
    }

    public static void _deallocateStatic(){
        if(config!=null) config._deallocateClass();
        config=null;

        if(airStrikeDamagedObjects!=null)
        {
            Iterator<Integer> iterator=airStrikeDamagedObjects.getIterator();

            while(iterator.moveNext())
            {
                // The recorded entities are deallocated here, not merely dropped from the map.
                if(airStrikeDamagedObjects.get(iterator.currentElement())!=null) airStrikeDamagedObjects.get(iterator.currentElement())._deallocateClass();
            }
            airStrikeDamagedObjects.clear();
        }
        airStrikeDamagedObjects=null;
    }
    public void _deallocateClass(){
        // Blocks re-entry while deallocation is in progress; the flag is reset at the end so a
        // later call runs again.
        if(blockDeallocation) return;
        blockDeallocation=true;
        if(bulletData!=null) bulletData._deallocateClass();
        bulletData=null;
        if(bombTimer!=null)bombTimer._deallocateClass();
        bombTimer=null;
        shootBone=null;
        super._deallocateClass();
        blockDeallocation=false;
    }

    public AirStrikePlane(Player player) {
        super(312);
        this.player = player;
        BitmapCacher.loadAirStrikePlane();
        // Must precede initialize, which reads movementSpeed and bombInterval set here.
        loadConstantsFromConfig();
        initialize();
        updateObjectBounds();
        // Drawn two layers above the primary player.
        drawOrder = ViewGameplay.playerQuery.getPrimaryPlayer().drawOrder + 2;
        if (airStrikeDamagedObjects == null)
            airStrikeDamagedObjects = new DictionaryKeyValue<>();
        // Cleared even when the map already exists, so enemies hit by an earlier plane can be
        // damaged again.
        airStrikeDamagedObjects.clear();
        impactVFXData = VFXData.parse(config.config.get("impactVFX"));
        // Ten equal slices of the camera width; shoot picks one at random as the bomb's target.
        divisions = new NumberPool<>(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
    }

    private void loadConstantsFromConfig() {
        if (config == null) {
            // Path comes from the class's simple name, giving
            // "Configs/GameObjects/Player/AirStrikePlane.csv".
            String filepath = "Configs/GameObjects/Player/" + AirStrikePlane.class.getSimpleName() + ".csv";
            config = new ConfigrationAttributes(filepath);
        }
        maxHP = config.maxHP;
        currentHP = maxHP;
        bombInterval = config.timeInterval;
        movementSpeed = config.speed;
    }

    public void initialize() {
        animation.setState(Constants.AIR_STRIKER.FLY, false, -1);
        animation.skeletonAnimation.skeleton.setFlipX(true);
        this.shootBone = animation.skeletonAnimation.skeleton.findBone("explosionBone1");
        this.collision = new CollisionAABB(this);
        this.collision.setCollisionLayer("bulletIgnorePlatform");
        // Starts at the left edge of the paint rect.
        this.position.x = PolygonMap.paintRect.getX();
        this.position.y = CameraController.getCameraRectY() - CameraController.getCameraRectHeight() * 0.15f;
        this.velocity.x = movementSpeed;
        this.velocity.y = 1;
        this.angle = 0;
        this.radius = 100;
        (bombTimer = new Timer(bombInterval)).activate();
        bulletData = new BulletData();
    }


    @Override
    public boolean onCollision(GameObject otherGameObject) {
        // Non-enemies are ignored, and a UID already in the map is not damaged again.
        if (otherGameObject.isEnemy && airStrikeDamagedObjects.get(otherGameObject.getUID()) == null) {
            airStrikeDamagedObjects.put(otherGameObject.getUID(), otherGameObject);
            otherGameObject.takeDamage(this, 2);
        }
        return false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }


    private void shoot() {
        // Start x is random across the camera, start y sits half the animation height from the
        // shoot bone.
        float x1 = PlatformService.nextFloat(CameraController.getCameraRectLeft(), CameraController.getCameraRectRight());
        float y1 = shootBone.getWorldY() + animation.getHeight() / 2;
        float index = divisions.getRandomElement();
        // index is a float, so the division is fractional: with camera left 0, width 1000 and
        // index 3, x2 is 200, x3 is 300 and the aim point x4 is 250.
        float x2 = CameraController.getCameraRectLeft() + CameraController.getCameraRectWidth() * ((index - 1) / 10);
        float x3 = CameraController.getCameraRectLeft() + CameraController.getCameraRectWidth() * (index / 10);
        float x4 = (x2 + x3) / 2;
        float y4 = CameraController.getCameraRectBottom() - CameraController.getCameraRectHeight() * 0.1f;
        // The aim angle is truncated to whole units before the direction is computed.
        int angle = (int) (Utility.getAngleOfLineWithHorizontal(x1, y1, x4, y4));
        bulletData.setBulletdata(x1, y1, 1, 1, 2, 2, 0, 2, false, drawOrder - 1);
        // Velocity is the unit direction (cos, -sin) of that angle; rotation is offset by 180 from
        // it.
        float x = Utility.getCos(angle);
        float y = -Utility.getSin(angle);
        bulletData.velocityX = x;
        bulletData.velocityY = y;
        bulletData.rotation = (float) angle - 180;
        bulletData.impactVfxData = impactVFXData;
    }

    @Override
    public void update() {
        if (player.isAutoMove) {
            // Adds the player's auto-move on top of the regular x update done by
            // GameObjectUtils.updateXposition below.
            this.position.x += (player.autoMoveVelocity * deltaTime);
        }
        // Removed only after passing the paint rect's right edge by its own width, so it leaves
        // fully off-map.
        if (this.position.x > PolygonMap.paintRect.getRight() + animation.getWidth()) {
            setRemove(true);
        }
        angle += 1.5f;
        // Height is re-pinned every frame to 5% of the camera height from the camera's y,
        // overriding the 15% start value and velocity.y.
        position.y = (float) (CameraController.getCameraRectY() - CameraController.getCameraRectHeight() * 0.05);
        GameObjectUtils.updateXposition(this);

        if (bombTimer.update(deltaTime)) {
            shoot();
        }
        this.animation.updateFrame();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch pbs, Point cords) {
        collision.paint(pbs, cords);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }
}
