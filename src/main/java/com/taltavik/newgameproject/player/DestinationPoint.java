/*
 * Represents a destination marker that only paints: it draws a pin bitmap centred on the pin point
 * and, in debug builds, a fainter copy centred on its own position. It ignores collisions, always
 * asks to be updated and keeps a 20 by 20 bounding box around its position; its other callbacks do
 * nothing.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;

public class DestinationPoint extends GameObject {

    public DestinationPoint() {
        super(-1);
        baseDrawOrder = 100;
    }

    Entity listener;
    public float clickX;
    public float clickY;
    float pinPointX;
    float pinPointY;

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Returns true so the marker keeps updating even when outside the camera rect.
        return true;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds form a 20 by 20 box centred on position.
        this.left = this.position.x - 10;
        this.right = this.position.x + 10;
        this.top = this.position.y - 10;
        this.bottom = this.position.y  + 10;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cords) {
        // Centres the pin on the pin point, converts to screen space by subtracting cords, and
        // draws it at full alpha 255.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.playerDestinationPin,
                pinPointX - BitmapCacher.playerDestinationPin.getWidth() / 2 -cords.x,
                pinPointY - BitmapCacher.playerDestinationPin.getHeight() / 2 -cords.y,
                255);
        // Debug only: a copy at alpha 100 marks the object's position, showing any gap from the
        // pin point.
        if (Debug.enabled)
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.playerDestinationPin,
                    position.x - BitmapCacher.playerDestinationPin.getWidth() / 2 -cords.x,
                    position.y - BitmapCacher.playerDestinationPin.getHeight() / 2 -cords.y,
                    100);
    }
}
