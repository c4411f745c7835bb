/*
 * Runs the level-select map screen. Two static lists, shared by every instance and recreated by
 * the constructor or _initStatic, hold the tappable level areas and side-mission spots. loadMap
 * picks the starting area from the last unlocked level, moves the camera there and hands both
 * lists to the parent view's button selector. Short taps are hit-tested against those lists in
 * world coordinates, and swipes step currentArea within 0 to 9 and move the camera. After
 * _deallocateStatic, a new instance or _initStatic is needed before loadMap or a tap runs again.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class LevelSelectScreen extends GuiScreens {


    /**
     * The area index the camera shows; it is static, so it is shared and kept across screen
     * instances, and swipes keep it within 0 to 9.
     */
    public static int currentArea;
    public static ArrayList<LevelSelectArea> levelsTouchableArea;
    public static ArrayList<SideMissionSpots> sideMissionSpotsArrayList;
    /**
     * Guards _deallocateClass against re-entry.
     */
    boolean blockDeallocation = false;


    public static void _initStatic() {
        levelsTouchableArea = new ArrayList<LevelSelectArea>();
        sideMissionSpotsArrayList = new ArrayList<SideMissionSpots>();
    }


    public LevelSelectScreen(int id, String[] a_chapters, GUIGameView a_parentView) {
        super(id, a_chapters, a_parentView);

        // Replaces any lists left by an earlier instance, so entries added before construction are
        // dropped.
        levelsTouchableArea = new ArrayList<LevelSelectArea>();
        sideMissionSpotsArrayList = new ArrayList<SideMissionSpots>();

    }


    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        // Set before the superclass runs so any nested call back into this method returns at once;
        // it is cleared afterwards so a later call can run again.
        blockDeallocation = true;
        super._deallocateClass();


        blockDeallocation = false;
    }


    public static void _deallocateStatic() {
        // Each non-null element is released before the list is emptied and nulled; null entries
        // are skipped.
        if (levelsTouchableArea != null) {
            for (int i = 0; i < levelsTouchableArea.size(); i++) {
                if (levelsTouchableArea.elementAt(i) != null) {
                    levelsTouchableArea.elementAt(i)._deallocateClass();
                }
            }
            levelsTouchableArea.removeAllElements();

        }
        levelsTouchableArea = null;


        if (sideMissionSpotsArrayList != null) {
            for (int i = 0; i < sideMissionSpotsArrayList.size(); i++) {
                if (sideMissionSpotsArrayList.elementAt(i) != null) {
                    sideMissionSpotsArrayList.elementAt(i)._deallocateClass();
                }
            }
            sideMissionSpotsArrayList.removeAllElements();

        }
        sideMissionSpotsArrayList = null;

    }


    public void loadMap() {
        super.loadMap();
        // The area comes back as a string for the last unlocked level and is parsed, so a
        // non-numeric value throws NumberFormatException here.
        currentArea = Integer.parseInt(LevelInfo.getAreaOfLevelByID(LevelInfo.getLastLevelUnlockedId()));

        CameraController.activate(currentArea, true);

        if (parentView.buttonSelector != null) {
            parentView.buttonSelector.addButton(levelsTouchableArea);
        }

        // Side-mission spots are copied into a new list, so the selector gets that list rather
        // than the static one.
        ArrayList arrayList = new ArrayList<>();
        Iterator iterator = sideMissionSpotsArrayList.getIterator();
        while (iterator.moveNext()) {
            arrayList.addElement(iterator.currentElement());
        }

        if (parentView.buttonSelector != null) {
            parentView.buttonSelector.addButton(arrayList);
        }
    }

    public void pointerPressed(int id, int x, int y) {
        super.pointerPressed(id, x, y);
        // Only x is kept; pointerReleased compares it with the release x to tell a tap from a
        // horizontal drag.
        buttonPressPos = x;
    }


    public void pointerDragged(int id, int x, int y) {

    }

    int buttonPressPos;

    public boolean pointerReleased(int id, int x, int y) {
        if (!super.pointerReleased(id, x, y)) {

            // This counts as a tap only when no GUI button took the press and x moved under 3
            // pixels, e.g. a press at 100 and a release at 102. Level areas are checked before
            // side-mission spots, and the first hit ends the search.
            if (PolygonMap.guiButtonPressed == null && Math.abs(buttonPressPos - x) < 3) {
                for (int i = 0; i < levelsTouchableArea.size(); i++) {
                    LevelSelectArea area = levelsTouchableArea.elementAt(i);
                    if (area.containsPoint(Utility.getWorldCoOrdinateX(x), Utility.getWorldCoOrdinateY(y))) {
                        area.onPointerRelease(id, x, y);

                        return true;
                    }
                }
                for (int i = 0; i < sideMissionSpotsArrayList.size(); i++) {
                    SideMissionSpots area = sideMissionSpotsArrayList.elementAt(i);
                    if (area.containsPoint(Utility.getWorldCoOrdinateX(x), Utility.getWorldCoOrdinateY(y))) {
                        area.onPointerRelease(id, x, y);
                        return true;
                    }
                }
            }
        }

        return false;
    }


    public void goBackToCurrentArea() {
        // This uses the same area lookup as loadMap, but activates the camera with false instead
        // of true.
        CameraController.activate(Integer.parseInt(LevelInfo.getAreaOfLevelByID(LevelInfo.getLastLevelUnlockedId())), false);
        currentArea = Integer.parseInt(LevelInfo.getAreaOfLevelByID(LevelInfo.getLastLevelUnlockedId()));
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
    }

    @Override
    public void handleSwipe(int direction, int speed) {

        if (GUIGameView.tutorailGame != null) {
            return;
        }
        // Direction 118 steps up and any other direction steps down, clamped to 0..9.
        if (118 == direction) {
            if (currentArea < 9) {
                currentArea++;
            }
        } else {
            if (currentArea > 0) {
                currentArea--;
            }
        }


        // The camera moves only for areas 1 to 9. Swiping down from 1 sets currentArea to 0 and
        // leaves the camera where it was, and swiping 118 at 9 keeps 9 and re-activates the same
        // area.
        if (currentArea <= 9 && currentArea > 0) {
            CameraController.activate(currentArea, false);
        }

    }

}
