/*
 * Renders a Spine skeleton through SkeletonRendererRI without a real GPU, to check that an entity
 * attached to a slot is painted with the skeleton and no longer painted once detached. batch()
 * sets proxy implementations of Gdx.app, Gdx.graphics and Gdx.gl before it builds one
 * PolygonSpriteBatch, which a static field keeps for later calls. SlotChild appends the camera
 * position of each paint call to a shared list, so the test reads from one list both how often and
 * where the child was painted.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SkeletonRendererRITest {
    /**
     * Built once, on the first call of batch(), because building it needs the Gdx globals set
     * first.
     */
    private static PolygonSpriteBatch batch;

    /**
     * Stand-in answering every call with 1, false, "" or null; shaders report compiled.
     */
    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // The status queries write 1 into the IntBuffer at args[2], so the batch's built-in
            // shader is taken as compiled and linked and its construction does not fail.
            if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
                ((IntBuffer) args[2]).put(0, 1);
            Class<?> result = method.getReturnType();
            // Returning 1 for int calls gives nonzero handles from create calls, which libGDX
            // treats as success.
            return result == int.class ? 1 : result == boolean.class ? false : result == String.class ? "" : null;
        });
    }

    /**
     * A batch over a GL that draws nothing.
     */
    private static PolygonSpriteBatch batch() {
        if (batch == null) {
            // Natives are loaded first because the batch's mesh buffers go through libGDX's native
            // buffer helpers.
            GdxNativesLoader.load();
            Gdx.app = standIn(Application.class);
            Gdx.graphics = standIn(Graphics.class);
            // Both fields point to one proxy, so a call through either reaches the same answers.
            Gdx.gl = Gdx.gl20 = standIn(GL20.class);
            batch = new PolygonSpriteBatch();
        }
        return batch;
    }

    private static class SlotChild extends Entity {
        final List<String> painted;

        SlotChild(List<String> painted) {
            this.painted = painted;
        }

        public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
            // Writing "x,y" lets the test compare against "[3.0,4.0]", as List.toString prints one
            // recorded paint.
            painted.add(camPos.x + "," + camPos.y);
        }

        public void delayedUpdate() {
        }

        public void update() {
        }

        public void animationStateComplete(int type) {
        }

        public void animationEvent(int cinematicType, float time, String animName) {
        }

        public void resetEntity() {
        }
    }

    @Test
    public void entityAttachedToASlotIsPaintedWithItsSkeletonUntilRemoved() throws Exception {
        Skeleton skeleton = new Skeleton(SpineTestData.load().skeletonData);
        // World transforms are computed before drawing so the slot's bone has a position when the
        // skeleton is drawn.
        skeleton.updateWorldTransform();
        Slot hand = skeleton.findSlot("hand");
        List<String> painted = new ArrayList<>();
        SlotChild child = new SlotChild(painted);
        SpineSkeleton.addChildEntity(hand, child);

        SkeletonRendererRI.draw(batch(), skeleton, new Point(3, 4), false);
        // One paint, with the camera position given to draw passed on unchanged.
        assertEquals("[3.0,4.0]", painted.toString());

        SpineSkeleton.removeChildEntity(hand, child);
        SkeletonRendererRI.draw(batch(), skeleton, new Point(3, 4), false);
        // The size stays 1: the second draw, after removal, painted the child no more.
        assertEquals(1, painted.size());
    }
}
