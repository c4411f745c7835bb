package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

/**
 * Base clickable screen element. ObjectType fixes how it draws: transparent objects never draw,
 * string objects draw text in a box, and bitmap objects draw bitmaps[stateIndex] centred on x,y.
 */
public class GUIObject implements SelectableButton {
    private static final int TRANSPARENT_BITMAP_OBJECT = 0;
    private static final int SIMPLE_BITMAP_OBJECT = 1;
    private static final int TOGGLE_BITMAP_OBJECT = 2;
    private static final int STRING_OBJECT = 3;
    protected int ID;
    protected float x,y;
    protected float left, right, top, bottom;
    public int stateIndex;
    /**
     * Flag to check visibility of object
     */
    public boolean visible;
    /*imageloader objects to be used as gui*/
    public Bitmap[] bitmaps;
    /*physical width and height of bitmap*/
    public int width, height;
    public float scale = 1, scaleCollider = 1;
    public String strName;
    /*type of object: transparent, simple bitmap, toggle bitmap or string*/
    private short ObjectType;
    protected GUIObjectEventListener eventListener;
    boolean wasPressed;
    /**
     * Flag for button width scale(for scaling button on screen)
     */
    public float selectedBtnScaleMultiplier = 1;

    /**
     * Double check lock to for self deallocation of the object
     */
    boolean blockDeallocation = false;

    /**
     * Only the static factories call this, and each one sets the type, size, position and
     * visibility.
     */
    protected GUIObject(int ID){
        this.ID = ID;
        this.eventListener = null;
    }

    public static GUIObject getStringGUIObject(int ID,String strName,int x,int y,int width,int height){
        return GUIObject.getStringGUIObject(ID,strName,x,y,width,height,1);
    }

    public static GUIObject getStringGUIObject(int ID,String strName,int x,int y,int width,int height,float scale){
        GUIObject object = new GUIObject(ID);
        object.scale = scale;
        // Width and height are stored already multiplied by scale, and setPosition then applies
        // scale again to the bounds.
        object.width = (int) (width * scale);
        object.height = (int) (height * scale);
        object.setPosition(x,y);
        object.ObjectType = STRING_OBJECT;
        object.visible = true;
        object.strName = strName;
        return object;
    }

    /**
     * Create Physical bitmap object, this object is allocated to reserve data in on-screen list.
     * Bitmaps to be painted on screen which would be scaled at the time of GUIObject allocated
     * @param ID Identifier
     * @param x Center aligned on XAxis,e.g : If x=150 then gui left would be 150 - width/2
     * @param y Center aligned on YAxis,e.g : If y=150 then gui left would be 150 - height/2
     * @param width Width of physical bitmap this width would provide on-screen list easier placement of GUIObject
     * @param height height of physical bitmap this width would provide on-screen list easier placement of GUIObject
     */
    public static GUIObject getTransparentGUIObject(int ID, float x, float y, float width, float height) {
        GUIObject object = new GUIObject(ID);
        object.width = (int) width;
        object.height = (int) height;
        object.setPosition(x, y);
        object.ObjectType = TRANSPARENT_BITMAP_OBJECT;
        // Transparent objects start invisible, so containsPoint never reports a hit on them until
        // visible is set.
        object.visible = false;
        return object;
    }

    public static GUIObject getSimpleBitmapGUIObject(int ID, float x, float y, Bitmap bmb, float width, float height) {
        // Builds on the transparent factory for size and position, then switches the type and
        // makes the object visible.
        GUIObject object = GUIObject.getTransparentGUIObject(ID, x, y, width, height);
        object.bitmaps = new Bitmap[]{bmb};
        object.stateIndex = 0;
        object.ObjectType = SIMPLE_BITMAP_OBJECT;
        object.visible = true;
        return object;
    }

    public static GUIObject getSimpleBitmapGUIObject(int ID,float x,float y,Bitmap bmb){
        return getSimpleBitmapGUIObject(ID,x,y, bmb, bmb.getWidth(),bmb.getHeight());
    }

