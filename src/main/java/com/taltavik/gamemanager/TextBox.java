package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

/**
 * Class for opening a textBox
 *
 */
public class TextBox {
    /**
     * The horizontal values are 0 to 2 and the vertical ones are 3 to 5. TextLine ignores any
     * value outside its own group and leaves that offset at 0.
     */
    public static final int ALIGN_RIGHT = 0, ALIGN_HORIZONTAL_CENTER = 1, ALIGN_LEFT = 2, ALIGN_TOP = 3, ALIGN_VERTICAL_CENTER = 4, ALIGN_BOTTOM = 5;

    /**
     * Guards against re-entry while the box is being deallocated.
     */
    boolean blockDeallocation = false;

    private GameFont font;

    /**
     * Width of the text box
     *
     */
    public int width;

    /**
     * Heigth of the text box (Automatically set)
     */
    public int height;

    /**
     * Lines in the text box
     */
    private TextLine lines[];
    float baseScale;

    private String[] tintColorPos;                //Stores String from which color tint has to be started
    private Color[] colorToTintPartOfString;    //Stores color for tintt

    private final int horizontalAlignment, verticalAlignment;
    private final int verticalLineSpacing;

    /**
     * @param b                         font
     * @param width                     width of the text box
     * @param text                      text to display
     * @param horizontalAlignment       alignment of the lines
     * @param verticalAlignment         alignment of the text box w.r.t value passed in paint function
     * @param baseScale                 default scale of the box
     * @param verticalLineSpacing       spacing between two lines
     * @param tintColorPos              stores string on which tint has to appear
     * @param colorToTintPartOfString   stores color for tint
     */

    public TextBox(GameFont b, int width, String text, int horizontalAlignment, int verticalAlignment, float baseScale, int verticalLineSpacing,
                   String[] tintColorPos, Color[] colorToTintPartOfString) {
        // saving the params
        this.font = b;
        // The constructor lays the lines out once to measure the height, then lays them out again
        // against that height so TOP and BOTTOM offsets reach the box edge.
        this.width = width;
        // Height is lines * (stringHeight + spacing) * baseScale. For example, 3 lines, height 20,
        // spacing 4 and scale 0.5 give 36.
        this.baseScale = baseScale;
        this.tintColorPos = tintColorPos;
        this.colorToTintPartOfString = colorToTintPartOfString;

        // getting the lines (strings)
        lines = TextLine.getLines(text, font, width, height, horizontalAlignment, verticalAlignment, verticalLineSpacing, baseScale, tintColorPos, colorToTintPartOfString);

        // seting the height according to the lines
        this.height = (int) (lines.length * (font.stringHeight() + verticalLineSpacing) * baseScale);
        lines = TextLine.getLines(text, font, width, height, horizontalAlignment, verticalAlignment, verticalLineSpacing, baseScale, tintColorPos, colorToTintPartOfString);

        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.verticalLineSpacing = verticalLineSpacing;
    }

    /**
     * This disposes the font the box was given, so the caller must not use that font afterwards.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }

        blockDeallocation = true;

        colorToTintPartOfString = null;
        tintColorPos = null;
        if (font != null) font.dispose();
        font = null;

        lines = null;
        blockDeallocation = false;
    }

    /**
     * Prints the text box
     *
     * @param g         object of Screen
     * @param x         x position
     * @param y         y position
     * @param scale     scale(apart from base scale)
     * @param R         Red value
     * @param G         Green value
     * @param B         Blue value
     * @param A         Alpha value
     */


    public void paint(PolygonSpriteBatch g, float x, float y, float scale, int R, int G, int B, int A) {
        // Lines with a tint range use the tinted overload, and R, G, B, A are ignored for them.
        // The scale argument multiplies glyph size but not the line offsets.
        for (int i = 0, len = lines.length; i < len; i++) {
            if (lines[i].textPos == null) {
                font.drawString(lines[i].str, g, x + lines[i].x, y + lines[i].y, R, G, B, A, scale * baseScale);
            } else {
                font.drawString(lines[i].str, g, x + lines[i].x, y + lines[i].y, lines[i].textPos, scale * baseScale, scale * baseScale);
            }
        }
        // ------------------ ONLY FOR TESTING AND SHOWING BOUNDARIES ---------------------------------------------------------------
        if (Debug.showCollisionsAndPath) {
            // The debug rectangle is centred on x, y, using width and height at base scale only.
            Bitmap.fillColor(g, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(g, x, y);
            Bitmap.drawString(g, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * This ignores per-line tint and draws every line with the colour in val.
     */
    public void paint(PolygonSpriteBatch g, float x, float y, float scale, int[] val) {
        for (int i = 0, len = lines.length; i < len; i++) {
            font.drawString(lines[i].str, g, x + lines[i].x, y + lines[i].y, val, scale * baseScale, scale * baseScale);
        }
        // ------------------ ONLY FOR TESTING AND SHOWING BOUNDARIES ---------------------------------------------------------------
        if (Debug.showCollisionsAndPath) {
            Bitmap.fillColor(g, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawPoint(g, x, y);
            Bitmap.drawString(g, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * Reset the text of the TextBox
     *
     * @param s     string needed to be displayed
     */
    public void resetText(String s) {
        // Height is not recomputed here, so TOP and BOTTOM layouts and the debug rectangle keep
        // the height from construction.
        lines = TextLine.getLines(s, font, width, height, horizontalAlignment, verticalAlignment, verticalLineSpacing, baseScale, tintColorPos, colorToTintPartOfString);
    }

    /**
     * _baseScale affects the layout only. The baseScale field is unchanged, so paint still scales
     * glyphs by the old value.
     */
    public void resetText(String s, float _baseScale) {
        lines = TextLine.getLines(s, font, width, height, horizontalAlignment, verticalAlignment, verticalLineSpacing, _baseScale, tintColorPos, colorToTintPartOfString);
    }

    public static void _deallocateStatic() {
    }
}
