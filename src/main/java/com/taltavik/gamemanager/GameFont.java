/*
 * Loads a bitmap font from a .sprites text file and a matching .png atlas, cutting each listed
 * glyph into a FontSprite keyed by its one-character name, then measures, wraps and draws strings
 * with those glyphs on a PolygonSpriteBatch. The constructor must run first: it fills gameFonts
 * and derives spaceWidth, fontHeight and referenceCharOffsetY, which the measuring and drawing
 * methods read. Most drawing overloads fill in white color or shared scale and pass to a few
 * workers that walk the glyphs left to right, advancing by each fx and aligning each glyph by its
 * fy against the B glyph. dispose releases the glyph bitmaps and the atlas.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class GameFont {

    public static String SYMBOL_GOLD = "|";
    public static final String SYMBOL_CASH = "";
    public static final String SYMBOL_ENERGY_DRINK = "^";
    public static final String SYMBOL_STAMINA_FULL = "#";
    public static final String SYMBOL_STAMINA_EMPTY = "*";
    /**
     * Horizontal advance, in unscaled pixels, for any character that has no glyph in gameFonts,
     * such as a space whose entry was skipped while loading.
     */
    public int spaceWidth;
    public int fontHeight;

    /**
     * Subtracting this from each glyph's fy lines every glyph up relative to B, so B itself is
     * drawn with no vertical shift.
     */
    public float referenceCharOffsetY; //Char B is used as a reference for offsetY;

    /**
     * The whole atlas; glyph bitmaps are regions cut from it, and it is kept until dispose.
     */
    Bitmap sourceBitmap;

    /**
     * Tabs jump to absolute stops at multiples of this width, measured from the string's start and
     * not scaled.
     */
    public final int TAB_SPACE = 50;

    /**
     * Keyed by a one-character string; a lookup for a character without a glyph yields null, which
     * the measuring and drawing code treats as a blank of spaceWidth.
     */
    public DictionaryKeyValue<String, FontSprite> gameFonts = new DictionaryKeyValue<String, FontSprite>();

    /**
     * Throws IOException when the .sprites text cannot be loaded; it also fails if the file
     * defines no B glyph, since fontHeight and referenceCharOffsetY are read from it.
     */
    public GameFont(String fileJustName) throws IOException {
        String tempGameFontData = LoadResources.loadFileAsString(fileJustName + ".sprites");
        int from = 0;
        String s;
        int x, y, w, h, fx, fy;
        int counted = 0;

        // Count the sprite entries in the .sprites file
        while (true) {
            // Stepping one past the last hit keeps indexOf from finding the same tag again;
            // counted sets how many entries the parsing loop below reads.
            from++;
            from = tempGameFontData.indexOf("<spr", from);
            if (from == -1) {
                break;
            }
            counted++;
        }

        String name;
        sourceBitmap = new Bitmap(fileJustName + ".png");
        int index = 0;
        for (int i = 0; i < counted; i++) {
            // The offset 11 is the length of the searched prefix, so from lands on the first
            // character of the name.
            from = tempGameFontData.indexOf("<spr name=\"", index) + 11;
            int t = tempGameFontData.indexOf("x=", from);
            // Searching backwards from the x attribute finds the closing quote of the name, which
            // lets a name consisting of a quote character still be read.
            index = tempGameFontData.lastIndexOf('\"', t);
            name = tempGameFontData.substring(from, index);

            // An empty name stands for the quote character itself
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                // Names that are only whitespace get no glyph, so such characters are measured and
                // drawn as spaceWidth blanks; index has already moved past the name, so the next
                // entry is still found.
                continue;
            }

            // Each attribute is searched from where the previous value began, so every entry must
            // list x, y, w, h, fx, fy in this order.
            t = tempGameFontData.indexOf("x=\"", from);
            int tmpFrom = t + 3;
            int endIndex = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, endIndex);
            x = Integer.parseInt(s);

            t = tempGameFontData.indexOf("y=\"", tmpFrom);
            tmpFrom = t + 3;
            endIndex = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, endIndex);
            y = Integer.parseInt(s);

            t = tempGameFontData.indexOf("w=\"", tmpFrom);
            tmpFrom = t + 3;
            endIndex = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, endIndex);
            w = Integer.parseInt(s);

            t = tempGameFontData.indexOf("h=\"", tmpFrom);
            tmpFrom = t + 3;
            endIndex = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, endIndex);
            h = Integer.parseInt(s);

            t = tempGameFontData.indexOf("fx=\"", tmpFrom);
            tmpFrom = t + 4;
            endIndex = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, endIndex);
            fx = Integer.parseInt(s);

            t = tempGameFontData.indexOf("fy=\"", tmpFrom);
            tmpFrom = t + 4;
            // The fy value's closing quote becomes index, the start point for finding the next
            // entry's name.
            index = tempGameFontData.indexOf("\"", tmpFrom);
            s = tempGameFontData.substring(tmpFrom, index);
            fy = Integer.parseInt(s);

            // Entries with zero width or height produce no glyph and fall back to spaceWidth when
            // measured or drawn.
            if (w != 0 && h != 0) {
                FontSprite fs = new FontSprite();
                fs.bitmap = Bitmap.getImageRegion(sourceBitmap, x, y, w, h);

                Entity.downScaleTexture(fs.bitmap);
                fs.bitmap.path = fs.bitmap.path + " > " + name;
                if (fs.bitmap.downscaled) {
                    // A downscaled bitmap gets its advance and offset scaled by two thirds as
                    // well, e.g. fx 30 becomes 20.
                    fs.fx = (fx * 2) / 3f;
                    fs.fy = (fy * 2) / 3f;
                } else {
                    fs.fx = fx;
                    fs.fy = fy;
                }
                gameFonts.put(name, fs);
            }
        }
        try {
            // Advance for missing glyphs is the width of 1 if present; a missing 1 makes the
            // lookup null and the dereference throws, so B's width is used instead.
            spaceWidth = gameFonts.get("1").bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = gameFonts.get("B").bitmap.getWidth();
        }
        fontHeight = gameFonts.get("B").bitmap.getHeight();
        referenceCharOffsetY = gameFonts.get("B").fy;
    }

    /**
     * Rotates the string about its own center: the draw origin is moved back by half the scaled
     * size and that same half is passed on as the pivot offset.
     */
    public void drawRotatedString(PolygonSpriteBatch spriteBatch, String string, float x, float y, float scale, float rotation) {

        // Integer halving happens before scaling, e.g. width 101 at scale 2 gives pivX 100 and a
        // pivot of 100 passed on.
        float pivX = (float) (stringWidth(string) / 2) * scale;
        float pivY = (float) (stringHeight() / 2) * scale;

        float drawX = x - pivX;
        float drawY = y - pivY;

        drawString(string, spriteBatch, drawX, drawY, scale, pivX, pivY, rotation);

    }

    /**
     * Splits on newlines first, then breaks each line at delim characters so the scaled width
     * stays within maxWidth; the delimiter stays at the end of the line it ends, and an empty
     * input line yields an empty output line. Example with 10-pixel glyphs, scale 1, maxWidth 45,
     * delim space and "ab cd ef": "ab" fits, "ab cd" measures 50, so "ab " is emitted; then "cd e"
     * measures 40, the end is reached, and "cd ef" is emitted.
     */
    public static String[] wrapText(String text, int maxWidth, GameFont lFont, char delim, float scale) {
        if (text == null) {
            return null;
        }

        ArrayList<String> strings = new ArrayList<>();
        String[] textLines = Utility.split(text, "\n");
        for (String text2 : textLines) {

            boolean hasMore = true;
            int lineStart = 0;
            int lastBreak = -1;

            while (hasMore) {
                int breakPoint;
                while (true) {
                    // Reached once the previous break was the last character, which ends this line
                    // of the input.
                    if (lastBreak == text2.length() - 1) {
                        breakPoint = lastBreak;
                        hasMore = false;
                        break;
                    }

                    // Get the next choice for a break point
                    breakPoint = text2.indexOf(delim, lastBreak + 1);
                    if (breakPoint == -1) {
                        // With no further delimiter the candidate is the final character, so the
                        // measured text excludes that last character.
                        breakPoint = text2.length() - 1;
                    }
                    int wSoFar = (int) (lFont.stringWidth(text2.substring(lineStart, breakPoint)) * scale);
                    if (wSoFar > maxWidth) {
                        break;
                    }
                    lastBreak = breakPoint;
                }
                // The line includes the character at the last accepted break, which is the
                // delimiter itself.
                lastBreak++;
                strings.addElement(text2.substring(lineStart, lastBreak));
                lineStart = lastBreak;
                // The break that overflowed becomes the start of the next search, so the next line
                // is measured from lineStart up to it.
                lastBreak = breakPoint;
            }
        }

        String[] lines = strings.toStringArray();
        return lines;
    }

    /**
     * Returns one slot per character: the glyph, TAB_SPRITE for a tab, or null when no glyph
     * exists; null input gives an empty array.
     */
    public FontSprite[] getFontString(String str) {
        if (str == null) {
            str = "";
        }
        FontSprite fs[] = new FontSprite[str.length()];
        for (int i = 0; i < str.length(); i++) {
            fs[i] = gameFonts.get("" + str.charAt(i));

            if (str.charAt(i) == '\t') {
                fs[i] = FontSprite.TAB_SPRITE;
            }
        }
        return fs;
    }

    /**
     * Sums the unscaled fx advances; the compound addition truncates after each glyph, so with w
     * at 10 an fx of 6.67 gives 16.
     */
    public int stringWidth(String str) {
        int w = 0;
        for (int i = 0; i < str.length(); i++) {
            FontSprite fontSprite = gameFonts.get(str.charAt(i) + "");
            if (fontSprite == null) {
                w += spaceWidth;
            } else {
                w += fontSprite.fx;
            }
        }
        return w;
    }

    public int stringHeight() {
        return fontHeight;
    }

    /**
     * Draws in opaque white at scale 1, truncating the position to whole pixels.
     */
    public void drawString(String str, PolygonSpriteBatch spriteBatch, float x, float y) {
        int r = 255, g = 255, b = 255, a = 255;
        drawString(str, spriteBatch, (int) x, (int) y, r, g, b, a);
    }

    public void drawString(String str, PolygonSpriteBatch spriteBatch, int x, int y, int r, int g, int b, int a) {
        drawString(str, spriteBatch, x, y, r, g, b, a, 1f, 1f);
    }

    public void drawString(String str, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(str, spriteBatch, x, y, r, g, b, a, scale, scale);
    }

    public void drawString(PolygonSpriteBatch spriteBatch, String str, float x, float y, float scale) {
        int r = 255, g = 255, b = 255, a = 255;
        drawString(str, spriteBatch, x, y, r, g, b, a, scale);
    }

    public void drawString(PolygonSpriteBatch spriteBatch, String str, float x, float y, float scaleX, float scaleY) {
        int r = 255, g = 255, b = 255, a = 255;
        drawString(str, spriteBatch, x, y, r, g, b, a, scaleX, scaleY);
    }

    /**
     * Centers both ways with float halving, unlike drawRotatedString which halves width and height
     * as integers.
     */
    public void drawStringCentered(PolygonSpriteBatch spriteBatch, String str, float x, float y, float scale) {
        x = x - (stringWidth(str) * scale / 2);
        y = y - (stringHeight() * scale / 2);
        drawString(spriteBatch, str, x, y, scale);
    }

    /**
     * Only the vertical position is centered; x is the left edge.
     */
    public void drawStringLeftAlign(PolygonSpriteBatch spriteBatch, String str, float x, float y, float scale) {
        y = y - (stringHeight() * scale / 2);
        drawString(spriteBatch, str, x, y, scale);
    }

    public void drawStringCentered(PolygonSpriteBatch spriteBatch, String str, float x, float y, float scale, int r, int g, int b, int a) {
        x = x - (stringWidth(str) * scale / 2);
        y = y - (stringHeight() * scale / 2);
        drawString(str, spriteBatch, x, y, r, g, b, a, scale);
    }

    /**
     * Non-rotating worker: walks the glyphs, placing each at x plus the running advance and
     * shifting it vertically by its fy minus B's fy, both scaled.
     */
    public void drawString(String str, PolygonSpriteBatch spriteBatch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        FontSprite[] sprites = getFontString(str);
        int tabC = 0;
        float curX = 0f;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                curX += spaceWidth * scaleX;
            } else {
                if (sprites[i] == FontSprite.TAB_SPRITE) {
                    tabC++;
                    // The tab stop resets curX instead of adding to it, e.g. the second tab sets
                    // curX to 100 whatever came before.
                    curX = tabC * TAB_SPACE;
                    continue;
                }
                Bitmap.drawBitmap(spriteBatch, sprites[i].bitmap, x + curX, y + sprites[i].fy * scaleY - referenceCharOffsetY * scaleY, -1f, -1f, -1f, -1f, r, g, b, a, 0f, 0f, 0f, scaleX, scaleY);
                curX += sprites[i].fx * scaleX;
            }
        }
    }

    /**
     * Draws the string with per-range colors; ranges holds groups of
     * (start, end, r, g, b, a) character indices and color components.
     */
    public void drawString(String str, PolygonSpriteBatch spriteBatch, float dX, float dY, int[] ranges,
                           float scaleX, float scaleY) {
        // ranges must hold at least one group of six, since index colorPointer + 1 is read for
        // every character; characters outside the current group draw white. Example:
        // {0,2,255,0,0,255, 5,6,0,255,0,255} colors characters 0 to 2 red, 3 and 4 white, and 5
        // and 6 green, the pointer moving to the second group at character 2.
        FontSprite sprites[] = getFontString(str);
        int tabC = 0;
        float curX = 0f;
        int colorPointer = 0;
        int r = 255, g = 255, b = 255, a = 255;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                curX += spaceWidth * scaleX;
                // A glyphless character at the end of a group still advances to the next group, so
                // a range may end on a space.
                if (i == ranges[colorPointer + 1] && ranges.length > colorPointer + 6) {
                    colorPointer += 6;
                }
            } else {
                if (i >= ranges[colorPointer] && i <= ranges[colorPointer + 1]) {
                    r = ranges[colorPointer + 2];
                    g = ranges[colorPointer + 3];
                    b = ranges[colorPointer + 4];
                    a = ranges[colorPointer + 5];
                    // The pointer moves to the next group only after the last character of the
                    // current group is reached and another group exists.
                    if (i == ranges[colorPointer + 1] && ranges.length > colorPointer + 6) {
                        colorPointer += 6;
                    }
                } else {
                    r = 255;
                    g = 255;
                    b = 255;
                    a = 255;
                }
                if (sprites[i] == FontSprite.TAB_SPRITE) {
                    tabC++;
                    curX = tabC * TAB_SPACE;
                    continue;
                }
                Bitmap.drawBitmap(spriteBatch, sprites[i].bitmap, dX + curX, dY + sprites[i].fy * scaleY - referenceCharOffsetY * scaleY, -1f, -1f, -1f, -1f, r, g, b, a, 0f, 0f, 0f, scaleX, scaleY);
                curX += sprites[i].fx * scaleX;

            }
        }
    }

    public void drawString(String str, PolygonSpriteBatch spriteBatch, float dX, float dY, float scale, float pivX, float pivY, float angle) {
        int r = 255, g = 255, b = 255, a = 255;
        drawString(str, spriteBatch, dX, dY, r, g, b, a, scale, scale, pivX, pivY, angle);
    }

    /**
     * Rotates each glyph's position by the negated angle around the point dX + pivX, dY + pivY
     * using the standard 2D rotation, then draws the glyph turned by angle about its own center so
     * the string stays rigid.
     */
    public void drawString(String str, PolygonSpriteBatch spriteBatch, float dX, float dY, int r, int g, int b, int a, float scaleX, float scaleY, float pivX, float pivY, float angle) {
        float finalAngle = -angle;
        float finalPivX = dX + pivX;
        float finalPivY = dY + pivY;
        int tabC = 0;
        FontSprite[] sprites = getFontString(str);
        float curX = 0f;
        for (FontSprite sprite : sprites) {
            if (sprite == null) {
                curX += spaceWidth * scaleX;
            } else {
                if (sprite == FontSprite.TAB_SPRITE) {
                    tabC++;
                    curX = tabC * TAB_SPACE;
                    continue;
                }
                float rotatedX = dX + curX - finalPivX;
                float rotatedY = dY + sprite.fy * scaleY - referenceCharOffsetY * scaleY - finalPivY;

                float x = (rotatedX * Utility.getCos(finalAngle) - rotatedY * Utility.getSin(finalAngle));
                float y = (rotatedX * Utility.getSin(finalAngle) + rotatedY * Utility.getCos(finalAngle));

                Bitmap.drawBitmap(spriteBatch, sprite.bitmap, x + finalPivX, y + finalPivY, -1f, -1f, -1f, -1f, r, g, b, a, sprite.bitmap.getWidth() / 2, sprite.bitmap.getHeight() / 2, -finalAngle, scaleX, scaleY);
                curX += sprite.fx * scaleX;
            }
        }
    }

    /**
     * Same rotation of glyph positions as the overload above, but positions are truncated to whole
     * pixels, one scale is used on both axes, and pivX and pivY are passed as each glyph's own
     * rotation origin.
     */
    public void drawString(String str, PolygonSpriteBatch spriteBatch, float dX, float dY, int r, int g, int b, int a, float scale, float pivX, float pivY, float angle) {
        float finalAngle = -angle;
        float finalPivX = dX + pivX;
        float finalPivY = dY + pivY;
        int tabC = 0;
        FontSprite sprites[] = getFontString(str);
        float curX = 0f;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                curX += spaceWidth * scale;
            } else {
                if (sprites[i] == FontSprite.TAB_SPRITE) {
                    tabC++;
                    curX = tabC * TAB_SPACE;
                    continue;
                }
                float rotatedX = dX + curX - finalPivX;
                float rotatedY = dY + sprites[i].fy * scale - referenceCharOffsetY * scale - finalPivY;

                float x = (rotatedX * Utility.getCos(finalAngle) - rotatedY * Utility.getSin(finalAngle));
                float y = (rotatedX * Utility.getSin(finalAngle) + rotatedY * Utility.getCos(finalAngle));

                Bitmap.drawBitmap(spriteBatch, sprites[i].bitmap, (int) (x + finalPivX), (int) (y + finalPivY), -1f, -1f, -1f, -1f, r, g, b, a, pivX, pivY, -finalAngle, scale, scale);
                curX += sprites[i].fx * scale;
            }
        }
    }


    /**
     * Disposes every glyph bitmap, then the atlas, and nulls the map, so a second call does
     * nothing and the font cannot be used afterwards.
     */
    public void dispose() {
        if (gameFonts != null) {

            Iterator iterator = gameFonts.getIterator();
            while (iterator.moveNext()) {
                gameFonts.get((String) iterator.currentElement()).bitmap.dispose();
                gameFonts.get((String) iterator.currentElement()).bitmap = null;
            }
            sourceBitmap.dispose();
            gameFonts.clear();
            gameFonts = null;
        }
    }

}
