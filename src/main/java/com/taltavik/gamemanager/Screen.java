/*
 * Abstract base for game screens. Subclasses supply the lifecycle, input, painting and pause
 * hooks. The base class forwards Spine skeleton callbacks to overridable no-op hooks, reports no
 * promo or dynamic spot by default, logs a screen-view analytics event, and releases the game view
 * and button selector with a guard against reentrant calls.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public abstract class Screen implements AnimationEventListener
{
    public ButtonSelector buttonSelector;
    public GameView gameView;
    public int ID;
    public String name;

    /**
     * Guards _deallocateClass against reentry, for example if releasing gameView calls back into
     * this screen.
     */
    boolean blockDeallocation = false;

    public Screen(int ID, GameView gv)
    {
        this.ID     = ID;
        // The name defaults to the ID as text, for example ID 7 gives "7".
        this.name   = ID+"";
        gameView    = gv;
    }

    public Screen(int ID, GameView gv, String ID_name)
    {
        this.ID         = ID;
        gameView        = gv;
        name            = ID_name;
    }

    public static void _deallocateStatic()
    {
    }

    /**
     * References are nulled after release so later calls skip them; the guard is cleared at the
     * end so the screen can be deallocated again.
     */
    public void _deallocateClass()
    {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (gameView != null) {
            gameView._deallocateClass();
        }
        gameView = null;

        if (buttonSelector != null) {
            buttonSelector._deallocateClass();
        }
        buttonSelector = null;

        blockDeallocation = false;
    }

    //Screen
    public abstract void enter();
    public abstract void exit();

    //Update
    public abstract void updateScreen();

    public void update()
    {
        updateScreen();
    }

    //Paint
    public abstract void paintScreen(PolygonSpriteBatch polygonSpriteBatch);
    public abstract void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void onBackKey();

    //Pause / Resume
    public abstract void pause();
    public abstract void resume();

    //Dispose One Time Use Resources
    public abstract void deallocate();

    public abstract void initScreen();

    //Key
    public abstract void keyPressed(int paramInt);

    public abstract void keyRepeated(int paramInt);

    public abstract void keyReleased(int paramInt);

    //Pointer
    public abstract void pointerPressed(int type, int x, int y);

    public abstract void pointerDragged(int type, int x, int y);

    public abstract void pointerReleased(int type, int x, int y);

    //Swipe
    public abstract void handleSwipe(int swipeCode, int swipeTime);

    //Input
    public abstract void userInputReceived(String value);

    //Selection
    public abstract void userSelectionReceived(int selectedIndex, int selectedId, String[] options);

    //Animation
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Forwards to animationStateComplete, which subclasses override; the default does nothing.
        animationStateComplete(trackIndex);
    }

    public void animationStateComplete(int trackIndex) {

    }

    public void animationEventOfSkeleton(int entryIndex, float trackTime, String event) {
        // Forwards to animationEvent, which subclasses override; the default does nothing.
        animationEvent(entryIndex, trackTime, event);
    }

    public void animationEvent(int entryIndex, float trackTime, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    public void mouseMoved(int mouseX, int mouseY) {

    }


    //Ad Download

    public void adDownloadCompleted(String adType)
    {

    }

    public void adDownloadFailed(String adType)
    {

    }

    //Debug
    public String toString()
    {
        return "Screen: " + ID;
    }

    /**
     * -1 means no promo spot; subclasses override this to return a spot index.
     */
    public int getPromoSpot(){
        return -1;
    }

    public int getDynamicSpot(){
        return -1;
    }

    /**
     * Logs a game_view_screen event carrying this screen's name. Any exception is caught and
     * logged, so entering a screen never fails because of analytics.
     */
    public void enterAnalytic()
    {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("ScreenName", name);
            AnalyticsManager.logEvent("game_view_screen", dict, false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
}
