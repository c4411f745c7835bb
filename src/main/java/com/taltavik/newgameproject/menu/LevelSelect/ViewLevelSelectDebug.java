/*
 * Debug level picker. It builds text buttons for one area, 200 missions, START and CLEAR, restores
 * the last area and mission picked from storage, and fills the current pick's button in green. A
 * tap changes the pick; START writes it to LevelInfo and storage, unloads music and sets
 * drawLoading. paint then shows "Loading" for one frame and switches to view 506 on the next, so
 * the text is drawn before the change. Most input and lifecycle callbacks are empty.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView {


    /**
     * The grid's top rows sit at 5% and 10% of screen height.
     */
    private int worldY = (int) (GameManager.screenHeight * 0.05f);
    private int levelY = (int) (GameManager.screenHeight * 0.1f);
    private boolean drawLoading;
    private GUIObject start;
    private GUIObject clear;
    private GUIObject[] areaButtons;
    private GUIObject[] missonButtons;
    private int misson;
    private int area;
    private boolean changeToViewStory;


    public ViewLevelSelectDebug() {
        Game.useLevelSelectDebug = true;

        LevelInfo.setGameMode(1001);
        GameManager.camera2D.setCamScale(1.0f);


        start = GUIObject.getStringGUIObject(ID, "START", GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.9f), Bitmap.font.stringWidth("START") + 10, Bitmap.font.stringHeight() + 10);
        clear = GUIObject.getStringGUIObject(ID, "CLEAR", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.font.stringWidth("CLEAR") + 10, Bitmap.font.stringHeight() + 10);
        areaButtons = new GUIObject[1];
        // 200 mission slots, laid out below as 20 rows of 10.
        missonButtons = new GUIObject[10 * 20];


        // Every button is sized for a four-character label plus 10 pixels of padding.
        float width = +Bitmap.font.stringWidth("1111") + 10;
        float height = Bitmap.font.stringHeight() + 10;

        for (int i = 0; i < areaButtons.length; i++) {


            String s = (i + 1) + "";
            float sx = GameManager.screenWidth / 5 + (width + 40) * i;
            float sy = worldY;
            // From index 9 on, area buttons wrap to a second row 50 pixels lower, starting at
            // column 1 (index 9 gives 9 - 8 = 1); with a single area button this branch is never
            // reached.
            if (i > 8) {
                sx = GameManager.screenWidth / 5 + (width + 40) * (i - 8);
                sy = worldY + 50;
            }


            areaButtons[i] = GUIObject.getStringGUIObject(i + 1, s, (int) sx, (int) sy, (int) width, (int) height);
        }


        int count = 0;

        // Row j, column i gets ID and label count + 1, so buttons are numbered 1 to 200 left to
        // right, top to bottom, with rows 50 pixels apart.
        for (int j = 0; j < missonButtons.length / 10; j++) {
            for (int i = 0; i < 10; i++) {

                String s = (count + 1) + "";
                float sx = GameManager.screenWidth * 0.04f + (width + 30) * i;

                missonButtons[count] = GUIObject.getStringGUIObject(count + 1, s, (int) sx, levelY + (j * 50), (int) width, (int) height);
                count++;


            }

        }

        // With nothing saved this defaults to area 1, mission 1; a stored non-numeric value throws
        // NumberFormatException.
        misson = Integer.parseInt(Storage.readData("lastLoadedM", "1"));
        area = Integer.parseInt(Storage.readData("lastLoadedA", "1"));

        // A failure while claiming pending rewards is printed and otherwise ignored, so
        // construction still completes.
        try {
            PlayerProfile.claimAllPendingRewardsAndUnlocks("rankRewardsPending");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    boolean blockDeallocation = false;

    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        // Set so a nested call returns at once; it is cleared at the end so the method can run
        // again later.
        blockDeallocation = true;

        areaButtons = null;
        missonButtons = null;
        if (start != null) {
            start._deallocateClass();
        }
        start = null;
        if (clear != null) {
            clear._deallocateClass();
        }
        clear = null;

        blockDeallocation = false;
    }

    public void paint(PolygonSpriteBatch g, float a_delta) {
        Bitmap.clearScreen();

        // Second paint after START: switch views and stop drawing.
        if (changeToViewStory) {
            Game.changeView(506);
            return;
        }
        // First paint after START: draw the text and defer the switch to the next paint call.
        if (drawLoading) {
            Bitmap.drawString(g, "Loading", GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.5f);
            changeToViewStory = true;

            return;
        }

        for (int i = 0; i < areaButtons.length; i++) {
            // Picks are 1-based, so button index area - 1 gets the green fill, offset by half the
            // button's width and height from getX and getY; after CLEAR sets the pick to 0,
            // nothing is filled.
            if (i == area - 1) {
                Bitmap.fillColor(g, areaButtons[i].getX() - areaButtons[i].width / 2, areaButtons[i].getY() - areaButtons[i].height / 2, areaButtons[i].width, areaButtons[i].height, 0, 255, 0, 255);
            }
            areaButtons[i].paint(g);

        }


        for (int i = 0; i < missonButtons.length; i++) {
            if (i == misson - 1) {
                Bitmap.fillColor(g, missonButtons[i].getX() - missonButtons[i].width / 2, missonButtons[i].getY() - missonButtons[i].height / 2, missonButtons[i].width, missonButtons[i].height, 0, 255, 0, 255);
            }
            missonButtons[i].paint(g);

        }

        start.paint(g);
        clear.paint(g);

    }


    @Override
    public void paint3D(ModelBatch g) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void update() {

    }

    public void deallocate() {
        _deallocateClass();
        // This releases every registered static as well as this view's own fields.
        DeallocateStatic._deallocateAllStatics();
    }


    @Override
    public void resume() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void handleSwipe(int dir, int speed) {

    }


    public void keyPressed(int keyCode, int state) {


    }

    @Override
    public void keyRepeated(int keyCode, int state) {

    }

    public void keyReleased(int keyCode, int state) {
        if (keyCode == 118) {
            // Key 118 acts as a tap one pixel past START's position, so it runs the same start
            // path as a pointer release there.
            pointerReleased(1, (int) start.getX() + 1, (int) start.getY() + 1);
        }

    }

    public void pointerPressed(int id, int x, int y) {


    }


    public void pointerDragged(int id, int x, int y) {


    }

    public void pointerReleased(int id, int x, int y) {
        // Every button is tested, so if several contain the point the last match wins.
        for (int i = 0; i < missonButtons.length; i++) {
            if (missonButtons[i].containsPoint(x, y)) {
                misson = missonButtons[i].getID();
            }
        }

        for (int i = 0; i < areaButtons.length; i++) {
            if (areaButtons[i].containsPoint(x, y)) {
                area = areaButtons[i].getID();
            }
        }


        // CLEAR zeroes both picks, so nothing stays highlighted.
        if (clear.containsPoint(x, y)) {
            misson = 0;
            area = 0;
        }


        if (start.containsPoint(x, y)) {


            LevelInfo.setGameMode(1001);

            String m = misson + "";
            // Missions up to 9 get a leading zero: 7 becomes "07", 12 stays "12", and 0 after
            // CLEAR becomes "00".
            if (misson <= 9) {
                m = "0" + misson;
            }
            LevelInfo.setLevel(area + "", m);
            // Saved so the constructor restores this pick next time.
            Storage.saveData("lastLoadedM", misson + "");
            Storage.saveData("lastLoadedA", area + "");
            MusicManager.unloadMusic();

            // The view change happens in paint over the next two frames.
            drawLoading = true;
        }
    }

    public void onBackKey() {

    }

    @Override
    public void userInputReceived(int inputType, String text) {

    }

    @Override
    public void userSelectionReceived(int num, int id, String[] list) {

    }

    public static void _deallocateStatic() {
    }

    public static void addLevelSelectArea(LevelSelectArea area) {
    }

    @Override
    public void adDownloadCompleted(String bannerId) {
    }

    @Override
    public void adDownloadFailed(String bannerId) {
    }


}
