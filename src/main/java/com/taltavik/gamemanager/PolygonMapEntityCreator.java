package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds the game's own objects while PolygonMap reads a map, and is told about the entities and
 * colliders PolygonMap builds itself. Each method gets the map block's key:value data.
 */
public abstract class PolygonMapEntityCreator {

    /**
     * GAMEOBJECT, SPAWNPOINT, SPAWNPOINTPLAYER, WAVE and WAVE_MANAGER blocks.
     */
    public abstract void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> data);

    /**
     * CAMRECT, CAMNODE, CINEMATICNODE and every block type PolygonMap does not know.
     */
    public abstract void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> data, String type);

    /**
     * Block types containing "GUI".
     */
    public abstract void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> data, String type);

    public abstract void onEntityCreatedEvent(PolygonMap map, Entity entity);

    public abstract void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> data);
}
