/*
 * Holds what Grid files into one map cell: decoration entities, collision polygons and several
 * categorized sets of game objects, along with the cell's world bounds. Decorations are first
 * collected in lists, then frozen into arrays by finalizeArrayList, and the array accessors read
 * only those arrays. Game objects are sorted into buckets by their flags as they arrive, and the
 * getters hand out the live collections. deallocate empties the object buckets, while
 * _deallocateClass releases the decoration data.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class GridCell {
    public int ID;
    public int row;
    public int column;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float posX;
    public float posY;

    /**
     * Recovers the position from the row-major ID. With id 5 and 4 columns, the cell is row 1,
     * column 1, so left = x + cellWidth and top = y + cellHeight. The centre uses integer division
     * of the cell size.
     */
    public GridCell(int id, int columns, int cellWidth, int cellHeight, float x, float y) {
        ID = id;
        row = id / columns;
        column = id % columns;
        left = x + column * cellWidth;
        right = left + cellWidth;
        top = y + row * cellHeight;
        bottom = top + cellHeight;
        posX = left + cellWidth / 2;
        posY = top + cellHeight / 2;
    }

    /**
     * Staging list, emptied by finalizeArrayList after its contents are copied into
     * decoEntityArray.
     */
    private ArrayList<Entity> decorationsInCell = new ArrayList<>();
    private ArrayList<Entity> decorationAnimsInCell = new ArrayList<>();
    private HashSet<Entity> enemiesInCell = new HashSet<>();
    private DictionaryKeyValue<Integer, CollisionPoly> collisionsInCell = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Integer, Entity> gameObjectsInCell = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Integer, GameObject> targetableObjectsInCell = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Integer, Entity>  explosionFrames = new DictionaryKeyValue<>();
    private DictionaryKeyValue<Integer, GameObject> clickableEntities = new DictionaryKeyValue<>();

    /**
     * Null until finalizeArrayList runs, so the length and index accessors need that call first.
     */
    public Entity decoEntityArray[];
    public Entity decoAnimArray[];
    boolean blockDeallocation = false;

    public void _deallocateClass() {
        if (blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;
        // Decoration entities still in the staging list are deallocated through the cell before
        // the lists and the frozen array are dropped.
        if(decorationsInCell!=null)
        {
            for (int i = 0;i<decorationsInCell.size();i++)
            {
                if(decorationsInCell.elementAt(i)!=null) {
                    decorationsInCell.elementAt(i)._deallocateClass();
                }
            }
            decorationsInCell.removeAllElements();
            decorationsInCell = null;
        }
        if(decorationAnimsInCell!=null)
        {
            decorationAnimsInCell = null;
        }
        decorationsInCell = null;
        decoEntityArray = null;
        clickableEntities = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Copies both staging lists into fixed arrays and empties the lists. A second call rebuilds
     * the arrays from only what was added since, replacing the earlier copies.
     */
    public void finalizeArrayList() {
        decoEntityArray = new Entity[decorationsInCell.size()];

        for (int i = 0; i < decoEntityArray.length; i++) {
            decoEntityArray[i] = decorationsInCell.elementAt(i);
        }

        decorationsInCell.removeAllElements();

        decoAnimArray = new Entity[decorationAnimsInCell.size()];

        for (int i = 0; i < decoAnimArray.length; i++) {
            decoAnimArray[i] = decorationAnimsInCell.elementAt(i);
        }
        decorationAnimsInCell.removeAllElements();
    }

    public DictionaryKeyValue<Integer, GameObject> getClickableEntitiesList()  {
        return clickableEntities;
    }
    public Entity[] getDecoObjectArray() {
        return decoEntityArray;
    }

    public int getDecorartionArrayLength() {
        return decoEntityArray.length;
    }

    public Entity getDecoEntityAtIndex(int i) {
        return decoEntityArray[i];
    }

    public int getDecorartionAnimArrayLength() {
        return decoAnimArray.length;
    }

    public Entity getDecoAnimAtIndex(int i) {
        return decoAnimArray[i];
    }

    public DictionaryKeyValue<Integer, CollisionPoly> getCollisionList() {
        return collisionsInCell;
    }

    public void addDecorationObjectInCell(Entity entity) {
        decorationsInCell.addElement(entity);
        // Entities with this ID also go into the animation list, so they end up in both
        // decoEntityArray and decoAnimArray.
        if(entity.ID==99913)
        {
            decorationAnimsInCell.addElement(entity);
        }
    }

    public void addCollisionInCell(CollisionPoly collisionPoly) {
        collisionsInCell.put(collisionPoly.ID, collisionPoly);
    }

    public void addGameObjectInCell(Entity gameObject) {
        // Clickable objects go only into clickableEntities, stored under UIDInteger as their
        // gameObject, and skip the general list. Bullets, and objects whose
        // shouldAddGameObjectToCell is false, also skip the general list.
        if(gameObject.isClickable) {
            clickableEntities.put( gameObject.UIDInteger, gameObject.gameObject);
        } else if(!gameObject.isBullet && gameObject.shouldAddGameObjectToCell())
            gameObjectsInCell.put(gameObject.UIDInteger, gameObject);


        // The targetable, explosion and enemy buckets are checked independently of the branch
        // above, so one object can sit in several buckets.
        if (gameObject.targetable) {
            targetableObjectsInCell.put(gameObject.UIDInteger, gameObject.gameObject);
        }

        if (gameObject.ID == 309) {
            // Keyed by UID, unlike the other maps, which use UIDInteger.
            explosionFrames.put(gameObject.UID, gameObject);
        }
        if (gameObject.isEnemy)
            enemiesInCell.addElement(gameObject);
    }
    public HashSet<Entity> getEnemiesInCell() {
        return enemiesInCell;
    }

    public DictionaryKeyValue<Integer, Entity> getGameObjectList() {
        return gameObjectsInCell;
    }

    public DictionaryKeyValue<Integer, Entity> getExplosionFramesList() {
        return explosionFrames;
    }

    public void removeFromGameObjectList(Entity object) {
        // Only the general list is touched; the object stays in any targetable, clickable,
        // explosion or enemy bucket.
        gameObjectsInCell.remove(object.UIDInteger);
    }

    public DictionaryKeyValue<Integer, GameObject> getTargetableObjectsList() {
        return targetableObjectsInCell;
    }

    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        // Outlines the cell at its world bounds minus the camera offset, one edge per call, in
        // colour 255, 69, 0 with alpha 255.
        Bitmap.drawLine(g, left - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, top - cameraPoint.y, right - cameraPoint.x, bottom - cameraPoint.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, top - cameraPoint.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, right - cameraPoint.x, bottom - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
    }


    /**
     * Clears the object buckets. The collision, explosion, general and targetable maps are then
     * set to null, clickableEntities is kept but empty, and enemiesInCell and the decorations are
     * left as they are.
     */
    public void deallocate() {
        if (collisionsInCell != null)
            collisionsInCell.clear();
        collisionsInCell = null;
        if (gameObjectsInCell != null)
            gameObjectsInCell.clear();

        if (explosionFrames != null)
            explosionFrames.clear();

        if (targetableObjectsInCell != null)
            targetableObjectsInCell.clear();


        if (clickableEntities != null)
            clickableEntities.clear();

        explosionFrames = null;
        gameObjectsInCell = null;
        targetableObjectsInCell = null;
    }

    /**
     * Logs every collision, general, targetable and clickable entry. It reads the maps directly,
     * so they must still be non-null.
     */
    public void printIn() {
        Debug.print("CELL ID: " + ID + "___________________ START");

        Iterator<Integer> it = collisionsInCell.getIterator();
        while (it.moveNext()) {
            Debug.print("collision: " + collisionsInCell.get(it.currentElement()));
        }

        it = gameObjectsInCell.getIterator();
        while (it.moveNext()) {
            Debug.print("gameObjectsInCell: " + gameObjectsInCell.get(it.currentElement()));
        }

        it = targetableObjectsInCell.getIterator();
        while (it.moveNext()) {
            Debug.print("targetableObjectsInCell: " + targetableObjectsInCell.get(it.currentElement()));
        }

        Iterator<Integer> it1 = clickableEntities.getIterator();
        while (it1.moveNext()) {
            Debug.print("clickableEntities: " + clickableEntities.get(it1.currentElement()));
        }

        Debug.print("CELL ID: " + ID + "___________________END");
    }
}
