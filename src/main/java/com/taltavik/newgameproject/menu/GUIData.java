package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Data of the shooter shop menus. It owns the store item images (currency icons, item pictures)
 * it hands out by item id, loaded once from Images/GUI/StoreItems/&lt;id&gt;.png; callers only
 * borrow them, deallocate disposes them.
 */
public class GUIData {
    private static DictionaryKeyValue<String, Bitmap> storeItemImages;
    /**
     * The shop item and attribute the menus currently show (-999: no attribute).
     */
    private static String currentItemSelected;
    private static int currentAttributeSelected = -999;

    public static void _initStatic() {
        storeItemImages = null;
        currentItemSelected = null;
        currentAttributeSelected = -999;
    }

    /**
     * Whether the saved data named by a button's condition holds. The condition is "key" or
     * "key|value": with a value it holds when the stored key equals it, without one when the stored
     * key is "true". An empty or null condition never holds.
     */
    public static boolean getData(Entity entity, String condition) {
        if (condition == null || condition.equals("")) {
            return false;
        }
        String[] parts = Utility.split(condition, "\\|");
        String stored = Storage.readData(parts[0], "");
        return parts.length > 1 ? stored.equals(parts[1]) : stored.equals("true");
    }

    public static String getCurrentItemSelected() {
        return currentItemSelected;
    }

    public static void setCurrentItemSelected(String item) {
        currentItemSelected = item;
    }

    public static int getCurrentAttributeSelected() {
        return currentAttributeSelected;
    }

    public static void setCurrentAttributeSelected(int attribute) {
        currentAttributeSelected = attribute;
    }

    public static Bitmap getStoreItemImage(String itemId) {
        if (storeItemImages == null) {
            storeItemImages = new DictionaryKeyValue<String, Bitmap>();
        }
        Bitmap image = storeItemImages.get(itemId);
        if (image == null) {
            image = new Bitmap("Images/GUI/StoreItems/" + itemId + ".png");
            storeItemImages.put(itemId, image);
        }
        return image;
    }

    public static void deallocate() {
        if (storeItemImages != null) {
            Object[] images = storeItemImages.getAllValues();
            for (int i = 0; i < images.length; i++) {
                ((Bitmap) images[i]).dispose();
            }
            storeItemImages.clear();
        }
        storeItemImages = null;
    }
}
