/*
 * Shows four character skins in a row, each a Spine skeleton looping the "run" animation and
 * updated and painted every frame. It also keeps a list of input devices: a keyboard device made
 * at construction, plus one device per controller, added on connected and removed on disconnected.
 * A table maps each controller to its device so the right list entry can be removed. Controller
 * button and axis events return false, so they are not consumed, and the touch and key handlers do
 * nothing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCharSelect extends Screen implements ControllerListener {

    /**
     * Maps each connected controller to its device so disconnected can find the list entry to
     * remove.
     */
    private DictionaryKeyValue<Controller, InputDevice> controllerDeviceTable;
    /**
     * Every known device, with the keyboard device added first.
     */
    private ArrayList<InputDevice> allDevices;
    private InputDevice keyboardDevice;

    private CharacterSlot[] charSlots = new CharacterSlot[4];

    /**
     * Hash of the "run" animation that every slot loops.
     */
    public static final int ANIM = PlatformService.getHashCode("run");

    public ScreenCharSelect(int ID, GameView gv) {
        super(ID, gv);

        charSlots[0] = new CharacterSlot("Images/GameObjects/Player/Skin/max/deco");
        charSlots[1] = new CharacterSlot("Images/GameObjects/Player/Skin/mona/deco");
        charSlots[2] = new CharacterSlot("Images/GameObjects/Player/Skin/dwarfSteamPunk/deco");
        charSlots[3] = new CharacterSlot("Images/GameObjects/Player/Skin/john/deco");
        // The first slot's X is screen center minus 330, and slots are 220 apart; e.g. width 1280
        // gives X 310, 530, 750 and 970, all at half screen height.
        float batParentX = GameManager.screenWidth / 2 - 10 - 100 * 3 - 20;
        float batParentY = GameManager.screenHeight / 2;
        float batX = batParentX;
        for (int i = 0; i < charSlots.length; i++) {
            charSlots[i].setPosition(batX, batParentY);
            batX += 220;
        }

        controllerDeviceTable = new DictionaryKeyValue<Controller, InputDevice>();
        allDevices = new ArrayList<InputDevice>();
        keyboardDevice = new InputDevice(true);
        allDevices.addElement(keyboardDevice);
    }

    @Override
    public void updateScreen() {
        // The fixed count of 4 matches the length of charSlots.
        for (int i = 0; i < 4; i++) {
            charSlots[i].update();
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch gl) {
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch gl) {
        for (int i = 0; i < 4; i++) {
            charSlots[i].paint(gl);
        }
    }

    /**
     * One character on screen: a Spine skeleton with no animation listener, moved by setPosition.
     */
    private class CharacterSlot {
        private SpineSkeleton spineSkeleton;
        private ArrayList<Integer> currentUserSlotTemporary;
        private int currentUserSlotOccupied;
        private Point position = new Point();

        public CharacterSlot(String path) {
            spineSkeleton = new SpineSkeleton(null, loadPlayerLandSkeleton(path));
            // Until setPosition is called, the skeleton sits at the initial value of position.
            spineSkeleton.skeleton.setX(position.x);
            spineSkeleton.skeleton.setY(position.y);
            spineSkeleton.setAnimation(ANIM, true);

            currentUserSlotTemporary = new ArrayList<Integer>();
            currentUserSlotOccupied = -1;
        }

        private SkeletonResources loadPlayerLandSkeleton(String location) {
            // Every slot loads its skeleton at 0.3 scale.
            float scale = 0.3f;
            return new SkeletonResources(location, scale);
        }

        public void update() {
            spineSkeleton.updateFrame();
        }

        public void paint(PolygonSpriteBatch gl) {
            SpineSkeleton.paint(gl, spineSkeleton.skeleton);
        }

        public void setPosition(float _x, float _y) {
            position.set(_x, _y);
            spineSkeleton.skeleton.setX(position.x);
            spineSkeleton.skeleton.setY(position.y);
        }


    }

    @Override
    public void initScreen() {

    }

    @Override
    public void pointerPressed(int p, int x, int y) {

    }

    @Override
    public void pointerReleased(int p, int x, int y) {

    }

    @Override
    public void pointerDragged(int p, int x, int y) {

    }

    @Override
    public void keyRepeated(int keyID) {

    }

    @Override
    public void keyPressed(int keyID) {

    }

    @Override
    public void keyReleased(int keyID) {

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
    public void deallocate() {

    }

    @Override
    public void userInputReceived(String message) {

    }

    @Override
    public void userSelectionReceived(int selectionKey, int cIndex, String[] extraInfo) {

    }

    @Override
    public void connected(Controller controller) {
        // Registers the new device in both the table and the device list.
        InputDevice inputDevice = new InputDevice(controller);
        controllerDeviceTable.put(controller, inputDevice);
        allDevices.addElement(inputDevice);

    }

    @Override
    public void disconnected(Controller controller) {
        // Looks up the device first because the list holds devices, not controllers, then drops
        // the table entry.
        InputDevice inputDevice = controllerDeviceTable.get(controller);
        allDevices.removeElement(inputDevice);
        controllerDeviceTable.remove(controller);
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Returning false leaves the event unconsumed for other controller listeners.
        return false;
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
    public void handleSwipe(int swipingDirection, int howMuch) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
