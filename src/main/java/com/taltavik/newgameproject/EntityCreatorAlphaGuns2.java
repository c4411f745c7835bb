package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraRect;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.Assistant;
import com.taltavik.newgameproject.cafe.CafeCornerCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds the game objects of a map. The block type picks the kind: SPAWNPOINTPLAYER is the player,
 * SPAWNPOINT a wave manager spawn point, WAVE a wave and WAVE_MANAGER a wave manager. A GAMEOBJECT
 * is picked by the start of its lower-cased name: "player", "customerspawner", "queue"
 * (CafeCornerCustomerQueue), "dustbin", "assistant", "waitresstarget", "gridblocker",
 * "cameraobject", "switch", "simpleobject" and "enemycustomanim". Any other game object is a food
 * container, named as in the level's objectProperties (for example "coffeemachine"); a name the
 * level does not map gives a hidden container. CAMRECT, CAMNODE and CINEMATICNODE blocks become the
 * camera rects, camera nodes and cinematics.
 */
public class EntityCreatorAlphaGuns2 extends PolygonMapEntityCreator {

    public EntityCreatorAlphaGuns2() {
    }

    /**
     * Reads the block, builds its object and registers it with the map. Objects with a
     * "parentWave" attribute wait in entitiesToSpawnInWave until their wave spawns them.
     */
    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> data) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.populateData(map, data);
        Entity entity = getGameObject(map, mapInfo);
        if (entity == null) {
            return;
        }
        String name = mapInfo.name;

        if (entity instanceof Wave) {
            // Waves are added to the map by their manager when they start.
            PolygonMap.wavesList.put(name, (Wave) entity);
            PolygonMap.entityNameTable.put(name, entity);
        } else if (mapInfo.attributes.containsKey("parentWave")) {
            PolygonMap.entitiesToSpawnInWave.put(name, entity.gameObject);
            PolygonMap.entityNameTable.put(name, entity);
        } else {
            if (entity instanceof WaveManagerSpawnPoint) {
                PolygonMap.spawnPointsOfWaveManager.put(name, entity.gameObject);
            }
            addToList(map, entity, name, mapInfo.attributes);
        }

        if (entity instanceof Switch_v2) {
            map.addToSwitchList((Switch_v2) entity);
        }
        if (entity instanceof Player) {
            Player player = (Player) entity;
            player.setNumber(Integer.parseInt(mapInfo.attributes.get("playerNumber", "1")));
            ViewGameplay.playerQuery.addPlayer(player);
        }
        entity.create();
    }

    /**
     * Builds the object an entity info describes, without registering it; waves also use this to
     * rebuild their objects from the stored info. Returns null for a block it cannot build.
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo mapInfo) {
        String type = mapInfo.mapEntityData == null ? "GAMEOBJECT" : mapInfo.mapEntityData.get("type", "GAMEOBJECT").trim().toUpperCase();
        String name = mapInfo.name == null ? "" : mapInfo.name.toLowerCase();

        switch (type) {
            case "SPAWNPOINTPLAYER":
                return new Player(mapInfo);
            case "SPAWNPOINT":
                return new WaveManagerSpawnPoint(mapInfo);
            case "WAVE":
                return new Wave(mapInfo);
            case "WAVE_MANAGER":
                return new WaveManager(mapInfo);
        }

        if (name.startsWith("player")) {
            return new Player(mapInfo);
        }
        if (name.startsWith("customerspawner")) {
            return new CustomerSpawner(mapInfo);
        }
        if (name.startsWith("queue")) {
            return new CafeCornerCustomerQueue(mapInfo);
        }
        if (name.startsWith("dustbin")) {
            return new CafeDustBin(mapInfo);
        }
        if (name.startsWith("assistant")) {
            return new Assistant(mapInfo);
        }
        if (name.startsWith("waitresstarget")) {
            return new WaitressTargetPosition(mapInfo);
        }
        if (name.startsWith("gridblocker")) {
            return new GridBlocker(mapInfo);
        }
        if (name.startsWith("cameraobject")) {
            return new CameraObject(mapInfo);
        }
        if (name.startsWith("switch")) {
            return new Switch_v2(mapInfo);
        }
        if (name.startsWith("simpleobject")) {
            return new SimpleObject(mapInfo);
        }
        if (mapInfo.mapEntityData == null) {
            Debug.print("EntityCreatorAlphaGuns2: no map data to build " + mapInfo.name);
            return null;
        }
        if (name.startsWith("enemycustomanim")) {
            return map.createEnemyCustomAnimation(mapInfo.mapEntityData);
        }
        return map.createFoodContainer(mapInfo.mapEntityData);
    }

    /**
     * Camera rects and nodes take their area from position plus bounds (left, top, right,
     * bottom offsets). Other block types are reported and skipped.
     */
    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> data, String type) {
        if (type.equals("CAMRECT") || type.equals("CAMNODE")) {
            EntityMapInfo mapInfo = new EntityMapInfo();
            mapInfo.populateData(map, data);
            float[] bounds = mapInfo.bounds == null ? new float[4] : mapInfo.bounds;
            float left = mapInfo.position[0] + bounds[0];
            float top = mapInfo.position[1] + bounds[1];
            float right = mapInfo.position[0] + bounds[2];
            float bottom = mapInfo.position[1] + bounds[3];
            if (type.equals("CAMRECT")) {
                new CameraRect(mapInfo.name, left, top, right, bottom);
            } else {
                CamNode node = new CamNode(mapInfo.name, Integer.parseInt(mapInfo.attributes.get("areaId", "-1")), left, top, right, bottom);
                node.nodeConfiguration.camOffsetX = Float.parseFloat(mapInfo.attributes.get("camOffsetX", "0"));
                node.nodeConfiguration.camOffsetY = Float.parseFloat(mapInfo.attributes.get("camOffsetY", "0"));
                node.nodeConfiguration.lerpFactor = Float.parseFloat(mapInfo.attributes.get("lerpFactor", "0.1"));
                node.nodeConfiguration.scaleMax = Float.parseFloat(mapInfo.attributes.get("scaleMax", "0"));
                node.config.set(node.nodeConfiguration);
            }
        } else if (type.equals("CINEMATICNODE")) {
            EntityMapInfo mapInfo = new EntityMapInfo();
            mapInfo.populateData(map, data);
            Cinematic cinematic = new Cinematic(mapInfo);
            PolygonMap.entityNameTable.put(mapInfo.name, cinematic);
        } else {
            Debug.print("EntityCreatorAlphaGuns2: unknown map type " + type + " for " + data.get("name"));
        }
    }

    /**
     * GUI entries belong to menu maps; gameplay maps have none, so they are reported and skipped.
     */
    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> data, String type) {
        Debug.print("EntityCreatorAlphaGuns2: GUI entry " + data.get("name") + " (" + type + ") skipped");
    }

    /**
     * Decorations, texts and lights are listed by PolygonMap itself; nothing more is needed here.
     */
    @Override
    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
        Debug.print("EntityCreatorAlphaGuns2: created " + entity.name);
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> data) {
        Debug.print("EntityCreatorAlphaGuns2: collider " + data.get("name"));
    }

    /**
     * Puts an entity into the map's update list, and a game object also into the list the grid is
     * built from. The name is registered only when it is free, so an object added under its
     * wave's or manager's name leaves that name to its owner. The grid picks the object up after
     * its first update.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        map.entities.addElement(entity);
        if (entity.gameObject != null && !map.gameObjects.contains(entity.gameObject)) {
            map.gameObjects.addElement(entity.gameObject);
        }
        if (name != null && PolygonMap.entityNameTable.get(name) == null) {
            PolygonMap.entityNameTable.put(name, entity);
        }
    }

    /**
     * Enemy bullets run outside the map's lists: the bullet manager updates, paints and drops
     * them. A name, when given and free, is registered as in addToList.
     */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        manager.customBullets.addElement(bullet);
        if (name != null && PolygonMap.entityNameTable.get(name) == null) {
            PolygonMap.entityNameTable.put(name, bullet);
        }
    }

    /**
     * A custom bullet fired by the player is a map object like any other, so it collides with the
     * enemies through the grid.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        addToList(map, bullet, name, null);
    }

    /**
     * Puts a player bullet into the map's update list and the list the collision grid is built
     * from.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, PlayerCustomBullet bullet, String name) {
        addToList(map, bullet, name, null);
    }
}
