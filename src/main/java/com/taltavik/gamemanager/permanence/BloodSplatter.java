package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Images of the marks left on a map (blood, scorch, debris), loaded when first used from
 * "Images/GameObjects/permanence/&lt;name&gt;.png" and kept until unloadImages.
 */
public class BloodSplatter {

    private static final String IMAGE_FOLDER = "Images/GameObjects/permanence/";
    private static DictionaryKeyValue<String, Bitmap> images = new DictionaryKeyValue<String, Bitmap>();

    /**
     * The image of a mark, null when the game has none of that name.
     */
    static Bitmap getImage(String name) {
        Bitmap image = images.get(name);
        if (image == null) {
            String path = IMAGE_FOLDER + name + ".png";
            if (!Gdx.files.internal(path).exists()) {
                Debug.print("Permanence image missing: " + path);
                return null;
            }
            image = new Bitmap(path);
            images.put(name, image);
        }
        return image;
    }

    public static void unloadImages() {
        Object[] loaded = images.getAllValues();
        for (int i = 0; i < loaded.length; i++) {
            ((Bitmap) loaded[i]).dispose();
        }
        images.clear();
    }
}
