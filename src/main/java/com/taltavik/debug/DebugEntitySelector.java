/*
 * Debug view that lets the pointer pick an entity on the map and drag it. A press hit-tests the
 * entities of the grid cell under the point and selects the first hit, drags store a world-space
 * target, and each update moves the selected entity there. State is static and shared: the
 * singleton, the hit list and the removal rect are created together in getInstance and torn down
 * in _deallocateStatic. Key releases delete or respawn the selection, and a pointer release or
 * deactivation ends it.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class DebugEntitySelector extends DebugView
{
    /**
     * Every entity hit by the latest press, in the order of the cell's keys; only its first
     * element becomes selectedEntity.
     */
    public static ArrayList<Entity> selectedEntites;
    /**
     * Entity being dragged, or null; update writes the drag target into its position each frame.
     */
    public static Entity selectedEntity;
    private static DebugEntitySelector instance;

    private static int removalRectWidth = 100;
    private static int removalRectHeight = 100;
    /**
     * Centred on the screen when the instance is created; with an 800 by 600 screen it starts at
     * (400 - 50, 300 - 50) = (350, 250) with size 100 by 100.
     */
    static Rect removalRect;

    /**
     * Last pointer position in world coordinates, set on press and drag and copied into the
     * selected entity's position by update.
     */
    float dragX;
    float dragY;

    boolean blockDeallocation = false;

    /**
     * Deallocates the hit-list entities, the selected entity, the removal rect and the singleton,
     * then nulls them, so the next getInstance builds fresh state.
     */
    public static void _deallocateStatic()
    {
        if(selectedEntites != null)
        {
            for(int i = 0; i< selectedEntites.size();i++)
            {
                if(selectedEntites.elementAt(i) != null)
                {
                    selectedEntites.elementAt(i)._deallocateClass();
                }
            }
            selectedEntites.removeAllElements();
        }
        selectedEntites=null;

        if( DebugEntitySelector.selectedEntity != null)
        {
            DebugEntitySelector.selectedEntity._deallocateClass();
        }

        DebugEntitySelector.selectedEntity=null;

        if(removalRect!= null)
        {
            removalRect._deallocateClass();
        }
        removalRect=null;

        if(instance!= null)
        {
            instance._deallocateClass();
        }
        instance=null;

    }

    /**
     * Lazily creates the singleton together with the static hit list and removal rect;
     * pointerPressed uses the list without a null check, so it relies on this having run.
     */
    public static DebugEntitySelector getInstance() {
        if (instance == null) {
            instance = new DebugEntitySelector();
            selectedEntites = new ArrayList<Entity>();
            selectedEntity = null;

            removalRect = new Rect(GameManager.screenWidth / 2 - removalRectWidth / 2, GameManager.screenHeight / 2 - removalRectHeight / 2, removalRectWidth, removalRectHeight);

        }
        return instance;
    }

    public void _deallocateClass()
    {
        // Returns early if the method is re-entered while it is still running, so the superclass
        // teardown runs once per call.
        if(blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void onDeactivate(String reason) {
        if(selectedEntity!=null)
        {
            selectedEntity.isSelected = false;
        }
        selectedEntity = null;
    }

    @Override
    public void onActivate(String reason) {

    }

    @Override
    public void update() {
        if(selectedEntity !=null)
        {
            // An entity flagged for removal is dropped from the selection without its position
            // being touched.
            if(selectedEntity.shouldRemove())
            {
                selectedEntity = null;
                return;
            }
            // Snaps the position to the pointer every frame, so the entity does not keep the
            // offset from where it was grabbed.
            selectedEntity.position.x = dragX;
            selectedEntity.position.y = dragY;
            if(selectedEntity.gameObject != null)
            {
                // Refreshes the animation and reapplies the entity scale to the skeleton root so
                // the moved entity draws at its current scale; any exception here is only logged.
                try {
                    selectedEntity.gameObject.animation.updateFrame();
                    selectedEntity.gameObject.animation.skeletonAnimation.skeleton.getRootBone().setScale(selectedEntity.getScaleX(),selectedEntity.getScaleY());
                }
                catch (Exception e)
                {
                    Debug.print("Error in Debug");
                }


            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch object, float deltaTime) {
    }

    @Override
    public void paint3D(ModelBatch object) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch object) {
        if(selectedEntity!=null)
        {
            // Republishes the selection to the debug stats display on every GUI frame while
            // something is held.
            DebugScreenDisplay.addGameplayStat("selectedEntity",selectedEntity);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void keyPressed(int keyCode, int gc) {
    }

    @Override
    public void keyReleased(int keyCode, int gc) {

        // remove the selected entity
        if(keyCode == 177)
        {

            if(selectedEntity!=null)
            {
                selectedEntity.isSelected = false;
                // Marks the entity for removal rather than deleting it here, after clearing its
                // selected flag.
                selectedEntity.setRemove(true);

                selectedEntity = null;
            }

        }

        // spawn a copy of the selected entity
        if(keyCode == 153 && selectedEntity != null)
        {
            // Spawns a new entity by the selection's name; the selection itself stays held.
            DebugInGameObjectSpawner.spawnEntity(0,0,selectedEntity.name );
        }
    }

    @Override
    public void keyRepeated(int keyCode, int gc) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        float wx, wy;

        // Without a map or an initialized camera the press is ignored and the previous hit list is
        // kept.
        if (PolygonMap.getInstance() == null || CameraController.isInitialized() == false)
            return;

        // From here the hit list holds only the results of this press.
        selectedEntites.removeAllElements();

        wx = Debug.getWorldX(x);
        wy = Debug.getWorldY(y);

        // Only the grid cell containing the point is searched, so entities held only in other
        // cells are not hit.
        int cellNo = PolygonMap.getInstance().mapGrid.getCellForPoint(wx, wy);
        DictionaryKeyValue<Integer, Entity> list = PolygonMap.getInstance().mapGrid.getCell(cellNo).getGameObjectList();

        Object keys[] = list.getAllKeys();
        Entity obj;

        for (Object key : keys) {
            obj = list.get((Integer) key);

            // Entities with ID 9000 are never selectable.
            if (obj.ID == 9000) continue;

            if (Utility.isPointInsideEntity(obj, wx, wy)) {
                selectedEntites.addElement(obj);
            }
        }

        // A press on empty space keeps any current selection unchanged.
        if (selectedEntites.size() == 0) {
            return;
        }

        // The previous selection is unmarked before the first hit replaces it.
        if (selectedEntity != null) {
            selectedEntity.isSelected = false;
        }

        selectedEntity = selectedEntites.elementAt(0);
        selectedEntity.isSelected = true;

        // Starting the drag target at the press point means update moves the entity there even
        // before any drag.
        dragX = Debug.getWorldX(x);
        dragY = Debug.getWorldY(y);

        //debugger to dump objects under selection
        for (int i = 0; i < selectedEntites.size(); i++) {
            Debug.print("Selected: " + selectedEntites.elementAt(i).name + " " + selectedEntites.elementAt(i));
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (PolygonMap.getInstance() == null || CameraController.isInitialized() == false)
            return;

        // Only stores the target; update applies it to the entity on the next frame.
        dragX = Debug.getWorldX(x);
        dragY = Debug.getWorldY(y);

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // Ending the press drops the selection; the entity stays where update last placed it.
        if(selectedEntity!=null)
        {
            Debug.print(selectedEntity + " released at: "+selectedEntity.position);
            selectedEntity.isSelected = false;
        }
        selectedEntity = null;
    }

    @Override
    public void handleSwipe(int swipeObjType, int swipeDir) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void userInputReceived(int ID, String userInput) {

    }

    @Override
    public void userSelectionReceived(int ID, int select, String[] options) {

    }



}
