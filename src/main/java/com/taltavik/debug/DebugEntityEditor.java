/*
 * Runs an in-game map editor: entities are picked by click, box, name search or file drop, then
 * moved, rotated, scaled, tinted, duplicated, deleted or turned into a generated skeleton
 * animation, and a cinematic's keyframes can be dragged along a timeline. keyPressed and
 * pointerPressed set the mode string and the anchor point, update applies the cursor motion for
 * that mode each frame, and paint draws icons, gizmos, guide lines or the timeline from that same
 * state. Entities are recorded in the static dict as EntityUpdatedData, which the G, R, S, Escape
 * and delete paths read without a null check, so an entity needs an entry there (the selection,
 * search, box, drop and duplicate paths add one) before those keys act on it. saveChanges turns
 * the non-zero dict entries and the edited keyframes into lines of a delta.txt file in a fixed
 * import folder and copies dropped assets beside it. The input, update and paint handlers return
 * early until F2 sets controlShown.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A single instance is shared through getInstance; its selection, mode and anchor fields are read
 * by update and paint on the render loop, while the find window and the right-click menu run their
 * actions on the Swing event thread.
 */
public class DebugEntityEditor extends DebugView {

    /**
     * Toggled by showControls on F2. While false, update, paint, paintGUI, the pointer handlers,
     * onMouseScroll, onFileDropped and every key except F2 return at once.
     */
    public static boolean controlShown = false;

    /**
     * Maps each entity the editor has touched to its EntityUpdatedData. selectEntity,
     * processBoxSelect, the find window, file drops and duplicate put entries; saveChanges writes
     * those that are not zero; deleteEntity removes the entries of dropped or duplicated entities.
     * The G, R, S, Escape and delete paths call dict.get(entity) with no null check, so an entity
     * placed in selectedEntities by other code needs an entry first.
     */
    public static DictionaryKeyValue<Entity, EntityUpdatedData> dict = new DictionaryKeyValue<>();

    /**
     * Flipped by F1; when true paintGUI lists the hotkeys, otherwise it shows a one-line hint.
     */
    boolean showHelp = false;

    /**
     * Holds "", "SELECT", "GRAB", "ROTATE" or "SCALE". update, paint, pointerPressed and the
     * switch in keyPressed branch on it; being static it outlives the instance, and it is reset by
     * the constructor and set to "SELECT" when showControls opens the controls.
     */
    private static String mode = "";
    /**
     * GRAB and ROTATE move this anchor to the cursor after applying a frame's motion, so each
     * frame adds only the step since the last one; SCALE leaves it where S set it; box select
     * reuses it as the first corner, with -1 meaning the mouse has not been pressed yet.
     */
    float grabStartWorldX; // when grab mode is started, we save the start grab XX, YY here
    float grabStartWorldY;
    /**
     * The X, Y and Z handlers in GRAB and SCALE set one flag and clear the others. In GRAB an X
     * lock keeps y fixed, a Y lock keeps x fixed and a Z lock turns vertical mouse motion into
     * depth; paint draws a red, green or blue guide line for the flag that is set.
     */
    boolean isLockX;
    boolean isLockY;
    boolean isLockZ;
    
	/**
	 * Created on the first getInstance call; the constructor is private.
	 */
	private static DebugEntityEditor instance;

    /**
     * The diamond's width and height give the click and hover box of each keyframe, and the
     * timeline image's width fixes where the timeline starts; paint, selectDiamonds and
     * processBoxSelect all derive the same layout from these two images.
     */
    Bitmap animDiamondBitmap = new Bitmap("/donotdelete/anim_diamond.png");
    Bitmap animTimelineBitmap = new Bitmap("/donotdelete/anim_timeline.png");
    /**
     * Per cinematic, maps a key "i,j,k" (actor index, timeline index, keyframe index) to the
     * KeyFrame picked by click or box. The inner maps are created by editCinematic before update
     * or paint read them, and editedDiamonds and saveChanges use the same key format.
     */
    DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> selectedDiamonds = new DictionaryKeyValue<>(); //be careful of memory leaks
    /**
     * Holds keyframes moved by a mouse grab in update; paint draws them red and saveChanges writes
     * one line per entry, matched back by their "i,j,k" key.
     */
    DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> editedDiamonds = new DictionaryKeyValue<>();    //be careful of memory leaks
    Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");
    /**
     * Set when a key is pressed with a phase other than -99 and reset to -1 by keyReleased.
     */
    long lastTimeKeyPressed = -1;
    int lastKeyID;
    /**
     * When set, update, paint, box select, clicks and the GRAB left/right keys act on this
     * cinematic's keyframes instead of entities, and paintGUI draws nothing. Alt+E sets it from
     * the last selected entity; Alt+W clears it.
     */
    Cinematic editCinematic;

    /**
     * Set by B in SELECT mode and cleared by processBoxSelect, which runs on pointer release or on
     * Enter.
     */
    boolean isBoxSelect = false;
    /**
     * Cursor world position when a Shift+press started a view pan; -1 means no pan is running, and
     * pointerReleased restores it.
     */
    float viewPanStartWorldX = -1;
    float viewPanStartWorldY = -1;

    /**
     * Order matters: the last element drives PERIOD, Alt+E and the name shown by paintGUI, and
     * animateSelectedEntities takes the source folder from the first element.
     */
    public ArrayList<Entity> selectedEntities = new ArrayList<>();

    /**
     * Drawn at a selected entity according to mode; gizmoMove's height also sets the text offsets
     * below selected entities in every mode.
     */
    private Bitmap gizmoMove = new Bitmap("/donotdelete/gizmo_move.png");
    private Bitmap gizmoRotate = new Bitmap("/donotdelete/gizmo_rotate.png");
    private Bitmap gizmoScale = new Bitmap("/donotdelete/gizmo_scale.png");


    /**
     * Builds the right-click popup and its host frame; the menu's actions run on the Swing event
     * thread.
     */
    private DebugEntityEditor() {
		mode = "";
        // construct the right click menu

        ActionListener listener = (ActionEvent ae) -> {
            String arg = ae.getActionCommand();
            // Dispatches on the clicked item's label, so each case string has to match a JMenuItem
            // label below character for character; a label that matches no case does nothing when
            // clicked.
            switch (arg) {
                case "Save (Ctrl+S)":
                    saveChanges();
                    break;
                case "Revert (Ctrl+Z)":
                    revertSelectedEntities();
                    break;
                case "Properties (P)":
                    showEntityProperties();
                    break;
                case "Delete (X)":
                    showDeleteEntity();
                    break;
                case "Duplicate (Shift+D)":
                    showDuplicateEntity(0);
                    break;
                case "Color Tint (D)":
                    showTintColor();
                    break;
                case "Animate":
                    animateSelectedEntities();
                    break;
                case "Find (Ctrl+F)":
                    findEntity();
                    break;
            }
        };


        // This frame only hosts the popup: showRightClickMenu places and shows it, and the
        // listener below hides it again when the popup closes.
        rightClickMenuFrame = new JFrame("Right click menu");
        rightClickPopupMenu = new JPopupMenu("Menu");

        JMenuItem menuItem = new JMenuItem("Color Tint (D)");
        rightClickPopupMenu.add(menuItem);
        menuItem.addActionListener(listener);

        JMenuItem menuItem2 = new JMenuItem("Duplicate (Shift+D)");
        rightClickPopupMenu.add(menuItem2);
        menuItem2.addActionListener(listener);

        JMenuItem menuItem3 = new JMenuItem("Properties (P)");
        rightClickPopupMenu.add(menuItem3);
        menuItem3.addActionListener(listener);

        JMenuItem menuItem6 = new JMenuItem("Delete (X)");
        rightClickPopupMenu.add(menuItem6);
        menuItem6.addActionListener(listener);

        JMenuItem menuItem4 = new JMenuItem("Save (Ctrl+S)");
        rightClickPopupMenu.add(menuItem4);
        menuItem4.addActionListener(listener);

        JMenuItem menuItem5 = new JMenuItem("Revert (Ctrl+Z)");
        rightClickPopupMenu.add(menuItem5);
        menuItem5.addActionListener(listener);

        JMenuItem menuItem7 = new JMenuItem("Animate");
        rightClickPopupMenu.add(menuItem7);
        menuItem7.addActionListener(listener);

        JMenuItem menuItem8 = new JMenuItem("Find (Ctrl+F)");
        rightClickPopupMenu.add(menuItem8);
        menuItem8.addActionListener(listener);

        rightClickMenuFrame.add(rightClickPopupMenu);

        rightClickMenuFrame.setLayout(null);

        // Hiding the frame when the popup becomes invisible stops the empty host window from
        // staying on screen after a choice or a click elsewhere.
        rightClickPopupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                rightClickMenuFrame.setVisible(false);

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    /**
     * Turns the first dropped path into a new decoration at the cursor, adds it to the map grid
     * and to dict, and returns it, or null when nothing is created. duplicate and the watcher
     * thread in animateSelectedEntities call it too, passing a made-up path.
     */
    public static Entity onFileDropped(String[] strings) {
        // Drops are ignored unless debug is enabled, a map is loaded and the editor controls are
        // open.
        if (!Debug.enabled || PolygonMap.getInstance() == null) return null;
        if (!controlShown) return null;

        String textureName = null;

        // Backslashes become slashes so the splits below only look for '/'. Example:
        // "C:\art\tree\leaf.png" gives nameWithFolder "C:/art/tree/leaf.png", dirPath
        // "C:/art/tree" and newFolderName "tree".
        String nameWithFolder = strings[0].replace("\\", "/");
        String dirPath = nameWithFolder.substring(0, nameWithFolder.lastIndexOf("/"));

        String newFolderName = dirPath.substring(dirPath.lastIndexOf("/") + 1);

        // find out entity type. If file ends with png, add as deco image. A folder with skeleton or effect data overrides this
        File[] files = new File(dirPath).listFiles();
        // The ".png" test only sets a starting type; the folder scan below replaces it, so a png
        // dropped from a folder holding skeleton or effect data is loaded as that kind instead.
        String entityType = "default";

        if (strings[0].endsWith(".png")) {
            entityType = "decorationImage";
        }
            // The first .json, .skel or .xml file in the listing decides the type, in the order
            // File.listFiles returns them. A non-png drop into a folder with none of these stays
            // "default".
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().endsWith(".json") || files[i].getAbsolutePath().endsWith(".skel")) {
                    entityType = "decorationAnimation";
                    break;
                } else if (files[i].getAbsolutePath().endsWith(".xml")) {
                    entityType = "decorationVFX";
                    break;
                }
            }

        switch (entityType) {
            case "decorationImage": {
                // Converts the mouse position to world coordinates through the 2D viewport; the
                // same unproject and getWorldCoOrdinate pair is used wherever the editor needs the
                // cursor in world space.
                Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                float x = Utility.getWorldCoOrdinateX(point.x);
                float y = Utility.getWorldCoOrdinateY(point.y);

                // check if entity with the name already exists.
                // if so, use an incrementing suffix 1,2,3..
                String name = nameWithFolder;
                // Keeps the entity name unique by appending a counter: if "C:/art/tree/leaf.png"
                // is taken it tries "C:/art/tree/leaf.png1", then "C:/art/tree/leaf.png2", until
                // entityNameTable has no entry for it.
                int index = 0;

                while (PolygonMap.entityNameTable.get(name) != null)
                    name = nameWithFolder + ++index;


                // Replaces the folder name with the file name, so a dropped image is keyed by
                // "leaf.png", not "tree", both in the texture table and in the texture attribute.
                newFolderName = nameWithFolder.substring(nameWithFolder.lastIndexOf("/") + 1);

                DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
                attributes.put("type", "decorationImage");
                attributes.put("name", name);
                attributes.put("position", "(" + x + "," + y + ",0)");
                attributes.put("rotation", "(0,0,0)");
                attributes.put("scale", "(1,1,1)");
                attributes.put("texture", newFolderName);

                // Prints the attribute map for debugging.
                attributes.printAll();

                // register the texture so the decoration image can use it
                PolygonMap.getInstance().textures.put(newFolderName, new Bitmap(nameWithFolder));

                Entity newEntity = PolygonMap.getInstance().createDecorationImage(attributes);

                // The grid step comes after create: the loop grows each cell listed in cellID by
                // one slot of decoEntityArray and stores the new entity in that last slot.
                newEntity.create();
                PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);

                for (int i = 0; i < newEntity.cellID.length; i++) {
                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
                }

                // dirPath is the full file path here, so duplicate passes it straight back to
                // onFileDropped and saveChanges copies it as a single file.
                EntityUpdatedData entityUpdatedData = new EntityUpdatedData(newEntity);
                entityUpdatedData.additionalInfoToWrite = ",type=decorationImage" + ",texture=" + newFolderName + ",hashCode=" + newEntity.hashCode();
                entityUpdatedData.dirPath = nameWithFolder; // save location of the entity in dictionary

                // add entity to dict
                dict.put(newEntity, entityUpdatedData);
                return newEntity;

            }

            case "decorationAnimation": {

                // Filled by the scan below; atlasName ends as the last .json or .skel path in the
                // listing, and its extension picks the loader format.
                String atlasName = null;
                String animationName = null;


                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().endsWith(".json"))
                        atlasName = files[i].getAbsolutePath();
                    else if (files[i].getAbsolutePath().endsWith(".skel"))
                        atlasName = files[i].getAbsolutePath();

                    // Path relative to the folder; the last file whose relative path lacks
                    // "skeleton" becomes textureName, which later names the entity, so a file like
                    // "1_ref.png" can be picked while skeleton.json and skeleton.png are not.
                    String filePath = files[i].getAbsolutePath().replace("\\", "/").replace(dirPath, "");

