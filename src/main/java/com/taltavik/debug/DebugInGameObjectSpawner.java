package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Spawns another copy of a map entity, found by name, while the game runs (the entity selector's
 * spawn key). The copy is rebuilt from the entity's map data and placed in the map grid.
 */
public class DebugInGameObjectSpawner {

    /**
     * Returns the new entity at (x, y), or null when there is no map, no entity of that name, or
     * its type cannot be rebuilt from map data (only decorations can). The copy takes the name in
     * the map's name table.
     */
    public static Entity spawnEntity(float x, float y, String name) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || PolygonMap.entityNameTable == null || name == null) return null;

        Entity original = PolygonMap.entityNameTable.get(name);
        if (original == null || original.entityMapInfo == null || original.entityMapInfo.mapEntityData == null) {
            Debug.print("DebugInGameObjectSpawner: no map data for " + name);
            return null;
        }

        DictionaryKeyValue<String, String> data = original.entityMapInfo.mapEntityData;
        Entity newEntity;
        boolean isAnimation = false;
        if (original instanceof DecorationImage) {
            newEntity = map.createDecorationImage(data);
        } else if (original instanceof DecorationPolygon) {
            newEntity = map.createDecorationPolygon(data);
        } else if (original instanceof DecorationAnimation) {
            newEntity = map.createDecorationAnimation(data);
            isAnimation = true;
        } else {
            Debug.print("DebugInGameObjectSpawner: cannot spawn " + name);
            return null;
        }

        newEntity.create();
        newEntity.position.x = x;
        newEntity.position.y = y;

        // Placed in the grid cells it covers, as the map does for its own decorations.
        map.mapGrid.addDecorationEntityToCell(newEntity);
        for (int i = 0; i < newEntity.cellID.length; i++) {
            map.mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(map.mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
            map.mapGrid.grid[newEntity.cellID[i]].decoEntityArray[map.mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
            if (isAnimation) {
                map.mapGrid.grid[newEntity.cellID[i]].decoAnimArray = Utility.stretchArray(map.mapGrid.grid[newEntity.cellID[i]].decoAnimArray, 1);
                map.mapGrid.grid[newEntity.cellID[i]].decoAnimArray[map.mapGrid.grid[newEntity.cellID[i]].decoAnimArray.length - 1] = newEntity;
            }
        }
        Debug.print("DebugInGameObjectSpawner: spawned " + name + " at " + x + "," + y);
        return newEntity;
    }
}
