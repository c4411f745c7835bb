package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LowEndDeviceConfigManager;

/**
 * One map entity as read from a map block. The block's "key:value" lines (mapEntityData) give:
 * name; position "x,y,z" (z is the depth / draw order); rotation "x,y,z" (z is the angle) [0,0,0];
 * scale "x,y,z" [1,1,1]; tintColor "r,g,b,a" in 0..1 [1,1,1,1]; bounds "left,top,right,bottom"
 * relative to the position; attributes "k=v;k=v"; texture, the gameData image name(s) separated
 * by ",", or for a deco animation its skeleton folder; and mapPath, the map file it came from.
 */
public class EntityMapInfo {
    public String name;
    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] tintColor;
    public float[] bounds;
    public DictionaryKeyValue<String, String> attributes;
    public Bitmap[] texture;
    public String decoAnimPath;
    public String mapPath;
    public DictionaryKeyValue<String, String> mapEntityData;
    /**
     * Left out on a low-end device (LowEndDeviceConfigManager's exclude list names it).
     */
    public boolean lowEnd;

    public EntityMapInfo() {
    }

    public EntityMapInfo(EntityMapInfo other) {
        set(other);
    }

    /**
     * Copies another info's values; the arrays are copied so later changes to this one leave the
     * other untouched. Copying an info onto itself keeps it as it is.
     */
    public void set(EntityMapInfo other) {
        name = other.name;
        position = copy(other.position);
        rotation = copy(other.rotation);
        scale = copy(other.scale);
        tintColor = copy(other.tintColor);
        bounds = copy(other.bounds);
        attributes = other.attributes;
        texture = other.texture;
        decoAnimPath = other.decoAnimPath;
        mapPath = other.mapPath;
        mapEntityData = other.mapEntityData;
        lowEnd = other.lowEnd;
    }

    private static float[] copy(float[] values) {
        return values == null ? null : values.clone();
    }

    /**
     * Parses a vector and pads it to the given length with the default value, so "10,20" read as
     * a position gives {10, 20, 0}.
     */
    private static float[] readVector(DictionaryKeyValue<String, String> data, String key, int length, float defaultValue) {
        float[] vector = new float[length];
        for (int i = 0; i < length; i++) vector[i] = defaultValue;
        String value = data.get(key);
        if (value != null && value.trim().length() > 0) {
            float[] parsed = Utility.parseVector(value);
            System.arraycopy(parsed, 0, vector, 0, Math.min(length, parsed.length));
        }
        return vector;
    }

    private void readCommon(DictionaryKeyValue<String, String> data) {
        mapEntityData = data;
        name = data.get("name");
        mapPath = data.get(PolygonMap.MAP_PATH);
        position = readVector(data, "position", 3, 0);
        rotation = readVector(data, "rotation", 3, 0);
        scale = readVector(data, "scale", 3, 1);
        tintColor = readVector(data, "tintColor", 4, 1);
        if (data.get("bounds") != null) {
            bounds = readVector(data, "bounds", 4, 0);
        }
        String attributeText = data.get("attributes");
        if (attributeText != null && attributeText.trim().length() > 0) {
            attributes = Utility.parseDictionary(Utility.splitCustom(attributeText, ";"), "=");
        } else {
            attributes = new DictionaryKeyValue<String, String>();
        }
        lowEnd = name != null && LowEndDeviceConfigManager.shouldExcludeAsset(name);
    }

    /**
     * Loads the images named by "texture" from the map's data folder.
     */
    private void readTextures(PolygonMap map, DictionaryKeyValue<String, String> data) {
        String textureText = data.get("texture");
        if (textureText == null || textureText.trim().length() == 0) {
            texture = null;
            return;
        }
        String[] names = textureText.split(",");
        texture = new Bitmap[names.length];
        for (int i = 0; i < names.length; i++) {
            texture[i] = map.readTexture(names[i].trim(), mapPath);
        }
    }

    public void populateData(PolygonMap map, DictionaryKeyValue<String, String> data) {
        readCommon(data);
        readTextures(map, data);
    }

    /**
     * A deco polygon is read like any entity; its texture fills the polygon.
     */
    public void populateDataDecoPoly(PolygonMap map, DictionaryKeyValue<String, String> data) {
        readCommon(data);
        readTextures(map, data);
    }

    /**
     * For a deco animation "texture" names the skeleton folder under the map's data folder.
     */
    public void populateDataForDecoAnim(PolygonMap map, DictionaryKeyValue<String, String> data) {
        readCommon(data);
        decoAnimPath = data.get("texture");
    }

    /**
     * Info for an entity made in code rather than read from a map.
     */
    public void populateData(String name, float[] position, float[] rotation, float[] scale, float[] tintColor, DictionaryKeyValue<String, String> attributes) {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes == null ? new DictionaryKeyValue<String, String>() : attributes;
    }

    public void populateDataWithDefaults() {
        populateData("", new float[]{0, 0, 0}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, null);
    }

    public void _deallocateClass() {
        texture = null;
        mapEntityData = null;
    }
}
