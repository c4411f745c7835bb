package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

/**
 * A credits heading with the blocks listed under it, centred on the screen. An empty title still
 * takes one heading row, so empty categories act as spacers.
 */
public class CreditCategory extends CreditComponent {
    private static GameFont font;
    private static int offset;

    private String title;
    private ArrayList<CreditComponent> children = new ArrayList<CreditComponent>();

    public CreditCategory(String title) {
        this.title = title;
    }

    public static void _initStatic() {
        font = null;
        offset = 0;
    }

    /**
     * Headings use this font; each heading row is the font height plus offset.
     */
    public static void setFont(GameFont headingFont, int headingOffset) {
        font = headingFont;
        offset = headingOffset;
    }

    @Override
    public void add(CreditComponent component) {
        children.addElement(component);
    }

    @Override
    public void setPositionY(float y) {
        top = y;
        float next = y + (font == null ? 0 : font.stringHeight()) + offset;
        for (int i = 0; i < children.size(); i++) {
            children.elementAt(i).setPositionY(next);
            next = children.elementAt(i).bottom;
        }
        bottom = next;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        if (font != null && title.length() > 0 && top < GameManager.screenHeight && top > -offset - font.stringHeight()) {
            font.drawStringCentered(g, title, GameManager.screenWidth / 2f, top, 1);
        }
        for (int i = 0; i < children.size(); i++) {
            children.elementAt(i).paint(g);
        }
    }

    @Override
    public void _deallocateClass() {
        for (int i = 0; i < children.size(); i++) {
            children.elementAt(i)._deallocateClass();
        }
        children.removeAllElements();
    }
}
