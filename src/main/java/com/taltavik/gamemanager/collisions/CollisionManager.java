/*
 * Keeps a registry of named collision layers, each with an index, a debug colour and a row and
 * column in a square matrix that says which layer pairs may collide. init registers every layer
 * through addCollisionLayer before it links any pair through setLayerCollisions, because linking a
 * name that was never added throws. isCollisionValid then answers pair queries from the matrix by
 * the layer IDs held on Collision objects, and paint draws the same matrix as a debug overlay.
 * deallocate clears the per-cell working state but leaves the layer tables and matrix in place.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

public class CollisionManager {
    //======================================================================================================================================================================
    public static final String LAYER_DEFAULT = "defaultLayer";
    public static final String LAYER_PLAYER = "playerLayer";
    public static final String LAYER_PLAYER_CAUSED_EXPLOSION = "playerExplosion";
    public static final String LAYER_PLAYER_BULLET = "playerBullet";
    public static final String LAYER_ENEMY = "enemyLayer";
    public static final String LAYER_POWER_UP = "layerPowerUp";
    //======================================================
    public static final String ENEMY_BULLET_DESTROYABLE = "enemyBulletDestroyable";
    public static final String ENEMY_BULLET_NON_DESTROYABLE = "enemyBulletNonDestroyable";
    //======================================================
    public static final String LAYER_ENEMY_CAUSED_EXPLOSION = "enemyExplosion";
    public static final String LAYER_RIDEABLE_VEHICLES = "rideableVehicle";
    //======================================================
    public static final String LAYER_SWITCH = "switch";
    public static final String LAYER_SWITCH_WITH_ENEMY = "switch_with_enemy";
    public static final String LAYER_SWITCH_WITH_BULLET = "switch_with_bullet";
    //======================================================
    public static final String LAYER_ENVIRONMENTAL_DAMAGE = "environmentalDamage";
    public static final String LAYER_PLATFORM_BULLET_COLLIDE = "bulletCollidePlatform";
    public static final String LAYER_PLATFORM_BULLET_IGNORE = "bulletIgnorePlatform";
    //======================================================
    public static final String LAYER_ENEMY_RIDE = "enemyRide";
    public static final String LAYER_IGNORE_COLLISIONS = "ignoreCollisions";
    public static final String LAYER_EXPLOSIVE_OBJECT = "explosiveObject";
    //======================================================
    public static final String LAYER_ONLY_WITH_PLAYER = "onlyWithPlayer";
    //======================================================================================================================================================================
    static int queryCount = 0, successCount = 0;
    /**
     * Name to index; the index is the matrix size at the moment the layer was added, so indices
     * run 0, 1, 2 in registration order.
     */
    private static DictionaryKeyValue<String, Integer> layerNameAndIndexTable = new DictionaryKeyValue<String, Integer>();
    private static DictionaryKeyValue<Integer, Color> layerIndexAndColorTable = new DictionaryKeyValue<Integer, Color>();
    private static DictionaryKeyValue<Integer, String> layerIndexAndNameTable = new DictionaryKeyValue<Integer, String>();
    /**
     * Starts empty and grows by one row and one column per added layer; setLayerCollisions keeps
     * it symmetric.
     */
    public static int[][] collisionMatrix = new int[0][0]; // collisionMatrix[1][0] = 1 for collision between index 1 and index 0

    /**
     * Cleared by deallocate together with collisionsDoneIDs, objectsInCellArray, go1, go2 and
     * screenCells.
     */
    private static DictionaryKeyValue<Integer, Entity> objectsInCellDKV = new DictionaryKeyValue<Integer, Entity>();

    private static DictionaryKeyValue<Integer, Entity> explosionFramesInCellDKV;

    private static Object[] objectsInCellArray;
    private static Object[] explosionFramesInCellArray;
    private static Object[] enemyBulletsInCellArray;

    private static HashSet<Entity> enemiesInCell = new HashSet<Entity>();

    private static int[] screenCells;

    private static GameObject go1, go2;

    //=================================== COLLISION OPTIMIZATION DATA ===========================================
    private static DictionaryKeyValue<Integer, Integer> collisionsDoneIDs = new DictionaryKeyValue<Integer, Integer>();

    /**
     * Indices follow this call order: LAYER_DEFAULT gets 0, LAYER_PLAYER 1, LAYER_ENEMY 3,
     * LAYER_POWER_UP 8, LAYER_RIDEABLE_VEHICLES 9, up to LAYER_ONLY_WITH_PLAYER at 19, for a 20 by
     * 20 matrix. A second call adds no layers, because duplicates are skipped, and only rewrites
     * the same ones.
     */
    public static void init() {
        // Setting Layers Name and Their Color Codes ( for Debug Mode )
        addCollisionLayer(LAYER_DEFAULT, Color.RED);
        addCollisionLayer(LAYER_PLAYER, Color.OLIVE);
        addCollisionLayer(LAYER_PLAYER_BULLET, Color.GREEN);
        addCollisionLayer(LAYER_ENEMY, Color.BLUE);
        addCollisionLayer(ENEMY_BULLET_DESTROYABLE, Color.GOLD);
        addCollisionLayer(ENEMY_BULLET_NON_DESTROYABLE, Color.SALMON);
        addCollisionLayer(LAYER_PLAYER_CAUSED_EXPLOSION, Color.NAVY);
        addCollisionLayer(LAYER_ENEMY_CAUSED_EXPLOSION, Color.FIREBRICK);
        addCollisionLayer(LAYER_POWER_UP, Color.DARK_GRAY);
        addCollisionLayer(LAYER_RIDEABLE_VEHICLES, Color.MAGENTA);
        addCollisionLayer(LAYER_SWITCH, Color.LIME);
        addCollisionLayer(LAYER_SWITCH_WITH_BULLET, Color.LIME);
        addCollisionLayer(LAYER_ENVIRONMENTAL_DAMAGE, Color.YELLOW);
        addCollisionLayer(LAYER_PLATFORM_BULLET_COLLIDE, Color.BROWN);
        addCollisionLayer(LAYER_PLATFORM_BULLET_IGNORE, Color.CHARTREUSE);
        addCollisionLayer(LAYER_ENEMY_RIDE, Color.CYAN);
        // Alpha is 0, so paint draws this layer's matrix row with alpha 0 * 150 = 0, while its
        // name is still drawn at full alpha.
        addCollisionLayer(LAYER_IGNORE_COLLISIONS, new Color(1, 1, 1, 0));
        addCollisionLayer(LAYER_EXPLOSIVE_OBJECT, Color.ROYAL);
        addCollisionLayer(LAYER_SWITCH_WITH_ENEMY, Color.GOLDENROD);
        addCollisionLayer(LAYER_ONLY_WITH_PLAYER, Color.OLIVE);

        //==================================================================================

        // Setting Collisions between layers
        setLayerCollisions(LAYER_PLAYER, LAYER_ENEMY, ENEMY_BULLET_DESTROYABLE, LAYER_POWER_UP, LAYER_RIDEABLE_VEHICLES,
                LAYER_ENVIRONMENTAL_DAMAGE,
                LAYER_SWITCH, LAYER_SWITCH_WITH_BULLET, LAYER_ONLY_WITH_PLAYER);

        setLayerCollisions(LAYER_PLAYER_BULLET, LAYER_ENEMY, ENEMY_BULLET_DESTROYABLE, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_SWITCH_WITH_BULLET);

        setLayerCollisions(LAYER_ENEMY, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE);
        setLayerCollisions(LAYER_ENEMY_RIDE, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_SWITCH, LAYER_ENEMY);

        setLayerCollisions(ENEMY_BULLET_DESTROYABLE, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE);


        setLayerCollisions(LAYER_POWER_UP, LAYER_RIDEABLE_VEHICLES);
        setLayerCollisions(LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_SWITCH, LAYER_SWITCH_WITH_BULLET, LAYER_ONLY_WITH_PLAYER);

        setLayerCollisions(LAYER_PLATFORM_BULLET_COLLIDE, LAYER_PLAYER, LAYER_PLAYER_BULLET, LAYER_ENEMY,
                ENEMY_BULLET_DESTROYABLE, LAYER_POWER_UP, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_SWITCH);
        setLayerCollisions(LAYER_PLATFORM_BULLET_IGNORE, LAYER_PLAYER, LAYER_ENEMY,
                LAYER_POWER_UP, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_SWITCH, LAYER_SWITCH_WITH_BULLET);


        setLayerCollisions(LAYER_PLAYER_CAUSED_EXPLOSION, LAYER_ENEMY, LAYER_POWER_UP, LAYER_PLAYER_BULLET, ENEMY_BULLET_DESTROYABLE, ENEMY_BULLET_NON_DESTROYABLE);
        setLayerCollisions(LAYER_ENEMY_CAUSED_EXPLOSION, LAYER_PLAYER, LAYER_RIDEABLE_VEHICLES);

        // Listing the layer as its own partner sets the diagonal entry, so two explosive objects
        // can collide. No other call sets a diagonal, so for example two LAYER_ENEMY objects are
        // not a valid pair.
        setLayerCollisions(LAYER_EXPLOSIVE_OBJECT, LAYER_EXPLOSIVE_OBJECT, LAYER_PLAYER_CAUSED_EXPLOSION, LAYER_PLAYER_BULLET,
                ENEMY_BULLET_DESTROYABLE,
                ENEMY_BULLET_NON_DESTROYABLE, LAYER_RIDEABLE_VEHICLES, LAYER_ENEMY_RIDE, LAYER_PLAYER, LAYER_ENEMY);

        setLayerCollisions(ENEMY_BULLET_NON_DESTROYABLE, LAYER_PLAYER, LAYER_RIDEABLE_VEHICLES, LAYER_ENVIRONMENTAL_DAMAGE, LAYER_PLATFORM_BULLET_COLLIDE);

        setLayerCollisions(LAYER_SWITCH_WITH_ENEMY, LAYER_ENEMY, LAYER_PLATFORM_BULLET_COLLIDE, LAYER_PLATFORM_BULLET_IGNORE);

    }

    public static void detectCollision() {

        if (CameraController.camera == null) return;

    }

    /**
     * True when the pair carries the two IDs in either order, so which object is passed first does
     * not matter. The parameters shadow the static go1 and go2 fields.
     */
    private static boolean checkObjects(GameObject go1, GameObject go2, int ID1, int ID2) {
        if ((go1.ID == ID1 && go2.ID == ID2) || (go1.ID == ID2 && go2.ID == ID1)) {
            return true;
        }
        return false;
    }

    /**
     * The new layer takes the current matrix length as its index, and the old entries are copied
     * into a matrix one larger, leaving the new row and column at 0. For example, with a 3 by 3
     * matrix the layer gets index 3 and the matrix becomes 4 by 4. A duplicate name only prints a
     * message, so its first index and colour stay.
     */
    public static void addCollisionLayer(String layerName, Color color) {
        if (layerNameAndIndexTable.containsKey(layerName)) {
            Debug.print(layerName + "already exists unable to create new one", (short) 2);
            return;
        }
        int currLength = collisionMatrix.length;
        layerNameAndIndexTable.put(layerName, currLength);
        layerIndexAndColorTable.put(currLength, color);
        layerIndexAndNameTable.put(currLength, layerName);
        int[][] newMatrix = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];
        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                newMatrix[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = newMatrix;
    }


    /**
     * Only the name to index table is updated; layerIndexAndNameTable keeps the old name, so paint
     * still shows it. If get yields null for an unknown name, unboxing it into int throws
     * NullPointerException.
     */
    public static void changeLayerName(String currName, String newName) {
        int index = layerNameAndIndexTable.get(currName);
        layerNameAndIndexTable.remove(currName);
        layerNameAndIndexTable.put(newName, index);
    }

    /**
     * Writes 1 at both [a][b] and [b][a] for the first layer and each listed one, and never clears
     * an entry. An unknown name throws at the point it is reached, and pairs written before it
     * stay set. For example, LAYER_POWER_UP with LAYER_RIDEABLE_VEHICLES sets [8][9] and [9][8].
     */
    public static void setLayerCollisions(String layerNameToCollideWith, String... layersNameToCollide) {
        Object index1 = layerNameAndIndexTable.get(layerNameToCollideWith);
        if (index1 == null) {
            throw new RuntimeException("CollisionManager : Layer With Name " + layerNameToCollideWith + " does not exists");
        }
        for (int i = 0; i < layersNameToCollide.length; i++) {
            Object index2 = layerNameAndIndexTable.get(layersNameToCollide[i]);
            if (index2 == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + layersNameToCollide[i] + " does not exists");
            }

            // The casts unbox the Integer values stored in the table.
            collisionMatrix[(int) index1][(int) index2] = 1;
            collisionMatrix[(int) index2][(int) index1] = 1;
        }
    }

    /**
     * An unknown name falls back to LAYER_DEFAULT's index, which is 0 after init. If LAYER_DEFAULT
     * itself is not registered, unboxing its null entry throws, and the catch turns that into -1.
     */
    public static int getLayerIndex(String layerName) {
        try {
            Integer i = layerNameAndIndexTable.get(layerName);
            if (i == null) {
                Debug.print("No Layer Found With Name " + layerName + " setting to Default", (short) 2);
                return layerNameAndIndexTable.get(LAYER_DEFAULT);
            } else {
                return i.intValue();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Indices without a colour are drawn in black rather than failing.
     */
    public static Color getLayerColor(int layerNumber) {
        Color color = layerIndexAndColorTable.get(layerNumber);
        if (color == null) {
            Debug.print("No Layer Found With index " + layerNumber + " setting to Default", (short) 2);
            return Color.BLACK;
        }
        return color;
    }

    /**
     * True only when the matrix entry for the two layer IDs is 1. For example, LAYER_PLAYER (1)
     * against LAYER_ENEMY (3) reads 1 and returns true, while LAYER_ENEMY against itself reads 0.
     * An ID outside the matrix, such as -1 from getLayerIndex, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isCollisionValid(Collision c1, Collision c2) {
        boolean dontCheckCollision = true;
        if (collisionMatrix[c1.collisionLayerID][c2.collisionLayerID] == 1) {
            dontCheckCollision = false;
        }
        if (!dontCheckCollision) {
            return true;
        }
        return false;
    }

    /**
     * Draws one line per layer: its name at 20 percent of the screen width and its matrix row at
     * 50 percent. Row i sits at 10 percent of the height plus i * 1.1 string heights. Colour
     * channels are scaled from 0..1 to 0..255, and the row text uses alpha * 150.
     */
    public static void paint(PolygonSpriteBatch spriteBatch) {
        String[] displayData = new String[collisionMatrix.length];
        Color color;
        for (int i = 0; i < displayData.length; i++) {
            displayData[i] = "";
            color = layerIndexAndColorTable.get(i);
            for (int j = 0; j < collisionMatrix.length; j++) {
                // Only the upper triangle, diagonal included, is printed; the lower half is padded
                // with blanks because the matrix is symmetric.
                if (i <= j) {
                    displayData[i] += (" " + collisionMatrix[i][j]);
                } else {
                    displayData[i] += "  ";
                }
            }
            Bitmap.drawString(spriteBatch, layerIndexAndNameTable.get(i), GameManager.screenWidth * 0.2f, GameManager.screenHeight * 0.1f + Bitmap.getStringHeight() * i * 1.1f, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), 255);
            Bitmap.drawString(spriteBatch, displayData[i], GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.1f + Bitmap.getStringHeight() * i * 1.1f, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 150));
        }

        // successCount is drawn at 80 percent of the screen width.
        Bitmap.drawString(spriteBatch, "CC " + successCount, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.1f);
    }

    /**
     * Layer tables and collisionMatrix are left intact; only the per-cell and pair-tracking state
     * is dropped.
     */
    public static void deallocate() {
        objectsInCellDKV.clear();
        collisionsDoneIDs.clear();
        objectsInCellArray = null;
        go1 = null;
        go2 = null;
        screenCells = null;
    }

}
