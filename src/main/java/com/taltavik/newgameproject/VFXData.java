package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

/**
 * Which effect to play and how: a normal spine VFX animation, an additive one, a sprite sheet, a
 * timeline particle or a trail. Exactly one kind is set; the others keep their empty values (0,
 * null, -999). Kinds are numbered as SpineEventData asks for them: 1 normal spine, 2 additive
 * spine, 3 timeline FX, 4 sprite, 5 trail sprite.
 */
public class VFXData {
    public static final int KIND_SPINE = 1;
    public static final int KIND_ADDITIVE_SPINE = 2;
    public static final int KIND_TIMELINE_FX = 3;
    public static final int KIND_SPRITE = 4;
    public static final int KIND_TRAIL = 5;

    /** Hash of the animation in the VFX skeleton, 0 when not a normal spine VFX. */
    public int spineNormalVFX;
    /** Hash of the animation in the additive VFX skeleton, 0 when not additive. */
    public int spineAdditiveVFX;
    /** Formatted sprite sheet path, null when not a sprite. */
    public String spriteName;
    /** Timeline particle name, null when not a timeline FX. */
    public String timelineFX;
    /** Hash of the trail sprite, -999 when not a trail. */
    public int trailState = -999;

    private static final ObjectMap<String, VFXData> cache = new ObjectMap<String, VFXData>();

    /**
     * The data of an effect, made once per kind and name.
     */
    public static VFXData getVFX(String name, int kind) {
        String key = kind + "|" + name;
        VFXData data = cache.get(key);
        if (data != null) {
            return data;
        }
        data = new VFXData();
        switch (kind) {
            case KIND_ADDITIVE_SPINE:
                data.spineAdditiveVFX = PlatformService.getHashCode(name);
                break;
            case KIND_TIMELINE_FX:
                data.timelineFX = name;
                break;
            case KIND_SPRITE:
                data.spriteName = Utility.correctFormat(name);
                break;
            case KIND_TRAIL:
                data.trailState = PlatformService.getHashCode(name);
                break;
            default:
                data.spineNormalVFX = PlatformService.getHashCode(name);
                break;
        }
        cache.put(key, data);
        return data;
    }

    /**
     * Reads a config value "kind:name", where kind is one of the words SpineEventData uses
     * (timelineFX, trailSprite, additiveSpine, sprite; anything else is a normal spine VFX). A
     * value without a kind is a normal spine VFX. An empty value gives null (no effect).
     */
    public static VFXData parse(String value) {
        if (value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("null")) {
            return null;
        }
        value = value.trim();
        int colon = value.indexOf(':');
        if (colon < 0) {
            return getVFX(value, KIND_SPINE);
        }
        String kind = value.substring(0, colon);
        String name = value.substring(colon + 1);
        if (kind.contains("timelineFX")) return getVFX(name, KIND_TIMELINE_FX);
        if (kind.contains("trailSprite")) return getVFX(name, KIND_TRAIL);
        if (kind.contains("additiveSpine")) return getVFX(name, KIND_ADDITIVE_SPINE);
        if (kind.contains("sprite")) {
            SpriteVFX.loadSpriteFrame(name);
            return getVFX(name, KIND_SPRITE);
        }
        return getVFX(name, KIND_SPINE);
    }

    /**
     * Loads the frames of a sprite sheet under Images/Sprites.
     */
    public static void loadSprite(String name) {
        SpriteVFX.loadSpriteFrame("Images/Sprites/" + name);
    }

    public static Entity createVFX(String config, float x, float y, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createVFX(parse(config), x, y, moveWithEntity, loopCount, rotation, scale, flipX, caller, moveWithBone, bone);
    }

    public static Entity createVFX(VFXData data, Point p, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createVFX(data, p.x, p.y, moveWithEntity, loopCount, rotation, scale, flipX, caller, moveWithBone, bone);
    }

    /**
     * jsonData is the hash of the trail's settings name given with the spine event.
     */
    public static Entity createVFX(VFXData data, Point p, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone, int jsonData) {
        return createVFX(data, p.x, p.y, moveWithEntity, loopCount, rotation, scale, flipX, caller, moveWithBone, bone);
    }

    /**
     * Creates the effect at (x, y). Returns null when there is no data or the kind's pool is
     * empty. Trails and timeline particles have no player in this game and are not created.
     */
    public static Entity createVFX(VFXData data, float x, float y, boolean moveWithEntity, int loopCount, float rotation, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        if (data == null) {
            return null;
        }
        if (data.spineAdditiveVFX != 0) {
            return AdditiveVFX.createAdditiveVFX(data.spineAdditiveVFX, x, y, moveWithEntity, loopCount, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
        }
        if (data.spineNormalVFX != 0) {
            return VFX.createVFX(data.spineNormalVFX, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, bone, caller, false, false);
        }
        if (data.spriteName != null) {
            return SpriteVFX.createVFX(PlatformService.getHashCode(data.spriteName), x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, bone, caller, -1);
        }
        Debug.print("VFXData: no player for " + (data.timelineFX != null ? "timeline FX " + data.timelineFX : "trail " + data.trailState));
        return null;
    }
}
