/*
 * Holds one named state of a multi-state button: its on and off bitmaps, its on and off text
 * decorations, and the button actions read for that state from a JSON file. The constructor loads
 * and downscales the textures, reads the actions and starts in the off look. A press switches the
 * image and texts to on, a release runs the actions, and resetButtonWithoutAction returns to off
 * without running them. Copies share bitmaps and actions, and ownsBitmaps makes only the loading
 * instance dispose the bitmaps. initialText has to be called to fetch the text decorations by name
 * from PolygonMap.entityNameTable.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.platform.Bitmap;

public class GUIButtonState {
    public Bitmap offBitmap;
    public Bitmap onBitmap;
    public Bitmap currentImage;
    public String stateName;
    public DecorationText onText;
    public DecorationText offText;
    public String onTextString;
    public String offTextString;
    public String actionJsonVal;
    public ButtonAction[] actions;
    boolean isOn;
    boolean blockDeallocation = false;
    boolean ownsBitmaps = true;

    public GUIButtonState(String onFileImgPath, String offFileImgPath, String onTextName, String offTextName, String state, String fileJsonPath, GUIButtonMultiState guiButtonAbstract) {
        // Both paths keep only the part after the last "gameData/" (9 characters), so
        // "assets/gameData/ui/off.png" becomes "ui/off.png". The map path loses its ".map" ending,
        // so "menus/main.map" becomes "menus/main".
        offBitmap = PolygonMap.getInstance().readTexture(offFileImgPath.substring(offFileImgPath.lastIndexOf("gameData/") + 9), guiButtonAbstract.entityMapInfo.mapPath.substring(0, guiButtonAbstract.entityMapInfo.mapPath.lastIndexOf(".map")));
        onBitmap = PolygonMap.getInstance().readTexture(onFileImgPath.substring(onFileImgPath.lastIndexOf("gameData/") + 9), guiButtonAbstract.entityMapInfo.mapPath.substring(0, guiButtonAbstract.entityMapInfo.mapPath.lastIndexOf(".map")));
        if(offBitmap != null) Entity.downScaleTexture(offBitmap);
        if(onBitmap != null) Entity.downScaleTexture(onBitmap);
        stateName = state;
        onTextString = onTextName;
        offTextString = offTextName;
        actionJsonVal = fileJsonPath;
        // stateName is assigned above because populateActionsFromJson uses it as the JSON key.
        populateActionsFromJson(fileJsonPath,guiButtonAbstract);
        isOn = false;
        // Starts off, so currentImage is offBitmap until the first press.
        setVisualState(isOn);
    }

    /**
     * Copies share the source's bitmaps and actions array; deallocating a copy leaves the shared
     * bitmaps to the source.
     */
    public GUIButtonState(GUIButtonState guiButtonState, float x, float y, GUIButtonMultiState guiButtonAbstract, int currencyCode) {
        offBitmap = guiButtonState.offBitmap;
        onBitmap = guiButtonState.onBitmap;
        stateName = guiButtonState.stateName;
        if(offBitmap != null) Entity.downScaleTexture(offBitmap);
        if(onBitmap != null) Entity.downScaleTexture(onBitmap);
        if (guiButtonState.onText != null)
        {
            // Unlock-info texts are rebuilt at the copy's x,y offset, flagged as GUI entities,
            // given the new button and its currency code, and added as its children. Plain texts
            // are rebuilt from their map info without offset or parenting.
            if (guiButtonState.onText instanceof DecorationTextUnlockInfo) {
                onText = new DecorationTextUnlockInfo(guiButtonState.onText.entityMapInfo);
                onText.position.x += x;
                onText.position.y += y;
                onText.isGUIEntity = true;
                ((DecorationTextUnlockInfo)onText).guiButtonAbstract = guiButtonAbstract;
                ((DecorationTextUnlockInfo)onText).data = ((DecorationTextUnlockInfo)guiButtonState.onText).data;
                ((DecorationTextUnlockInfo)onText).currencyCode = currencyCode;
                guiButtonAbstract.addChild(onText);
                Debug.print(onText.position +  " ON TEXT POS");
            }
            else
                onText = new DecorationText(guiButtonState.onText.entityMapInfo);
        }

        if (guiButtonState.offText != null)
        {
            if (guiButtonState.offText instanceof DecorationTextUnlockInfo) {
                offText = new DecorationTextUnlockInfo(guiButtonState.offText.entityMapInfo);
                offText.position.x += x;
                offText.position.y += y;
                offText.isGUIEntity = true;
                ((DecorationTextUnlockInfo)offText).guiButtonAbstract = guiButtonAbstract;
                ((DecorationTextUnlockInfo)offText).resetCurrencyCode(currencyCode);
                ((DecorationTextUnlockInfo)offText).data = ((DecorationTextUnlockInfo)guiButtonState.offText).data;
                guiButtonAbstract.addChild(offText);
                Debug.print(offText.position + " OFF TEXT POS");
            } else
                offText = new DecorationText(guiButtonState.offText.entityMapInfo);
        }
        onBitmap = guiButtonState.onBitmap;
        offBitmap = guiButtonState.offBitmap;
        onTextString = guiButtonState.onTextString;
        offTextString = guiButtonState.offTextString;
        actionJsonVal = guiButtonState.actionJsonVal;
        actions = guiButtonState.actions;
        // Clears ownership so _deallocateClass on this copy leaves the bitmaps alone.
        ownsBitmaps = false;
    }

    public void _deallocateClass() {
        // Keeps a re-entrant call during teardown from running twice. The flag is cleared at the
        // end, so a later call runs again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if(onText != null) onText._deallocateClass();
        onText = null;

        if(offText != null) offText._deallocateClass();
        offText = null;

        if(ownsBitmaps && currentImage != null) currentImage.dispose();
        currentImage  = null;

        if(ownsBitmaps && onBitmap != null) onBitmap.dispose();
        onBitmap = null;

        if(ownsBitmaps && offBitmap != null)offBitmap.dispose();
        offBitmap = null;

        actions = null;

        blockDeallocation = false;

    }

    public static void _deallocateStatic() {

    }

    public void setCurrencyCodeOfText(int currencyCode) {
        if (onText != null && onText instanceof DecorationTextUnlockInfo)
            ((DecorationTextUnlockInfo)onText).resetCurrencyCode(currencyCode);
        if (offText != null && offText instanceof DecorationTextUnlockInfo)
            ((DecorationTextUnlockInfo)offText).resetCurrencyCode(currencyCode);
    }
    public void updateState(GUIButtonAbstract guiButtonAbstract) {
        if (onText != null)
            onText.update();
        if (offText!=null)
          offText.update();
    }

    /**
     * Expects a JSON object keyed by state name whose "on" value lists the actions. If the path is
     * null, or the state or its "on" entry is missing, actions is left unchanged, which is null
     * for a new state.
     */
    public void populateActionsFromJson(String fileJsonPath, GUIButtonMultiState guiButtonAbstract) {
        if(fileJsonPath  != null)
        {
            JsonValue stateValue =  new JsonReader().parse(Gdx.files.internal(fileJsonPath)).get(stateName);
            if (stateValue != null) {
                JsonValue actionVal = stateValue.get("on");

                actions = setUpActionsList(actionVal, guiButtonAbstract);

            }
        }

    }

    public Bitmap resetButtonWithoutAction(GUIButtonAbstract guiButtonAbstract){
        isOn = false;
        setVisualState(isOn);
        setTextAccordingToState();
        return currentImage;
    }
    /**
     * Both decorations are flagged with setRemove(true). When both exist, the on-text takes the
     * off-text's offsets so the two overlap.
     */
    public void initialText()
    {
        onText = (DecorationText)PolygonMap.entityNameTable.get(onTextString);
        offText = (DecorationText) PolygonMap.entityNameTable.get(offTextString);
        if(onText != null)onText.setRemove(true);
        if(offText != null)offText.setRemove(true);

        if(onText != null && offText != null){
            onText.topOffsetPercent = offText.topOffsetPercent;
            onText.leftOffsetPercent = offText.leftOffsetPercent;
        }
    }
    public void hideOnText(boolean val)
    {
        if(onText != null)
            onText.setHideText(val);
    }

    /**
     * Runs the actions in array order. A null list, from a missing JSON entry, is a no-op.
     */
    public void doAction(GUIButtonAbstract guiButtonAbstract) {
        if (actions == null)
            return;
        for (int i = 0; i < actions.length; i++) {
            actions[i].execute(PolygonMap.getInstance(), guiButtonAbstract);
        }
    }

    public void hideOffText(boolean val)
    {
        if(offText != null)
            offText.setHideText(val);
    }

    /**
     * When on, only the on-text is shown; when off, only the off-text.
     */
    public void setTextAccordingToState() {
        hideOnText(!isOn);
        hideOffText(isOn);
    }

    public ButtonAction[] setUpActionsList(JsonValue ArrayOfActions, GUIButtonMultiState guiButtonAbstract)
    {
        if (ArrayOfActions == null)
            return null;
        ButtonAction[] actions = new ButtonAction[ArrayOfActions.size];
        for (int i = 0; i < ArrayOfActions.size; i++) {
            // Only the entry name's text before the pipe picks the action type, and the entry's
            // value is the argument. For example, an entry named "open|2" with value "shop" gives
            // getAction("open", "shop", ...).
            actions[i] = ButtonAction.getAction(Utility.split(ArrayOfActions.get(i).name, "\\|")[0], ArrayOfActions.getString(i), guiButtonAbstract);
        }
        return actions;
    }

    /**
     * A press only changes the look. Actions wait for onReleasedEvent, and nothing here turns the
     * state back off.
     */
    public void onPressedEvent(int x, int y, int pointer,GUIButtonAbstract guiButtonAbstract) {
        isOn = true;
        setVisualState(isOn);
        setTextAccordingToState();
    }

    public void onReleasedEvent(GUIButtonAbstract guiButtonAbstract) {
        doAction(guiButtonAbstract);
    }

    public Bitmap setVisualState(boolean isToggledOn)
    {
        currentImage = isToggledOn ? onBitmap:offBitmap;
        return currentImage;
    }
}
