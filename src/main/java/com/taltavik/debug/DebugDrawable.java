/*
 * Holds a texture with its own copy of a vertex array, so later changes to the caller's array
 * don't affect it; _deallocateClass drops both references behind a re-entry guard.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;

public class DebugDrawable {
    Texture texture;
    float[] vertices;

    boolean blockDeallocation = false;

    public DebugDrawable(Texture tex, float[] verts){
        texture = tex;
        vertices = new float[verts.length];
        System.arraycopy(verts, 0, vertices, 0, verts.length);
    }

    public static void _deallocateStatic()
    {
    }

    public void _deallocateClass()
    {
        if(blockDeallocation) return;
        blockDeallocation = true;
        texture = null;
        vertices = null;
        blockDeallocation = false;
    }
}
