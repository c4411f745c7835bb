/*
 * Collects debug data from across the game through static calls and shows it each frame as an
 * on-screen overlay, with optional periodic console dumps. The add methods record stats, entities,
 * skeletons and collisions into shared static lists and maps. They drop input when Debug.enabled
 * is false or when an existing instance is not activated. paint draws and empties the queued debug
 * polygons, and paintGUI draws FPS, stacked stat blocks, toasts and a screen flash. update prints
 * the lists each time restTimer fires while list printing is on, and the single instance comes
 * from getInstance.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.debug.ToastMessage;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

public class DebugScreenDisplay extends DebugView {
    /**
     * Queued polygons drawn by paint; the list is emptied after each draw, so a shape must be
     * added again every frame to stay visible.
     */
    public static ArrayList<DebugDrawable> debugDrawList = new ArrayList<DebugDrawable>();
    public static ArrayList<Entity> entityUpdatedList = new ArrayList<Entity>();
    public static ArrayList<Entity> entityPaintedList = new ArrayList<Entity>();
    /**
     * Readable "GO_1: name <-> GO_2: name" lines added by addToCollisionList and dumped by
     * printLists.
     */
    public static ArrayList<String> collisionsList = new ArrayList<String>();
    private static ArrayList<AnimationEventListener> skeletonList = new ArrayList<AnimationEventListener>();
    private static DictionaryKeyValue<Object, Object> gameplayStats = new LinkedDictionaryKeyValue<Object, Object>();
    private static DictionaryKeyValue<Object, Object> perfStats = new LinkedDictionaryKeyValue<Object, Object>();
    private static DictionaryKeyValue<Object, Object> cinematicStats = new LinkedDictionaryKeyValue<Object, Object>();
    private static DictionaryKeyValue<Object, Object> soundStats = new LinkedDictionaryKeyValue<Object, Object>();
    private static ArrayList<ToastMessage> toasts = new ArrayList<ToastMessage>();
    /**
     * Flash state set by flashScreen and read by paintGUI; the duration is compared against a
     * difference of PlatformService.currentTimeMillis values, so it is in the same units.
     */
    private static ColorRGBA flashScreenColor;
    private static boolean isFlashScreen;
    private static int flashScreenDuration;
    private static long flashScreenStartTime;
    public static int entitiesCount;
    public static int skeletonUpdates;
    public static int particleEffectUpdates;
    public static int totalParticleCount;
    public static String buildInfo;
    public static boolean showGameplayAttributes, showFPS, showCinematicAttributes, showSounds, showPerformanceStats;
    /**
     * paintFpsAverage is a running sum of per-frame FPS samples and addedTimes the sample count;
     * paintFps is their quotient, refreshed about once per second.
     */
    public static int paintFps;
    public static int paintFpsAverage;
    public static int addedTimes;
    /**
     * Substrings of sound keys that addSoundStat drops; with the empty array as declared nothing
     * is filtered.
     */
    private static String[] ignoreSounds = {};

    /**
     * Toggled by keyPressed; while true, update prints the lists whenever restTimer fires.
     */
    private static boolean showList;
    private long lastTime;
    private long lastTimeFpsUpdate = 0;
    Bitmap sadSmiley = new Bitmap("/donotdelete/sad.png");
    Bitmap happySmiely = new Bitmap("/donotdelete/happy.png");

    private static DebugScreenDisplay instance;

    /**
     * Creates the instance lazily on first call; until then instance is null and the add methods
     * record without checking activation.
     */
    public static DebugScreenDisplay getInstance() {
        if (instance == null) {
            instance = new DebugScreenDisplay();
        }
        return instance;
    }

    private Timer restTimer = new Timer(5.0f);

    /**
     * Reads the build info text once; on IOException or GdxRuntimeException the trace is printed
     * and buildInfo stays null, so paintGUI skips that stat.
     */
    private DebugScreenDisplay() {
        try {
            buildInfo = LoadResources.loadFileAsString("/buildInfo.txt");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void keyPressed(int key, int character) {
        // key 158 toggles periodic printing of the debug lists
        if (key == 158) {
            showList = !showList;
        }
        // This check runs after the toggle for any key, so while printing is on every key press
        // dumps the lists at once and activates restTimer.
        if (showList) {
            printLists();
            restTimer.activate();
        }
    }

    public static void addGameplayStat(Object key, Object value) {
        if (!Debug.enabled) {
            return;
        }
        // With no instance yet the stat is still recorded; once one exists, nothing is recorded
        // while it is not activated.
        if (instance != null && !instance.isActivated) {
            return;
        }
        gameplayStats.put(key, value);
    }

    public static void addCinematicStat(Object key, Object value) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        cinematicStats.put(key, value);
    }

    private static boolean checkForIgnoreSounds(Object key) {
        // Casts the key to String, so sound keys must be strings; a key matches when it contains
        // any ignore entry as a substring.
        String s = (String) key;
        for (int i = 0; i < ignoreSounds.length; i++) {
            if (s.contains(ignoreSounds[i])) {
                return true;
            }
        }
        return false;
    }

    public static void addSoundStat(Object key, Object value) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        if (checkForIgnoreSounds(key)) {
            return;
        }

        soundStats.put(key, value);
    }

    /**
     * Unlike the add methods this removes regardless of Debug.enabled or activation; sound entries
     * are otherwise kept across frames while showSounds is on.
     */
    public static void clearSoundStat(Object key) {
        if (soundStats != null) {
            soundStats.remove(key);
        }
    }

    public static void addPerformanceStat(Object key, Object value) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        perfStats.put(key, value);
    }

    public static void showToast(String string, int duration) {
        if (!Debug.enabled) {
            return;
        }
        // Caps the stack at 90% of the screen height with each toast taking 1.7 text lines; e.g.
        // text height 20 and screen height 720 give a limit of 648, so with 20 queued (680) a new
        // toast is dropped.
        if (toasts.size() * 1.7f * Bitmap.getStringHeight() > GameManager.screenHeight * 0.90f) {
            return;
        }
        toasts.addElement(new ToastMessage(string, duration));
    }

    /**
     * Not gated by Debug.enabled; a new call replaces any flash in progress and restarts its
     * timing.
     */
    public static void flashScreen(int red, int green, int blue, int alpha, int duration) {
        isFlashScreen = true;
        flashScreenDuration = duration;
        flashScreenStartTime = PlatformService.currentTimeMillis();
        flashScreenColor = new ColorRGBA(red, green, blue, alpha);
    }

    public static void addToCollisionList(GameObject go1, GameObject go2) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        // Objects without a name are labelled by simple class name and UID, e.g. a nameless Player
        // with UID 7 becomes "Player_7".
        String go1Name = go1.name != null ? go1.name : go1.getClass().getSimpleName() + "_" + go1.UID;
        String go2Name = go2.name != null ? go2.name : go2.getClass().getSimpleName() + "_" + go2.UID;
        collisionsList.addElement("GO_1: " + go1Name + " <-> GO_2: " + go2Name);
    }

    public static void addToEntitiesPaintedList(Entity entity) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        // Painted entities are kept once each, while addToEntityUpdatedList appends duplicates.
        if (!entityPaintedList.contains(entity)) {
            entityPaintedList.addElement(entity);
        }
    }

    public static void addToEntityUpdatedList(Entity entity) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        entityUpdatedList.addElement(entity);
    }

    public static void addToSkeletonList(AnimationEventListener skeleton) {
        if (!Debug.enabled) {
            return;
        }
        if (instance != null && !instance.isActivated) {
            return;
        }
        skeletonList.addElement(skeleton);
    }

    /**
     * Resets the skeleton counter and list without the Debug.enabled gate.
     */
    public static void clearSkeletonAttributes() {
        skeletonUpdates = 0;
        skeletonList.removeAllElements();
    }

    @Override
    public void paint(PolygonSpriteBatch gl, float alpha) {
        for (int i = 0; i < debugDrawList.size(); i++) {
            DebugDrawable nextObj = debugDrawList.elementAt(i);
            gl.draw(nextObj.texture, nextObj.vertices, 0, nextObj.vertices.length);
        }

        debugDrawList.removeAllElements();
    }

    @Override
    public void update() {
        if (showList) {
            if (restTimer.update() == true) {
                printLists();
            }
        }
    }

    /**
     * Reads the lists without clearing them; painted entities are printed with their name (or
     * class name) and left, right, top and bottom bounds.
     */
    private void printLists() {
        Debug.print("Skeletons Updated(" + skeletonList.size() + ") : " + skeletonList);
        Debug.print("Entities Updated(" + entityUpdatedList.size() + ") : " + entityUpdatedList);
        Debug.print("Entities Painted(" + entityPaintedList.size() + ") : ");
        for (int i = 0; i < entityPaintedList.size(); i++) {
            Entity entity = entityPaintedList.elementAt(i);
            String name = entity.name != null ? entity.name : entity.getClass().getSimpleName();
            Debug.print(entity.getClass().getSimpleName() + " : " + name + " (L:" + entity.left + ", R:" + entity.right + ", T:" + entity.top + ", B:" + entity.bottom + ")");
        }
        Debug.print("Collisions Done(" + collisionsList.size() + ") : ");
        for (int i = 0; i < collisionsList.size(); i++) {
            Debug.print(collisionsList.elementAt(i));
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch gl) {
        // Runs every frame, even with showFPS off, so the FPS sample sum keeps current.
        paintFPSandSmiley(gl);
        if (buildInfo != null) {
            // The performance block is refilled every frame here; addPerformanceStat still ignores
            // these while Debug is disabled or the view is inactive.
            addPerformanceStat("SVN Rev", buildInfo);
        }
        addPerformanceStat("Entities updated", entitiesCount);
        addPerformanceStat("Skeleton  updates", skeletonUpdates);
        addPerformanceStat("ParticleEffect updates", particleEffectUpdates);
        addPerformanceStat("Total Particle Count", totalParticleCount);
        // Used and total heap in whole megabytes by integer division; e.g. 256 MB total with 100
        // MB free shows "156/256 mb".
        addPerformanceStat("Heap", ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024l * 1024l)) + "/" + (Runtime.getRuntime().totalMemory() / (1024l * 1024l)) + " mb");

        // Bottom of the last performance row; the gameplay, cinematic and sound blocks are stacked
        // below it.
        float yOffset = 0;
        if (showPerformanceStats) {
            Object[] perfKeys = perfStats.getAllKeys();
            for (int n = 0; n < perfKeys.length; n++) {
                String str = perfKeys[n] + ": " + perfStats.get(perfKeys[n]);
                // Row n sits at (text height + 1) × (n + 1); with a text height of 10, rows fall
                // at 11, 22 and 33, and yOffset ends at 33 for three stats.
                Bitmap.drawString(gl, str, 0.0f, (Bitmap.getStringHeight() + 1) * (n + 1), 255, 0, 0, 255, 0.8f);
                yOffset = (Bitmap.getStringHeight() + 1) * (n + 1);
                // Keys with these prefixes must hold a numeric String value, since it is cast and
                // parsed; above 100 (pixel) or 50 (texture) the sad icon is drawn at x 270, five
                // pixels above the row.
                if (((String) perfKeys[n]).startsWith("pixel_fill")) {
                    if (Float.parseFloat((String) perfStats.get(perfKeys[n])) > 100) {
                        Bitmap.drawBitmap(gl, sadSmiley, 270.0f, (Bitmap.getStringHeight() + 1) * (n + 1) - 5);
                    } else {
                        Bitmap.drawBitmap(gl, happySmiely, 270.0f, (Bitmap.getStringHeight() + 1) * (n + 1) - 5);
                    }
                } else if (((String) perfKeys[n]).startsWith("texture_fill")) {
                    if (Float.parseFloat((String) perfStats.get(perfKeys[n])) > 50) {
                        Bitmap.drawBitmap(gl, sadSmiley, 270.0f, (Bitmap.getStringHeight() + 1) * (n + 1) - 5);
                    } else {
                        Bitmap.drawBitmap(gl, happySmiely, 270.0f, (Bitmap.getStringHeight() + 1) * (n + 1) - 5);
                    }
                }
            }
            // Only cleared when shown, so while hidden entries stay in the map.
            perfStats.clear();
        }
        // The FPS and performance block above still draw with Debug disabled; everything below
        // needs it.
        if (!Debug.enabled) {
            return;
        }

        if (showGameplayAttributes) {
            Object[] gameplayKeys = gameplayStats.getAllKeys();
            for (int n = 0; n < gameplayKeys.length; n++) {
                String str = gameplayKeys[n] + ": " + gameplayStats.get(gameplayKeys[n]);
                Bitmap.drawString(gl, str, 0.0f, yOffset + (Bitmap.getStringHeight() + 1) * (n + 1), 255, 0, 0, 255, 0.8f);
            }
            // Advances by the rows just drawn so the next block starts beneath them.
            yOffset += (Bitmap.getStringHeight() + 1) * gameplayKeys.length;
            gameplayStats.clear();
        }
        if (showCinematicAttributes) {
            Object[] cinematicKeys = cinematicStats.getAllKeys();
            for (int n = 0; n < cinematicKeys.length; n++) {
                String str = cinematicKeys[n] + ": " + cinematicStats.get(cinematicKeys[n]);
                Bitmap.drawString(gl, str, 0.0f, yOffset + (Bitmap.getStringHeight() + 1) * (n + 1), 255, 0, 0, 255, 0.5f);
            }
            yOffset += (Bitmap.getStringHeight() + 1) * cinematicKeys.length;
            cinematicStats.clear();
        }
        // Sound entries are not cleared while shown, so each stays until clearSoundStat removes
        // it; when hidden they are dropped every frame.
        if (showSounds) {
            Object[] soundKeys = soundStats.getAllKeys();
            for (int n = 0; n < soundKeys.length; n++) {
                String str = soundKeys[n] + ": " + soundStats.get(soundKeys[n]);
                Bitmap.drawString(gl, str, 0.0f, yOffset + (Bitmap.getStringHeight() + 1) * (n + 1), 255, 0, 0, 255, 0.5f);
            }
        } else {
            soundStats.clear();
        }

        for (int i = 0; i < toasts.size(); i++) {
            // A true result from render removes the toast; stepping i back keeps the element
            // shifted into slot i from being skipped.
            if (toasts.elementAt(i).render(gl, i)) {
                toasts.removeElementAt(i);
                i--;
            }
        }
        if (isFlashScreen) {
            // Fills the whole screen each frame until the duration has elapsed, then clears the
            // flag.
            if (PlatformService.currentTimeMillis() - flashScreenStartTime < flashScreenDuration) {
                Bitmap.fillColor(gl, 0, 0, GameManager.screenWidth, GameManager.screenHeight,
                        flashScreenColor.R, flashScreenColor.G, flashScreenColor.B, flashScreenColor.A);
            } else {
                isFlashScreen = false;
            }
        }
    }

    public void paintFPSandSmiley(PolygonSpriteBatch gl) {
        long currentTime = System.currentTimeMillis();
        // Adds the instantaneous rate 1000 / frame time in ms; the compound assignment truncates
        // the sum to int, e.g. a 16 ms frame adds 62.5 and the fraction is dropped.
        paintFpsAverage += 1000.0f / (currentTime - lastTime);
        addedTimes++;
        lastTime = currentTime;

        // Once more than 1000 ms have passed since the last refresh, the sum is averaged over its
        // samples and reset; e.g. 60 samples summing 3720 give 62.
        if (currentTime - lastTimeFpsUpdate > 1000) {
            paintFps = paintFpsAverage / addedTimes;
            paintFpsAverage = 0;
            addedTimes = 0;
            lastTimeFpsUpdate = currentTime;
        }
        if (!showFPS) {
            return;
        }
        Bitmap.drawString(gl, "fps: " + paintFps, 0, 0, 255, 0, 0, 255);
        // Below 55 FPS a sad icon is drawn next to the counter at x 90.
        if (paintFps < 55) {
            Bitmap.drawBitmap(gl, sadSmiley, 90.0f, 0.0f);
        } else {
            Bitmap.drawBitmap(gl, happySmiely, 90.0f, 0.0f);
        }
    }

    /**
     * The remaining input and lifecycle callbacks have no behaviour for this view.
     */
    @Override
    public void keyReleased(int key, int character) {
    }

    @Override
    public void keyRepeated(int key, int character) {
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {
    }

    @Override
    public void pointerPressed(int x, int y, int pointer) {
    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void onActivate(String viewName) {
    }

    @Override
    public void onDeactivate(String viewName) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void paint3D(ModelBatch dbg) {
    }

    @Override
    public void handleSwipe(int handleSwipe, int up) {

    }

    @Override
    public void userInputReceived(int repsonseCode, String response) {
    }

    @Override
    public void userSelectionReceived(int repsonseCode, int button_index,
                                      String[] input_text) {
    }
}
