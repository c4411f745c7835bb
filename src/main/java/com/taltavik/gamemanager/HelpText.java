/*
 * A map object that shows a text at its position once switched on, and removes itself when its
 * timer finishes. Switch events drive it: a string event sets the text, and float events activate
 * it and start the timer. update and paint do nothing until it is active.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    boolean blockDeallocation = false;
    Timer textTimer = new Timer(0);
    private boolean isActivate;
    String text;


    public HelpText(EntityMapInfo mapInfo) {
        super(343, mapInfo);
        calculateBounds(mapInfo);
    }

    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (textTimer != null) {
            textTimer._deallocateClass();
        }
        textTimer = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void initialize() {

    }

    /**
     * The map bounds are offsets from the object's position, in the order left, top, right,
     * bottom.
     */
    private void calculateBounds(EntityMapInfo mapInfo) {
        left = position.x + mapInfo.bounds[0];
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1];
        bottom = position.y + mapInfo.bounds[3];
    }

    @Override
    public void update() {

        if (!isActivate)
            return;
        // Flags removal on the frame the timer reports it has finished.
        if(textTimer.update())
        {
            setRemove(true);
        }
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        if (!isActivate)
            return;
        // Drawn 20 units below the position at scale 3.
        Bitmap.drawString(g, text, position.x - cameraPoint.x, position.y + 20 - cameraPoint.y, 3.0f);
    }

    @Override
    protected void onSwitchEvent(Switch_v2 switchObject, String targetFunctionId, String param) {
        if (targetFunctionId.equalsIgnoreCase("setText")) {
            text = param;
        }
    }

    @Override
    protected void onSwitchEvent(Switch_v2 switchObject, String targetFunctionId, float param) {
        if (targetFunctionId.equalsIgnoreCase("activate")) {
            // Only a value of exactly 1 activates; any other value deactivates. Activating also
            // switches the gameplay view to its fade-out screen.
            isActivate = param == 1 ? true : false;
            if (isActivate) {
                ViewGameplay.setScreen(ViewGameplay.fadeOutScreen);
            }
        }
        if(targetFunctionId.equalsIgnoreCase("textTime")){
            // Restarts the timer with the given duration and activates it.
            textTimer.reInitialize(param);
            textTimer.activate();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int ID, float timeElapsed, String notificationId) {

    }

    @Override
    public void animationStateComplete(int ID) {

    }
}
