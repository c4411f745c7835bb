/*
 * Builds a Ludo board as a linked ring of tiles, places sixteen tokens at fixed screen positions,
 * and offers a roll button. The constructor calls initTileList, which creates every tile, links
 * each one to its successor through addNextTile and records the coloured start tiles, and then it
 * creates the button and the tokens. Each update advances tiles, then tokens, then the button.
 * Each paint draws tiles, then the lines between tiles, then tokens, then the button and the last
 * roll. Releasing the pointer on the button stores a new roll, which is only displayed.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class LudoGamePlayView extends GameView {

    /**
     * Every board tile in creation order, 72 in all: 52 on the shared ring plus four home columns
     * of five; update and paint both iterate it.
     */
    private ArrayList<LudoTile> ludoTileArrayList;
    /**
     * This field and the three below are set by initTileList to the coloured safe start tile on
     * each colour's arm of the ring.
     */
    private LudoTile yellowTile;
    private LudoTile blueTile;
    private LudoTile redTile;
    private LudoTile greenTile;
    /**
     * The tile at (0.4 × screenWidth, 0.9 × screenHeight) where the ring starts, and the tile the
     * last ring tile links back to.
     */
    private LudoTile firstTileCreated;
    private ArrayList<LudoToken> ludoTokenArrayList;
    private final GUIObject randomNumberBtn;
    /**
     * Last value rolled; it stays 0, and is drawn as "0", until the first release on the button.
     */
    private int latestRandomNumber;

    public LudoGamePlayView() {
        super("LudoGamePlayView");

        // Must run before update or paint, since both iterate ludoTileArrayList without a null
        // check.
        initTileList();

        // The button sits at 80% of the screen width and 15% of its height, and is sized to its
        // label plus 10 in each dimension.
        randomNumberBtn = GUIObject.getStringGUIObject(567, "ROLL DICE", (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.15f),
                Bitmap.font.stringWidth("ROLL DICE") + 10, Bitmap.font.stringHeight() + 10);
        latestRandomNumber = 0;


        // Tokens start with no currentTile, so update leaves them at these coordinates; each
        // colour forms a 2 x 2 group spaced 40 apart, the same as a tile's width.
        ludoTokenArrayList = new ArrayList<>();

        ludoTokenArrayList.addElement(new LudoToken(LudoColour.RED, 818, 630));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.RED, 858, 630));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.RED, 818, 670));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.RED, 858, 670));

        ludoTokenArrayList.addElement(new LudoToken(LudoColour.BLUE, 700, 130));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.BLUE, 740, 130));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.BLUE, 700, 170));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.BLUE, 740, 170));

        ludoTokenArrayList.addElement(new LudoToken(LudoColour.GREEN, 269, 198));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.GREEN, 309, 198));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.GREEN, 269, 238));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.GREEN, 309, 238));

        ludoTokenArrayList.addElement(new LudoToken(LudoColour.YELLOW, 300, 520));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.YELLOW, 340, 520));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.YELLOW, 300, 560));
        ludoTokenArrayList.addElement(new LudoToken(LudoColour.YELLOW, 340, 560));
    }

    @Override
    public void update() {

        // Tiles update
        for (int i = 0; i < ludoTileArrayList.size(); i++) {
            ludoTileArrayList.elementAt(i).update();
        }

        // Tokens update
        for (int i = 0; i < ludoTokenArrayList.size(); i++) {
            ludoTokenArrayList.elementAt(i).update();
        }

        randomNumberBtn.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {

        // Fills every tile first, so the link lines drawn by paint2 below lie on top of all tiles
        // and are not covered by later fills.
        for (int i = 0; i < ludoTileArrayList.size(); i++) {
            ludoTileArrayList.elementAt(i).paint(polygonSpriteBatch, alpha);
        }

        for (int i = 0; i < ludoTileArrayList.size(); i++) {
            ludoTileArrayList.elementAt(i).paint2(polygonSpriteBatch);
        }

        // Token paint
        for (int i = 0; i < ludoTokenArrayList.size(); i++) {
            // Tokens are drawn after tiles and links so they appear above the board.
            ludoTokenArrayList.elementAt(i).paint(polygonSpriteBatch, alpha);
        }

        randomNumberBtn.paint(polygonSpriteBatch);
        // Shows the latest roll at the button's x, at 20% of the screen height.
        Bitmap.drawString(polygonSpriteBatch, "" + latestRandomNumber, (int) (GameManager.screenWidth * 0.8f), (int)(GameManager.screenHeight * 0.2f));
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void handleSwipe(int direction, int index) {

    }

    @Override
    public void keyPressed(int keyCode, int iscontrolkeypressed) {

    }

    @Override
    public void keyReleased(int keyCode, int iscontrolkeypressed) {

    }

    @Override
    public void keyRepeated(int keyCode, int iscontrolkeypressed) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Acts on release rather than press, and only when the release point lies inside the
        // button; the value comes from PlatformService.nextInt with bounds 1 and 7 and is only
        // stored for paint, so no token moves.
        if (randomNumberBtn.containsPoint(x, y)) {
            latestRandomNumber = PlatformService.nextInt(1, 7);
        }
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
    public void onBackKey() {

    }

    @Override
    public void userSelectionReceived(int axis, int callbackId, String[] result) {

    }

    @Override
    public void userInputReceived(int actionID, String text) {

    }

    /**
     * Builds the board by walking a cursor tile, tileOne, around the ring: each new tile is placed
     * one tile width or height from the cursor, linked as the cursor's next tile, appended to
     * ludoTileArrayList and made the new cursor. The ring has four arms of 13 tiles. On each arm a
     * junction tile gets two next tiles: a five-tile home column in the arm's colour, and the
     * continuing ring. Safe tiles are the coloured start tile of each arm and the third tile of
     * each five-tile straight that follows a diagonal step.
     */
    private void initTileList() {
        ludoTileArrayList = new ArrayList<>();

        // Resets the shared counter so this board's tiles get IDs 0 to 71 in creation order, even
        // if an earlier board was built.
        LudoTile.staticID = 0;
        // Example: with screenWidth 1000 and screenHeight 800, this tile's centre is (400, 720)
        // and the next one is (400, 680), since each step subtracts the 40 height.
        LudoTile yellowTileFirst = new LudoTile(GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.9f);
        firstTileCreated = yellowTileFirst;
        ludoTileArrayList.addElement(yellowTileFirst);
        LudoTile tileOne = yellowTileFirst;
        for (int i = 0; i < 5; i++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y - tileOne.height);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (i == 0) {
                tenTiles.setColour(LudoColour.YELLOW);
                tenTiles.setSafe(true);
                yellowTile = tenTiles;
            }
            tileOne = tenTiles;
        }

        // Diagonal step: offsets both x and y by one tile, turning the path from decreasing y to
        // decreasing x.
        LudoTile tileYellowToLeft = new LudoTile(tileOne.x - tileOne.width, tileOne.y - tileOne.height);
        tileOne.addNextTile(tileYellowToLeft);
        ludoTileArrayList.addElement(tileYellowToLeft);
        tileOne = tileYellowToLeft;
        for (int j = 0; j < 5; j++) {
            LudoTile tenTiles = new LudoTile(tileOne.x - tileOne.width, tileOne.y);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (j == 2) {
                tenTiles.setSafe(true);
            }
            tileOne = tenTiles;
        }

        // Green junction: its first next tile is the green home column built next, and
        // tileLeftBottomToRight becomes its second, so the ring continues at nextTiles index 1.
        LudoTile tileGreenToBottom = new LudoTile(tileOne.x, tileOne.y - tileOne.height);
        tileOne.addNextTile(tileGreenToBottom);
        ludoTileArrayList.addElement(tileGreenToBottom);
        tileOne = tileGreenToBottom;

        // Green home column: five tiles stepping in +x from the junction; the last one gets no
        // next tile, so the path ends there.
        for (int k = 0; k < 5; k++) {
            LudoTile tenTiles = new LudoTile(tileOne.x + tileOne.width, tileOne.y);
            tenTiles.setColour(LudoColour.GREEN);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            tileOne = tenTiles;
        }


        // Resumes the ring from the junction and not from tileOne, because tileOne now points at
        // the end of the home column.
        LudoTile tileLeftBottomToRight = new LudoTile(tileGreenToBottom.x, tileGreenToBottom.y - tileGreenToBottom.height);
        tileGreenToBottom.addNextTile(tileLeftBottomToRight);
        ludoTileArrayList.addElement(tileLeftBottomToRight);
        tileOne = tileLeftBottomToRight;
        for (int l = 0; l < 5; l++) {
            LudoTile tenTiles = new LudoTile(tileOne.x + tileOne.width, tileOne.y);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (l == 0) {
                tenTiles.setColour(LudoColour.GREEN);
                tenTiles.setSafe(true);
                greenTile = tenTiles;
            }
            tileOne = tenTiles;
        }

        LudoTile tileGreenToRight = new LudoTile(tileOne.x + tileOne.width, tileOne.y - tileOne.height);
        tileOne.addNextTile(tileGreenToRight);
        ludoTileArrayList.addElement(tileGreenToRight);
        tileOne = tileGreenToRight;
        for (int h = 0; h < 5; h++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y - tileOne.height);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (h == 2) {
                tenTiles.setSafe(true);
            }
            tileOne = tenTiles;
        }

        // Blue junction, in the same pattern as green: home column at index 0 and ring
        // continuation at index 1.
        LudoTile tileGreenToMiddleBottom = new LudoTile(tileOne.x + tileOne.width, tileOne.y);
        tileOne.addNextTile(tileGreenToMiddleBottom);
        ludoTileArrayList.addElement(tileGreenToMiddleBottom);
        tileOne = tileGreenToMiddleBottom;
        for (int n = 0; n < 5; n++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y + tileGreenToMiddleBottom.height);
            tenTiles.setColour(LudoColour.BLUE);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            tileOne = tenTiles;
        }


        // The ring continues from the junction one step in +x, beside the blue column.
        LudoTile tileBlueToBottomMiddle = new LudoTile(tileGreenToMiddleBottom.x + tileGreenToMiddleBottom.width, tileGreenToMiddleBottom.y);
        tileGreenToMiddleBottom.addNextTile(tileBlueToBottomMiddle);
        ludoTileArrayList.addElement(tileBlueToBottomMiddle);
        tileOne = tileBlueToBottomMiddle;
        for (int o = 0; o < 5; o++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y + tileOne.height);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (o == 0) {
                tenTiles.setColour(LudoColour.BLUE);
                tenTiles.setSafe(true);
                blueTile = tenTiles;
            }
            tileOne = tenTiles;
        }


        LudoTile tileBlueToBottomRight = new LudoTile(tileOne.x + tileOne.width, tileOne.y + tileOne.height);
        tileOne.addNextTile(tileBlueToBottomRight);
        ludoTileArrayList.addElement(tileBlueToBottomRight);
        tileOne = tileBlueToBottomRight;
        for (int m = 0; m < 5; m++) {
            LudoTile tenTiles = new LudoTile(tileOne.x + tileOne.width, tileOne.y);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (m == 2) {
                tenTiles.setSafe(true);
            }
            tileOne = tenTiles;
        }

        // Red junction: home column at index 0, with tileRedToBottom added as index 1 below.
        LudoTile tileRedToRight = new LudoTile(tileOne.x, tileOne.y + tileOne.height);
        tileOne.addNextTile(tileRedToRight);
        ludoTileArrayList.addElement(tileRedToRight);
        tileOne = tileRedToRight;
        for (int p = 0; p < 5; p++) {
            LudoTile tenTiles = new LudoTile(tileOne.x - tileRedToRight.width, tileOne.y);
            tenTiles.setColour(LudoColour.RED);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            tileOne = tenTiles;
        }

        // Resumes from the red junction, one step in +y, while tileOne points at the end of the
        // red column.
        LudoTile tileRedToBottom = new LudoTile(tileRedToRight.x, tileRedToRight.y + tileRedToRight.height);
        tileRedToRight.addNextTile(tileRedToBottom);
        ludoTileArrayList.addElement(tileRedToBottom);
        tileOne = tileRedToBottom;
        for (int q = 0; q < 5; q++) {
            LudoTile tenTiles = new LudoTile(tileOne.x - tileOne.width, tileOne.y);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (q == 0) {
                tenTiles.setColour(LudoColour.RED);
                tenTiles.setSafe(true);
                redTile = tenTiles;
            }
            tileOne = tenTiles;
        }


        LudoTile tileRedToLeft = new LudoTile(tileOne.x - tileOne.width, tileOne.y + tileOne.height);
        tileOne.addNextTile(tileRedToLeft);
        ludoTileArrayList.addElement(tileRedToLeft);
        tileOne = tileRedToLeft;
        for (int r = 0; r < 5; r++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y + tileOne.height);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            if (r == 2) {
                tenTiles.setSafe(true);
            }
            tileOne = tenTiles;
        }

        // Last ring tile: it links back to yellowTileFirst before its home column is added, so
        // unlike the other three junctions its nextTiles index 0 is the ring and index 1 is the
        // yellow column.
        LudoTile tileCloseLoop = new LudoTile(tileOne.x - tileOne.width, tileOne.y);
        tileOne.addNextTile(tileCloseLoop);
        ludoTileArrayList.addElement(tileCloseLoop);
        tileOne = tileCloseLoop;
        tileOne.addNextTile(yellowTileFirst);
        // Yellow home column runs in decreasing y from tileCloseLoop, parallel to the first
        // straight of the yellow arm.
        for (int i = 0; i < 5; i++) {
            LudoTile tenTiles = new LudoTile(tileOne.x, tileOne.y - tileOne.height);
            tenTiles.setColour(LudoColour.YELLOW);
            tileOne.addNextTile(tenTiles);
            ludoTileArrayList.addElement(tenTiles);
            tileOne = tenTiles;
        }
    }

}
