/*
 * A test screen that moves 1000 colored boxes and a row of numbered labels by one shared offset
 * from a SmoothScrollingPoint, which receives every pointer press, drag and release. Each update
 * calls update on the scroller first, then repositions every box from that offset. Four text
 * buttons change the scroller's ACCELERATION and DAMPING fields when pressed, and paintGUI draws
 * the current values under them. Key, lifecycle, swipe, dialog and 3D callbacks do nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.Bitmap;

public class ViewScrollTest extends GameView{


    Box[] boxes = new Box[1000];
    public ViewScrollTest()
    {
        for(int i=0;i<boxes.length;i++)
        {
            // Boxes are centered horizontally with base Y = 20 + (i+1)*120, so box 0 sits at 140
            // and box 1 at 260; with height 100 that leaves a 20-pixel gap between boxes. The Box
            // constructor takes height before width, so 100 is h and 500 is w.
            boxes[i] = new Box(GameManager.screenWidth/2, 20+ (i+1)*120,100,500);
        }

        // Each button is sized to its label text plus 10 pixels, and placed at a fraction of the
        // screen size.
        accelerationAdd = GUIObject.getStringGUIObject(567, "+ ACC",(int) (0.2f*GameManager.screenWidth),(int) (0.15f*GameManager.screenHeight), Bitmap.font.stringWidth("+ ACC")+10, Bitmap.font.stringHeight()+10);
        accelerationMinus  = GUIObject.getStringGUIObject(567, "-",(int) (0.25f*GameManager.screenWidth),(int) (0.15f*GameManager.screenHeight), Bitmap.font.stringWidth("-")+10, Bitmap.font.stringHeight()+10);

        dampingAdd = GUIObject.getStringGUIObject(567, "+ DAMPING",(int) (0.2f*GameManager.screenWidth),(int) (0.45f*GameManager.screenHeight), Bitmap.font.stringWidth("+ DAMPING")+10, Bitmap.font.stringHeight()+10);
        dampingMinus  = GUIObject.getStringGUIObject(567, "-",(int) (0.28f*GameManager.screenWidth),(int) (0.45f*GameManager.screenHeight), Bitmap.font.stringWidth("-")+10, Bitmap.font.stringHeight()+10);

        smoothScrollingPoint = new SmoothScrollingPoint();
        smoothScrollingPoint.setLimits(200,600,50000,false);
    }

    @Override
    public void update() {
        // The scroller is updated before the boxes so every box reads this frame's offset rather
        // than the previous one.
        smoothScrollingPoint.update();
        for(int i=0;i<boxes.length;i++)
        {
            boxes[i].update(smoothScrollingPoint.getScrollingOffset());
        }

        accelerationAdd.update();
        accelerationMinus.update();

        dampingAdd.update();
        dampingMinus.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        for(int i=0;i<boxes.length;i++)
        {
            boxes[i].paint(g);
        }

        // The same offset moves the labels horizontally: label i is drawn at offset + 50*i, so
        // label 3 sits 150 pixels right of the offset.
        for(int i=0;i<1000;i++)
        {
            Bitmap.drawString(g,""+i,smoothScrollingPoint.getScrollingOffset()+50*i,GameManager.screenHeight/2);
        }
        smoothScrollingPoint.paint(g);

        accelerationMinus.paint(g);
        accelerationAdd.paint(g);
        // Each value is drawn 20 pixels below the top of its button row.
        Bitmap.drawString(g,""+smoothScrollingPoint.ACCELERATION,0.2f*GameManager.screenWidth,0.15f*GameManager.screenHeight+20);
        dampingAdd.paint(g);
        dampingMinus.paint(g);
        Bitmap.drawString(g,""+smoothScrollingPoint.DAMPING,0.2f*GameManager.screenWidth,0.45f*GameManager.screenHeight+20);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // The press reaches the scroller even when it lands on a button. Only the first matching
        // button in the chain applies, and values are changed by fixed steps of 50 and 0.1 with no
        // bounds here.
        smoothScrollingPoint.pointerPressed(pointerId,x,y);

        if(dampingMinus.containsPoint(x,y))
        {
            smoothScrollingPoint.DAMPING-=50;
        }
       else if(dampingAdd.containsPoint(x,y))
        {
            smoothScrollingPoint.DAMPING+=50;
        }
        else if(accelerationAdd.containsPoint(x,y))
        {
            smoothScrollingPoint.ACCELERATION+=0.1f;
        }
        else if(accelerationMinus.containsPoint(x,y))
        {
            smoothScrollingPoint.ACCELERATION-=0.1f;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        smoothScrollingPoint.pointerDragged(pointerId,x,y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        smoothScrollingPoint.pointerReleased(pointerId,x,y);
    }

    @Override
    public void keyPressed(int i, int i1) {

    }

    @Override
    public void keyReleased(int i, int i1) {

    }

    @Override
    public void keyRepeated(int i, int i1) {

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
    public void paint3D(ModelBatch g3D) {

    }

    @Override
    public void handleSwipe(int swipeX, int swipeY) {

    }

    @Override
    public void userInputReceived(int userParam, String userInput) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void userSelectionReceived(int userParam, int selectedIndex, String[] buttonText) {

    }

    /**
     * Single scroller whose offset drives both the boxes and the labels.
     */
    private SmoothScrollingPoint smoothScrollingPoint;

    /**
     * Rectangle stored by its center, with a fixed base Y and a current Y derived from the scroll
     * offset.
     */
    class Box
    {
        float x,y,baseY,h,w;
        private ColorRGBA color;

        Box(float x, float y, float h, float w)
        {
            this.x = x;
            this.y = y;

            baseY = this.y;
            this.h = h;
            this.w = w;

            // The color is picked once, so a box keeps it for its whole life.
            color = ColorRGBA.getRandomColor();
        }
        public float getTop()
        {
            return y-h/2;
        }
        public float getBottom()
        {
            return y+h/2;
        }
        public float getLeft()
        {
            return x-w/2;
        }
        public float getRight()
        {
            return x+w/2;
        }
        public void update(float offsetY)
        {
            // The offset is added to the fixed base rather than accumulated, so calling update
            // twice with the same offset leaves the box in the same place.
            y = baseY + offsetY;
        }
        public void paint(PolygonSpriteBatch g)
        {
            // The top-left corner is derived from the center by subtracting half the width and
            // half the height.
            Bitmap.fillColor(g, x-w/2, y-h/2, w, h, color);
        }


    }

    private GUIObject accelerationAdd;
    private GUIObject accelerationMinus;

    private GUIObject dampingAdd;
    private GUIObject dampingMinus;

    class ButtonPlusMinus
    {

    }
}
