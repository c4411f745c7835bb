/*
 * Snapshots an entity's position, rotation, scale and tint when wrapped, then lets an editor
 * compare, revert and export its later changes. recordLastCommitValues saves a checkpoint that
 * revertThisOperationValue returns to, while clear goes back to the original snapshot including
 * tint. isZero reports whether anything differs from the snapshot, and toString and
 * getStringToWrite express the current state as the "scene_0_values" baseline plus the change
 * since capture.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityUpdatedData {
    /**
     * The <code>Entity</code> object whose data is captured
     */
    Entity entity;

    /**
     * A text field to be used to capture something to be written in the file.
     */
    public String additionalInfoToWrite = "";
    /**
     * Any non-null value makes isZero report a change.
     */
    public String dirPath = null;

    /**
     * Captured values of position of the given object
     */
    float originalPosX, originalPosY, originalPosZ;

    /**
     * Captured values of rotation of the given object
     */
    float originalRot;

    /**
     * Captured values of scale of the given object
     */
    float originalScaleX, originalScaleY;

    /**
     * Checkpoint written by recordLastCommitValues; all zero until it is first called, so
     * revertThisOperationValue should follow at least one record.
     */
    float lastPosX, lastPosY, lastPosZ;
    float lastRot;
    float lastScaleX, lastScaleY;

    /**
     * Captured values of color of the given object
     */
    float originalTintR, originalTintG, originalTintB, originalTintA;

    /**
     * Any non-null value counts as a change in isZero; it is written verbatim after "customProp=",
     * where null appears as the text "null".
     */
    String changedCustomProperties = null;

    public EntityUpdatedData(Entity entity) {
        // Fills in a missing name, map info and attributes on the entity itself, so the getScene0
        // methods can read attributes without null checks.
        if (entity.name == null) {
            entity.name = "null";
        }
        if (entity.entityMapInfo == null) {
            entity.entityMapInfo = new EntityMapInfo();
        }
        if (entity.entityMapInfo.attributes == null) {
            entity.entityMapInfo.attributes = new DictionaryKeyValue<String, String>();
        }
        originalPosX = entity.position.x;
        originalPosY = entity.position.y;
        originalPosZ = entity.position.z;

        originalRot = entity.rotation;
        originalScaleX = entity.getScaleX();
        originalScaleY = entity.getScaleY();

        originalTintR = entity.tintColor.r;
        originalTintG = entity.tintColor.g;
        originalTintB = entity.tintColor.b;
        originalTintA = entity.tintColor.a;

        this.entity = entity;
    }

    /**
     * Records the entity's current position, rotation and scale as the last committed values.
     */
    void recordLastCommitValues() {
        this.lastPosX = entity.position.x;
        this.lastPosY = entity.position.y;
        this.lastPosZ = entity.position.z;

        this.lastRot = entity.rotation;
        this.lastScaleX = entity.getScaleX();
        this.lastScaleY = entity.getScaleY();
    }

    /**
     * Restores the entity to the last committed values.
     */
    void revertThisOperationValue() {
        this.entity.position.x = this.lastPosX;
        this.entity.position.y = this.lastPosY;
        this.entity.position.z = this.lastPosZ;
        // Draw order follows z, and parallax is recomputed after the position is set; tint is not
        // restored here, unlike clear.
        this.entity.drawOrder = this.entity.position.z;
        DebugEntityEditor.updateParallax(this.entity);

        this.entity.rotation = this.lastRot;
        this.entity.setScale(this.lastScaleX, this.lastScaleY);

        this.changedCustomProperties = null;
    }

    void clear() {
        this.entity.position.x = this.originalPosX;
        this.entity.position.y = this.originalPosY;
        this.entity.position.z = this.originalPosZ;
        this.entity.drawOrder = this.entity.position.z;
        DebugEntityEditor.updateParallax(this.entity);

        this.entity.rotation = this.originalRot;
        this.entity.setScale(this.originalScaleX, this.originalScaleY);

        this.entity.tintColor.r = this.originalTintR;
        this.entity.tintColor.g = this.originalTintG;
        this.entity.tintColor.b = this.originalTintB;
        this.entity.tintColor.a = this.originalTintA;

        this.changedCustomProperties = null;
    }

    /**
     * Checks whether any data captured so far for any of the given entity variables has changed or not.
     *
     * @return <code>true</code> if no data is changed (or capture value is zero), <code>false</code> otherwise.
     *
     */
    boolean isZero() {
        if (entity.position == null) {
            return true;
        }
        // Transform deltas are rounded to two decimals, so drifts under 0.005 count as unchanged
        // (x moved by 0.004 rounds to 0), while tint is compared exactly.
        return round(entity.position.x - originalPosX) == 0 && round(entity.position.y - originalPosY) == 0 && round(entity.position.z - originalPosZ) == 0 && round(entity.rotation - originalRot) == 0 && round(entity.getScaleX() - originalScaleX) == 0 && round(entity.getScaleY() - originalScaleY) == 0 && entity.tintColor.r == originalTintR && entity.tintColor.g == originalTintG && entity.tintColor.b == originalTintB && entity.tintColor.a == originalTintA && dirPath == null && changedCustomProperties == null;
    }

    @Override
    public String toString() {
        // Position and rotation are baseline + (current − original); scale is baseline × (current
        // ÷ original), e.g. baseline scaleX 2, original 1 and current 1.5 give 3.0.
        return "x = " + round(getScene0_posX() + entity.position.x - originalPosX) + " y = " + round(getScene0_posY() + entity.position.y - originalPosY) + " z = " + round(getScene0_posZ() + entity.position.z - originalPosZ) + " rot = " + round(getScene0_rot() + entity.rotation - originalRot) + " sx = " + round(getScene0_scaleX() * (entity.getScaleX() / originalScaleX)) + " sy = " + round(getScene0_scaleY() * (entity.getScaleY() / originalScaleY));
    }

    public String getStringToWrite() {
        // Unrounded, comma-separated key=value pairs with tint as r|g|b|a; additionalInfoToWrite
        // is appended with no separator, so it must carry its own leading comma if it adds a
        // field.
        return "positionX=" + (getScene0_posX() + entity.position.x - originalPosX) + ",positionY=" + (getScene0_posY() + entity.position.y - originalPosY) + ",rotation=" + (getScene0_rot() + entity.rotation - originalRot) + ",scaleX=" + getScene0_scaleX() * (entity.getScaleX() / originalScaleX) + ",scaleY=" + getScene0_scaleY() * (entity.getScaleY() / originalScaleY) + ",positionZ=" + (getScene0_posZ() + entity.position.z - originalPosZ) + ",tintColor=" + entity.tintColor.r + "|" + entity.tintColor.g + "|" + entity.tintColor.b + "|" + entity.tintColor.a + ",customProp=" + changedCustomProperties + additionalInfoToWrite;

    }

    public float getScene0_posX() {
        // "scene_0_values" holds pipe-separated fields in the order
        // posX|posY|posZ|rot|scaleX|scaleY and is re-split on every call; this getter reads index
        // 0 and falls back to the captured original when the attribute is absent.
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[0]);
        } else {
            return originalPosX;
        }
    }

    public float getScene0_posY() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[1]);
        } else {
            return originalPosY;
        }
    }

    public float getScene0_posZ() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[2]);
        } else {
            return originalPosZ;
        }
    }

    public float getScene0_rot() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[3]);
        } else {
            return originalRot;
        }
    }

    public float getScene0_scaleX() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[4]);
        } else {
            return originalScaleX;
        }
    }

    public float getScene0_scaleY() {
        if (entity.entityMapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitCustom(entity.entityMapInfo.attributes.get("scene_0_values"), "|")[5]);
        } else {
            return originalScaleY;
        }
    }

    float round(float a) {
        // Rounds half-up to two decimals via Math.round, e.g. 1.237 becomes 123.7, then 124, then
        // 1.24.
        a = (float)(Math.round(a * 100));
        return a / 100f;
    }
}
