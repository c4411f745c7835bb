package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Particle decoration that moves along its map path (subType "moving"), at the speed of its
 * "speed" attribute; the emitter goes with it.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public DecorationTimelineFXMoving(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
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
