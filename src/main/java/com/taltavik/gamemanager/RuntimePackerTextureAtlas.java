/*
 * Texture atlas whose dispose first disposes each texture separately, ignoring failures, then
 * clears the texture set before the base dispose runs.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class RuntimePackerTextureAtlas extends TextureAtlas{

    public RuntimePackerTextureAtlas(){
        super();
    }

    @Override
    public void dispose () {
        ObjectSet<Texture> textures=getTextures();
        for(Texture texture : textures){
            try {
                texture.dispose();
            }catch (Exception e){
            }
        }
        textures.clear();
        super.dispose();
    }

}
