/*
 * Lays out and draws a single centred line of credits text. setPositionY fixes the top and gives
 * the line a height of the shared content font height plus offset. paint draws the text only while
 * part of the line overlaps the screen. The font and offset are static, set through setFont, so
 * every line shares them.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

/**
 * One credits line, centred on the screen. Each line is the content font height plus offset.
 */
public class CreditContent extends CreditComponent {
    private static GameFont font;
    private static int offset;

    private String text;

    public CreditContent(String text) {
        this.text = text;
    }

    public static void _initStatic() {
        font = null;
        offset = 0;
    }

    public static void setFont(GameFont contentFont, int contentOffset) {
        font = contentFont;
        offset = contentOffset;
    }

    @Override
    public void setPositionY(float y) {
        top = y;
        // With no font set, the height is 0 and the line takes up only the offset.
        bottom = y + (font == null ? 0 : font.stringHeight()) + offset;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Skips lines that lie wholly above or below the screen. Empty text draws nothing but
        // still takes up its height.
        if (font != null && text.length() > 0 && bottom > 0 && top < GameManager.screenHeight) {
            font.drawStringCentered(g, text, GameManager.screenWidth / 2f, top, 1);
        }
    }
}
