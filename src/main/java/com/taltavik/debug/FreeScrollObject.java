package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * The free scroller's target: an entity the camera follows, moved by the
 * arrow keys (codes 114 up, 115 down, 116 left, 117 right) while they are held. It is drawn as a
 * small circle so the developer sees where it is.
 */
public class FreeScrollObject extends Entity {
    /**
     * World units moved per update while a direction is held.
     */
    static final float SPEED = 20;

    static boolean upHeld, downHeld, leftHeld, rightHeld;

    boolean blockDeallocation = false;

    public FreeScrollObject(float x, float y) {
        this.name = "FreeScrollObject";
        this.position.x = x;
        this.position.y = y;
        upHeld = downHeld = leftHeld = rightHeld = false;
    }

    public static void keyPressed(int keyCode) {
        setHeld(keyCode, true);
    }

    public static void keyReleased(int keyCode) {
        setHeld(keyCode, false);
    }

    private static void setHeld(int keyCode, boolean held) {
        if (keyCode == 114) upHeld = held;
        else if (keyCode == 115) downHeld = held;
        else if (keyCode == 116) leftHeld = held;
        else if (keyCode == 117) rightHeld = held;
    }

    @Override
    public void update() {
        if (upHeld) position.y -= SPEED;
        if (downHeld) position.y += SPEED;
        if (leftHeld) position.x -= SPEED;
        if (rightHeld) position.x += SPEED;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        Bitmap.drawCircle(spriteBatch, position, 20, 3, 16, 255, 0, 0, 255, camPos);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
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
