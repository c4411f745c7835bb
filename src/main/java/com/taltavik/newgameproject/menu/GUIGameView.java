/*
 * Base class for the menu views. The constructor loads config, sounds, bitmaps and, for some
 * views, pools and inventory state. It has the subclass build its screens, then loads the polygon
 * map, plays the view's first cinematics and enters the main map screen. Each frame, update
 * registers the map's buttons with a ButtonSelector once, moves keyboard selection as pop-up or
 * high-priority buttons enter or leave the screen, then updates the selector, current screen,
 * subclass and tutorial. Key and pointer input is diverted or filtered while tutorailGame is set.
 * Several screens live in static fields shared across views and are released by _deallocateStatic.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public abstract class GUIGameView extends GameView {
    /**
     * Screen coordinates of the back button; onBackKey simulates a tap here.
     */
    public static final int BACK_BUTTON_POS_X = 74;
    public static final int BACK_BUTTON_POS_Y = 679;
    /**
     * When non-null, update, painting and key and pointer handling all change their behaviour, and
     * the pop-up and high-priority tracking is skipped.
     */
    public static GameTutorial tutorailGame;
    /**
     * Set in pointerDragged once the pointer moves more than 5 pixels horizontally from where it
     * was pressed, and cleared on every accepted press and release. It is static, so any class can
     * read it.
     */
    public static boolean hasPointerDragged;
    public static CurrencyConvertorScreen currencyConvertor;
    public static ScreenRankUp rankUp;
    public static GuiScreenControllerSelect screenAdjustControl;
    public static GuiScreenStarterPack guiScreenStarterPack;
    /**
     * Name of the button that update selects on the first frame, used only when no tutorial is
     * active.
     */
    public String forceSelectButtonStr;
    public DailyPackDisplay dailyPackDisplay;
    /**
     * -999 means no pointer is held. The first pressed pointer stores its id here, and only that
     * id is allowed to drag or release.
     */
    public int pointerpressedID = -999;
    public ButtonAction[] exitActions;
    public ScrollingButtonManager scrollingButtonManager;
    /**
     * Guards the one-time button registration in update.
     */
    public boolean addedButtonsToKeySelector;
    public ButtonSelector buttonSelector;
    /**
     * Names removed from the selector right after the first registration.
     */
    public ArrayList<String> removeButtonsFromSelectorList = new ArrayList<>();
    public GuiScreens mainMapScreen;
    public String exitPriorityCinematic;
    /**
     * Names resolved to buttons on the first update; see highPriorityButtons.
     */
    public ArrayList<String> highPriorityButtonsNames = new ArrayList<>();
    public ArrayList<String> popUpButtonsNames = new ArrayList<>();
    public GuiScreens currentScreen;
    /**
     * Guard against re-entry: a nested _deallocateClass call returns at once while a teardown is
     * in progress.
     */
    boolean blockDeallocation = false;
    /**
     * X coordinate of the accepted press, which pointerDragged compares against.
     */
    private int prevPositionPressed;
    /**
     * Selection saved when a pop-up button comes on screen, and restored when it leaves.
     */
    private SelectableButton btnSelectedBeforePopUp;
    private GuiScreens screenStarterPack;
    /**
     * Parallel lists: index i holds a button and whether it was on screen at the last check. Both
     * lists are appended together so their indexes stay aligned.
     */
    private ArrayList<SelectableButton> highPriorityButtons = new ArrayList<>();
    private ArrayList<Boolean> highPriorityButtonsInsideStatus = new ArrayList<>();

    /**
     * Same parallel layout as the high-priority lists, but leaving the screen restores the earlier
     * selection.
     */
    private ArrayList<SelectableButton> popUpButtons = new ArrayList<>();
    private ArrayList<Boolean> popUpButtonsInsideStatus = new ArrayList<>();
    /**
     * Order matters here. ID and buttonSelector are set before loadView, which reads ID for the
     * initial cinematics. initScreens must run before loadView because loadView uses
     * mainMapScreen.
     */
    public GUIGameView(int viewID) {
        ListsToDisposeLists.shouldStartForceDisposal = true;
        Bitmap.backToMenuResetPackingMode();
        ID = viewID;

        ViewGameplay.loadConfigFiles();


        buttonSelector = new ButtonSelector();
        // Gun views and view 524 also load player sounds, inventory state and the three VFX pools.
        if (Constants.checkIfViewIDIsInViewGun(viewID) || viewID == 524) {
            SoundManager.loadPlayerSounds(); //load player sounds
            SoundManager.loadPlayerGunSounds();
            BitmapCacher.loadGeneralBitmapsForGUI();

            PlayerInventory.onLevelLaunch();
            VFX.initVFXPool();
            AdditiveVFX.initAdditiveVFXPool();
            FireVFX.initFireVFXPool();
        }

        BitmapCacher.loadGeneralBitmapsForGUI();
        LevelInfo.resetCurrentSelectedLevelToNull();
        initScreens();

        LevelInfo.setGameMode(1001);

        CameraController.reset();
        // Only view 524 keeps the camera in non-GUI mode.
        CameraController.isForGUIView = viewID == 524 ? false : true;
        loadView();
        SoundManager.loadGuiSounds();
        BitmapCacher.loadNoAdBitmap();

        PolygonMap.refStartPointForGUI = new Point(-2713,-737,0);

        DebugEntitySelector.getInstance().deactivate("");

        // rankUp and screenAdjustControl are created once and reused by later views until
        // _deallocateStatic or _initStatic sets them to null.
        if (rankUp == null)
            rankUp = new ScreenRankUp(2010, null, this);

        if (screenAdjustControl == null) {
            screenAdjustControl = new GuiScreenControllerSelect(1001, null, this);
        }

        // loadView has already entered the main map screen. Any non-empty stored value under this
        // key replaces it with the rank-up screen straight away.
        if(!(Storage.readData("rankRewardsPending","").equals(""))){
            setNonMapScreenOverMainMapScreen(rankUp);
        }

        // Menu music is loaded and faded in only when nothing is loaded or the loaded path is not
        // menu music, so it keeps playing when moving between menu views.
        if (MusicManager.music == null ||
                (MusicManager.music != null &&
                        !MusicManager.music.getPath().contains("audio/music/menuMusic"))) {
            MusicManager.load(MusicManager.MENU);
            MusicManager.playWithFadeIn();
        }
        // Unlike rankUp, a new converter screen is created on every construction of a view.
        currencyConvertor = new CurrencyConvertorScreen(2009, null, this);


    }

    /**
     * Deallocates each static screen that exists and nulls it. The next constructor then builds
     * rankUp and screenAdjustControl again.
     */
    public static void _deallocateStatic() {
        if(guiScreenStarterPack != null)guiScreenStarterPack._deallocateClass();
        if(currencyConvertor != null)currencyConvertor._deallocateClass();
        currencyConvertor = null;
        guiScreenStarterPack = null;

        if(rankUp!=null)rankUp._deallocateClass();
        rankUp = null;
        if(screenAdjustControl!=null)screenAdjustControl._deallocateClass();
        screenAdjustControl = null;
    }

    /**
     * Only resets the fields; it does not deallocate the screens they held.
     */
    public static void _initStatic() {
        hasPointerDragged = false;
        rankUp = null;
        screenAdjustControl = null;
    }

    /**
     * Each owned object is deallocated and then nulled, so calling this a second time finds
     * nothing left to free.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (currentScreen != null)
            currentScreen._deallocateClass();
        currentScreen = null;

        if (mainMapScreen != null)
            mainMapScreen._deallocateClass();
        mainMapScreen = null;



        if (scrollingButtonManager != null)
            scrollingButtonManager._deallocateClass();
        scrollingButtonManager = null;
        exitActions = null;

        if (buttonSelector != null)
            buttonSelector._deallocateClass();
        buttonSelector = null;


        if(screenStarterPack!=null)screenStarterPack._deallocateClass();
        screenStarterPack = null;

        if (dailyPackDisplay != null) dailyPackDisplay._deallocateClass();
        dailyPackDisplay = null;

        blockDeallocation = false;

    }

    /**
     * The map must be loaded before the cinematics run, because they are looked up by name in
     * PolygonMap.entityNameTable.
     */
    public void initializePolygonMapScreen() {
        mainMapScreen.loadMap();
        setScrollingButtonManager();
        setInitialCinematics();


    }
    public abstract void initScreens();

    public void onLoadingComplete() {
    }

    public void setInitialCinematics() {
        playCinematics(Constants.GUI_VIEW_INITIAL_SETTINGS.getInitialCinematicsToPlay(ID), null);
    }

    /**
     * Each name is looked up in the map's entity table and skipped if absent. Given a button, its
     * name is passed to activate. An exception during activation is logged and the loop moves on
     * to the next name.
     */
    public void playCinematics(String[] cinematicsToActivate, GUIButtonAbstract btn) {

        if (cinematicsToActivate == null) {
            return;
        }
        for (int i = 0; i < cinematicsToActivate.length; i++) {
            Cinematic cinematic = (Cinematic) PolygonMap.entityNameTable.get(cinematicsToActivate[i]);
            if (cinematic != null) {
                try {
                    if (btn == null)
                        cinematic.activate();
                    else
                        cinematic.activate(btn.name);
                } catch (Exception e) {
                    Debug.print("Ignore may be in other map");
                }
            }

        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void setScrollingButtonManager() {

    }

    public void update() {
        //code to add btn to selector and select force select button
        if(buttonSelector != null && !addedButtonsToKeySelector){
            // Runs once, on the first update. All map buttons are added first, then the forced
            // selection is applied (the tutorial takes precedence over forceSelectButtonStr), and
            // only then are the listed names removed.
            buttonSelector.addButton(PolygonMap.getInstance().buttonList);
            if(tutorailGame != null){
                buttonSelector.forceSetSelectableButton(tutorailGame);
            }else if(forceSelectButtonStr != null) {
                buttonSelector.forceSetSelectableButton(forceSelectButtonStr);
            }
            buttonSelector.removeBtn(removeButtonsFromSelectorList);
            // The pop-up and high-priority lists are filled only when no tutorial exists at this
            // first update, so views that start in a tutorial never track them.
            if (tutorailGame == null) {
                int size=popUpButtonsNames.size();
                for (int i = 0; i < size; i++) {
                    SelectableButton tutorialBtn = buttonSelector.getButtonByName(popUpButtonsNames.elementAt(i));
                    if (tutorialBtn != null) {
                        popUpButtons.addElement(tutorialBtn);
                        // The starting on-screen status is recorded, so a button already visible
                        // at load does not take the selection until it leaves and comes back.
                        popUpButtonsInsideStatus.addElement(ButtonSelector.isInsideScreen(tutorialBtn));
                    }

                }
                for (int i = 0; i < highPriorityButtonsNames.size(); i++) {
                    SelectableButton highPriorityBtn = buttonSelector.getButtonByName(highPriorityButtonsNames.elementAt(i));
                    if (highPriorityBtn != null) {
                        highPriorityButtons.addElement(highPriorityBtn);
                        highPriorityButtonsInsideStatus.addElement(ButtonSelector.isInsideScreen(highPriorityBtn));
                    }
                }

            }
            addedButtonsToKeySelector = true;
        }


        // Example: a pop-up slides in, its status turns false to true, the current selection is
        // saved and the pop-up is selected. When it slides out, the saved button is selected
        // again. Several pop-ups share the one saved slot, so the latest one overwrites it.
        if (tutorailGame == null && buttonSelector != null && popUpButtons.size() > 0) {
            for (int i = 0; i < popUpButtons.size(); i++) {
                SelectableButton btn = popUpButtons.elementAt(i);
                Boolean insideStatus = popUpButtonsInsideStatus.elementAt(i);
                if (ButtonSelector.isInsideScreen(btn) && !insideStatus) {  //pop-up came on screen, select it
                    popUpButtonsInsideStatus.setElementAt(i, true);
                    btnSelectedBeforePopUp = buttonSelector.getSelectedButton();
                    buttonSelector.forceSetSelectableButton(btn);
                } else if (!ButtonSelector.isInsideScreen(btn) && insideStatus) {//pop-up left screen, restore previous selection
                    popUpButtonsInsideStatus.setElementAt(i, false);
                    buttonSelector.forceSetSelectableButton(btnSelectedBeforePopUp);

                }
            }
        }


        // High-priority buttons take the selection when they appear. Leaving only updates their
        // status; no earlier selection is restored.
        if(tutorailGame == null && buttonSelector != null && highPriorityButtons.size() > 0){
            for (int i = 0; i < highPriorityButtons.size(); i++) {
                SelectableButton btn = highPriorityButtons.elementAt(i);
                Boolean insideStatus = highPriorityButtonsInsideStatus.elementAt(i);
                if (ButtonSelector.isInsideScreen(btn) && !insideStatus) {  //button came on screen, select it
                    highPriorityButtonsInsideStatus.setElementAt(i, true);
                    buttonSelector.forceSetSelectableButton(btn);
                } else if (!ButtonSelector.isInsideScreen(btn) && insideStatus) {
                    highPriorityButtonsInsideStatus.setElementAt(i, false);
                }
            }
        }


        // Order each frame: selector, current screen, subclass view, a pending purchase message
        // (the flag is consumed once), and the tutorial last.
        if (buttonSelector != null)
            buttonSelector.update();
        if (currentScreen != null)
            currentScreen.update();
        updateCurrentView();
        if (MessageNotificationOnGUIPurchase.showMessage) {
            MessageNotificationOnGUIPurchase.showMessage = false;
            MessageNotificationOnGUIPurchase.showUpgradeBuildSuccessFulMessage();
        }


        if (tutorailGame != null) {
            tutorailGame.update();
        }
    }


    /**
     * Draws the tutorial's pointer over its dialogue box; nothing happens without a tutorial.
     */
    public void tutorialPaint(PolygonSpriteBatch g) {
        if (tutorailGame != null)
            tutorailGame.drawPointerOnDailogueBox(g);
    }

    public void paint(PolygonSpriteBatch ghb, float f) {
        if (currentScreen != null) {
            currentScreen.paint(ghb);
        } else {
            Debug.print("SCREEN IS NULL");
        }
        // The tutorial is drawn relative to the map's world position, so it is skipped when there
        // is no map instance.
        if (tutorailGame != null && PolygonMap.getInstance() != null) {
            tutorailGame.paint(ghb, PolygonMap.getInstance().mapPositionInWorldCordinates);
        }


    }

    public void paintGUI(PolygonSpriteBatch g) {
        if (currentScreen != null) {
            // During a tutorial, the screen's GUI layer is drawn only when the tutorial asks for
            // blur.
            if(tutorailGame == null || (tutorailGame != null && tutorailGame.shouldShowBlur))currentScreen.paintGUI(g);
        } else {
            Debug.print("SCREEN IS NULL");
        }

        // Exceptions from tutorial GUI painting are printed and swallowed, so the button selector
        // is still drawn.
        try {
            if (tutorailGame != null) {
                tutorailGame.paintOnGUI(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paintButtonSelector(g);

    }

    public void paintButtonSelector(PolygonSpriteBatch graphics) {

        // The selector highlight is hidden while any overlay view in guiViews is open.
        if (guiViews.size()!=0)
            return;
        if (buttonSelector != null)
            buttonSelector.paint(graphics);
    }

    public abstract void updateCurrentView();

    /**
     * With no tutorial, a key goes to the selector and then to the current screen. During a
     * tutorial, the screen never receives keys.
     */
    public void keyPressed(int k, int keyModifier) {

        if (buttonSelector != null) {
            if (tutorailGame != null) {
                // during the tutorial only the confirm key reaches the selector
                if(k == 118) {
                    buttonSelector.keyPressed(k);
                }
                return;
            }
            buttonSelector.keyPressed(k);
        }
        if (currentScreen != null)
            currentScreen.keyPressed(k);
    }

    public void keyReleased(int keycode, int keyModifier) {
        if (buttonSelector != null) {

            if (tutorailGame != null) {
                // During a tutorial these three keys point the selection back at the tutorial, key
                // 118 passes through to the selector, and every other key is dropped.
                if(keycode == 117 || keycode == 116 || keycode == 114){
                    buttonSelector.forceSetSelectableButton(tutorailGame);
                }else if(keycode == 118) {
                    buttonSelector.keyReleased(keycode);
                }

                return;
            }
            buttonSelector.keyReleased(keycode);

        }
        if (currentScreen != null)
            currentScreen.keyReleased(keycode);
    }

    /**
     * Repeats go straight to the current screen and bypass both the selector and the tutorial.
     */
    public void keyRepeated(int keycode, int keyModifier) {
        if (currentScreen != null)
            currentScreen.keyRepeated(keycode);
    }

    public void pointerPressed(int pointerID, int x, int y) {
        // The tutorial takes all presses, so no pointer is claimed and no screen press happens.
        if (tutorailGame != null) {
            tutorailGame.pointerPress(pointerID, x, y);
            return;
        }
        // Ignores further touches while another pointer is held, until that pointer is released.
        if (this.pointerpressedID !=-999) return;
        this.pointerpressedID=pointerID;
        prevPositionPressed = x;
        GUIGameView.hasPointerDragged = false;

        if(currentScreen != null) currentScreen.pointerPressed(pointerID, x, y);

    }

    public void pointerReleased( int pointerID,int x, int y) {
        if (tutorailGame != null) {
            tutorailGame.pointerReleased(pointerID, x, y);
            return;
        }
        // Releases from pointers other than the claimed one are ignored, so the claim stays in
        // place.
        if (this.pointerpressedID != pointerID) return;
        // Runs before the screen handles the release, while guiButtonPressed still refers to the
        // pressed button; it is cleared afterwards.
        forceSettingsPanelIn();

        if (currentScreen != null)
            currentScreen.pointerReleased(pointerID, x, y);


        GUIGameView.hasPointerDragged = false;
        //null the pressed

        PolygonMap.guiButtonPressed = null;
        pointerpressedID = -999;
    }

    /**
     * Forces setting panel in if not already in, with exception of this panel it self
     */
    private void forceSettingsPanelIn() {
        // Applies when a map exists and either nothing was pressed, or the pressed button's map
        // path is known, does not contain "Setting", and the button is not the toggle itself. A
        // pressed button with a null map path skips the check entirely.
        if (PolygonMap.getInstance() != null && PolygonMap.entityNameTable!=null && (PolygonMap.guiButtonPressed == null || (PolygonMap.guiButtonPressed.entityMapInfo.mapPath != null && !PolygonMap.guiButtonPressed.entityMapInfo.mapPath.contains("Setting") && !PolygonMap.guiButtonPressed.name.equals("upperPanel_GUI_ButtonToggle.012"))) ) {
            // Only on the main map screen. This relies on mainMapScreen being non-null.
            if (mainMapScreen.equals(currentScreen) ) {
                ButtonAction slideUpPanel = ButtonAction.getAction("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null);
                slideUpPanel.execute(PolygonMap.getInstance(), null);
            }
        }
    }

    public void pointerDragged(int pointerID,int x, int y) {
        if (tutorailGame != null)
            return;
        if (this.pointerpressedID != pointerID) return;
        // Only horizontal movement counts. Example: a press at x=100 dragged to x=106 gives 6 > 5,
        // so hasPointerDragged becomes true; a drag to x=104 does not.
        if (Math.abs(prevPositionPressed - x) > 5)
            hasPointerDragged = true;
        if (currentScreen != null)
            currentScreen.pointerDragged(pointerID, x, y);
    }


    public void paint3D(ModelBatch modelBatch) {
    }
    /**
     * Runs the exit actions configured for this view's ID against the map, passing btn along.
     * Nothing runs when there is no current screen.
     */
    public void onBackKey(GUIButtonAbstract btn){
        if (currentScreen != null) {
            ButtonAction[] actions = Utility.getActionsFromTheAttribute(Constants.GUI_VIEW_INITIAL_SETTINGS.getExitActionsOnBackKey(ID), btn);
            for (int i = 0; i < actions.length; i++) {
                actions[i].execute(PolygonMap.getInstance(), btn);
            }
        }
    }
    @Override
    public void onBackKey() {
        // Simulates a back-button tap using pointer id -999, which equals the no-pointer value, so
        // the release passes the id check. If a real pointer is held, the press is rejected and
        // the release does not match. During a tutorial, the tap goes to the tutorial instead.
        if (guiViews.size() > 0)
            return;
        pointerPressed(-999, BACK_BUTTON_POS_X, BACK_BUTTON_POS_Y);
        pointerReleased(-999,BACK_BUTTON_POS_X, BACK_BUTTON_POS_Y);
    }

    public void handleSwipe(int direction, int angle) {
        if (currentScreen != null)
            currentScreen.handleSwipe(direction, angle);
    }

    public void pause() {
        if (currentScreen != null)
            currentScreen.pause();
    }

    public void resume() {
        if (currentScreen != null)
            currentScreen.resume();
    }


    /**
     * Bitmaps are released first, then this view's own objects, then the registered statics, and
     * after that sounds, GUI data and gun instances.
     */
    public void deallocate() {
        BitmapCacher.deallocate();
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();


        if (currentScreen != null) {
            currentScreen.deallocate(true);
        }

        if (screenStarterPack != null) {
            screenStarterPack.deallocate(true);
            screenStarterPack = null;
        }
        SoundManager.stopAll();
        SoundManager.removeAll();
        // Music is kept for the next view unless the game is exiting or the next view is 500 or
        // 506.
        if (ViewMenu.exitGame || (getViewToSet() == 500) || (getViewToSet() == 506)) {
            MusicManager.stopMusic();
            MusicManager.deallocate();
        }
        GUIData.deallocate();
        GunAndMeleeItems.deallocateAllGunInstance();
        StaticInitializer.initOnLevelEnd();
        SoundManager.stopAll();
    }

    /**
     * The request id is ignored; the text goes to the current screen.
     */
    public void userInputReceived(int requestID, String str) {
        if (currentScreen != null)
            currentScreen.userInputReceived(str);
    }

    /**
     * Dispatches a dialogue answer by request id. cInfo carries button names, item names or action
     * strings, depending on the branch.
     */
    public void userSelectionReceived(int requestID, int selectedIndex, String[] cInfo) {

        if (requestID == 2012) {
            if (selectedIndex == 1 || selectedIndex == 111)
                return;
        }else if(requestID == 2013){
            if (selectedIndex == 1 || selectedIndex == 111)
                return;
        }else if (requestID == 2010) {
            // The lowest-power gadget name is stored as the current item even when it is null.
            if (selectedIndex == 0) {//show lowest power gadgit
                String lowesGadgitString = GunSlotAndEquip.getLowestPowerGadgets();
                GUIData.setCurrentItemSelected(lowesGadgitString);
                if (lowesGadgitString != null) {
                    InformationCenter.getItemType(lowesGadgitString);
                }

            } else if (selectedIndex == 1) {
                // cInfo[0] must name a GUIButtonAnimated in the entity table.
                String buttonName = cInfo[0];
                GUIButtonAnimated btn = (GUIButtonAnimated) PolygonMap.entityNameTable.get(buttonName);
                btn.onYesFromUSer();
            }
        }else if (requestID == 2005) {
            // Any answer other than 0 resets the tutorial entity. Answer 0 advances it and runs
            // the actions encoded in cInfo[1] on the button named in cInfo[0].
            if (selectedIndex != 0){
                if(tutorailGame != null)tutorailGame.setEntityAgain();
                return;
            } else {//go to next stage
                if(tutorailGame != null)tutorailGame.setEntityAgainWithIncrmnt();

                String buttonName = cInfo[0];
                GUIButtonAbstract btn = (GUIButtonAbstract) PolygonMap.entityNameTable.get(buttonName);
                ButtonAction[] actions = Utility.getActionsFromTheAttribute(cInfo[1], btn);
                for (int i = 0; i < actions.length; i++) {
                    actions[i].execute(PolygonMap.getInstance(), btn);
                }
            }
        } else if (requestID == 2007) {
            // cInfo[1] names the button that is told the dialogue closed, whatever the answer.
            // Answer 1 stops there; otherwise item cInfo[0] is bought instantly. This branch
            // passes 1 as the last argument, and the 2008 branch passes 0.
            GUIButtonAbstract btn = (GUIButtonAbstract) PolygonMap.entityNameTable.get(cInfo[1]);
            if (btn != null) {
                btn.onDialogueBoxAnswered();
            }
            if (selectedIndex == 1)return;

            //instant unlokc button here
            ShopManagerV2.instantPurchase(cInfo[0], 100, 1);
        }else if (requestID == 2008){
            GUIButtonAbstract btn = (GUIButtonAbstract) PolygonMap.entityNameTable.get(cInfo[1]);
            if (btn != null) {
                btn.onDialogueBoxAnswered();
            }

            if (selectedIndex == 1)return;
            //Buy goodie Button here
            ShopManagerV2.instantPurchase(cInfo[0], 100,0);



        } else if (requestID == 3) {

            MessageNotificationOnGUIPurchase.showUpgradeBuildSuccessFulMessage();
        }else if(requestID == 2017)   {
            // Needs guiScreenStarterPack to be set.
            guiScreenStarterPack.starterPackObject.onUserSelectionRecivec(selectedIndex, requestID);
        }
    }



    /**
     * Unlike setMainGUIMapScreen, this does not call exit on the previous screen. It also sets
     * parentView before entering.
     */
    public void setNonMapScreenOverMainMapScreen(GuiScreens screen) {
        currentScreen = screen;
        currentScreen.parentView = this;
        currentScreen.enter();
    }

    /**
     * The old screen exits before the main map screen enters.
     */
    public void setMainGUIMapScreen() {
        if (currentScreen != null)
            currentScreen.exit();
        currentScreen = mainMapScreen;
        currentScreen.enter();
    }

    /**
     * The map and initial cinematics load first, then the subclass hook runs, then the main map
     * screen is entered.
     */
    public void loadView()
    {
        initializePolygonMapScreen();
        onLoadingComplete();
        setMainGUIMapScreen();

    }

    /**
     * Mouse movement is not filtered by the tutorial.
     */
    public void mouseMoved(int x, int y) {
        if (buttonSelector != null)
            buttonSelector.mouseMoved(x, y);
        if (currentScreen != null)
            currentScreen.mouseMoved(x, y);
    }


}
