package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LinkedList;

/**
 * The shop (views 515, 517, 518, 519; 519 in a paid build). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewShop extends GameView {
    /**
     * The shop keeps no static state of its own here; the launch reset calls this with the
     * other shop classes.
     */
    public static void _initStatic() {
        shopCategoriesButtonArrayList = new ArrayList<ShopCategoriesButton>();
    }

    /**
     * Every category button of the shop map registers itself here when built.
     */
    public static ArrayList<ShopCategoriesButton> shopCategoriesButtonArrayList = new ArrayList<ShopCategoriesButton>();

    /**
     * Shows the category buttons again (back on the category screen, 515).
     */
    public static void unhideCategories() {
        for (int i = 0; i < shopCategoriesButtonArrayList.size(); i++) {
            shopCategoriesButtonArrayList.elementAt(i).unhideThisButtonAndItems();
        }
    }

    /**
     * Shows the map's drag buttons (the buttons named "drag...") that scroll an item list.
     */
    public static void unhideDragButtons() {
        LinkedList<GUIButtonAbstract> buttons = PolygonMap.getInstance().buttonList;
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.elementAt(i).name != null && buttons.elementAt(i).name.toLowerCase().contains("drag")) {
                buttons.elementAt(i).hide = false;
            }
        }
    }

    public ViewShop(int viewID) {
        ID = viewID;
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch batch) {
    }

    /**
     * Back returns to the view this one was entered from.
     */
    @Override
    public void onBackKey() {
        Game.changeView(StackOfViewsEntered.pop());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void pointerReleased(int eventType, int x, int y) {
    }

    @Override
    public void pointerDragged(int eventType, int x, int y) {
    }

    @Override
    public void pointerPressed(int eventType, int x, int y) {
    }

    @Override
    public void handleSwipe(int key, int repeatCount) {
    }

    @Override
    public void keyPressed(int keyCode, int repeatCount) {
    }

    @Override
    public void keyReleased(int keyCode, int repeatCount) {
    }

    @Override
    public void keyRepeated(int keyCode, int repeatCount) {
    }

    @Override
    public void userInputReceived(int inputType, String response) {
    }

    @Override
    public void userSelectionReceived(int inputType, int response, String[] strings) {
    }
}
