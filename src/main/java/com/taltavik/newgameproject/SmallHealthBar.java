/*
 * A health bar bound to a parent entity: each update it eases a displayed HP toward the parent's
 * current HP. It can also fade after the HP stops changing, and when bound to a bone it copies
 * that bone's position, rotation and scale. Without a bone, updateFromParent moves and turns it
 * along with the parent. Settings come from the entity's map attributes, falling back to a CSV
 * config shared by all instances and loaded once. Culling and update decisions go to the parent,
 * and painting is skipped while the bar or its parent is hidden or once a dead parent's bar has
 * drained.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends GameObject {
    /**
     * Shared CSV defaults, loaded once by loadConstantsFromConfig and reused by every instance.
     */
    public static ConfigrationAttributes configrationAttributes;
    boolean blockDeallocation = false;
    private boolean inheritRotationFromParentBone;
    private boolean ignoreParentBoneScale;
    private boolean inheritRotation;
    private boolean bossBar;
    private boolean fadeOut;
    /**
     * Displayed HP, eased toward the parent's currentHP every frame by lerpHP; it starts at 0.
     */
    private float lerpedEntityHP;
    /**
     * Alpha that healthBarAlpha eases toward in fadeOutHPBar: 255 after an HP change, 0 once the
     * timer fires.
     */
    private int healthBarAlphaTarget;
    private int healthBarAlpha = 255;
    /**
     * Parent HP seen on the previous frame; it starts at 0, so a living parent counts as a change
     * on the first fade update and the bar shows at full alpha.
     */
    private float oldParentHP;
    /**
     * Restarted on every HP change; when it fires, the alpha target drops to 0.
     */
    private Timer changeDetectedTimer;

    public SmallHealthBar() {
        super(357);
        loadConstantsFromConfig();
        BitmapCacher.loadHealthBar();
        readAttributes();

        changeDetectedTimer = new Timer(1);

        healthBarAlpha = 255;
    }

    public SmallHealthBar(EntityMapInfo ent) {
        super(357, ent);

        loadConstantsFromConfig();
        BitmapCacher.loadHealthBar();
        readAttributes();

        changeDetectedTimer = new Timer(1);

        healthBarAlpha = 255;
    }

    public static void loadConstantsFromConfig() {
        // Loads only once; later constructions reuse the static config.
        if (configrationAttributes != null)
            return;
        configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");
    }


    private void readAttributes() {
        // Keys named "dont..." are negated. parseBoolean gives false for a missing or non-"true"
        // value, so rotating with the bone and with the parent both default to on.
        inheritRotationFromParentBone = !Boolean.parseBoolean(readConfigString("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(readConfigString("ignoreParentBoneScale"));
        inheritRotation = !Boolean.parseBoolean(readConfigString("dontRotateWithParent"));
        // In the same way, a missing "visible" value leaves the bar hidden.
        hide = !Boolean.parseBoolean(readConfigString("visible"));
        bossBar = Boolean.parseBoolean(readConfigString("bossBar"));
        fadeOut = Boolean.parseBoolean(readConfigString("fadeOutBar"));
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRot, float sinDeltaRot, float cosDeltaRot) {
        // Nothing to do when the parent neither moved nor turned.
        if (deltaRot == 0 && deltaY == 0 && deltaX == 0) {
            return;
        }
        // Bone-attached bars are placed by attachToParentBone in update instead.
        if (parentBone == null) {
            // Called before any position change.
            saveOldParameters();

            position.x += deltaX;
            position.y += deltaY;

            if (inheritRotation) {
                // Rotates this position about the parent's position by the parent's rotation
                // change; subtracting the current position turns the rotated point into a shift.
                float changeX = Utility.getRotatedPointX(parent.position.x, parent.position.y, this.position.x, position.y, sinDeltaRot, cosDeltaRot);
                float changeY = Utility.getRotatedPointY(parent.position.x, parent.position.y, this.position.x, position.y, sinDeltaRot, cosDeltaRot);
                changeX -= this.position.x;
                changeY -= position.y;

                rotation += deltaRot;
                position.x += changeX;
                position.y += changeY;
            }

            // Re-files the bar in the map grid at its new position when a map exists.
            if (PolygonMap.getInstance() != null && gameObject != null)
                PolygonMap.getInstance().mapGrid.addGameObjectToCell(this);

            // Runs only after the bar's position and rotation are final.
            updateChildren();
        }
    }

    private float readConfigValue(String key) {
        // Takes the entity attribute first and the shared CSV value as fallback; Float.parseFloat
        // throws if the chosen string is null or not a number.
        return Float.parseFloat(entityMapInfo.attributes.get(key, configrationAttributes.config.get(key)));
    }

    private String readConfigString(String key) {
        return entityMapInfo.attributes.get(key, configrationAttributes.config.get(key));
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void update() {
        // Order: HP easing, then fading, then bone placement.
        lerpHP();

        if (fadeOut) {
            fadeOutHPBar();
        }

        if (parentBone != null) {
            attachToParentBone();
        }
    }

    private void lerpHP() {
        // Eases at twice the rate once the parent's HP is at or below 0, so a death drains the bar
        // faster.
        float lerpValue = parent.currentHP <= 0 ? 0.1f : 0.05f;
        lerpedEntityHP = Utility.lerp(lerpedEntityHP, parent.currentHP, lerpValue * deltaTime);
    }

    private void attachToParentBone() {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();

        if (inheritRotationFromParentBone) {
            rotation = parentBone.getRotation();
        }

        if (!ignoreParentBoneScale) {
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    private void fadeOutHPBar() {
        // Any HP change, up or down, restarts the timer and snaps alpha back to full.
        if (oldParentHP != parent.currentHP) {
            changeDetectedTimer.activate();
            healthBarAlpha = 255;
            healthBarAlphaTarget = 255;
        }

        // Eases by a fixed factor of 0.1 per frame, not scaled by deltaTime, and the int cast
        // drops the fraction at each step.
        healthBarAlpha = (int) Utility.lerp(healthBarAlpha, healthBarAlphaTarget, 0.1f);

        if (changeDetectedTimer.update(deltaTime)) {
            healthBarAlphaTarget = 0;
        }

        // Stored last so the next frame compares against this frame's HP.
        oldParentHP = parent.currentHP;
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        // Culling and inside-rect tests follow the parent, so the bar is handled together with it.
        return parent.shouldUpdateObject(bounds);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect bounds) {
        return parent.areObjectBoundsInsideRect(bounds);
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200-by-200 box centred on position, regardless of scale.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;


    }

    @Override
    protected void onSwitchEvent(Switch_v2 aSwitch, String eventName, String data) {
        if (eventName.equalsIgnoreCase("visible")) {
            // Case-insensitive; any data other than "true" hides the bar.
            hide = !data.equalsIgnoreCase("true");
        }


    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // Nothing is drawn without a visible parent or while the bar itself is hidden.
        if (parent == null || parent.hide || hide)
            return;

        // A dead parent's bar keeps drawing until its eased HP drains to 0.1 or less.
        if (lerpedEntityHP <= 0.1f && parent.currentHP <= 0)
            return;

        float x = this.position.x;
        float cameraX = cameraPoint.x;
        float y = this.position.y;
        float cameraY = cameraPoint.y;
        float rotation = this.rotation;
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        float maxHP = parent.maxHP;

        if (Debug.enabled) {
            // Marks the position, passing the camera point along; paintDebug instead subtracts the
            // camera offset itself.
            Bitmap.drawPoint(spriteBatch, position.x, position.y, cameraPoint, ColorRGBA.Yellow);
        }
    }

    @Override
    protected void paintDebug(PolygonSpriteBatch ps, Point cameraPoint) {
        super.paintDebug(ps, cameraPoint);

        Bitmap.drawPoint(ps, position.x - cameraPoint.x, position.y - cameraPoint.y, ColorRGBA.Yellow);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int animID, float frame, String animEvent) {

    }

    @Override
    public void animationStateComplete(int state) {

    }


    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {

    }


    public static void _deallocateStatic() {

    }

    public void _deallocateClass() {


    }

    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {
    }
}
