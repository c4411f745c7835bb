package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * Dialog box with a picture standing on its top edge, centred. Note the order of the texts:
 * the message comes before the title.
 */
public class DialogueBoxWidImage extends DialogBoxView {

    private Bitmap image;

    public DialogueBoxWidImage(int ID, String message, String title, String[] options, String[] parameters, boolean[] buttonColorIsGreenValues, Bitmap image) {
        super(ID, title, message, options, parameters, buttonColorIsGreenValues);
        this.image = image;
    }

    /**
     * The picture fades in with the dialog and is drawn over its top edge.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        super.paintGUI(spriteBatch);
        if (image != null) {
            float x = GameManager.screenWidth / 2f - image.getWidth() / 2f;
            float y = GameManager.screenHeight / 2f - height / 2f - image.getHeight() / 2f;
            Bitmap.drawBitmap(spriteBatch, image, x, y, image.getWidth() / 2f, image.getHeight() / 2f, 0, 1, 1, alpha / 255f);
        }
    }

    @Override
    public void _deallocateClass() {
        image = null;
        super._deallocateClass();
    }
}
