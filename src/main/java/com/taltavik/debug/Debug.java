package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * The game's logger and the developer tools' switchboard.
 * <p>
 * print writes to standard output in every build (through the Logger tool while it is on). A
 * message given a filter level is printed only when that bit is set in currentFilter (Game sets
 * 231, so levels 8 and 16 are silent); a message without a level is always printed.
 * <p>
 * The debug layer (the config panel and the debug views it switches) exists only after
 * initialize, which Game calls when the build is not a publish build; enabled then turns true.
 * Until then getInstance still answers, and its update, drawing and input calls do nothing.
 */
public class Debug {
    public static boolean enabled = false;
    /**
     * Bit mask of the filter levels that print; all levels print until Game sets it.
     */
    public static int currentFilter = -1;

    public static boolean takeLog = false;
    public static boolean showCollisionsAndPath = false;
    public static boolean showGrid = false;
    public static boolean showEntityProperties = false;
    public static boolean showEntityNames = false;
    public static boolean hideGameObjects = false;
    public static boolean showTransperantDecoration = false;
    public static boolean highDamage = false;

    private static final String STORAGE_KEY_PREFIX = "debug_";
    private static final String ANSI_RESET = "\u001B[0m";

    private static Debug instance;

    /**
     * The config panel, always driven while the layer is enabled.
     */
    private DebugConfigView configView;
    /**
     * Tools made so far, keyed by the panel's button label.
     */
    private DictionaryKeyValue<String, DebugView> views = new DictionaryKeyValue<String, DebugView>();
    /**
     * The panel's on/off state for every label, including labels that only set a flag.
     */
    private DictionaryKeyValue<String, Boolean> states = new DictionaryKeyValue<String, Boolean>();

    private Debug() {
    }

    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    public static void initStatics() {
        enabled = false;
        currentFilter = -1;
        takeLog = false;
        showCollisionsAndPath = false;
        showGrid = false;
        showEntityProperties = false;
        showEntityNames = false;
        hideGameObjects = false;
        showTransperantDecoration = false;
        highDamage = false;
        instance = null;
    }

    /**
     * Builds the debug layer and restores each tool to the state saved by the panel. The entity
     * editor (and the decorator it switches) is a desktop tool built on Swing windows: it is made
     * on the desktop only, at once, since it switches itself on by hotkey (F2).
     */
    public static void initialize() {
        Debug debug = getInstance();
        debug.views.clear();
        if (PlatformService.isDestop()) {
            debug.views.put("Entity Editor", DebugEntityEditor.getInstance());
            // Switched with the editor (F2), not by a panel label of its own.
            debug.views.put("Decorator", DebugDecorator.getInstance());
        }
        enabled = true;
        debug.configView = new DebugConfigView();
        // The panel reads the restored states through isDebugActivated when it is built; applying
        // them here switches the tools on without opening it.
        debug.configView.checkButtonStateAndActivateDebugs();
    }

    /**
     * The tool behind a panel label, made the first time it is switched on (the gesture detector,
     * for one, turns gestures on when made); null for labels that only set a flag.
     */
    private DebugView getView(String name) {
        DebugView view = views.get(name);
        if (view != null) return view;
        if (name.equals("Top Level Debug (9)")) {
            view = DebugScreenDisplay.getInstance();
        } else if (name.equals("Free Scroller")) {
            view = DebugFreeScroller.getInstance();
        } else if (name.equals("Gestures")) {
            view = DebugGesturesDetector.getInstance();
        } else if (name.equals("Logger")) {
            view = DebugLogger.getInstance();
        } else if (name.equals("Ruler")) {
            view = DebugRuler.getInstance();
        } else if (name.equals("Entity Selector")) {
            view = DebugEntitySelector.getInstance();
        }
        if (view != null) views.put(name, view);
        return view;
    }

    public static void print(String message) {
        output(message, "", "");
    }

