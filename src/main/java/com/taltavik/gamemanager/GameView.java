/*
 * Base for game screens: subclasses supply the update, paint, input and lifecycle callbacks, while
 * updateView wraps update with per-frame sound, shop-item, music and debug work. A view change
 * requested during a frame is deferred and applied after update finishes. Constructors publish the
 * instance through Game.currentViewBeingConstructed and, when given a non-empty name, log an
 * analytics entry. GUI sub-views are tracked in guiViews through addToList and removeFromList.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface {

    public int ID;

    protected ArrayList<GuiSubGameView> guiViews = new ArrayList<>();

    public GameView() {
        // Published before subclass constructor bodies run, so code they call can reach the view
        // while it is still being built.
        Game.currentViewBeingConstructed = this;
    }


    public GameView(String viewName){
        this.viewName = viewName;
        Game.currentViewBeingConstructed = this;

        // An empty name skips analytics; a null name would throw here.
        if (!viewName.equals(""))
            viewOrScreenEnterAnalytics(viewName, "NA");
    }
    
    public abstract void update();
    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha);

    public abstract void paintGUI(PolygonSpriteBatch polygonSpriteBatch);
    public abstract void paint3D(ModelBatch batch);
    public void tutorialPaint(PolygonSpriteBatch polygonSpriteBatch){

    }
    public abstract void onBackKey();
    public abstract void pause();
    public abstract void resume();
    public abstract void deallocate();
    public abstract void pointerReleased(int eventType, int x, int y);
    public abstract void pointerDragged(int eventType, int x, int y);
    public abstract void pointerPressed(int eventType, int x, int y);
    public abstract void handleSwipe(int key, int repeatCount);
    public abstract void keyPressed(int keyCode, int repeatCount);
    public abstract void keyReleased(int keyCode, int repeatCount);
    public abstract void keyRepeated(int keyCode, int repeatCount);
    public void mouseMoved(int x, int y){

    }
    public void controllerDisconnected() {

    }
    public void popLimitedTimeOfferScreen(){

    }
    public void adDownloadCompleted(String inventoryId) {
    }
    public void adDownloadFailed(String inventoryId) {
    }
    public void onReturnFormAd() {

    }
    public abstract void userInputReceived(int inputType, String response);
    public abstract void userSelectionReceived(int inputType, int response, String[] strings);

    boolean blockDeallocation = false;
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        // The list is emptied but kept, so sub-views can be added again afterwards.
        if(guiViews != null) guiViews.removeAllElements();
        blockDeallocation = false;
    }

    public static void _deallocateStatic(){

    }
    public int getPromoSpot() {
        return -1;
    }

    public void addToList(GuiSubGameView subGameView) {
        guiViews.addElement(subGameView);
    }

    public int getDynamicConfigSpot() {
        return -1;
    }

    public void removeFromList(GuiSubGameView subGameView) {
        guiViews.removeElement(subGameView);
    }

    public ArrayList<GuiSubGameView> getGuiList() {
        return guiViews;
    }


    /**
     * Holds VIEW_TEST while no view change is pending.
     */
    private int viewToSet = VIEW_TEST;

    public static final int VIEW_TEST = -999;

    public int getViewToSet(){
        return viewToSet;
    }
    /**
     * The change is not immediate: it is applied at the end of the next updateView, after the
     * current update has run.
     */
    public void setViewToSet(int value){
        viewToSet = value;
    }


    public final void updateView() {
        // Sound and shop-item checks run before the subclass update, and music runs after it.
        Sound.update();
        ItemBuilder.checkForCompletionOfItem();
        if (Debug.enabled) {
            DebugScreenDisplay.clearSkeletonAttributes();
        }
        update();
        MusicManager.update();

        // Example: setViewToSet(5) during update leads to changeViewFromUpdate(5), then a reset to
        // VIEW_TEST so the change fires only once.
        if(viewToSet != VIEW_TEST) {
            Game.changeViewFromUpdate(viewToSet);
            viewToSet = VIEW_TEST;
        }
    }

    public String toString(){
        return this.getClass().getSimpleName();
    }

    public String viewName = "";


    public float getSelectorAngle() {
        return -1;
    }

    public void viewOrScreenEnterAnalytics(String view, String screen) {
        // Any exception is caught and printed, so an analytics failure cannot abort the view's
        // constructor.
        try {
            DictionaryKeyValue trackerProps = new DictionaryKeyValue();
            trackerProps.put("ViewName", view);
            trackerProps.put("ScreenName", screen);
            trackerProps.put("currency", ScoreManager.getTotalCoins() + "");
            AnalyticsManager.logEvent("GameView", trackerProps, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
