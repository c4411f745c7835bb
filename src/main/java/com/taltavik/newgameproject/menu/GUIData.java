package com.taltavik.newgameproject.menu;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Data of the shooter shop menus. It owns the store item images (currency icons, item pictures)
 * it hands out by item id, loaded once from Images/GUI/StoreItems/&lt;id&gt;.png; callers only
 * borrow them, deallocate disposes them.
 */
public class GUIData {
    private static DictionaryKeyValue<String, Bitmap> storeItemImages;

    public static void _initStatic() {
        storeItemImages = null;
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
