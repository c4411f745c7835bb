package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

/**
 * Links entities to the parents the map names for them (attribute "parent"), once every entity of
 * the map exists and can be found by name.
 */
public class ChildParentManager {

    /**
     * Links every map entity and decoration to its named parent. Objects waiting to be spawned by a
     * wave are skipped here; the wave links them when it spawns them.
     */
    public static void createInitialChildParentRelation(LinkedList<Entity> entities, DictionaryKeyValue<String, Entity> entityNameTable, ArrayList<Entity> decorationObjects, DictionaryKeyValue<String, GameObject> entitiesToSpawnInWave) {
        if (entities != null) {
            Iterator<Entity> it = new Iterator<Entity>(entities.getIterator());
            while (it.moveNext()) {
                Entity e = it.currentElement();
                if (e == null || isWaitingForWave(e, entitiesToSpawnInWave)) continue;
                searchForParentAndAdd(e, entityNameTable);
            }
        }
        if (decorationObjects != null) {
            for (int i = 0; i < decorationObjects.size(); i++) {
                Entity e = decorationObjects.elementAt(i);
                if (e == null || isWaitingForWave(e, entitiesToSpawnInWave)) continue;
                searchForParentAndAdd(e, entityNameTable);
            }
        }
    }

    /**
     * Makes entity a child of the entity named by its parentNameFromMap in PolygonMap's name
     * table. Nothing happens when no parent is named, the name is unknown, or it names itself.
     */
    public static void searchForParentAndAdd(Entity entity) {
        searchForParentAndAdd(entity, PolygonMap.entityNameTable);
    }

    private static void searchForParentAndAdd(Entity entity, DictionaryKeyValue<String, Entity> entityNameTable) {
        if (entity.parentNameFromMap == null || entityNameTable == null) return;
        Entity parent = entityNameTable.get(entity.parentNameFromMap);
        if (parent == null || parent == entity) return;
        parent.addChild(entity);
    }

    private static boolean isWaitingForWave(Entity e, DictionaryKeyValue<String, GameObject> entitiesToSpawnInWave) {
        return entitiesToSpawnInWave != null && e.name != null && entitiesToSpawnInWave.get(e.name) == e;
    }
}
