package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;

/**
 * The black-and-white shader of ShaderTestView. The GLSL it is given does the work, so it
 * forwards no paint calls: the batch draws as usual with the program set by begin.
 */
public class BWShader extends RIShader {

    public BWShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public boolean shouldForwardPaintCalls() {
        return false;
    }

    @Override
    public void paint(Batch spriteBatch, Texture texture, float[] vertices, int verticesOffset, int verticesCount) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float w, float h, float angle, int offsetX, int offsetY, int scanW, int scanH) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Texture texture, float[] persp_mesh, int offset, int verticesCount, short[] triangles, int trianglesOffset, int trianglesCount) {
    }
}
