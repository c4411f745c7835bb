/*
 * Builds and draws a skewed, rotated grid of 25 by 14 points over a background image, so the skew
 * and rotation can be tuned from the keyboard. initGrid shifts each row left by offsetX per row
 * index. It then rotates every point around the centre of cell (0,0) by angle and stores the
 * points row by row in grids. paint draws the background, each point with its index, and the
 * current offset and angle. keyPressed adjusts offsetX or angle and rebuilds the whole grid.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class ViewGridTest extends GameView {


    private Bitmap bitmap = new Bitmap("ground.png");

    private int numberCellsX;
    private int numberCellsY;

    public Point[] grids;

    /**
     * The cell and angle fields below are initialised before this body runs, because Java runs all
     * field initialisers before the constructor body, so initGrid sees their values.
     */
    public ViewGridTest()
    {
        initGrid();

    }

    private int cellWidth = 90;
    private int cellHeight = 90;
    private int offsetX = 40;
    private int angle = -35;


    private void initGrid(){
        numberCellsX = 25;
        numberCellsY = 14;
        float startX = GameManager.screenWidth*0.5f;
        float startY = GameManager.screenHeight*0.2f;

        // 25 × 14 gives 350 points, indexed m + n × numberCellsX.
        grids = new Point[numberCellsX*numberCellsY];
        for (int m = 0; m < numberCellsX; m++) {
            for (int n = 0; n < numberCellsY; n++) {
                // cellWidth/2 is integer division (45). For example, with startX 400, m 0 and n 1:
                // 400 + 45 + 0 − 40 = 405, so each row slides left by offsetX.
                float x = startX + cellWidth/2 + cellWidth*m - offsetX*n;
                float y = startY + cellHeight/2 + cellHeight*n;

                // The pivot is cell (0,0)'s centre, so that point stays fixed while the rest
                // rotate by angle with scale 1.
                float tX = Utility.getRotatedScaledPointX(startX + cellWidth/2, startY + cellHeight/2, x, y, angle, 1, 1);
                float tY = Utility.getRotatedScaledPointY(startX + cellWidth/2, startY + cellHeight/2, x, y, angle, 1, 1);

                // Row-major storage, for example m 3 and n 2 land at index 53.
                grids[m+n*numberCellsX] = new Point(tX, tY);
            }
        }

    }



    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
        // The background is drawn shifted left by a quarter of the screen width.
        Bitmap.drawBitmap(g,bitmap, -GameManager.screenWidth*0.25f,0);

        if (grids != null) {
            for (int m = 0; m < numberCellsX; m++) {
                for (int n = 0; n < numberCellsY; n++) {
                    Bitmap.drawPoint(g,grids[m+n*numberCellsX].x, grids[m+n*numberCellsX].y, Point.Zero);
                    // Each index label is drawn 1 px right of and below its point.
                    Bitmap.drawString(g,""+(m+n*numberCellsX), (grids[m+n*numberCellsX].x) + 1, grids[m+n*numberCellsX].y + 1, Point.Zero);
                }
            }
        }

        Bitmap.drawString(g,"offset: "+offsetX+", angle: "+angle, 100, 100);
    }

    @Override
    public void paint3D(ModelBatch mb) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void handleSwipe(int direction, int gestureKey) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int type) {
        switch (keyCode){
            case 114 :
                // offsetX is an int, so the compound assignment truncates 90 × 0.1f = 9.0 back to
                // int, giving steps of 9.
                offsetX += cellWidth*0.1f;
                break;
            case 115 :
                offsetX -= cellWidth*0.1f;
                break;
            case 116 :
                // Angle steps are 5 degrees per press.
                angle -= 5;
                break;
            case 117 :
                angle += 5;
                break;
        }
        // The grid is rebuilt on every key press, including unhandled keys, which leave offsetX
        // and angle unchanged.
        initGrid();
    }

    @Override
    public void keyReleased(int keyCode, int type) {

    }

    @Override
    public void keyRepeated(int keyCode, int type) {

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
    public void userInputReceived(int requestId, String inputText) {

    }

    @Override
    public void userSelectionReceived(int requestId, int selecedtOption, String[] options) {

    }
}
