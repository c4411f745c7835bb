package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A light of a map (type STATICLIGHT): its texture drawn centred on its position with the map
 * tint, rotation and scale. It does not move; PolygonMap draws it as a decoration.
 */
public class StaticLight extends Entity {
    private Bitmap texture;
    private float width;
    private float height;

    public StaticLight(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        texture = mapEntityInfo.texture != null && mapEntityInfo.texture.length > 0 ? mapEntityInfo.texture[0] : null;
        width = texture != null ? texture.getWidth() : 0;
        height = texture != null ? texture.getHeight() : 0;
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - (width / 2) * Math.abs(getScaleX());
        right = position.x + (width / 2) * Math.abs(getScaleX());
        top = position.y - (height / 2) * Math.abs(getScaleY());
        bottom = position.y + (height / 2) * Math.abs(getScaleY());
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        if (texture == null || hide) {
            return;
        }
        Bitmap.drawBitmap(spriteBatch, texture, position.x - width / 2 - camPos.x, position.y - height / 2 - camPos.y, width / 2, height / 2,
                rotation, getScaleX(), getScaleY(), (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
    }

    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        texture = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
