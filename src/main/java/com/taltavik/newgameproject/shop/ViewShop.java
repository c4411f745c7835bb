package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.EmptyGameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.LinkedList;

/**
 * The shop (views 515, 517, 518, 519; 519 in a paid build). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class ViewShop extends EmptyGameView {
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
}
