/*
 * Menu button that swaps between pushed and released images and runs its actions one frame after
 * release rather than inside the input event. A press sets isOn and updates the image, text and
 * optional extra on/off entities. A release resets them, queues the click sound and raises the
 * doAction flag. updateButton, also called after the cinematic timeline update, plays the sound
 * and runs the actions. It also starts a 0.05 second timer while running them, and presses and
 * releases are ignored while that timer is active. Visibility comes from a GUIData hide condition
 * and from the action string.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

public class GUIButtonNormal extends GUIButtonAbstract {

    boolean blockDeallocation = false;
    private ButtonAction[] actions;
    private boolean doAction;
    /**
     * -999 means no sound is pending.
     */
    int soundToPlay = -999;
    public String hideCondition;

    private boolean isOn = false;
    private Timer reactivateButtonTimer;
    /**
     * Optional entities, found by name, that are shown only while the button is on or only while
     * it is off.
     */
    private Entity onONEventImageExtra;
    private Entity offEventImageExtra;

    public GUIButtonNormal(EntityMapInfo eI, int posX, int posY) {
        super(eI, posX, posY);
        // isOn is false here, so the released image is shown first.
        setVisualState(isOn);
        setHideCondition(eI);
        reactivateButtonTimer = new Timer(0.05f);
    }

    public void setHideCondition(EntityMapInfo eI){
        hideCondition = eI.attributes.get("hideCondition", null);
        // Evaluated once at construction; onCreatedAllObjects can still force hide.
        if(hideCondition !=null) hide = GUIData.getData(this, hideCondition);
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entrant deallocation; cleared at the end so later calls work again.
        if(blockDeallocation)
            return;

        blockDeallocation = true;

        actions = null;

        if(onONEventImageExtra != null)
            onONEventImageExtra._deallocateClass();
        onONEventImageExtra = null;

        if(offEventImageExtra != null)
            offEventImageExtra._deallocateClass();
        offEventImageExtra = null;

        if(reactivateButtonTimer != null)
            reactivateButtonTimer._deallocateClass();
        reactivateButtonTimer = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void updateButton() {
        if (soundToPlay != -999) {
            // The stored id only marks a pending sound; the sound is chosen again here, 152 when
            // the lock image is visible.
            if(lockImage!=null && lockImage.isVisible()){
                SoundManager.play(152,false);
            }else  SoundManager.play(soundIdToPlayOnClick, false);
            soundToPlay = -999;
        }
        // Runs the queued actions once, activating the cooldown first so input during the 0.05
        // second window is ignored.
        if (doAction && !allowClickButDisableAction) {
            reactivateButtonTimer.activate();
            doAction = false;
            doAction(actions);
        }

        // Keeps the on/off texts hidden together with the button.
        if(onText != null)
            onText.hide = hide;
        if(offText != null)
            offText.hide = hide;

        // Once update() returns true the timer is deactivated, and the isActive() checks let input
        // through again.
        if (reactivateButtonTimer.update())
            reactivateButtonTimer.deactivate();
    }

    public void changeAction(String actionsString) {
        actions = getActionsFromTheAttribute(actionsString);
    }

    public void changeAction(ButtonAction[] actions) {
        this.actions = actions;
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if (entityMapInfo.attributes.containsKey("steamActions"))
            actions = getActionsFromTheAttribute(entityMapInfo.attributes.get("steamActions"));
        else {
            actions = getActionsFromTheAttribute(entityMapInfo.attributes.get("actions"));
            // Non-Steam buttons whose actions contain showAd are hidden for paid or premium
            // builds, and the hide condition is dropped so it cannot show them again.
            if((Game.isPaid || Game.isPremium) && entityMapInfo.attributes.get("actions", "").contains("showAd")) {
                hideCondition = null;
                hide = true;
            }
        }

        if (attributes != null && attributes.get("actions") != null) {
            // Purchase buttons are hidden inside the survival view.
            if (attributes.get("actions").contains("purchaseButtonClick") && ViewSurvival.isViewSurvival) {
                hide = true;
            }
        }

        String forceOnEventImageId = entityMapInfo.attributes.get("forceOnImage");
        if (forceOnEventImageId != null) {
            Entity entity = PolygonMap.entityNameTable.get(forceOnEventImageId);
            onONEventImageExtra = entity;
        }

        String forceOffEventImageId = entityMapInfo.attributes.get("forceOffImage");
        if (forceOffEventImageId != null) {
            Entity entity = PolygonMap.entityNameTable.get(forceOffEventImageId);
            offEventImageExtra = entity;
        }
        // With isOn false the off image shows and the on image hides.
        handleExtraImagesVisibility();

        setItemId_Attribute_And_CurrencyCode();

    }

    @Override
    public void paintGUIEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        super.paintGUIEntity(polygonSpriteBatch, cameraPoint);
        collider.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void onPressedEvent(int x, int y, int pointerID) {
        // Ignored while hidden or during the post-action cooldown.
        if (hide || reactivateButtonTimer.isActive()) return;
        if (stopClick) return;
        isOn = true;
        setVisualState(isOn);
        setDisplayText(isOn);
        handleExtraImagesVisibility();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        // Lets queued sounds and actions run during cinematic timeline updates as well.
        updateButton();
    }

    public void setItemId_Attribute_And_CurrencyCode() {
        if (referenceData == null) {
            return;
        }
        // Same "item|attribute|currency" format as the animated button; a part containing
        // "current" uses the live selection.
        String[] split = Utility.split(referenceData, "\\|");
        if (split[0].contains("current"))
            referencingItem = GUIData.getCurrentItemSelected();
        else referencingItem = split[0];
        if (split.length > 1) {
            if (split[1].contains("current"))
                referencingAttribute = GUIData.getCurrentAttributeSelected();
            else referencingAttribute = Integer.parseInt(split[1]);
        }
        if (split.length > 2 && !split[2].contains("current"))
            referencingCurrencyCode = PlayerWallet.getIndexOfCurrencyCode(split[2]);
    }

    @Override
    public void onReleasedEvent(int x, int y, int pointerID) {

        if (hide || reactivateButtonTimer.isActive()) return;
        if (stopClick) return;

        // Visuals return to released before the action is queued.
        resetButtonWithoutAction();
        if (lockImage != null && lockImage.isVisible()) {
            soundToPlay = 152;
        }else soundToPlay = soundIdToPlayOnClick;

        handleExtraImagesVisibility();
        // A locked button still queues its sound but shows the lock reason instead of queuing the
        // action.
        if (allowClickButDisableAction) {
            if (showReasonForLock != null)
                PlatformService.showMessageBox(showTitleForLock, showReasonForLock);
            return;
        }
        // Only raises the flag; the actions run on the next updateButton.
        if (!doAction) doAction = true;
    }

    public void handleExtraImagesVisibility() {
        // The two extra images are kept mutually exclusive, following isOn.
        if (offEventImageExtra != null)
            offEventImageExtra.hide = isOn;
        if (onONEventImageExtra != null)
            onONEventImageExtra.hide = !isOn;
    }

    @Override
    public void onDraggedEvent(int x, int y, int pointerID) {

    }

    @Override
    public void resetButtonWithoutAction() {
        isOn = false;
        setVisualState(isOn);
        handleExtraImagesVisibility();
        setDisplayText(isOn);
    }

    protected void setVisualState(boolean flag) {
        // Only the image visual type swaps between pushed and released images.
        if (visualType == VISUAL_TYPE_IMAGE) {
            currentImage = flag ? pushedImage : releasedImage;
        }
    }
}
