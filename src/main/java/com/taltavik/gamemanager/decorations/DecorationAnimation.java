package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.SpineSkeleton;

/**
 * Animated map decoration (type DECORATIONANIMATION): a Spine skeleton playing the animation
 * named by the attribute "animToSet", looping, drawn with a parallax shift from its depth like
 * DecorationImage. Its collision is the skeleton's bounding boxes, so GUI buttons built on it can
 * tell which box was touched. Subclasses replace the steps the constructor runs (skeleton,
 * state, additive animations, size, collision).
 */
public class DecorationAnimation extends Entity {

    public CollisionSpine collision;
    /**
     * Factor with which the decoration moves against the camera; from the depth z, 0 for
     * |z| up to 20.
     */
    public float parallaxMultiplier;
    public final boolean lockX;
    public final boolean lockY;
    public float width;
    public float height;
    boolean blockDeallocation = false;

    public DecorationAnimation(SkeletonResources skeletonResources, EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        if (Math.abs(mapEntityInfo.position[2]) > 20) {
            parallaxMultiplier = -mapEntityInfo.position[2] / 1000;
        } else {
            parallaxMultiplier = 0;
        }
        lockX = mapEntityInfo.attributes.get("lockX", "false").equals("true") || isGUIEntity;
        lockY = mapEntityInfo.attributes.get("lockY", "false").equals("true") || isGUIEntity;

        loadSkeletonAndSetAnimation(skeletonResources);
        setState(skeletonResources, mapEntityInfo);
        searchForAdditiveAnims();
        setWidthAndHeight();
        createCollision();
        updateObjectBounds();
    }

    /**
     * Builds the skeleton animation following this decoration.
     */
    public void loadSkeletonAndSetAnimation(SkeletonResources skeletonResources) {
        if (skeletonResources != null) {
            animation = new SkeletonAnimation(this, skeletonResources);
        }
    }

    /**
     * Starts the looping animation named by "animToSet"; without it the first animation of the
     * skeleton plays.
     */
    public void setState(SkeletonResources skeletonResources, EntityMapInfo mapEntityInfo) {
        if (animation == null || animation.skeletonAnimation == null) {
            return;
        }
        SpineSkeleton spineSkeleton = animation.skeletonAnimation;
        String animToSet = mapEntityInfo.attributes.get("animToSet");
        if (animToSet == null) {
            if (spineSkeleton.skeleton.getData().getAnimations().size == 0) {
                return;
            }
            animToSet = spineSkeleton.skeleton.getData().getAnimations().first().getName();
        }
        spineSkeleton.setAnimation(animToSet, true);
        animation.currentState = com.taltavik.platform.PlatformService.getHashCode(animToSet);
    }

    /**
     * Animations listed in the attribute "additiveAnims" (comma separated) play looping on the
     * tracks above the main one, on top of it.
     */
    public void searchForAdditiveAnims() {
        if (animation == null || animation.skeletonAnimation == null) {
            return;
        }
        String additive = entityMapInfo.attributes.get("additiveAnims");
        if (additive == null) {
            return;
        }
        SpineSkeleton spineSkeleton = animation.skeletonAnimation;
        String[] names = Utility.split(additive, ",");
        for (int i = 0; i < names.length; i++) {
            Animation anim = spineSkeleton.skeleton.getData().findAnimation(names[i].trim());
            if (anim != null) {
                spineSkeleton.state.setAnimation(i + 1, anim, true);
            }
        }
    }

    public void setWidthAndHeight() {
        width = animation == null ? 0 : animation.getWidth() * Math.abs(getScaleX());
        height = animation == null ? 0 : animation.getHeight() * Math.abs(getScaleY());
    }

    public void createCollision() {
        if (animation != null && animation.skeletonAnimation != null) {
            collision = new CollisionSpine(animation.skeletonAnimation.skeleton);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
        updateAnimation();
        if (collision != null) {
            collision.update();
        }
    }

    public void updateAnimation() {
        if (animation != null) {
            animation.updateFrame();
        }
    }

    /**
     * Places the animation: the skeleton follows the decoration shifted by the parallax.
     */
    public void resetPositions(float x, float y, float shiftX, float shiftY) {
        if (animation != null && animation.skeletonAnimation != null) {
            animation.skeletonAnimation.skeleton.setPosition(x + shiftX, y + shiftY);
            animation.skeletonAnimation.skeleton.updateWorldTransform();
        }
    }

    /**
     * The parallax shift is the camera's distance from the decoration times the factor; a
     * locked axis never shifts.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (hide || animation == null) {
            return;
        }
        float shiftX = (CameraController.getCameraCenterX() - position.x) * (lockX ? 0 : parallaxMultiplier);
        float shiftY = (CameraController.getCameraCenterY() - position.y) * (lockY ? 0 : parallaxMultiplier);
        resetPositions(position.x, position.y, shiftX, shiftY);
        paintAnimation(spriteBatch, cameraPoint);
    }

    public void paintAnimation(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (animation.skeletonAnimation != null) {
            SpineSkeleton.paint(spriteBatch, animation.skeletonAnimation.skeleton, cameraPoint);
        }
    }

    /**
     * Tests the bounds shifted by the parallax the decoration has at the rect's centre.
     */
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
        if (collision != null) {
            collision._deallocateClass();
        }
        collision = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
