/*
 * Builds one pool of scrollable palette buttons, sized for the screen with the most items, and
 * reuses it each time a screen is shown. The constructor calls init first, which loads the palette
 * skeleton, maps each screen id to its item ids and finds the largest item count. It then finds
 * the parent entity "scrollObjectParent", sets the shared selection window and creates and
 * registers that many buttons. setItemToDisplayType picks a gap for the screen, clears the old
 * children, assigns item ids to pool buttons by index, lays them out left to right, attaches them
 * to the parent and selects one. changeScreen and changeView build or switch at once when the
 * parent has no children; otherwise they play exit animations and store the target on the parent.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class ScrollingButtonManager
{
    /////////// CONSTANTS

    public static final int SHIFT_OF_DISPLAY_POSITION              = 200;          // the shift after which the the selection gets shift to
    /**
     * Shared by all instances; set by the constructor and reset to zero by _initStatic.
     */
    public static float displayPosition;                                            // the calculated position using  SHIFT_OF_DISPLAY_POSITION

    /**
     * Combined with "_" and the index, so the buttons are named "scrollingButton__0",
     * "scrollingButton__1" and so on.
     */
    public static final String PRE_FIX_NAME                  = "scrollingButton_";   // the name prefix that is used to name the scrollingButton

    /**
     * Starts at 0 and is raised by init to the largest item count of any screen; if every type
     * string is empty, the constructor builds no buttons.
     */
    int numberOfPanelsToLoad;
    public ScrollingButtonParent scrollingButtonParent;
    JsonValue jsonValue;

    /**
     * Chosen per screen id in setItemToDisplayType; it is still 0 while the constructor runs, so
     * the first layout places buttons edge to edge.
     */
    float gapBetweenTwoPalletes;                                                  // Gap between two pallete

    /////////// CONTAINERS

    ArrayList<GUIButtonScrollable> guiButtonScrollableLoadedList;                      // List that contains all palletes, loaded only once in the constructor.
                                                                                       // For entry we just add the palletes that are required for the screen

    int indexOfGUIButtonsUsed;                                                         // The index till which we go
    /**
     * Keyed by screen id; a value can be null when StoreConstants has no entry for the type, and
     * screens with an empty type string get no entry at all.
     */
    DictionaryKeyValue<Integer, String[]> screenNameVersusItemIdsArray;                // contains details of all screens and their respective Ids of items

    /////////// SKELETONS

    SkeletonResources palleteSkeleton;
    /**
     * Set while _deallocateClass runs, so a nested call made during teardown returns at once
     * instead of freeing the same objects twice.
     */
    boolean blockDeallocation=false;
    /* *********************** CONSTRUCTOR DOMAIN *********************** */
    public ScrollingButtonManager(int[] screenIdsToBuildMenuAround ,String[] typesconfilicating)
    {
        // init must come first: it creates the button list and the palette skeleton and sets
        // numberOfPanelsToLoad, all of which the loop below uses.
        init(screenIdsToBuildMenuAround,typesconfilicating);

        // Holds the per-type action entries that getActionString returns.
        jsonValue = new JsonReader().parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));

        // The parent must already be in the name table; if it is missing, the cast yields null and
        // the next line throws a NullPointerException.
        scrollingButtonParent= ((ScrollingButtonParent) PolygonMap.entityNameTable.get("scrollObjectParent"));

        // The right edge mirrors the left edge at +100, giving a 200-wide window centred on
        // displayPosition.
        GUIButtonScrollable.leftEndOfSelectionArea = (int) (scrollingButtonParent.position.x + SHIFT_OF_DISPLAY_POSITION - 100);
        GUIButtonScrollable.rightEndOfSelectionArea = (int) (scrollingButtonParent.position.x+SHIFT_OF_DISPLAY_POSITION + 100);
        displayPosition = scrollingButtonParent.position.x+SHIFT_OF_DISPLAY_POSITION;

        EntityMapInfo entityMapInfo = null;
        // Each button starts at the previous button's x plus that button's animation width, and
        // the gap is added on top; with the gap at 0 and widths of 300 from a parent at 0, the
        // buttons sit at 0, 300 and 600.
        for (int i = 0; i < numberOfPanelsToLoad; i++) {
            entityMapInfo = new EntityMapInfo();
            float posX;
            if (i==0){
                posX = scrollingButtonParent.position.x;
            }else {
                posX = guiButtonScrollableLoadedList.elementAt(i - 1).position.x +
                        guiButtonScrollableLoadedList.elementAt(i - 1).decorationAnimation.animation.getWidth();
            }
            // The button copies the parent's y, z, tint and attributes, with zero rotation and
            // unit scale.
            entityMapInfo.populateData(PRE_FIX_NAME + "_" + i
                    , new float[]{posX+
                    gapBetweenTwoPalletes, scrollingButtonParent.position.y, scrollingButtonParent.position.z}
                    , new float[]{0.0f, 0.0f, 0.0f}, new float[]{1.0f, 1.0f, 1.0f}, new float[]{scrollingButtonParent.tintColor.r, scrollingButtonParent.tintColor.g, scrollingButtonParent.tintColor.b, scrollingButtonParent.tintColor.a}, scrollingButtonParent.entityMapInfo.attributes);

            // The button class depends only on the first screen id passed in, so every button in
            // one pool has the same type.
            GUIButtonScrollable guiButtonScrollable = getGuiButtonScrollable(entityMapInfo,typesconfilicating,screenIdsToBuildMenuAround);

            // Forces z back to the parent's z after construction.
            guiButtonScrollable.position.z = scrollingButtonParent.position.z;
            // Registering by name lets the button be found by its entity name; the map's entity
            // list and the pool both hold the same object.
            PolygonMap.entityNameTable.put(entityMapInfo.name, guiButtonScrollable);

            PolygonMap.getInstance().entities.addElement(guiButtonScrollable);
            guiButtonScrollableLoadedList.addElement(guiButtonScrollable);
        }
    }


    /**
     * Resets the shared display position between runs.
     */
    public static void _initStatic() {
        displayPosition = 0.0f;
    }
    public static void _deallocateStatic() {}
    /**
     * Frees the parent, every pooled button and the skeleton, then nulls the fields. The flag is
     * cleared at the end, so a later call runs again but finds null fields and skips them.
     */
    public void _deallocateClass() {
        if(blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;

        // Deallocate scrollingButtonParent
        if (scrollingButtonParent != null) {
            scrollingButtonParent._deallocateClass();
        }
        scrollingButtonParent = null;

        // Deallocate screenNameVersusItemIdsArray
        screenNameVersusItemIdsArray = null;

        // Deallocate guiButtonScrollableLoadedList
        if (guiButtonScrollableLoadedList != null) {
            // Each button is deallocated before the list is emptied, and null slots are skipped.
            for (int i = 0; i < guiButtonScrollableLoadedList.size(); i++) {
                if (guiButtonScrollableLoadedList.elementAt(i) != null) {
                    guiButtonScrollableLoadedList.elementAt(i)._deallocateClass();
                }
            }
            guiButtonScrollableLoadedList.removeAllElements();
        }
        guiButtonScrollableLoadedList = null;

        // Deallocate palleteSkeleton
        if (palleteSkeleton != null) {
            // Releases the palette skeleton loaded by loadPalletSkeleton.
            palleteSkeleton.dispose();
        }
        palleteSkeleton = null;

        // Deallocate jsonValue
        jsonValue = null;
        blockDeallocation = false;
    }

    /// -------------  RESPOSITION-----
    public void repostion() {
        // Restores the parent to its map position, then chains the children left to right using
        // the current gap. The parent reset sits inside the loop, so with no children the parent
        // is not moved. With the parent at p, a gap of 100 and widths of 300, the children land at
        // p, p+400 and p+800.
        for (int i = 0; i < scrollingButtonParent.childrenList.size(); i++) {
            scrollingButtonParent.position.x = scrollingButtonParent.entityMapInfo.position[0];
            scrollingButtonParent.position.y = scrollingButtonParent.entityMapInfo.position[1];
            if (i == 0) {
                scrollingButtonParent.childrenList.elementAt(i).position.x = scrollingButtonParent.position.x;
            } else {
                scrollingButtonParent.childrenList.elementAt(i).position.x = scrollingButtonParent.childrenList.elementAt(i - 1).position.x +gapBetweenTwoPalletes +
                        ((GUIButtonScrollable) scrollingButtonParent.childrenList.elementAt(i - 1)).decorationAnimation.animation.getWidth();
            }
        }
    }

    /// --------INITIALIZATION---------
    private GUIButtonScrollable getGuiButtonScrollable(EntityMapInfo entityMapInfo,String typesconfilicating[],int[] screenIdsToBuildMenuAround) {
        GUIButtonScrollable guiButtonScrollable;
        //IAPGUIButtonScrollable

        if (screenIdsToBuildMenuAround[0] == 515) {
            guiButtonScrollable = new IAPGUIButtonScrollable(palleteSkeleton, entityMapInfo, 2,1009);
        } else
        //GUIButtonScrollable
        {
            guiButtonScrollable = new GUIButtonScrollable(palleteSkeleton, entityMapInfo, GUIButtonAbstract.VISUAL_TYPE_ANIMATED,1007);
        }
        return guiButtonScrollable;
    }

    /**
     * Reads screenIdsToBuildMenuAround and typesconfilicating as parallel arrays by index, so the
     * type array must be at least as long as the id array. It is callable on its own, but it
     * replaces the map, skeleton and list each time it runs, and numberOfPanelsToLoad only ever
     * grows.
     */
    public void init(int[] screenIdsToBuildMenuAround,String[] typesconfilicating)
    {
        screenNameVersusItemIdsArray = new DictionaryKeyValue<>();
        loadPalletSkeleton();
        guiButtonScrollableLoadedList = new ArrayList<>();

        int commonItemCountTodisplay;
        for (int i = 0; i < screenIdsToBuildMenuAround.length; i++)
        {
            // An empty type string leaves that screen with no map entry.
            if (!typesconfilicating[i].equals(""))
            {
                String[] itemIdsToIncludeInScreens = StoreConstants.typeAndItemIdsInIt.get(typesconfilicating[i] + "");
                screenNameVersusItemIdsArray.put(screenIdsToBuildMenuAround[i], itemIdsToIncludeInScreens);

                // A type missing from StoreConstants is stored as null and counts as zero items.
                if(screenNameVersusItemIdsArray.get(screenIdsToBuildMenuAround[i])==null) {
                    commonItemCountTodisplay=0;
                }else {
                    commonItemCountTodisplay =  (screenNameVersusItemIdsArray.get(screenIdsToBuildMenuAround[i])).length;
                }

                // Keeps the maximum; item counts of 3, 7 and 5 give a pool of 7 buttons.
                if (numberOfPanelsToLoad<commonItemCountTodisplay) {
                    numberOfPanelsToLoad=commonItemCountTodisplay;
                }

            }
        }
    }

    /**
     * The atlas is loaded first because the binary reader needs it to resolve attachments; the
     * skeleton data is scaled by 0.972 when read.
     */
    public void loadPalletSkeleton() {
        palleteSkeleton = new SkeletonResources();
        palleteSkeleton.textureAtlas = Bitmap.loadTextuerAtlas("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".atlas");
        SkeletonBinary binary = new SkeletonBinary(palleteSkeleton.textureAtlas);
        binary.setScale(0.972f);
        palleteSkeleton.skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".skel"));
    }


    //------------------------SCREEN CHANGE------------------

    public void exitScreen() {
        setExitAnimation();
    }

    /**
     * Plays each child's exit animation once, the second argument to setState being 1.
     */
    private void setExitAnimation() {
        for (int i = 0; i < scrollingButtonParent.childrenList.size(); i++) {
            ((GUIButtonScrollable) scrollingButtonParent.childrenList.elementAt(i)).setState(((GUIButtonScrollable) scrollingButtonParent.childrenList.elementAt(i)).exitAnimation, 1);
        }

    }

    /**
     * The view ID is set before anything else, so the current view already reports the new screen.
     * With children present, nothing is built here: the target is only recorded in the parent's
     * screenChange field.
     */
    public void changeScreen(int screenId) {
        GameManager.currentView.ID = screenId;
        scrollingButtonParent.resetScreenAndViewVariables();
        if (scrollingButtonParent.childrenList == null || scrollingButtonParent.childrenList.size() == 0) {
            setItemToDisplayType( screenId, null ,(GUIGameView) GameManager.currentView);
        } else {
            exitScreen();
            scrollingButtonParent.screenChange = screenId;
        }
    }

    /**
     * Same pattern as changeScreen, but the target goes to Game.changeView, or is recorded in the
     * parent's viewChange field.
     */
    public void changeView(int viewId) {
        scrollingButtonParent.resetScreenAndViewVariables();
        if (scrollingButtonParent.childrenList == null || scrollingButtonParent.childrenList.size() == 0) {
            Game.changeView(viewId);
        } else {
            exitScreen();
            scrollingButtonParent.viewChange = viewId;
        }
    }

    //------------------------------------------------------------------


    /// --------SET ITEM TO BE DISPLAYED IN MENU------

    int currentViewDisplayedId;                                                   // Id of view that is currently displayed

    /**
     * @param itemToBeShown item to be selected, or null to select the first item of the screen
     */
    public void setItemToDisplayType(int id, String itemToBeShown, GUIGameView guiGameView)
    {
        // The first branch chooses the gap and shop-category state by screen id. For 515, pool
        // buttons are pulled out of the global button list and the selector, and the categories
        // are shown.
        if (id == 515){
            for (int i = 0; i < guiButtonScrollableLoadedList.size(); i++){
                if (PolygonMap.getInstance().buttonList.contains(guiButtonScrollableLoadedList.elementAt(i))){
                    PolygonMap.getInstance().buttonList.removeElement(guiButtonScrollableLoadedList.elementAt(i));

                    if(guiGameView.buttonSelector!=null)
                    {
                        guiGameView.buttonSelector.removeBtn(guiButtonScrollableLoadedList.elementAt(i));

                    }
                }
            }
            gapBetweenTwoPalletes = 100;
            ViewShop.unhideCategories();
        }
        else if(id == 517 || id==518 || id==519)
        {
            // Hide categories
            for (int i = 0; i < ViewShop.shopCategoriesButtonArrayList.size(); i++)
            {
                ViewShop.shopCategoriesButtonArrayList.elementAt(i).hideThisButtonAndItems();
            }
            ViewShop.unhideDragButtons();

            if (Game.isPaid)
            {
                gapBetweenTwoPalletes = 25;
            }else {
                gapBetweenTwoPalletes = 100;
            }

        }else if(id==519){
            gapBetweenTwoPalletes = 100;
        }
        else {
            // Any other screen id uses a gap of 250.
            gapBetweenTwoPalletes = 250;
        }

        currentViewDisplayedId = id;

        // Resets the parent to its map position and sets its target to the same x, so the new list
        // starts unscrolled.
        scrollingButtonParent.hasExitEventOccured = false;
        scrollingButtonParent.position.y = scrollingButtonParent.entityMapInfo.position[1];
        scrollingButtonParent.position.x = scrollingButtonParent.entityMapInfo.position[0];
        scrollingButtonParent.targetPositionX = scrollingButtonParent.position.x;

        // Detaches every pool button from the map entities and from the parent before the screen
        // is rebuilt.
        for (int i = 0; i < guiButtonScrollableLoadedList.size(); i++)
        {
            PolygonMap.getInstance().entities.removeElement(guiButtonScrollableLoadedList.elementAt(i));
        }
        scrollingButtonParent.removeAllChildren();

        // For any id other than 515, this lookup must give a non-empty array, because element 0 is
        // read below when no item is given.
        String[] commaSeperatedIdsOfAllItems = screenNameVersusItemIdsArray.get(id);
        String[] itemIdsToUse = commaSeperatedIdsOfAllItems;

        // Remove scrollable buttons left from the previous screen
        for(int i =0; i < PolygonMap.getInstance().buttonList.size();i++)
        {
            // Removes every pool button, ID 1007 or 1009, still in the global list; i-- keeps the
            // index on the element that shifts into the freed slot.
            GUIButtonAbstract button = PolygonMap.getInstance().buttonList.elementAt(i);
            if(button.ID==1007||button.ID==1009)
            {
                PolygonMap.getInstance().buttonList.removeElementAt(i);
                i--;
                if(guiGameView.buttonSelector!=null)
                {
                    guiGameView.buttonSelector.removeBtn(button);
                }
            }
        }

        GUIButtonScrollable guiButtonScrollableToTriggerSelection=null;

        if (id!=515) {
            String nameInString;
            // A null argument selects the screen's first item id.
            if (itemToBeShown == null) {
                nameInString = itemIdsToUse[0];
            } else {
                nameInString = itemToBeShown;
            }
            // Sets the selected item and puts -999 as the selected attribute before firing
            // external event 8000.
            GUIData.setCurrentItemSelected(nameInString);
            GUIData.setCurrentAttributeSelected(-999);


            PolygonMap.getInstance().triggerGUIIExternalEvent(8000);

            // Pool buttons are reused by index, so the item count must not exceed the pool size;
            // init guarantees this for the ids it stored. An IAP button whose item price is 0 is
            // skipped, but the next button still chains from pool element i-1's current x.
            for (int i = 0; i < itemIdsToUse.length; i++)
            {
                GUIButtonScrollable guiButtonScrollable = guiButtonScrollableLoadedList.elementAt(i);
                if(!(guiButtonScrollable instanceof IAPGUIButtonScrollable)||(InformationCenter.getPrice(itemIdsToUse[i],100,0)!=0)) {
                    if (i == 0) {
                        guiButtonScrollable.position.x = scrollingButtonParent.position.x;
                    } else {
                        guiButtonScrollable.position.x = guiButtonScrollableLoadedList.elementAt(i - 1).position.x + gapBetweenTwoPalletes + guiButtonScrollableLoadedList.elementAt(i - 1).decorationAnimation.animation.getWidth();
                    }
                    guiButtonScrollable.enter(itemIdsToUse[i], getDefaultAnim(itemIdsToUse[i]), getActionString(itemIdsToUse[i]));
                    PolygonMap.getInstance().buttonList.addElement(guiButtonScrollable);

                    if(guiGameView.buttonSelector!=null)
                    {
                        guiGameView.buttonSelector.addButton(guiButtonScrollable);
                    }

                    guiButtonScrollable.position.z = scrollingButtonParent.position.z;
                    scrollingButtonParent.addChild(guiButtonScrollable);
                    // The button whose referenceData equals the chosen item becomes the shared
                    // selected button and pushes its data; if several match, the last one wins.
                    if(nameInString.equals(guiButtonScrollable.referenceData)) {
                        GUIButtonScrollable.selectedGuiButtonScrollable = guiButtonScrollable;

                        guiButtonScrollableToTriggerSelection = guiButtonScrollable;
                        guiButtonScrollableToTriggerSelection.setGUIData();
                    }
                }
            }
            indexOfGUIButtonsUsed = itemIdsToUse.length;
            // Simulates a release at the selected button's position to trigger its selection,
            // except for IAP buttons (ID 1009).
            if(guiButtonScrollableToTriggerSelection!=null&&guiButtonScrollableToTriggerSelection.ID!=1009) {
                guiButtonScrollableToTriggerSelection.onReleasedEvent(0, (int) (guiButtonScrollableToTriggerSelection.position.x), (int) (guiButtonScrollableToTriggerSelection.position.y));
            }
        }

        // For screens 517 and 518, the manager is passed to InformationCenter, and the children
        // are then re-chained; any exception from repositioning is printed and not rethrown.
        if(id==518||id==517) {
            InformationCenter.checkIfItemIsToBEREmoved(this);

            try {
                repostion();
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }

    /**
     * Matches referenceData ignoring case, detaches and hides each match, then re-chains the
     * remaining children so no hole is left.
     */
    public void removeAPallete(String nameOfPallete) {
        for (int i = 0; i < scrollingButtonParent.childrenList.size(); i++)
        {
            GUIButtonScrollable buttonScrollable = (GUIButtonScrollable) scrollingButtonParent.childrenList.elementAt(i);
            if (buttonScrollable.referenceData.equalsIgnoreCase(nameOfPallete))
            {
                scrollingButtonParent.removeChild(buttonScrollable);
                buttonScrollable.hide=true;
            }
        }
        repostion();
    }


    public void setInitialItemSelected(int typeToGuiButtonScrollableList)
    {
    }


    /// ------------------------ PANE START------------

    public void hideAllAndKeepSelected()
    {

        // Hides the back pane of every child and hides all children except the selected item,
        // which is scaled to 1.5; scrolling is stopped until getBack.
        ArrayList<Entity> childrenList = scrollingButtonParent.childrenList;
        for (int j = 0; j < childrenList.size(); j++)
        {
            GUIButtonScrollable guiButtonScrollable = ((GUIButtonScrollable) childrenList.elementAt(j));

            guiButtonScrollable.hideBackPane= true;

            if (!guiButtonScrollable.referenceData.equals(GUIData.getCurrentItemSelected()))
            {
                guiButtonScrollable.hide = true;
            }
            else
            {
                guiButtonScrollable.scale = 1.5f;
            }
        }
        scrollingButtonParent.stopScrolling = true;
    }

    /**
     * Undoes hideAllAndKeepSelected: scrolling resumes, every child is shown at scale 1.0 with its
     * back pane, and the selected child's action is run again.
     */
    public void getBack()
    {
        ArrayList<Entity> childrenList = scrollingButtonParent.childrenList;

        scrollingButtonParent.stopScrolling = false;

        for (int j = 0; j < childrenList.size(); j++)
        {
            GUIButtonScrollable guiButtonScrollable = ((GUIButtonScrollable) childrenList.elementAt(j));

            guiButtonScrollable.hide = false;
            guiButtonScrollable.hideBackPane = false;
            guiButtonScrollable.scale = 1.0f;

            if (guiButtonScrollable.referenceData.equals(GUIData.getCurrentItemSelected()))
            {
                guiButtonScrollable.doAction(guiButtonScrollable.action);
            }
        }
    }

    /// -----------PANE END -------------

    public JsonValue getActionString(String id)
    {
        // Pistols and rifles share the "guns" entry. Any other type not listed here yields null.
        if ((InformationCenter.getItemType(id) == InformationCenter.TYPE_PISTOL)||(InformationCenter.getItemType(id) == InformationCenter.TYPE_RIFLE)) {
            return jsonValue.get("guns");
        } else if (InformationCenter.getItemType(id) == InformationCenter.TYPE_MELEE) {
            return jsonValue.get("melee");
        } else if (InformationCenter.getItemType(id) == 0) {
            // Item type 0 is looked up under "character".
            return jsonValue.get("character");
        } else if (InformationCenter.getItemType(id) == InformationCenter.TYPE_BUILD) {
            // For builds the key is the part of the id before the first "X": "abcX2" looks up
            // "abc".
            String[] idArray = Utility.split(id, "X");
            return jsonValue.get(idArray[0]);
        }
        return null;

    }

    /**
     * Re-sends the selected child's data to GUIData and fires event 8000; if no child matches the
     * current selection, only the event fires, and nothing happens when the parent or its list is
     * null.
     */
    public void refreshScreen() {

        if (scrollingButtonParent != null && scrollingButtonParent.childrenList != null) {
            for (int j = 0; j < scrollingButtonParent.childrenList.size(); j++) {
                GUIButtonScrollable guiButtonScrollable = ((GUIButtonScrollable) scrollingButtonParent.childrenList.elementAt(j));
                if (guiButtonScrollable.referenceData !=null) {
                    if (guiButtonScrollable.referenceData.equals(GUIData.getCurrentItemSelected())) {
                        GUIData.setCurrentItemSelected(guiButtonScrollable.referenceData);
                        guiButtonScrollable.setGUIData();
                    }
                }
            }
            PolygonMap.getInstance().triggerGUIIExternalEvent(8000);
        }
    }

    /**
     * Returns -1 for every input; the value is passed straight to enter.
     */
    public static int getDefaultAnim(String str) {
        return -1;
    }

    /**
     * Frees only the item skeletons of pooled buttons, leaving the pool and its buttons in place;
     * it needs the list, so it must run before _deallocateClass nulls it.
     */
    public void deallocate() {
        for (int i = 0; i < guiButtonScrollableLoadedList.size(); i++) {
            if (guiButtonScrollableLoadedList.elementAt(i).itemSkeleton != null) {
                guiButtonScrollableLoadedList.elementAt(i).itemSkeleton.deallocate();
            }
        }
    }
}
