package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, its horizontal advance (fx) and its vertical offset from
 * the top of the line (fy).
 */
public class FontSprite {

    /**
     * Marker put in place of a tab character; it is never drawn, the pen jumps to the next tab
     * stop instead.
     */
    public static final FontSprite TAB_SPRITE = new FontSprite();

    public Bitmap bitmap;
    public float fx, fy;
}
