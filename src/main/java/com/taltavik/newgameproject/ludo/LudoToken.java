/*
 * Holds one player token. Its colour picks the image, and its drawn position is either the
 * coordinates given at construction or, once currentTile is set, that tile's centre, copied on
 * every update.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class LudoToken {

    private Bitmap bitmap;
    public LudoTile currentTile;
    public int colour;
    private float x;
    private float y;
    public boolean reachedEnd;
    public boolean inHome;

    public LudoToken(int colour, float x, float y) {

        this.colour = colour;
        switch (colour) {
            case LudoColour.RED:
                bitmap = new Bitmap("Images/Token/red_token.png");
                break;
            case LudoColour.YELLOW:
                bitmap = new Bitmap("Images/Token/yellow_token.png");
                break;
            case LudoColour.BLUE:
                bitmap = new Bitmap("Images/Token/blue_token.png");
                break;
            case LudoColour.GREEN:
                bitmap = new Bitmap("Images/Token/green_token.png");
                break;
        }

        this.x = x;
        this.y = y;
    }

    public void update() {

        if (currentTile != null) {
            x = currentTile.x;
            y = currentTile.y;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // Shifts the image left by half its width and by its full height in y, so the image is
        // centred horizontally on x.
        Bitmap.drawBitmap(polygonSpriteBatch, bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight(), .5f);
    }
}
