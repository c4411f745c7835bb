/*
 * Animates a two-panel shutter: a top image slides down from above the screen and a bottom image
 * slides up from below until they meet, then slide back out. close(task) or enter() loads the
 * shared static images and starts closing. Each updateScreen call moves both images a fixed step
 * according to the state, and paintScreenGUI draws them at eased positions. setCurrentState runs
 * stateChanged only on a real change. Reaching closed swaps each image's start and end positions
 * and, for task 1, changes the view; open() starts the reverse move, and reaching opened disables
 * the shutter.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class ScreenShutter extends Screen
{
    /**
     * State codes held in currentState; isEnabled compares against STATE_DISABLED, and
     * updateScreen handles only closing, opening and closed.
     */
    public static final int STATE_DISABLED = -1;
    public static final int STATE_CLOSING = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPENING = 2;
    public static final int STATE_OPENED = 3;
    /**
     * Pixels each image moves per update; a 300 px tall top image closes in 30 updates.
     */
    private static final float SPEED = 10f;

    private Bitmap topImage, bottomImage;
    /**
     * Per image: where the current move starts, where it stops, and where it is now; paint passes
     * all three to applySmoothing.
     */
    private float topImageYOrigin, topImageYDest, topImageYCurrent, bottomImageYOrigin, bottomImageYDest, bottomImageYCurrent;

    /**
     * Static, so every instance shares them; each constructor reloads them and deallocate disposes
     * and nulls them.
     */
    public static Bitmap dieTransitionImageTop, dieTransitionImageBottom;

    /**
     * Task code set by close: 1 changes the view once closed, 2 drives the current view's update
     * while closed.
     */
    private int currentTask;

    public ScreenShutter(int id,GameView v){
        super(id,v);
        dieTransitionImageTop = new Bitmap("Images/GUI/playerDieScreen/transitionTop.png");
        dieTransitionImageBottom = new Bitmap("Images/GUI/playerDieScreen/transitionBottom.png");
        // Starting disabled makes open() a no-op until close or enter has run.
        currentState = STATE_DISABLED;
    }

    boolean blockDeallocation = false;
    /**
     * Field initializers run before the constructor body, so this 0 is replaced by STATE_DISABLED.
     */
    protected int currentState = 0;

    @Override
    public void _deallocateClass()
    {
        // Guard against re-entry while super._deallocateClass runs.
        if(blockDeallocation)
            return;

        blockDeallocation = true;

        if(topImage != null)
        {
            topImage.dispose();
        }
        topImage = null;

        if(bottomImage != null)
        {
            bottomImage.dispose();
        }
        bottomImage = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic()
    {

    }



    public void userInputReceived(String input) {

    }

    @Override
    public void userSelectionReceived(int actionId, int selectedIndex, String userOptions[]) {

    }

    private void initValues()
    {
        // Closing starts fully off-screen and ends flush with the edge; with screen height 720 and
        // a 300 px bottom image, the bottom image moves from 720 to 420.
        topImageYOrigin = -topImage.getHeight();
        topImageYDest = 0;
        topImageYCurrent = topImageYOrigin;

        bottomImageYOrigin = GameManager.screenHeight;
        bottomImageYDest = GameManager.screenHeight - bottomImage.getHeight();
        bottomImageYCurrent = bottomImageYOrigin;
    }

    protected void stateChanged(int newState)
    {
        switch(newState)
        {
            case STATE_CLOSING:
                initValues();
                break;
            case STATE_OPENING:
                break;
            case STATE_OPENED:
                exit();
                break;
            case STATE_CLOSED:
                // Setting the values to perform a reverse animation
                switchOriginAndDestValues();
                // Task 1 switches the view as soon as the screen is covered.
                if(currentTask == 1)
                {
                    Game.changeView(500);
                }

                break;
        }
    }

    private void switchOriginAndDestValues()
    {
        topImageYOrigin = 0;
        topImageYDest = -topImage.getHeight();
        bottomImageYOrigin = GameManager.screenHeight - bottomImage.getHeight();
        bottomImageYDest = GameManager.screenHeight;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int ss) {
        // Repeating the current state does nothing, so stateChanged actions such as initValues
        // fire only on transitions.
        if(currentState == ss)
            return;
        currentState = ss;
        this.stateChanged(currentState);
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen()
    {
        int currentState = getCurrentState();
        switch(currentState)
        {
            case STATE_CLOSING:
                updateClosingState();
                break;
            case STATE_OPENING:
                updateOpeningState();
                break;
            case STATE_CLOSED:
                updateClosedState();
                break;
        }
    }

    private void updateOpeningState()
    {
        // Each position is clamped to its target so the equality check below can become true.
        topImageYCurrent -= SPEED;
        if(topImageYCurrent < topImageYDest)
        {
            topImageYCurrent = topImageYDest;
        }

        bottomImageYCurrent += SPEED;
        if(bottomImageYCurrent > bottomImageYDest)
        {
            bottomImageYCurrent = bottomImageYDest;
        }

        if(topImageYCurrent == topImageYDest && bottomImageYCurrent == bottomImageYDest)
        {
            setCurrentState(STATE_OPENED);
        }
    }

    private void updateClosedState()
    {
        if(currentTask == 2)
        {
            // Runs the current view's update up to 10 times per frame, stopping early if those
            // updates move the shutter out of the closed state.
            for(int i = 0; i < 10 && currentState == STATE_CLOSED ; i++)
            {
                GameGDX.instance.gameManager.currentView.update();
            }
        }
    }

    // Updates image positions so that they meet in the middle and then switches to the closed state
    private void updateClosingState()
    {
        topImageYCurrent += SPEED;
        if(topImageYCurrent > topImageYDest)
        {
            topImageYCurrent = topImageYDest;
        }

        bottomImageYCurrent -= SPEED;
        if(bottomImageYCurrent < bottomImageYDest)
        {
            bottomImageYCurrent = bottomImageYDest;
        }

        if(topImageYCurrent == topImageYDest && bottomImageYCurrent == bottomImageYDest)
        {
            setCurrentState(STATE_CLOSED);
        }
    }

    public void open()
    {
        // Ignored while disabled.
        if(!isEnabled())
            return;
        setCurrentState(STATE_OPENING);
    }

    /**
     * Finds the lower and higher of start and end and returns the lower plus Utility.smoothstep2's
     * result for value over that range, times the range; origin -300 and dest 0 give low -300 and
     * range 300 in either direction.
     */
    private float applySmoothing(float start, float end, float value)
    {
        float low = start < end ? start : end;
        if(low == start)
            start = end;
        float high = start - low;
        return (low + Utility.smoothstep2(low, start, value) * high);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch g)
    {

        float x = 0;
        // Both images are drawn at the left edge; only y moves.
        float y = applySmoothing(topImageYOrigin, topImageYDest, topImageYCurrent);

        Bitmap.drawBitmap(g, topImage,x,y);

        x = 0;
        y = applySmoothing(bottomImageYOrigin, bottomImageYDest, bottomImageYCurrent);

        Bitmap.drawBitmap(g, bottomImage,x,y);
    }

    @Override
    public void paintScreen(PolygonSpriteBatch g) {

    }

    public void close(int cTask)
    {
        // Stored before enter, because stateChanged reads it once closed.
        currentTask =  cTask;
        enter();
    }

    @Override
    public void enter()
    {
        // initValues, called on the switch to closing, reads these images' heights, so they must
        // be set before the state change.
        topImage = dieTransitionImageTop;
        bottomImage = dieTransitionImageBottom;
        setCurrentState(STATE_CLOSING);
    }

    @Override
    public void exit()
    {
        // Sets the field directly, so stateChanged is not called again.
        currentState = STATE_DISABLED;
    }

    @Override
    public void deallocate()
    {
        Deallocator.disposeFields(this, null, false);
        // Disposing the static images affects every instance that shares them.
        if(dieTransitionImageTop != null)
            dieTransitionImageTop.dispose();
        if(dieTransitionImageBottom != null)
            dieTransitionImageBottom.dispose();
        dieTransitionImageBottom = null;
        dieTransitionImageTop = null;
    }

    public boolean isEnabled()
    {
        return currentState != STATE_DISABLED;
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void handleSwipe(int x, int y) {

    }

    @Override
    public void pointerPressed(int p, int x, int y) {

    }

    @Override
    public void pointerDragged(int p, int x, int y) {

    }

    @Override
    public void pointerReleased(int p, int x, int y) {

    }

    @Override
    public void animationStateComplete(int sourceAnimation) {

    }
}
