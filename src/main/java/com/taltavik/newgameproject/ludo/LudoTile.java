/*
 * Represents one board square as a centre point with a fixed 40 x 40 size, a colour code, a safe
 * flag and a list of successor tiles. The board builder links squares through addNextTile. paint
 * fills the square in its colour and marks safe squares with an S, and paint2 draws a line from
 * the centre to each successor. IDs come from a static counter shared by all tiles.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class LudoTile {


    /**
     * Taken from staticID at construction, so IDs are unique only until staticID is reset.
     */
    public int ID;
    /**
     * x and y are the tile's centre, not its corner.
     */
    public float x;
    public float y;
    public int width = 40;
    public int height = 40;
    private int colour;
    private boolean isSafe;
    public static int staticID;
    /**
     * Successors along the path: none at the end of a home column, two at a junction, one
     * elsewhere.
     */
    public ArrayList<LudoTile> nextTiles;
    private Rect paintRect;



    public LudoTile(float x, float y) {

        this.x = x;
        this.y = y;
        this.ID = staticID++;
        paintRect = new Rect();
        // Computed once from the starting centre: with width 40 the integer half is 20, so a tile
        // at (400, 720) gets a rect from (380, 700).
        paintRect.set(x - width / 2, y - height / 2, width, height);
        nextTiles = new ArrayList<>();
        setColour(LudoColour.WHITE);
    }

    public void update() {

    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

        if (colour == LudoColour.RED) {

            Bitmap.fillColor(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 255, 0, 0, 255);
            paintRect.paint(polygonSpriteBatch);
        } else if (colour == LudoColour.GREEN) {

            Bitmap.fillColor(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 0, 255, 0, 255);
            paintRect.paint(polygonSpriteBatch);
        } else if (colour == LudoColour.BLUE) {

            Bitmap.fillColor(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 0, 0, 255, 255);
            paintRect.paint(polygonSpriteBatch);
        } else if (colour == LudoColour.YELLOW) {

            Bitmap.fillColor(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 255, 255, 0, 255);
            paintRect.paint(polygonSpriteBatch);
        } else {

            Bitmap.fillColor(polygonSpriteBatch, x - width / 2, y - height / 2, width, height, 255, 255, 255, 255);
            paintRect.paint(polygonSpriteBatch);
        }

        if(isSafe){
            Game.font1.drawStringCentered(polygonSpriteBatch, "S", x, y, 1);
        }
    }

    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {

        for(int i = 0; i < nextTiles.size(); i++){

            LudoTile currentTile = nextTiles.elementAt(i);

            Bitmap.drawLine(polygonSpriteBatch,x, y, currentTile.x , currentTile.y, 2, 255, 192, 203, 255);
        }
    }

    public void setColour(int colour) {

        this.colour = colour;
    }

    public void setSafe(boolean safe) {

        isSafe = safe;
    }

    public boolean isSafe() {

        return isSafe;
    }

    public void addNextTile(LudoTile newNextTile) {

        nextTiles.addElement(newNextTile);
    }
}
