package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.platform.LowEndDeviceConfigManager;

import java.util.Iterator;

/**
 * Modified for low end devices
 */

public class PixmapPackerModified extends PixmapPacker implements Disposable {
    /**
     * Scales the requested page size by the low-end factor and rounds it up to a fixed bucket. The
     * padding is scaled too, but never below 6. For example, 1024x1024 with padding 2 at scale 0.5
     * gives 512x512 pages with padding 6.
     */
    public PixmapPackerModified(int pageWidth, int pageHeight, Pixmap.Format pageFormat, int padding, boolean duplicateBorder) {
        super(getNearestHighPOT((int)(pageWidth * LowEndDeviceConfigManager.getPackerScaleLowEnd())), getNearestHighPOT((int)(pageHeight * LowEndDeviceConfigManager.getPackerScaleLowEnd())), pageFormat,  (int) Math.max(6, padding * LowEndDeviceConfigManager.getPackerScaleLowEnd()), duplicateBorder);
    }

    /**
     * Maps a size to 128, 512, 1024, 2048 or 4096, whichever is the first not smaller than it.
     * Anything from 129 to 512 gives 512, and anything above 2048 gives 4096.
     */
    public static int getNearestHighPOT(int size)
    {
        // A configured PACKAGE_SIZE other than -999 overrides the bucket for every size, for both
        // width and height.
        if(LowEndDeviceConfigManager.PACKAGE_SIZE != -999)
        {
            return (int) LowEndDeviceConfigManager.PACKAGE_SIZE;
        }
        if(size <= 128)
        {
            return 128;
        }
        if(size <= 512)
        {
            return 512;
        }
        if(size <= 1024)
        {
            return 1024;
        }
        if(size <= 2048)
        {
            return 2048;
        }
        return 4096;
    }

    /**
     * This constructor passes the sizes and padding through unscaled.
     */
    public PixmapPackerModified(int pageWidth, int pageHeight, Pixmap.Format pageFormat, int padding, boolean duplicateBorder, PackStrategy packStrategy) {
        super(pageWidth, pageHeight, pageFormat, padding, duplicateBorder, packStrategy);
    }

    /**
     * Packs the image resized by scaleFactor. It returns null once the packer is disposed, and
     * throws on a repeated name or when the scaled size does not fit a page.
     */
    public synchronized PixmapPackerRectangle pack(String name, Pixmap image, float scaleFactor) {
        if (disposed) return null;
        if (name != null && getRect(name) != null)
            throw new GdxRuntimeException("Pixmap has already been packed with name: " + name);
        // The rectangle uses the scaled size, so the fit check and placement work in page pixels,
        // not source pixels.
        PixmapPackerRectangle rect = new PixmapPackerRectangle(0, 0, (int)(image.getWidth() * scaleFactor), (int)(image.getHeight() * scaleFactor));
        if (rect.getWidth() > pageWidth || rect.getHeight() > pageHeight) {
            if (name == null)
                throw new GdxRuntimeException("Page size too small for pixmap.");
            else
                throw new GdxRuntimeException("Page size too small for pixmap: " + name);
        }
        Page page = packStrategy.pack(this, name, rect);
        if (name != null) {
            page.rects.put(name, rect);
            page.addedRects.add(name);
        }
        int x = (int)rect.x, y = (int)rect.y, width = (int)rect.width, height = (int)rect.height;
        // The texture is updated in place only while it is in sync with the page. Otherwise the
        // page is marked dirty for a later upload.
        if (packToTexture && !duplicateBorder && scaleFactor == 1 && page.texture != null && !page.dirty) {
            page.texture.bind();
            Gdx.gl.glTexSubImage2D(page.texture.glTarget, 0, x, y, width, height, image.getGLFormat(), image.getGLType(),
                    image.getPixels());
        } else
            page.dirty = true;

        Pixmap pixmap = page.image;

        // Without blending, the new pixels replace whatever the page held at that spot.
        pixmap.setBlending(Pixmap.Blending.None);

        pixmap.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight() ,x, y, (int) (image.getWidth() * scaleFactor), (int) (image.getHeight() * scaleFactor));

        // The border strips are padding/4 pixels thick. With padding 6 that is a 1-pixel strip.
        if (duplicateBorder) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Copy corner pixels to fill corners of the padding.
            pixmap.drawPixmap(image, 0, 0, 1, 1,  x - 1, y - 1, 1, 1);
            pixmap.drawPixmap(image, imageWidth - 1, 0, 1, 1, x + width, y - 1, 1, 1);
            pixmap.drawPixmap(image, 0, imageHeight - 1, 1, 1,   x - 1, y + height, 1, 1);
            pixmap.drawPixmap(image, imageWidth - 1, imageHeight - 1, 1, 1, x + width, y + height, 1, 1);

            // Copy edge pixels into padding.
            pixmap.drawPixmap(image, 0, 0, imageWidth, 1,  x, y - padding / 4, width, padding / 4);
            pixmap.drawPixmap(image, 0, imageHeight - 1, imageWidth, 1,  x, y + height, width, padding / 4);
            pixmap.drawPixmap(image, 0, 0, 1, imageHeight,  x - padding / 4, y, padding / 4, height);
            pixmap.drawPixmap(image, imageWidth - 1, 0, 1, imageHeight,  x + width, y, padding / 4, height);
        }

        return rect;
    }

    /**
     * Frees each page's pixmap; the pages stay in the list.
     */
    public void disposeImages()
    {
        for (PixmapPacker.Page page : pages) page.image.dispose();
    }
}
