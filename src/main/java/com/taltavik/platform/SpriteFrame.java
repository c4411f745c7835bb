/*
 * Reads a sprite sheet description from filename plus ".sprites" by plain string searches for
 * "<spr" tags, cuts each described region out of filename plus ".png", and returns one frame per
 * tag in file order. One source bitmap is loaded per call and every returned frame points to it as
 * srcBitmap. The other extract methods call extractSpriteFrames and reorder or unwrap its result,
 * and the dispose methods release the bitmaps held by frame arrays.
 */
package com.taltavik.platform;

import java.io.IOException;

/**
 * A sprite frame - gets populated from a .sprites xml file.
 */
public class SpriteFrame {
    public Bitmap bitmap; // Image of individual frame, not the .png image from which the frame is extracted.
    public Bitmap srcBitmap; // The source .png bitmap.
    /**
     * fx and fy come from the fx and fy attributes, and width and height come from fw and fh; the
     * w and h attributes only size the cut bitmap.
     */
    public int fx, fy, width, height;

    public static SpriteFrame[] extractSpriteFrames(String filename) throws IOException {
        int x, y, w, h;

        // Dropping a trailing slash turns "sprites/hero/" into "sprites/hero", so both the
        // ".sprites" and ".png" names are built from the same base.
        if (filename.endsWith("/")) {
            filename = filename.substring(0, filename.length() - 1);
        }

        String xmlStr = LoadResources.loadFileAsString(filename + ".sprites");

        int len = 0, pos = 0;

        // A first counting pass sizes the array before any attribute is parsed.
        while ((pos = xmlStr.indexOf("<spr", pos + 1)) != -1) {
            len++;
        }

        SpriteFrame[] frames = new SpriteFrame[len];

        Bitmap bitmap = new Bitmap(filename+".png");
        int i = 0;
        pos = 0;
        while (i < len) {
            frames[i] = new SpriteFrame();
            frames[i].srcBitmap = bitmap;

            // Extract name
            int namePos = xmlStr.indexOf("name=\"", xmlStr.indexOf("<spr", pos)) + 6;
            String name = xmlStr.substring(namePos, xmlStr.indexOf("\"", namePos));

            // Extract x, y, w, h
            int xpos = xmlStr.indexOf("x=\"", namePos) + 3;
            // A value that is not an integer throws NumberFormatException out of this method.
            x = Integer.parseInt(xmlStr.substring(xpos, xmlStr.indexOf("\"", xpos)));
            int ypos = xmlStr.indexOf("y=\"", xpos) + 3;
            y = Integer.parseInt(xmlStr.substring(ypos, xmlStr.indexOf("\"", ypos)));
            int wpos = xmlStr.indexOf("w=\"", ypos) + 3;
            w = Integer.parseInt(xmlStr.substring(wpos, xmlStr.indexOf("\"", wpos)));
            int hpos = xmlStr.indexOf("h=\"", wpos) + 3;
            h = Integer.parseInt(xmlStr.substring(hpos, xmlStr.indexOf("\"", hpos)));

            // Extract fx, fy, fw, fh - rect. offsets and orig. area
            int fxpos = xmlStr.indexOf("fx=\"", hpos) + 4;
            frames[i].fx = Integer.parseInt(xmlStr.substring(fxpos, xmlStr.indexOf("\"", fxpos)));
            int fypos = xmlStr.indexOf("fy=\"", fxpos) + 4;
            frames[i].fy = Integer.parseInt(xmlStr.substring(fypos, xmlStr.indexOf("\"", fypos)));
            int fwpos = xmlStr.indexOf("fw=\"", fypos) + 4;
            frames[i].width = Integer.parseInt(xmlStr.substring(fwpos, xmlStr.indexOf("\"", fwpos)));
            int fhpos = xmlStr.indexOf("fh=\"", fwpos) + 4;
            int fhEnd = xmlStr.indexOf("\"", fhpos);
            frames[i].height = Integer.parseInt(xmlStr.substring(fhpos, fhEnd));

            // The frame bitmap is the w by h region at x, y of the shared source, and "/" plus the
            // tag name is appended to its path.
            frames[i].bitmap = Bitmap.getImageRegion(bitmap, x, y, w, h);
            frames[i].bitmap.path += "/" + name;
            // Searching again from the end of the fh value moves to the next tag, so each pass
            // reads a new one.
            pos = xmlStr.indexOf("<spr", fhEnd);
            i++;
        }

        return frames;
    }

    /**
     * Only the cut frame bitmaps are returned, in the same order; the shared source bitmap is not
     * part of the result.
     */
    public static Bitmap[] extractBitmaps(String filename) throws IOException {
        SpriteFrame[] frames = extractSpriteFrames(filename);
        Bitmap[] bitmaps = new Bitmap[frames.length];
        for (int i=0, n= bitmaps.length; i<n; i++) {
            bitmaps[i] = frames[i].bitmap;
        }
        return bitmaps;
    }

    /**
     * The array is reversed, but its elements are the same frame objects that extractSpriteFrames
     * built.
     */
    public static SpriteFrame[] extractReverseSpriteFrames(String filename) throws IOException {
        SpriteFrame[] oFrames = extractSpriteFrames(filename);
        SpriteFrame[] rFrames = new SpriteFrame[oFrames.length];
        for (int i = 0; i < oFrames.length; i++)
            rFrames[i] = oFrames[oFrames.length - 1 - i];
        return rFrames;
    }

    /**
     * Every element is cast to SpriteFrame, so any other element type throws ClassCastException;
     * fields are set to null after disposal so a later call skips them.
     */
    public static void dispose(Object[] array) {
        for (int i=0, n=array.length; i<n; i++) {
            SpriteFrame sptFrame = (SpriteFrame)array[i];
            if (sptFrame.bitmap != null) {
                sptFrame.bitmap.dispose();
                sptFrame.bitmap = null;
            }

            if (sptFrame.srcBitmap != null) {
                sptFrame.srcBitmap.dispose();
                sptFrame.srcBitmap = null;
            }
        }
    }

    /**
     * Applies the same per-frame disposal to each inner array in turn.
     */
    public static void dispose(Object[][] array) {
        for (Object[] arrayObj : array) {
            for (int i=0, n=arrayObj.length; i<n; i++) {
                SpriteFrame sptFrame = (SpriteFrame)arrayObj[i];
                if (sptFrame.bitmap != null) {
                    sptFrame.bitmap.dispose();
                    sptFrame.bitmap = null;
                }

                if (sptFrame.srcBitmap != null) {
                    sptFrame.srcBitmap.dispose();
                    sptFrame.srcBitmap = null;
                }
            }
        }
    }
}
