package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Textured polygon of a map (type DECORATIONPOLYGON): ground, walls and backgrounds. The shape
 * comes from the map entry: "vertices" (x,y pairs relative to the position, "(x,y),(x,y)..."),
 * "uvs" (one u,v pair per vertex, 0 to 1 over the texture) and "triangles" (vertex indices, three
 * per triangle); without triangles the polygon is drawn as a fan, and without vertices the
 * bounds rectangle shows the whole texture. Like DecorationImage it moves against the camera
 * by its depth (parallax).
 */
public class DecorationPolygon extends Entity {

    /**
     * Polygons made since the map began loading, handled once every entity exists.
     */
    private static ArrayList<DecorationPolygon> createdPolygons = new ArrayList<DecorationPolygon>();

    /**
     * Left, top, right and bottom offsets from the position.
     */
    public float[] bounds;
    public PolygonFace[] faces;
    public Bitmap texture;
    public float parallaxMultiplier;
    public boolean lockX;
    public boolean lockY;
    public float orignalLeft, orignalRight, orignalTop, orignalBottom;
    /**
     * Sine and cosine of the rotation, as last computed (the moving subclass refreshes them
     * before painting).
     */
    public float cachedSin, cachedCos = 1;
    boolean blockDeallocation = false;

    public DecorationPolygon(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        texture = mapEntityInfo.texture != null && mapEntityInfo.texture.length > 0 ? mapEntityInfo.texture[0] : null;
        bounds = mapEntityInfo.bounds != null && mapEntityInfo.bounds.length >= 4 ? mapEntityInfo.bounds.clone() : null;
        faces = createFaces();
        if (bounds == null) {
            bounds = getVertexBounds();
        }
        if (Math.abs(position.z) > 20) {
            parallaxMultiplier = -position.z / 1000;
        } else {
            parallaxMultiplier = 0;
        }
        lockX = mapEntityInfo.attributes.get("lockX", "false").equals("true") || isGUIEntity;
        lockY = mapEntityInfo.attributes.get("lockY", "false").equals("true") || isGUIEntity;
        left = orignalLeft = position.x + bounds[0];
        top = orignalTop = position.y + bounds[1];
        right = orignalRight = position.x + bounds[2];
        bottom = orignalBottom = position.y + bounds[3];
        cachedCos = Utility.getCos(rotation);
        cachedSin = Utility.getSin(rotation);
        createdPolygons.addElement(this);
    }

    /**
     * Builds the face from the map entry; null when there is no texture to draw.
     */
    private PolygonFace[] createFaces() {
        if (texture == null) {
            return new PolygonFace[0];
        }
        float[][] verts = null;
        float[][] uvs = null;
        String triangles = null;
        if (entityMapInfo.mapEntityData != null) {
            String v = entityMapInfo.mapEntityData.get("vertices");
            String uv = entityMapInfo.mapEntityData.get("uvs");
            if (v != null && uv != null) {
                verts = Utility.parseVectors(Utility.splitCustom(v, "),("));
                uvs = Utility.parseVectors(Utility.splitCustom(uv, "),("));
            }
            triangles = entityMapInfo.mapEntityData.get("triangles");
        }
        if (verts == null || verts.length < 3 || uvs.length != verts.length) {
            // The bounds rectangle showing the whole texture.
            float[] b = bounds != null ? bounds : new float[]{-texture.getWidth() / 2f, -texture.getHeight() / 2f, texture.getWidth() / 2f, texture.getHeight() / 2f};
            verts = new float[][]{{b[0], b[1]}, {b[0], b[3]}, {b[2], b[3]}, {b[2], b[1]}};
            uvs = new float[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            triangles = null;
        }
        float[] vertices = new float[verts.length * 5];
        for (int i = 0; i < verts.length; i++) {
            vertices[i * 5] = verts[i][0];
            vertices[i * 5 + 1] = verts[i][1];
            vertices[i * 5 + 3] = uvs[i][0];
            vertices[i * 5 + 4] = uvs[i][1];
        }
        short[] indices;
        if (triangles != null) {
            String[] parts = Utility.split(triangles.replace("(", "").replace(")", "").replace(" ", ""), ",");
            indices = new short[parts.length];
            for (int i = 0; i < parts.length; i++) {
                indices[i] = Short.parseShort(parts[i]);
            }
        } else {
            indices = new short[(verts.length - 2) * 3];
            for (int i = 0; i < verts.length - 2; i++) {
                indices[i * 3] = 0;
                indices[i * 3 + 1] = (short) (i + 1);
                indices[i * 3 + 2] = (short) (i + 2);
            }
        }
        return new PolygonFace[]{new PolygonFace(vertices, indices, texture)};
    }

    private float[] getVertexBounds() {
        if (faces.length == 0) {
            return new float[]{-50, -50, 50, 50};
        }
        float[] v = faces[0].vertices;
        float[] b = {v[0], v[1], v[0], v[1]};
        for (int i = 5; i < v.length; i += 5) {
            b[0] = Math.min(b[0], v[i]);
            b[1] = Math.min(b[1], v[i + 1]);
            b[2] = Math.max(b[2], v[i]);
            b[3] = Math.max(b[3], v[i + 1]);
        }
        return b;
    }

    /**
     * Once every entity exists, the polygons of the map take their draw order from their bottom
     * edge, like decoration images.
     */
    public static void onAllEntitiesCreated() {
        for (int i = 0; i < createdPolygons.size(); i++) {
            createdPolygons.elementAt(i).setDrawOrderAccToBottom();
        }
        createdPolygons.removeAllElements();
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
    }

    /**
     * Draws the faces at the position shifted by the parallax, turned by the cached rotation.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (hide || faces == null) {
            return;
        }
        float translateX = (CameraController.getCameraCenterX() - position.x) * (lockX ? 0 : parallaxMultiplier);
        float translateY = (CameraController.getCameraCenterY() - position.y) * (lockY ? 0 : parallaxMultiplier);
        for (int i = 0; i < faces.length; i++) {
            Bitmap.drawTexturedPolygonWithCachedSinCos(spriteBatch, faces[i].vertices, position.x + translateX - cameraPoint.x, position.y + translateY - cameraPoint.y,
                    rotation, 0, getScaleX(), getScaleY(), faces[i].triangles, faces[i].bitmap,
                    (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255), cachedSin, cachedCos);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        float translateX = (updateRect.getCenterX() - position.x) * (lockX ? 0 : parallaxMultiplier);
        float translateY = (updateRect.getCenterY() - position.y) * (lockY ? 0 : parallaxMultiplier);
        return left + translateX < updateRect.right && right + translateX > updateRect.left && top + translateY < updateRect.bottom && bottom + translateY > updateRect.top;
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        faces = null;
        texture = null;
        bounds = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