    public static void print(String message, short filter) {
        if ((currentFilter & filter) == 0) {
            return;
        }
        output(message, "", "");
    }

    /**
     * color and decoration are ANSI escape codes put before the message; the colour is reset after
     * it.
     */
    public static void print(String message, short filter, String color, String decoration) {
        if ((currentFilter & filter) == 0) {
            return;
        }
        output(message, color, decoration);
    }

    /**
     * A highlighted line, printed whatever the filter.
     */
    public static void print2(String message) {
        output(message, "\u001B[36m", "");
    }

    public static void log(String message) {
        output(message, "", "");
    }

    /**
     * While the Logger tool is on, it prints the line (with its caller's place in stack trace
     * mode) and keeps it for the on-screen log; otherwise the line goes straight to standard
     * output.
     */
    private static void output(String message, String color, String decoration) {
        if (enabled && instance != null) {
            DebugView logger = instance.views.get("Logger");
            if (logger != null && logger.isActivated) {
                DebugLogger.getInstance().printConsole(message, color, decoration);
                return;
            }
        }
        if (color.length() > 0 || decoration.length() > 0) {
            System.out.println(color + decoration + message + ANSI_RESET);
        } else {
            System.out.println(message);
        }
    }

    public static void printException(String where, Throwable throwable) {
        System.err.println(where + ": " + throwable);
        throwable.printStackTrace();
    }

    public static void printThrowable(String where, Throwable throwable) {
        printException(where, throwable);
    }

    /**
     * Screen x to world x, through the camera, as the game converts its own taps.
     */
    public static float getWorldX(float x) {
        return Utility.getWorldCoOrdinateX(x);
    }

    public static float getWorldY(float y) {
        return Utility.getWorldCoOrdinateY(y);
    }

    /**
     * State of a panel label as last set, or as saved in storage from an earlier run.
     */
    public static boolean isDebugActivated(String name) {
        Debug debug = getInstance();
        Boolean state = debug.states.get(name);
        if (state == null) {
            state = Boolean.parseBoolean(Storage.readData(STORAGE_KEY_PREFIX + name, "false"));
            debug.states.put(name, state);
        }
        return state;
    }

    public static void saveDebugStateInStorage(String name, boolean state) {
        Storage.saveData(STORAGE_KEY_PREFIX + name, "" + state);
    }

    /**
     * Applies a panel label: a debug view is activated or deactivated (only when its state
     * changes), other labels set their flag. Labels of tools this build lacks (the entity editor off
     * the desktop, the relation viewer, infinite lives...) are only remembered.
     */
    public static void toggleDebugActivation(String name, boolean state) {
        Debug debug = getInstance();
        debug.states.put(name, state);

        // A tool never made stays unmade while it is off.
        DebugView view = state ? debug.getView(name) : debug.views.get(name);
        if (view != null) {
            if (state && !view.isActivated) {
                view.activate(null);
            } else if (!state && view.isActivated) {
                view.deactivate(null);
            }
            return;
        }

        if (name.equals("Entity names")) {
            showEntityNames = state;
        } else if (name.equals("FPS")) {
            DebugScreenDisplay.showFPS = state;
        } else if (name.equals("Display Gameplay Attributes")) {
            DebugScreenDisplay.showGameplayAttributes = state;
        } else if (name.equals("Display Performance Attributes")) {
            DebugScreenDisplay.showPerformanceStats = state;
        } else if (name.equals("Display Cinematic Attributes")) {
            DebugScreenDisplay.showCinematicAttributes = state;
        } else if (name.equals("Sounds")) {
            DebugScreenDisplay.showSounds = state;
        } else if (name.equals("Collisions And Paths (C)")) {
            showCollisionsAndPath = state;
        } else if (name.equals("Show Grid (G)")) {
            showGrid = state;
        } else if (name.equals("Decoration Transparent")) {
            showTransperantDecoration = state;
        } else if (name.equals("Bitmap debug")) {
            Bitmap.isDebugMode = state;
        } else if (name.equals("High Damage")) {
            highDamage = state;
        } else if (name.equals("Hide GameObjects")) {
            hideGameObjects = state;
        } else if (name.equals("Show Entity Properties")) {
            showEntityProperties = state;
        }
    }

