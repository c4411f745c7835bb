/*
 * Implements a two-position GUI button whose on or off value can be read from and toggled against
 * GUIData under referenceData. After all objects exist, attribute strings are parsed into action
 * lists for switching on, switching off and reacting to cinematic events. On release it re-reads
 * the stored value, flips it, runs actionsOn or actionsOff, and updates the image and text. When
 * clicks are disabled it shows a message box instead. updateButton re-syncs the state when the
 * restrictOff or updateCheck attribute is present, and handles the checkCount limit. A locked,
 * unpurchased item opens a purchase pop-up in place of the actions.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.AG2Action;

public class GUIButtonToggle extends GUIButtonAbstract {
    public boolean isToggledOn;
    public ButtonAction[] actionsOn;
    public ButtonAction[] actionsOff;
    public ButtonAction[] actionsOnCinematicEventONAction;
    public ButtonAction[] actionsOnCinematicEventOFFAction;
    private boolean checkConditionInUpdate;
    private String originalOn;
    private String originalOff;
    boolean restrictOff;
    boolean blockDeallocation = false;

    public GUIButtonToggle(EntityMapInfo e, int modeFlag, int savedSlotReferencing) {
        // The initial state comes from checkData, which gives false when referenceData is empty.
        super(e, modeFlag, savedSlotReferencing);
        isToggledOn = checkData();
        setVisualState(isToggledOn);
        setDisplayText(isToggledOn);
    }

    /**
     * pt is a shared Point. After this call it is null until _initStatic creates it again.
     */
    public static void _deallocateStatic() {
        if (pt != null) {
            pt._deallocateClass();
        }
        pt = null;
    }

    public static void _initStatic() {
        pt = new Point();
    }

    public static Point pt = new Point();
    boolean timeToOnButton;

    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        // Drops the action lists before the parent's teardown. The guard keeps re-entrant calls
        // from repeating it.
        actionsOn = null;
        actionsOff = null;
        actionsOnCinematicEventONAction = null;
        actionsOnCinematicEventOFFAction = null;
        super._deallocateClass();

        blockDeallocation = false;

    }

    /**
     * Rebuilds the on-list from a new attribute-style string. originalOn and originalOff still
     * hold the attribute values read at setup.
     */
    public void changeActionOn(String action){
        actionsOn=getActionsFromTheAttribute(action);
    }

    public void changeActionOff(String action){
        actionsOff=getActionsFromTheAttribute(action);
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        actionsOn = setUpActionsList("actionsOn");
        actionsOff = setUpActionsList("actionsOff");

        originalOn = attributes.get("actionsOn");
        originalOff = attributes.get("actionsOff");
        // restrictOff and updateCheck act as flags by presence alone; their values are ignored.
        restrictOff = entityMapInfo.attributes.containsKey("restrictOff");
        checkConditionInUpdate = (entityMapInfo.attributes.containsKey("updateCheck"));
        actionsOnCinematicEventONAction = getActionsFromTheAttribute(attributes.get("cinematicEventOn"));
        actionsOnCinematicEventOFFAction = getActionsFromTheAttribute(attributes.get("cinematicEventOff"));

    }

    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // For id 8003 the off-text shows the controller key of the action parsed from
        // referenceData, and for 8004 the keyboard key. If no action parses, the text is
        // unchanged.
        if (id == 8003) {
            if (offText != null) {
                String controlKey = "";
                AG2Action action = AG2Action.parseAction(referenceData);
                if (action != null) {
                    controlKey = GameGDX.mapper.getControllerKey(action);
                    offText.setText(controlKey);
                }
            }
        } else if (id == 8004) {
            if (offText != null) {
                String controlKey = "";
                AG2Action action = AG2Action.parseAction(referenceData);
                if (action != null) {
                    controlKey = GameGDX.mapper.getKeyboardKey(action);
                    offText.setText(controlKey);
                }
            }
        }
    }

    /**
     * Parses "type>arg" pairs separated by commas, so "sound>click,open>shop" gives two actions. A
     * missing or empty attribute gives an empty array, so doAction can loop without a null check.
     */
    ButtonAction[] setUpActionsList(String attributeName) {
        String value = attributes.get(attributeName);
        if (value == null || value.equals("")) {
            return new ButtonAction[0];
        }
        String[] rawActionText = Utility.split(value, ",");
        ButtonAction[] actions = new ButtonAction[rawActionText.length];
        for (int i = 0; i < rawActionText.length; i++) {
            String s = rawActionText[i];
            String[] parts = Utility.split(s, ">");
            actions[i] = ButtonAction.getAction(parts[0], parts[1], this);
        }
        return actions;
    }

    protected boolean checkData() {
        // referenceData must be non-null here, because equals is called on it.
        if (!referenceData.equals("")) {
            return GUIData.getData(this, referenceData);
        }
        return false;
    }

    @Override
    public void updateButton() {
        if (restrictOff || checkConditionInUpdate) {
            isToggledOn = GUIData.getData(this, referenceData);
            setVisualState(isToggledOn);
            setDisplayText(isToggledOn);
        }
        // Queries GUIData with "checkCount|" plus the attribute value, for example "checkCount|5".
        // The result sets allowClickButDisableAction and the visibility of the no-click image.
        if (entityMapInfo.attributes.containsKey("checkCount")) {
            if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001) {
                allowClickButDisableAction = GUIData.getData(this, "checkCount|" + entityMapInfo.attributes.get("checkCount"));
                if (noClickAllowedImage != null) {
                    noClickAllowedImage.setVisible(allowClickButDisableAction);
                }
            }
        }

    }

    /**
     * Unlike the JSON variant in GUIButtonState, the whole entry name is passed as the action
     * type.
     */
    ButtonAction[] setUpActionsList(JsonValue ArrayOfActions) {
        ButtonAction[] actions = new ButtonAction[ArrayOfActions.size];
        for (int i = 0; i < ArrayOfActions.size; i++) {
            actions[i] = ButtonAction.getAction(ArrayOfActions.get(i).name, ArrayOfActions.getString(i), this);
        }
        return actions;
    }

    @Override
    public void onPressedEvent(int x, int y, int pointer) {
        // Records whether this press is heading toward on. It is set even when stopClick returns
        // early, and the release logic relies on it.
        timeToOnButton = !isToggledOn;
        if (stopClick)
            return;
        // && binds tighter than ||, so the state flips for a locked, unpurchased item or when
        // clicks are disabled. The flip here is visual only.
        if(checkLockForPurchase != null && !InformationCenter.isItemPurchased(checkLockForPurchase) || allowClickButDisableAction)
        {
            isToggledOn = !isToggledOn;
            setVisualState(isToggledOn);
        }

    }

    public void onDialogueBoxAnswered(){
        isToggledOn =false;
        setDisplayText(isToggledOn);
        setVisualState(isToggledOn);
    }

    public void onDraggedEvent(int x, int y, int pointer) {

    }

    public void onCinematicEvent(String name, String[] args, Cinematic cinematic) {
        if (isToggledOn)
            doAction(actionsOnCinematicEventONAction);
        else
            doAction(actionsOnCinematicEventOFFAction);
    }

    @Override
    public void onReleasedEvent(int x, int y, int pointer) {
        // For a locked, unpurchased item with clicks allowed, this undoes the press-time flip. The
        // click sound plays on both branches.
        if(checkLockForPurchase!=null && !InformationCenter.isItemPurchased(checkLockForPurchase) && !allowClickButDisableAction) {
            isToggledOn = !isToggledOn;
            setVisualState(isToggledOn);
            SoundManager.play(soundIdToPlayOnClick, false);

        } else SoundManager.play(soundIdToPlayOnClick, false);
        if (stopClick) return;
        // With restrictOff, a button that is on cannot be switched off by clicking.
        if (restrictOff && isToggledOn)
            return;

        // Re-reads the stored value so the flip starts from saved data rather than from the
        // press-time visual flip.
        if (!referenceData.equals("")) {
            isToggledOn = GUIData.getData(this, referenceData);
        }
        isToggledOn = !isToggledOn;

        // The second clause already implies the first, so actions run exactly when
        // allowClickButDisableAction is false.
        if (!allowClickButDisableAction || (!allowClickButDisableAction && checkLockForPurchase != null && !InformationCenter.isItemPurchased(checkLockForPurchase))) {
            doAction(isToggledOn);
        }

        setVisualState(isToggledOn);
        setDisplayText(isToggledOn);
        if (allowClickButDisableAction) {
            String  noClickMsg = this.noClickMsg;
            // With a game mode other than 1001, or without checkCount, the title is "Not
            // Available" and the message comes from the noClickMsg attribute, with "saviour"
            // replaced for modes 1004, 1008 and 1009.
            if ((LevelInfo.currentGameMode != null && 1001 != LevelInfo.currentGameMode.id) || !entityMapInfo.attributes.containsKey("checkCount")) {
                titleForDialogueBox = "Not Available";
                noClickMsg = this.noClickMsg = entityMapInfo.attributes.get("noClickMsg");
                if(this.noClickMsg != null && LevelInfo.currentGameMode != null && 1004 == LevelInfo.currentGameMode.id)
                {
                    noClickMsg = this.noClickMsg.replace("saviour","mercenary");
                }
                else if(this.noClickMsg != null && LevelInfo.currentGameMode != null && 1008 == LevelInfo.currentGameMode.id)
                {
                    noClickMsg = this.noClickMsg.replace("saviour","boss rush");
                }
                else if(this.noClickMsg != null && LevelInfo.currentGameMode != null && 1009 == LevelInfo.currentGameMode.id)
                {
                    noClickMsg = this.noClickMsg.replace("saviour","time attack");
                }
            } else {
                // In checkCount mode, a click that turns the button off is still honoured: it
                // forces off, runs the off actions and skips the message.
                if (!timeToOnButton) {
                    isToggledOn = false;
                    doAction(isToggledOn);
                    setVisualState(isToggledOn);
                    setDisplayText(isToggledOn);
                    return;
                }
                titleForDialogueBox = "Sorry";
                this.noClickMsg = "Max carry limit reached.";
                noClickMsg =  this.noClickMsg;

            }
            // Without a message, for example when the noClickMsg attribute is absent, no box is
            // shown.
            if (noClickMsg != null) {
                PlatformService.showMessageBox(titleForDialogueBox, noClickMsg);
            }
        }
    }

    public void paintGUIEntity(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (visualType == VISUAL_TYPE_IMAGE) {
            // Draws centered on position, offset by point, with a pivot at the image center. For
            // position (100,50), a 40x20 image and point (0,0), the corner is at (80,40).
            Bitmap.drawBitmap(polygonSpriteBatch, currentImage, position.x - point.x - currentImage.getWidth() / 2, position.y - point.y - currentImage.getHeight() / 2, currentImage.getWidth() / 2, currentImage.getHeight() / 2, rotation, selectedBtnScaleMultiplier * getScaleX(), selectedBtnScaleMultiplier * getScaleY());
            collider.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void resetButtonWithoutAction() {
        // Flips the state rather than forcing off, and changes only the look and text, without
        // running actions.
        isToggledOn = !isToggledOn;
        setVisualState(isToggledOn);
        setDisplayText(isToggledOn);
    }

    public void setVisualState(boolean isToggledOn) {
        if (visualType == VISUAL_TYPE_IMAGE) {
            currentImage = isToggledOn ? pushedImage : releasedImage;
        }
    }

    public void doAction(boolean isToggledOn) {
        // A locked, unpurchased item with clicks allowed records the reference and opens the
        // purchase pop-up instead of running actions.
        if(checkLockForPurchase != null && !InformationCenter.isItemPurchased(checkLockForPurchase) && !allowClickButDisableAction)
        {
            referencingAttribute = 100;
            referencingItem = referenceData;
            ShopManagerV2.showGadgetsBuyForRCPopUp(checkLockForPurchase, name);
        } else {
            ButtonAction[] buttonActions = isToggledOn ? actionsOn : actionsOff;
            for (int i = 0; i < buttonActions.length; i++) {
                buttonActions[i].execute(PolygonMap.getInstance(), this);
            }
        }
    }


}
