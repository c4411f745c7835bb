package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.AssetsBundleManager;

/**
 * A named atlas that Bitmap fills at runtime with images packed into RGBA8888 pages (DEFAULT for
 * the game, HUD for the interface). Regions are keyed by the image's file path. Packing, region
 * look-ups and dispose touch textures, so Bitmap runs them on the UI thread.
 */
public class PixmapAtlas {
    private String name;
    private PixmapPackerModified packer;
    private TextureAtlas atlas;
    /**
     * When set, pages and images are shrunk by the low-end packer scale; otherwise both keep their
     * size (the HUD atlas).
     */
    private boolean scaleForLowEnd;

    public PixmapAtlas(String name, int pageWidth, int pageHeight, int padding, boolean duplicateBorder, boolean scaleForLowEnd) {
        this.name = name;
        this.scaleForLowEnd = scaleForLowEnd;
        if (scaleForLowEnd) {
            packer = new PixmapPackerModified(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder);
        } else {
            packer = new PixmapPackerModified(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder, new PixmapPacker.GuillotineStrategy());
        }
        atlas = new TextureAtlas();
    }

    public String getName() {
        return name;
    }

    /**
     * Loads the image at filePath and packs it under that path.
     */
    public void pack(String filePath) {
        Pixmap pixmap = new Pixmap(AssetsBundleManager.checkAndReturnFileHandle(filePath));
        pack(filePath, pixmap);
        pixmap.dispose();
    }

    public void pack(String filePath, Pixmap pixmap) {
        float scale = scaleForLowEnd ? LowEndDeviceConfigManager.getAssetScale(filePath) : 1f;
        packer.pack(filePath, pixmap, scale);
    }

    /**
     * Uploads the pages changed since the last call, then finds the region packed under filePath
     * (null when it was never packed).
     */
    public TextureAtlas.AtlasRegion getAtlasRegion(String filePath) {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        return atlas.findRegion(filePath);
    }

    public int getPagesCount() {
        return packer.getPages().size;
    }

    /**
     * Orders images the way the packer places them best, before they are packed one by one.
     */
    public void sort(Array<Pixmap> pixmaps) {
        packer.sort(pixmaps);
    }

    /**
     * Writes every page as "<name>_<page>.png" to local storage, to inspect what was packed.
     */
    public void writeToDisk(String fileName) {
        Array<PixmapPacker.Page> pages = packer.getPages();
        for (int i = 0; i < pages.size; i++) {
            try {
                PixmapIO.writePNG(Gdx.files.local(fileName + "_" + i + ".png"), pages.get(i).getPixmap());
            } catch (GdxRuntimeException e) {
                Debug.print("Atlas " + name + " page " + i + " not written: " + e.getMessage());
            }
        }
    }

    /**
     * Frees the page textures and pixmaps; the atlas is not usable afterwards.
     */
    public void dispose() {
        try {
            atlas.dispose();
        } catch (GdxRuntimeException e) {
            Debug.print("Atlas Already disposed !!");
        }
        try {
            packer.dispose();
        } catch (GdxRuntimeException e) {
            Debug.print("Packer Already disposed !!");
        }
    }
}
