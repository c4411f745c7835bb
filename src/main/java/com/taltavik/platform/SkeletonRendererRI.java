package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

/**
 * The game's drawing of Spine skeletons and textured polygons on a PolygonSpriteBatch. Skeletons
 * are drawn slot by slot in draw order, shifted by the camera point; the entities attached to a
 * slot (SpineSkeleton.addChildEntity) are painted right after that slot. While a RIShader that
 * forwards paint calls is current, every textured draw goes through it instead of the batch.
 */
public class SkeletonRendererRI {
    /**
     * Set by RIShader.begin, cleared by RIShader.end.
     */
    public static RIShader currentShader;

    /**
     * Vertices, triangles and texture of each drawn slot (keyed by slot index in draw order) of the
     * last skeleton cached per animation state by cacheDraw. Vertices are x, y, color, u, v.
     */
    public static final DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> cachedVertices = new DictionaryKeyValue<>();
    public static final DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> cachedTriangles = new DictionaryKeyValue<>();
    public static final DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> cachedTextures = new DictionaryKeyValue<>();

    private static final short[] quadTriangles = {0, 1, 2, 2, 3, 0};
    private static float[] polygonVertices = new float[100];
    private static ShaderProgram greyscaleShader;

    private static final String greyscaleVertexShader = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_color.a = v_color.a * (255.0/254.0);\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    private static final String greyscaleFragmentShader = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "    vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(grey, grey, grey, c.a);\n"
            + "}\n";

    /**
     * Draws the skeleton shifted by -pos (the camera point). With greyscale, the colours are turned
     * to grey for this skeleton only.
     */
    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Point pos, boolean greyscale) {
        ShaderProgram previousShader = null;
        boolean shaderChanged = false;
        if (greyscale) {
            if (greyscaleShader == null) {
                greyscaleShader = new ShaderProgram(greyscaleVertexShader, greyscaleFragmentShader);
            }
            if (greyscaleShader.isCompiled()) {
                previousShader = batch.getShader();
                batch.setShader(greyscaleShader);
                shaderChanged = true;
            }
        }

        BlendMode blendMode = null;
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            float[] vertices = null;
            short[] triangles = null;
            Texture texture = null;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                vertices = region.updateWorldVertices(slot, false);
                triangles = quadTriangles;
                texture = region.getRegion().getTexture();
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                vertices = mesh.updateWorldVertices(slot, false);
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
            }

            if (texture != null) {
                BlendMode slotBlendMode = slot.getData().getBlendMode();
                if (slotBlendMode != blendMode) {
                    blendMode = slotBlendMode;
                    batch.setBlendFunction(blendMode.getSource(false), blendMode.getDest());
                }
                // The attachment recomputes its world vertices on every call, so they are moved in
                // place.
                for (int v = 0; v < vertices.length; v += 5) {
                    vertices[v] -= pos.x;
                    vertices[v + 1] -= pos.y;
                }
                if (currentShader != null && currentShader.shouldForwardPaintCalls()) {
                    if (triangles == quadTriangles)
                        currentShader.paint(batch, texture, vertices, 0, vertices.length);
                    else
                        currentShader.paint(batch, texture, vertices, 0, vertices.length, triangles, 0, triangles.length);
                } else {
                    batch.draw(texture, vertices, 0, vertices.length, triangles, 0, triangles.length);
                }
            }

            Array<Entity> children = SpineSkeleton.getChildEntities(slot);
            if (children != null) {
                for (int c = 0; c < children.size; c++) {
                    children.get(c).paintFromSlot(batch, pos);
                }
                // paintFromSlot sets its own blend function.
                blendMode = null;
            }
        }
        if (blendMode != null && blendMode != BlendMode.normal) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (shaderChanged) {
            batch.setShader(previousShader);
        }
    }

    /**
     * Keeps the skeleton's drawn slots, under the entity's animation state, for entities that share
     * one skeleton update per state and draw from the cache. Nothing is drawn here.
     */
    public static void cacheDraw(PolygonSpriteBatch batch, Skeleton skeleton, Entity entity) {
        int state = entity.animation.currentState;
        DictionaryKeyValue<Integer, float[]> verticesTable = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, short[]> trianglesTable = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, Texture> texturesTable = new DictionaryKeyValue<>();

        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                verticesTable.put(i, region.updateWorldVertices(slot, false).clone());
                trianglesTable.put(i, quadTriangles);
                texturesTable.put(i, region.getRegion().getTexture());
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                verticesTable.put(i, mesh.updateWorldVertices(slot, false).clone());
                trianglesTable.put(i, mesh.getTriangles());
                texturesTable.put(i, mesh.getRegion().getTexture());
            }
        }
        cachedVertices.put(state, verticesTable);
        cachedTriangles.put(state, trianglesTable);
        cachedTextures.put(state, texturesTable);
    }

    /**
     * Draws a textured polygon. Vertices are x, y, color, u, v with (0,0) at (x,y); they are scaled
     * by scaleX/scaleY, rotated by rotation degrees, tinted by r,g,b,a (0..255) and their uv mapped
     * into the bitmap's region. The radius is the one the vertices were built with.
     */
    public static void DrawTexturedPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float scaleX, float scaleY, short[] indices, Bitmap mImage, int r, int g, int b, int a) {
        DrawTexturedPolygon(batch, vertices, x, y, rotation, radius, scaleX, scaleY, indices, mImage, r, g, b, a, MathUtils.sinDeg(rotation), MathUtils.cosDeg(rotation));
    }

    /**
     * As DrawTexturedPolygon, with sin and cos of the rotation already known.
     */
    public static void DrawTexturedPolygonWithCachedSinCos(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float scaleX, float scaleY, short[] indices, Bitmap mImage, int r, int g, int b, int a, float sin, float cos) {
        DrawTexturedPolygon(batch, vertices, x, y, rotation, radius, scaleX, scaleY, indices, mImage, r, g, b, a, sin, cos);
    }

    public static void DrawTexturedPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float scaleX, float scaleY, short[] indices, Bitmap mImage, int r, int g, int b, int a, float sin, float cos) {
        if (polygonVertices.length < vertices.length) {
            polygonVertices = new float[vertices.length];
        }
        float color = Color.toFloatBits(r, g, b, a);
        float u = 0, v = 0, u2 = 1, v2 = 1;
        if (mImage.sprite != null) {
            u = mImage.sprite.getU();
            v = mImage.sprite.getV();
            u2 = mImage.sprite.getU2();
            v2 = mImage.sprite.getV2();
        }
        for (int i = 0; i < vertices.length; i += 5) {
            float lx = vertices[i] * scaleX;
            float ly = vertices[i + 1] * scaleY;
            polygonVertices[i] = x + lx * cos - ly * sin;
            polygonVertices[i + 1] = y + lx * sin + ly * cos;
            polygonVertices[i + 2] = color;
            polygonVertices[i + 3] = u + vertices[i + 3] * (u2 - u);
            polygonVertices[i + 4] = v + vertices[i + 4] * (v2 - v);
        }
        Texture texture = mImage.sprite != null ? mImage.sprite.getTexture() : mImage.image;
        if (currentShader != null && currentShader.shouldForwardPaintCalls()) {
            currentShader.paint(batch, texture, polygonVertices, 0, vertices.length, indices, 0, indices.length);
        } else {
            batch.draw(texture, polygonVertices, 0, vertices.length, indices, 0, indices.length);
        }
    }
}