    public static GUIObject getToggleBitmapGUIObject(int ID , int x,int y,Bitmap[] bmb, float width, float height){
        // The simple factory wraps the null bitmap in a one-slot array, which the next line
        // replaces with the full state array.
        GUIObject object = GUIObject.getSimpleBitmapGUIObject(ID,x,y,null, width, height);
        object.bitmaps = bmb;
        object.stateIndex = 0;
        object.ObjectType = TOGGLE_BITMAP_OBJECT;
        return object;
    }

    public static GUIObject getToggleBitmapGUIObject(int ID , int x,int y,Bitmap[] bmb){
        // Uses the first state's bitmap size, so bmb must hold at least one bitmap.
        GUIObject object = GUIObject.getToggleBitmapGUIObject(ID,x,y,bmb,bmb[0].getWidth(),bmb[0].getHeight());
        object.scale = 1;
        return object;
    }

    public static GUIObject getToggleBitmapGUIObject(int ID , String strName, int x, int y, Bitmap[] bmb,float scale,float scaleCollider){
        GUIObject object = GUIObject.getToggleBitmapGUIObject(ID,x,y,bmb,bmb[0].getWidth(),bmb[0].getHeight());
        object.scale = scale;
        object.strName = strName;
        object.scaleCollider = scaleCollider;
        // Re-runs setPosition because the inner factory built the bounds with scale and
        // scaleCollider at 1.
        object.setPosition(object.getX(),object.getY());
        return object;
    }

    public static GUIObject getToggleBitmapGUIObject(int ID , int x,int y,Bitmap[] bmb,float scale){
        GUIObject object = GUIObject.getToggleBitmapGUIObject(ID,x,y,bmb,bmb[0].getWidth(),bmb[0].getHeight());
        object.scale = scale;
        object.setPosition(object.getX(),object.getY());
        return object;
    }

