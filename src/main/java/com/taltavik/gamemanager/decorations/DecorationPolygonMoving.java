/*
 * Moves a polygon decoration and keeps its linked collision polygon, riders and sound in step with
 * it. Each update records the start-of-frame position, runs the base update and may pin the
 * decoration to the camera, scaled by zoom. It then applies one of several rotation modes,
 * advances along an optional PathWay and carries any players standing on the collision polygon.
 * Last it syncs that polygon and plays or stops a sound on screen enter or exit or on switches.
 * When pathfinding is enabled it builds a sheared, rotated lattice of cell centres for AStarV2 and
 * publishes itself in the static gridDeco. Such a grid decoration then paints only its debug grid.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {
    /**
     * Default cell size in pixels for the pathfinding lattice; copied into cellWidth and
     * cellHeight.
     */
    public static final int CELL_HEIGHT = 90;
    public static final int CELL_WIDTH = 90;

    /*Linked Entities*/
    public CollisionPoly platformCollision;

    /*flags*/
    private boolean isInsideScreen;
    /**
     * When set, updateFromParent ignores the parent's translation on this axis, but still rotates
     * the position around the parent.
     */
    public boolean staticX;
    public boolean staticY;

    /**
     * A train ignores updateFromParent entirely, so parent motion never reaches it.
     */
    public boolean isTrain;

    /**
     * Zeroes the parent's rotation delta in updateFromParent, so own rotation is kept while the
     * position still orbits the parent.
     */
    public boolean dontRotateWithParent;

    /*Follow Camera*/
    private static final String FOLLOW_CAMERA = "followCamera";
    /**
     * Read from the map attribute and switchable at runtime through a string switch event with the
     * same attribute name.
     */
    private boolean followCamera;
    private boolean followCameraX;
    private boolean followCameraY;
    /**
     * Camera centre minus position, captured once by setInitialValues and rescaled by the zoom
     * ratio every following frame.
     */
    private float originalDistanceY;
    private float originalDistanceX;
    /**
     * Camera size at capture time; zero doubles as the not-yet-captured marker.
     */
    private float camOriginalWd;
    private float camOriginalHt;

    /**
     * Counts frames while a sound instance exists; the volume is refreshed on every 31st frame.
     */
    private int frameCounter;
    /**
     * -1 means no sound instance has been started yet.
     */
    private long soundInstanceID = -1;
    /**
     * Set when the sound was stopped because the effective volume hit zero or on sleep, so a
     * looping sound can restart when volume returns.
     */
    boolean soundAutoSwitchedOff;

    /*Interactions*/
    private int playType;
    /**
     * STOP_TYPE_SCREEN_EXIT or STOP_TYPE_SWITCH, chosen from the soundStopType attribute.
     */
    private int stopType;
    private int PLAY_TYPE_SCREEN_ENTER = 1;
    private int PLAY_TYPE_SWITCH = 2;
    private int STOP_TYPE_SCREEN_EXIT = 1;
    private int STOP_TYPE_SWITCH = 2;
    private int cellWidth = CELL_WIDTH;
    private int cellHeight = CELL_HEIGHT;

    /*Sound attributes*/
    private int soundID;
    /**
     * -1 requests looping playback; other values are passed nowhere but this comparison.
     */
    private int soundLoopCount;
    private float soundVolume;
    private float soundPitch;
    /**
     * Exists only when soundPlayDelayTime is non-zero; playSoundEvent then arms it instead of
     * playing at once.
     */
    private Timer playDelayTimer;

    /*Movement Attributes*/
    public Point resetPoint = new Point();
    /**
     * Per-second displacement, speed times velocity; movePoly scales it by deltaTime.
     */
    private float decoPolyMoveX;
    private float decoPolyMoveY;
    /**
     * Set while a UV timeline scrolls the texture with the map; paint then requests high-precision
     * rendering.
     */
    boolean isBgScrollingWater;
    /**
     * Rotation at the start of the frame; rotation minus preRotation is the tilt applied to
     * standing players.
     */
    private float preRotation;


    /**
     * Passed to pathWay.update every frame and compared with PathWay.FOLLOW_ONCE in initialize.
     */
    private int pathType;

    /**
     * Position at the start of the frame; the difference to the current position drives the
     * collision shift and player carrying.
     */
    private float oldPosX;
    private float oldPosY;

    /*Rotation attributes*/
    private Timer stopRotationTimer;
    /**
     * Non-zero selects the timed, flipping ping-pong mode.
     */
    private int stopForSec;
    /**
     * 1 is ping-pong, 2 rotates once, 4 aligns with path motion when a path exists, and any other
     * value loops.
     */
    private int rotateType;
    public int startAngle;
    public int destinationAngle;
    /**
     * Rotation pauses while the wrapped angle lies within one step after a multiple of this
     * interval.
     */
    public float stopAngleInterVals;
    public float angularVelocity;
    /**
     * Enabled by a maxAngle switch value other than -999; rotateOnce then clamps at maxAngle.
     */
    private boolean stopAtMaxAngle;
    private int maxAngle; //maximum angle this platform can rotate till.
    /**
     * Rotation restored by resetEntity.
     */
    public float resetRot;
    /**
     * The most recently constructed decoration with a pathfinding grid; each such construction
     * overwrites it.
     */
    public static DecorationPolygonMoving gridDeco;

    /**
     * Sets the platform ID, loads sound settings and registers as a camera listener only when
     * following is on. It builds the pathfinding grid when requested.
     */
    public DecorationPolygonMoving(EntityMapInfo eInfo) {
        super(eInfo);
        ID = Constants.PLATFORM_ID;
        isInsideScreen = false;
        setSoundAttributes(eInfo);

        //follow camera
        followCamera = Boolean.parseBoolean(eInfo.attributes.get(FOLLOW_CAMERA, "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean(eInfo.attributes.get("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean(eInfo.attributes.get("followCameraY", "true"));
            CameraController.addEventListener(this);
        }


        // The grid is built when enablePathFinding is true or the name contains ri_terrain in any
        // letter case.
        if (Boolean.parseBoolean(entityMapInfo.attributes.get("enablePathFinding","false")) || name.toLowerCase().contains("ri_terrain")) {
            gridDeco=this;

            // Integer division drops partial cells: a bounds width of 500 gives 500/90 = 5
            // columns.
            int width = (int) Math.abs(left - right);
            int height = (int) Math.abs(top - bottom);

            numberCellsX = width / cellWidth;
            numberCellsY = height / cellHeight;

            // Both arrays use index i + j*numberCellsX, i being the column and j the row.
            discarded= new boolean[numberCellsX*numberCellsY];

            grids = new Point[numberCellsX * numberCellsY];
            Point[] temp = new Point[numberCellsX * numberCellsY];

            for (int i = 0; i < numberCellsX; i++) {
                for (int j = 0; j < numberCellsY; j++) {

                    // The first cell's centre is the pivot for the lattice rotation and the base
                    // of all offsets.
                    float originalCentreX=left+(cellWidth/2);
                    float originalCentreY=top+(cellHeight/2);
                    // These fields are rewritten with the same values on every iteration;
                    // getCellForPoint depends on them to invert the layout.
                    offsetX=49f;
                    angle=-30;

                    // Each row j is shifted left by j*offsetX, shearing the lattice. For i=2, j=1
                    // the point is centre + (180 - 49, 90) = centre + (131, 90) before rotation.
                    float offsetCentreX = originalCentreX+ (i * cellWidth);
                    float offsetCentreY = originalCentreY + (j * cellHeight);
                    offsetCentreX=offsetCentreX-(j*offsetX);


                    // Rotated centres go to grids as world positions for blocking and drawing. The
                    // unrotated sheared centres go to temp, and both are handed to AStarV2.
                    float rotatedCentreX = Utility.getRotatedScaledPointX(originalCentreX, originalCentreY, offsetCentreX, offsetCentreY, angle, 1.0f, (1.0f));
                    float rotatedCentreY = Utility.getRotatedScaledPointY(originalCentreX, originalCentreY, offsetCentreX, offsetCentreY, angle, 1.0f, (1.0f));

                    grids[i+j*numberCellsX]=new Point(rotatedCentreX, rotatedCentreY);
                    discarded[i+j*(numberCellsX)]=false;

                    temp[j*numberCellsX+i]=new Point(offsetCentreX,offsetCentreY);
                }
            }
            astarV2 = new AStarV2(grids, temp, numberCellsX, numberCellsY,this);
        }
    }

    /*Following is AStar Code*/
    public Point[] grids;
    public AStarV2 astarV2;
    public boolean[] discarded;
    /**
     * Marks each cell whose world centre hits a GridBlocker, CafeTable or PolygonMap grid blocker.
     * It only sets flags to true and never clears them, so repeated calls accumulate blocks. Does
     * nothing without a grid.
     */
    public void checkGridToBlock(){
        if(grids==null)return;
        for (int i=0;i<numberCellsX;i++){
            for (int j=0;j<numberCellsY;j++){

                float originalX=grids[i+j*(numberCellsX)].x;
                float originalY=grids[i+j*(numberCellsX)].y;
                int index=i+j*(numberCellsX);
                boolean isCollision= GridBlocker.isCollision(originalX,originalY);
                if(!isCollision)isCollision= CafeTable.isCollisionForGrid(originalX,originalY);
                if(!isCollision)isCollision= CafeTable.isCollisionForGrid(originalX,originalY);
                if(!isCollision)isCollision=PolygonMap.getInstance().isCollision_GridBlocked(originalX,originalY);

                if(isCollision){
                    discarded[i+j*(numberCellsX)]=true;
                }
            }
        }
    }

    /**
     * Inverts the lattice layout: it rotates the point back by -angle around the first cell
     * centre, takes the row from y and undoes the row shear by adding j*offsetX. For a point at
     * unrotated centre + (131, 90), y gives 135/90 = row 1 and x gives (176 + 49)/90 = column 2.
     * The result is not range-checked.
     */
    public int getCellForPoint(float x,float y){
        float originalCentreX=left+(cellWidth/2);
        float originalCentreY=top+(cellHeight/2);


        float rotatedX = Utility.getRotatedScaledPointX(originalCentreX, originalCentreY, x, y, -angle, 1.0f, (1.0f));
        float rotatedY= Utility.getRotatedScaledPointY(originalCentreX, originalCentreY, x, y, -angle, 1.0f, (1.0f));

        int j=(int) ((rotatedY-top)/cellHeight);
        int i=(int) ((rotatedX+ j *offsetX-left)/cellWidth);


        return i+ j *(numberCellsX);
    }

    private float offsetX;//in px
    private int numberCellsX;
    private int numberCellsY;
    private int angle;//in deg

    /**
     * Re-entry guard while linked objects and the base class are released; it is cleared at the
     * end.
     */
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (platformCollision != null) {
            platformCollision._deallocateClass();
        }
        platformCollision = null;

        if (resetPoint != null) resetPoint._deallocateClass();
        resetPoint = null;

        if (stopRotationTimer != null) {
            stopRotationTimer._deallocateClass();
        }
        stopRotationTimer = null;

        if (playDelayTimer != null) playDelayTimer._deallocateClass();
        playDelayTimer = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    /**
     * Without a soundPath nothing is configured and soundID stays 0. The path's hash becomes the
     * id registered with SoundManager. Only the exact values enterScreen and exitScreen select
     * screen-driven play or stop; anything else means switch-driven. Malformed numbers throw
     * NumberFormatException.
     */
    private void setSoundAttributes(EntityMapInfo eInfo) {
        String soundPath = eInfo.attributes.get("soundPath");
        if (soundPath == null) return;
        soundID = PlatformService.getHashCode(soundPath);
        SoundManager.add(soundID, soundPath);
        playType = eInfo.attributes.get("soundPlayType", "switch").equals("enterScreen") ? PLAY_TYPE_SCREEN_ENTER : PLAY_TYPE_SWITCH;
        stopType = eInfo.attributes.get("soundStopType", "switch").equals("exitScreen") ? STOP_TYPE_SCREEN_EXIT : STOP_TYPE_SWITCH;
        soundLoopCount = Integer.parseInt(eInfo.attributes.get("soundLoopCount", "1"));
        soundVolume = Float.parseFloat(eInfo.attributes.get("soundVolume", "1"));
        soundPitch = Float.parseFloat(eInfo.attributes.get("soundPitch", "0"));

        float delay = Float.parseFloat(eInfo.attributes.get("soundPlayDelayTime", "0"));

        if (delay != 0) playDelayTimer = new Timer(delay);
    }

    public void setOldPos(float x, float y) {
        oldPosX = x;
        oldPosY = y;
    }

    public void getX(){}
    public void getY(){}

    /**
     * saveOldParameters runs before moving, so children updated at the end see the change from the
     * saved state. Rotation, position and collision go back to their reset values, and the path
     * restarts from here.
     */
    public void resetEntity() {
        saveOldParameters();
        rotation = resetRot;
        position.x = resetPoint.x;
        position.y = resetPoint.y;
        if (platformCollision != null) {
            platformCollision.setPosition(position.x, position.y);
        }

        if (pathWay != null) {
            pathWay.setInitialAttributes(this, -1);
        }
        updateChildren();
    }

    /**
     * oldPos is captured before any movement, so later deltas include this frame's camera follow
     * and path motion.
     */
    public void update() {
        oldPosX = position.x;
        oldPosY = position.y;
        super.update();
        // Following is skipped under manual camera control. Example: a captured distance of 200
        // with camera width going from 1000 to 1500 gives ratio 1.5, so position.x = centreX -
        // 300.
        if (followCamera && !CameraController.isManualControl()) {
            setInitialValues();
            if (followCameraX) {
                float newCamWd = CameraController.getCameraRectWidth();
                float ratio = newCamWd / camOriginalWd;
                float newDisX = originalDistanceX * ratio;
                position.x = CameraController.getCameraCenterX() - newDisX;
            }
            if (followCameraY) {
                float newCamHt = CameraController.getCameraRectHeight();
                float ratio = newCamHt / camOriginalHt;
                float newDisY = originalDistanceY * ratio;
                position.y = CameraController.getCameraCenterY() - newDisY;
            }
        }
        // Rotation runs first so rotateWhileFollowing can record preRotation before anything else
        // changes rotation.
        rotateWhileFollowing();
        followPath();
        applySpeedToPlayer();
        updatePlatformCollision();
        checkForSoundEvent();
        checkForScreenEvents();
    }


    /**
     * Captures lazily on the first following frame; if the camera size reads zero, capture is
     * retried on the next frame.
     */
    private void setInitialValues() {
        if (camOriginalHt == 0) {
            camOriginalHt = CameraController.getCameraRectHeight();
            originalDistanceY = CameraController.getCameraCenterY() - position.y;
        }
        if (camOriginalWd == 0) {
            camOriginalWd = CameraController.getCameraRectWidth();
            originalDistanceX = CameraController.getCameraCenterX() - position.x;
        }
    }

    /**
     * The delay timer fires once and is deactivated; playSoundEvent re-arms it.
     */
    private void checkForSoundEvent() {
        //play
        if (playDelayTimer != null && playDelayTimer.update(deltaTime)) {
            playDelayTimer.deactivate();
            playSound();
        }

        if (soundInstanceID != -1) {
            frameCounter++;
            if (frameCounter > 30) {
                updateSoundVolume();
                frameCounter = 0;
            }
            // A looping sound that was auto-stopped restarts as soon as the effective volume is
            // positive again.
            if (soundAutoSwitchedOff && soundLoopCount == -1 && volume * soundVolume > 0) {
                playSoundEvent();
                soundAutoSwitchedOff = false;
            }
        }
    }

    /**
     * The effective volume is the entity volume times soundVolume; at zero the instance is stopped
     * and flagged as auto-off.
     */
    private void updateSoundVolume() {
        Sound sound = SoundManager.get(soundID);
        if (sound == null || !sound.isPlaying(soundInstanceID)) return;
        sound.setVolume(soundInstanceID, volume * soundVolume);
        if (volume * soundVolume <= 0) {
            stopSound();
            soundAutoSwitchedOff = true;
        }
    }

    /**
     * Edge-triggered against PolygonMap.paintRect: enter and exit handlers run only on
     * transitions, not every frame inside or outside.
     */
    private void checkForScreenEvents() {
        if (isInsideScreen) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                onScreenExit();
                isInsideScreen = false;
            }

        } else {
            if (areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                onScreenEnter();
                isInsideScreen = true;
            }
        }
    }

    private void onScreenEnter() {
        if (playType == PLAY_TYPE_SCREEN_ENTER) {
            playSoundEvent();
        }
    }

    private void onScreenExit() {
        if (stopType == STOP_TYPE_SCREEN_EXIT) {
            stopSound();
        }
    }

    /**
     * Arguments are per-second amounts; multiplying by deltaTime makes motion frame-rate
     * independent.
     */
    public void movePoly(float xDiff, float yDiff) {
        position.x += xDiff * deltaTime;
        position.y += yDiff * deltaTime;
        updateBounds();
    }

    /**
     * The bounds entries are offsets from position, stored as left, top, right, bottom. When a
     * collision polygon exists its box overrides the result.
     */
    private void updateBounds() {
        // Only prints a diagnostic; execution continues.
        if(position==null||bounds==null)Debug.print("nullPointer: "+this+", pos: "+position+", bounds: "+bounds,(short)1);
        if (bounds == null) { //bounds not initialized, use a fixed box around the position
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            //update entity bounds
            left = (position.x + bounds[0]);
            right = (position.x + bounds[2]);
            top = (position.y + bounds[1]);
            bottom = (position.y + bounds[3]);
        }

        //update platform bounds
        if (platformCollision != null) {
            left = platformCollision.left;
            right = platformCollision.right;
            top = platformCollision.top;
            bottom = platformCollision.bottom;
        }
    }

    /**
     * preRotation is saved before the selected mode changes rotation for this frame.
     */
    private void rotateWhileFollowing() {
        preRotation = rotation;
        if (rotateType == 1) {
            rotatePingPong();
        } else if (rotateType == 2) {
            rotateOnce();
        } else if (rotateType == 4 && pathWay != null) {
            rotateAccordingToPath();
        } else {
            rotateLoop();
        }
    }


    /**
     * Flagging auto-off lets a looping sound resume through checkForSoundEvent once volume is
     * positive.
     */
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (SoundManager.isPlaying(soundID, soundInstanceID)) {
            stopSound();
            soundAutoSwitchedOff = true;
        }
    }

    /**
     * Rotation freezes while the timer is active, the wrapped angle is within one step past a
     * multiple of stopAngleInterVals and the timer has not expired. With interval 90, step 2 and
     * angle 91, 91 % 90 = 1 < 2, so it pauses. Needs setStopRotationTimer first.
     */
    private void rotateLoop() {
        float rotation1 = Utility.wrapAngle(rotation);
        if (stopRotationTimer.isActive() && rotation1 % stopAngleInterVals < Math.abs(angularVelocity) && !stopRotationTimer.update(deltaTime))
            return;
        rotation += angularVelocity;
    }

    /**
     * Targets a heading from the velocity and eases 5% of the gap per frame. Pure vertical motion
     * targets 90 when velocity.y <= 0 and -90 otherwise. Velocity (1, 1) gives 45, negated to -45
     * because both signs match. A gap over 180 lowers the target by 360.
     */
    private void rotateAccordingToPath() {
        float destAngle = 0;
        if (velocity.x == 0) {
            if (velocity.y <= 0) destAngle = 90;
            else destAngle = -90;
        } else {
            destAngle = Utility.getInverseTan(Math.abs(velocity.y / velocity.x));
            if (velocity.x * velocity.y > 0) destAngle = -destAngle;
            if (Math.abs(rotation - destAngle) > 180) destAngle -= 360;
        }
        rotation = Utility.lerp(rotation, destAngle, 0.05f);
    }

    /**
     * Stops by zeroing angularVelocity, either clamped at maxAngle (compared with unwrapped
     * rotation) or within one step of destinationAngle (compared with the wrapped angle).
     */
    private void rotateOnce() {
        float rotation1 = Utility.wrapAngle(rotation);
        if (stopRotationTimer.isActive() && rotation1 % stopAngleInterVals < Math.abs(angularVelocity) && !stopRotationTimer.update(deltaTime))
            return;
        rotation += angularVelocity;
        float wrappedAngle = Utility.wrapAngle(rotation);
        if (stopAtMaxAngle && ((rotation <= maxAngle && angularVelocity < 0) || (rotation > maxAngle && angularVelocity > 0))) {
            rotation = maxAngle;
            angularVelocity = 0;
        }
        if (Utility.getCircularDistance(wrappedAngle, destinationAngle) < Math.abs(angularVelocity))
            angularVelocity = 0;
    }

    /**
     * A non-zero pause length selects the timed variant.
     */
    private void rotatePingPong() {
        if(stopForSec != 0)
        {
            pingPongFlippingRotation();
        }
        else
        {
            pingPongNormalRotation();
        }
    }

    /**
     * On reaching the destination within one step, start and destination swap and the direction
     * reverses. startAngle becomes the truncated angle actually reached.
     */
    private void pingPongFlippingRotation() {
        float rotation1 = Utility.wrapAngle(rotation);
        if (stopRotationTimer.isActive() && rotation1 % stopAngleInterVals < Math.abs(angularVelocity) && !stopRotationTimer.update(deltaTime))
            return;
        rotation += angularVelocity;
        float wrappedAngle = Utility.wrapAngle(rotation);
        if (Utility.getCircularDistance(wrappedAngle, destinationAngle) < Math.abs(angularVelocity)) {

            destinationAngle = startAngle;
            startAngle = (int) wrappedAngle;
            angularVelocity = -angularVelocity;

        }
    }

    /**
     * Flips only on a frame where the truncated wrapped angle equals destinationAngle exactly.
     * With start 0, destination 45 and step 1 it turns back at 45.
     */
    private void pingPongNormalRotation()
    {
        rotation += angularVelocity;
        int wrappedAngle = (int) Utility.wrapAngle(rotation);
        if (wrappedAngle == destinationAngle) {
            destinationAngle = startAngle;
            startAngle = wrappedAngle;
            angularVelocity = -angularVelocity;
        }

    }

    /**
     * Shifts by this frame's displacement, then rotates the polygon around the position.
     */
    public void updatePlatformCollision() {
        if (platformCollision != null) {
            platformCollision.shiftPosition(position.x - oldPosX, position.y - oldPosY);
            platformCollision.rotate(position, rotation);
        }
    }

    /**
     * Places the collision polygon at an absolute position rather than shifting it.
     */
    public void updatePlatformCollision(float prevPosX, float prevPosY) {
        if (platformCollision != null) {
            platformCollision.setPosition(prevPosX, prevPosY);
        }
    }

    /**
     * Links the collider back to this decoration and marks it as moving. moveEnemy comes from the
     * entity attribute and defaults to true.
     */
    public void setPlatformCollider(CollisionPoly platformCollider) {
        platformCollision = platformCollider;
        platformCollider.ownerDecoration = this;
        platformCollision.isMovingCollision = true;
        platformCollision.colliderProperties |= CollisionPoly.MOVING_COLLISION_POLY;
        platformCollision.moveEnemy = Boolean.parseBoolean(entityMapInfo.attributes.get("moveEnemy","true"));
    }

    /**
     * pathWay.update returns the new velocity; without a path the existing velocity still moves
     * the decoration.
     */
    private void followPath() {
        if (pathWay != null) {
            velocity = pathWay.update(position, velocity, movementSpeed, pathType);
        }
        updatingPosition();
    }

    private void updatingPosition() {
        // Speed 120 with velocity (0.6, 0.8) gives (72, 96) per second, or (36, 48) when deltaTime
        // is 0.5.
        decoPolyMoveX = movementSpeed * velocity.x;
        decoPolyMoveY = movementSpeed * velocity.y;
        movePoly(decoPolyMoveX, decoPolyMoveY);
    }

    public void setRotationType(int type) {
        rotateType = type;
    }

    public void setMovementSpeed(float velocity) {
        movementSpeed = velocity;
    }


    /**
     * Angles are truncated to int; 44.9 becomes 44.
     */
    public void setRotationParameters(float startAngle, float destinationAngle, float angularVelocity) {
        this.startAngle = (int) startAngle;
        this.destinationAngle = (int) destinationAngle;
        this.angularVelocity = angularVelocity;
    }

    /**
     * Creates and activates the pause timer that the loop, once and flipping rotation modes read.
     */
    public void setStopRotationTimer(int stopForSec) {
        this.stopForSec = stopForSec;
        stopRotationTimer = new Timer(stopForSec);
        stopRotationTimer.activate();
    }


    @Override
    public void updateFromParent(float deltaPosX, float deltaPosY, float deltaRotation, float parentRotation, float scale) {
        if(isTrain)return;

        float xDiff, yDiff;
        if (staticX) xDiff = 0;
        else xDiff = deltaPosX;

        if (staticY) yDiff = 0;
        else yDiff = deltaPosY;
        saveOldParameters();
        position.x += xDiff;
        position.y += yDiff;

        float currentXVector = Utility.getRotatedPointX(parent.position.x, parent.position.y, position.x, position.y, parentRotation, scale);
        float currentYVector = Utility.getRotatedPointY(parent.position.x, parent.position.y, position.x, position.y, parentRotation, scale);
        position.x = currentXVector;
        position.y = currentYVector;

        float xDiff1 = position.x - oldX;
        float yDiff1 = position.y - oldY;
        left += xDiff1;
        right += xDiff1;
        top += yDiff1;
        bottom += yDiff1;
        orignalLeft += xDiff1;
        orignalRight += xDiff1;
        orignalTop += yDiff1;
        orignalBottom += yDiff1;
        if (platformCollision != null) {
            platformCollision.shiftPosition(xDiff1, yDiff1);
        }
        if (dontRotateWithParent) deltaRotation = 0;
        rotation += deltaRotation;
        if (platformCollision != null) {
            platformCollision.rotate(position, rotation);
        }

        applyParentChangesToPlayer(xDiff1, yDiff1, deltaRotation);

        updateChildren();

        // Re-registering keeps the spatial cell lookup consistent with the new position.
        if(PolygonMap.getInstance() != null)
        {
            if(gameObject != null)
            {
                PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);
            }
        }
    }

    private void applySpeedToPlayer() {
        if (platformCollision != null && platformCollision.playersStandingOn.size() > 0) {
            Iterator<Player> i = platformCollision.playersStandingOn.getIterator();
            while (i.moveNext()) {
                applySpeedToEachPlayer(i.currentElement());
            }
        }
    }

    private void applySpeedToEachPlayer(Player player) {
        // Riders are not carried in a frame where position.y grew by more than the player's
        // maxVelocityY.
        if (position.y - oldPosY > player.maxVelocityY) return;
        // The player gets the frame translation and is then rotated around the platform position
        // by this frame's tilt. The pivot point is offset by half the collision height and the
        // offset is removed when writing back.
        float currentPlayerXVector = player.position.x + (position.x - oldPosX);
        float currentPlayerYVector = player.position.y + (position.y - oldPosY) + player.collision.getHeight() / 2;

        float playerTilt = rotation - preRotation; //platform tilt
        float playerTiltX = Utility.getRotatedPointX(position.x, position.y, currentPlayerXVector, currentPlayerYVector, playerTilt);
        float playerTiltY = Utility.getRotatedPointY(position.x, position.y, currentPlayerXVector, currentPlayerYVector, playerTilt);

        player.setPosition(playerTiltX, playerTiltY - player.collision.getHeight() / 2);
    }

    /**
     * Same carrying as applySpeedToPlayer, but with the deltas and tilt passed in from
     * updateFromParent.
     */
    private void applyParentChangesToPlayer(float xDiff, float yDiff, float platformTilt) {
        if (platformCollision != null && platformCollision.playersStandingOn.size() > 0) {
            Iterator<Player> i = platformCollision.playersStandingOn.getIterator();
            while (i.moveNext()) {
                applyParentChangesToEachPlayer(i.currentElement(), xDiff, yDiff, platformTilt);
            }
        }
    }

    private void applyParentChangesToEachPlayer(Player player, float xDiff, float yDiff, float platformTilt) {
        float currentPlayerXVector = player.position.x + xDiff;
        float currentPlayerYVector = player.position.y + yDiff + player.collision.getHeight() / 2;

        float playerTiltX = Utility.getRotatedPointX(position.x, position.y, currentPlayerXVector, currentPlayerYVector, platformTilt);
        float playerTiltY = Utility.getRotatedPointY(position.x, position.y, currentPlayerXVector, currentPlayerYVector, platformTilt);

        player.setPosition(playerTiltX, playerTiltY - player.collision.getHeight() / 2);
    }

    /**
     * A grid decoration draws nothing here. Sine and cosine of the rotation are cached before the
     * base paint; the path is drawn after.
     */
    public void paint(PolygonSpriteBatch ss, Point point) {
        if(grids!=null)return;
        cachedCos = Utility.getCos(rotation);
        cachedSin = Utility.getSin(rotation);
        if (isBgScrollingWater) GameGDX.instance.requestHighpRendering();
        super.paint(ss, point);
        drawBounds(ss, point);
        if (pathWay != null) pathWay.paint(ss, point);
    }

    /**
     * Returns true only when it drew. Each open cell is labelled with the same index
     * getCellForPoint returns.
     */
    public boolean paintGrid(PolygonSpriteBatch ss, Point point) {
        if(grids==null)return false;
        if(!Debug.enabled)return false;
        if(!Debug.showGrid)return false;

        for (int i=0;i<numberCellsX;i++) {
            for (int j = 0; j < numberCellsY; j++) {
                if (!discarded[i + j *numberCellsX]) {
                    Bitmap.drawPoint(ss, grids[i + j * numberCellsX].x, grids[i + j * numberCellsX].y, point, ColorRGBA.Black);
                    Bitmap.drawString(ss, "" + (i + j * numberCellsX), grids[i + j * numberCellsX].x + 3, grids[i + j * numberCellsX].y + 3, point);
                }
            }
        }
        return true;
    }

    /**
     * True when the parent (if its ID is not -1) needs updating, the path box overlaps rect, the
     * timeline requires it, or the base class says so. parent must not be null.
     */
    public boolean shouldUpdateObject(Rect rect) {
        boolean isUpdate = false;

        boolean shouldParentUpdate = false;
        if (parent.ID != -1) {
            shouldParentUpdate = parent.shouldUpdateObject(rect);
        }
        if (shouldParentUpdate) return true;

        boolean pathInMap = false;
        if (!shouldParentUpdate && pathWay != null) {
            pathInMap = isPathInMap(rect);
        }
        if (shouldParentUpdate) return true;

        //check for timeline update
        boolean isUVUpdateRequiredByTimeline = false;
        if (currentEntityTimeLineManager != null) {
            isUVUpdateRequiredByTimeline = currentEntityTimeLineManager.cinematic.shouldUpdateObject(rect);
        }
        if (isUVUpdateRequiredByTimeline) return true;

        isUpdate = shouldParentUpdate || pathInMap || isUVUpdateRequiredByTimeline|| super.shouldUpdateObject(rect);
        return isUpdate;
    }

    /**
     * Axis-aligned overlap test of the path's box against rect.
     */
    private boolean isPathInMap(Rect rect) {
        return pathWay.left < rect.getLeft() + rect.getWidth() && pathWay.right > rect.getLeft()
                && pathWay.top < rect.getBottom() && pathWay.bottom > rect.getTop();
    }

    private boolean isDecorationInRect(Rect rect) {
        return left < rect.getRight()  && right > rect.getLeft() && top < rect.getBottom() && bottom > rect.getTop();
    }

    public static void _deallocateStatic() {

    }

    public void setPathType(int type) {
        pathType = type;
    }

    /**
     * With FOLLOW_ONCE and a start at the last point, the direction reverses so the decoration
     * walks the path backwards. pathWay must be set.
     */
    public void initialize() {
        // A path of four points with sourceIndex 3 therefore heads to index 2 first.
        if (pathWay.sourceIndex >= pathWay.path.length - 1 && pathType == PathWay.FOLLOW_ONCE) {
            pathWay.direction = -1;
            pathWay.destinationIndex = pathWay.sourceIndex + pathWay.direction;
            velocity = Utility.getDirectionVector(position, new Point(pathWay.path[pathWay.destinationIndex][0], pathWay.path[pathWay.destinationIndex][1]));
            pathWay.initialDestinationIndex = pathWay.destinationIndex;
        }
    }

    /**
     * Snapshot before the timeline moves the object, so the after-update deltas include timeline
     * motion.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        oldPosX = position.x;
        oldPosY = position.y;
        preRotation = rotation;
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        followPath();
        applySpeedToPlayer();
        updatePlatformCollision();
        // Scrolls texture v coordinates by the map's vertical world movement divided by 512.
        // Vertices have a stride of 5 with v at offset 4; frame values -1 and 30*60 are skipped.
        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.isUVTimelineExist && currentEntityTimeLineManager.currentFrame != 0) {
            isBgScrollingWater = true;
            PolygonMap polygonMap = PolygonMap.getInstance();
            float yDiff = polygonMap.mapPositionInWorldCordinates.y - polygonMap.mapPositionInWorldCordinatesLastFrame.y;
            float scrolledAmount = yDiff / 512;

            for (int j = 0; j < faces.length; j++) {
                for (int i = 0; i < faces[j].vertices.length; i += 5) {
                    float v = faces[j].vertices[i + 4];
                    if (currentEntityTimeLineManager.currentFrame != -1 && currentEntityTimeLineManager.currentFrame != 30 * 60) {
                        faces[j].vertices[i + 4] = v + scrolledAmount;
                    }
                }
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    /**
     * Only followCamera is handled here; other string attributes go to the base class.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 aSwitch, String attribute, String value) {
        if (attribute.equals(FOLLOW_CAMERA)) {
            followCamera = value.equals("true");
            return;
        }
        super.onSwitchEvent(aSwitch, attribute, value);
    }

    /**
     * Every check is independent, so one call can match several attributes; -999 means no value
     * for several of them. direction must be 1 or -1, otherwise GameError is raised. ignoreEnemy
     * needs a collision polygon.
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String attribute, float value) {
        if (attribute.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        }

        if (attribute.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }

        if (attribute.equalsIgnoreCase("sweepAngle")){
            destinationAngle = (int)value;
        }

        if (attribute.equalsIgnoreCase("maxAngle")) {
            if (value != -999) {
                stopAtMaxAngle = true;
                destinationAngle = maxAngle = (int) value;
            }
        }

        if ((attribute.equalsIgnoreCase("reverseDirection") || attribute.equalsIgnoreCase("changeDirection"))
                && velocity != null && pathWay != null) {
            velocity = pathWay.changeDirection();
        }

        if (attribute.equalsIgnoreCase("direction") && velocity != null && pathWay != null) {
            int direction = (int) value;
            if (Math.abs(direction) != 1) {
                GameError.throwError("" + aSwitch.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
            }
            pathWay.changeDirection(direction);
        }

        if (attribute.equalsIgnoreCase("ignoreEnemy") && value != -999) {
            platformCollision.ignoreEnemy = true;
        }

        // If the same switch also carries a posY rule, posX skips the save and refresh because
        // posY handling does them.
        if (attribute.equalsIgnoreCase("posX") && value != -999) {
            boolean isInsertUpdate = true;
            for (int i = 0; i < aSwitch.getRules().length; i++) {
                if (aSwitch.getRules()[i].getAttribute().equals("posY")) {
                    isInsertUpdate = false;
                    break;
                }
            }
            if (isInsertUpdate) {
                saveOldParameters();
            }
            resetPoint.x = value;
            if (isInsertUpdate) {
                updateChildren();
                if (pathWay != null) pathWay.setInitialAttributes(this, -1);
                if (platformCollision != null) updatePlatformCollision();
            }
        }

        if (attribute.equalsIgnoreCase("posY") && value != -999) {
            saveOldParameters();
            // posY is stored negated.
            resetPoint.y = -value;
            updateChildren();
            if (pathWay != null) pathWay.setInitialAttributes(this, -1);
            if (platformCollision != null) {
                updatePlatformCollision();
            }

        }

        /*Audio*/
        if (attribute.equalsIgnoreCase("playSound")) {
            // Zero stops the sound and clears auto-off, so a looping sound will not restart by
            // itself.
            if (value == 0) {
                stopSound();
                soundAutoSwitchedOff = false;
            } else {
                playSoundEvent();
            }
        }

        if (pathWay != null && attribute.equalsIgnoreCase("changePos") && value != -999) {
            saveOldParameters();
            pathWay.resetPath();
            updateChildren();
            if (platformCollision != null) {
                updatePlatformCollision();
            }
        }
    }

    private void stopSound() {
        SoundManager.stop(soundID, soundInstanceID);
    }

    /**
     * With a delay configured, playback starts when the timer fires in checkForSoundEvent.
     */
    private void playSoundEvent() {
        if (playDelayTimer != null) {
            playDelayTimer.activate();
        } else {
            playSound();
        }
    }

    /**
     * Does not start a second instance while one is playing; the loop flag is true only when
     * soundLoopCount is -1. The sound must be registered.
     */
    private void playSound() {
        Sound sound = SoundManager.get(soundID);
        if (sound.isPlaying(soundInstanceID)) return;
        String msg = "ONCE DECOPOLY SOUND from " + this + ", path: ";
        soundInstanceID = SoundManager.play(soundID, volume * soundVolume, soundLoopCount == -1, msg);
    }

    /**
     * Requires a collision polygon.
     */
    public boolean isCollisionWith(Collision collision) {
        return platformCollision.isCollisionWithOther(collision);
    }

    /**
     * Prints the grid cell index under the given point.
     */
    public void onClick(float xpos,float ypos){
        int cell=getCellForPoint(xpos,ypos);
        Debug.print("cellForPoint: "+cell);
    }
    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch ss, Point point) {

        float dX = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxMultiplier);
        float dY = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxMultiplier);
        if (Debug.showGrid) {
            Bitmap.drawLine(ss, left + dX - point.x, top + dY - point.y, left + dX - point.x, bottom + dY - point.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(ss, right + dX - point.x, top + dY - point.y, right + dX - point.x, bottom + dY - point.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(ss, right + dX - point.x, top + dY - point.y, left + dX - point.x, top + dY - point.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(ss, right + dX - point.x, bottom + dY - point.y, left + dX - point.x, bottom + dY - point.y, 3, 0, 0, 255, 255);
        }
    }

    /**
     * Uses the same shift as drawBoundsWithParallax, so the edges match the debug lines.
     */
    public float getLeftWithParallax() {
        float dX = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxMultiplier);
        return left + dX;
    }

    public float getRightWithParallax() {
        float dX = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0.0f : parallaxMultiplier);
        return right + dX;
    }

    public float getTopWithParallax() {
        float dY = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxMultiplier);
        return top + dY;
    }

    public float getBottomWithParallax() {
        float dY = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0.0f : parallaxMultiplier);
        return bottom + dY;
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();

    }

    /**
     * Prints only while an instance exists and is still playing.
     */
    protected void printDecoPolySounds() {
        if (soundInstanceID == -1) return;
        Sound sound = SoundManager.get(soundID);
        if (sound == null || !sound.isPlaying(soundInstanceID)) return;
        Debug.print("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
    }

    @Override
    public void onTeleportEnded() {
        if (followCamera) {
            float newCamWd = CameraController.getCameraRectWidth();
            float ratio = newCamWd / camOriginalWd;
            float newDisX = originalDistanceX * ratio;
            if (position == null) position = new Point();
            if (followCameraX)
                position.x = CameraController.getCameraCenterX() - newDisX;


            float newCamHt = CameraController.getCameraRectHeight();
            ratio = newCamHt / camOriginalHt;
            float newDisY = originalDistanceY * ratio;
            if (followCameraY)
                position.y = CameraController.getCameraCenterY() - newDisY;


            updateBounds();
        }
    }
}
