package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.platform.inputmapping.XboxConstants;

/**
 * Turns keyboard keys, gamepads (gdx-controllers) and a touch stick into game actions
 * (AG2Action) for the players' listeners. A player's actions reach it only while it is enabled
 * and the input is not in GUI mode; every press is matched by one release, so disabling a player
 * releases what it holds. Gamepad n drives player n; the keyboard and the touch stick drive
 * player 0 unless the key event names a gamepad.
 */
public class ControllerManager {

    public static final int MAX_PLAYERS = 4;
    /**
     * Stick deflection (gamepad axis) or drag distance in pixels (touch stick) that presses a
     * direction.
     */
    private static final float AXIS_DEAD_ZONE = 0.5f;
    private static final float TOUCH_STICK_THRESHOLD = 40f;

    private static ControllerListener[] listeners;
    private static boolean[] disabled;
    private static java.util.EnumSet<AG2Action>[] pressed;
    private static java.util.HashMap<Integer, AG2Action> keyboardMapping;
    private static java.util.HashMap<Integer, AG2Action> gamepadMapping;
    private static ControllerAdapter gamepadListener;

    private static int stickPointer = -1;
    private static float stickStartX, stickStartY, stickX, stickY;
    private static boolean[] gamepadStickHeld;

    static {
        _initStatic();
    }

    @SuppressWarnings("unchecked")
    public static void _initStatic() {
        if (gamepadListener != null) {
            try {
                Controllers.removeListener(gamepadListener);
            } catch (Throwable ignored) {
            }
        }
        gamepadListener = null;
        listeners = new ControllerListener[MAX_PLAYERS];
        disabled = new boolean[MAX_PLAYERS];
        gamepadStickHeld = new boolean[MAX_PLAYERS];
        pressed = new java.util.EnumSet[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++) {
            pressed[i] = java.util.EnumSet.noneOf(AG2Action.class);
        }
        keyboardMapping = new java.util.HashMap<Integer, AG2Action>();
        // Arrow keys 19 to 22 (up, down, left, right) and W, A, S, D.
        keyboardMapping.put(19, AG2Action.UP);
        keyboardMapping.put(20, AG2Action.DOWN);
        keyboardMapping.put(21, AG2Action.LEFT);
        keyboardMapping.put(22, AG2Action.RIGHT);
        keyboardMapping.put(51, AG2Action.UP);
        keyboardMapping.put(47, AG2Action.DOWN);
        keyboardMapping.put(29, AG2Action.LEFT);
        keyboardMapping.put(32, AG2Action.RIGHT);
        keyboardMapping.put(62, AG2Action.JUMP);      // space
        keyboardMapping.put(54, AG2Action.SHOOT);     // Z
        keyboardMapping.put(52, AG2Action.THROW);     // X
        keyboardMapping.put(31, AG2Action.CHARGE_GUN);// C
        keyboardMapping.put(8, AG2Action.SELECT_GUN_1);
        keyboardMapping.put(9, AG2Action.SELECT_GUN_2);
        keyboardMapping.put(10, AG2Action.SELECT_GUN_3);
        keyboardMapping.put(61, AG2Action.CYCLE_GUNS);// tab
        keyboardMapping.put(111, AG2Action.PAUSE);    // escape
        gamepadMapping = new java.util.HashMap<Integer, AG2Action>();
        gamepadMapping.put(XboxConstants.A, AG2Action.JUMP);
        gamepadMapping.put(XboxConstants.X, AG2Action.SHOOT);
        gamepadMapping.put(XboxConstants.B, AG2Action.THROW);
        gamepadMapping.put(XboxConstants.Y, AG2Action.CYCLE_GUNS);
        gamepadMapping.put(XboxConstants.R_BUMPER, AG2Action.CHARGE_GUN);
        gamepadMapping.put(XboxConstants.L_BUMPER, AG2Action.STOP_PLAYER);
        gamepadMapping.put(XboxConstants.START, AG2Action.PAUSE);
        stickPointer = -1;
    }

    /**
     * With useGamepads the connected gamepads are listened to.
     */
    public static void init(boolean useGamepads) {
        if (!useGamepads || gamepadListener != null) {
            return;
        }
        gamepadListener = new ControllerAdapter() {
            @Override
            public boolean buttonDown(Controller controller, int buttonCode) {
                AG2Action action = gamepadMapping.get(buttonCode);
                if (action != null) {
                    press(getPlayerIndex(controller), action);
                }
                return false;
            }

            @Override
            public boolean buttonUp(Controller controller, int buttonCode) {
                AG2Action action = gamepadMapping.get(buttonCode);
                if (action != null) {
                    release(getPlayerIndex(controller), action);
                }
                return false;
            }
        };
        try {
            Controllers.addListener(gamepadListener);
        } catch (Throwable t) {
            Debug.print("ControllerManager: gamepads unavailable: " + t);
        }
    }

    private static int getPlayerIndex(Controller controller) {
        Array<Controller> controllers = Controllers.getControllers();
        int index = controllers.indexOf(controller, true);
        return index < 0 || index >= MAX_PLAYERS ? 0 : index;
    }

    public static void setListener(ControllerListener listener, int playerNumber) {
        if (playerNumber < 0 || playerNumber >= MAX_PLAYERS) {
            return;
        }
        releasePlayer(playerNumber);
        listeners[playerNumber] = listener;
    }

