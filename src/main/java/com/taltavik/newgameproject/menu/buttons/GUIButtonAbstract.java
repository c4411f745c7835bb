/*
 * Provides the shared base for clickable menu buttons whose hit area is a CollisionPoly. The
 * constructor and setAttributes read the map attributes: conditions, textures, click sound and
 * purchase lock. onCreatedAllObjects then resolves linked entities by name and builds the
 * cinematic action lists, so it depends on the whole map being loaded. Each GUI update
 * re-evaluates the hide and lock conditions, calls the subclass's updateButton and moves the
 * collider along with the button. Subclasses handle press, drag and release; actions run through
 * doAction, which opens a purchase popup instead while the checkLock item is not owned.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GUIButtonAbstract extends GUIEntity implements SelectableButton{

    /**
     * Selects rendering: only VISUAL_TYPE_IMAGE makes setAttributes load the pushed and released
     * textures and makes paintGUIEntity draw currentImage.
     */
    public static final int VISUAL_TYPE_IMAGE = 1;
    public static final int VISUAL_TYPE_ANIMATED = 2;
    public static final int VISUAL_TYPE_INVISIBLE = 3;

    /**
     * Re-entry guard for _deallocateClass: while it is set, nested calls return at once; it is
     * cleared after super._deallocateClass finishes.
     */
    boolean blockDeallocation = false;

    public DictionaryKeyValue<String, String> attributes;
    public ButtonAction[] actionsOnCinematicEvent, actionsOnCinematicEnd;

    public Bitmap pushedImage;
    public Bitmap releasedImage;
    /**
     * The image painted each frame; onCreatedAllObjects compares it by reference with pushedImage
     * to choose whether onText or offText shows.
     */
    public Bitmap currentImage;
    public int visualType;

    public DecorationText onText;
    public DecorationText offText;
    /**
     * GUIData condition keys split on '|'; the button hides while any of them evaluates true.
     */
    public String[] hideCondition;
    /**
     * GUIData condition keys split on '|'; each evaluation overwrites allowClickButDisableAction
     * and the lock image's visibility, so the last key decides.
     */
    public String[] showLockAndStopClickCondition;
    public CollisionPoly collider;
    public boolean isButtonPressed;
    public String prorityCinematicName;
    /**
     * Alpha passed to drawBitmap; it stays 255 unless makeButtonTransparet sets it to 0.
     */
    private int alpha = 255;
    public DecorationImage noClickAllowedImage;
    public boolean allowClickButDisableAction;
    public String noClickMsg;
    public String showReasonForLock, showTitleForLock;
    public boolean stopClick;
    public String titleForDialogueBox = "Not Available";
    DecorationImage lockImage;
    /**
     * Starts at -999; doAction sets it to 100, together with referencingItem, when it diverts to
     * the purchase popup.
     */
    public int referencingAttribute = -999;
    public String referencingItem;
    /**
     * Item id from the checkLock attribute. While that item is unpurchased, doAction shows the
     * purchase popup instead of running actions. With no lock conditions, the lock image is
     * visible only in that case.
     */
    String checkLockForPurchase;
    public int referencingCurrencyCode;
    /**
     * Defaults to 157 from soundToPlay and becomes 156 when the map info or the collider carries
     * isBackKey.
     */
    public int soundIdToPlayOnClick;

    boolean selectedByKeyboard;
    public float selectedBtnScaleMultiplier = 1;
    private Entity attachedEntity;
    /**
     * Base scale of the attached entity, first taken in onCreatedAllObjects and taken again by
     * buttonSelected(true).
     */
    private float attachedEntityOriginalScale;
    private final boolean _isBlackLayer ;


    /**
     * Sets visualType before setAttributes, because setAttributes loads textures only for
     * VISUAL_TYPE_IMAGE. A soundToPlay value that is not an integer makes Integer.parseInt throw
     * NumberFormatException, so construction fails.
     */
    public GUIButtonAbstract(EntityMapInfo mapInfo, int visualType, int id){
        super(mapInfo);
        this.ID = id;
        this.visualType = visualType;
        setAttributes(mapInfo);
        _isBlackLayer = Boolean.parseBoolean(mapInfo.attributes.get("blackLayer", "false"));
        if(mapInfo.attributes.containsKey("checkLock"))
            checkLockForPurchase =  mapInfo.attributes.get("checkLock", null);
        soundIdToPlayOnClick = Integer.parseInt(mapInfo.attributes.get("soundToPlay", "157"));
        if(mapInfo.attributes.containsKey("isBackKey")){
            soundIdToPlayOnClick = 156;
        }
        callDelayedUpdateEvery(90);
    }

    /**
     * Builds a renamed copy from the same map info, so attributes is the very dictionary the
     * source button uses. When the source has a collider, a cloned collider is created and
     * registered for the copy.
     */
    public GUIButtonAbstract(GUIButtonAbstract entity, String newName){
        this(entity.entityMapInfo, entity.visualType, entity.ID);
        this.name = newName;
        if(entity.collider != null){
            createColliderAndSetRelation(newName, entity);
        }

    }

    /**
     * Frees the owned images, linked decorations, collider and attached entity, nulling each
     * field. It then lets the superclass clean up before lifting the re-entry guard.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (releasedImage != null)
            releasedImage.dispose();
        releasedImage = null;
        if (pushedImage != null)
            pushedImage.dispose();
        pushedImage = null;
        if (currentImage != null)
            currentImage.dispose();
        currentImage = null;
        if (onText != null)
            onText._deallocateClass();
        onText = null;
        if (offText != null)
            offText._deallocateClass();
        offText = null;
        if (collider != null)
            collider._deallocateClass();
        collider = null;
        attributes = null;
        actionsOnCinematicEvent = null;
        actionsOnCinematicEnd = null;
        if (noClickAllowedImage != null)
            noClickAllowedImage._deallocateClass();
        noClickAllowedImage = null;
        if (lockImage != null)
            lockImage._deallocateClass();
        lockImage = null;
        if (attachedEntity != null)
            attachedEntity._deallocateClass();
        attachedEntity = null;

        super._deallocateClass();
        blockDeallocation = false;
    }
    
    public abstract void onPressedEvent(int pointerIndex, int pointerID, int pressure);

    public abstract void onDraggedEvent(int pointerIndex, int pointerID, int pressure);

    public abstract void onReleasedEvent(int pointerIndex, int pointerID, int pressure);


    /**
     * Subclass per-update logic, called by updateGUIEntity after the hide and lock conditions are
     * refreshed and before the collider is synced.
     */
    public abstract void updateButton();

    /**
     * Clears the click lock and hides the no-click image, then re-reads the click sound. A bad
     * soundToPlay value is printed and the previous sound id is kept, because parseInt throws
     * before the assignment.
     */
    public void resetButtonClick() {
        allowClickButDisableAction = false;
        if (noClickAllowedImage != null) {
            noClickAllowedImage.setVisible(false);
        }
        try {
            soundIdToPlayOnClick = Integer.parseInt(entityMapInfo.attributes.get("soundToPlay", "157"));
            if(entityMapInfo.attributes.containsKey("isBackKey")){
                soundIdToPlayOnClick = 156;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (entityMapInfo.attributes.containsKey("checkCount")) {
            // The checkCount lock is evaluated only when no game mode is set or the mode id is
            // 1001; otherwise the lock stays cleared.
            if(LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.id == 1001){
                allowClickButDisableAction = GUIData.getData(this, "checkCount|"+ entityMapInfo.attributes.get("checkCount"));
                if (noClickAllowedImage != null) {
                    noClickAllowedImage.setVisible(allowClickButDisableAction);
                }
            }
        }
    }

    public abstract void resetButtonWithoutAction();

    public void makeButtonTransparet(){
        alpha = 0;
    }
    /**
     * Tutorial highlight padding is 30% of the current image size, e.g. 0.3 * 200 = 60 for a
     * 200-pixel-wide image, and 0 without an image.
     */
    @Override
    public float getTutorialWidthOffset() {
        if (currentImage != null) {
            return currentImage.getWidth() * 0.3f;
        }
        return 0;
    }

    @Override
    public float getTutorialHeightOffset() {
        if (currentImage != null) {
            return currentImage.getHeight() * 0.3f;
        }
        return 0;
    }

    /**
     * Clones the source collider as name + "_Collider", tags it belongsTo this button and records
     * it as this button's parent. It registers the collider and the button in the map's collision,
     * entity and button lists, copies the source position, then binds the collider and places it
     * there.
     */
    public void createColliderAndSetRelation(String name, GUIButtonAbstract entity){
        CollisionPoly collAtBtn = new CollisionPoly(entity.collider, name + "_Collider");
        collAtBtn.attributes.put("belongsTo", name);
        attributes.put("parent", collAtBtn.name);
        setParentName(attributes);
        PolygonMap.getInstance().collisions.addElement(collAtBtn);
        PolygonMap.getInstance().entities.addElement(this);
        PolygonMap.getInstance().buttonList.addElement(this);
        position.x   = entity.position.x;
        position.y    = entity.position.y;

        saveOldParameters();
        setButtonCollider(collAtBtn);
        collAtBtn.setPosition(position.x , position.y);
        collAtBtn.updateBoundsAndUpdateGrid();
        updatePlatformCollision();
    }

    /**
     * Reads conditions, lock texts and referenceData from the map attributes. For image buttons,
     * texture[0] is the pushed image and texture[1] the released one, each downscaled.
     */
    protected void setAttributes(EntityMapInfo mapInfo) {

        this.attributes = mapInfo.attributes;
        String tempStr = attributes.get("hideCondition");
        if (tempStr != null)
            hideCondition = Utility.split(tempStr, "\\|");
        tempStr = attributes.get("showLockCondition");
        if (tempStr != null)
            showLockAndStopClickCondition = Utility.split(tempStr, "\\|");

        if(attributes.containsKey("reasonForLock")){
            showReasonForLock = attributes.get("reasonForLock");
            showTitleForLock = attributes.get("titleForLock");
        }
        referenceData = mapInfo.attributes.get("data", "");


        if (visualType == VISUAL_TYPE_IMAGE) {
            this.pushedImage = mapInfo.texture[0];
            this.releasedImage = mapInfo.texture[1];

            downScaleTexture(pushedImage);
            downScaleTexture(releasedImage);
        }
    }

    /**
     * Ignores cameraRect and tests the collider box against the screen shifted by
     * refStartPointForGUI. With left 100, right 200 and ref x 50, the span is 50..150, which
     * overlaps any screen wider than 50. Returns false without a collider or a reference point.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {

        if (collider == null)
            return false;

            if (PolygonMap.refStartPointForGUI != null) {

                return ((collider.left - PolygonMap.refStartPointForGUI.x < GameManager.screenWidth
                        && collider.right - PolygonMap.refStartPointForGUI.x > 0)
                        && (collider.top - PolygonMap.refStartPointForGUI.y < GameManager.screenHeight
                        && collider.bottom - PolygonMap.refStartPointForGUI.y > 0));
            } else
                return false;
    }

    /**
     * Runs after every map object exists, so the names in onText, offText, attachedEntity,
     * lockImage and noClickLock resolve through entityNameTable; a missing name leaves its field
     * null.
     */
    @Override
    protected void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        if (attributes.containsKey("onText") ) {
            onText = (DecorationText) PolygonMap.entityNameTable.get(attributes.get("onText"));
            if (onText != null) {
                onText.setHideText(true);
            }
        }
        if (attributes.containsKey("offText") ) {
            offText = (DecorationText) PolygonMap.entityNameTable.get(attributes.get("offText"));
            if (offText != null) {
                offText.setHideText(true);
            }
        }

        if (attributes.containsKey("attachedEntity")){
            attachedEntity = PolygonMap.entityNameTable.get(attributes.get("attachedEntity"));
            if (attachedEntity != null)
                attachedEntityOriginalScale = attachedEntity.getScaleX();
        }

        setDisplayText(currentImage == pushedImage);
        actionsOnCinematicEvent = getActionsFromTheAttribute(attributes.get("cinematicEvent"));
        actionsOnCinematicEnd = getActionsFromTheAttribute(attributes.get("cinematicEnd"));
        if(attributes.containsKey("steamCinematicEnd") ){
            actionsOnCinematicEnd = getActionsFromTheAttribute(attributes.get("steamCinematicEnd"));
        }
        prorityCinematicName = attributes.get("priorityCinematicEnd");
        if (entityMapInfo.attributes.containsKey("lockImage")) {
            lockImage = (DecorationImage) PolygonMap.entityNameTable.get(entityMapInfo.attributes.get("lockImage"));
            // The lock image is adopted as a child only if nothing else already owns it.
            if (lockImage != null && lockImage.parent == null) {
                lockImage.setParentInvalid();
                addChild(lockImage);
            }
        }
        if (entityMapInfo.attributes.containsKey("noClickLock")) {
            noClickAllowedImage = (DecorationImage) PolygonMap.entityNameTable.get(entityMapInfo.attributes.get("noClickLock"));
            if (noClickAllowedImage != null)
                noClickAllowedImage.setVisible(false);
        }
        if (entityMapInfo.attributes.containsKey("noClickMsg")) {
            titleForDialogueBox = "Not Available";
            noClickMsg = entityMapInfo.attributes.get("noClickMsg");
        }

            if (collider != null && collider.attributes.containsKey("isBackKey"))
                soundIdToPlayOnClick = 156;

        // Unlike the hide loop, this loop never stops early, so the last condition sets the click
        // lock and the lock image's visibility.
        if(showLockAndStopClickCondition != null){
            for (int i = 0; i < showLockAndStopClickCondition.length; i++) {
                allowClickButDisableAction = GUIData.getData(this, showLockAndStopClickCondition[i]);
                if (lockImage != null) {
                    lockImage.setVisible(allowClickButDisableAction);
                }
            }
        }else if (lockImage != null) {
            // Without lock conditions, the lock image hides when there is no checkLock item or
            // that item has been purchased.
            lockImage.hide = checkLockForPurchase == null || InformationCenter.isItemPurchased(checkLockForPurchase);
        }
    }


    /**
     * Per update, hide becomes true as soon as one hideCondition holds, and stays unchanged when
     * there are none. The lock state is then refreshed as in onCreatedAllObjects, the subclass
     * updates, and the collider follows any movement.
     */
    @Override
    protected void updateGUIEntity() {

        if (hideCondition != null) {
            for (int i = 0; i < hideCondition.length; i++) {
                hide = GUIData.getData(this, hideCondition[i]);
                if (hide)
                    break;
            }
        }

        if(showLockAndStopClickCondition != null){
            for (int i = 0; i < showLockAndStopClickCondition.length; i++) {
                allowClickButDisableAction = GUIData.getData(this, showLockAndStopClickCondition[i]);
                if (lockImage != null) {
                    lockImage.setVisible(allowClickButDisableAction);
                }
            }
        }else if (lockImage != null) {
            lockImage.hide = checkLockForPurchase == null || InformationCenter.isItemPurchased(checkLockForPurchase);
        }

        updateButton();
        updatePlatformCollision();
    }

    /**
     * Buttons without a collider, or during a cinematic, always update; otherwise they update only
     * while the collider overlaps the screen, using the same test as areObjectBoundsInsideRect.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        if (collider == null)
            return true;
        if (isCinematicPlaying) {
            return true;
        } else {
            return (collider.left - PolygonMap.refStartPointForGUI.x < GameManager.screenWidth
                    && collider.right - PolygonMap.refStartPointForGUI.x > 0)
                    && (collider.top - PolygonMap.refStartPointForGUI.y < GameManager.screenHeight
                    && collider.bottom - PolygonMap.refStartPointForGUI.y > 0);
        }
    }

    /**
     * Draws the image centred on position, using its centre as the rotation and scale origin. A
     * 200-wide image at x 500 with camera x 100 starts at 500 - 100 - 100 = 300. Scale includes
     * selectedBtnScaleMultiplier, and the tint is white with the button's alpha.
     */
    @Override
    public void paintGUIEntity(PolygonSpriteBatch pbatch, Point camPos) {
        if (visualType == VISUAL_TYPE_IMAGE) {
            if (currentImage != null)
                Bitmap.drawBitmap(pbatch, currentImage,
                        position.x - camPos.x
                                - (currentImage.getWidth() / 2),
                        position.y - camPos.y
                                - (currentImage.getHeight() / 2),
                        currentImage.getWidth() / 2,
                        currentImage.getHeight() / 2, rotation, getScaleX() * selectedBtnScaleMultiplier, getScaleY() * selectedBtnScaleMultiplier, 255, 255, 255,
                        alpha);
        }
    }


    @Override
    public void paintOnGUI(PolygonSpriteBatch pbatch) {
        super.paintOnGUI(pbatch);
    }

    /**
     * Moves the collider by the difference between position and oldX/oldY, then rotates it about
     * position. This keeps the hit area on the drawn button after updates, cinematic steps and
     * parent moves.
     */
    public void updatePlatformCollision() {
        if (collider != null) {
            collider.shiftPosition(position.x - oldX, position.y - oldY, PolygonMap.getInstance());
            collider.rotate(position, rotation);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updatePlatformCollision();
    }

    @Override
    public void updateFromParent(float prevX, float prevY, float currentX, float currentY,
                                 float currentR) {
        super.updateFromParent(prevX, prevY, currentX, currentY, currentR);
        updatePlatformCollision();
    }

    /**
     * Adopts the collider as the hit area. A parent attribute on the collider makes the named
     * entity adopt this button, which requires that entity to be in entityNameTable. The flags and
     * property bits make the collider ignore the player, enemies and bullets.
     */
    public void setButtonCollider(CollisionPoly buttonCollider) {
        this.collider = buttonCollider;
        String parenTName = buttonCollider.attributes.get("parent");
        if (parenTName != null) {
            parentNameFromMap = parenTName;
            PolygonMap.entityNameTable.get(parenTName).addChild(this);

        }
        collider.ignoreEnemyBullet = true;
        collider.ignoreEnemy = true;
        collider.ignoreBullets = true;
        collider.ignorePlayer = true;
        collider.colliderProperties |= CollisionPoly.IGNORE_PLAYER_COLLIDER;
        collider.colliderProperties |= CollisionPoly.IGNORE_BULLET_COLLIDER;
        collider.colliderProperties |= CollisionPoly.IGNORE_ENEMY_BULLET_COLLIDER;
        collider.colliderProperties |= CollisionPoly.IGNORE_ENEMY_COLLIDER;
    }

    public void setDisplayText(boolean on){
        if(onText != null){
            onText.setHideText(!on);
        }
        if(offText != null){
            offText.setHideText(on);
        }
    }

    /**
     * Requires a collider; a hidden button never reports a hit.
     */
    public boolean checkIfPositionIsInsideButton(float xPos, float yPos) {
        if(collider.isCollision(xPos, yPos) && !hide   ) {
            return true;
        }
        return false;
    }

    /**
     * Events whose name contains triggerGUIEvent raise external GUI event 8000, whoever started
     * the cinematic. Otherwise this button's cinematicEvent actions run only if it triggered the
     * cinematic.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] eventAttributes, Cinematic parent) {
        if (eventName.contains("triggerGUIEvent")) {
            PolygonMap.getInstance().triggerGUIIExternalEvent(8000);
        } else if (name.equals(parent.triggedByEntity))
            doAction(actionsOnCinematicEvent);
        else
            super.onCinematicEvent(eventName, eventAttributes, parent);
    }

    /**
     * Acts only on cinematics this button triggered. With priorityCinematicEnd set, the end
     * actions run only when the finished cinematic has that name; e.g. priority intro and a
     * finishing outro run nothing. Without it, they always run. The trigger is then cleared, so a
     * later finish does not repeat them.
     */
    @Override
    public void onCinematicFinishEvent(Cinematic cinematicInion) {
        if (!name.equals(cinematicInion.triggedByEntity))
            return;
        else if (cinematicInion.triggedByEntity != null) {

            if (prorityCinematicName != null || cinematicInion.triggedByEntity == null || !cinematicInion.triggedByEntity.equals(name))
            {
                if (prorityCinematicName!=null &&prorityCinematicName.equals(cinematicInion.name))
                    doAction(actionsOnCinematicEnd);
            }
            else {
                doAction(actionsOnCinematicEnd);
            }
        } else {
            super.onCinematicFinishEvent(cinematicInion);
        }
        cinematicInion.triggedByEntity = null;
    }

    public ButtonAction[] getActionsFromTheAttribute(String attributeName) {
        return Utility.getActionsFromTheAttribute(attributeName, this);
    }

    /**
     * The purchase gate comes first, so a locked button shows the popup even when it has no
     * actions. Otherwise the actions run in array order, each given the map instance and this
     * button.
     */
    public void doAction(ButtonAction[] actions) {

        if(checkLockForPurchase != null && !InformationCenter.isItemPurchased(checkLockForPurchase)){
            referencingAttribute = 100;
            referencingItem = referenceData;
            ShopManagerV2.showGadgetsBuyForRCPopUp(checkLockForPurchase, name);
            return;
        }
        if (actions == null)
            return;

        for (int i = 0; i < actions.length; i++) {
            actions[i].execute(PolygonMap.getInstance(), this);
        }

    }

    public void onDialogueBoxAnswered() {
    }

    /**
     * Tutorial input reaches the same handlers as real touches.
     */
    @Override
    public void onPressedEventForTutorial(int pointerIndex, int pointerID, int pressure) {
        onPressedEvent(pointerIndex, pointerID, pressure);
    }

    @Override
    public void onReleasedEventForTutorial(int pointerIndex, int pointerID, int pressure) {
        onReleasedEvent(pointerIndex, pointerID, pressure);
    }

    @Override
    public void paintForTutorialGUI(PolygonSpriteBatch pbatch, Point camPos) {
        paintGUIEntity(pbatch, camPos);
        super.paintForTutorialGUI(pbatch, camPos);
    }
    
    
    
    public static void _deallocateStatic()
    {
    
    }

    public float getPositionX() {
        return position.x;
    }

    public float getPositionY() {
        return position.y;
    }

    /**
     * GUI buttons report positions relative to refStartPointForGUI, and world buttons relative to
     * the map's world position.
     */
    @Override
    public float getScreenPosX() {
        return isGUIEntity ? position.x - PolygonMap.refStartPointForGUI.x : position.x - PolygonMap.getInstance().mapPositionInWorldCordinates.x;
    }
    
    @Override
    public float getScreenPosY() {
        return isGUIEntity ? position.y - PolygonMap.refStartPointForGUI.y : position.y - PolygonMap.getInstance().mapPositionInWorldCordinates.y;
    }
    
    
    @Override
    public float getPositionZ() {
        return position.z;
    }

    public boolean isPositionInWorldCoordinates() {
        return !isGUIEntity;
    }

    @Override
    public boolean isBlackLayer() {
        return _isBlackLayer;
    }

    /**
     * Keyboard or pad activation synthesises a press, with pointer index 1 and the button position
     * as the remaining arguments.
     */
    @Override
    public void press() {
        onPressedEvent(1, (int)position.x,(int)position.y);
    }

    @Override
    public void release() {
        onReleasedEvent(1, (int)position.x,(int)position.y);
    }

    @Override
    public boolean ignore() {
        return hide;
    }

    @Override
    public boolean isOnPaintGUI() {
        return isGUIEntity;
    }

    @Override
    public void setScaleMultiplier(float val) {
        // The attached entity scales relative to the base captured by buttonSelected(true); before
        // that call the base is the scale it had when the button was set up.
        selectedBtnScaleMultiplier = val;
        if(attachedEntity != null)
            attachedEntity.setScale(selectedBtnScaleMultiplier * attachedEntityOriginalScale);
    }

    /**
     * In keypad mode, the attached entity's current scale becomes the base for setScaleMultiplier;
     * leaving keypad mode restores that base. Both paths reset the multiplier to 1.
     */
    @Override
    public void buttonSelected(boolean inKeyPadMode) {
        selectedByKeyboard = inKeyPadMode;
        if(inKeyPadMode) {
            selectedBtnScaleMultiplier = 1;
            if(attachedEntity != null)
                attachedEntityOriginalScale = attachedEntity.getScaleX();
        }
        else {
            selectedBtnScaleMultiplier = 1;
            if(attachedEntity != null)
                attachedEntity.setScale(attachedEntityOriginalScale);

        }
    }

    /**
     * The selectable size is the collider's size, so a collider must be set.
     */
    @Override
    public float getSelectableButtonWidth() {
        return collider.getWidth();
    }

    @Override
    public float getSelectableButtonHeight() {
        return collider.getHeight();
    }
}
