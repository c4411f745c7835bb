/*
 * Base for shader effects that compile a GLSL vertex and fragment pair into a libGDX ShaderProgram
 * on construction. Subclasses supply the paint overloads for sprite, bitmap and mesh drawing, plus
 * the flag returned by shouldForwardPaintCalls.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Base for custom shaders. begin and end install the program on a batch and publish it through
 * SkeletonRendererRI.currentShader.
 */
public abstract class RIShader {
    boolean blockDeallocation=false;
    private String vertexShader;
    private String fragmentShader;
    protected ShaderProgram shaderProgram;

    public static void _deallocateStatic() {

    }

    public abstract void paint(Batch spriteBatch, Texture texture, float[] vertices, int verticesOffset, int verticesCount);
    public abstract void paint(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float w, float h, float angle, int offsetX, int offsetY, int scanW, int scanH);
    public abstract boolean shouldForwardPaintCalls();


    public  RIShader(String vertexShader, String fragmentShader){
        this.vertexShader=vertexShader;
        this.fragmentShader=fragmentShader;
        // Compiling here needs a current GL context on the calling thread.
        shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        // pedantic is static, so turning it off affects every ShaderProgram and lets uniforms or
        // attributes absent from a program be set without an exception.
        ShaderProgram.pedantic = false;
    }
    public void begin(Batch batch){
        batch.setShader(shaderProgram);
        // currentShader is a single static slot, so begin and end must be paired and only one
        // RIShader is published at a time.
        SkeletonRendererRI.currentShader=this;
    }
    public void end(Batch batch){
        // Passing null restores the batch's default shader.
        batch.setShader(null);
        SkeletonRendererRI.currentShader=null;
    }
    public void dispose(){
        shaderProgram.dispose();
    }
    public void setAttributef(String name, float v1, float v2, float v3, float v4) {
        shaderProgram.setAttributef(name, v1, v2, v3, v4);
    }
    public abstract void paint(PolygonSpriteBatch batch, Texture texture, float[] persp_mesh, int offset, int verticesCount, short[] triangles, int trianglesOffset, int trianglesCount);
    /**
     * Only drops the reference and does not dispose, so dispose must run first to release the GL
     * program; afterwards begin, dispose and setAttributef have no program to use.
     */
    public void _deallocateClass(){
        if(blockDeallocation==true){
            return;
        }
        blockDeallocation=true;
        shaderProgram=null;
        blockDeallocation=false;
    }
}
