/*
 * Wraps text into lines and gives each line an offset from the box centre and an optional tinted
 * span. getLines wraps with GameFont.wrapText at the scaled box width, then sets each line's x
 * from the horizontal alignment and its y from the vertical one, both relative to the point that
 * TextBox.paint draws at.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 * One laid-out line: its text, its offset from the box centre, and textPos, which is null when
 * untinted and otherwise holds six ints: start index, end index, then red, green, blue and alpha
 * in 0–255.
 */
class TextLine {
    String str;
    int x, y;
    int[] textPos;

    static TextLine[] getLines(String input, GameFont font, int boxWidth, int boxHeight, int alignHorizontal, int alignVertical,
                               int verticalLineSpacing, float baseScale, String[] tintColorPos, Color[] colorToTintPartOfString) {

        String[] strs = GameFont.wrapText(input, boxWidth, font, ' ', baseScale);

        TextLine[] t = new TextLine[strs.length];

        for (int i = 0, len = strs.length; i < len; i++) {
            t[i] = new TextLine();

            t[i].str = strs[i];

            // colorToTintPartOfString must be at least as long as tintColorPos; when several tint
            // strings match one line, each match replaces textPos, so the last match wins, and
            // only the first occurrence in the line is marked.
            if (tintColorPos != null) {
                for (int j = 0; j < tintColorPos.length; j++) {
                    if (t[i].str.contains(tintColorPos[j])) {
                        t[i].textPos = new int[6];
                        t[i].textPos[0] = t[i].str.indexOf(tintColorPos[j]); //Starting position of String to be tinted
                        t[i].textPos[1] = t[i].textPos[0] + tintColorPos[j].length();
                        // Colour components are floats from 0 to 1, scaled and truncated; e.g. r =
                        // 0.5f gives (int) 127.5 = 127.
                        t[i].textPos[2] = (int) (colorToTintPartOfString[j].r * 255);
                        t[i].textPos[3] = (int) (colorToTintPartOfString[j].g * 255);
                        t[i].textPos[4] = (int) (colorToTintPartOfString[j].b * 255);
                        t[i].textPos[5] = (int) (colorToTintPartOfString[j].a * 255);
                    }
                }
            }

            // horizontal alignment
            switch (alignHorizontal) {
                case TextBox.ALIGN_HORIZONTAL_CENTER:
                    t[i].x = (int) -(font.stringWidth(t[i].str) / 2 * baseScale);
                    break;

                case TextBox.ALIGN_RIGHT:
                    t[i].x = boxWidth / 2 - (int) (font.stringWidth(t[i].str) * baseScale);
                    break;

                case TextBox.ALIGN_LEFT:
                    t[i].x = -boxWidth / 2;
                    break;
            }

            // vertical alignment
            switch (alignVertical) {
                case TextBox.ALIGN_TOP:
                    t[i].y = -boxHeight / 2 + (i * ((int) (font.stringHeight() * baseScale) + verticalLineSpacing));
                    break;

                case TextBox.ALIGN_VERTICAL_CENTER:
                    // Centres the block on the draw point; e.g. 3 lines, scaled height 20, spacing
                    // 4: step 24, first y = -3 * 24 / 2 = -36, then -12 and 12.
                    t[i].y = -strs.length * ((int) (font.stringHeight() * baseScale) + verticalLineSpacing) / 2 + (i * ((int) (font.stringHeight() * baseScale) + verticalLineSpacing));
                    break;

                case TextBox.ALIGN_BOTTOM:
                    // Counts up from the bottom edge, so the last line gets y = boxHeight / 2 -
                    // one step; this needs the real box height, or the lines land against the
                    // centre instead.
                    t[i].y = (boxHeight / 2) - (strs.length - i) * ((int) (font.stringHeight() * baseScale) + verticalLineSpacing);
                    break;
            }
        }

        return t;
    }
}
