/*
 * Singleton debug view that measures distances between two screen points. pointerPressed sets an
 * anchor, pointerDragged moves a second point, and pointerReleased drops both. While a press is
 * active, paintGUI draws crosshair bars through each point, a line between them, and labels with
 * screen coordinates, world coordinates from Debug.getWorldX and getWorldY, and the screen and
 * world distance. Any exception raised while drawing is printed instead of passed on.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

/**
 * The Ruler is used to take DISTANCE measurements. Press the left mouse button, drag it and release it to clear it.
 */
public class DebugRuler extends DebugView
{
    private static DebugRuler instance = null;
    private static PolygonMap polygonMap;
    /**
     * Screen coordinates of the anchor and of the current drag; both are null when no measurement
     * is active.
     */
    private Point pressedPt, draggedPt;

    boolean blockDeallocation = false;

    private DebugRuler()
    {
    }

    public static void _deallocateStatic()
    {
        if(instance != null)
        {
            instance._deallocateClass();
        }

        instance = null;

        if(polygonMap != null)
        {
            polygonMap._deallocateClass();
        }

        polygonMap = null;
    }

    public static DebugRuler getInstance()
    {
        if(instance == null)
        {
            instance = new DebugRuler();
        }

        return instance;
    }

    /**
     * Deallocates both points before the parent teardown, guarded against re-entry like the other
     * debug views.
     */
    public void _deallocateClass()
    {
        if(blockDeallocation)
        {
            return;
        }

        blockDeallocation = true;

        if(pressedPt != null)
        {
            pressedPt._deallocateClass();
        }

        pressedPt = null;

        if(draggedPt != null)
        {
            draggedPt._deallocateClass();
        }

        draggedPt = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void update()
    {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha)
    {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Nothing is drawn unless a press or drag has created the anchor.
        if(pressedPt != null)
        {
            try
            {
                // A 3-pixel bar across the full screen width at the anchor's y, and a full-height
                // bar at its x, form a crosshair.
                Bitmap.fillColor(polygonSpriteBatch, 0, pressedPt.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
                Bitmap.fillColor(polygonSpriteBatch, pressedPt.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                Bitmap.drawPoint(polygonSpriteBatch, pressedPt);
                Bitmap.drawString(polygonSpriteBatch, "sc: " + pressedPt, pressedPt.x, pressedPt.y);

                if(draggedPt != null)
                {
                    Bitmap.fillColor(polygonSpriteBatch, 0, draggedPt.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
                    Bitmap.fillColor(polygonSpriteBatch, draggedPt.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                    Bitmap.drawPoint(polygonSpriteBatch, draggedPt);
                    Bitmap.drawLine(polygonSpriteBatch, pressedPt.x, pressedPt.y, draggedPt.x, draggedPt.y, 2, 255, 0, 0, 255);
                    // Screen distance uses raw pixel points. The world distance below converts
                    // each endpoint with Debug.getWorldX and getWorldY first, so the two can
                    // differ.
                    Bitmap.drawString(polygonSpriteBatch, "screen dist: " + Utility.getDistanceBetweenTwoPoints(pressedPt, draggedPt), draggedPt.x, draggedPt.y - 60, Point.Zero);
                    // The drag labels are stacked at 60 and 30 pixels above the point, at the
                    // point itself, and 30 below it, so they don't overlap.
                    Bitmap.drawString(polygonSpriteBatch, "sc: " + draggedPt, draggedPt.x, draggedPt.y - 30, Point.Zero);
                    Bitmap.drawString(polygonSpriteBatch, "wo: (" + Debug.getWorldX(draggedPt.x) + "," + Debug.getWorldY(draggedPt.y) + ")", draggedPt.x, draggedPt.y, 0, 255, 0, 255);
                    Bitmap.drawString(polygonSpriteBatch, "world dist: " + Utility.getDistanceBetweenTwoPoints(Debug.getWorldX(draggedPt.x), Debug.getWorldY(draggedPt.y), Debug.getWorldX(pressedPt.x), Debug.getWorldY(pressedPt.y)), draggedPt.x, draggedPt.y + 30, 0, 255, 0, 255);
                }

                // The anchor's world label is drawn 20 pixels below the anchor, after the drag
                // labels.
                Bitmap.drawString(polygonSpriteBatch, "wo: (" + Debug.getWorldX(pressedPt.x) + "," + Debug.getWorldY(pressedPt.y) + ")", pressedPt.x, pressedPt.y + 20, 0, 255, 0, 255);
            }
            catch(Exception e)
            {
                // An exception skips the rest of this frame's labels, and the next frame tries
                // again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void paint3D(ModelBatch batch)
    {

    }

    @Override
    public void keyPressed(int keyCode, int specialCode)
    {

    }

    @Override
    public void keyReleased(int keyCode, int specialCode)
    {

    }

    @Override
    public void keyRepeated(int keyCode, int specialCode)
    {

    }

    @Override
    public void pointerPressed(int pId, int x, int y)
    {
        // Each press makes a new anchor that replaces any earlier one.
        pressedPt = new Point();
        pressedPt.x = x;
        pressedPt.y = y;
    }

    @Override
    public void pointerReleased(int pId, int x, int y)
    {
        // Clearing both points on release makes paintGUI draw nothing until the next press.
        pressedPt = null;
        draggedPt = null;
    }

    @Override
    public void pointerDragged(int pId, int x, int y)
    {
        // A drag with no press first creates the anchor with Point's default coordinates, and the
        // ruler then measures from there.
        if(pressedPt == null)
        {
            pressedPt = new Point();
        }

        if(draggedPt == null)
        {
            draggedPt = new Point();
        }

        // The drag point is made once and reused; later drags only update its coordinates.
        draggedPt.x = x;
        draggedPt.y = y;
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void handleSwipe(int count, int swipeID)
    {

    }

    @Override
    public void userInputReceived(int selectionId, String text)
    {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] selectedValue)
    {

    }

    @Override
    public void onBackKey()
    {

    }

    @Override
    public void onActivate(String viewName)
    {

    }

    @Override
    public void onDeactivate(String viewName)
    {

    }
}
