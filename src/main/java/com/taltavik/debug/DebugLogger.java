/*
 * Singleton debug view that prints log messages to standard output and can also keep them in a
 * bounded buffer drawn as a scrollable on-screen panel. printConsole writes each message, with the
 * caller's file and line when isStackTrace is set, and appends a numbered copy to logOnScreen
 * while isLogOnScreen is on. paintGUI draws a frame and LOG_COUNT_ON_SCREEN lines starting at
 * showLogOnScreenIndex. Presses in the top or bottom fifth of the middle screen column set
 * scrollUp or scrollDown, paintGUI applies them once per frame, and a release in the same zone
 * clears them. Scrolling up locks the view so new lines don't move it, and scrolling down past the
 * tail unlocks it so it follows new lines again.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class DebugLogger extends DebugView {
    /**
     * Number of lines drawn at once, and the distance from the buffer's end to the start line when
     * following the tail.
     */
    static final int LOG_COUNT_ON_SCREEN = 19;
    /**
     * At this size a new line evicts the oldest one, or is dropped while the view is locked.
     */
    static final int LOG_COUNT_LIMIT = 500;
    private static DebugLogger instance = null;
    /**
     * Static, so setStackTrace affects every logger instance, DebugLoggerClient included.
     */
    static boolean isStackTrace = false;
    ArrayList<String> logOnScreen = new ArrayList<>();
    /**
     * Index in logOnScreen of the first line paintGUI draws.
     */
    int showLogOnScreenIndex;
    /**
     * Running message number prefixed to each stored line. Eviction never lowers it, so the
     * numbers continue past lines that were dropped.
     */
    int logOnScreenIndex;
    /**
     * Set by scrolling up and cleared by scrolling down to the tail. While set, the start line
     * stays put and new messages are discarded once the buffer is full.
     */
    boolean lockLogOnScreen = false;
    boolean scrollUp = false;
    boolean scrollDown = false;
    /**
     * Fractional scroll position moved 0.2 per frame, so the start line advances one line every
     * five frames.
     */
    float scrollIndex = 0;
    boolean blockDeallocation = false;
    boolean isDeviceDesktop;
    /**
     * Gates both buffering in printConsole and drawing in paintGUI; DebugGesturesDetector toggles
     * it with a swipe gesture.
     */
    boolean isLogOnScreen;

    DebugLogger() {

    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
            // The flag is set by comparing the app name reported by the platform utilities with a
            // fixed name.
            instance.isDeviceDesktop = GameGDX.instance.platformUtilities.getAppName().equals("NewGameProject Desktop");
        }
        return instance;
    }

    public static void setStackTrace(boolean isStackTrace) {
        DebugLogger.isStackTrace = isStackTrace;
    }

    /**
     * Empties and drops the buffer before the parent teardown runs, under the same re-entry guard
     * as the other debug views.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (logOnScreen != null) {
            logOnScreen.removeAllElements();
        }
        logOnScreen = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void update() {

    }

    public void printConsole(final String message, String color, String decoration) {
        // Nothing is printed or buffered while Game.autoNextLevel is set or while this view is not
        // activated.
        if (Game.autoNextLevel) return;
        if (!isActivated) return;
        if (isStackTrace) {
            // The search starts at index 3 because i is incremented before use, and it skips every
            // frame whose location text contains Debug.java. The substring keeps the text from the
            // last '(' before the last ')'. For example, "com.x.Foo.bar(Foo.java:42)" becomes
            // "(Foo.java:42)".
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            int i = 2;
            String topStackTrace;
            do {
                i++;
                topStackTrace = traceElements[i].toString().substring(traceElements[i].toString().lastIndexOf('(', traceElements[i].toString().lastIndexOf(')')));
            } while (topStackTrace.contains("Debug.java"));
            // The location is left-aligned in 50 columns, and the message is wrapped in the color
            // and decoration prefixes, then the ANSI reset sequence.
            System.out.printf(".%-50s  %s\n", topStackTrace, color + decoration + message + "\u001B[0m");
        } else {
            System.out.println("<<==ALPHA GUNS 2==>>" + message);
        }
        if (isLogOnScreen) {
            if (logOnScreen.size() >= LOG_COUNT_LIMIT) {
                // A locked, full buffer discards the new message, so the lines being read don't
                // shift under the reader.
                if (lockLogOnScreen) {
                    return;
                }
                logOnScreen.removeElementAt(0);
            }
            logOnScreen.addElement(logOnScreenIndex + " " + message);
            logOnScreenIndex++;
            if (!lockLogOnScreen) {
                // Follows the tail. For example, 30 lines give a start of 30 - 19 = 11, and fewer
                // than 19 lines clamp to 0.
                showLogOnScreenIndex = logOnScreen.size() - LOG_COUNT_ON_SCREEN;
                showLogOnScreenIndex = showLogOnScreenIndex >= 0 ? showLogOnScreenIndex : 0;
                scrollIndex = showLogOnScreenIndex;
            }

        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (!isActivated) {
            return;
        }
        if (!isLogOnScreen) {
            return;
        }
        // A translucent background at alpha 100 is drawn first, then four opaque 5-pixel border
        // bars around it, all at fixed pixel positions.
        Bitmap.fillColor(polygonSpriteBatch, 20, 20, 760, 440, 57, 69, 49 , 100);
        Bitmap.fillColor(polygonSpriteBatch, 15, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.fillColor(polygonSpriteBatch, 775, 15, 5, 450, 57, 69, 49 , 255);
        Bitmap.fillColor(polygonSpriteBatch, 15, 15, 760, 5, 57, 69, 49, 255);
        Bitmap.fillColor(polygonSpriteBatch, 15, 460, 760, 5, 57, 69, 49, 255);

        //scroll logger
        if (scrollUp) {
            // Scrolling up clamps at the first line and locks the view.
            scrollIndex -= .2f;
            scrollIndex = scrollIndex < 0 ? 0 : scrollIndex;
            showLogOnScreenIndex = (int) scrollIndex;
            lockLogOnScreen = true;
        } else if (scrollDown) {
            scrollIndex += .2f;
            showLogOnScreenIndex = (int) scrollIndex;
            // Example: with 30 lines the tail start is 11. Once scrollIndex reaches 12.0, the
            // start line is snapped back to 11 and the view unlocks and follows new messages
            // again.
            if (showLogOnScreenIndex > logOnScreen.size() - LOG_COUNT_ON_SCREEN) {
                lockLogOnScreen = false;
                scrollIndex = showLogOnScreenIndex = Math.max(0, logOnScreen.size() - LOG_COUNT_ON_SCREEN);
            }
        }

        //show logger
        for (int i = 0; i < LOG_COUNT_ON_SCREEN; i++) {
            if (showLogOnScreenIndex + i < logOnScreen.size() && showLogOnScreenIndex + i >= 0) {
                if (logOnScreen.elementAt(showLogOnScreenIndex + i) != null) {
                    Bitmap.drawString(polygonSpriteBatch, logOnScreen.elementAt(showLogOnScreenIndex + i), 30, (Bitmap.getStringHeight() * (i)) + 30f, 255, 255, 255, 255, 0.5f);
                }
            } else {
                break;
            }
        }

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void keyPressed(int keyCode, int specialCode) {
    }

    @Override
    public void keyReleased(int keyCode, int specialCode) {

    }

    @Override
    public void keyRepeated(int keyCode, int specialCode) {

    }

    @Override
    public void pointerPressed(int pId, int x, int y) {
        if (!isActivated) {
            return;
        }
        // The active zone is the middle 40%–60% of the screen width: the top 20% scrolls up and
        // the bottom 20% scrolls down. A press anywhere else leaves both flags as they are.
        if (x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollUp = true;
                scrollDown = false;
            } else if (y > GameManager.screenHeight * 0.8f) {
                scrollDown = true;
                scrollUp = false;
            }
        }
    }

    @Override
    public void pointerReleased(int pId, int x, int y) {
        if (!isActivated) {
            return;
        }
        // A flag is cleared only when the release falls in the same zone, so releasing elsewhere
        // leaves scrolling on.
        if (x > GameManager.screenWidth * 0.4f && x < GameManager.screenWidth * 0.6f) {
            if (y < GameManager.screenHeight * 0.2f) {
                scrollUp = false;
            } else if (y > GameManager.screenHeight * 0.8f) {
                scrollDown = false;
            }
        }
    }

    @Override
    public void pointerDragged(int pId, int x, int y) {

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
    public void handleSwipe(int count, int swipeID) {

    }

    @Override
    public void userInputReceived(int selectionId, String text) {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] selectedValue) {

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
}