    /**
     * A TV remote drives the game: its centre key shoots and play/pause pauses.
     */
    public static void setKeyboardController() {
        keyboardMapping.put(23, AG2Action.SHOOT);   // d-pad centre
        keyboardMapping.put(66, AG2Action.JUMP);    // enter
        keyboardMapping.put(85, AG2Action.PAUSE);   // media play/pause
    }

    public static void keyPressed(int keyCode, int gamePadId) {
        AG2Action action = keyboardMapping.get(keyCode);
        if (action == null && gamePadId >= 0) {
            action = gamepadMapping.get(keyCode);
        }
        if (action != null) {
            press(toPlayerIndex(gamePadId), action);
        }
    }

    public static void keyReleased(int keyCode, int gamePadId) {
        AG2Action action = keyboardMapping.get(keyCode);
        if (action == null && gamePadId >= 0) {
            action = gamepadMapping.get(keyCode);
        }
        if (action != null) {
            release(toPlayerIndex(gamePadId), action);
        }
    }

    private static int toPlayerIndex(int gamePadId) {
        return gamePadId < 0 || gamePadId >= MAX_PLAYERS ? 0 : gamePadId;
    }

    /**
     * The first dragging pointer becomes a touch stick anchored where the drag began; moving it
     * past the threshold presses that direction.
     */
    public static void pointerDragged(int id, int x, int y) {
        if (stickPointer == -1) {
            stickPointer = id;
            stickStartX = x;
            stickStartY = y;
        }
        if (id != stickPointer) {
            return;
        }
        stickX = x;
        stickY = y;
        setDirections(0, (stickX - stickStartX) / TOUCH_STICK_THRESHOLD, (stickY - stickStartY) / TOUCH_STICK_THRESHOLD, 1f);
    }

    /**
     * Presses the directions whose deflection passes the threshold and releases the others. A
     * listener without diagonals gets only the larger of the two axes.
     */
    private static void setDirections(int player, float x, float y, float threshold) {
        if (listeners[player] != null && !listeners[player].diagonalsNeeded()) {
            if (Math.abs(x) >= Math.abs(y)) {
                y = 0;
            } else {
                x = 0;
            }
        }
        setDirection(player, AG2Action.RIGHT, x > threshold);
        setDirection(player, AG2Action.LEFT, x < -threshold);
        setDirection(player, AG2Action.DOWN, y > threshold);
        setDirection(player, AG2Action.UP, y < -threshold);
    }

    public static void pointerReleased(int id, int x, int y) {
        if (id != stickPointer) {
            return;
        }
        stickPointer = -1;
        release(0, AG2Action.RIGHT);
        release(0, AG2Action.LEFT);
        release(0, AG2Action.DOWN);
        release(0, AG2Action.UP);
    }

    private static void setDirection(int player, AG2Action action, boolean on) {
        if (on) {
            press(player, action);
        } else {
            release(player, action);
        }
    }

    /**
     * Reads the left stick of each gamepad.
     */
    public static void update() {
        if (gamepadListener == null) {
            return;
        }
        Array<Controller> controllers;
        try {
            controllers = Controllers.getControllers();
        } catch (Throwable t) {
            return;
        }
        for (int i = 0; i < controllers.size && i < MAX_PLAYERS; i++) {
            Controller controller = controllers.get(i);
            float x = controller.getAxis(controller.getMapping().axisLeftX);
            float y = controller.getAxis(controller.getMapping().axisLeftY);
            boolean deflected = Math.abs(x) > AXIS_DEAD_ZONE || Math.abs(y) > AXIS_DEAD_ZONE;
            if (deflected || gamepadStickHeld[i]) {
                setDirections(i, x, y, AXIS_DEAD_ZONE);
            }
            gamepadStickHeld[i] = deflected;
        }
    }

    /**
     * Draws the touch stick while it is held: a line from its anchor to the finger.
     */
    public static void paint(PolygonSpriteBatch g) {
        if (stickPointer != -1) {
            Bitmap.drawLine(g, stickStartX, stickStartY, stickX, stickY, 6, 255, 255, 255, 128);
        }
    }

    private static void press(int player, AG2Action action) {
        if (listeners[player] == null || disabled[player] || InputToGameMapper.isGUIMode()) {
            return;
        }
        if (pressed[player].add(action)) {
            listeners[player].buttonPressed(action);
        }
    }

    private static void release(int player, AG2Action action) {
        if (pressed[player].remove(action) && listeners[player] != null) {
            listeners[player].buttonReleased(action);
        }
    }

    private static void releasePlayer(int player) {
        AG2Action[] held = pressed[player].toArray(new AG2Action[0]);
        for (int i = 0; i < held.length; i++) {
            release(player, held[i]);
        }
    }

    /**
     * Every listener lets go of all it holds, also what it pressed without this manager.
     */
    public static void releaseAllPlayers() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            releasePlayer(i);
            if (listeners[i] != null) {
                listeners[i].resetAllButtons();
            }
        }
    }

    /**
     * The player's held actions are released and no new ones reach it until enable.
     */
    public static void disable(int playerNumber) {
        if (playerNumber < 0 || playerNumber >= MAX_PLAYERS) {
            return;
        }
        releasePlayer(playerNumber);
        disabled[playerNumber] = true;
    }

    public static void disableAll() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            disable(i);
        }
    }

    /**
     * Enables every player.
     */
    public static void enable() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            disabled[i] = false;
        }
    }
}