    /**
     * Pausing closes the panel, so the game comes back without it over the view.
     */
    public static void onGamePaused() {
        DebugConfigView.showConfig = false;
    }

    public static void updateDebugs() {
        if (!enabled) return;
        Debug debug = getInstance();
        debug.configView.update();
        ArrayList<DebugView> active = debug.getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).update();
        }
    }

    /**
     * World-space drawing of the active views, after the game view's paint.
     */
    public static void paintDebugs(PolygonSpriteBatch polygonSpriteBatch) {
        if (!enabled) return;
        ArrayList<DebugView> active = getInstance().getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).paint(polygonSpriteBatch, 1);
        }
    }

    private ArrayList<DebugView> getActiveViews() {
        ArrayList<DebugView> active = new ArrayList<DebugView>();
        Object[] all = views.getAllValues();
        for (int i = 0; i < all.length; i++) {
            DebugView view = (DebugView) all[i];
            if (view.isActivated) {
                active.addElement(view);
            }
        }
        return active;
    }

    /**
     * Active views first, the panel last so it is drawn on top.
     */
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (!enabled) return;
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).paintGUI(polygonSpriteBatch);
        }
        configView.paintGUI(polygonSpriteBatch);
    }

    /**
     * Keys reach every tool made so far, active or not, since tools switch themselves on by hotkey
     * (F2 for the entity editor).
     */
    public void keyPressed(int keyCode, int keyFlags) {
        if (!enabled) return;
        configView.keyPressed(keyCode, keyFlags);
        Object[] all = views.getAllValues();
        for (int i = 0; i < all.length; i++) {
            ((DebugView) all[i]).keyPressed(keyCode, keyFlags);
        }
    }

    public void keyReleased(int keyCode, int keyFlags) {
        if (!enabled) return;
        configView.keyReleased(keyCode, keyFlags);
        Object[] all = views.getAllValues();
        for (int i = 0; i < all.length; i++) {
            ((DebugView) all[i]).keyReleased(keyCode, keyFlags);
        }
    }

    /**
     * While the panel is open only the panel takes the pointer; otherwise the active views do.
     */
    public void pointerPressed(int id, int x, int y) {
        if (!enabled) return;
        configView.pointerPressed(id, x, y);
        if (DebugConfigView.showConfig) return;
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).pointerPressed(id, x, y);
        }
    }

    public void pointerDragged(int id, int x, int y) {
        if (!enabled) return;
        configView.pointerDragged(id, x, y);
        if (DebugConfigView.showConfig) return;
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).pointerDragged(id, x, y);
        }
    }

    public void pointerReleased(int id, int x, int y) {
        if (!enabled) return;
        if (DebugConfigView.showConfig) {
            configView.pointerReleased(id, x, y);
            return;
        }
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).pointerReleased(id, x, y);
        }
    }

    public void handleSwipe(int dir, int noOfFingers) {
        if (!enabled) return;
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).handleSwipe(dir, noOfFingers);
        }
    }

    /**
     * Typed input goes to the panel (its code entry) and to the active views.
     */
    public void userInputReceived(int inputID, String input) {
        if (!enabled) return;
        configView.userInputReceived(inputID, input);
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).userInputReceived(inputID, input);
        }
    }

    public void userSelectionReceived(int selectionFor, int buttonIndex) {
        if (!enabled) return;
        ArrayList<DebugView> active = getActiveViews();
        for (int i = 0; i < active.size(); i++) {
            active.elementAt(i).userSelectionReceived(selectionFor, buttonIndex, null);
        }
    }
}
