/*
 * Moves two vertical positions toward their destinations by SPEED per update and computes smoothed
 * versions of them when painting. In state 0 the top value rises and the bottom value falls until
 * both are clamped on their destinations. After that, haltTime must report true before the state
 * becomes 1. State 2 moves them the opposite way and ends in state 3. stateChanged resets the
 * values on entering state 0 and zeroes the top origin on entering state 1.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;

public class ScreenAnimImageDoor extends ScreenAnim {
    /**
     * Re-entrancy guard: while _deallocateClass runs, a nested call returns at once. It is cleared
     * at the end so the object can be released again.
     */
    boolean blockDeallocation = false;
    /**
     * Pixels moved per update. The bottom value starts at screenHeight and heads for
     * bottomImageYDest, which is never assigned and so stays 0. On a 720 high screen that takes
     * 720 / 6 = 120 updates.
     */
    private static final float SPEED = 6;

    private float topImageYDest;
    private float topImageYOrigin;
    private float topImageYCurrent;

    private float bottomImageYDest;
    private float bottomImageYOrigin;
    private float bottomImageYCurrent;


    private Timer haltTime;



    public ScreenAnimImageDoor() {
        super.init();
        currentState = 0;
    }


    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (haltTime != null)
            haltTime._deallocateClass();
        haltTime = null;


        super._deallocateClass();
        blockDeallocation = false;

    }

    public static void _deallocateStatic() {
    }

    @Override
    protected void initSub() {
        setCurrentState(0);
        disposed = false;
        // Timer built with 0.5f and activated at once. Its update() result is what lets state 0
        // move on to state 1.
        haltTime = new Timer(0.5f);
        haltTime.activate();
    }

    private void initValues() {
        topImageYDest = 0;
        topImageYCurrent = topImageYOrigin;

        bottomImageYCurrent = bottomImageYOrigin = GameManager.screenHeight;


    }


    protected void updateSub() {
        switch (getCurrentState()) {
            case 0:
                topImageYCurrent += SPEED;
                // Clamping lands the value exactly on the destination, which the equality test
                // below needs. A step that doesn't divide the distance would otherwise overshoot
                // and never match.
                if (topImageYCurrent > topImageYDest)
                    topImageYCurrent = topImageYDest;

                bottomImageYCurrent -= SPEED;
                if (bottomImageYCurrent < bottomImageYDest)
                    bottomImageYCurrent = bottomImageYDest;

                // haltTime is only updated after both values have arrived.
                if (topImageYCurrent == topImageYDest && bottomImageYCurrent == bottomImageYDest)
                    if (haltTime.update())
                        setCurrentState(1);

                break;

            case 2:
                topImageYCurrent -= SPEED;
                if (topImageYCurrent < topImageYDest)
                    topImageYCurrent = topImageYDest;

                bottomImageYCurrent += SPEED;
                if (bottomImageYCurrent > bottomImageYDest)
                    bottomImageYCurrent = bottomImageYDest;


                // The return trip has no hold, so arrival goes straight to state 3. Like state 1,
                // state 3 has no case here, so the values stay still.
                if (topImageYCurrent == topImageYDest && bottomImageYCurrent == bottomImageYDest)
                    setCurrentState(3);


                break;
        }



    }



    protected void paintSub(PolygonSpriteBatch polygonSpriteBatch) {
        float smoothedYTop = applySmoothing(topImageYOrigin, topImageYDest, topImageYCurrent );
        float smoothedYBottom = applySmoothing(bottomImageYOrigin, bottomImageYDest, bottomImageYCurrent );
   }

    /**
     * Maps cur between the two ends whatever their order: the smaller end becomes min and val1 is
     * forced to the larger one. For ends 720 and 0 in either order, min is 0 and delta is 720, so
     * the result is smoothstep2(0, 720, cur) * 720. Equal ends give delta 0 and return min.
     */
    private float applySmoothing(float val1, float val2, float cur ) {
        float min = val1 < val2 ? val1 : val2;
        if(min == val1) val1 = val2;
        float delta = val1 - min;
        float smoothedValue = min + Utility.smoothstep2( min, val1, cur) * delta;

        return smoothedValue;

    }




    @Override
    protected void stateChanged(int state) {
        switch (state) {
            case 0:
               initValues();
                break;
            case 1:
                switchOriginAndDestValues();
                break;
        }
    }
        private void switchOriginAndDestValues() {
        topImageYOrigin  = 0;
     }
    

    @Override
    protected void disposeSub() {

    }
}
