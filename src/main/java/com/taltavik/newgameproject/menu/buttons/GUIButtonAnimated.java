/*
 * Menu button drawn as a skeletal animation, whose collision box is used for hit testing. On
 * release in the idle state it runs the on-click actions at once and plays the click animation
 * once. This object is registered as the animation listener, so when that animation completes,
 * animationStateComplete returns the button to idle and runs the main actions. So the main actions
 * run only after the click animation finishes. The action arrays are read from attributes in
 * onCreatedAllObjects and must be set before any release or animation completion reaches doAction.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

public class GUIButtonAnimated extends GUIButtonAbstract {
    public DecorationAnimation decorationAnimation;
    public ButtonAction[] action;
    public ButtonAction[] actionsOnClick;
    public String mesage;
    public String title;
    public int enterAnim = Constants.GUI_PALLETTE_ANIM.ENTER;
    public int defaultAnim = Constants.GUI_PALLETTE_ANIM.IDLE;
    public int actionAnim= Constants.GUI_PALLETTE_ANIM.CLICKED;
    public int exitAnimation = Constants.GUI_PALLETTE_ANIM.EXIT;
    /**
     * Scale recorded by buttonSelected(true) and used as the base for setScaleMultiplier; it holds
     * 0 until that call.
     */
    private float attachedEntityOriginalScale;


    public GUIButtonAnimated(SkeletonResources skeleton, EntityMapInfo eI, int posX, int posY) {
        super(eI, posX, posY);
        createDecoAnim(skeleton, eI);
        setItemId_Attribute_And_CurrencyCode();
    }

    public static void _deallocateStatic() {

    }

    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        // Guard against re-entrant deallocation, for example through super._deallocateClass(); the
        // flag is cleared at the end so a later call runs normally again.
        if(blockDeallocation)
            return;

        blockDeallocation = true;

        if(decorationAnimation != null)
            decorationAnimation._deallocateClass();

        decorationAnimation = null;
        action = null;
        actionsOnClick = null;

        super._deallocateClass();

        blockDeallocation = false;
    }

    public void setItemId_Attribute_And_CurrencyCode(){
        if(referenceData == null) {
            return;
        }
        // referenceData holds up to three '|' separated parts: item, attribute index, currency
        // code. For "current|3|gold" the item comes from the live GUI selection, the attribute is
        // 3 and the currency index is looked up for "gold". A non-numeric attribute part makes
        // parseInt throw.
        String[] split = Utility.split(referenceData , "\\|");
        if(split[0].contains("current"))
            referencingItem = GUIData.getCurrentItemSelected();
        else referencingItem = split[0];
        if(split.length > 1){
            if(split[1].contains("current"))
                referencingAttribute = GUIData.getCurrentAttributeSelected();
            else referencingAttribute = Integer.parseInt(split[1]);
        }
        // A currency part containing "current" leaves referencingCurrencyCode unchanged.
        if(split.length > 2 && !split[2].contains("current")) referencingCurrencyCode = PlayerWallet.getIndexOfCurrencyCode(split[2]);
    }

    @Override
    public float getTutorialWidthOffset() {
        // Tutorial highlight is offset by 30% of the collision box, e.g. a 200-wide box gives 60.
        return 0.3f*decorationAnimation.collision.getWidth();
    }

    @Override
    public float getTutorialHeightOffset() {
        return 0.3f*decorationAnimation.collision.getHeight();
    }

    private void createDecoAnim(SkeletonResources skeleton, EntityMapInfo eI) {
        if(eI.name.contains("saviour.png")){
        }

        // The idle state is written into the attributes before the animation is built, so the
        // animation starts idle.
        eI.attributes.put("animToSet",PlatformService.getString(defaultAnim));
        decorationAnimation = new DecorationAnimation(skeleton, eI);
        // Needed for animationStateComplete to be called at all.
        decorationAnimation.animation.skeletonAnimation.setListener(this);

        if(eI.attributes.containsKey("askUser")) {
            // askUser is "title|message"; a value without '|' makes the index 1 lookup fail.
            title = Utility.split(eI.attributes.get("askUser"), "\\|")[0];
            mesage = Utility.split(eI.attributes.get("askUser"), "\\|")[1];
        }

    }
    public void setState(int newStatType, int loopCount){
        // loopCount 1 plays the state once, and -1 is what animationStateComplete passes for idle.
        decorationAnimation.animation.setState(newStatType,false, loopCount);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect viewRect) {
        // Always true, so the button is never culled by the view rect.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect viewRect) {
        return true;
    }

    @Override
    public void updateButton() {
        // Assigns the same Point reference, so the animation follows later moves of the button.
        decorationAnimation.position = position;
    }

    @Override
    public void paintGUIEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        super.paintGUIEntity(polygonSpriteBatch, cameraPoint);
        decorationAnimation.paint(polygonSpriteBatch, cameraPoint);
        if (decorationAnimation.collision != null) {
            decorationAnimation.collision.paint(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override
    public void onPressedEvent(int x, int y, int pointerID) {

    }

    @Override
    public void onReleasedEvent(int x, int y, int pointerID) {

        // Hidden or stopped buttons ignore the release entirely.
        if (hide) return;
        if (stopClick) return;

        // Locked button: show the reason if any, play sound 152, and run no actions.
        if (allowClickButDisableAction) {
            if (showReasonForLock != null)
                PlatformService.showMessageBox(showTitleForLock, showReasonForLock);

            SoundManager.play(152, false);
            return;
        }

        // Weapon-power prompt: outside mode 1002, when the message mentions weapon power and the
        // weapons were picked by power, show dialog 2010 instead of acting. Mode 1008 only offers
        // UPGRADE with fixed text. The first GUI element is then cast to DialogBoxView to show its
        // close cross.
        if (LevelInfo.currentGameMode.id != 1002 && mesage != null && mesage != null && mesage.contains("Your weapon power")) {
            if(Level.hasPlayerSelectWeaponsAccordingToPower()){
                if(LevelInfo.currentGameMode.id == 1008)
                    PlatformService.showOptionsDialog(2010, title, "If your weapon power is too low this mission might get too difficult to clear.",  new String[]{"UPGRADE"}, new String[]{name}, new boolean[]{true});
                else
                    PlatformService.showOptionsDialog(2010, title, mesage,  new String[]{"UPGRADE", "START"}, new String[]{name}, new boolean[]{true, false});
                ((DialogBoxView) GameManager.currentView.getGuiList().elementAt(0)).cross.visible = true;
                return;
            }
        }

        // Only an idle button reacts, so taps during the click animation are ignored; completion
        // of that animation then triggers the main actions.
        if (decorationAnimation.animation.currentState == defaultAnim) {
            SoundManager.play(157, false);
            doAction(actionsOnClick);
            setState(actionAnim, 1);
        }
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // steamActions takes precedence over actions; both feed the post-animation array.
        if(attributes.containsKey("steamActions"))
            action = getActionsFromTheAttribute(attributes.get("steamActions"));
        else
            action = getActionsFromTheAttribute(attributes.get("actions"));

        actionsOnClick = getActionsFromTheAttribute(attributes.get("onClickActions"));
    }

    @Override
    public void onDraggedEvent(int x, int y, int pointerID) {

    }



    @Override
    public void animationStateComplete(int completedState) {
        // The completed state is ignored: whatever state finishes, the button goes back to looping
        // idle and runs the main actions.
        setState(defaultAnim, -1);
        doAction(action);
    }

    @Override
    public boolean checkIfPositionIsInsideButton(float x, float y) {

        // A hit counts only when the collided box is named "boundingBox", compared
        // case-insensitively.
        String collidedBounds = decorationAnimation.collision.getCollidedBoundingBox(x, y);

        if (collidedBounds.equalsIgnoreCase("boundingBox"))
            return true;

        return false;
    }

    public void onYesFromUSer(){
        // Same as the idle branch of a release, but without the state check or click sound.
        doAction(actionsOnClick);
        setState(actionAnim, 1);
    }

    @Override
    public void resetButtonWithoutAction() {

    }

    @Override
    public void setScaleMultiplier(float scale) {
        // Scale is relative to the recorded base, e.g. base 0.8 and multiplier 1.1 give 0.88.
        decorationAnimation.setScale(scale * attachedEntityOriginalScale);
    }

    @Override
    public void buttonSelected(boolean flag) {
        if (flag) {
            attachedEntityOriginalScale = decorationAnimation.getScaleX();

        } else {
            // Deselection restores the scale recorded on selection.
            decorationAnimation.setScale(attachedEntityOriginalScale);

        }
    }

    @Override
    public float getScreenPosX() {
        // These two level-select images report a position shifted 40 units right.
        if(name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png") ) return super.getScreenPosX() + 40;
        return super.getScreenPosX();
    }

    @Override
    public float getSelectableButtonWidth() {
        float width;
        if(name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")) {
             // For those two images the width is 60% of the animation width, or of the collision
             // width when the animation reports 0; e.g. 200 gives 120.
             width = decorationAnimation.animation.getWidth();
            if (width == 0) width = decorationAnimation.collision.getWidth() * 0.6f;
            else width *= 0.6f;
            return width;
        }
        width = decorationAnimation.animation.getWidth();
        if (width == 0) width = decorationAnimation.collision.getWidth();

        return width;
    }

    @Override
    public float getSelectableButtonHeight() {
        // Falls back to the collision height when the animation reports 0.
        float height = decorationAnimation.animation.getHeight();
        if (height == 0) height = decorationAnimation.collision.getHeight();
        return height;
    }
}