    /**
     * The flag stops a nested call from disposing the same bitmaps twice while this one is
     * running. It is cleared at the end, so a later call runs again, finds bitmaps null and skips
     * disposal.
     */
    public void _deallocateClass() {
        if(blockDeallocation)
            return;

        blockDeallocation = true;

        if(bitmaps != null) {
            for(int index = 0;index < bitmaps.length;++index)
                bitmaps[index].dispose();
        }

        bitmaps = null;
        eventListener = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    public void paint(PolygonSpriteBatch batch){
        paint(batch,255);
        paintBorder(batch);
    }

    /**
     *
     * @param g
     * @param alpha alpha from 0f to 255f with 0f( transparent ) and 255f is fully opaque
     */
    public void paint(PolygonSpriteBatch g, float alpha){
        // Hidden and transparent objects draw nothing, which also skips the border.
        if(ObjectType == TRANSPARENT_BITMAP_OBJECT || visible == false)
            return;

        if(ObjectType == STRING_OBJECT){
            drawStringButton(g);
            return;
        }

        // stateIndex must stay within bitmaps; toggle wraps it to keep it there.
        Bitmap bitmap = bitmaps[stateIndex];

        // The origin is half the bitmap size, so scaling happens about the centre. The collider
        // bounds do not grow with selectedBtnScaleMultiplier.
        Bitmap.drawBitmap(g, bitmap, (int)x - bitmaps[stateIndex].getWidth()/2,(int)y -  bitmaps[stateIndex].getHeight()/2, bitmaps[stateIndex].getWidth()/2,bitmaps[stateIndex].getHeight()/2, 0, scale * selectedBtnScaleMultiplier, scale * selectedBtnScaleMultiplier, alpha);

        paintBorder(g);
    }

    private void drawStringButton(PolygonSpriteBatch g){
        // A string object with state 1 (set by toggle) gets a green fill behind its text.
        if(stateIndex > 0) {
            Bitmap.fillColor(g, left, top, right - left, bottom - top, 0, 255, 0, 255);
        }

        float width = Bitmap.font.stringWidth(strName);
        float height = Bitmap.font.stringHeight();

        Bitmap.drawString(g , strName , x - width*scale*scale/2 , y - height*scale*scale/2 , scale*scale);

        Bitmap.drawLine(g, left, top, right, top, 1, 255, 0, 0, 255); //up
        Bitmap.drawLine(g, right, top, right, bottom, 1, 255, 0, 0, 255); // right
        Bitmap.drawLine(g, left, top, left, bottom, 1, 255, 0, 0, 255); //left
        Bitmap.drawLine(g, left, bottom, right, bottom, 1, 255, 0, 0, 255); // down
    }

    /**
     * Draws the collider border when debugging is enabled
     */
    public void paintBorder(PolygonSpriteBatch g){
        if(Debug.enabled)
            Bitmap.drawBorder(g, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
    }

    public void press(){

    }

    public void release(){

    }

    public void toggle(){
        // String objects flip between 0 and 1, then return at the next check because they are not
        // toggle objects.
        if(ObjectType == STRING_OBJECT){
            stateIndex++;
            if(stateIndex > 1)
                stateIndex = 0;
        }

        if(ObjectType != TOGGLE_BITMAP_OBJECT)
            return;

        stateIndex++;
        // Cycles through every bitmap. With 3 bitmaps the states go 0, 1, 2, 0.
        if(stateIndex >= bitmaps.length)
            stateIndex = 0;
    }

    public boolean containsPoint(int x, int y) {
        // Strict comparisons, so a point exactly on an edge does not count as a hit.
        return  visible && x > left && x < right && y > top && y < bottom;
    }

    public boolean containsPoint(float x, float y) {
        return containsPoint((int) x, (int) y);
    }

    public void update(){

    }

    public int getID(){
        return ID;
    }

    /**
     * Any exception from dispose is swallowed and the array is still dropped. Unlike
     * _deallocateClass, this keeps eventListener.
     */
    public void deallocate(){
        try{
            if(bitmaps != null){
                for(int i = 0 ; i < bitmaps.length ; i++)
                    bitmaps[i].dispose();
            }
        }catch(Exception e){
        }
        bitmaps = null;
    }

    /**
     * Bounds are centred on x,y with half extents of size*scale*scaleCollider/2. For example,
     * width 100, scale 2 and scaleCollider 0.5 put x=150 at left 100 and right 200.
     */
    public void setPosition(float x, float y){
        this.x = x;
        this.y = y;
        left = x - width * scale * scaleCollider/2;
        right = x + width * scale * scaleCollider/2;
        top = y - height * scale * scaleCollider/2;
        bottom = y + height * scaleCollider * scale/2;
    }

    public float getX() {
        return x;
    }

    public float getY(){
        return y;
    }

    public float getLeft(){return left;}

    public float getRight(){return right;}

    public float getTop(){return top;}

    public float getBottom(){return bottom;}


    @Override
    public String toString() {
        return super.toString() + " ID : " + ID;
    }

    /**
     * Set eventListener for such object which expects callbacks based on user
     * @param eventListener event listener object
     */
    public void setGUIObjectListener(GUIObjectEventListener eventListener){
        this.eventListener = eventListener;
    }

    /*--Selectable button implementation--*/

    /**
     * more efficient method than getLeft or getRight
     */
    @Override
    public float  getScreenPosX(){
        return x;
    }

    /**
     * more efficient method than getTop or getBottom
     */
    @Override
    public float getScreenPosY(){
        return y;
    }

    /**
     * Returns width of button
     * selected state approach due to width of button
     * @return returns width of button
     */
@Override
    public float  getSelectableButtonWidth(){
        // Measures the collider bounds, not the drawn bitmap, so it ignores
        // selectedBtnScaleMultiplier.
        return getRight() - getLeft();
    }

    /**
     * Returns height of button
     * selected state approach due to width of button
     * @return returns height of button
     */
@Override
    public float  getSelectableButtonHeight(){
        return getBottom() - getTop();
    }

    /**
     * This method is called for multiple call to SelectableButton object
     * if comes false button would be selected otherwise
     * @return flag to ignore
     */
@Override
    public boolean ignore(){
        return !visible;
    }

    @Override
    public float getPositionZ() {
        return 0;
    }

    /**
     * Define scale for button
     * @param scale scale for button
     */
@Override
    public void setScaleMultiplier(float scale){
        selectedBtnScaleMultiplier = scale;
    }

    /**
     * Set button selected or not
     * @param isSelected flag to check if button selected or not
     */
@Override
    public void buttonSelected(boolean isSelected){
        // Resets the multiplier whatever isSelected is.
        selectedBtnScaleMultiplier = 1f;
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public boolean isOnPaintGUI() {
        return true;
    }

    public void setScale(float scale){
        this.scale = scale;
    }
}
