package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * Text of a map (type DECORATIONTEXT), centred on its position in the tint colour and scale of
 * the entry. The text is the attribute "text". With a parent (a button) the text keeps its place
 * inside the parent: leftOffsetPercent and topOffsetPercent give it in percent of the parent's
 * width and height from its left and top edges, measured when the parent is first seen.
 */
public class DecorationText extends Entity {

    public String text;
    public float leftOffsetPercent;
    public float topOffsetPercent;
    private boolean hideText;
    private boolean offsetsSet;
    boolean blockDeallocation = false;

    public DecorationText(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        text = mapEntityInfo.attributes.get("text", "");
        if (mapEntityInfo.attributes.containsKey("leftOffsetPercent") && mapEntityInfo.attributes.containsKey("topOffsetPercent")) {
            leftOffsetPercent = Float.parseFloat(mapEntityInfo.attributes.get("leftOffsetPercent"));
            topOffsetPercent = Float.parseFloat(mapEntityInfo.attributes.get("topOffsetPercent"));
            offsetsSet = true;
        }
        updateObjectBounds();
    }

    public void setText(String text) {
        this.text = text;
        updateObjectBounds();
    }

    public void setHideText(boolean hide) {
        hideText = hide;
    }

    @Override
    public void updateObjectBounds() {
        float width = text == null ? 0 : Bitmap.getStringWidth(text) * Math.abs(getScaleX());
        float height = Bitmap.getStringHeight() * Math.abs(getScaleY());
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Follows the parent by the offsets.
     */
    @Override
    public void update() {
        if (parent == null) {
            return;
        }
        float parentWidth = parent.right - parent.left;
        float parentHeight = parent.bottom - parent.top;
        if (!offsetsSet && parentWidth != 0 && parentHeight != 0) {
            leftOffsetPercent = (position.x - parent.left) * 100f / parentWidth;
            topOffsetPercent = (position.y - parent.top) * 100f / parentHeight;
            offsetsSet = true;
        }
        if (!offsetsSet) {
            return;
        }
        position.x = parent.left + parentWidth * leftOffsetPercent / 100f;
        position.y = parent.top + parentHeight * topOffsetPercent / 100f;
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (hide || hideText || text == null || text.length() == 0) {
            return;
        }
        float scale = getScaleX();
        Bitmap.drawString(spriteBatch, text, position.x - Bitmap.getStringWidth(text) * scale / 2 - cameraPoint.x, position.y - Bitmap.getStringHeight() * scale / 2 - cameraPoint.y,
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255), scale);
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

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        text = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
