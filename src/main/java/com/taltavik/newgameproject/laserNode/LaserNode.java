/*
 * Runs one end of a paired laser: a node whose belongsTo attribute names other nodes becomes their
 * slave, and the master then drives the beam between the two. On each update the master rebuilds
 * the beam's collision quad from both positions. It also cycles the beam with two timers, on when
 * triggerTimer fires and off when laserDurationTimer fires, until a switch takes control. Values
 * come from map attributes, with a shared CSV config loaded once into a static as the fallback.
 * Damage is ignored while the node's beam is off, and destroying either node explodes and removes
 * both, together with the beam.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy
{
    public static ConfigrationAttributes configrationAttributes;
    /**
     * Loads the CSV only while the static is null, so every node shares one instance until
     * _deallocateStatic clears it.
     */
    public static void loadConstantsFromConfig() {
        if (configrationAttributes != null) {
            return;
        }
        configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/laserNode.csv");
    }

    /**
     * Re-entry guard: master and slave deallocate each other, and this flag makes the second call
     * back into this node return at once.
     */
    boolean blockDeallocation = false;

    private boolean isVisible = true;
    private boolean isAnimated = true;
    /**
     * generateSlave sets slaveNode on the master and masterNode on the slave; only a node with a
     * slave runs the timers and updates the beam geometry.
     */
    private LaserNode slaveNode;
    private LaserNode masterNode;
    private LaserBeam laserBeam;

    /**
     * The two timers alternate: while one is active, the other is deactivated.
     */
    private Timer triggerTimer;
    private Timer laserDurationTimer;

    private float laserBeamDuration;
    private float triggerDuration;
    private Bone muzzleBone;
    private AdditiveVFX vfx;
    /**
     * Once a switch sets this, it stays true and the timer cycle no longer toggles the beam.
     */
    private boolean isActivatedBySwitch;
    /**
     * Set on destruction so path following stops.
     */
    private boolean stopMoving = false;
    private VFXData explosionVFXName;
    public static void _deallocateStatic()
    {
        if(configrationAttributes != null)configrationAttributes._deallocateClass();
        configrationAttributes = null;
    }

    public static void _initStatic()
    {
        configrationAttributes = null;
    }

    public LaserNode(EntityMapInfo entityMapInfo)
    {
        super(337, entityMapInfo);

        targetable = false;

        collision = new CollisionAABB(this);
        ((CollisionAABB) collision).setCollisionLayer("enemyLayer");

        loadConstantsFromConfig();

        readAttributes();

        // Sets only the initial look; a node that later becomes a slave is switched to SLAVE in
        // generateSlave.
        if (isAnimated)
        {
            animation.setState(Constants.LASER.MASTER_ANTICIPATION, false, -1);
        }
        else
        {
            animation.setState(Constants.LASER.SLAVE, false, -1);
        }

        currentHP = maxHP;

        // The timers are built after readAttributes so they take the configured durations.
        triggerTimer = new Timer(triggerDuration);
        laserDurationTimer = new Timer(laserBeamDuration);

        rotation = Utility.wrapAngle(rotation);

        // The muzzle bone is the spawn point for the muzzle effect when the beam turns on.
        muzzleBone = animation.skeletonAnimation.skeleton.findBone("B");

        isActivatedBySwitch = false;

        targetable = true;
    }

    @Override
    protected void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
        // Pairing waits until every object exists, so the names in belongsTo can be looked up.
        if(entityMapInfo.attributes.get("belongsTo") != null ) generateSlave();
    }

    @Override
    public void _deallocateClass()
    {
        if (blockDeallocation)
            return;

        blockDeallocation = true;

        if (slaveNode != null) slaveNode._deallocateClass();
        slaveNode = null;

        if (masterNode != null) masterNode._deallocateClass();
        masterNode = null;

        if (laserBeam != null) laserBeam._deallocateClass();
        laserBeam = null;

        if (triggerTimer != null) triggerTimer._deallocateClass();
        triggerTimer = null;

        if (laserDurationTimer != null) laserDurationTimer._deallocateClass();
        laserDurationTimer = null;

        muzzleBone = null;

        if (vfx != null) vfx._deallocateClass();
        vfx = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    private void readAttributes()
    {
        // Each value comes from the map attribute when the key is present, and from the config
        // otherwise.
        maxHP = entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat(entityMapInfo.attributes.get("HP")) : configrationAttributes.maxHP;
        damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat(entityMapInfo.attributes.get("damage")) : configrationAttributes.damage;
        movementSpeed = entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat(entityMapInfo.attributes.get("movespeed")) : configrationAttributes.speed;
        isVisible = Boolean.parseBoolean((entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes : configrationAttributes.config).get("isVisible"));
        // Both durations go through Integer.parseInt, so text that is not a whole number throws
        // NumberFormatException; the result is stored as a float.
        triggerDuration = Integer.parseInt((entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes : configrationAttributes.config).get("triggerTimer"));
        laserBeamDuration = Integer.parseInt((entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes : configrationAttributes.config).get("laserDurationTimer"));
        isAnimated = Boolean.parseBoolean((entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes : configrationAttributes.config).get("isAnimated"));
        // This is the only value with a built-in default when neither the map nor the config
        // supplies it.
        String explosionVFX = entityMapInfo.attributes.containsKey("explosionVFX") ? entityMapInfo.attributes.get("explosionVFX") : configrationAttributes.config.get("explosionVFX", "inAirExplosionBIG");
        explosionVFXName = VFXData.parse(explosionVFX);
    }

    @Override
    protected void paintEnemy(PolygonSpriteBatch ex, Point cameraPoint)
    {
        // Invisible nodes skip the skeleton but still paint their collision shape.
        if (isVisible) EnemyUtils.paintSkeleton(this, ex, cameraPoint);
        collision.paint(ex, cameraPoint);
    }

    @Override
    protected void updateEnemy()
    {
        // Bone following is skipped while a cinematic plays; updateAfterCinematicTimeLineUpdate
        // follows the bone then.
        if(parentBone != null && !isCinematicPlaying){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if(!stopMoving && pathWay != null){
            followPath();
        }

        // A slave faces opposite its master, and a master faces its slave offset by -90 from the
        // line's angle. Example: a slave straight to the right gives angle 0 and rotation -90.
        if(masterNode != null){
            rotation = masterNode.rotation + 180;
        } else if (slaveNode != null) {
            rotation = (float) Utility.getAngleOfLineWithHorizontal(position, slaveNode.position) - 90;
        }

        if (slaveNode != null)
        {
            // update runs before the switch check, so the timer keeps ticking under switch
            // control; only the state change is blocked.
            if (triggerTimer.update(deltaTime) && !isActivatedBySwitch) //Animation trigger
            {
                if (isAnimated)
                {
                    animation.setState(Constants.LASER.MASTER, true, -1);
                    // Adding 90 to the rotation undoes the -90 offset, so the muzzle effect lines
                    // up with the beam.
                    vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, muzzleBone.getWorldX(), muzzleBone.getWorldY(), false, -1, rotation + 90, 0.31f, this);
                }
                else{
                    animation.setState(Constants.LASER.SLAVE, true, -1);
                }

                this.laserBeam.activate(true);
                laserDurationTimer.activate();
                // Hands over to the duration timer; the reverse hand-over happens below.
                triggerTimer.deactivate();
            }

            if (laserDurationTimer.update(deltaTime) && !isActivatedBySwitch)
            {
                if (vfx != null)
                {
                    // Limits the looping muzzle effect to one cycle so that it ends on its own.
                    vfx.animation.setTotalCyclesToComplete(1);
                }
                if (isAnimated)
                {
                    animation.setState(Constants.LASER.MASTER_ANTICIPATION, true, -1);
                }
                else{
                    animation.setState(Constants.LASER.SLAVE, true, -1);
                }
                laserBeam.activate(false);

                laserDurationTimer.deactivate();
                triggerTimer.activate();
            }
            // The quad is rebuilt every frame because either node may move.
            updateCollision();
        }
        animation.updateFrame();
        collision.update();
    }

    @Override
    public void takeDamageEnemy(Entity bullet, float damage)
    {
        // A node whose beam exists but is off ignores damage; without a beam, damage always
        // applies.
        if (laserBeam != null && !laserBeam.isActivated()) return;
        setTintColor(bullet);
        currentHP -= damage;
        if (currentHP <= 0)
        {
            destroyLaserNode();
        }
    }

    /**
     * Explodes this node and its partner; the shouldRemove check inside removeWithExplosion stops
     * double explosions on repeated calls.
     */
    private void destroyLaserNode(){
        removeWithExplosion();
        if(slaveNode != null)slaveNode.removeWithExplosion();
        if(masterNode != null)masterNode.removeWithExplosion();
    }

    private void removeWithExplosion()
    {
        if(shouldRemove())return;

        setRemove(true);
        VFXData.createVFX(explosionVFXName, position.x, position.y,false, 1, 0, 1, false, this, false, null);
        if (vfx != null) vfx.removeAdditiveVFX();
        if (laserBeam != null) laserBeam.setRemove(true);
        // stopMoving halts path following, and breakFromParent detaches the node from any parent.
        stopMoving = true;
        breakFromParent();
    }

    @Override
    protected void onCollisionEnemy(GameObject obj)
    {

    }

    @Override
    public void updateObjectBounds()
    {
        super.updateObjectBounds();
    }

    private void generateSlave()
    {
        // Each comma-separated name must map to a LaserNode, or the cast fails.
        String[] nodesName = Utility.split(entityMapInfo.attributes.get("belongsTo"), ",");

        for (String s : nodesName)
        {
            LaserNode node = (LaserNode) PolygonMap.entityNameTable.get(s);
            // A master takes only one slave; naming a master that already has one raises an error.
            if (node.slaveNode == null)
            {
                node.slaveNode = this;
                // When several names are listed, masterNode ends up as the last one paired.
                this.masterNode = node;
                animation.setState(Constants.LASER.SLAVE, false, -1);
                // The beam's draw order is one below the lower of the two nodes' orders, and lines
                // are drawn only if both nodes are visible.
                node.laserBeam.setDrawOrder((Math.min(node.drawOrder, node.slaveNode.drawOrder)) - 1);
                node.laserBeam.shouldDrawLines(node.isVisible && node.slaveNode.isVisible);
                // The beam joins the entity list only at pairing time; the master then builds its
                // first quad and starts the trigger timer.
                PolygonMap.getInstance().addToEntityList(node.laserBeam);

                node.updateCollision();
                node.triggerTimer.activate();
            }
            else GameError.throwError("Only One slave Allowed for node = " + name);
        }
    }


    private void updateCollision()
    {
        // Equal x values make the slope infinite, and coinciding positions make it NaN.
        float slope = (position.y - slaveNode.position.y) / (position.x - slaveNode.position.x);
        float angleOfPerpendicularWRTX = Utility.getInverseTan(slope);
        int thickness = 8;
        float xOffset = Utility.getSin(angleOfPerpendicularWRTX) * thickness;
        // (-xOffset, yOffset) points perpendicular to the line, so the quad is a band 16 wide
        // around it.
        float yOffset = Utility.getCos(angleOfPerpendicularWRTX) * thickness;

        float[] position = new float[2];
        float[][] vertices = new float[4][2];
        // Corners are relative to this node, whose own offset is zero. Example: a slave 100 to the
        // right at the same y gives slope 0, offsets (0, 8), and corners (0, 8), (0, -8), (100,
        // -8), (100, 8).
        float slavePosX = slaveNode.position.x - this.position.x;
        float slavePosY = slaveNode.position.y - this.position.y;
        float masterPosX = this.position.x - this.position.x;
        float masterPosY = this.position.y - this.position.y;
        vertices[0][0] = masterPosX - xOffset;
        vertices[0][1] = masterPosY + yOffset;
        vertices[1][0] = masterPosX + xOffset;
        vertices[1][1] = masterPosY - yOffset;
        vertices[2][0] = slavePosX + xOffset;
        vertices[2][1] = slavePosY - yOffset;
        vertices[3][0] = slavePosX - xOffset;
        vertices[3][1] = slavePosY + yOffset;

        position[0] = this.position.x;
        position[1] = this.position.y;

        laserBeam.updateLaserBeamCollisionPoly(position, vertices);
        // Passes the live position objects, so the beam follows both nodes between rebuilds.
        laserBeam.setLaserBeamEndPoints(this.position, slaveNode.position);
    }

    @Override
    public void updateFromParent(float earlierParentDx, float earlierParentDy, float parentScale, float parentSin, float parentCos)
    {
        // Saves the current parameters before any of them change.
        saveOldParameters();

        //calculate position of dockers from dx and dy
        this.position.x += earlierParentDx;
        this.position.y += earlierParentDy;

        //calculate rotated position
        float xPos = Utility.getRotatedPointX(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, parentSin, parentCos);
        float yPos = Utility.getRotatedPointY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, parentSin, parentCos);

        //displacement (dx and dy) produced by rotating about the parents anchor
        float rotatedDx = xPos - this.position.x;
        float rotatedDy = yPos - this.position.y;

        //update again this docker with rotated position
        this.position.x += rotatedDx;
        this.position.y += rotatedDy;

        // The node is re-registered in the map grid because its position has changed.
        if(PolygonMap.getInstance() != null && gameObject != null){
            PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
        }
        updateChildren();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate()
    {
        if (parentBone != null)
        {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        // Only the master rebuilds the beam and aims at its slave here; the timers are not
        // advanced during cinematics.
        if (slaveNode != null)
        {
            updateCollision();
            rotation = (float) Utility.getAngleOfLineWithHorizontal(position, slaveNode.position) - 90;
        }
        updateTintColour();
        animation.updateFrame();
        collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] eventDataName, Cinematic parentCinematic)
    {
        // Cinematic events toggle the beam directly and leave isActivatedBySwitch alone, so the
        // timer cycle can toggle it again later.
        if (eventName.equals("activate"))
        {
            if (laserBeam != null) laserBeam.activate(true);
        }
        else if (eventName.equals("deactivate"))
        {
            if (laserBeam != null) laserBeam.activate(false);
        }
    }

    @Override
    protected void onSwitchEvent(Switch_v2 switch1, String event, float value)
    {
        if(event.equals("activate")){
            isActivatedBySwitch = true;
            // A value of 1 turns the beam on, and any other value turns it off.
            if(value == 1){
                if (laserBeam != null)laserBeam.activate(true);
            }
            else{
                if (laserBeam != null)laserBeam.activate(false);
            }
        }
        else if(event.equals("movespeed")){
            movementSpeed = value;
        }
        else if(event.equals("destroy")){
            // A destroy event explodes both paired nodes, just as lethal damage does.
            destroyLaserNode();
        }

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cam)
    {
        return super.areObjectBoundsInsideRect(cam);
    }

    @Override
    public void enemyAnimationStateCompleted(int slotNumber)
    {

    }

    @Override
    public void animationEvent(int state, float trackTime, String event)
    {

    }

    @Override
    public void setOnPlatform(GameObject obj) {

    }
}
