package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A mark that stays on the map (a blood splat, a scorch) left by a Spine event of value 26. The
 * event name names the image (BloodSplatter); the mark lies where the skeleton's bone of that
 * name is, or at the entity's feet, under the entity, turned at random.
 */
public class SpinePermanenceParticle extends Entity {

    private Bitmap image;

    private SpinePermanenceParticle(Bitmap image, float x, float y, float drawOrder) {
        super();
        this.image = image;
        position.set(x, y);
        rotation = PlatformService.nextInt(360);
        this.drawOrder = drawOrder;
        updateObjectBounds();
    }

    public static void generate(Entity entity, SpineSkeleton skeleton, String eventName) {
        PolygonMap map = PolygonMap.getInstance();
        Bitmap image = BloodSplatter.getImage(eventName);
        if (map == null || image == null) {
            return;
        }
        float x = entity.position.x;
        float y = entity.bottom;
        Bone bone = skeleton == null ? null : skeleton.skeleton.findBone(eventName);
        if (bone != null) {
            x = bone.getWorldX();
            y = bone.getWorldY();
        }
        SpinePermanenceParticle mark = new SpinePermanenceParticle(image, x, y, entity.drawOrder - 1);
        map.entities.addElement(mark);
    }

    @Override
    public void updateObjectBounds() {
        float half = Math.max(image.getWidth(), image.getHeight()) / 2f;
        left = position.x - half;
        right = position.x + half;
        top = position.y - half;
        bottom = position.y + half;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        Bitmap.drawBitmap(spriteBatch, image, position.x - image.getWidth() / 2f - camPos.x, position.y - image.getHeight() / 2f - camPos.y,
                image.getWidth() / 2f, image.getHeight() / 2f, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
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
}
