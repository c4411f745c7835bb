/*
 * Runs a screen that assigns input devices to four player slots. allDevices holds the keyboard
 * device plus one device for each connected controller, and controllerDeviceTable maps each
 * controller to its device. Key code 118 or a controller's A button toggles that device into the
 * lowest empty slot or out of its current slot, and every such change clears ready. Y passes the
 * slots to the platform input mapper and sets ready; X then leaves for view 505. initScreen must
 * run before anything else, since it creates every collection that the update, paint and input
 * methods use.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener {

    /**
     * Set only by Y after submitting. It is cleared by any toggle, or by unplugging a seated
     * controller, so X starts only with a mapping that has been submitted.
     */
    private boolean ready;
    private static final int NO_OF_SLOTS = 4;
    /**
     * Index i is shown as "Player i+1" and null means an empty slot. A device cannot be seated
     * twice, because each toggle removes a seated device before it can be added again.
     */
    private InputDevice[] playerSlots;
    private InputDevice keyboardDevice;
    /**
     * Derived list rebuilt on every update: all devices minus the seated ones.
     */
    private ArrayList<InputDevice> availableDevices;
    private ArrayList<InputDevice> allDevices;
    /**
     * Filled in connected and emptied in disconnected, so each controller maps to the one device
     * created for it.
     */
    private DictionaryKeyValue<Controller, InputDevice> controllerDeviceTable;

    public ScreenControllerConfig(int id, GameView gv) {
        super(id, gv);
    }

    @Override
    public void initScreen() {
        playerSlots = new InputDevice[NO_OF_SLOTS];
        availableDevices = new ArrayList<>();
        controllerDeviceTable = new DictionaryKeyValue<>();
        allDevices = new ArrayList<>();

        // The keyboard device goes into allDevices once and is never removed from it.
        keyboardDevice = new InputDevice(true);
        allDevices.addElement(keyboardDevice);
    }

    /**
     * Copies allDevices and then drops each seated device. For example, with the keyboard in slot
     * 0 and two controllers connected, only the two controllers remain available.
     */
    private void refreshAvailableDevices() {
        availableDevices.removeAllElements();
        availableDevices.addAllElements(allDevices);

        for (int i = 0; i < playerSlots.length; i++) {
            InputDevice device = playerSlots[i];
            if (device != null) {
                availableDevices.removeElement(device);
            }
        }
    }

    @Override
    public void updateScreen() {
        refreshAvailableDevices();

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch batch) {
        // Available devices are drawn in a column at x 100 and slots in a column at x 700, both 50
        // pixels apart per row.
        for (int i = 0; i < availableDevices.size(); i++) {
            Bitmap.drawString(batch, availableDevices.elementAt(i) + "", 100, 100 + i * 50);
        }

        for (int i = 0; i < playerSlots.length; i++) {
            InputDevice device = playerSlots[i];
            if (device == null) {
                Bitmap.drawString(batch, "Player " + (i + 1) + ": Empty", 700, 100 + i * 50);
            } else {
                Bitmap.drawString(batch, "Player " + (i + 1) + ": " + device.toString(), 700, 100 + i * 50);
            }
        }

        Bitmap.drawString(batch, "Press A or Enter to activate", GameManager.screenWidth * .2f, GameManager.screenHeight * .4f);

        String readyStr = ready ? "Ready!" : "Not Ready:: Press Y to confirm players";
        Bitmap.drawString(batch, readyStr, GameManager.screenWidth * .2f, GameManager.screenHeight * .7f);

        if (ready) {
            Bitmap.drawString(batch, "Press X To Start", GameManager.screenWidth * .2f, GameManager.screenHeight * .8f);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Activate/deactivate keyboard controls
        if (keyCode == 118) {
            // A seated keyboard is unseated. Otherwise it takes the lowest empty slot, and it
            // stays out if all four slots are full.
            int index = getIndex(playerSlots, keyboardDevice);
            if (index != -1) {
                playerSlots[index] = null;
            } else {
                addInFreeSlot(playerSlots, keyboardDevice);
            }
            ready = false;
        }

    }

    /**
     * Compares by reference and returns the first matching index or -1. A null dev matches the
     * first empty slot.
     */
    private int getIndex(InputDevice[] playerSlots, InputDevice dev) {
        for (int i = 0; i < playerSlots.length; i++) {
            if (playerSlots[i] == dev) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills only the lowest-index null slot and does nothing when all four are taken.
     */
    private void addInFreeSlot(InputDevice[] playerSlots, InputDevice dev) {
        for (int i = 0; i < playerSlots.length; i++) {
            if (playerSlots[i] == null) {
                playerSlots[i] = dev;
                break;
            }
        }
    }

    @Override
    public void connected(Controller controller) {
        // Each connect makes a new device and registers it in both the table and allDevices, so it
        // shows as available after the next update.
        InputDevice inputDevice = new InputDevice(controller);
        controllerDeviceTable.put(controller, inputDevice);

        allDevices.addElement(inputDevice);
    }

    @Override
    public void disconnected(Controller controller) {
        // Removes the device from every structure. If it was seated, its slot is freed and ready
        // is cleared so the players must confirm again with Y.
        InputDevice dev = controllerDeviceTable.get(controller);

        allDevices.removeElement(dev);
        controllerDeviceTable.remove(controller);

        int index = getIndex(playerSlots, dev);
        if (index != -1) {
            playerSlots[index] = null;
            ready = false;
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // A toggles the pressing controller's device in the same way as the keyboard key.
        if (buttonCode == XboxConstants.A) {
            InputDevice dev = controllerDeviceTable.get(controller);
            int index = getIndex(playerSlots, dev);
            if (index != -1) {
                playerSlots[index] = null;
            } else {
                addInFreeSlot(playerSlots, dev);
            }
            ready = false;
        } else if (buttonCode == XboxConstants.X && ready) {
            exit();
            Game.useLevelSelectDebug = true;
            Game.changeView(505);
        } else if (buttonCode == XboxConstants.Y) {
            // Y submits whatever is seated, including all-empty slots, and then marks ready.
            submit();
            Debug.print("submitted");
            ready = true;
        }
        // Every button returns false.
        return false;
    }

    public void submit() {
        // Hands over the slot array itself, so later toggles change the same array the mapper
        // received.
        GameGDX.mapper.setCustomMapping(playerSlots);
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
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
    public void paintScreen(PolygonSpriteBatch g) {
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void pointerPressed(int x, int y, int pointerId) {
    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {
    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void userInputReceived(String text) {

    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void userSelectionReceived(int selectedValue, int requestId, String[] values) {
    }

    @Override
    public void keyRepeated(int code) {
    }
}
