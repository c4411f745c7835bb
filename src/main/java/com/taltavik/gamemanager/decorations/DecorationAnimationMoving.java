package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Animated decoration that moves along its map path (subType "moving"), at the speed of its
 * "speed" attribute. The map updates it as an entity, not only paints it.
 */
public class DecorationAnimationMoving extends DecorationAnimation {

    public DecorationAnimationMoving(SkeletonResources skeletonResources, EntityMapInfo mapEntityInfo) {
        super(skeletonResources, mapEntityInfo);
    }

    @Override
    public void update() {
        if (pathWay != null) {
            velocity = pathWay.update(position, velocity, movementSpeed, pathType);
            position.x += movementSpeed * velocity.x * deltaTime;
            position.y += movementSpeed * velocity.y * deltaTime;
            updateObjectBounds();
        }
        super.update();
    }
}