                    if (!filePath.contains("skeleton"))
                        textureName = files[i].getName();
                }

                // load the resources at this folder - this does add additional atlas/bitmap to the memory
                SkeletonResources skeletonResources;

                // The loader is told JSON or binary from atlasName's extension; a failure is
                // printed, reported in a dialog, and no entity is made.
                try {
                    skeletonResources = new SkeletonResources(dirPath, 1, atlasName.endsWith(".json"));
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                    return null;
                }

                // A throwaway SkeletonAnimation is built only to read the animation names offered
                // in the dialog.
                SkeletonAnimation skeletonAnimation = new SkeletonAnimation(null, skeletonResources);
                Array<Animation> animations = skeletonAnimation.skeletonAnimation.skeleton.getData().getAnimations();

                String[] animationNames = new String[animations.size];

                for (int i = 0; i < animationNames.length; i++) {
                    animationNames[i] = animations.get(i).getName();
                }

                // ask returns null on Cancel and an empty array when OK is pressed with nothing
                // chosen; both end the drop with no entity.
                String[] ans2 = ask(animationNames);

                if (ans2 == null || ans2.length == 0)
                    return null;

                // Of a contiguous selection the first chosen name is used; later ones are ignored.
                animationName = ans2[0];

                Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                float x = Utility.getWorldCoOrdinateX(point.x);
                float y = Utility.getWorldCoOrdinateY(point.y);

                // check if entity with the name already exists.
                // if so, use an incrementing suffix 1,2,3..
                String name = textureName;
                int index = 0;

                // The entity name comes from textureName, with the same counter suffix as for
                // images.
                while (PolygonMap.entityNameTable.get(name) != null)
                    name = textureName + ++index;

                DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
                attributes.put("type", "decorationAnimation");
                attributes.put("name", name);
                attributes.put("position", "(" + x + "," + y + ",0)");
                attributes.put("rotation", "(0,0,0)");
                attributes.put("scale", "(1,1,1)");
                attributes.put("texture", newFolderName);
                // The chosen animation goes into the entity's own attribute string as animToSet.
                attributes.put("attributes", "animToSet=" + animationName);

                attributes.printAll();

                // The loaded resources are stored under the folder name, the same value given as
                // the texture attribute.
                PolygonMap.getInstance().skeletonResourcesList.put(newFolderName, skeletonResources);
                Entity newEntity = PolygonMap.getInstance().createDecorationAnimation(attributes);
                newEntity.create();

                //here, add the entity's available cell to the collision grid.
                PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);
                // Animated decorations are appended to both decoEntityArray and decoAnimArray of
                // every cell listed in cellID.
                for (int i = 0; i < newEntity.cellID.length; i++) {
                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray, 1);

                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
                    PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray.length - 1] = newEntity;
                }
                EntityUpdatedData entityUpdatedData = new EntityUpdatedData(newEntity);

                entityUpdatedData.additionalInfoToWrite = ",type=decorationAnimation" + ",texture=" + newFolderName + ",animToSet=" + animationName + ",ref=" + textureName + ",hashCode=" + newEntity.hashCode();
                // dirPath is the folder here: duplicate appends "/any_name.png" so onFileDropped
                // recovers the folder, and saveChanges copies the whole folder.
                entityUpdatedData.dirPath = dirPath; // save location of the entity in dictionary

                // add entity to dict
                dict.put(newEntity, entityUpdatedData);

                return newEntity;

            }

            case "decorationVFX": {
                // For effects the entity name comes from the dropped file's own name.
                textureName = new File(nameWithFolder).getName();
                Entity newEntity = null;
                String animationName;

                // Particle effects are forced on while the effect loads; the saved value is put
                // back on the failure path and before the normal return.
                boolean prevLoadParticleEffects = Game.loadParticleEffects;
                Game.loadParticleEffects = true;


                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    Document doc = null;
                    String xmlString;

                    try {
                        // only effect names are read from the file, external entities are never loaded
                        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                        // The effect list is read from data.xml in the dropped file's folder,
                        // whatever file was dropped.
                        xmlString = LoadResources.loadFileAsString(dirPath + "/data.xml");
                        doc = dbFactory.newDocumentBuilder().parse(new StringBufferInputStream(xmlString));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If reading or parsing failed, doc is still null, so this lookup throws and
                    // the outer catch shows the error dialog and restores the flag.
                    NodeList effectsList = doc.getElementsByTagName("EFFECT");
                    NodeList folderList = doc.getElementsByTagName("FOLDER");
                    String[] animationNames = new String[effectsList.getLength()];

                    for (int i = 0; i < animationNames.length; i++) {
                        String effectName = ((Element) effectsList.item(i)).getAttribute("NAME");
                        // Every name uses the first FOLDER element. Example: FOLDER NAME "fx" with
                        // EFFECT names "spark" and "smoke" offers "fx/spark" and "fx/smoke".
                        String folderName = ((Element) folderList.item(0)).getAttribute("NAME");
                        animationNames[i] = folderName + "/" + effectName;
                    }

                    // A cancelled or empty choice throws here and ends in the outer catch, so no
                    // entity is made.
                    animationName = ask(animationNames)[0];

                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    float x = Utility.getWorldCoOrdinateX(point.x);
                    float y = Utility.getWorldCoOrdinateY(point.y);

                    // check if entity with the name already exists.
                    // if so, use an incrementing suffix 1,2,3..
                    String name = textureName;
                    int index = 0;

                    while (PolygonMap.entityNameTable.get(name) != null)
                        name = textureName + ++index;

                    DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
                    // The type attribute stays "decorationAnimation" for effects; the texture is
                    // the full folder path and the attribute string carries isTimelineFX=true.
                    attributes.put("type", "decorationAnimation");
                    attributes.put("name", name);
                    attributes.put("position", "(" + x + "," + y + ",0)");
                    attributes.put("rotation", "(0,0,0)");
                    attributes.put("scale", "(1,1,1)");
                    attributes.put("texture", dirPath);
                    attributes.put("attributes", "animToSet=" + animationName + ";isTimelineFX=true");

                    attributes.printAll();

                    // construct EntityMapInfo object from attributes
                    EntityMapInfo entityMapInfo = new EntityMapInfo();
                    // Unlike the other two types, the effect is built from an EntityMapInfo filled
                    // from the attribute map.
                    entityMapInfo.populateDataForDecoAnim(PolygonMap.getInstance(), attributes);

                    newEntity = PolygonMap.getInstance().createDecorationTimelineFX(entityMapInfo);
                    newEntity.create();

                    //here, add the entity's available cell to the collision grid.
                    PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);
                    for (int i = 0; i < newEntity.cellID.length; i++) {
                        PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                        PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray, 1);

                        PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
                        PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray.length - 1] = newEntity;
                    }

                } catch (Exception e) {
                    // A failure in reading, asking or creating lands here.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
                    Game.loadParticleEffects = prevLoadParticleEffects;
                    return null;
                }


                EntityUpdatedData entityUpdatedData = new EntityUpdatedData(newEntity);
                entityUpdatedData.additionalInfoToWrite = ",type=decorationAnimation" + ",texture=" + newFolderName + ",animToSet=" + animationName + ",ref=" + textureName + ",hashCode=" + newEntity.hashCode();
                // dict holds this same object, so the ",isTimelineFX=true" appended after dict.put
                // below is still part of what saveChanges writes.
                entityUpdatedData.dirPath = dirPath; // save location of the entity in dictionary

                // add entity to dict
                dict.put(newEntity, entityUpdatedData);

                // optional flag
                entityUpdatedData.additionalInfoToWrite = entityUpdatedData.additionalInfoToWrite + ",isTimelineFX=true";

                Game.loadParticleEffects = prevLoadParticleEffects;
                return newEntity;
            }

            // Reached when a non-png file is dropped into a folder with no .json, .skel or .xml
            // file.
            case "default":
                PlatformService.showMessageBox("Unknown", "Unknown entity type");
                return null;
        }

        return null;
    }

	/**
	 * Each scroll step changes the zoom by five percent of the current scale: amountX 1 multiplies
	 * it by 0.95, amountX -1 by 1.05 and amountX 2 by 0.90.
	 */
	public static void onMouseScroll(int amountX) {
        if (!controlShown) return;
        GameManager.camera2D.setCamScale(GameManager.camera2D.getScale() * ((100 - amountX * 5) / 100.0f));
    }

    /**
     * Mirrors a folder tree: directories are created as needed and each file goes through
     * copyFile, which records a failure in copyFailed instead of throwing.
     */
    public static void copyFolder(File src, File dest) {
        System.out.println("Copy folder " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());

        if (src.isDirectory()) {

            //if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdirs();
            }

            //list all the directory contents
            String files[] = src.list();

            // The recursion handles nested folders; a src that is not a directory falls to the
            // single-file copy.
            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder(srcFile, destFile);
            }
        } else {
            //if file, then copy it
            //Use bytes stream to support all file types
            copyFile(src, dest);
        }
    }

    /**
     * Cleared at the start of saveChanges and read at its end to choose the toast; copyFile sets
     * it, including when it runs inside copyFolder.
     */
    private static boolean copyFailed;

    /**
     * Copies in 1 KB chunks. Open, read and write errors are printed and set copyFailed, not
     * rethrown; the streams are closed and the destination may be left partial.
     */
    private static void copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            copyFailed = true;
            try {
                if (in != null)
                    in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows a list for picking values and returns the chosen ones, an empty array if OK is pressed
     * with none chosen, or null on Cancel. Off the Swing event thread it runs itself through
     * Response with invokeAndWait, blocking the caller until the dialog closes; an interruption or
     * failure there yields null.
     */
    public static String[] ask(String[] values) {
        // when on UI event dispatch thread, use swing to show the dialog. Otherwise use a runnable
        String[] ansOut = null;

        if (EventQueue.isDispatchThread()) {
            JPanel box = new JPanel();
            box.add(new JLabel("Select"));

            JList jlist = new JList(values);
            // Allows one contiguous run of items; callers use the first element of the result.
            jlist.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            box.add(new JScrollPane(jlist));

            // The modal dialog blocks until OK or Cancel.
            int result = JOptionPane.showConfirmDialog(null, box, "Select Animation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (result == JOptionPane.OK_OPTION) {
                int size = jlist.getSelectedValuesList().size();
                ansOut = new String[size];
                for (int i = 0; i < size; i++) {
                    ansOut[i] = (String) jlist.getSelectedValuesList().get(i);
                }
            } else {
                ansOut = null;
            }
        } else {
            // Open the Swing window from outside the UI thread using invokeAndWait()
            Response r = new Response(values);
            try {
                SwingUtilities.invokeAndWait(r);
                ansOut = r.getResponse();
            } catch (InterruptedException | InvocationTargetException interruptedException) {
                interruptedException.printStackTrace();
            }
        }

        return ansOut;

    }


    /**
     * Creates the editor on first use; later calls return the same object.
     */
    public static DebugEntityEditor getInstance() {
        if (instance == null)
            instance = new DebugEntityEditor();

        return instance;
    }

    /**
     * Sets parallax from depth for the three decoration kinds: |z| up to 20 gives 0, beyond that
     * the multiplier is -z/1000. Example: z 100 gives -0.1 and z -200 gives 0.2. Other entity
     * types are left unchanged.
     */
    public static void updateParallax(Entity entity) {
        if (entity instanceof DecorationImage) {
            DecorationImage _entity = (DecorationImage) entity;
            if (Math.abs(entity.position.z) > 20)
                _entity.parallaxMultiplier = -entity.position.z / 1000.0f;
            else _entity.parallaxMultiplier = 0;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon _entity = (DecorationPolygon) entity;
            if (Math.abs(entity.position.z) > 20)
                _entity.parallaxMultiplier = -entity.position.z / 1000.0f;
            else _entity.parallaxMultiplier = 0;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation _entity = (DecorationAnimation) entity;
            if (Math.abs(entity.position.z) > 20)
                _entity.parallaxMultiplier = -entity.position.z / 1000.0f;
            else _entity.parallaxMultiplier = 0;
        }
    }

    /**
     * F2 toggles the controls and the config view together; opening them also sets mode to
     * "SELECT", closing leaves mode as it was.
     */
    public static void showControls() {

        if (controlShown) {
            controlShown = false;
            DebugConfigView.showConfig = false;
        } else {
            controlShown = true;
            DebugConfigView.showConfig = true;
			mode = "SELECT";
        }
        Debug.print("show controls");
    }

    /**
     * The previous window is disposed before a new one is built on each call.
     */
    JFrame findFrame;

	/**
	 * Opens a name search window with suggestions; releasing Enter selects the entity whose name
	 * matches exactly.
	 */
	private void findEntity() {
        Debug.print("find entity");
        // findFrame is assigned inside the invokeLater task, so this disposes the window from the
        // previous call, if one was built.
        if (findFrame != null) findFrame.dispose();

        // The window is built on the Swing event thread; its key actions below also run there and
        // change selectedEntities and dict.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                findFrame = new JFrame();
                findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

                JTextField box = new JTextField(100); // 100 is the width
                // Each wordTyped call rebuilds the suggestion list from the names currently in
                // entityNameTable before handing the word to AutoSuggestor, so entities added
                // since the window opened are offered.
                JTextField name = new AutoSuggestor(box, findFrame, null, Color.WHITE.brighter(), Color.BLUE, Color.RED, 0.75f) {
                    @Override
                    boolean wordTyped(String typedWord) {
                        // Without a loaded map there are no names, and false is returned.
                        if (PolygonMap.getInstance() == null) return false;

                        java.util.ArrayList<String> words = new java.util.ArrayList<>();
                        Iterator iterator = PolygonMap.entityNameTable.getIterator();
                        while (iterator.moveNext()) {
                            if (((DictionaryKeyValue) PolygonMap.entityNameTable).get(iterator.currentElement()) != null) {
                                Entity entity = (Entity) ((DictionaryKeyValue) PolygonMap.entityNameTable).get(iterator.currentElement());
                                if (entity.name != null)
                                    words.add(entity.name);
                            }
                        }

                        setDictionary(words);
                        return super.wordTyped(typedWord);
                    }
                }.getTextField();

                // Enter and Escape are bound to key release, the true flag of getKeyStroke.
                name.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
                name.getActionMap().put("Enter released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {

                        // The selection is cleared first and the first entity whose name equals
                        // the trimmed text is selected; with no match the selection stays empty. A
                        // dict entry is added so the G, R and S keys can use the found entity.
                        String text = name.getText().trim();
                        selectedEntities.removeAllElements();

                        Iterator iterator = PolygonMap.entityNameTable.getIterator();
                        while (iterator.moveNext()) {

                            if (((DictionaryKeyValue) PolygonMap.entityNameTable).get(iterator.currentElement()) == null) continue;
                            Entity entity = (Entity) ((DictionaryKeyValue) PolygonMap.entityNameTable).get(iterator.currentElement());

                            if (entity.name != null && entity.name.equals(text)) {
                                selectedEntities.addElement(entity);
                                if (dict.get(entity) == null)
                                    dict.put(entity, new EntityUpdatedData(entity));

                                // disappear from focus
                                findFrame.setVisible(false);
                                break;
                            }
                        }
                    }
                });

                // Escape only hides the window; the next findEntity call disposes it.
                name.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
                name.getActionMap().put("Escape released", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        findFrame.setVisible(false);
                    }
                });

                JPanel panel = new JPanel();
                panel.add(new JLabel("Find"));
                panel.add(box);
                findFrame.add(panel);
                findFrame.pack();

                findFrame.requestFocus();

                Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                // Centres the window horizontally and puts its top edge half its own height below
                // the top of the screen.
                findFrame.setLocation(size.width / 2 - findFrame.getSize().width / 2, findFrame.getSize().height / 2);
                findFrame.setVisible(true);

            }
        });
    }

    /**
     * Sizes the button from its text plus 10 pixels and places it by screen fraction: xRatio 0.5
     * on a 1920-wide screen puts it at x 960.
     */
    private GUIObject createButton(String text, float xRatio, float yRatio) {
        int width = Bitmap.font.stringWidth(text) + 10;
        return GUIObject.getStringGUIObject(ID, text, (int) (GameManager.screenWidth * xRatio), (int) (GameManager.screenHeight * yRatio), width, Bitmap.font.stringHeight() + 10, 1);
    }

    /**
     * Runs each frame: a right-click opens the menu and ends the frame's work, Shift drags pan the
     * map, then the cursor motion since the last frame is applied to keyframes or entities
     * according to mode.
     */
    @Override
    public void update() {
        if (!controlShown) return;

        // open the right click menu
        if (!isShiftHeld() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {

            // Right-click without Shift opens the Swing menu, whose items call the same methods as
            // the matching hotkeys.
            showRightClickMenu();
            return;

        }

        if (lastTimeKeyPressed != -1) {
            PlatformService.currentTimeMillis();
        }

        // The rest needs a loaded map.
        if (PolygonMap.getInstance() == null) return;


        Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
        float x = Utility.getWorldCoOrdinateX(point.x);
        float y = Utility.getWorldCoOrdinateY(point.y);

        // The map offset moves by the difference between the pan start and the current cursor in
        // world space; viewPanStartWorldX stays -1 until a Shift+press, so holding Shift alone
        // does not pan.
        if (isShiftHeld() && PolygonMap.getInstance() != null) {
            if (viewPanStartWorldX != -1) {
                PolygonMap.getInstance().mapPositionInWorldCordinates.x += viewPanStartWorldX - x;
                PolygonMap.getInstance().mapPositionInWorldCordinates.y += viewPanStartWorldY - y;
            }
        }


        // Dragging keyframes: horizontal world motion becomes frames, truncated to int and clamped
        // to 0..1799. Example: frame 100 with the cursor 12.6 units right of the anchor becomes
        // 112. Moved keyframes are copied into editedDiamonds so they are saved and drawn red.
        if (editCinematic != null) {
            if (mode.equals("GRAB")) {
                Object[] diamonds = selectedDiamonds.get(editCinematic).getAllKeys();

                for (int i = 0; i < diamonds.length; i++) {
                    KeyFrame keyFrame = selectedDiamonds.get(editCinematic).get((String) diamonds[i]);
                    keyFrame.frameNumber = (int) (keyFrame.frameNumber + (x - grabStartWorldX));
                    keyFrame.frameNumber = (int) Utility.clamp(0, 1799, keyFrame.frameNumber);

                    editedDiamonds.get(editCinematic).put((String) diamonds[i], keyFrame);
                }

                // Only the x anchor is moved, since keyframes move along the timeline only.
                grabStartWorldX = x;
            }
        } else {

            switch (mode) {
                // Moves each selected entity by the cursor's step since the last frame, subject to
                // the lock flags, and calls entity.update after each change.
                case "GRAB": {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);
                        if (!isLockY && !isLockZ)
                            entity.position.x += x - grabStartWorldX;
                        if (!isLockX && !isLockZ)
                            entity.position.y += y - grabStartWorldY;

                        // A Z lock turns vertical cursor motion into depth: z 10 with the cursor
                        // 25 units higher gives 35, clamped to -1000..1000; drawOrder follows z
                        // and parallax is recomputed from it.
                        if (isLockZ) {
                            entity.position.z += y - grabStartWorldY;
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.drawOrder = entity.position.z;

                            updateParallax(entity);
                        }

                        entity.update();
                    }

                    grabStartWorldX = x;
                    grabStartWorldY = y;
                }
                break;
                // Angles come from atan2 with the x difference first, so they are measured from
                // the y axis; the change between the previous and current cursor angle around the
                // entity is added to its rotation. Example: the cursor going from straight above
                // the entity to straight right of it gives 0 then 90 degrees, adding 90.
                case "ROTATE": {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);

                        // get angle from centre of the mass c to position A and nextA
                        // do atan with C to A and C to nextA
                        float angle1 = (float) (180 * Math.atan2(x - entity.position.x, y - entity.position.y) / Math.PI);
                        float angle2 = (float) (180 * Math.atan2(grabStartWorldX - entity.position.x, grabStartWorldY - entity.position.y) / Math.PI);

                        entity.rotation += angle1 - angle2;
                        entity.update();
                    }

                    grabStartWorldX = x;
                    grabStartWorldY = y;
                }
                break;
                // The map offset is subtracted from both points of each distance and so cancels
                // out. grabStart stays where S put it, so delta is the cursor's distance from the
                // entity now minus its distance then, and it is added to the scale saved at S
                // rather than to the current one.
                case "SCALE": {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);

                        // get scale value from distances
                        float distC_A = Utility.getDistanceBetweenTwoPoints(entity.position.x - PolygonMap.getInstance().mapPositionInWorldCordinates.x, entity.position.y - PolygonMap.getInstance().mapPositionInWorldCordinates.y, x - PolygonMap.getInstance().mapPositionInWorldCordinates.x, y - PolygonMap.getInstance().mapPositionInWorldCordinates.y);
                        float distC_B = Utility.getDistanceBetweenTwoPoints(entity.position.x - PolygonMap.getInstance().mapPositionInWorldCordinates.x, entity.position.y - PolygonMap.getInstance().mapPositionInWorldCordinates.y, grabStartWorldX - PolygonMap.getInstance().mapPositionInWorldCordinates.x, grabStartWorldY - PolygonMap.getInstance().mapPositionInWorldCordinates.y);

                        float delta = -(distC_B - distC_A);

                        // Example: anchor 100 units from the entity and cursor now 150 away give
                        // delta 50, which adds 50/500 = 0.1, so a saved scale of 1 becomes 1.1 and
                        // a mirrored -1 becomes -1.1. A Y lock leaves the x scale alone here and
                        // an X lock leaves the y scale alone below.
                        if (!isLockY)
                            entity.setScale(dict.get(entity).lastScaleX + delta / 500.0f * Math.abs(entity.getScaleX()) / entity.getScaleX(), entity.getScaleY());

                        if (!isLockX)
                            entity.setScale(entity.getScaleX(), dict.get(entity).lastScaleY + delta / 500.0f * Math.abs(entity.getScaleY()) / entity.getScaleY());

                        entity.update();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draws either the cinematic timeline, while a cinematic is being edited, or entity icons and
     * gizmos, then the box-select rectangle or crosshair.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
        if (!controlShown) return;

        if (PolygonMap.getInstance() == null)
            return;

        Point mapPositionInWorldCordinates = PolygonMap.getInstance().mapPositionInWorldCordinates;

        if (editCinematic != null) {
            // Darkens the whole view with black at alpha 150 of 255 so the timeline stands out.
            Bitmap.fillColor(polygonSpriteBatch, -9999, -9999, 99999, 99999, 0, 0, 0, 150);    // screen dimmer

            // Timeline layout: xx is the left edge for names, keyframe centres sit at xx + 150 +
            // frameNumber, and each name row or timeline row adds half the string height plus 10
            // to yy, with 50 more after each actor. selectDiamonds and processBoxSelect repeat
            // this layout, so a change here has to be made there too.
            int xx = (int) getParallaxPos(editCinematic).x - animTimelineBitmap.getWidth() / 2 - 75;
            int yy = (int) getParallaxPos(editCinematic).y + 20;

            Bitmap.drawString(polygonSpriteBatch, editCinematic.name, xx + 150 + animTimelineBitmap.getWidth() / 2 - Bitmap.getStringWidth(editCinematic.name) - mapPositionInWorldCordinates.x, yy - Bitmap.getStringHeight() * 1.5f - animTimelineBitmap.getHeight() - mapPositionInWorldCordinates.y, 0, 255, 0, 255);
            Bitmap.drawBitmap(polygonSpriteBatch, animTimelineBitmap, xx + 150 - mapPositionInWorldCordinates.x, yy - animTimelineBitmap.getHeight() - mapPositionInWorldCordinates.y);

            for (int i = 0; i < editCinematic.actors.size(); i++) {
                Entity actor = editCinematic.actors.elementAt(i);

                // draw name
                float offsetDown = 5;
                float leftMargin = 20;
                String actorTitle = actor.name;

                Bitmap.drawString(polygonSpriteBatch, actorTitle, xx - mapPositionInWorldCordinates.x, yy - mapPositionInWorldCordinates.y - offsetDown, 255, 255, 255, 255, 0.5f);
                yy += Bitmap.getStringHeight() * 0.5f + 10;

                // Each actor keeps one timeline manager per cinematic, looked up by the
                // cinematic's UID.
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(editCinematic.getUID());

                for (int j = 0; j < entityTimeLineManager.timeLineList.size(); j++) {
                    CinematicTimeLine timeLine = entityTimeLineManager.timeLineList.elementAt(j);

                    String timeLineTitle = "" + timeLine.timeLineType;

                    Bitmap.drawString(polygonSpriteBatch, timeLineTitle, xx + leftMargin - mapPositionInWorldCordinates.x, yy - mapPositionInWorldCordinates.y - offsetDown, 255, 255, 255, 255, 0.5f);
                    Bitmap.drawLine(polygonSpriteBatch, xx + leftMargin - mapPositionInWorldCordinates.x, yy - mapPositionInWorldCordinates.y + Bitmap.getStringHeight() - 12, xx + animTimelineBitmap.getWidth() + 150 - mapPositionInWorldCordinates.x, yy - mapPositionInWorldCordinates.y + Bitmap.getStringHeight() - 12, 2, 128, 128, 128, 100);

                    for (int k = 0; k < timeLine.keyFramesList.length; k++) {
                        KeyFrame keyFrame = timeLine.keyFramesList[k];

                        Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                        Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                        float x = Utility.getWorldCoOrdinateX(point.x);
                        float y = Utility.getWorldCoOrdinateY(point.y);

                        // A diamond is highlighted when the cursor is inside its image box or its
                        // "i,j,k" key is selected. Example: xx 500 and frame 30 put its centre at
                        // x 680, with the box reaching half the image size to each side.
                        if (x >= (xx + 150) + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 && x <= (xx + 150) + keyFrame.frameNumber + animDiamondBitmap.getWidth() / 2 && y >= yy - animDiamondBitmap.getHeight() / 2 && y <= yy + animDiamondBitmap.getHeight() / 2
                                || selectedDiamonds.get(editCinematic).get(i + "," + j + "," + k) != null) {
                            // highlight selected anim_diamond
                            Bitmap.drawBitmap(polygonSpriteBatch, animDiamondBitmap, (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x), (int) (yy - animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), 255, 255, 0, 255);
                            Bitmap.drawString(polygonSpriteBatch, "" + keyFrame.frameNumber, (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x), (int) (yy + animDiamondBitmap.getHeight() - mapPositionInWorldCordinates.y), 255, 255, 0, 255, 0.4f);
                        } else {
                            // When neither hovered nor selected: red if edited, faint white
                            // otherwise.
                            if (editedDiamonds.get(editCinematic).get(i + "," + j + "," + k) != null)
                                Bitmap.drawBitmap(polygonSpriteBatch, animDiamondBitmap, (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x), (int) (yy - animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), 255, 0, 0, 255);
                            else
                                Bitmap.drawBitmap(polygonSpriteBatch, animDiamondBitmap, (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x), (int) (yy - animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), 255, 255, 255, 100);
                        }


                        // Audio keyframes also show the sound's length as a green line: a 2500 ms
                        // sound is 2.5 s, drawn as 150 frames at 60 per second, with its end frame
                        // as text. Keyframes with no loaded sound skip this.
                        if (timeLine.timeLineType == CinematicTimeLine.TimeLineType.AUDIO) {
                            Sound sound = keyFrame.soundToPlay.get(keyFrame.soundName);
                            if (sound == null) continue;

                            float durationInSeconds = sound.getDuration() / 1000.0f;

                            // draw a line corresponding to sound duration
                            int endTime = (int) (durationInSeconds * 60);

                            Bitmap.drawLine(polygonSpriteBatch, (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x), (int) (yy + animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x) + endTime, (int) (yy + animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), 1, 0, 255, 0, 255);
                            Bitmap.drawString(polygonSpriteBatch, "" + (keyFrame.frameNumber + endTime), (int) (xx + 150 + keyFrame.frameNumber - animDiamondBitmap.getWidth() / 2 - mapPositionInWorldCordinates.x) + endTime, (int) (yy + animDiamondBitmap.getHeight() / 2 - mapPositionInWorldCordinates.y), 0, 255, 0, 255, 0.4f);

                        }
                    }
                    yy += Bitmap.getStringHeight() * 0.5f + 10;
                }
                yy += 50;
            }
        } else {
            // Map entities plus every cinematic in CinematicManager are drawn, so cinematics get
            // icons and can be clicked; selectEntity builds the same list.
            ArrayList<Entity> entitesToBeDrawn = PolygonMap.getInstance().entitesToBeDrawn;
            ArrayList<Entity> totalEntitiesToDraw = new ArrayList<>();

            // first add all normal entities
            for (int i = 0; i < entitesToBeDrawn.size(); i++) {
                totalEntitiesToDraw.addElement(entitesToBeDrawn.elementAt(i));
            }

            // now add cinematic entities
            Object[] cinematicEntities = CinematicManager.cinematicList.getAllValues();
            for (int i = 0; i < cinematicEntities.length; i++) {
                totalEntitiesToDraw.addElement((Entity) cinematicEntities[i]);
            }

            for (int i = 0; i < totalEntitiesToDraw.size(); i++) {
                Entity entity = totalEntitiesToDraw.elementAt(i);
                Point position = getParallaxPos(entity);

                float x = position.x;
                float y = position.y;

                // Selected entities get the gizmo for the current mode, with a line to the cursor
                // in ROTATE and SCALE, or the yellow type icon in other modes, plus their name.
                if (selectedEntities.contains(entity)) {
                    if (mode.equals("GRAB")) {
                        Bitmap.drawBitmap(polygonSpriteBatch, gizmoMove, (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - 15), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15), 255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawBitmap(polygonSpriteBatch, gizmoRotate, (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - 15), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15), 255, 255, 0, 255);
                        drawLineToCursor(polygonSpriteBatch, x, y, mapPositionInWorldCordinates);
                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawBitmap(polygonSpriteBatch, gizmoScale, (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - 15), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15), 255, 255, 0, 255);
                        drawLineToCursor(polygonSpriteBatch, x, y, mapPositionInWorldCordinates);
                    } else {
                        Bitmap.drawBitmap(polygonSpriteBatch, getBitmapIconBasedOnEntityType(entity), (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - getBitmapIconBasedOnEntityType(entity).getWidth() / 2), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - getBitmapIconBasedOnEntityType(entity).getHeight() / 2), 255, 255, 0, 255);
                    }

                    Bitmap.drawString(polygonSpriteBatch, entity.name, (int) (x - mapPositionInWorldCordinates.x - 15), (int) (y - mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f), ColorRGBA.Yellow);

                    // With exactly one entity selected, its dict text, class name, current
                    // animation state and a yellow outline are shown as well.
                    if (selectedEntities.size() == 1) {
                        if (dict.get(entity) != null) {
                            String data = dict.get(entity).toString();
                            Bitmap.drawString(polygonSpriteBatch, data, (int) (x - mapPositionInWorldCordinates.x - 15), (int) (y - mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f) + 50, ColorRGBA.Yellow);
                        }

                        Bitmap.drawString(polygonSpriteBatch, "entityType: " + entity.getClass().getSimpleName(), (int) (x - mapPositionInWorldCordinates.x - 15), (int) (y - mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f) + 100, ColorRGBA.Yellow);
                        if (entity.animation != null && entity.animation.skeletonAnimation != null) {
                            Bitmap.drawString(polygonSpriteBatch, "anim: " + PlatformService.getString(entity.animation.currentState), (int) (x - mapPositionInWorldCordinates.x - 15), (int) (y - mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f) + 150, ColorRGBA.Yellow);
                        }

                        drawOutlines(polygonSpriteBatch, mapPositionInWorldCordinates, entity, ColorRGBA.Yellow);
                    }

                    // highlighter lines
                    if (isLockX) {
                        // Guide line for the active lock: red and horizontal at the entity's y for
                        // X, green and vertical at its x for Y, blue from the entity for Z.
                        Bitmap.drawLine(polygonSpriteBatch, -1000, y - mapPositionInWorldCordinates.y, 2000, y - mapPositionInWorldCordinates.y, 1, 255, 0, 0, 255);
                    } else if (isLockY) {
                        Bitmap.drawLine(polygonSpriteBatch, x - mapPositionInWorldCordinates.x, -1000, x - mapPositionInWorldCordinates.x, 2000, 1, 0, 255, 0, 255);
                    } else if (isLockZ) {
                        Bitmap.drawLine(polygonSpriteBatch, x - mapPositionInWorldCordinates.x, y - mapPositionInWorldCordinates.y, 0, 1080, 1, 0, 0, 255, 255);
                    }

                } else if (mode.equals("SELECT")) {
                    // Unselected entities are drawn only in SELECT mode: bright with the name when
                    // the cursor is within 15 units of the icon centre, red when dict or
                    // editedDiamonds hold changes for them, faint otherwise.
                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    float _x = Utility.getWorldCoOrdinateX(point.x);
                    float _y = Utility.getWorldCoOrdinateY(point.y);

                    Point entityPos = getParallaxPos(entity);

                    // mouse hovers over the entity icon
                    if (_x >= entityPos.x - 15 && _x <= entityPos.x + 15 && _y >= entityPos.y - 15 && _y <= entityPos.y + 15) {
                        // The hover outline is drawn only when no box select is running and the
                        // anchor is not -1.
                        if (!isBoxSelect && grabStartWorldX != -1) drawOutlines(polygonSpriteBatch, mapPositionInWorldCordinates, entity, ColorRGBA.White);
                        Bitmap.drawBitmap(polygonSpriteBatch, getBitmapIconBasedOnEntityType(entity), (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - getBitmapIconBasedOnEntityType(entity).getWidth() / 2), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - getBitmapIconBasedOnEntityType(entity).getHeight() / 2), 255, 255, 255, 255);
                        Bitmap.drawString(polygonSpriteBatch, "" + entity.name, (int) (x - mapPositionInWorldCordinates.x - 15), (int) (y - mapPositionInWorldCordinates.y - gizmoMove.getHeight() + 15 + gizmoMove.getHeight() * 1.5f), ColorRGBA.Yellow);
                    } else if (dict.get(entity) != null && !dict.get(entity).isZero() || editedDiamonds.get(entity) != null && editedDiamonds.get(entity).size() > 0)
                        Bitmap.drawBitmap(polygonSpriteBatch, getBitmapIconBasedOnEntityType(entity), (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - getBitmapIconBasedOnEntityType(entity).getWidth() / 2), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - getBitmapIconBasedOnEntityType(entity).getHeight() / 2), 255, 0, 0, 255);
                    else
                        Bitmap.drawBitmap(polygonSpriteBatch, getBitmapIconBasedOnEntityType(entity), (int) (x - PolygonMap.getInstance().mapPositionInWorldCordinates.x - getBitmapIconBasedOnEntityType(entity).getWidth() / 2), (int) (y - PolygonMap.getInstance().mapPositionInWorldCordinates.y - getBitmapIconBasedOnEntityType(entity).getHeight() / 2), 255, 255, 255, 100);
                }
            }
        }

        // draw selection box
        if (isBoxSelect) {
            Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
            float _x = Utility.getWorldCoOrdinateX(point.x);
            float _y = Utility.getWorldCoOrdinateY(point.y);

            // Once the first corner is set, a translucent rectangle is filled from it to the
            // cursor, with negative width or height when dragging left or down; before the press,
            // a crosshair follows the cursor.
            if (grabStartWorldX != -1)
                Bitmap.fillColor(polygonSpriteBatch, grabStartWorldX - PolygonMap.getInstance().mapPositionInWorldCordinates.x, grabStartWorldY - PolygonMap.getInstance().mapPositionInWorldCordinates.y, _x - grabStartWorldX, _y - grabStartWorldY, 0x39, 0xF7, 0x17, (int) (200 * 0.5f));
            else {
                Bitmap.drawLine(polygonSpriteBatch, -9999, _y - mapPositionInWorldCordinates.y, 9999, _y - mapPositionInWorldCordinates.y, 5, 0x39, 0xF7, 0x17, 255);
                Bitmap.drawLine(polygonSpriteBatch, _x - mapPositionInWorldCordinates.x, -9999, _x - mapPositionInWorldCordinates.x, 9999, 5, 0x39, 0xF7, 0x17, 255);
            }
        }
    }

    /**
     * Draws a black 3-pixel line from the entity's parallax position to the cursor, passing the
     * map offset along with the two world points.
     */
    private void drawLineToCursor(PolygonSpriteBatch polygonSpriteBatch, float x, float y, Point mapPositionInWorldCordinates) {
        Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
        float x_ = Utility.getWorldCoOrdinateX(point.x);
        float y_ = Utility.getWorldCoOrdinateY(point.y);
        Bitmap.drawLine(polygonSpriteBatch, x, y, x_, y_, 3, 0, 0, 0, 255, mapPositionInWorldCordinates);
    }

    /**
     * Cinematics get their own icon; other entities get the generic one.
     */
    Bitmap getBitmapIconBasedOnEntityType(Entity entity) {
        if (entity instanceof Cinematic)
            return cinematicIcon;
        else
            return entityIcon;
    }

    // only draws for two dimensions
    public void drawOutlines(PolygonSpriteBatch polygonSpriteBatch, Point mapPositionInWorldCordinates, Entity entity, ColorRGBA color) {
        Point entityPos = getParallaxPos(entity);
        Point dimensions = getEntityDimensions(entity);

        // A box centred on the parallax position: an entity at x 400 that is 100 wide spans 350 to
        // 450.
        float left = entityPos.x - dimensions.x / 2;
        float right = entityPos.x + dimensions.x / 2;
        float bottom = entityPos.y - dimensions.y / 2;
        float top = entityPos.y + dimensions.y / 2;

        Bitmap.drawPolygon(polygonSpriteBatch, new float[]{left, bottom, right, bottom, right, top, left, top}, 3, 4, color.R, color.G, color.B, color.A, -mapPositionInWorldCordinates.x, -mapPositionInWorldCordinates.y);

    }

    /**
     * Returns where a decoration appears after parallax: position + (camera centre - position) *
     * multiplier, with a locked axis using 0. Example: camera centre x 1000, position 600 and
     * multiplier 0.1 give 640. Other entities return their plain position.
     */
    public Point getParallaxPos(Entity entity) {
        Point offset = new Point(entity.position.x, entity.position.y);
        if (entity instanceof DecorationImage) {
            DecorationImage deco = (DecorationImage) entity;

            offset.x = (CameraController.getCameraCenterX() - deco.position.x) * (deco.lockX ? 0 : deco.parallaxMultiplier);
            offset.y = (CameraController.getCameraCenterY() - deco.position.y) * (deco.lockY ? 0 : deco.parallaxMultiplier);

            offset.x += deco.position.x;
            offset.y += deco.position.y;

        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon deco = (DecorationPolygon) entity;

            offset.x = (CameraController.getCameraCenterX() - deco.position.x) * (deco.lockX ? 0 : deco.parallaxMultiplier);
            offset.y = (CameraController.getCameraCenterY() - deco.position.y) * (deco.lockY ? 0 : deco.parallaxMultiplier);

            offset.x += deco.position.x;
            offset.y += deco.position.y;

        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation deco = (DecorationAnimation) entity;

            offset.x = (CameraController.getCameraCenterX() - deco.position.x) * (deco.lockX ? 0 : deco.parallaxMultiplier);
            offset.y = (CameraController.getCameraCenterY() - deco.position.y) * (deco.lockY ? 0 : deco.parallaxMultiplier);

            offset.x += deco.position.x;
            offset.y += deco.position.y;
        }

        return offset;
    }

    /**
     * Decoration images use their bitmap size, polygons their bounds and animations the animation
     * size; other entities fall back to their left, right, top and bottom fields.
     */
    public Point getEntityDimensions(Entity entity) {
        Point dimensions = null;
        if (entity instanceof DecorationImage) {
            DecorationImage deco = (DecorationImage) entity;

            dimensions = new Point(deco.bitmap.getWidth(), deco.bitmap.getHeight());

        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon deco = (DecorationPolygon) entity;
            dimensions = new Point(deco.bounds[2] - deco.bounds[0], deco.bounds[3] - deco.bounds[1]);

        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation deco = (DecorationAnimation) entity;
            dimensions = new Point(deco.animation.getWidth(), deco.animation.getHeight());
        } else {
            dimensions = new Point(entity.right - entity.left, entity.bottom - entity.top);
        }

        return dimensions;
    }

    /**
     * Screen-space text: mode, last selected name, and help or hint; nothing while a cinematic is
     * being edited.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (!controlShown) return;
        if (editCinematic != null) return;

        Bitmap.drawString(polygonSpriteBatch, "MODE: " + mode, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.85f, ColorRGBA.Yellow, 0.5f);

        if (selectedEntities.size() > 0) {
            Entity lastEntity = selectedEntities.elementAt(selectedEntities.size() - 1);
            Bitmap.drawString(polygonSpriteBatch, lastEntity.name, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.9f, ColorRGBA.Yellow, 0.5f);
        }

        if (showHelp) {
            // Help lines start 100 pixels in and 100 down, spaced one and a half string heights
            // apart.
            int lineHeight = (int) (Bitmap.getStringHeight() * 1.5f);
            int marginY = 100;
            int marginX = 100;

            Bitmap.drawString(polygonSpriteBatch, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", marginX, marginY, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", marginX, marginY + lineHeight, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "3. Draw order change - Hotkeys: [, ], G-Z", marginX, marginY + lineHeight * 2, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", marginX, marginY + lineHeight * 3, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "5. Multiple object selection - Hotkeys: Hold Shift", marginX, marginY + lineHeight * 4, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "6. Box select - Hotkeys: B + Mouse Drag", marginX, marginY + lineHeight * 5, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "7. Right click - more options", marginX, marginY + lineHeight * 6, ColorRGBA.Green);
            Bitmap.drawString(polygonSpriteBatch, "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W", marginX, marginY + lineHeight * 7, ColorRGBA.Green);


            Bitmap.drawString(polygonSpriteBatch, "Press f1 to dismiss help", GameManager.screenWidth / 2 - Bitmap.getStringWidth("Press f1 to dismiss help") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getStringHeight() * 2, ColorRGBA.Yellow, 0.5f);
        } else {
            Bitmap.drawString(polygonSpriteBatch, "Cinematic edit support added, press f1 to see", GameManager.screenWidth / 2 - Bitmap.getStringWidth("Cinematic edit support added, press f1 to see") / 2 * 0.5f, GameManager.screenHeight - Bitmap.getStringHeight() * 2, ColorRGBA.Yellow, 0.5f);
        }
    }

    /**
     * Either Shift key counts; the Ctrl and Alt checks below work the same way.
     */
    boolean isShiftHeld() {
        return Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
    }

    boolean isCtrlHeld() {
        return Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT);
    }

    boolean isAltHeld() {
        return Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT);
    }

    /**
     * Checks run in order and several return early: F2, then the controls gate, then Ctrl+S,
     * Ctrl+F, Ctrl+Z, Alt+E and Alt+W ahead of plain S, Z and E, so the modifier forms win. A
     * phase of -99 skips the mode-entry branch and the typed-value paths for X, Y and Z.
     */
    @Override
    public void keyPressed(int keyCode, int phase) {
        // F2 works even with the controls hidden: it activates this view, toggles the controls and
        // flips the decorator view's activation.
        if (keyCode == Input.Keys.F2) {
            DebugEntityEditor.getInstance().activate(null);
            showControls();

            if (DebugDecorator.getInstance().isActivated)
                DebugDecorator.getInstance().deactivate(null);
            else
                DebugDecorator.getInstance().activate(null);
            return;
        }

        if (!controlShown) return;

        // F1 toggles help; processing then goes on to the later checks.
        if (keyCode == Input.Keys.F1) {
            showHelp = !showHelp;
        }

        // clear selection
        if (keyCode == Input.Keys.A) {
            // A clears the selection without touching dict.
            selectedEntities.removeAllElements();
        }

        // Enter ends a transform keeping the current values, clears the locks and finishes a
        // pending box select; mode is already "SELECT" when the switch below runs.
        if (keyCode == Input.Keys.ENTER) {
            mode = "SELECT";

            // remove lock line
            isLockZ = false;
            isLockY = false;
            isLockX = false;

            if (isBoxSelect)
                processBoxSelect();
        }

        // Ctrl+S saves and returns before the S branch below can start scaling.
        if (keyCode == Input.Keys.S && isCtrlHeld()) {
            saveChanges();
            return;
        }

        if (keyCode == Input.Keys.F && isCtrlHeld()) {
            findEntity();
            return;

        }

        // Ctrl+Z reverts the selection and returns before Z can set a depth lock.
        if (keyCode == Input.Keys.Z && isCtrlHeld()) {
            revertSelectedEntities();
            return;
        }

        // Alt+E edits the last selected entity if it is a cinematic; editCinematic ignores other
        // types.
        if (keyCode == Input.Keys.E && isAltHeld()) {
            if (selectedEntities.size() > 0) {
                Entity entity = selectedEntities.elementAt(selectedEntities.size() - 1);
                editCinematic(entity);
            }

            return;
        }

        // Alt+W ends cinematic editing, has the cinematic recount its frames after the moves, and
        // returns to SELECT.
        if (keyCode == Input.Keys.W && isAltHeld()) {
            if (editCinematic != null) {
                editCinematic.recalcMaxFramesCount();
                editCinematic = null;
                mode = "SELECT";
            }

            return;
        }

        // Plain E toggles the activation of each selected cinematic.
        if (keyCode == Input.Keys.E) {
            for (int i = 0; i < selectedEntities.size(); i++) {
                Entity entity = selectedEntities.elementAt(i);
                if (entity instanceof Cinematic) {
                    Cinematic cinematic = ((Cinematic) entity);
                    if (cinematic.isActivated)
                        cinematic.deactivate();
                    else
                        cinematic.activate();
                }
            }

            return;
        }


        // Moves the map offset so the last selected entity sits at the screen centre: an entity at
        // x 2000 on a 1920-wide screen sets the offset x to 1040.
        if (keyCode == Input.Keys.PERIOD) {
            if (selectedEntities.size() > 0) {
                Entity lastEntity = selectedEntities.elementAt(selectedEntities.size() - 1);

                // center camera to this entity
                PolygonMap.getInstance().mapPositionInWorldCordinates.x = lastEntity.position.x - GameManager.screenWidth / 2;
                PolygonMap.getInstance().mapPositionInWorldCordinates.y = lastEntity.position.y - GameManager.screenHeight / 2;
            }
            return;
        }


        // Records the press time and key for presses with a phase other than -99.
        if (phase != -99) {
			
			// time keyCode has started being pressed
            lastTimeKeyPressed = PlatformService.currentTimeMillis();
            lastKeyID = keyCode;

        }

        if (phase != -99) {
            // G enters GRAB only when something is selected. The anchor is set to the cursor and
            // each entity's values are saved with recordLastCommitValues so Escape can restore
            // them, which needs a dict entry per entity.
            if (keyCode == Input.Keys.G) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    
					mode = "GRAB";
                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());

                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    grabStartWorldX = Utility.getWorldCoOrdinateX(point.x);
                    grabStartWorldY = Utility.getWorldCoOrdinateY(point.y);

                    dict.get(entity).recordLastCommitValues();

                    // remove lock line
                    isLockY = false;
                    isLockX = false;
                }

                // Hides the debug grid while grabbing.
                Debug.showGrid = false;

            } else if (keyCode == Input.Keys.LEFT_BRACKET) {
                // move back in draw order
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    // The bracket keys step depth by 1 within -1000..1000, keep drawOrder equal to
                    // it and recompute parallax.
                    entity.position.z -= 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;

                    updateParallax(entity);
                }
            } else if (keyCode == Input.Keys.RIGHT_BRACKET) {
                // move forward in draw order
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    entity.position.z += 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;

                    updateParallax(entity);
                }
            } else if (phase != -99 && keyCode == Input.Keys.R && !mode.equals("ROTATE")) {
                // R starts ROTATE only from another mode; in ROTATE it reaches the switch below,
                // which asks for a typed angle. The return keeps this press from also reaching
                // that switch.
                if (selectedEntities.size() > 0) {
                    Entity entity = selectedEntities.elementAt(0);

                    mode = "ROTATE";
                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    grabStartWorldX = Utility.getWorldCoOrdinateX(point.x);
                    grabStartWorldY = Utility.getWorldCoOrdinateY(point.y);

                    for (int i = 0; i < selectedEntities.size(); i++)
                        dict.get(selectedEntities.elementAt(i)).recordLastCommitValues();

                    // remove lock line
                    isLockY = false;
                    isLockX = false;

                    return;
                }
            } else if (keyCode == Input.Keys.S) {
                // S starts SCALE, saving each entity's values; update's SCALE case measures from
                // this anchor for the whole operation.
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    mode = "SCALE";
                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    grabStartWorldX = Utility.getWorldCoOrdinateX(point.x);
                    grabStartWorldY = Utility.getWorldCoOrdinateY(point.y);

                    dict.get(entity).recordLastCommitValues();

                    // remove lock line
                    isLockY = false;
                    isLockX = false;
                }
            } else if (keyCode == Input.Keys.C) {
				// tint color
				showTintColor();
                // C opens the tint picker and also turns off collision and path drawing.
                Debug.showCollisionsAndPath = false;
            } else if (keyCode == Input.Keys.P) {
				// show properties
				showEntityProperties();
                // P opens the attribute editor and also turns off the relation view.
                DebugEntityRelation.showRelation = false;
            } else if (keyCode == Input.Keys.D && isShiftHeld()) {
				// duplicate entities
				showDuplicateEntity(phase);
                // Shift+D duplicates and starts a grab on the copies; the return skips the switch.
                return;
            }
        }

        switch (mode) {
            case "GRAB":
                // In GRAB the arrows nudge by one unit; left and right move the selected keyframes
                // by one frame instead while a cinematic is being edited.
                if (keyCode == Input.Keys.LEFT) {
                    if (editCinematic != null) {
                        Object[] keyFrameArray = selectedDiamonds.get(editCinematic).getAllValues();
                        for (int i = 0; i < keyFrameArray.length; i++)
                            ((KeyFrame) keyFrameArray[i]).frameNumber -= 1;
                    } else
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.elementAt(i);

                            entity.position.x -= 1;
                        }
                } else if (keyCode == Input.Keys.RIGHT) {
                    if (editCinematic != null) {
                        Object[] keyFrameArray = selectedDiamonds.get(editCinematic).getAllValues();
                        for (int i = 0; i < keyFrameArray.length; i++)
                            ((KeyFrame) keyFrameArray[i]).frameNumber += 1;
                    } else
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.elementAt(i);

                            entity.position.x += 1;
                        }
                } else if (keyCode == Input.Keys.UP) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);

                        entity.position.y -= 1;
                    }
                } else if (keyCode == Input.Keys.DOWN) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);

                        entity.position.y += 1;
                    }
                } else if (keyCode == Input.Keys.ESCAPE) {
                    // Escape restores the values saved when the operation started and returns to
                    // SELECT.
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);
                        mode = "SELECT";

                        // remove lock line
                        isLockY = false;
                        isLockX = false;
                        isLockZ = false;


                        dict.get(entity).revertThisOperationValue();
                    }

                } else if (keyCode == Input.Keys.X && phase != -99) {
                    // The first X press locks the x axis; a second press asks for an exact x per
                    // entity and then simulates Enter, which ends the grab. The loop was entered
                    // before the mode changed, so the prompt still appears for each selected
                    // entity. Y and Z below follow the same pattern.
                    if (isLockX) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.elementAt(i);
                            entity.position.x = getParameterInputValue("Enter x: " + entity.name, entity.position.x);

                            keyPressed(Input.Keys.ENTER, phase);
                        }
                    } else {
                        isLockX = true;

                        // remove other lock line
                        isLockY = false;
                        isLockZ = false;
                    }
                } else if (keyCode == Input.Keys.Y && phase != -99) {
                    if (isLockY) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.elementAt(i);
                            entity.position.y = getParameterInputValue("Enter y: " + entity.name, entity.position.y);

                            keyPressed(Input.Keys.ENTER, phase);
                        }
                    } else {
                        isLockY = true;

                        // remove other lock line
                        isLockX = false;
                        isLockZ = false;
                    }
                } else if (keyCode == Input.Keys.Z && phase != -99) {
                    // A typed depth is clamped to -1000..1000 and drives drawOrder and parallax
                    // like the bracket keys.
                    if (isLockZ) {
                        for (int i = 0; i < selectedEntities.size(); i++) {
                            Entity entity = selectedEntities.elementAt(i);
                            entity.position.z = getParameterInputValue("Enter z: " + entity.name, entity.position.z);
                            entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                            entity.drawOrder = entity.position.z;

                            updateParallax(entity);

                            keyPressed(Input.Keys.ENTER, phase);
                        }
                    } else {
                        isLockX = false;

                        // remove other lock line
                        isLockY = false;
                        isLockZ = true;
                    }
                }
                break;
            case "ROTATE":
            // In ROTATE, right and up turn by -1 degree, left and down by +1.
            if (keyCode == Input.Keys.RIGHT) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.rotation -= 1;
                }
            } else if (keyCode == Input.Keys.LEFT) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.rotation += 1;
                }
            } else if (keyCode == Input.Keys.UP) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.rotation -= 1;
                }
            } else if (keyCode == Input.Keys.DOWN) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.rotation += 1;
                }
            } else if (keyCode == Input.Keys.ESCAPE) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    mode = "SELECT";

                    // remove lock line
                    isLockY = false;
                    isLockX = false;
                    isLockZ = false;

                    dict.get(entity).revertThisOperationValue();
                }
            } else if (keyCode == Input.Keys.ENTER) {
                mode = "SELECT";

                // remove lock line
                isLockY = false;
                isLockX = false;
                isLockZ = false;
            } else if (keyCode == Input.Keys.R) {
                // R pressed again in ROTATE asks for an exact rotation per entity, then simulates
                // Enter.
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.rotation = getParameterInputValue("Enter rotation: " + entity.name, entity.rotation);

                    // now return to select mode
                    keyPressed(Input.Keys.ENTER, phase);
                }
            }
            break;

            case "SCALE":

            // Each arrow step is also saved with recordLastCommitValues, because mouse scaling in
            // update adds to the saved scale; without it the next mouse move would drop the nudge.
            if (keyCode == Input.Keys.LEFT) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    entity.setScale(entity.getScaleX() - 0.01f, entity.getScaleY());
                    dict.get(entity).recordLastCommitValues();
                }
            } else if (keyCode == Input.Keys.RIGHT) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    entity.setScale(entity.getScaleX() + 0.01f, entity.getScaleY());
                    dict.get(entity).recordLastCommitValues();
                }
            } else if (keyCode == Input.Keys.UP) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.setScale(entity.getScaleX(), entity.getScaleY() + 0.01f);
                    dict.get(entity).recordLastCommitValues();
                }
            } else if (keyCode == Input.Keys.DOWN) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);

                    entity.setScale(entity.getScaleX(), entity.getScaleY() - 0.01f);
                    dict.get(entity).recordLastCommitValues();
                }
            } else if (keyCode == Input.Keys.ESCAPE) {
                for (int i = 0; i < selectedEntities.size(); i++) {
                    Entity entity = selectedEntities.elementAt(i);
                    mode = "SELECT";

                    // remove lock line
                    isLockY = false;
                    isLockX = false;
                    isLockZ = false;


                    dict.get(entity).revertThisOperationValue();
                }
            } else if (keyCode == Input.Keys.ENTER) {
                mode = "SELECT";

                // remove lock line
                isLockY = false;
                isLockX = false;
                isLockZ = false;
            } else if (keyCode == Input.Keys.X && phase != -99) {
                // Same two-press pattern as in GRAB: the first press locks, the second asks for an
                // exact scale.
                if (isLockX) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);
                        entity.setScale(getParameterInputValue("Enter scale x: " + entity.name, entity.getScaleX()), entity.getScaleY());

                        // now return to select mode
                        keyPressed(Input.Keys.ENTER, phase);
                    }
                } else {
                    isLockX = true;

                    // remove other lock line
                    isLockY = false;
                    isLockZ = false;
                }
            } else if (keyCode == Input.Keys.Y && phase != -99) {
                if (isLockY) {
                    for (int i = 0; i < selectedEntities.size(); i++) {
                        Entity entity = selectedEntities.elementAt(i);
                        entity.setScale(entity.getScaleX(), getParameterInputValue("Enter scale y: " + entity.name, entity.getScaleY()));

                        // now return to select mode
                        keyPressed(Input.Keys.ENTER, phase);
                    }
                } else {
                    isLockY = true;

                    // remove other lock line
                    isLockX = false;
                    isLockZ = false;
                }
            }

            break;

            case "SELECT":
            // B starts a box select; -1 in both anchor values marks that the first corner has not
            // been pressed yet.
            if (keyCode == Input.Keys.B) {
                isBoxSelect = true;
                grabStartWorldY = -1;
                grabStartWorldX = -1;
            } else if (keyCode == Input.Keys.DEL || keyCode == Input.Keys.FORWARD_DEL) {
                showDeleteEntity();
                return;
            } else if (keyCode == Input.Keys.X) {
                showDeleteEntity();
                return;
            }
            break;
        }

        // Reached only when no branch returned early.
        Bitmap.setDebugMode(false);
    }

    /**
     * The per-cinematic diamond maps are created here, before update and paint look them up.
     */
    private void editCinematic(Entity entity) {
        Debug.print("Edit cinematic:" + entity);
        if (entity instanceof Cinematic) {
            editCinematic = (Cinematic) entity;

            if (selectedDiamonds.get(editCinematic) == null)
                selectedDiamonds.put(editCinematic, new DictionaryKeyValue<>());

            if (editedDiamonds.get(editCinematic) == null)
                editedDiamonds.put(editCinematic, new DictionaryKeyValue<>());
        }

    }

	/**
	 * Asks per entity; on Yes the entity leaves the selection and i steps back so the next one,
	 * now at the same index, is not skipped.
	 */
	private void showDeleteEntity() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.elementAt(i);

            int option = JOptionPane.showConfirmDialog(null, "Delete " + entity.name + "?", "Delete", JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                deleteEntity(entity);
                selectedEntities.removeElement(entity);
                i--;
            }
        }
    }

    /**
     * Shows each selected entity's attributes as editable key=value fields, then writes non-empty
     * edits back into the attributes and records them in dict for saving. Entities without an
     * attribute map are skipped.
     */
    private void showEntityProperties() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.elementAt(i);

            if (entity.entityMapInfo != null && entity.entityMapInfo.attributes != null) {
                Object[] keys = entity.entityMapInfo.attributes.getAllKeys();
                // Five blank fields follow the existing ones so new attributes can be typed in.
                JTextField[] fields = new JTextField[keys.length + 5];   // add some blank spaces to make space for new values

                for (int j = 0; j < keys.length; j++) {
                    fields[j] = new JTextField();
                    fields[j].setText("" + keys[j] + "=" + entity.entityMapInfo.attributes.get((String) keys[j]));
                }

                for (int j = keys.length; j < keys.length + 5; j++) {
                    fields[j] = new JTextField();
                    fields[j].setText("");
                }

                // The dialog is modal; the fields are read after it closes.
                JOptionPane.showMessageDialog(null, fields, "Attributes: " + entity.name, JOptionPane.INFORMATION_MESSAGE);
                String customProperties = "";
                for (int j = 0; j < fields.length; j++) {
                    // check if attribute starts with scene_0_values
                    if (!fields[j].getText().trim().equals("") 
                            && !fields[j].getText().trim().startsWith("scene_0_values")) {
                        // recreate EntityMapInfo and update dict value

                        if (entity.entityMapInfo == null) entity.entityMapInfo = new EntityMapInfo();
                        if (entity.entityMapInfo.attributes == null) entity.entityMapInfo.attributes = new DictionaryKeyValue<>();

                        // Only the text before the first '=' and up to the second is used: "a=b=c"
                        // stores key "a" with value "b". Lines without '=' are ignored, and
                        // emptying a field leaves the old attribute in place.
                        if (fields[j].getText().contains("=")) {
                            entity.entityMapInfo.attributes.put(fields[j].getText().split("=", -1)[0].trim(), fields[j].getText().split("=", -1)[1].trim());

                            // The saved text swaps every '=' for ':' and ends with ';': "speed=5"
                            // becomes "speed:5;".
                            customProperties += fields[j].getText().replace("=", ":") + ";";
                        }

                    }
                }

                // The entity is told about the new attributes before the edit is recorded.
                entity.onEntityMapInfoUpdate();

                EntityUpdatedData data;
                if (dict.get(entity) == null) {
                    data = new EntityUpdatedData(entity);

                    dict.put(entity, data);
                } else
                    data = dict.get(entity);


                // changedCustomProperties is replaced, not appended to, on each edit.
                data.changedCustomProperties = customProperties;
            }

        }
    }

    /**
     * Makes a copy of each selected entity, gives it the source's transform, depth and tint,
     * selects the copies and starts a grab on them. Returns true if a copy could not be made,
     * false otherwise.
     */
    private boolean showDuplicateEntity(int phase) {
        ArrayList<Entity> newEntities = new ArrayList<>();

        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.elementAt(i);

            isLockY = false;
            isLockX = false;
            isLockZ = false;

            Entity newEntity = duplicate(entity);
            // Stops at the first source that yields no copy; copies made before it stay on the map
            // but are not selected.
            if (newEntity == null) return true;

            // The copy's transform is overwritten because a copy made through onFileDropped is
            // placed at the cursor with default rotation and scale.
            newEntity.position.x = entity.position.x;
            newEntity.position.y = entity.position.y;
            newEntity.position.z = entity.position.z;
            newEntity.rotation = entity.rotation;
            newEntity.setScale(entity.getScaleX(), entity.getScaleY());
            newEntity.drawOrder = entity.drawOrder;
            updateParallax(newEntity);

            newEntity.tintColor.r = entity.tintColor.r;
            newEntity.tintColor.g = entity.tintColor.g;
            newEntity.tintColor.b = entity.tintColor.b;
            newEntity.tintColor.a = entity.tintColor.a;

            newEntities.addElement(newEntity);
        }

        // The copies replace the selection, and the simulated G press below makes them follow the
        // cursor.
        selectedEntities.removeAllElements();
        for (int i = 0; i < newEntities.size(); i++) {
            Entity newEntity = newEntities.elementAt(i);

            selectedEntities.addElement(newEntity);
        }

        // start grab
        keyPressed(Input.Keys.G, phase);
        return false;
    }

    /**
     * Opens a non-modal colour picker per selected entity; moving its controls tints that entity
     * live.
     */
    private void showTintColor() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity selectedEntity = selectedEntities.elementAt(i);

            // Only one picker is tracked: the one showing is hidden before the next entity's
            // picker is made.
            if (jColorChooser != null && jColorChooser.isShowing())
                jColorChooser.setVisible(false);

            jColorChooser = new JColorChooser(new Color(selectedEntity.tintColor.r, selectedEntity.tintColor.g, selectedEntity.tintColor.b, selectedEntity.tintColor.a));

            // keep only the HSL and RGB panels
            AbstractColorChooserPanel[] panels = jColorChooser.getChooserPanels();
            // Keeps only the panels named "HSL" and "RGB", matched by display name.
            for (int j = 0; j < panels.length; j++) {
                AbstractColorChooserPanel accp = panels[j];

                if (accp.getDisplayName().equals("HSL") || accp.getDisplayName().equals("RGB"))
                    continue;

                jColorChooser.removeChooserPanel(accp);
            }

            JDialog dialog = new JOptionPane(jColorChooser, JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: " + selectedEntity.name);
            dialog.setModal(false);
            dialog.setVisible(true);

            // Channels are stored as 0..1 floats: a red of 128 becomes 128/255, about 0.502.
            jColorChooser.getSelectionModel().addChangeListener(
                    new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            Color newColor = jColorChooser.getColor();
                            if (newColor != null) {
                                selectedEntity.tintColor.r = newColor.getRed() / 255.0f;
                                selectedEntity.tintColor.g = newColor.getGreen() / 255.0f;
                                selectedEntity.tintColor.b = newColor.getBlue() / 255.0f;
                                selectedEntity.tintColor.a = newColor.getAlpha() / 255.0f;
                            }
                        }
                    });
        }
    }

    /**
     * Uses the anchor and the current cursor as opposite corners, so the box can be dragged in any
     * direction, and adds what lies inside to the selection without clearing it first.
     */
    void processBoxSelect() {
        isBoxSelect = false;

        Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);

        float x1 = grabStartWorldX;
        float y1 = grabStartWorldY;
        float x2 = Utility.getWorldCoOrdinateX(point.x);
        float y2 = Utility.getWorldCoOrdinateY(point.y);

        if (editCinematic != null) {
            // The same timeline layout as paint, so a diamond is taken when its centre lies inside
            // the box.
            int xx = (int) getParallaxPos(editCinematic).x - animTimelineBitmap.getWidth() / 2 - 75;
            int yy = (int) getParallaxPos(editCinematic).y + 20;

            for (int i = 0; i < editCinematic.actors.size(); i++) {
                Entity actor = editCinematic.actors.elementAt(i);

                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(editCinematic.getUID());

                yy += Bitmap.getStringHeight() * 0.5f + 10;

                for (int j = 0; j < entityTimeLineManager.timeLineList.size(); j++) {
                    CinematicTimeLine timeLine = entityTimeLineManager.timeLineList.elementAt(j);

                    for (int k = 0; k < timeLine.keyFramesList.length; k++) {
                        KeyFrame keyFrame = timeLine.keyFramesList[k];

                        float x = (xx + 150) + keyFrame.frameNumber;
                        float y = yy;

                        if ((x >= x1 && x <= x2) || (x >= x2 && x <= x1)) {
                            if ((y >= y1 && y <= y2) || (y >= y2 && y <= y1))
                                selectedDiamonds.get(editCinematic).put(i + "," + j + "," + k, keyFrame);
                        }
                    }
                    yy += Bitmap.getStringHeight() * 0.5f + 10;
                }
                yy += 50;
            }
        } else {
            // In entity mode only map entities are tested, not cinematics, and entities already
            // selected are not added twice.
            ArrayList<Entity> entitesToBeDrawn = PolygonMap.getInstance().entitesToBeDrawn;

            for (int i = 0; i < entitesToBeDrawn.size(); i++) {
                Entity entity = entitesToBeDrawn.elementAt(i);
                Point entityPos = getParallaxPos(entity);

                if (((entityPos.x >= x1 && entityPos.x <= x2) || (entityPos.x >= x2 && entityPos.x <= x1))
                        && (((entityPos.y >= y1 && entityPos.y <= y2) || (entityPos.y >= y2 && entityPos.y <= y1))) && !selectedEntities.contains(entity)) {
                    selectedEntities.addElement(entity);

                    if (dict.get(entity) == null)
                        dict.put(entity, new EntityUpdatedData(entity));
                }
            }
        }

        // The corners are handed to the decorator view in x1, x2, y1, y2 order.
        DebugDecorator.getInstance().SetGrabBox(x1, x2, y1, y2);


    }

	/**
	 * Shows an input dialog holding the old value; Cancel or text that is not a number keeps it,
	 * so "abc" or a cancelled dialog returns the old value unchanged.
	 */
	float getParameterInputValue(String message, float oldValue) {
        float newValue = oldValue;
        String ans = JOptionPane.showInputDialog(null, message, oldValue);

        try {
            newValue = Float.parseFloat(ans);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newValue;

    }

    /**
     * Builds an unselected copy: entities that came from a drop are dropped again from their saved
     * path, other decoration types are rebuilt from their map data and added to the grid, and
     * other types give null.
     */
    Entity duplicate(Entity entity) {
        Entity newEntity = null;

        // construct attributes
        if (dict.get(entity).dirPath != null) {
            // A folder path gets "/any_name.png" appended so onFileDropped strips it back to the
            // folder, and the folder scan then picks the animation or effect loader. Example:
            // "C:/art/tree" is passed as "C:/art/tree/any_name.png".
            if (!dict.get(entity).dirPath.endsWith(".png")) {
                return onFileDropped(new String[]{dict.get(entity).dirPath + "/any_name.png"});
            } else {
                return onFileDropped(new String[]{dict.get(entity).dirPath});
            }
        } else if (entity instanceof DecorationImage) {
            // Rebuilt from the source's map data; showDuplicateEntity then copies the current
            // transform and tint onto it.
            newEntity = PolygonMap.getInstance().createDecorationImage(entity.entityMapInfo.mapEntityData);

            newEntity.create();
            PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);

            for (int i = 0; i < newEntity.cellID.length; i++) {
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
            }

        } else if (entity instanceof DecorationPolygon) {
            newEntity = PolygonMap.getInstance().createDecorationPolygon(entity.entityMapInfo.mapEntityData);

            newEntity.create();
            PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);
            for (int i = 0; i < newEntity.cellID.length; i++) {
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
            }
        } else if (entity instanceof DecorationAnimation) {
            newEntity = PolygonMap.getInstance().createDecorationAnimation(entity.entityMapInfo.mapEntityData);

            newEntity.create();
            //here, add the entity's available cell to the collision grid.
            PolygonMap.getInstance().mapGrid.addDecorationEntityToCell(newEntity);
            for (int i = 0; i < newEntity.cellID.length; i++) {
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray, 1);
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray = Utility.stretchArray(PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray, 1);

                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoEntityArray.length - 1] = newEntity;
                PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray[PolygonMap.getInstance().mapGrid.grid[newEntity.cellID[i]].decoAnimArray.length - 1] = newEntity;
            }

        } else
            return null;

        // duplicateOf marks the copy so deleteEntity removes its entry instead of writing a delete
        // line.
        EntityUpdatedData entityUpdatedData = new EntityUpdatedData(newEntity);
        entityUpdatedData.additionalInfoToWrite = ",duplicateOf=" + entity.name + ",hashCode=" + newEntity.hashCode();

        // add entity to dict
        dict.put(newEntity, entityUpdatedData);

        return newEntity;
    }

    @Override
    public void keyRepeated(int keyCode, int phase) {

    }

    /**
     * Releasing a key clears the press time.
     */
    @Override
    public void keyReleased(int keyCode, int phase) {
        if (!controlShown) return;

        lastTimeKeyPressed = -1;
    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onDeactivate(String nextView) {

    }

    @Override
    public void onActivate(String prevView) {

    }

    @Override
    public void onBackKey() {

    }

    /**
     * Starts a pan with Shift, sets the first corner of a box select, or otherwise ends a
     * transform or picks entities or keyframes under the pointer.
     */
    @Override
    public void pointerPressed(int x, int y, int index) {
        if (!controlShown) return;

        // A Shift press records the pan start; update moves the map while Shift stays held.
        if (isShiftHeld() && PolygonMap.getInstance() != null) {
            Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
            viewPanStartWorldX = Utility.getWorldCoOrdinateX(point.x);
            viewPanStartWorldY = Utility.getWorldCoOrdinateY(point.y);
        }

        if (isBoxSelect) {
            Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
            grabStartWorldX = Utility.getWorldCoOrdinateX(point.x);
            grabStartWorldY = Utility.getWorldCoOrdinateY(point.y);

        } else {
            // A click ends GRAB, ROTATE or SCALE with the current values kept; only Escape
            // restores the saved ones.
            isLockX = false;
            isLockY = false;
            isLockZ = false;

            switch (mode) {
                case "GRAB":
                case "ROTATE":
                case "SCALE":
                    mode = "SELECT";
                    break;

                case "SELECT":
                    if (editCinematic != null) {
                        selectDiamonds(x, y);
                    } else
                        selectEntity(x, y);
                    break;
            }
        }
    }

    /**
     * Writes each changed dict entry and each edited keyframe as one line of delta.txt, copies
     * dropped assets into the import folder and shows a toast. dict is left as it is, so a later
     * save writes the same lines again.
     */
    private void saveChanges() {
        copyFailed = false;
        Object[] allEntities = dict.getAllKeys();

        String deltaString = "";
        for (int i = 0; i < allEntities.length; i++) {
            Entity name = (Entity) allEntities[i];

            // check if there is some change in the entity or not, if yes add to the stream
            if (!dict.get(name).isZero()) {
                // One line per changed entity: its name, "-->", then the text from
                // getStringToWrite.
                deltaString += name.name + "-->" + dict.get(name).getStringToWrite() + "\n";

                // for skeletal animations, copy folder to c:/Blender/Import
                // for image folder, copy file to c:/Blender/Import
                if (dict.get(name).dirPath != null) {
                    // For entities with a dirPath, a DecorationAnimation copies its whole folder
                    // into a folder of the same name under the import folder, and a
                    // DecorationImage copies its single file under its own name.
                    if (name instanceof DecorationAnimation) {
                        String folderPath = dict.get(name).dirPath.substring(dict.get(name).dirPath.lastIndexOf("/") + 1);
                        copyFolder(new File(dict.get(name).dirPath), new File("c:/Blender/Import/" + folderPath + "/"));
                    } else if (name instanceof DecorationImage) {
                        String folderPath = dict.get(name).dirPath.substring(dict.get(name).dirPath.lastIndexOf("/") + 1);
                        copyFile(new File(dict.get(name).dirPath), new File("c:/Blender/Import/" + folderPath));
                    }
                }

            }
        }

        // save cinematics data
        Object[] allCinematicDiamonds = editedDiamonds.getAllKeys();

        // One line per edited keyframe, found by walking the cinematic's actors, timelines and
        // keyframes with the same "i,j,k" indices used when they were stored.
        for (int i = 0; i < allCinematicDiamonds.length; i++) {
            Cinematic cinematic = (Cinematic) allCinematicDiamonds[i];

            for (int j = 0; j < cinematic.actors.size(); j++) {
                Entity actor = cinematic.actors.elementAt(j);
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(cinematic.getUID());

                for (int k = 0; k < entityTimeLineManager.timeLineList.size(); k++) {
                    CinematicTimeLine timeLine = entityTimeLineManager.timeLineList.elementAt(k);

                    for (int l = 0; l < timeLine.keyFramesList.length; l++) {
                        KeyFrame keyFrame = timeLine.keyFramesList[l];

                        if (editedDiamonds.get(cinematic).get(j + "," + k + "," + l) == null) continue;

                        // Example line:
                        // "intro-->importtype=cinematic,actor=hero,timeline=location,index=3,frameNumber=120".
                        deltaString += cinematic.name + "-->" + "importtype=cinematic,actor="
                                + actor.name + ",timeline=" + getBlenderTimeLineName(timeLine.timeLineType)
                                + ",index=" + keyFrame.index
                                + ",frameNumber=" + keyFrame.frameNumber + "\n";
                    }

                }

            }
        }


        // The folder is created first and the file is replaced on each save; failing to open it
        // shows an error toast and ends the save.
        PrintWriter out = null;
        try {
            new File("c:/Blender/Import/").mkdirs();
            out = new PrintWriter("c:/Blender/Import/delta.txt");
            out.write(deltaString);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugScreenDisplay.showToast("Error saving file, look in console...", 3000);
            return;
        }

        // A copy failure is reported only after the delta file has been written.
        DebugScreenDisplay.showToast(copyFailed ? "Error copying file, look in console..." : "Saved", 3000);

    }

    // eg convert uv to uv_layers
    String getBlenderTimeLineName(CinematicTimeLine.TimeLineType timeLineType) {
        // Maps timeline types to the names written in the delta file; ACTION and ANIMATION share
        // one name, and a type not listed gives "".
        switch (timeLineType) {
            case ACTION:
            case ANIMATION:
                return "plugin_cine_action";
            case COLOR:
                return "color";
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case UV:
                return "uv_layers";
            case VERTEX:
                return "vertices";
            case SCALE:
                return "scale";
            case AUDIO:
                return "soundKey";
        }

        return "";
    }

    /**
     * Reverts each selected entity through its dict entry.
     */
    private void revertSelectedEntities() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.elementAt(i);
            if (entity != null)
                revertEntity(entity);
        }
    }

    /**
     * Builds a Spine skeleton JSON from the selected entities, filling each bone's animation from
     * a random template, writes it to a new Desktop folder, runs the atlas tool on the source
     * folder, and starts a thread that drops the resulting image back into the map once it
     * appears.
     */
    private void animateSelectedEntities() {

        DebugScreenDisplay.showToast("Animating, please wait...", 3000);

        // The root is the selected entity with the lowest index in entitesToBeDrawn; the first
        // index found below 999999 replaces the start value.
        int drawOrder = 999999;
        Entity rootEntity = null;
        for (int i = 0; i < selectedEntities.size(); i++) {
            // there can be only one root, so pick the entity that is drawn first
            if (PolygonMap.getInstance().entitesToBeDrawn.getIndex(selectedEntities.elementAt(i)) < drawOrder) {
                drawOrder = PolygonMap.getInstance().entitesToBeDrawn.getIndex(selectedEntities.elementAt(i));
                rootEntity = selectedEntities.elementAt(i);
            }
        }

        //load the animation templates
        File[] templates = new File("../../tools/animation_templates").listFiles();
        // Templates are read from a folder relative to the working directory; subfolders leave
        // null entries, which are filtered out before use.
        String[] templateFiles = new String[templates.length];
        for (int i = 0; i < templates.length; i++) {
            if (!templates[i].isDirectory()) {
                try {
                    templateFiles[i] = LoadResources.loadFileAsString(templates[i].getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // shine templates
        File[] shineTemplates = new File("../../tools/animation_templates/shine_templates").listFiles();
        // Shine templates come from the shine_templates subfolder, and each entry there is read as
        // a file.
        String[] shineTemplateFiles = new String[shineTemplates.length];
        for (int i = 0; i < shineTemplates.length; i++) {
            try {
                shineTemplateFiles[i] = LoadResources.loadFileAsString(shineTemplates[i].getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Local classes serialised by libgdx Json: their field names become the JSON keys, so
        // renaming a field changes the output.
        class Bone { //bone Data attributes
            String name;
            String parent;
            float x;
            float y;
            float rotation;
            float scaleX;
            float scaleY;
        }

        class Slot { // slot data attributes
            String name;
            String bone;
            String attachement;
        }

        class AttchmentAttributes {
            int width;
            int height;
        }

        // The skeleton, skins, animations, bones and slots fields form the top-level keys; skins
        // nests skin name, slot name and attachment name.
        class Spine { // the skeleton
            private class Skeleton {
            }

            Skeleton skeleton = new Skeleton(); //skeleton data

            ObjectMap<String, ObjectMap<String, ObjectMap<String, AttchmentAttributes>>> skins = new ObjectMap<>();
            ObjectMap<String, ObjectMap<String, ObjectMap<String, Object>>> animations = new ObjectMap<>();

            java.util.ArrayList<Bone> bones = new java.util.ArrayList<>();
            java.util.ArrayList<Slot> slots = new java.util.ArrayList<>();
        }

        // Used for entities whose name contains "boundingBox"; its four corners are relative to
        // the root entity's position.
        class BBoxAttachment extends AttchmentAttributes {
            String type = "boundingbox";
            int vertexCount = 4;
            float[] vertices; // minX,minY, maxX,minY, maxX,maxY, minX,maxY
        }

        // make spine object

        Json json = new Json();

        // Tells Json the element class of the two lists.
        json.setElementType(Spine.class, "bones", Bone.class);
        json.setElementType(Spine.class, "slots", Slot.class);


        Spine spineObject = new Spine();

        // A single skin named "default" holds every attachment.
        ObjectMap<String, ObjectMap<String, AttchmentAttributes>> skin = new ObjectMap<>();
        spineObject.skins.put("default", skin);


        // A single animation, "anim_name1", whose bones and slots maps get one null placeholder
        // per bone or slot; templates replace them after the first print.
        ObjectMap<String, ObjectMap<String, Object>> animation = new ObjectMap<>();
        spineObject.animations.put("anim_name1", animation);

        ObjectMap<String, Object> bones = new ObjectMap<>();
        ObjectMap<String, Object> slots = new ObjectMap<>();
        animation.put("bones", bones);
        animation.put("slots", slots);


        // A "root" bone with scale 1 is added first, so it can parent the root entity's bone.
        Bone rootBone = new Bone(); //create root bone
        rootBone.name = "root";

        rootBone.scaleX = 1;
        rootBone.scaleY = 1;
        spineObject.bones.add(rootBone);


        // fill json with selected entities
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity selectedEntity = selectedEntities.elementAt(i);

            if (selectedEntity == null) continue;

            //create bone object with name and maybe parent
            Bone bone = new Bone();

            // if the name of the entity is a path, only take the file name
            bone.name = selectedEntity.name;
            // Bone names are file names without ".png": "C:/art/tree/leaf.png" becomes "leaf". The
            // split argument is a regular expression.
            if (bone.name.contains("/"))
                bone.name = bone.name.substring(bone.name.lastIndexOf("/") + 1);

            // take only the name without the .png extension
            bone.name = bone.name.split(".png")[0];

            // The root entity's bone sits at the origin under "root" and keeps its own rotation
            // and scale.
            if (selectedEntity == rootEntity) { //if this is root entity
                bone.parent = rootBone.name;
                bone.x = 0;
                bone.y = 0;
                bone.rotation = selectedEntity.rotation;

                bone.scaleX = selectedEntity.getScaleX();
                bone.scaleY = selectedEntity.getScaleY();
            } else { // not root entity

                bone.parent = rootEntity.name;

                // Other bones are offsets from the root's parallax position with y flipped: root
                // at (100, 200) and entity at (130, 150) give (30, 50).
                bone.x = getParallaxPos(selectedEntity).x - getParallaxPos(rootEntity).x;
                bone.y = -(getParallaxPos(selectedEntity).y - getParallaxPos(rootEntity).y); //if we want to generate it for image

                bone.rotation = selectedEntity.rotation - rootEntity.rotation;
                // Rotation is the difference and scale the ratio to the root: scale 2 under a root
                // of 0.5 gives 4.
                bone.scaleX = selectedEntity.getScaleX() / rootEntity.getScaleX();
                bone.scaleY = selectedEntity.getScaleY() / rootEntity.getScaleY();

                bone.parent = bone.parent.split(".png")[0];
            }

            // if parent is file, take name only without address
            if (bone.parent.contains("/"))
                bone.parent = bone.parent.substring(bone.parent.lastIndexOf("/") + 1);

            spineObject.bones.add(bone);


            // now create slot for this object and parent
            Slot newSlot = new Slot();
            // Each bone gets a slot and an attachment with the same name, so the skin and the slot
            // timeline below can refer to it by that name.
            newSlot.name = bone.name;
            newSlot.bone = bone.name;
            newSlot.attachement = bone.name;
            spineObject.slots.add(newSlot);

            // add slot to skin
            ObjectMap<String, AttchmentAttributes> skinEntry = new ObjectMap<>();
            AttchmentAttributes attachment;

            // Ordinary attachments take their size from the entity's bounds: width right minus
            // left, height bottom minus top.
            if (bone.name.contains("boundingBox")) {
                attachment = new BBoxAttachment();

                ((BBoxAttachment) attachment).vertices = new float[]{
                        selectedEntity.left - rootEntity.position.x, selectedEntity.bottom - rootEntity.position.y, //minX,minY, 
                        selectedEntity.right - rootEntity.position.x, selectedEntity.bottom - rootEntity.position.y, //maxX, minY, 
                        selectedEntity.right - rootEntity.position.x, selectedEntity.top - rootEntity.position.y, //maxX, maxY,
                        selectedEntity.left - rootEntity.position.x, selectedEntity.top - rootEntity.position.y // minX, maxY
                };
            } else {
                attachment = new AttchmentAttributes();
                attachment.width = (int) (selectedEntity.right - selectedEntity.left);
                attachment.height = (int) (selectedEntity.bottom - selectedEntity.top);
            }

            skinEntry.put(newSlot.name, attachment);

            skin.put(newSlot.name, skinEntry);

            // add animation data
            bones.put(bone.name, null);
            // Null placeholders for the animation's bone and slot entries, filled after parsing.
            slots.put(newSlot.name, null);
        }

        // The object is printed as standard JSON and parsed back so the placeholders can be
        // reached as JsonValues.
        json.setOutputType(JsonWriter.OutputType.json);
        String skelJson = json.prettyPrint(spineObject);

        // parse the skel json to string prettyfy it
        JsonValue generatedJson = new JsonReader().parse(skelJson);

        // fill the animation data of each bone from a random template
        for (int i = 0; i < generatedJson.get("animations").get("anim_name1").get("bones").size; i++) {
            // Each bone placeholder is set to a template's text as a string; it becomes a nested
            // object after the unescaping further down.
            JsonValue bone = generatedJson.get("animations").get("anim_name1").get("bones").get(i);

            // Bones whose name contains "shine" take a shine template and the rest take a general
            // one, each picked with PlatformService.nextInt over the list size.
            if (bone.name.contains("shine"))
                bone.set(shineTemplateFiles[PlatformService.nextInt(shineTemplates.length)]);
            else {
                // Folders and unreadable files leave null entries, which are never picked.
                java.util.ArrayList<String> usable = new java.util.ArrayList<>();
                for (String template : templateFiles) if (template != null) usable.add(template);
                bone.set(usable.get(PlatformService.nextInt(usable.size())));
            }
        }

        // fill the attachment data of each slot
        for (int i = 0; i < generatedJson.get("animations").get("anim_name1").get("slots").size; i++) {
            // Each slot gets an attachment timeline that shows its own attachment at time 0.
            JsonValue slot = generatedJson.get("animations").get("anim_name1").get("slots").get(i);

            slot.set("{\n" +
                    "\t\t\t\t\"attachment\": [\n" +
                    "\t\t\t\t\t{ \"time\": 0, \"name\": \"" + slot.name + "\" }\n" +
                    "\t\t\t\t]\n" +
                    "\t\t\t}");
        }

        // The embedded template strings come out quoted and escaped; the replacements on the next
        // line drop the escapes and the quotes around "{" and "}" so each template text becomes
        // plain JSON.
        skelJson = generatedJson.prettyPrint(JsonWriter.OutputType.json, 1);

        // unescape the embedded template strings into plain json
        skelJson = skelJson.replace("\\\"", "\"").replace("\\n", "").replace("\\t", "").replace("\\r", "").replace("\"{", "{").replace("}\"", "}");


        // The first selected entity's name, with backslashes and without its file name, is the
        // source folder handed to the atlas tool.
        String path = selectedEntities.elementAt(0).name.replace("/", "\\");
        path = path.substring(0, path.lastIndexOf("\\"));
        // The index is incremented here, and refIndex keeps the number in this folder name for
        // the watcher thread: the first run uses "skeleton1" and "1_ref.png".
        String generatedPath = System.getProperty("user.home") + "\\Desktop\\skeleton" + (generatedAnimationIndex++);
        int refIndex = generatedAnimationIndex - 1;

        if (!new File(generatedPath).exists())
            new File(generatedPath).mkdirs();

        // skeleton.json is written into the new folder, then the atlas batch file is run with the
        // source and output folders; the watcher thread waits for its skeleton.png.
        writeFile(generatedPath + "/skeleton.json", skelJson);

        // send to atlas batch file, the generated image is then added as _ref
        GameGDX.instance.platformUtilities.runExternalProcess("../../tools/Atlas_maker/atlas_pot.bat " + path + " " + generatedPath);


        // wait for file to be created, open file and ref on GUI
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms for skeleton.png from the batch tool, then copies it to
                // "<n>_ref.png" and drops that file. onFileDropped treats it as a
                // decorationAnimation because the folder holds skeleton.json, and the _ref name,
                // which lacks "skeleton", becomes the texture and entity name. The drop is posted
                // to the render thread; ask shows its dialog through invokeAndWait.
                while (!new File(generatedPath + "/skeleton.png").exists()) {
                    PlatformService.sleepThread(500);
                }

                // rename png to refer to latest atlas
                copyFile(new File(generatedPath + "/skeleton.png"), new File(generatedPath + "/" + refIndex + "_ref.png"));
                PlatformService.sleepThread(1000);

                Gdx.app.postRunnable(() -> DebugEntityEditor.onFileDropped(new String[]{generatedPath + "/" + refIndex + "_ref.png"}));
            }
        }).start();
    }

    /**
     * Numbers the Desktop output folders; it starts at 1 and lives on the editor instance, so it
     * starts over with each new instance.
     */
    int generatedAnimationIndex = 1;

    /**
     * Write errors are printed and ignored.
     */
    void writeFile(String filePath, String contents) {
        try {
            FileWriter myWriter = new FileWriter(filePath);
            myWriter.write(contents);
            myWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * clear on the dict entry drops the recorded changes; the entity needs an entry.
     */
    private void revertEntity(Entity entity) {
        dict.get(entity).clear();
    }

    private void deleteEntity(Entity entity) {
        // move the entity out of view; map entities get delete=true written to the delta

        entity.position.x = -999999;
        entity.position.y = -999999;

        // Entities from drops or duplicates are removed from dict, so saving writes nothing for
        // them; map entities get their extra text replaced by ",delete=true".
        EntityUpdatedData data = dict.get(entity);
        if (data.dirPath != null || data.additionalInfoToWrite.contains("duplicateOf")) {
            dict.remove(entity);

        } else
            data.additionalInfoToWrite = ",delete=true";
    }

    /**
     * Reports whether the entity is in the current selection.
     */
    public boolean isSelected(Entity entity) {
        if (selectedEntities == null)
            return false;

        return selectedEntities.contains(entity);
    }

    /**
     * Left-click picks the first entity whose icon centre is within 15 units of the pointer,
     * adding to the selection with Shift and replacing it otherwise, and makes sure it has a dict
     * entry.
     */
    private void selectEntity(int x, int y) {
        if (PolygonMap.getInstance() == null)
            return;

        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) return;

        if (!isShiftHeld())
            selectedEntities.removeAllElements();

        // Uses the press coordinates passed in rather than reading the cursor again.
        float _x = Utility.getWorldCoOrdinateX(x);
        float _y = Utility.getWorldCoOrdinateY(y);

        ArrayList<Entity> entitesToBeDrawn = PolygonMap.getInstance().entitesToBeDrawn;
        ArrayList<Entity> totalEntitiesToDraw = new ArrayList<>();

        // first add all normal entities
        for (int i = 0; i < entitesToBeDrawn.size(); i++) {
            totalEntitiesToDraw.addElement(entitesToBeDrawn.elementAt(i));
        }

        // now add cinematic entities
        Object[] cinematicEntities = CinematicManager.cinematicList.getAllValues();
        for (int i = 0; i < cinematicEntities.length; i++) {
            totalEntitiesToDraw.addElement((Entity) cinematicEntities[i]);
        }

        for (int i = 0; i < totalEntitiesToDraw.size(); i++) {
            Entity entity = totalEntitiesToDraw.elementAt(i);
            Point entityPos = getParallaxPos(entity); // entity.drawOrder is not very important for selection

            // pointer is over the entity icon
            if (_x >= entityPos.x - 15 && _x <= entityPos.x + 15 && _y >= entityPos.y - 15 && _y <= entityPos.y + 15) {
                selectedEntities.addElement(entity);

                if (dict.get(entity) == null)
                    dict.put(entity, new EntityUpdatedData(entity));

                break;
            }
        }
    }

    /**
     * Left-click picks keyframes under the cursor; without Shift the previous keyframe selection
     * is cleared and mode returns to SELECT. Overlapping diamonds are all picked.
     */
    private void selectDiamonds(int x, int y) {
        if (PolygonMap.getInstance() == null)
            return;

        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT)) return;

        if (!isShiftHeld()) {
            mode = "SELECT";
            selectedDiamonds.get(editCinematic).clear();
        }

        int xx = (int) getParallaxPos(editCinematic).x - animTimelineBitmap.getWidth() / 2 - 75;
        int yy = (int) getParallaxPos(editCinematic).y + 20;

        for (int i = 0; i < editCinematic.actors.size(); i++) {
            Entity actor = editCinematic.actors.elementAt(i);
            EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(editCinematic.getUID());

            yy += Bitmap.getStringHeight() * 0.5f + 10;

            for (int j = 0; j < entityTimeLineManager.timeLineList.size(); j++) {
                CinematicTimeLine timeLine = entityTimeLineManager.timeLineList.elementAt(j);

                for (int k = 0; k < timeLine.keyFramesList.length; k++) {
                    KeyFrame keyFrame = timeLine.keyFramesList[k];

                    // Hit boxes use the same layout as paint.
                    Vector2 posInViewport = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    Vector2 point = GameManager.camera2D.viewport2.unproject(posInViewport);
                    float _x = Utility.getWorldCoOrdinateX(point.x);
                    float _y = Utility.getWorldCoOrdinateY(point.y);

                    float timelineFrameX = (xx + 150) + keyFrame.frameNumber;
                    float timelineFrameY = yy;

                    if (_x >= timelineFrameX - animDiamondBitmap.getWidth() / 2 && _x <= timelineFrameX + animDiamondBitmap.getWidth() / 2 && _y >= timelineFrameY - animDiamondBitmap.getHeight() / 2 && _y <= timelineFrameY + animDiamondBitmap.getHeight() / 2) {
                        // highlight selected anim_diamond
                        selectedDiamonds.get(editCinematic).put(i + "," + j + "," + k, keyFrame);
                    }
                }
                yy += Bitmap.getStringHeight() * 0.5f + 10;
            }
            yy += 50;
        }
    }

    @Override
    public void pointerDragged(int x, int y, int index) {

    }

    /**
     * Releasing ends a pan and finishes a box select with the release point as the second corner.
     */
    @Override
    public void pointerReleased(int x, int y, int index) {
        if (!controlShown) return;

        viewPanStartWorldX = -1;
        viewPanStartWorldY = -1;


        if (isBoxSelect) {
            processBoxSelect();
        }
    }

    JFrame rightClickMenuFrame;
    JPopupMenu rightClickPopupMenu;
    JColorChooser jColorChooser;

    /**
     * The frame is placed 9999 pixels up and left of the cursor and the popup shown 9999 pixels
     * into it, so the popup opens at the cursor.
     */
    private void showRightClickMenu() {
        rightClickMenuFrame.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        rightClickMenuFrame.setVisible(true);
        rightClickPopupMenu.show(rightClickMenuFrame, 9999, 9999);
    }

    @Override
    public void handleSwipe(int swipeOrientation, int swipeDir) {

    }

    @Override
    public void userInputReceived(int id, String value) {

    }

    @Override
    public void userSelectionReceived(int id, int selectedIndex, String[] choices) {

    }

    /**
     * Lets ask run on the Swing event thread through invokeAndWait; response is read after run has
     * finished.
     */
    public static class Response implements Runnable {
        private String[] values;

        private String[] response;

        public Response(String... values) {
            this.values = values;
        }

        @Override
        public void run() {

            response = DebugEntityEditor.ask(values);
        }

        public String[] getResponse() {
            return response;
        }
    }
}
