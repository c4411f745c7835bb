/*
 * Builds SkeletonResources from the test skeleton's JSON with an attachment loader that creates
 * only bounding boxes, so no atlas or texture is needed. Before reading, it makes sure
 * GameGDX.instance exists with a SkeletonRenderer, and creates it only when absent, so repeated
 * loads share one instance.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;

import java.io.File;

/**
 * The test skeleton (src/test/resources/spine/test), read without textures: it holds only bones,
 * bounding boxes, events and animations. SpineSkeleton reads GameGDX.instance.skeletonRenderer when
 * it is loaded and built, so a GameGDX is put in place first.
 */
public class SpineTestData {
    public static SkeletonResources load() throws Exception {
        if (GameGDX.instance == null) {
            GameGDX.instance = new GameGDX(null);
            GameGDX.instance.skeletonRenderer = new SkeletonRenderer();
        }
        // Returning null for region, mesh and path attachments makes SkeletonJson leave them out,
        // so nothing asks for a texture region.
        SkeletonJson json = new SkeletonJson(new AttachmentLoader() {
            public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
                return null;
            }

            public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
                return null;
            }

            public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
                // Bounding boxes need no texture, so they are the only attachments kept.
                return new BoundingBoxAttachment(name);
            }

            public PathAttachment newPathAttachment(Skin skin, String name) {
                return null;
            }
        });
        // The JSON is found on the test classpath and opened as a File through its URI, which
        // works only when it is a plain file on disk.
        File file = new File(SpineTestData.class.getResource("/spine/test/skeleton.json").toURI());
        SkeletonData data = json.readSkeletonData(new FileHandle(file));
        return new SkeletonResources(null, data);
    }
}
