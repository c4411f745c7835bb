package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * The one object of ViewSpineTest: a small circle that flies by its velocity under the gravity
 * ViewSpineTest's launch formula assumes (0.1 a frame, y down). A tap puts it at rest there.
 */
public class TestObj extends Entity {

    public TestObj(float x, float y) {
        super();
        position.x = x;
        position.y = y;
    }

    public void pointer(int x, int y) {
        position.x = x;
        position.y = y;
        velocity = new Point(0, 0);
    }

    @Override
    public void update() {
        position.x += velocity.x;
        position.y += velocity.y;
        velocity.y += 0.1f;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        Bitmap.drawCircle(spriteBatch, position, 20, 3, 16, 255, 0, 0, 255, camPos);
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
}
