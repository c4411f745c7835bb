/*
 * Loads a menu or gameplay map from text or binary map files, turns each entity block into
 * colliders, paths, decorations and game objects, and places them in a spatial grid. One
 * PolygonMap is held in a static field through createInstance and getInstance, while per-level
 * tables, camera-derived rects and the cell id arrays of the last update are static and read by
 * other classes. The expected order is createInstance, initializePolygonMap, allEntitiesCreated,
 * then update followed by paint. update refreshes the entities near the camera and builds a draw
 * list sorted by drawOrder, and the queries read the grid through the cell arrays that update
 * computed.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraRect;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.ListIterator;
import java.util.Set;

public class PolygonMap {
    /**
     * Key that loadEntitiesToLoadList adds to every parsed entity dictionary, holding the path of
     * the map file the block came from.
     */
    public static final String MAP_PATH = "mapPath";
    private static final int MINUS_ONE = -1;
    /**
     * Values for the instance field type. TYPE_GAMEPLAY sends static decorations to
     * decorationObjects and the grid. TYPE_POWERUPS makes initializePolygonMap skip package
     * loading.
     */
    public static final int TYPE_MENU = 100;
    public static final int TYPE_GAMEPLAY = 101;
    public static final int TYPE_POWERUPS = 102;
    /**
     * Cell id arrays that update recomputes from mapGrid. screenCells serve the on-screen enemy
     * and clickable queries, updateRectCells the decoration-animation updates and target queries,
     * and paintRectCells the decoration drawing. Any of them may hold ids outside the grid, and
     * every reader here skips ids below 0 or past the last cell.
     */
    public static int[] screenCells = null;
    public static int[] updateRectCells = null;
    public static int[] paintRectCells = null;
    public static DictionaryKeyValue<String, BulletSpawner> BulletSpawnerNameTable;
    /**
     * Name-to-entity table filled by the create methods and read by resetKeepAliveEntities. It is
     * static, so it holds whichever map initVariables ran for last.
     */
    public static DictionaryKeyValue<String, Entity> entityNameTable = null;
    public static DictionaryKeyValue<String, Wave> wavesList = null;
    public static DictionaryKeyValue<String, GameObject> entitiesToSpawnInWave = null;
    public static DictionaryKeyValue<String, GameObject> spawnPointsOfWaveManager = null;
    /**
     * Camera-derived rects rebuilt in every update, each scaled differently: 1.8 for updating, the
     * matched scale times 1.01 for sound, 1.2 or 1.3 for object removal, 0.97 for player bullets
     * and 1.2 for painting.
     */
    public static Rect updateRect = null;
    public static Rect soundRect = null;
    public static Rect objectRemoveRect = null;
    public static Rect playerBulletRemoveRect = null;
    public static Rect paintRect = null;
    /**
     * Message of the most recent exception caught while reading map files, textures or fonts.
     * Loading carries on after it is set.
     */
    public static String errorMessage = null;
    public static GUIButtonAbstract guiButtonPressed = null;
    public static ArrayList<GUIDataBarUpgradable> guiDataBarUpgradableList;
    /**
     * Table-formation skeleton and its collision shape, built at the end of createTableFormation
     * and released by _deallocateStatic.
     */
    public static SpineSkeleton formationSpineSkeleton = null;
    public static CollisionSpine formationCollisionSpine;
    private static PolygonMap instance;
    /**
     * Offset added to touch coordinates in checkForButtonCollision to move them into GUI map
     * space. _initStatic sets it.
     */
    public static Point refStartPointForGUI = null;

    /**
     * Slot arrays with 10000 entries, indexed by UID modulo the length. A slot holds -1 while free
     * and the queued entity's UID once it is queued, so UID 12345 uses slot 2345. The first array
     * serves the sorted draw list and the second serves the global list.
     */
    public int[] directAddresingDrawingSet;
    public int[] directAddresingDrawingSetGlobal;
    public Set<Integer> entitiesInsertedInDrawingList;
    public Set<Integer> globalEntitiesInsertedInDrawingList;
    /**
     * Draw lists cleared at the start of every update. The first is sorted by drawOrder, the
     * global one keeps insertion order, and the after-bullets list is painted after
     * CustomBulletManager.
     */
    public ArrayList<Entity> entitesToBeDrawn;
    public ArrayList<Entity> globalEntitiesToBeDrawn;
    public ArrayList<Entity> entitiesToBeDrawAfterBullets;
    public int savedSkeletonUpdates;
    public LinkedList<GUIButtonAbstract> buttonList;
    /**
     * Set of UIDs, used as keys, of the decoration animations already updated this frame. An
     * animation stored in several update cells would otherwise update once per cell. It is cleared
     * right after the cell loop.
     */
    public DictionaryKeyValue<Integer, Integer> updatedDecoAnims = new DictionaryKeyValue<>();
    public int type;
    /**
     * Caches keyed by file name or resource path, so repeated requests from many entities reuse
     * one loaded object. _deallocateClass disposes every value.
     */
    public DictionaryKeyValue<String, Bitmap> textures;
    public DictionaryKeyValue<String, GameFont> fontsList;
    public DictionaryKeyValue<String, SkeletonResources> skeletonResourcesList;
    /**
     * Entities updated each frame through update; removals happen through its iterator during that
     * loop.
     */
    public LinkedList<Entity> entities;
    /**
     * Static decorations, placed once into grid cells by setUpEntitiesMetaInfo and queued for
     * drawing from the paint cells. Moving decorations are also held in entities.
     */
    public ArrayList<Entity> decorationObjects;
    public ArrayList<CollisionPoly> collisions;
    public ArrayList<StaticLight> lights;
    public DictionaryKeyValue<String, String> mapInfoAttributes = new DictionaryKeyValue<>();
    /**
     * Spatial grid spanning dimension. It is created in setUpEntitiesMetaInfo, so it is null while
     * entities are still being created.
     */
    public Grid mapGrid;
    public ArrayList<GameObject> gameObjects;

    /**
     * World position of the map's top-left, set by createMapInfo and passed to every paint call.
     */
    public Point mapPositionInWorldCordinates;
    public Point mapPositionInWorldCordinatesLastFrame;
    /**
     * Map bounds. initVariables gives a large default, and createMapInfo replaces it with the
     * MAPINFO outline.
     */
    public Rect dimension;
    public MessageQueue messageQueue;
    public ArrayList<Enemy> enemyList;
    public ArrayList<Entity> entitiesToDrawOnGUI;
    private ArrayList<Entity> entititesInGUIMap;
    public DictionaryKeyValue<String, PathWay> pathWayList;
    public String[] filePath;
    public String textureExtension;
    public ArrayList<GUIButtonScrollable> scrollableButtons;
    public String mapDataFolderName;
    /**
     * Sizes of the sorted draw list at the end of update and of both draw lists at the start of
     * paint.
     */
    int updateSize;
    int paintSize;
    /**
     * Switches registered by addToSwitchList; resetKeepAliveEntities resets each one.
     */
    private HashSet<Switch_v2> switchList;
    /**
     * When true, createDecorationImage drops images whose z position is 18 or more.
     * initializePolygonMap sets it to false.
     */
    private boolean forceRemoveForeGroundImages;
    /**
     * Every isCollision variant overwrites this with the collider list of the cell it looked up.
     */
    private DictionaryKeyValue<Integer, CollisionPoly> collisionsInCell;
    /**
     * Scratch containers reused by getRandomTargetableEnemy, cleared at the start of each call.
     */
    private ArrayList<Integer> tempList_randomTarget_UIDs;
    private DictionaryKeyValue<Integer, GameObject> tempTable_randomTarget;
    /**
     * Guard that turns a nested _deallocateClass call into a no-op. It is reset at the end so a
     * later call can run again.
     */
    boolean blockDeallocation = false;
    /**
     * Counts, per update, the cell operations removeEntityFromUpdateCells performs for global
     * entities.
     */
    int globalEntitiesGridOperations = 0;

    /**
     * Private, so new instances come only from createInstance.
     */
    private PolygonMap() {

    }

    /**
     * Releases every static table and rect, calling _deallocateClass on each non-null value before
     * clearing and nulling the container, then releases the instance itself. Each block checks for
     * null, so it can run when nothing was loaded or after a previous call.
     */
    public static void _deallocateStatic() {
        // Drops the bitmap packages that initializePolygonMap loaded for the map folders.
        Bitmap.removeAllPackages();
        if (entityNameTable != null) {
            Iterator<String> iterator = entityNameTable.getIterator();
            while (iterator.moveNext()) {
                if (entityNameTable.get(iterator.currentElement()) != null) {
                    entityNameTable.get(iterator.currentElement())._deallocateClass();
                }
            }
            entityNameTable.clear();
        }
        entityNameTable = null;

        if (wavesList != null) {
            Iterator<String> iterator = wavesList.getIterator();
            while (iterator.moveNext()) {
                if (wavesList.get(iterator.currentElement()) != null) {
                    wavesList.get(iterator.currentElement())._deallocateClass();
                }
            }
            wavesList.clear();
        }
        wavesList = null;
        if (entitiesToSpawnInWave != null) {
            Iterator<String> iterator = entitiesToSpawnInWave.getIterator();
            while (iterator.moveNext()) {
                if (entitiesToSpawnInWave.get(iterator.currentElement()) != null) {
                    entitiesToSpawnInWave.get(iterator.currentElement())._deallocateClass();
                }
            }
            entitiesToSpawnInWave.clear();
        }
        entitiesToSpawnInWave = null;
        if (spawnPointsOfWaveManager != null) {
            Iterator<String> iterator = spawnPointsOfWaveManager.getIterator();
            while (iterator.moveNext()) {
                if (spawnPointsOfWaveManager.get(iterator.currentElement()) != null) {
                    spawnPointsOfWaveManager.get(iterator.currentElement())._deallocateClass();
                }
            }
            spawnPointsOfWaveManager.clear();
        }
        spawnPointsOfWaveManager = null;
        if (updateRect != null) {
            updateRect._deallocateClass();
        }
        updateRect = null;

        if (soundRect != null) {
            soundRect._deallocateClass();
        }
        soundRect = null;

        if (objectRemoveRect != null) {
            objectRemoveRect._deallocateClass();
        }
        objectRemoveRect = null;

        if (playerBulletRemoveRect != null) {
            playerBulletRemoveRect._deallocateClass();
        }
        playerBulletRemoveRect = null;

        if (paintRect != null) {
            paintRect._deallocateClass();
        }
        paintRect = null;

        screenCells = null;
        updateRectCells = null;
        paintRectCells = null;
        if (guiButtonPressed != null) {
            guiButtonPressed._deallocateClass();
        }
        guiButtonPressed = null;
        if (guiDataBarUpgradableList != null) {
            for (int i = 0; i < guiDataBarUpgradableList.size(); i++) {
                if (guiDataBarUpgradableList.elementAt(i) != null) {
                    guiDataBarUpgradableList.elementAt(i)._deallocateClass();
                }
            }
            guiDataBarUpgradableList.removeAllElements();
        }
        guiDataBarUpgradableList = null;

        if (formationSpineSkeleton != null) {
            formationSpineSkeleton.deallocate();
        }
        formationSpineSkeleton = null;
        if (formationCollisionSpine != null) {
            formationCollisionSpine.deallocate();
        }
        formationCollisionSpine = null;

        // The instance is released last, after the statics that its entities were registered in.
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    /**
     * Replaces the held instance without deallocating the previous one; _deallocateStatic releases
     * it first when that is needed.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Only forgets the reference; nothing is disposed.
     */
    public static void removeInstance() {
        instance = null;
    }

    /**
     * Resets the static fields to null and creates an empty guiDataBarUpgradableList and the GUI
     * reference point. It does not release what they held.
     */
    public static void _initStatic() {
        entityNameTable = null;
        wavesList = null;
        entitiesToSpawnInWave = null;
        spawnPointsOfWaveManager = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        playerBulletRemoveRect = null;
        paintRect = null;
        errorMessage = null;
        screenCells = null;
        updateRectCells = null;
        paintRectCells = null;
        guiButtonPressed = null;
        guiDataBarUpgradableList = new ArrayList<>();
        refStartPointForGUI = new Point(-2713.0f, -737.0f, 0.0f);
        instance = null;
    }

    /**
     * Disposes cached textures, fonts and skeleton resources, deallocates colliders, game objects,
     * GUI-drawn entities, enemies, decorations, paths, position points, the grid, the message
     * queue, scrollable buttons and the last collider cell list, then nulls every field. A map
     * must be loaded again through initializePolygonMap before update or paint.
     */
    public void _deallocateClass() {
        // A nested call made while releasing children returns here instead of walking the
        // half-cleared lists.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (textures != null) {
            Iterator<String> iterator = textures.getIterator();
            while (iterator.moveNext()) {
                if (textures.get(iterator.currentElement()) != null) {
                    (textures.get(iterator.currentElement())).dispose();
                }
            }
            textures.clear();
        }
        textures = null;

        if (fontsList != null) {
            Iterator<String> iterator = fontsList.getIterator();
            while (iterator.moveNext()) {
                if (fontsList.get(iterator.currentElement()) != null) {
                    ((fontsList.get(iterator.currentElement()))).dispose();
                }
            }
            fontsList.clear();
        }
        fontsList = null;

        if (skeletonResourcesList != null) {
            Iterator<String> iterator = skeletonResourcesList.getIterator();
            while (iterator.moveNext()) {
                if (skeletonResourcesList.get(iterator.currentElement()) != null) {
                    ((skeletonResourcesList.get(iterator.currentElement()))).dispose();
                }
            }
            skeletonResourcesList.clear();
        }
        skeletonResourcesList = null;

        // The entity and button lists are only dropped; their members are not deallocated through
        // these two lists.
        entities = null;
        buttonList = null;

        if (collisions != null) {
            for (int i = 0; i < collisions.size(); i++) {
                if (collisions.elementAt(i) != null) {
                    collisions.elementAt(i)._deallocateClass();
                }
            }
            collisions.removeAllElements();
        }
        collisions = null;
        if (lights != null) {
            lights.removeAllElements();
        }
        lights = null;

        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.elementAt(i) != null) {
                    gameObjects.elementAt(i)._deallocateClass();
                }
            }
            gameObjects.removeAllElements();
        }
        gameObjects = null;

        if(entitiesToDrawOnGUI != null)
        {
            for(int i = 0; i< entitiesToDrawOnGUI.size(); i ++)
            {
                if(entitiesToDrawOnGUI.elementAt(i)!= null)
                {
                    entitiesToDrawOnGUI.elementAt(i)._deallocateClass();
                }
            }
            entitiesToDrawOnGUI.removeAllElements();
        }
        entitiesToDrawOnGUI = null;

        if (enemyList != null) {
            for (int i = 0; i < enemyList.size(); i++) {
                if (enemyList.elementAt(i) != null) {
                    enemyList.elementAt(i)._deallocateClass();
                }
            }
            enemyList.removeAllElements();
        }
        enemyList = null;
        if (decorationObjects != null) {
            for (int i = 0; i < decorationObjects.size(); i++) {
                if (decorationObjects.elementAt(i) != null) {
                    decorationObjects.elementAt(i)._deallocateClass();
                }
            }
            decorationObjects.removeAllElements();
        }
        decorationObjects = null;
        entitesToBeDrawn = null;

        if (pathWayList != null) {
            Iterator<String> iterator = pathWayList.getIterator();
            while (iterator.moveNext()) {
                if (pathWayList.get(iterator.currentElement()) != null) {
                    ((pathWayList.get(iterator.currentElement())))._deallocateClass();
                }
            }
            pathWayList.clear();
        }
        pathWayList = null;

        if (mapPositionInWorldCordinates != null) {
            mapPositionInWorldCordinates._deallocateClass();
        }
        mapPositionInWorldCordinates = null;

        if (mapPositionInWorldCordinatesLastFrame != null) {
            mapPositionInWorldCordinatesLastFrame._deallocateClass();
        }
        mapPositionInWorldCordinatesLastFrame = null;

        if (dimension != null) {
            dimension._deallocateClass();
        }
        dimension = null;

        // mapInfoAttributes becomes null here, and initVariables does not recreate it, so only a
        // MAPINFO block gives it a value again.
        mapInfoAttributes = null;
        if (mapGrid != null) {
            mapGrid._deallocateClass();
        }
        mapGrid = null;

        if (messageQueue != null) {
            messageQueue._deallocateClass();
        }
        messageQueue = null;

        if (scrollableButtons != null) {
            for (int i = 0; i < scrollableButtons.size(); i++) {
                if (scrollableButtons.elementAt(i) != null) {
                    scrollableButtons.elementAt(i)._deallocateClass();
                }
            }
            scrollableButtons.removeAllElements();
        }
        scrollableButtons = null;

        entitiesInsertedInDrawingList = null;

        if (collisionsInCell != null) {
            Iterator<Integer> iterator = collisionsInCell.getIterator();
            while (iterator.moveNext()) {
                if (collisionsInCell.get(iterator.currentElement()) != null) {
                    (collisionsInCell.get(iterator.currentElement()))._deallocateClass();
                }
            }
            collisionsInCell.clear();
        }
        collisionsInCell = null;
        if(entititesInGUIMap != null)
        {
            for(int i =0; i<entititesInGUIMap.size(); i++)
            {
                if(entititesInGUIMap.elementAt(i)!=null)
                {
                    entititesInGUIMap.elementAt(i)._deallocateClass();
                }
            }
            entititesInGUIMap.removeAllElements();
        }
        entititesInGUIMap = null;
        blockDeallocation = false;
    }

    /**
     * Allocates fresh containers for one map load, including the static name and wave tables, so
     * the previous map's tables are replaced, not cleared. It also resets CinematicManager and
     * recreates the camera-derived rects, which update fills in.
     */
    private void initVariables() {
        switchList = new HashSet<Switch_v2>();
        entititesInGUIMap = new ArrayList<>();
        guiDataBarUpgradableList = new ArrayList<>();
        textures = new DictionaryKeyValue<String, Bitmap>();
        fontsList = new DictionaryKeyValue<String, GameFont>();
        skeletonResourcesList = new DictionaryKeyValue<String, SkeletonResources>();
        entities = new LinkedList<Entity>();
        decorationObjects = new ArrayList<Entity>();
        collisions = new ArrayList<CollisionPoly>();
        buttonList = new LinkedList<GUIButtonAbstract>();
        lights = new ArrayList<>();
        gameObjects = new ArrayList<GameObject>();
        entitesToBeDrawn = new ArrayList<Entity>();
        globalEntitiesToBeDrawn = new ArrayList<Entity>();
        entitiesToBeDrawAfterBullets = new ArrayList<Entity>();
        entitiesToDrawOnGUI = new ArrayList<>();
        entitiesInsertedInDrawingList = new java.util.HashSet<Integer>();
        enemyList = new ArrayList<Enemy>();
        entityNameTable = new DictionaryKeyValue<String, Entity>();
        entitiesToSpawnInWave = new DictionaryKeyValue<String, GameObject>();
        wavesList = new DictionaryKeyValue<String, Wave>();
        spawnPointsOfWaveManager = new DictionaryKeyValue<String, GameObject>();
        pathWayList = new DictionaryKeyValue<String, PathWay>();
        keepAliveEntityList = new HashSet<>();

        CinematicManager.init();

        mapPositionInWorldCordinates = new Point(0, 0);
        mapPositionInWorldCordinatesLastFrame = new Point(0, 0);
        // Large default bounds that stay in effect when no MAPINFO block is read. The grid is then
        // built from them.
        dimension = new Rect(-9.999999E06f, -9.999999E06f, 9.999999E06f, 9.999999E06f);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        playerBulletRemoveRect = new Rect();
        paintRect = new Rect();
        // paintRect carries an ID of its own, unlike the other rects.
        paintRect.setID(1001);
        scrollableButtons = new ArrayList<>();
        tempTable_randomTarget = new DictionaryKeyValue<>();
        tempList_randomTarget_UIDs = new ArrayList<>();

        String[] staticParticlePaths = ((Game.loadParticleEffects) ?
                new String[]{"Images/GameObjects/particleEffects/blood/",
                        "Images/GameObjects/particleEffects/decoSmokeAndSpark/",
                        "Images/GameObjects/particleEffects/explosions/",
                        "Images/GameObjects/particleEffects/fire/",
                        "Images/GameObjects/particleEffects/trail/"}
                : new String[]{"Images/GameObjects/particleEffects/test/"});
    }


    /**
     * Loads map files of the given type and creates all their entities. It returns false when a
     * runtime package fails to load or when no entity block could be read. Each path may end in a
     * |suffix that marks its entities as GUI entities: "Maps/menu/main.map|gui" is read from
     * "Maps/menu/main.map" with isGUIEntity set, and its package comes from "Maps/menu/package" or
     * "Maps/menu/gameData".
     */
    public boolean initializePolygonMap(int type, String[] filePath, Bitmap[] texturesArray, String textureExtension, String mapDataFolderName, PolygonMapEntityCreator entityCreator) {
        forceRemoveForeGroundImages = false;
        this.type = type;
        boolean[] isGUIEntity = new boolean[filePath.length];
        this.filePath = new String[filePath.length];
        for (int i = 0; i < filePath.length; i++) {
            // Strips a leading slash in the caller's own array element, so the caller sees the
            // shortened path afterwards.
            if (filePath[i].startsWith("/")) {
                filePath[i] = filePath[i].substring(1);
            }
            String[] _str = Utility.split(filePath[i], "\\|");
            this.filePath[i] = _str[0];
            /*Logic to check if it's a GUI Item or a gameplay World Item*/
            if (_str.length > 1) {
                isGUIEntity[i] = true;
            }

            // The package path is the file's folder plus a fixed name, so a path with no slash
            // makes lastIndexOf return -1 and substring throw.
            if (type != TYPE_POWERUPS) {
                if (Bitmap.disableRuntimePacking) {
                    Bitmap.loadPackage(this.filePath[i].substring(0, this.filePath[i].lastIndexOf("/")) + "/package");
                } else {
                    // With runtime packing, a failed package load aborts before initVariables. The
                    // VFX pools and cached cafe images are then set up again for every path in the
                    // array.
                    if (!Bitmap.loadRuntimePackage(this.filePath[i].substring(0, this.filePath[i].lastIndexOf("/")) + "/gameData")) {
                        return false;
                    }
                    VFXTrail.initVFXPool();
                    AdditiveVFX.initAdditiveVFXPool();
                    BitmapCacher.loadCafeTable();
                    BitmapCacher.loadCustomerSkeletonRes();
                    BitmapCacher.loadOrderBubble();
                    BitmapCacher.loadDustBin();
                    BitmapCacher.loadTimerImages();
                }
            }
        }

        // Runs after the packages are loaded and before parsing, so every create method writes
        // into empty containers.
        initVariables();

        ArrayList<DictionaryKeyValue<String, String>> mapEntities = loadEntitiesToLoadList(this.filePath, isGUIEntity);

        // An empty list also results when reading threw, because loadEntitiesToLoadList catches
        // the exception and returns the blocks read so far.
        if (mapEntities.size() == 0) {
            return false;
        }

        populateInformation(mapEntities, texturesArray, textureExtension, mapDataFolderName, entityCreator);
        return true;
    }

    /**
     * Registers any textures passed in, stores the extension and data folder that readTexture,
     * readFont and loadDecoSkeleton build paths from, creates all entities, links them and builds
     * the grid, then creates the message queue.
     */
    private void populateInformation(ArrayList<DictionaryKeyValue<String, String>> mapEntities, Bitmap[] texturesArray, String textureExtension, String mapDataFolderName, PolygonMapEntityCreator entityCreator) {
        if (texturesArray != null) {
            for (int i = 0; i < texturesArray.length; i++) {
                Bitmap b = (texturesArray[i]);
                // The cache key is the file name without folder or ".png": "Maps/l1/data/tree.png"
                // is stored as "tree", which matches the keys readTexture looks up.
                String textureName = b.path.substring(b.path.lastIndexOf("/") + 1).replace(".png", "");

                textures.put(textureName, (texturesArray[i]));
            }
        }

        // Every dot is removed, so ".png" becomes "png", ready to be appended after its own dot in
        // readTexture.
        this.textureExtension = textureExtension.replace(".", "");
        this.mapDataFolderName = mapDataFolderName;

        loadEntities(entityCreator, mapEntities);
        setUpEntitiesMetaInfo();

        messageQueue = new MessageQueue();
    }

    /**
     * Reads each path and returns one dictionary per entity block. A block starts at a line equal
     * to the =====###===== marker and ends at the =====***===== marker. The plain text file is
     * used when it exists; otherwise the same name with .bin instead of .map is read in binary
     * form. Any exception stops all reading, closes the current reader, stores the message in
     * errorMessage and returns the blocks collected so far.
     */
    private ArrayList<DictionaryKeyValue<String, String>> loadEntitiesToLoadList(String[] paths, boolean[] isGUIEntity) {
        String line = null;

        ArrayList<DictionaryKeyValue<String, String>> entitiesList = new ArrayList<DictionaryKeyValue<String, String>>();

        FileReader fr = null;
        try {
            for (int i = 0; i < paths.length; i++) {
                Debug.print("loadEntitiesToLoadList : " + paths[i]);
                // Example: "Maps/l1/level.map" is read as text if present, otherwise
                // "Maps/l1/level.bin" is read in binary form.
                if (LoadResources.isFileExists(paths[i])) {
                    Debug.print("Loading..." + paths[i], (short) 64);
                    fr = new StringFileReader(paths[i]);
                } else {
                    Debug.print("Loading..." + paths[i].replace(".map", ".bin"), (short) 64);
                    fr = new BinaryFileReader(paths[i].replace(".map", ".bin"));
                }
                while ((line = fr.readLine()) != null) {
                    // Only an entity header starts a block; everything else is skipped
                    if (line.trim().equals("") || !line.trim().equals("=====###=====")) {
                        continue;
                    }

                    // One block may hold at most 100 lines. A longer block throws, and so does a
                    // file that ends before the closing marker, because readLine then gives null;
                    // both land in the catch below.
                    String[] temp = new String[100];
                    int ctr = 0;
                    while (true) {
                        String tline = fr.readLine();
                        if (tline.trim().equals("=====***=====")) {
                            break;
                        }
                        temp[ctr++] = tline;
                    }

                    String[] temp1 = new String[ctr];
                    System.arraycopy(temp, 0, temp1, 0, ctr);
                    // The block's lines become one dictionary, using ':' as the separator passed
                    // to Utility.parseDictionary. The source path is added under MAP_PATH.
                    DictionaryKeyValue<String, String> data = Utility.parseDictionary(temp1, ":");
                    data.put(MAP_PATH, paths[i]);
                    entitiesList.addElement(data);
                    // The flag is added after the dictionary is already in the list; both refer to
                    // the same object, so the stored entry carries it.
                    if (isGUIEntity[i]) {
                        data.put("isGUIEntity", "true");
                    }
                }
                Debug.print("closing Reader");
                fr.close();
            }
        } catch (Exception e) {
            StackTraceElement[] v = e.getStackTrace();
            Debug.print("EXCEPTION CAUGHT: "+e.getMessage());
            for (int i = 0; i < v.length; i++) {
                Debug.print("" + v[i]);
            }
            if (fr != null) {
                try {
                    Debug.print("closing Reader");
                    fr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            errorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.print("loadEntitiesToLoadList size : " + entitiesList.size());
        return entitiesList;
    }

    /**
     * Creates the first MAPINFO block before all others and removes it from the list, so the map
     * bounds and attributes exist while the rest are created and that block is not created twice.
     * A second MAPINFO block would be created in the main loop and replace the bounds again. The
     * level type and the cash and XP multipliers are set between the two steps.
     */
    private void loadEntities(PolygonMapEntityCreator entityCreator, ArrayList<DictionaryKeyValue<String, String>> mapEntities) {
        int i;
        for (int j = 0; j < mapEntities.size(); j++) {
            if (mapEntities.elementAt(j).get("type").trim().toUpperCase().equals("MAPINFO")) {
                createEntity(entityCreator, mapEntities.elementAt(j));
                mapEntities.removeElementAt(j);
                break;
            }
        }

        // Maps the levelType attribute case-insensitively: "air" gives 22, "water" gives 11 and
        // any other value gives 33. LevelInfo.levelType is left as it was when the attribute is
        // absent.
        if (mapInfoAttributes != null && mapInfoAttributes.get("levelType") != null) {
            if (mapInfoAttributes.get("levelType").equalsIgnoreCase("air")) {
                LevelInfo.levelType = 22;
            } else if (mapInfoAttributes.get("levelType").equalsIgnoreCase("water")) {
                LevelInfo.levelType = 11;
            } else {
                LevelInfo.levelType = 33;
            }
        }

        // Side missions take both multipliers from the selected mission. Otherwise they come from
        // the map attributes, defaulting to "5" for cash and "1" for XP, parsed as floats.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.isSideMission) {
            //set multiplier
            ComboManager.setCashMulitplier(AreaInfo.selectedMisson.cashMultiplier);
            ComboManager.setXpMultiplier(AreaInfo.selectedMisson.xpMultiplierOfArea);
        } else {
            ComboManager.setCashMulitplier(Float.parseFloat(mapInfoAttributes.get("cashMultiplier", "5")));
            ComboManager.setXpMultiplier(Float.parseFloat(mapInfoAttributes.get("xpMultiplier", "1")));
        }
        for (i = 0; i < mapEntities.size(); i++) {
            createEntity(entityCreator, mapEntities.elementAt(i));
        }
    }

    /**
     * Second stage of loading, run once every block has been created: links children to parents,
     * paths to entities, colliders to entities, waves to managers, spawn points and their objects,
     * then builds the grid from dimension and fills it. Relations come first because they look
     * entities up by name in tables that are complete only now.
     */
    private void setUpEntitiesMetaInfo() {
        ChildParentManager.createInitialChildParentRelation(entities, entityNameTable, decorationObjects, entitiesToSpawnInWave);
        PathWay.setPathEntityRelation(pathWayList);
        CollisionPoly.setColliderEntityRelation(collisions);
        CinematicManager.onAllObjectCreated();
        WaveManager.setWavesAndWaveManagerRelation(wavesList);
        WaveManager.setWavesManagerSpawnPointRelation(spawnPointsOfWaveManager);
        Wave.setWavesAndWaveObjectRelation(entitiesToSpawnInWave);
        // The grid covers exactly dimension, so it reflects the MAPINFO outline or the default
        // bounds.
        mapGrid = new Grid(dimension.getLeft(), dimension.getTop(), dimension.getWidth(), dimension.getHeight());

        int i;
        for (i = 0; i < decorationObjects.size(); i++) {
            // A decoration whose bounds are not fully inside the map is never placed in a cell, so
            // the paint-cell loop in update never draws it.
            if (decorationObjects.elementAt(i).areObjectBoundsInsideRect(dimension)) {
                mapGrid.addDecorationEntityToCell(decorationObjects.elementAt(i));
            } else {
                Debug.print(" Ignoring  " + decorationObjects.elementAt(i).name, (short) 1, "\033[30m", "\033[46m");
            }

        }

        // Finalize each cell's array list
        for (i = 0; i < mapGrid.grid.length; i++) {
            mapGrid.grid[i].finalizeArrayList();
        }

        // Colliders and game objects are added after the decoration lists of the cells are
        // finalized.
        for (i = 0; i < collisions.size(); i++) {
            mapGrid.addColliderToCell(collisions.elementAt(i));
        }
        for (i = 0; i < gameObjects.size(); i++) {
            // A platform ID only triggers a debug message; the object is still placed in the grid.
            if (Constants.isPlaformID(gameObjects.elementAt(i).ID)) {
                Debug.print("This is Wrong");
            }
            gameObjects.elementAt(i).updateObjectBounds();
            // Makes the game object its own gameObject, which is the field update and
            // removeEntityFromUpdateCells check before touching its grid entries.
            gameObjects.elementAt(i).gameObject = gameObjects.elementAt(i);
            mapGrid.addGameObjectToCell(gameObjects.elementAt(i));

        }

        // All slots start at -1, meaning free, so the first update can queue any entity.
        directAddresingDrawingSet = new int[10000];
        for (i = 0; i < directAddresingDrawingSet.length; i++) {
            directAddresingDrawingSet[i] = -1;
        }
        globalEntitiesInsertedInDrawingList = new java.util.HashSet<>();
        directAddresingDrawingSetGlobal = new int[10000];
        for (i = 0; i < directAddresingDrawingSetGlobal.length; i++) {
            directAddresingDrawingSetGlobal[i] = -1;
        }
    }

    /**
     * Runs createdAllObjects on every entity, decoration and wave once the whole map exists,
     * letting each resolve references to others. An exception from one entity is printed in debug
     * builds and the loop goes on to the next. For gameplay maps with entities and no additive
     * managers it adds two, then builds the table formation for any map type.
     */
    public void allEntitiesCreated() {
        int i;
        for (i = 0; i < entities.size(); i++) {
            try{
                if(entities.elementAt(i) != null){
                    entities.elementAt(i).createdAllObjects();
                }
            }catch(Exception e)	{
                if(Debug.enabled){
                    e.printStackTrace();
                }
            }
        }

        for (i = 0; i < decorationObjects.size(); i++) {
            decorationObjects.elementAt(i).createdAllObjects();
        }

        // Every value in wavesList is dereferenced, so a null wave entry would throw here.
        Iterator<String> it = wavesList.getIterator();
        while (it.moveNext()) {
            Wave w = wavesList.get(it.currentElement());
            w.createdAllObjects();
        }

        DecorationPolygon.onAllEntitiesCreated();


        if(entities.size() != 0 && type == TYPE_GAMEPLAY &&  AdditiveObjectManager.additiveObjectManagerList.size() == 0) {  createAdditiveVFXManager(); }


        createTableFormation();
    }

    /**
     * Builds the cafe layout from a Spine skeleton centred on the first camera rect. Every bone
     * not excluded by name becomes a CafeTable, then tables and chairs get createdAllObjects, the
     * player is moved to the player bone, tables get createdAllObjects again, and the skeleton and
     * a collision shape built from it are kept in static fields.
     */
    private void createTableFormation() {
        Object[] entries = CameraController.cameraRectList.getAllValues();
        // Takes whichever rect getAllValues lists first, so the dictionary must hold at least one
        // camera rect. Example: left 0, right 1920, top 0, bottom 1080 gives a centre of (960,
        // 540).
        CameraRect rect = (CameraRect) entries[0];
        float centerX = (rect.left + (rect.right - rect.left) / 2f);
        float centerY = (rect.top + (rect.bottom - rect.top) / 2f);
        BitmapCacher.loadCafeTable();
        SpineSkeleton tempSkeleton = new SpineSkeleton(null, BitmapCacher.tableFormation);
        // The entry animation is named after the current level's formation with "_entry" appended,
        // and it loops.
        tempSkeleton.setAnimation(LevelInfo.getCurrentLevel().getFormation() + "_entry", true);
        tempSkeleton.skeleton.setPosition(centerX, centerY);
        tempSkeleton.updateFrame();
        tempSkeleton.updateFrame();
        ArrayList<Bone> boneNodeList = new ArrayList<>();
        Array<Bone> bones = tempSkeleton.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = bones.get(i);

            // Bones whose local position is exactly (0, 0) are left out of the node list that
            // createTable receives.
            if (bone.getX() == 0 && bone.getY() == 0) {
                continue;
            }

            boneNodeList.addElement(bone);
        }


        for (int i = 0; i < boneNodeList.size(); i++) {
            Bone bone = boneNodeList.elementAt(i);
            String boneName = bone.getData().getName().toLowerCase();
            // Matches lowercase substrings, so "SideTable_2" is skipped through "sidetable", while
            // "Table3" becomes a table. Any name that merely contains "bg", "path" or "grid" is
            // skipped too.
            if (boneName.contains("chef")
                    || boneName.contains("dustbin")
                    || boneName.contains("path")
                    || boneName.contains("ignore")
                    || boneName.contains("queue")
                    || boneName.contains("grid")
                    || boneName.contains("player")
                    || boneName.contains("bottomtable")
                    || boneName.contains("sidetable")
                    || boneName.contains("sidetablebox")
                    || boneName.contains("bg")
                    || boneName.contains("customerspawn") || boneName.contains("fences") || boneName.contains("chair")
                    || boneName.contains("assistant")) {

                continue;
            }
            CafeTable.createTable(bone, tempSkeleton, boneNodeList);
        }

        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable cafeTable = CafeTable.allTables.elementAt(i);
            cafeTable.createdAllObjects();
        }
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable cafeTable = CafeTable.allTables.elementAt(i);
            if (cafeTable.cafeChairList != null) {
                for (int j = 0; j < cafeTable.cafeChairList.size(); j++) {
                    cafeTable.cafeChairList.elementAt(j).createdAllObjects();
                }
            }
        }

        // findBone returns null when no bone has this name, so the formation needs a bone named
        // player.
        Bone mainPlayer = tempSkeleton.skeleton.findBone("player");
        ViewGameplay.getPlayer().setPosition(mainPlayer.getWorldX(), mainPlayer.getWorldY());

        // Tables get createdAllObjects a second time, now that the player stands at its formation
        // position.
        for (int i = 0; i < CafeTable.allTables.size(); i++) {
            CafeTable cafeTable = CafeTable.allTables.elementAt(i);
            cafeTable.createdAllObjects();
        }
        formationSpineSkeleton = tempSkeleton;
        // The collision shape is updated once here, with the skeleton in its posed state.
        formationCollisionSpine = new CollisionSpine(formationSpineSkeleton.skeleton);
        formationCollisionSpine.update();
    }

    /**
     * Adds two additive-object managers at the player's position, one drawn just below and one
     * just above the highest player draw order. With a max draw order of 20 they get z values 19
     * and 21. Both receive the same EntityMapInfo, with its position array replaced between the
     * two constructions.
     */
    private void createAdditiveVFXManager() {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.rotation = new float[3];
        mapInfo.scale = new float[]{1, 1, 1};
        mapInfo.tintColor = new float[]{255, 255, 255, 255};
        mapInfo.attributes = new DictionaryKeyValue<String, String>();
        mapInfo.position = new float[]{ViewGameplay.playerQuery.getAnyPlayerPosition().x, ViewGameplay.playerQuery.getAnyPlayerPosition().y, ViewGameplay.playerQuery.getMaxDrawOrder()-1};

        AdditiveObjectManager manager = new AdditiveObjectManager(mapInfo);
        PolygonMap.getInstance().entities.addElement(manager);
        manager.baseDrawOrder = 10;

        mapInfo.position = new float[]{ViewGameplay.playerQuery.getAnyPlayerPosition().x, ViewGameplay.playerQuery.getAnyPlayerPosition().y, ViewGameplay.playerQuery.getMaxDrawOrder()+1};
        AdditiveObjectManager manager2 = new AdditiveObjectManager(mapInfo);
        PolygonMap.getInstance().entities.addElement(manager2);
        manager2.baseDrawOrder = 10;
    }

    /**
     * Routes one parsed block by its uppercased type: spawn and wave types go to the creator's
     * createGameObject, colliders, paths, map info, lights and decorations are built here, types
     * containing GUI go to createGUIEntity, and everything else goes to createCustomObject. With a
     * null creator, only the kinds built here are created.
     */
    private void createEntity(PolygonMapEntityCreator entityCreator, DictionaryKeyValue<String, String> data) {
        Entity tempEntity;
        String type = data.get("type").trim().toUpperCase();
        Debug.print("createEntity:: type:" + type + ", name:" + data.get("name"));
        // Only the presence of the lowEndDevice key matters; any value, even "false", skips the
        // block.
        if (data.containsKey("lowEndDevice")) {
            return;
        }
        switch (type) {
            case "GAMEOBJECT":
            case "SPAWNPOINT":
            case "WAVE":
            case "SPAWNPOINTPLAYER":
            case "WAVE_MANAGER":
                if (entityCreator != null) {
                    entityCreator.createGameObject(this, data);
                }
                break;
            // The collider exists and is registered in collisions before the creator is told about
            // it.
            case "COLLIDER": {
                CollisionPoly collider = createCollider(data);
                if (entityCreator != null) {
                    entityCreator.onColliderCreatedEvent(collider, data);
                }
                break;
            }


            // Every built entity gets create() before the creator's callback, so the callback sees
            // an initialized entity.
            case "DECORATIONTEXT":
                tempEntity = createDecorationText(data);
                tempEntity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, tempEntity);
                }
                break;
            // Paths are looked up by name later in setUpEntitiesMetaInfo, so a second path with
            // the same name replaces the first in pathWayList.
            case "PATH":
                PathWay way = new PathWay(data);
                pathWayList.put(way.name, way);
                break;
            case "MAPINFO":
                createMapInfo(data);
                break;

            case "STATICLIGHT":
                tempEntity = createStaticLight(data);
                tempEntity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, tempEntity);
                }
                break;

            case "CAMRECT":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, data, type);
                }
                break;
            case "CAMNODE":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, data, type);
                }
                break;
            case "CINEMATICNODE":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, data, type);
                }
                break;

            case "DECORATIONPOLYGON":
                Utility.parseDictionary(Utility.splitCustom(data.get("attributes"), ";"), "=");
                {
                    tempEntity = createDecorationPolygon(data);
                    if (tempEntity == null) {
                        return;
                    }
                    tempEntity.create();
                    if (entityCreator != null) {
                        entityCreator.onEntityCreatedEvent(this, tempEntity);
                    }
                }
                break;
            case "DECORATIONIMAGE":
                tempEntity = createDecorationImage(data);
                // createDecorationImage returns null for filtered images, which are then neither
                // created nor reported.
                if (tempEntity == null) {
                    return;
                }
                tempEntity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, tempEntity);
                }
                break;
            case "DECORATIONANIMATION":
                tempEntity = createDecorationAnimation(data);
                tempEntity.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, tempEntity);
                }
                break;
            default:
                // Example: "GUIBUTTON" contains GUI and goes to createGUIEntity; "SPAWNER" goes to
                // createCustomObject.
                if (type.contains("GUI") && entityCreator != null) //GUI items with images or information;
                {
                    entityCreator.createGUIEntity(this, data, type);
                    break;
                }

                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, data, type);
                }
                break;
        }
    }

    /**
     * Builds a text decoration, using a specialised subclass when the data attribute names one. In
     * gameplay maps it joins the static decorations drawn from the grid; in other maps it joins
     * entities and updates every frame. Either way it is registered by name.
     */
    private DecorationText createDecorationText(DictionaryKeyValue<String, String> data) {
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateData(this, data);

        String uniqueName = mapData.name;
        DecorationText decorationText = getCustomDecoText(mapData);
        if (decorationText == null) {
            decorationText = new DecorationText(mapData);
        }

        if (type != TYPE_GAMEPLAY) {
            entities.addElement(decorationText);
        } else {
            decorationObjects.addElement(decorationText);
        }
        entityNameTable.put(uniqueName, decorationText);

        return decorationText;
    }

    /**
     * Picks a text subclass from the data attribute, defaulting to "" when the attribute is
     * missing. Exact matches are tested first, then substring matches in a fixed order, so
     * "playerInfoName" gives DecorationTextPlayerInfo, and a value containing both "itemInfo" and
     * "itemSpeedBuild" gets DecorationTextItemInfo because that test comes earlier. It returns
     * null when nothing matches.
     */
    private DecorationText getCustomDecoText(EntityMapInfo mapInfo) {
        String dataValue = mapInfo.attributes.get("data", "");
        if (dataValue.equals("staminaStatusText")) {
            return new DecorationTextStaminaStatus(mapInfo);
        }
        if (dataValue.equals("noOfStaminaText")) {
            return new DecorationTextPlayerStaminaNum(mapInfo);
        }
        if (dataValue.equals("weaponPartOfSelectedItem")) {
            return new DecorationTextWeaponParts(mapInfo);
        }
        if (dataValue.equals("staminaBarCompletionTime")) {
            return new DecorationTextStaminaCompletionTime(mapInfo);
        }
        if (dataValue.equals("lootCrateRemainingTime")) {
            return new DecorationTextLootCrateRemainingTime(mapInfo);
        }
        if (dataValue.equals("crateCost")) {
            return new DecorationTextCrateCost(mapInfo);
        }
        if (dataValue.equals("crateNumber")) {
            return new DecorationTextCrateNumber(mapInfo);
        }
        // The only case-insensitive test: "ITEMRC", "itemrc" and "itemRC" all match.
        if (dataValue.toUpperCase().equals("itemRC".toUpperCase())) {
            return new DecorationTextRCOfSelectedItem(mapInfo);
        }
        if (dataValue.contains("playerInfo")) {
            return new DecorationTextPlayerInfo(mapInfo);
        }
        if (dataValue.contains("itemInfo")) {
            return new DecorationTextItemInfo(mapInfo);
        }
        if (dataValue.contains("unlockRankInfo") || dataValue.contains("itemPriceAndUnlockRank")
                || dataValue.contains("itemPriceAndPurchaseInfo") || dataValue.contains("itemSpeedBuild")) {
            return new DecorationTextUnlockInfo(mapInfo);
        }
        if (dataValue.contains("inGameRank") || dataValue.contains("levelName")) {
            return new DecorationTextInGameRank(mapInfo);
        }
        return null;
    }

    /**
     * Per-frame step: recomputes the camera rects and cell lists, updates the entities inside
     * updateRect and puts the rest to sleep, removes entities that ask for it, queues visible ones
     * for drawing, updates decoration animations in the update cells, queues static decorations
     * from the paint cells, then sorts the draw list. paint draws what this method queued.
     */
    public void update() {
        if (Debug.enabled) {
            DebugScreenDisplay.entitiesCount = 0;
            DebugScreenDisplay.entityUpdatedList.removeAllElements();
            DebugScreenDisplay.entityPaintedList.removeAllElements();
        }
        // The draw lists are rebuilt from nothing each frame; the slot arrays are cleared per
        // entity further down.
        entitesToBeDrawn.removeAllElements();
        globalEntitiesToBeDrawn.removeAllElements();
        entitiesToBeDrawAfterBullets.removeAllElements();
        entititesInGUIMap.removeAllElements();
        savedSkeletonUpdates = 0;
        // Without a camera the frame ends here with empty draw lists, so paint draws no map
        // entities until a camera exists.
        if (CameraController.camera == null) {
            PlatformService.reportError("CamNull ", new NullPointerException());
            return;
        }
        // Each rect starts as the camera rect; all except paintRect are then matched to the scale
        // used before manual camera control, and each gets its own scale.
        CameraController.getCameraRect(updateRect);
        CameraController.matchScaleBeforeManualControl(updateRect);
        updateRect.setScale(1.8f, 1.8f);
        CameraController.getCameraRect(soundRect);
        CameraController.matchScaleBeforeManualControl(soundRect);
        // Unlike the others, the sound rect grows relative to its matched scale: a matched scale
        // of 1.5 becomes 1.515.
        soundRect.setScale(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f);

        CameraController.getCameraRect(objectRemoveRect);
        CameraController.matchScaleBeforeManualControl(objectRemoveRect);
        // The game mode with id 1002 keeps objects alive in a slightly larger area, 1.3 instead of
        // 1.2.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1002) {
            objectRemoveRect.setScale(1.3f, 1.3f);
        } else {
            objectRemoveRect.setScale(1.2f, 1.2f);
        }

        CameraController.getCameraRect(playerBulletRemoveRect);
        CameraController.matchScaleBeforeManualControl(playerBulletRemoveRect);
        playerBulletRemoveRect.setScale(0.97f);

        CameraController.getCameraRect(paintRect);
        paintRect.setScale(1.2f, 1.2f);

        screenCells = mapGrid.getScreenCells();
        updateRectCells = mapGrid.getCameraScreenCellsAccordingToScale(updateRect.getScaleX(), updateRect.getScaleX());
        paintRectCells = mapGrid.getCameraScreenCellsAccordingToScale(paintRect.getScaleX(), paintRect.getScaleY());

        /*Matching Polymap update rect to level Editor Camera rect*/
        if (PlatformService.isDestop() && DebugEntityEditor.controlShown) {
            float left = Utility.getWorldCoOrdinateX(0f);
            float right = Utility.getWorldCoOrdinateX(GameManager.screenWidth);
            float top = Utility.getWorldCoOrdinateY(0f);
            float bottom = Utility.getWorldCoOrdinateY(GameManager.screenHeight);
            float width = right - left;
            updateRect.setScale(width / updateRect.getWidth());
            paintRect.setScale(width / paintRect.getWidth());

            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;

            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;

            updateRectCells = mapGrid.getCellIDForPolygon(left, right, top, bottom);
            paintRectCells = mapGrid.getCellIDForPolygon(left, right, top, bottom);
        }

        // The spawn-point static update runs before any entity updates this frame.
        WaveManagerSpawnPoint.staticUpdate();

        // The iterator wraps the list's own iterator, and removals go through it. setSafeModeON
        // stays in effect until setSafeModeOFF after sorting.
        Iterator<Entity> it = new Iterator<Entity>(entities.getIterator());
        entities.setSafeModeON();
        Entity tempEntity;
        globalEntitiesGridOperations = 0;
        while (it.moveNext()) {
            tempEntity = it.currentElement();
            if (tempEntity instanceof CafeFoodOrder) {
                ((CafeFoodOrder) tempEntity).foodInfo.name.equals("coffee");
            }
            if (tempEntity == null) {
                continue;
            }

            try {
                // Frees this entity's draw slot in the set matching its global flag so it can be
                // queued again this frame. Example: UID 12345 clears slot 2345.
                if (tempEntity.isGlobalEntity == false) {
                    directAddresingDrawingSet[tempEntity.UID % directAddresingDrawingSet.length] = -1;
                } else {
                    directAddresingDrawingSetGlobal[tempEntity.UID % directAddresingDrawingSetGlobal.length] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Entities inside updateRect that are not disabled are woken if they slept, taken out
            // of their grid cells, updated, then either removed or queued for drawing and put back
            // into the grid with fresh bounds. Grid removal uses the cell ids from the last
            // placement, so it comes before the update can move the entity.
            if (tempEntity.shouldUpdateObject(updateRect) && tempEntity.isDisabled == false) {
                if (tempEntity.wasUpdatedLastFrame() == false) {
                    tempEntity.wakeUp();
                }
                removeEntityFromUpdateCells(tempEntity);
                // Publish builds let exceptions from updateEntity propagate. Other builds catch
                // and report them so one failing entity does not stop the loop, and with the
                // desktop editor open they update only CustomVFX entities.
                if (Game.isPublishBuild) {
                    if (!PlatformService.isDestop() || !DebugEntityEditor.controlShown) {
                        tempEntity.updateEntity();
                    }
                } else {
                    try {
                        if (PlatformService.isDestop() && DebugEntityEditor.controlShown) {
                            if (tempEntity instanceof CustomVFX) {
                                tempEntity.updateEntity();
                            }
                        } else {
                            tempEntity.updateEntity();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.reportError("EntityException", e);
                    }
                }

                if (Debug.enabled) {
                    DebugScreenDisplay.entitiesCount++;
                    DebugScreenDisplay.addToEntityUpdatedList(tempEntity);
                }

                // A removed entity is destroyed and dropped from entities. If it is a game object,
                // its children are removed and it leaves gameObjects. It is not put back into the
                // grid, since its cells were already cleared above.
                if (tempEntity.shouldRemove()) {
                    tempEntity.destroy();
                    it.removeCurrentElement();
                    if (tempEntity.gameObject != null) {
                        GameObject go = (tempEntity.gameObject);
                        go.removeChildrenOnSelfRemove();
                        gameObjects.removeElement(go);

                    }
                    continue;
                }

                // Visibility is tested against the bounds from before updateObjectBounds runs
                // below. Global entities go to the unsorted list.
                if (tempEntity.areObjectBoundsInsideRect(paintRect) == true) {
                    if (tempEntity.isGlobalEntity == false) {
                        addToDrawList(tempEntity);
                    } else {
                        addToNonSortingDrawList(tempEntity);
                    }
                }
                tempEntity.updateObjectBounds();
                // Only game objects go back into the grid; other entities keep no cell entries.
                if (tempEntity.gameObject != null) {
                    mapGrid.addGameObjectToCell(tempEntity);
                }
            } else {
                // Outside the update area, removal is still honoured and its grid entries are
                // cleared. Otherwise the entity is put to sleep on the first frame it falls
                // outside, and its bounds are refreshed without re-adding it to the grid, so its
                // cell entries stay as they were.
                if (tempEntity.shouldRemove()) {
                    tempEntity.destroy();
                    it.removeCurrentElement();

                    if (tempEntity.gameObject != null) {
                        GameObject go = (tempEntity.gameObject);
                        go.removeChildrenOnSelfRemove();
                        gameObjects.removeElement(go);
                    }
                    removeEntityFromUpdateCells(tempEntity);
                    continue;
                } else {
                    if (tempEntity.wasUpdatedLastFrame() == true) {
                        tempEntity.sleep();
                    }

                }
                tempEntity.updateObjectBounds();
            }
        }
        // Bullets update after every entity; cinematics update next unless the desktop editor is
        // open.
        CustomBulletManager.getInstance().update();

        if (!PlatformService.isDestop() || !DebugEntityEditor.controlShown) {
            CinematicManager.update();
        }

        int i;
        // Updates each decoration animation of the update cells whose refreshed bounds lie inside
        // updateRect. updatedDecoAnims lets one that sits in several cells update only once.
        for (i = 0; i < updateRectCells.length; i++) {
            if (updateRectCells[i] < 0 || updateRectCells[i] > mapGrid.grid.length - 1) {
                continue;
            }

            GridCell cell = mapGrid.getCell(updateRectCells[i]);
            for (int j = 0; j < cell.getDecorartionAnimArrayLength(); j++) {
                tempEntity = cell.getDecoAnimAtIndex(j);
                tempEntity.updateObjectBounds();
                if (tempEntity.areObjectBoundsInsideRect(updateRect) == true) {
                    if (updatedDecoAnims.get(tempEntity.getUID()) == null) {
                        updatedDecoAnims.put(tempEntity.getUID(), 1);
                        tempEntity.updateEntity();
                    }
                }
            }
        }

        // Emptied so the next frame can update each animation again.
        updatedDecoAnims.clear();
        for (i = 0; i < decorationObjects.size(); i++) {
            tempEntity = decorationObjects.elementAt(i);
            // Decorations reach the draw list through the paint cells below, and one decoration
            // can sit in several cells. Clearing every static decoration slot first lets each one
            // be queued exactly once this frame; moving ones are also in entities, whose loop
            // above already cleared their slot.
            if (tempEntity instanceof DecorationAnimationMoving || tempEntity instanceof DecorationTimelineFXMoving) {
                continue;
            }
            directAddresingDrawingSet[tempEntity.UID % directAddresingDrawingSet.length] = -1;

        }

        // Queues the static decorations of each paint cell whose bounds lie inside paintRect.
        // addToDrawList drops repeats of a decoration found in several cells.
        for (i = 0; i < paintRectCells.length; i++) {
            if (paintRectCells[i] < 0 || paintRectCells[i] > mapGrid.grid.length - 1) {
                continue;
            }

            GridCell cell = mapGrid.getCell(paintRectCells[i]);

            for (int j = 0; j < cell.getDecorartionArrayLength(); j++) {
                tempEntity = cell.getDecoEntityAtIndex(j);

                if (tempEntity.areObjectBoundsInsideRect(paintRect) == true) {
                    addToDrawList(tempEntity);
                }
            }
        }
        // Sorting runs once every entity and decoration is queued; the global list is not sorted.
        sortToBeDrawnArray();
        entities.setSafeModeOFF();
        updateSize = entitesToBeDrawn.size();

        // Non-gameplay maps call addToGUIEntityList, which has an empty body; gameplay maps update
        // particle effects.
        if (type != TYPE_GAMEPLAY) {
            addToGUIEntityList();
        } else {
            ParticleEffectManager.update();
        }

    }

    /**
     * Queues an entity for the sorted draw list only if its slot is free, then stores its UID
     * there, so repeated calls in one frame add it once. Example: UID 7 fills slot 7, and a second
     * call for UID 7 finds 7, not -1, and is ignored.
     */
    public void addToDrawList(Entity entity) {
        if (directAddresingDrawingSet[entity.UID % directAddresingDrawingSet.length] == -1) {
            entitesToBeDrawn.addElement(entity);
            directAddresingDrawingSet[entity.UID % directAddresingDrawingSet.length] = entity.UID;
            if (Debug.enabled) {
                DebugScreenDisplay.addToEntitiesPaintedList(entity);
            }
        }
    }

    /**
     * Same slot logic as addToDrawList, but over the global slot array and list, which paint draws
     * in insertion order after the sorted list.
     */
    private void addToNonSortingDrawList(Entity entity) {
        if (directAddresingDrawingSetGlobal[entity.UID % directAddresingDrawingSetGlobal.length] == -1) {
            globalEntitiesToBeDrawn.addElement(entity);
            directAddresingDrawingSetGlobal[entity.UID % directAddresingDrawingSetGlobal.length] = entity.UID;
            if (Debug.enabled) {
                DebugScreenDisplay.addToEntitiesPaintedList(entity);
            }
        }
    }

    /**
     * Takes an entity out of every cell recorded in cellID when it asks for a grid update or is
     * being removed. Per cell it removes entities with ID 309 from the explosion list, enemies
     * from the enemy list, and game objects from the game-object and targetable lists, all keyed
     * by UIDInteger. Nothing happens when cellID is null.
     */
    public void removeEntityFromUpdateCells(Entity entityToBeDeleted) {
        if (entityToBeDeleted.cellID != null) {
            for (int i = 0; i < entityToBeDeleted.cellID.length; i++) {
                if (entityToBeDeleted.shouldUpdateGridCell() == true || entityToBeDeleted.shouldRemove() == true) {
                    if (entityToBeDeleted.isGlobalEntity) globalEntitiesGridOperations++;

                    // An out-of-range cell id marks the entity for removal unless its ID is 100,
                    // and ends the method, leaving any later cells in the array untouched.
                    if (entityToBeDeleted.cellID[i] < 0 || entityToBeDeleted.cellID[i] > mapGrid.grid.length - 1) {
                        if (entityToBeDeleted.ID != 100) {
                            entityToBeDeleted.setRemove(true);
                        }
                        return;
                    }

                    if (entityToBeDeleted.ID == 309) {
                        mapGrid.getCell(entityToBeDeleted.cellID[i]).getExplosionFramesList().remove(entityToBeDeleted.UIDInteger);
                    }
                    if (entityToBeDeleted.isEnemy) {
                        mapGrid.getCell(entityToBeDeleted.cellID[i]).getEnemiesInCell().removeElement(entityToBeDeleted);
                    }

                    if (entityToBeDeleted.gameObject != null) {
                        mapGrid.getCell(entityToBeDeleted.cellID[i]).getGameObjectList().remove(entityToBeDeleted.UIDInteger);
                        mapGrid.getCell(entityToBeDeleted.cellID[i]).getTargetableObjectsList().remove(entityToBeDeleted.UIDInteger);
                    }
                }
            }
        }
    }

    /**
     * Draws in a fixed order: the sorted draw list, the global list, custom bullets, the
     * after-bullets list from cache, then debug layers (cinematics, camera rect outlines, grid)
     * and colliders. Entities marked for removal since update are skipped. Everything is offset by
     * the map's world position.
     */
    public void paint(PolygonSpriteBatch g) {
        if (Debug.enabled) {
            DebugScreenDisplay.addPerformanceStat("total entities", "" + entities.size());
            if (type == TYPE_GAMEPLAY && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.addGameplayStat("map ", LevelInfo.getCurrentLevel().getName());
            }
        }
        // Counts both lists, including entities that the loops below skip for removal.
        paintSize = entitesToBeDrawn.size() + globalEntitiesToBeDrawn.size();
        int i;
        for (i = 0; i < entitesToBeDrawn.size(); i++) {
            Entity entity = entitesToBeDrawn.elementAt(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintEntity(g, mapPositionInWorldCordinates);
            if (Debug.enabled) {
                if (!PlatformService.isDestop() || !DebugEntityEditor.controlShown) {
                    entity.entityPaintDebug(g, mapPositionInWorldCordinates);
                }
            }

            if (Debug.enabled && Debug.showEntityProperties) {
                {
                    // Debug property labels start 100 units above the entity's offset position and
                    // move 25 per key: an entity at y 500 with the map at y 0 gets labels at y
                    // 400, 375, 350.
                    float sx = (entity.position.x - mapPositionInWorldCordinates.x);
                    float sy = (entity.position.y - mapPositionInWorldCordinates.y) - 100f;
                    {
                        Iterator<String> keys = entity.entityProperiesDebug.getIterator();
                        while (keys.moveNext()) {
                            Bitmap.drawString((g), keys.currentElement(), sx, sy, 0.9f);
                            sy -= 25;
                        }
                    }
                }
            }


            if (Debug.showEntityNames) {


                if (entity.name != null) {
                    if (entity.position != null) {
                        // The name is shifted left by half the entity's width: with left 100 and
                        // right 300 it starts 100 units left of position.x.
                        Bitmap.drawString((g), entity.name, (entity.position.x) - ((entity.right - entity.left) / 2), (entity.position.y), (mapPositionInWorldCordinates));
                    }
                }
            }

        }

        for (i = 0; i < globalEntitiesToBeDrawn.size(); i++) {
            Entity entity = globalEntitiesToBeDrawn.elementAt(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintEntity(g, mapPositionInWorldCordinates);
            if (Debug.enabled) {
                if (PlatformService.isDestop() && DebugEntityEditor.controlShown) {

                } else {
                    entity.entityPaintDebug(g, mapPositionInWorldCordinates);
                }
            }

            if (Debug.enabled && Debug.showEntityProperties) {

                {
                    float sx = (entity.position.x - mapPositionInWorldCordinates.x);
                    float sy = (entity.position.y - mapPositionInWorldCordinates.y) - 100f;
                    {
                        Iterator<String> keys = entity.entityProperiesDebug.getIterator();
                        while (keys.moveNext()) {
                            Bitmap.drawString((g), keys.currentElement(), sx, sy, 0.9f);
                            sy -= 25;
                        }
                    }
                }
            }

            if (Debug.showEntityNames) {
                if (entity.name != null) {
                    if (entity.position != null) {
                        Bitmap.drawString(g, entity.name, (entity.position.x), (entity.position.y), mapPositionInWorldCordinates);
                    }
                }
            }
        }
        // Bullets are painted above all normal and global entities and below the after-bullets
        // list.
        CustomBulletManager.getInstance().paint(g);

        for (i = 0; i < entitiesToBeDrawAfterBullets.size(); i++) {
            Entity entity = entitiesToBeDrawAfterBullets.elementAt(i);
            if (entity.shouldRemove()) {
                continue;
            }
            // These entities are drawn through paintFromCache, not paintEntity.
            entity.paintFromCache(g, mapPositionInWorldCordinates);
            if (Debug.enabled) {
                if (PlatformService.isDestop() && DebugEntityEditor.controlShown) {

                } else {
                    entity.entityPaintDebug(g, mapPositionInWorldCordinates);
                }
            }
        }

        if (Debug.enabled) {
            CinematicManager.paint(g, mapPositionInWorldCordinates);
            CinematicManager.paintDebug(g, mapPositionInWorldCordinates);
        }

        // Outlines of the five camera-derived rects, drawn only on desktop debug builds while the
        // editor is hidden.
        if (PlatformService.isDestop() && Debug.enabled && !DebugEntityEditor.controlShown) {
            updateRect.paintWithName((g), "updateRect", mapPositionInWorldCordinates, 0, 255, 0, 255, CameraController.lineWidth);
            soundRect.paintWithName((g), "soundRect", mapPositionInWorldCordinates, 00, 255, 255, 255, CameraController.lineWidth);
            paintRect.paintWithName((g), "paintRect", mapPositionInWorldCordinates, 0, 255, 0, 255, CameraController.lineWidth);
            objectRemoveRect.paintWithName((g), "objectRemoveRect", mapPositionInWorldCordinates, 255, 0, 0, 255, CameraController.lineWidth);
            playerBulletRemoveRect.paintWithName((g), "bulletRemoveRect", mapPositionInWorldCordinates, 255, 0, 0, 255, CameraController.lineWidth);
        }

        if (Debug.showGrid) {
            Player.paintGrid(g, mapPositionInWorldCordinates);
            mapGrid.paint((g), mapPositionInWorldCordinates);
        }

        // paintCollisions runs at the end of every paint call, after the debug layers.
        paintCollisions(g);
    }

    /**
     * Calls paint on every collider in load order.
     */
    public void paintCollisions(PolygonSpriteBatch g) {
        int sizeCollisions = collisions.size();
        for (int i = 0; i < sizeCollisions; i++) {
            collisions.elementAt(i).paint((g), mapPositionInWorldCordinates);
        }
    }

    /**
     * Returns true when the point lies inside any collider of its cell that is flagged as a grid
     * blocker. Each such hit gets the point stored as its collision position. Priority is tracked,
     * but the result depends only on whether a hit was found. Points outside the grid return
     * false.
     */
    public boolean isCollision_GridBlocked(float worldX, float worldY) {
        CollisionPoly collisionPoly = null;
        int cellID = mapGrid.getCellForPoint(worldX, worldY);

        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return false;
        }
        // Overwrites the shared collisionsInCell field, which _deallocateClass later walks.
        collisionsInCell = mapGrid.getCell(cellID).getCollisionList();

        Iterator<Integer> iterator = collisionsInCell.getIterator();
        while (iterator.moveNext()) {
            CollisionPoly temp = collisionsInCell.get(iterator.currentElement());
            if (temp.isGridBlockerCollider() && temp.isCollision(worldX, worldY)) {
                temp.collisionX = worldX;
                temp.collisionY = worldY;
                if (collisionPoly == null) {
                    collisionPoly = temp;
                } else {
                    if (temp.getPriority() > collisionPoly.getPriority()) {
                        collisionPoly = temp;
                    }
                }
            }
        }
        if (collisionPoly != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the highest-priority collider of the point's cell that contains the point, or null
     * outside the grid or with no hit. Ties keep the first hit in iteration order: hits with
     * priorities 2, 5 and 5 return the first collider with 5. Every hit gets the point written
     * into it, including losers.
     */
    public CollisionPoly isCollision(float worldX, float worldY) {
        CollisionPoly collisionPoly = null;
        int cellID = mapGrid.getCellForPoint(worldX, worldY);

        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return null;
        }
        collisionsInCell = mapGrid.getCell(cellID).getCollisionList();
        Iterator<Integer> iterator = collisionsInCell.getIterator();
        while (iterator.moveNext()) {
            CollisionPoly temp = collisionsInCell.get(iterator.currentElement());
            if (temp.isCollision(worldX, worldY)) {
                temp.collisionX = worldX;
                temp.collisionY = worldY;
                if (collisionPoly == null) {
                    collisionPoly = temp;
                } else {
                    if (temp.getPriority() > collisionPoly.getPriority()) {
                        collisionPoly = temp;
                    }
                }
            }
        }

        return collisionPoly;
    }


    /**
     * A preferred collider that contains the point wins outright, whatever its priority, and is
     * tested before the cell lookup, so it can match even where the point lies outside the grid.
     * Otherwise this behaves like the two-argument isCollision.
     */
    public CollisionPoly isCollision(float worldX, float worldY, CollisionPoly preferredPoly) {
        if (preferredPoly != null && preferredPoly.isCollision(worldX, worldY)) {
            preferredPoly.collisionX = worldX;
            preferredPoly.collisionY = worldY;
            return preferredPoly;
        }
        CollisionPoly collisionPoly = null;
        int cellID = mapGrid.getCellForPoint(worldX, worldY);

        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return null;
        }
        collisionsInCell = mapGrid.getCell(cellID).getCollisionList();
        Iterator<Integer> iterator = collisionsInCell.getIterator();
        while (iterator.moveNext()) {
            CollisionPoly temp = collisionsInCell.get(iterator.currentElement());
            if (temp.isCollision(worldX, worldY)) {
                temp.collisionX = worldX;
                temp.collisionY = worldY;
                if (collisionPoly == null) {
                    collisionPoly = temp;
                } else {
                    if (temp.getPriority() > collisionPoly.getPriority()) {
                        collisionPoly = temp;
                    }
                }
            }
        }
        return collisionPoly;
    }

    /**
     * Returns the collider list of the point's cell, or null outside the grid. The local variable
     * has the field's name, so the shared field is left unchanged.
     */
    public DictionaryKeyValue<Integer, CollisionPoly> getCollisionsInCellList(float worldX, float worldY) {
        int cellID = mapGrid.getCellForPoint(worldX, worldY);
        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return null;
        }
        DictionaryKeyValue<Integer, CollisionPoly> collisionsInCell = mapGrid.getCell(cellID).getCollisionList();
        return collisionsInCell;
    }

    /**
     * Like isCollision, but a collider is ignored when its property bits share any bit with
     * filter. With filter 0b0100, a collider with 0b0110 is ignored and one with 0b0010 is
     * considered; filter 0 ignores nothing.
     */
    public CollisionPoly isCollision(float worldX, float worldY, int filter) {
        CollisionPoly gridRect = null;
        int cellID = mapGrid.getCellForPoint(worldX, worldY);

        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return null;
        }
        collisionsInCell = mapGrid.getCell(cellID).getCollisionList();
        Iterator<Integer> iterator = collisionsInCell.getIterator();
        while (iterator.moveNext()) {
            CollisionPoly temp = collisionsInCell.get(iterator.currentElement());
            if ((temp.colliderProperties & filter) != 0) {
                continue;
            }
            if (temp.isCollision(worldX, worldY) == true) {
                temp.collisionX = worldX;
                temp.collisionY = worldY;
                if (gridRect == null) {
                    gridRect = temp;
                } else {
                    if (temp.getPriority() > gridRect.getPriority()) {
                        gridRect = temp;
                    }
                }
            }
        }
        return gridRect;
    }

    /**
     * Combines the preferred shortcut with filtering; the preferred collider is checked before the
     * filter applies, so a filtered-out collider can still be returned when preferred.
     */
    public CollisionPoly isCollision(float worldX, float worldY, int filter, CollisionPoly preferredPoly) {
        if (preferredPoly != null && preferredPoly.isCollision(worldX, worldY) == true) {
            preferredPoly.collisionX = worldX;
            preferredPoly.collisionY = worldY;
            return preferredPoly;
        }
        CollisionPoly gridRect = null;
        int cellID = mapGrid.getCellForPoint(worldX, worldY);

        if (cellID < 0 || cellID > mapGrid.grid.length - 1) {
            return null;
        }
        collisionsInCell = mapGrid.getCell(cellID).getCollisionList();
        Iterator<Integer> iterator = collisionsInCell.getIterator();
        while (iterator.moveNext()) {
            CollisionPoly temp = collisionsInCell.get(iterator.currentElement());
            if ((temp.colliderProperties & filter) != 0) {
                continue;
            }
            if (temp.isCollision(worldX, worldY) == true) {
                temp.collisionX = worldX;
                temp.collisionY = worldY;
                if (gridRect == null) {
                    gridRect = temp;
                } else {
                    if (temp.getPriority() > gridRect.getPriority()) {
                        gridRect = temp;
                    }
                }
            }
        }
        return gridRect;
    }

    /**
     * Linear search returning the first collider in load order whose name equals the argument, or
     * null.
     */
    public CollisionPoly byName(String name) {
        int size = collisions.size();
        for (int i = 0; i < size; i++) {
            CollisionPoly cp = collisions.elementAt(i);
            if (cp.name.equals(name)) {
                return cp;
            }
        }
        return null;
    }

    /**
     * Names of entities to restore in resetKeepAliveEntities. It is a set, so one name is stored
     * once, and lookup goes through entityNameTable at reset time.
     */
    private HashSet<String> keepAliveEntityList;

    /**
     * Restores every keep-alive entity: enemies through respawnEntity, others through reset. It
     * reports names missing from entityNameTable through GameError and moves on, then resets every
     * registered switch.
     */
    public void resetKeepAliveEntities() {
        Iterator<String> keepAliveEntities = keepAliveEntityList.getIterator();
        while (keepAliveEntities.moveNext()) {
            Entity entity = entityNameTable.get(keepAliveEntities.currentElement());
            if (entity == null) {
                GameError.throwError("Entity " + keepAliveEntities.currentElement() + " is Null");
                continue;
            }
            if (entity.isEnemy == true) {
                respawnEntity(entity);
            } else {
                entity.reset();
            }
        }

        //Reset Switches
        Iterator<Switch_v2> switchIterator = switchList.getIterator();
        while (switchIterator.moveNext()) {
            switchIterator.currentElement().reset();
        }
    }

    /**
     * Short form that uses a scale of 1.0.
     */
    public void addMessageQueue(String msg, int fontID, Point startPoint, Point velocity, int scaleOption, int fadingOption, int fadeFrameLimit) {
        messageQueue.addMessage(msg, fontID, startPoint, velocity, scaleOption, fadingOption, fadeFrameLimit, 1.0f);
    }

    public void addMessageQueue(String msg, int fontID, Point startPoint, Point velocity, int scaleOption, int fadingOption, int fadeFrameLimit, float scale) {
        messageQueue.addMessage(msg, fontID, startPoint, velocity, scaleOption, fadingOption, fadeFrameLimit, scale);
    }

    /**
     * Full form; passes false for the message queue's flag between maxScale and the font.
     */
    public void addMessageQueue(String msg, int fontID, Point startPoint, Point velocity, int scaleOption, int fadingOption, int fadeFrameLimit, float scale, boolean useCurrentValueasMax, float maxScale, GameFont messageFont) {
        messageQueue.addMessage(msg, fontID, startPoint, velocity, scaleOption, fadingOption, fadeFrameLimit, scale, useCurrentValueasMax, maxScale, false, messageFont);
    }

    /**
     * Resets the entity and re-registers it through EntityCreatorAlphaGuns2 and the grid, unless
     * it has a parentWave attribute; such entities are only reset here.
     */
    public void respawnEntity(Entity entity) {
        entity.reset();
        if (!entity.entityMapInfo.attributes.containsKey("parentWave")) {
            EntityCreatorAlphaGuns2.addToList(this, entity, entity.name, entity.entityMapInfo.attributes);
            addToGrid(entity);
        }
    }

    /**
     * Refreshes the bounds first so the grid places the entity by its current position; entities
     * that are not game objects are not added.
     */
    public void addToGrid(Entity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null) {
            mapGrid.addGameObjectToCell(entity);
        }
    }

    public void addToKeepAliveList(Entity entity) {
        keepAliveEntityList.addElement(entity.name);
    }

    public void addToSwitchList(Switch_v2 aSwitch) {
        switchList.addElement(aSwitch);
    }

    public void removeFromKeepAliveList(Entity entity) {
        keepAliveEntityList.removeElement(entity.name);
    }

    public void clearKeepAliveEntities() {
        if (keepAliveEntityList != null) {
            keepAliveEntityList.clearSet();
        }
    }

    /**
     * Returns the skeleton resources for a decoration-animation path, loading and caching them on
     * first use under the path string exactly as given, so "/a/b" and "a/b" are separate entries.
     * Any exception during loading is printed and null is returned.
     */
    public SkeletonResources readSkeletonResources(String decoAnimFile, String mapPath) {
        String mainDir = null;
        if (decoAnimFile.startsWith("/")) {
            mainDir = decoAnimFile.substring(1, decoAnimFile.length() - 1);
        } else {
            mainDir = decoAnimFile;
        }
        if (mainDir.endsWith("/")) {
            mainDir.substring(0, mainDir.length() - 2);
        }
        try {
            SkeletonResources resources = skeletonResourcesList.get(decoAnimFile);
            if (resources == null) {
                resources = loadDecoSkeleton(new SkeletonResources(), decoAnimFile, mapPath);
                skeletonResourcesList.put(decoAnimFile, resources);
                resources.setResourcePath(decoAnimFile);
                return resources;
            } else {
                return resources;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the resource path from the map file's folder, the map data folder and the animation
     * path. Example: map "Maps/l1/level.map", folder "data" and file "anims/chef/chef" give
     * "Maps/l1/data/anims/chef/chef". The second path segment, "chef" here, is looked up in
     * BitmapCacher.config, and its float value, or 1 when absent, is passed to SkeletonResources.
     * A path without a slash throws, and readSkeletonResources turns that into null.
     */
    private SkeletonResources loadDecoSkeleton(SkeletonResources resources, String decoAnimFile, String mapPath) {

        Debug.print("Loading: " + decoAnimFile);
        mapPath = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + decoAnimFile;
        String[] path = decoAnimFile.split("/");
        if (BitmapCacher.config.get(path[1]) != null) {
            resources = new SkeletonResources(mapPath, Float.parseFloat(BitmapCacher.config.get(path[1])));
        } else {
            resources = new SkeletonResources(mapPath, 1);
        }
        return resources;
    }

    /**
     * Returns a texture from the cache or loads it from the map's data folder. When the .png is
     * neither in a package nor on disk, the configured extension is appended and the texture
     * repeats; otherwise it is loaded by bare name and clamps. Example: map "Maps/l1/level.map",
     * folder "data", extension "png" and file "rock" check "Maps/l1/data/rock.png"; if absent,
     * "Maps/l1/data/rock.png" is loaded with repeat; if present, "Maps/l1/data/rock" is loaded
     * with clamp. Either way it is cached as "rock".
     */
    public Bitmap readTexture(String fileName, String fromMapPath) {
        String path = "";

        if (fromMapPath != null) {
            // The directory mapping only changes the path used for the existence check; the Bitmap
            // below is built from the map folder path.
            if (Bitmap.directoryMapping.containsKey(fromMapPath.substring(0, fromMapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + fileName + ".png")) {
                path = Bitmap.directoryMapping.get(fromMapPath.substring(0, fromMapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + fileName + ".png");
            } else {
                path = fromMapPath.substring(0, fromMapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + fileName + ".png";
            }
        }
        Bitmap texture = null;
        try {
            texture = textures.get(fileName);
            if (texture == null) {
                boolean isRuntimePacked = false;
                if (!Bitmap.packageContainsBitmap(path) && !LoadResources.isFileExists(path)) {
                    isRuntimePacked = true;
                    fileName += ("." + textureExtension);
                }
                texture = (new Bitmap(fromMapPath.substring(0, fromMapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + fileName));
                if (isRuntimePacked == true) {
                    texture.setWrap(Bitmap.WRAP_REPEAT, Bitmap.WRAP_REPEAT);
                } else {
                    texture.setWrap(Bitmap.WRAP_CLAMP, Bitmap.WRAP_CLAMP);
                }
                textures.put(fileName.replace("." + textureExtension, ""), texture);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        return texture;
    }

    /**
     * Returns the cached font or loads it from the map's data folder; a failure records
     * errorMessage and returns null.
     */
    public GameFont readFont(String fileName, String fromMapPath) {
        GameFont font = null;
        try {
            font = fontsList.get(fileName);
            if (font == null) {
                font = (new GameFont(fromMapPath.substring(0, fromMapPath.lastIndexOf('/')) + "/" + mapDataFolderName + "/" + fileName));
                fontsList.put(fileName, font);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            errorMessage = e.getMessage();
        }
        return font;
    }

    /**
     * Orders the vertices by the edges and turns the bounds offsets into an absolute box around
     * position. Example: position (100, 200) and bounds (-10, -20, 30, 40) give left 90, top 180,
     * right 130, bottom 240. The collider is flagged possibleSnapProbs when the projection check
     * fails, and it is added to collisions either way.
     */
    private CollisionPoly createCollision(String name, float[] position, float[] bounds, float[][] mVertices, float[][] mEdges, DictionaryKeyValue<String, String> data) {
        float[][] mVerts = Utility.arrangeInOrder(mVertices, mEdges);

        float left = position[0] + bounds[0];
        float top = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float bottom = position[1] + bounds[3];
        CollisionPoly cp = new CollisionPoly(name, position, mVerts, left, right, top, bottom, data);

        boolean check = Utility.checkPolygonForMultipleProjections(cp, 15);
        if (!check) {
            Debug.print("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        cp.possibleSnapProbs = !check;
        collisions.addElement(cp);
        return cp;
    }

    /**
     * Computes the axis-aligned box of the MAPINFO vertices and offsets it by position. Example:
     * vertices (0, 0), (500, -100), (800, 300) at position (10, 20) give a Rect at (10, -80) of
     * size 800 by 400, and the map position becomes (10, -80). At least one vertex is required,
     * since the first seeds the minimum and maximum.
     */
    private void createMapInfo(DictionaryKeyValue<String, String> data) {
        String name = data.get("name");
        float[] position = Utility.parseVector(data.get("position").toString());
        float[][] mVertices = Utility.parseVectors(Utility.splitCustom(data.get("vertices").toString(), "),("));

        DictionaryKeyValue<String, String> attributes = Utility.parseDictionary(Utility.splitCustom(data.get("attributes"), ";"), "=");
        float fMinX = mVertices[0][0];
        float fMaxX = mVertices[0][0];
        int i;
        for (i = 1; i < mVertices.length; i++) {
            if (mVertices[i][0] < fMinX) {
                fMinX = mVertices[i][0];
            }
            if (mVertices[i][0] > fMaxX) {
                fMaxX = mVertices[i][0];
            }
        }
        //	calculate maximum & minimum y values
        float fMinY = mVertices[0][1];
        float fMaxY = mVertices[0][1];
        for (i = 1; i < mVertices.length; i++) {
            if (mVertices[i][1] < fMinY) {
                fMinY = mVertices[i][1];
            }
            if (mVertices[i][1] > fMaxY) {
                fMaxY = mVertices[i][1];
            }
        }


        dimension = new Rect(position[0] + fMinX, position[1] + fMinY, fMaxX - fMinX, fMaxY - fMinY);
        mapPositionInWorldCordinates.x = dimension.getLeft();
        mapPositionInWorldCordinates.y = dimension.getTop();
        mapInfoAttributes = attributes;
    }

    /**
     * Parses name, position, bounds, vertices, edges and the semicolon-separated attribute list,
     * then builds the collider through createCollision.
     */
    private CollisionPoly createCollider(DictionaryKeyValue<String, String> data) {
        String name = data.get("name");
        float[] position = Utility.parseVector(data.get("position").toString());
        float[] bounds = Utility.parseVector(data.get("bounds").toString());

        float[][] mVertices = Utility.parseVectors(Utility.splitCustom(data.get("vertices").toString(), "),("));
        float[][] mEdges = Utility.parseVectors(Utility.splitCustom(data.get("edges").toString(), "),("));

        DictionaryKeyValue<String, String> attributes = Utility.parseDictionary(Utility.splitCustom(data.get("attributes"), ";"), "=");
        return createCollision(name, position, bounds, mVertices, mEdges, attributes);
    }

    /**
     * Builds a decoration animation. The presence of an isTimelineFX attribute, whatever its
     * value, switches to a timeline effect. A custom animation chosen by getCustomDecoAnim is
     * returned without being added to any list or to entityNameTable here. Otherwise a moving one
     * goes to both entities and decorationObjects, and a static one goes to decorationObjects on
     * gameplay maps or entities on other maps.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue<String, String> data) {
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateDataForDecoAnim(this, data);

        /* Simple Timeline FX consisting of Sprites */
        if(mapData.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(mapData);
        }

        String name = data.get("name");
        Debug.print("createDecorationAnimation: " + name);
        SkeletonResources skeletonRes = readSkeletonResources(mapData.decoAnimPath,mapData.mapPath);
        DecorationAnimation decorationAnimation = getCustomDecoAnim(skeletonRes,mapData);

        if( decorationAnimation == null) {
            if (mapData.attributes.get("subType", "---").toLowerCase().equals("moving")) {
                decorationAnimation = new DecorationAnimationMoving(skeletonRes, mapData);
                entities.addElement(decorationAnimation);
                decorationObjects.addElement(decorationAnimation);
            } else {
                decorationAnimation = new DecorationAnimation(skeletonRes, mapData);
                if (type == TYPE_GAMEPLAY) {
                    decorationObjects.addElement(decorationAnimation);
                } else {
                    entities.addElement(decorationAnimation);
                }
            }
            entityNameTable.put(name, decorationAnimation);
        }

        return decorationAnimation;
    }

    /**
     * Same placement rules as createDecorationAnimation, for sprite timeline effects; every
     * timeline is registered by name.
     */
    public Entity createDecorationTimelineFX(EntityMapInfo mapData) {
        String name = mapData.name;
        Debug.print("createDecorationTimelineFX: " + name);

        DecorationTimelineFX timelineFX = null;
        if (mapData.attributes.get("subType", "---").toLowerCase().equals("moving")) {
            timelineFX = new DecorationTimelineFXMoving(mapData);
            entities.addElement(timelineFX);
            decorationObjects.addElement(timelineFX);
        } else {
            timelineFX = new DecorationTimelineFX(mapData);
            if (type == TYPE_GAMEPLAY) {
                decorationObjects.addElement(timelineFX);
            } else {
                entities.addElement(timelineFX);
            }
        }
        entityNameTable.put(name, timelineFX);

        return timelineFX;
    }

    //Custom decoration animation types
    public DecorationAnimation getCustomDecoAnim(SkeletonResources skeletonRes, EntityMapInfo mapData) {

        if( mapData.attributes.get("data" ) == null  )
        {
            return null;
        }

        if (mapData.attributes.get("data", "").equals("playerSkin"))
        {
            return new DecoAnimCharacterSkin(skeletonRes,mapData);
        }
        if(mapData.attributes.get("data").equals("victoryClipPose"))
        {
            if(Game.isFireTvBuild)
            {
                return null;
            }
            else
            {
                return new DecoAnimPlayerClip(skeletonRes,mapData);
            }
        }
        return null;
    }

    /**
     * Builds a food container, loading skeleton resources only when the block names an animation
     * path; the container is not added to any list here.
     */
    public Entity createFoodContainer(DictionaryKeyValue<String, String> data) {
        String name = data.get("name");
        Debug.print("createFoodContainer: " + name);
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateDataForDecoAnim(this, data);
        SkeletonResources skeletonRes = null;
        if (mapData.decoAnimPath != null) {
            skeletonRes = readSkeletonResources(mapData.decoAnimPath, mapData.mapPath);
        }
        return new CafeFoodContainer(skeletonRes, mapData);
    }

    /**
     * Always returns an EnemyCustomAnim built from the block's skeleton resources, either from
     * getEnemyCustomAnim or directly; it is not added to any list here.
     */
    public Entity createEnemyCustomAnimation(DictionaryKeyValue<String, String> data) {
        String name = data.get("name");
        Debug.print("createEnemyCustomAnimation: " + name);
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateDataForDecoAnim(this, data);
        SkeletonResources skeletonRes = readSkeletonResources(mapData.decoAnimPath, mapData.mapPath);

        EnemyCustomAnim customAnim = getEnemyCustomAnim(skeletonRes, mapData);
        mapData.attributes.get("subType", "---").toLowerCase();
        if (customAnim == null) {
            customAnim = new EnemyCustomAnim(skeletonRes, mapData);
        }
        return customAnim;
    }

    //Custom enemy animation types
    public EnemyCustomAnim getEnemyCustomAnim(SkeletonResources skeletonRes, EntityMapInfo mapData) {

        if( mapData.attributes.get("data" ) == null  )
        {
            return null;
        }

        if (mapData.attributes.get("data", "").equals("playerSkin"))
        {
            return new EnemyCustomAnim(skeletonRes,mapData);
        }
        if(mapData.attributes.get("data").equals("victoryClipPose"))
        {
            if(Game.isFireTvBuild)
            {
                return null;
            }
            else
            {
                return new EnemyCustomAnim(skeletonRes,mapData);
            }
        }
        return null;
    }


    /**
     * Builds a decoration image unless a filter drops it: certain clouds on the level-select
     * screen when Game.isFireTvBuild is set, low-end images, foreground images (z of 18 or more)
     * while forceRemoveForeGroundImages is set, a showWhen key missing from Storage, or a hideWhen
     * key present in it. Example: showWhen=tutorialDone leaves the image out until Storage holds
     * tutorialDone. Gameplay maps switch to the default packing mode for the load and revert it on
     * every exit.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue<String, String> data) {
        if(type == TYPE_GAMEPLAY) {
            Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);
        }
        String name = data.get("name");
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateData(this, data);
        if(Game.isFireTvBuild && mapData.mapPath.contains("LevelSelectScreen")  && name.contains("cloud")) {
            if (type == TYPE_GAMEPLAY) Bitmap.revertToPreviousPackingMode();
            return null;
        }
        if (mapData.lowEnd == true || (forceRemoveForeGroundImages == true && mapData.position[2] >= 18)) {
            if (type == TYPE_GAMEPLAY) Bitmap.revertToPreviousPackingMode();
            return null;
        }

        if (mapData.attributes.containsKey("showWhen")) {
            String key = mapData.attributes.get("showWhen");
            String value = Storage.readData(key, null);
            if (value == null) {
                Debug.print(name + " not initializing because storage doesn't have the key " + key);
                if (type == TYPE_GAMEPLAY) Bitmap.revertToPreviousPackingMode();
                return null;
            }
        }
        if (mapData.attributes.containsKey("hideWhen")) {
            String key = mapData.attributes.get("hideWhen");
            String value = Storage.readData(key, null);
            if (value != null) {
                Debug.print(name + " not initializing because storage have the key " + key);
                if (type == TYPE_GAMEPLAY) Bitmap.revertToPreviousPackingMode();
                return null;
            }
        }
        DecorationImage decoImage = getCustomDecoImage(mapData);

        if(decoImage == null) {
            if (!mapData.mapEntityData.containsKey("isGUIEntity")) {
                decoImage = new DecorationImage(mapData);
            } else {
                decoImage = new GUIDecoImages(mapData);
            }
        }
        // On non-gameplay maps, images of the level-select screen not named with "panel" go to
        // decorationObjects and all other images to entities; gameplay maps put every image in
        // decorationObjects.
        entityNameTable.put(name, decoImage);
        if (type != TYPE_GAMEPLAY) {
            if (mapData.mapPath.contains("LevelSelectScreen") && !name.contains("panel")) {
                decorationObjects.addElement(decoImage);
            } else {
                entities.addElement(decoImage);
            }
        } else {
            decorationObjects.addElement(decoImage);
        }

        Bitmap.revertToPreviousPackingMode();
        return decoImage;
    }

    // custom decoration image
    private DecorationImage getCustomDecoImage(EntityMapInfo mapInfo) {
        if(mapInfo.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(mapInfo);
        }
        if(mapInfo.name.contains("GoldRewardsForSurvival")) {
            return new GoldRewardsForSurvival(mapInfo);
        }
        if ((mapInfo.attributes.get("data", "").contains("playerInfo"))
                || (mapInfo.attributes.get("data", "").contains("itemInfo"))) {
            return new DecorationImagePlayerInfo(mapInfo);
        }
        if ((mapInfo.attributes.get("data", "").contains("adDownload"))) {
            return new DecorationImageADDOWNLOAD(mapInfo);
        }
        if ((mapInfo.attributes.get("data", "").contains("selectionPanel"))) {
            return new DecorationImageSelectionPanel(mapInfo);
        }
        if (mapInfo.name.contains("panel") && mapInfo.attributes.containsKey("levelName")) {
            return new LevelSelectAreaImage(mapInfo);
        }
        if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("recommeded")) {
            return new DecorationImageRecommendedGun(mapInfo);
        }
        if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("veryLow")) {
            return new VeryLowIndicator(mapInfo);
        }
        if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("low")) {
            return new LowGadgetIndicator(mapInfo);
        }
        return null;
    }

    /**
     * Builds a decoration polygon, choosing the moving class when subType is "moving" in any case.
     * A moving polygon gets its stop timer from stopForSec, default 0, joins entities and is not
     * registered by name. Any other polygon is registered by name and joins decorationObjects.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue<String, String> data) {
        if(type == TYPE_GAMEPLAY) {
            Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);
        }
        String name = data.get("name");
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateDataDecoPoly(this, data);

        DecorationPolygon decoPoly = mapData.attributes.get("subType", "---").equalsIgnoreCase("moving") ? new DecorationPolygonMoving(mapData) : new DecorationPolygon(mapData);
        if (mapData.attributes != null) {
            String value = mapData.attributes.get("subType");
            if (value != null) {
                if (value.equalsIgnoreCase("moving")) {
                    ((DecorationPolygonMoving) decoPoly).setStopRotationTimer(Integer.parseInt(mapData.attributes.get("stopForSec", "0")));
                    entities.addElement(decoPoly);
                    if (type == TYPE_GAMEPLAY) Bitmap.revertToPreviousPackingMode();
                    return decoPoly;
                }
            }
        }
        entityNameTable.put(name, decoPoly);
        decorationObjects.addElement(decoPoly);
        Bitmap.revertToPreviousPackingMode();
        return decoPoly;
    }

    /**
     * Builds a static light; it joins decorationObjects and is registered by name, so it is drawn
     * through the grid like a decoration.
     */
    private StaticLight createStaticLight(DictionaryKeyValue<String, String> data) {
        EntityMapInfo mapData = new EntityMapInfo();
        mapData.populateDataDecoPoly(this, data);
        StaticLight light = new StaticLight(mapData);
        decorationObjects.addElement(light);
        entityNameTable.put(mapData.name, light);
        return light;
    }

    /**
     * GUI-layer update and paint handle only the floating message queue.
     */
    public void updateOnGUI()
    {
        messageQueue.update();
    }

    public void paintOnGUI(PolygonSpriteBatch g) {
        messageQueue.paint((g));
    }

    /**
     * Adds an entity to the above-GUI list once; contains makes a second add in the same frame a
     * no-op.
     */
    public void addToEntitiesToDrawAboveGUIList(Entity entity)
    {
        if (!entitiesToDrawOnGUI.contains(entity))
        {
            entitiesToDrawOnGUI.addElement(entity);
        }
    }

    /**
     * Paints the above-GUI entities and then empties the list, so callers add them again each
     * frame. While ViewGameplay.currentScreen is set, nothing is painted: each entity's
     * ignoreGUIListFlagAfterAdding is cleared and the list is emptied.
     */
    public void paintEntitiesToDrawAboveGUI(PolygonSpriteBatch g, Point backGroundPos)
    {
        if(entitiesToDrawOnGUI == null)
        {
            return;
        }
        if (ViewGameplay.currentScreen != null) {
            //clears
            for (int i = 0; i < entitiesToDrawOnGUI.size(); i++) {
                entitiesToDrawOnGUI.elementAt(i).ignoreGUIListFlagAfterAdding = false;
            }
            clearEntitiesToDrawAboveGUI();
            return;
        }
        for (int i = 0; i < entitiesToDrawOnGUI.size(); i++)
        {
            entitiesToDrawOnGUI.elementAt(i).paint(g, backGroundPos);
        }

        clearEntitiesToDrawAboveGUI();
    }

    private void clearEntitiesToDrawAboveGUI()
    {
        entitiesToDrawOnGUI.removeAllElements();
    }

    public void paintEntitesInGUIMap(PolygonSpriteBatch g)
    {
    }

    /**
     * Sorts the draw list in place by ascending drawOrder; an empty list is left alone.
     */
    private void sortToBeDrawnArray()
    {
        if(entitesToBeDrawn.size()>0)
        {
            quickSort(0, entitesToBeDrawn.size()-1, entitesToBeDrawn);
        }
    }
    /**
     * Sorts a linked list by ascending drawOrder by shifting larger items right. It keeps equal
     * drawOrders in their original order: draw orders 3, 1, 3, 2 become 1, 2, 3, 3 with the two 3s
     * in their first order.
     */
    public void insertionSort(LinkedList<Entity> queue) {
        Entity tmp;
        int size = queue.size();

        for ( int i = 1; i < size; i++ ) {
            tmp = queue.elementAt( i );
            int j = i - 1;

            while ( (j >= 0 ) && ( queue.elementAt(j).drawOrder > tmp.drawOrder) ) {
                queue.setElementAt( j + 1, queue.elementAt( j ) );
                j--;
            }
            queue.setElementAt( j + 1, tmp );
        }
    }

    // simple quick sort
    public void quickSort(int p, int r,ArrayList<Entity> queue) {

        Entity x = queue.elementAt((r - p) / 2 + p);
        int i = p;
        int j = r;
        while (i <= j) {

            while (queue.elementAt(i).drawOrder < x.drawOrder) {
                i++;
            }
            while (queue.elementAt(j).drawOrder > x.drawOrder) {
                j--;
            }
            if (i <= j) {
                swapEntites(i, j,queue);
                i++;
                j--;
            }
        }
        if (p < j) {
            quickSort(p, j,queue);
        }
        if (i < r) {
            quickSort(i, r,queue);
        }
    }

    /**
     * Swaps in the list's backing java.util list through Collections.swap.
     */
    private void swapEntites(int firstRef, int secondRef,ArrayList<Entity> queue) {
        Collections.swap(queue.arrayList,firstRef,secondRef);
    }

    /**
     * Removes the entity from the game-object list of every recorded cell. An index error for one
     * cell is logged and the loop continues with the next.
     */
    public void removeEntityFromGrid(Entity polyEntity) {
        for (int l = 0; l < polyEntity.cellID.length; l++) {
            try {
                mapGrid.getCell(polyEntity.cellID[l]).getGameObjectList().remove(polyEntity.UIDInteger);
            } catch (IndexOutOfBoundsException e) {
                Debug.print("IndexOutOfBoundsException Caught : Removing " + polyEntity.name + " from " + polyEntity.cellID[l], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects live EnemyCustomAnim objects from the targetable lists of the screen cells, except
     * the one to avoid, whose left or right edge lies within the camera's horizontal span. With
     * the camera from x 0 to 1920, an enemy from -50 to 30 is included and one from -100 to 2000
     * is not. contains drops repeats from objects found in several cells.
     */
    public ArrayList<GameObject> getEnemiesInScreen(GameObject enemyToAvoid)
    {
        ArrayList<GameObject> enemyList = new ArrayList<>();
        for(int i=0;i< screenCells.length;i++)
        {
            if(screenCells[i] < 0 || screenCells[i] > mapGrid.grid.length-1) continue;
            GridCell currentCell = mapGrid.getCell(screenCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext())
            {
                Integer key = itList.currentElement();
                GameObject gameObjectListItem = list.get(key);
                if (gameObjectListItem instanceof EnemyCustomAnim)
                {
                    if (enemyList.contains(gameObjectListItem) == true)
                    {
                        //already added
                        continue;
                    }
                    if( ( (gameObjectListItem.left >= CameraController.getCameraRectX()  &&  gameObjectListItem.left <= CameraController.getCameraRectRight() )
                            || (gameObjectListItem.right >= CameraController.getCameraRectX() && gameObjectListItem.right <= CameraController.getCameraRectRight() )
                    ) && gameObjectListItem.currentHP > 0 && !gameObjectListItem.equals(enemyToAvoid)) {
                        enemyList.addElement(list.get(key));
                    }
                }
            }
        }
        return enemyList;
    }

    /**
     * Same as the overload above, without excluding any enemy.
     */
    public ArrayList<GameObject> getEnemiesInScreen()
    {
        ArrayList<GameObject> enemyList = new ArrayList<>();
        for(int i=0;i< screenCells.length;i++)
        {
            if(screenCells[i] < 0 || screenCells[i] > mapGrid.grid.length-1) continue;
            GridCell currentCell = mapGrid.getCell(screenCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext())
            {
                Integer key = itList.currentElement();
                GameObject gameObjectListItem = list.get(key);
                if (gameObjectListItem instanceof EnemyCustomAnim)
                {
                    if (enemyList.contains(gameObjectListItem) == true)
                    {
                        //already added
                        continue;
                    }
                    if( ( (gameObjectListItem.left >= CameraController.getCameraRectX()  &&  gameObjectListItem.left <= CameraController.getCameraRectRight() )
                            || (gameObjectListItem.right >= CameraController.getCameraRectX() && gameObjectListItem.right <= CameraController.getCameraRectRight() )
                    ) && gameObjectListItem.currentHP > 0 ) {
                        enemyList.addElement(list.get(key));
                    }
                }
            }
        }
        return enemyList;
    }

    /**
     * Collects clickable objects from the screen cells when any edge lies within the camera span
     * on its axis. The horizontal and vertical tests are alternatives, so an object whose top lies
     * in the vertical span counts even while it sits off to one side.
     */
    public ArrayList<GameObject> getClickableEntitiesInScreen()
    {
        ArrayList<GameObject> enemyList = new ArrayList<>();
        for(int i=0;i< screenCells.length;i++)
        {
            if(screenCells[i] < 0 || screenCells[i] > mapGrid.grid.length-1) continue;
            GridCell currentCell = mapGrid.getCell(screenCells[i]);
            DictionaryKeyValue list = currentCell.getClickableEntitiesList();
            Iterator itList = list.getIterator();
            while (itList.moveNext())
            {
                Integer key = (Integer) itList.currentElement();
                GameObject gameObjectListItem = (GameObject) list.get(key);

                if (enemyList.contains(gameObjectListItem) == true)
                {
                    //already added
                    continue;
                }
                if (gameObjectListItem.left >= CameraController.getCameraRectX() && gameObjectListItem.left <= CameraController.getCameraRectRight()
                        || gameObjectListItem.right >= CameraController.getCameraRectX() && gameObjectListItem.right <= CameraController.getCameraRectRight()
                        || gameObjectListItem.top >= CameraController.getCameraRectTop() && gameObjectListItem.top <= CameraController.getCameraRectBottom()
                        || gameObjectListItem.bottom >= CameraController.getCameraRectTop() && gameObjectListItem.bottom <= CameraController.getCameraRectBottom())
                {
                    enemyList.addElement((GameObject) list.get(key));
                }
            }
        }
        return enemyList;
    }


    /**
     * Returns the closest live EnemyCustomAnim in the screen cells, by straight-line distance from
     * the given object, that passes the same horizontal span test, is not that object and is not
     * in ignoreList. Ties keep the first found, and it returns null when none qualify.
     */
    public GameObject getNearestEnemy(GameObject fromGameObject, ArrayList<GameObject> ignoreList) {
        ArrayList<GameObject> enemyList = new ArrayList<>();
        float distance = Float.MAX_VALUE;
        GameObject nearestBorrower = null;

        for(int i=0;i< screenCells.length;i++) {
            if(screenCells[i] < 0 || screenCells[i] > mapGrid.grid.length-1) continue;
            GridCell currentCell = mapGrid.getCell(screenCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();

            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext()) {
                GameObject  gameObjectListItem = list.get(itList.currentElement());
                if (gameObjectListItem instanceof EnemyCustomAnim && !enemyList.contains(gameObjectListItem)
                        && ((gameObjectListItem.left >= CameraController.getCameraRectX() && gameObjectListItem.left <= CameraController.getCameraRectRight())
                        || (gameObjectListItem.right >= CameraController.getCameraRectX() && gameObjectListItem.right <= CameraController.getCameraRectRight()))
                        && gameObjectListItem.currentHP > 0 && !gameObjectListItem.equals(fromGameObject)
                        && (ignoreList == null || !ignoreList.contains(gameObjectListItem))) {
                    float tempDis = Utility.getDistanceBetweenTwoPoints(fromGameObject.position, gameObjectListItem.position);
                    if (tempDis < distance) {
                        nearestBorrower = gameObjectListItem;
                        distance = tempDis;
                    }
                }
            }
        }
        return nearestBorrower;
    }

    /**
     * Returns the frontmost button under the touch point after shifting it by refStartPointForGUI.
     * Buttons without a collider are considered only for IDs 1006, 1007 and 1009. Depth is the
     * collider's z, or position.z when there is no collider.
     */
    public GUIButtonAbstract checkForButtonCollision(int x, int y)
    {
        if(buttonList == null)
        {
            return null;
        }
        GUIButtonAbstract tempButton = null;
        x += refStartPointForGUI.x;
        y += refStartPointForGUI.y;

        Iterator<GUIButtonAbstract> iterator = new Iterator<GUIButtonAbstract>(buttonList.getIterator());
        while(iterator.moveNext())
        {
            GUIButtonAbstract gb = iterator.currentElement();
            if((gb.collider == null && gb.ID != 1006 && gb.ID != 1007 && gb.ID != 1009 ) || !gb.checkIfPositionIsInsideButton(x, y))
            {
                continue;
            }
            // Prefer the button whose collider lies in front
            if(tempButton == null || tempButton.collider == null
                    || (gb.collider == null && gb.position.z > tempButton.collider.position[2])
                    || (gb.collider != null && gb.collider.position[2] > tempButton.collider.position[2]))
            {
                tempButton = gb;
            }
        }

        return tempButton;
    }

    /**
     * Returns a random targetable object from the update cells whose position lies in paintRect
     * and whose UID is not in ignoreList, or null. The table keeps one entry per UID, so an object
     * in several cells counts once and each candidate has the same chance. The scratch containers
     * are shared, so a call nested inside this one would clear them.
     */
    public GameObject getRandomTargetableEnemy(ArrayList<Integer> ignoreList)
    {
        int tempCells[] = updateRectCells;

        tempTable_randomTarget.clear();
        tempList_randomTarget_UIDs.removeAllElements();
        for(int i=0;i< tempCells.length;i++) {

            if(tempCells[i] < 0 || tempCells[i] > mapGrid.grid.length-1) continue;

            GridCell currentCell = mapGrid.getCell(tempCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext()) {
                GameObject gameObjectListItem = list.get(itList.currentElement());
                if (gameObjectListItem.targetable && gameObjectListItem.isPositionInsideRect(paintRect)) {
                    if (ignoreList != null) {
                        int j;
                        for (j = 0; j < ignoreList.size(); j++) {
                            if (gameObjectListItem.getUID() == ignoreList.elementAt(j)) {
                                break;
                            }
                        }

                        // j stops below the size only when the loop broke on a matching UID, which
                        // marks this object as ignored.
                        if (j < ignoreList.size()) continue;
                    }
                    if(tempTable_randomTarget.containsKey(gameObjectListItem.UID) == false)
                    {
                        tempTable_randomTarget.put(gameObjectListItem.UID, gameObjectListItem.gameObject);
                        tempList_randomTarget_UIDs.addElement(gameObjectListItem.UID);
                    }
                }
            }
        }

        if(tempTable_randomTarget.size() == 0) return null;

        int rIndex = PlatformService.nextInt(tempList_randomTarget_UIDs.size());
        Integer UID = tempList_randomTarget_UIDs.elementAt(rIndex);
        return tempTable_randomTarget.get(UID);


    }


    /**
     * Returns the nearest live, targetable, non-immune object in the update cells whose position
     * is in paintRect, strictly within radius and not ignored. Squared distances avoid a square
     * root: radius 100 gives a limit of 10000, so an object at (60, 80) from p1 (exactly 10000) is
     * excluded.
     */
    public GameObject getNearestEnemy(Point p1, float radius, ArrayList<Integer> ignoreList) {
        int tempCells[] = updateRectCells;

        float distance = Float.MAX_VALUE;
        GameObject nearest = null;

        for(int i=0;i< tempCells.length;i++) {

            if(tempCells[i] < 0 || tempCells[i] > mapGrid.grid.length-1) continue;

            GridCell currentCell = mapGrid.getCell(tempCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext()) {
                GameObject gameObjectListItem = list.get(itList.currentElement());
                if (gameObjectListItem.targetable && gameObjectListItem.isPositionInsideRect(paintRect) && !gameObjectListItem.isImmune) {
                    if (ignoreList != null) {
                        int j;
                        for (j = 0; j < ignoreList.size(); j++) {
                            if (gameObjectListItem.getUID() == ignoreList.elementAt(j)) {
                                break;
                            }
                        }

                        if (j < ignoreList.size()) continue;
                    }

                    float distTemp = Utility.getSquareDistanceBetweenTwoPoints(p1, gameObjectListItem.position);

                    if (gameObjectListItem.gameObject.currentHP > 0 && distTemp < (radius*radius)) {
                        if (distTemp < distance) {
                            nearest = gameObjectListItem;
                            distance = distTemp;
                        }
                    }

                }
            }
        }

        return nearest;
    }
    /**
     * Same as the radius-based getNearestEnemy, but also requires isEnemy.
     */
    public GameObject getNearestEnemyForCustomBulllet(Point p1, float radius, ArrayList<Integer> ignoreList) {
        int tempCells[] = updateRectCells;

        float distance = Float.MAX_VALUE;
        GameObject nearest = null;

        for(int i=0;i< tempCells.length;i++) {

            if(tempCells[i] < 0 || tempCells[i] > mapGrid.grid.length-1) continue;

            GridCell currentCell = mapGrid.getCell(tempCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext()) {
                GameObject gameObjectListItem = list.get(itList.currentElement());
                if (gameObjectListItem.targetable && gameObjectListItem.isPositionInsideRect(paintRect) && !gameObjectListItem.isImmune && gameObjectListItem.isEnemy) {
                    if (ignoreList != null) {
                        int j;
                        for (j = 0; j < ignoreList.size(); j++) {
                            if (gameObjectListItem.getUID() == ignoreList.elementAt(j)) {
                                break;
                            }
                        }

                        if (j < ignoreList.size()) continue;
                    }

                    float distTemp = Utility.getSquareDistanceBetweenTwoPoints(p1, gameObjectListItem.position);

                    if (gameObjectListItem.gameObject.currentHP > 0 && distTemp < (radius*radius)) {
                        if (distTemp < distance) {
                            nearest = gameObjectListItem;
                            distance = distTemp;
                        }
                    }

                }
            }
        }

        return nearest;
    }
    /**
     * Returns every bullet that CustomBulletManager holds; the update rect plays no part.
     */
    public ArrayList<CustomBullet> getBulletsInUpdateRect() {
        return CustomBulletManager.getInstance().getCustomBullets();
    }

    /**
     * Returns null for every input.
     */
    public GameObject getNearestHazard(Point p1, float radius, ArrayList<Integer> ignoreList) {
        return null;
    }

    /**
     * Lists targetable objects in the update cells whose position lies in paintRect. There is no
     * check for repeats, so an object in several cells appears once per cell.
     */
    public ArrayList getTargetablesInScreen() {
        int tempCells[] = updateRectCells;
        ArrayList visibleTargetables = new ArrayList();


        for (int i = 0; i < tempCells.length; i++) {

            if (tempCells[i] < 0 || tempCells[i] > mapGrid.grid.length - 1) continue;

            GridCell currentCell = mapGrid.getCell(tempCells[i]);
            DictionaryKeyValue<Integer, GameObject> list = currentCell.getTargetableObjectsList();
            Iterator<Integer> itList = list.getIterator();
            while (itList.moveNext()) {
                GameObject go = list.get(itList.currentElement());

                if (go.targetable && go.isPositionInsideRect(paintRect)) {
                    visibleTargetables.addElement(go);
                }
            }
        }

        return visibleTargetables;
    }

    /**
     * Returns the gameObject of the nearest live entity in the update cells' game-object lists
     * that is strictly within radius and not ignored, by squared distance as in getNearestEnemy.
     * Entities without a gameObject are skipped.
     */
    public GameObject getNearestObject(Point p1, float radius, ArrayList<Integer> ignoreList) {
        int tempCells[] = updateRectCells;

        float distance = Float.MAX_VALUE;
        GameObject nearestBorrower = null;

        for(int i=0;i< tempCells.length;i++) {

            if(tempCells[i] < 0 || tempCells[i] > mapGrid.grid.length-1) continue;

            GridCell currentCell = mapGrid.getCell(tempCells[i]);
            DictionaryKeyValue list = currentCell.getGameObjectList();
            Iterator itList = list.getIterator();
            while (itList.moveNext()) {
                Entity gameObjectListItem = (Entity) list.get(itList.currentElement());

                if (ignoreList != null) {
                    int j;
                    for (j = 0; j < ignoreList.size(); j++) {
                        if (gameObjectListItem.getUID() == ignoreList.elementAt(j)) {
                            break;
                        }
                    }

                    if (j < ignoreList.size()) continue;
                }

                if (gameObjectListItem.gameObject == null) continue;

                float distTemp = Utility.getSquareDistanceBetweenTwoPoints(p1, gameObjectListItem.position);

                if (gameObjectListItem.gameObject.currentHP > 0 && distTemp < (radius*radius)) {
                    if (distTemp < distance) {
                        nearestBorrower = gameObjectListItem.gameObject;
                        distance = distTemp;
                    }
                }

            }
        }

        return nearestBorrower;
    }

    public void printEntitiesList()
    {
        Iterator<Entity> iterator = new Iterator<Entity>(entities.getIterator());
        while (iterator.moveNext())
        {
            Debug.print("" + iterator.currentElement());
        }
    }

    /**
     * Sends an event id to every entity and then to the tutorial view. If any handler throws, the
     * exception is printed and the whole dispatch is repeated on the libGDX render thread through
     * postRunnable, so entities reached before the failure receive the event twice.
     */
    public void triggerGUIIExternalEvent(int eventID)
    {
        try {
            if (entities == null) return;

            Iterator<Entity> iterator = new Iterator<Entity>(entities.getIterator());
            while (iterator.moveNext()) {
                Entity tempEntity = iterator.currentElement();
                if(tempEntity == null) continue;
                tempEntity.onGUIExternalEvent(eventID);
            }
            if(GUIGameView.tutorailGame != null)
                GUIGameView.tutorailGame.onGUIExternalEvent(eventID);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Iterator<Entity> iterator = new Iterator<Entity>(entities.getIterator());
                    while (iterator.moveNext()) {
                        Entity tempEntity = iterator.currentElement();
                        if(tempEntity == null) continue;
                        tempEntity.onGUIExternalEvent(eventID);
                    }
                    if(GUIGameView.tutorailGame != null)
                        GUIGameView.tutorailGame.onGUIExternalEvent(eventID);
                }
            });
        }
    }

    /**
     * Debug helper that asks every entity and decoration to print its looping sounds.
     */
    public void printCurrentlyPlayingSounds()
    {
        Debug.print("======CurrentlyLoopingSounds=======", (short) 32);
        ListIterator<Entity> iterator = entities.getIterator();
        while (iterator.hasNext())
        {
            iterator.next().printCurrentlyLoopingSounds();
        }
        Iterator<Entity> decoIterator = decorationObjects.getIterator();
        while (decoIterator.moveNext())
        {
            decoIterator.currentElement().printCurrentlyLoopingSounds();
        }
    }

    /**
     * Adds an entity at run time. Grid placement happens only once mapGrid exists, so entities
     * added while the map is still loading are placed by setUpEntitiesMetaInfo, which handles game
     * objects only.
     */
    public void addToEntityList(Entity entityToBeAdded) {

        entities.addElement(entityToBeAdded);

        if (mapGrid != null) {
            mapGrid.addGameObjectToCell(entityToBeAdded);
        }
    }

    public Rect getDimensionRect() {
        return dimension;
    }

    /**
     * Has an empty body; update calls it on non-gameplay maps.
     */
    public void addToGUIEntityList() {
    }

    public void deallocate(boolean useThisPolygonMap) {
    }

    /**
     * Has an empty body, so the caller's array is left unchanged.
     */
    public void getGameObjectPlatformsInScreen( ArrayList<GameObject> platformArray)
    {
    }
}
