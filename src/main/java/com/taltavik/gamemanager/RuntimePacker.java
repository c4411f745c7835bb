/*
 * Packs images into texture pages at runtime and exposes the result as a texture atlas. Images are
 * added by name with pack, updateAtlas copies the pages into the atlas with linear filtering, and
 * findRegion and getRect then look regions up by that name. Regions are only available through the
 * atlas after updateAtlas has run. dispose frees the textures, the atlas and the packer, and
 * tolerates parts that were already disposed.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.taltavik.debug.Debug;

public class RuntimePacker {
    PixmapPackerModified pixmapPacker;
    TextureAtlas atlas;

    public RuntimePacker(){
        atlas = new RuntimePackerTextureAtlas();
        // Uses 4096×4096 RGBA8888 pages with 0 padding.
        pixmapPacker = new PixmapPackerModified(4096,4096, Pixmap.Format.RGBA8888,0,true);
    }

    /**
     * The file path becomes the region name. The pixmap loaded here is disposed right after
     * packing.
     */
    public void pack(String filePath){
        Pixmap pxMap = new Pixmap(Gdx.files.internal(filePath));
        pixmapPacker.pack(filePath,pxMap);
        pxMap.dispose();
    }

    /**
     * The caller keeps the pixmap and is responsible for disposing it.
     */
    public void pack(String filePath,Pixmap pixmap){
        pixmapPacker.pack(filePath,pixmap);
    }

    public void pack(String filePath,Pixmap pixmap,float worldScale){
        pixmapPacker.pack(filePath,pixmap,worldScale);
    }

    //Create Updated atlas
    public void updateAtlas(){
        pixmapPacker.updateTextureAtlas(atlas,Texture.TextureFilter.Linear,Texture.TextureFilter.Linear,false);
    }

    //Return region from atlas
    public TextureAtlas.AtlasRegion findRegion(String regionName){
        return atlas.findRegion(regionName);
    }

    public Rectangle getRect(String rectName){
        return pixmapPacker.getRect(rectName);
    }

    public ObjectSet<Texture> getTextures(){
        return atlas.getTextures();
    }

    /**
     * Each texture is disposed on its own and failures are ignored. The set is cleared before the
     * atlas is disposed, so the atlas does not dispose the textures a second time. A
     * GdxRuntimeException from either stage is logged as already disposed.
     */
    public void dispose(){
        try {
            ObjectSet<Texture> textures=getTextures();
            for(Texture texture : textures){
                try {
                    texture.dispose();
                }catch (Exception e){
                }
            }
            textures.clear();
            atlas.dispose();
        }catch (GdxRuntimeException e ){
            Debug.print("Atlas Already disposed !!");
        }
        try {
            pixmapPacker.dispose();
        }catch (GdxRuntimeException e ){
            Debug.print("Packer Already disposed !!");
        }
    }

    /**
     * Frees only the packer's pixmaps; textures already handed to the atlas stay usable.
     */
    public void disposePixmaps(){
        pixmapPacker.disposeImages();
    }
}
