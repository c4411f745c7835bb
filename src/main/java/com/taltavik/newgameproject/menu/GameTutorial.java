/*
 * Runs a step-by-step tutorial overlay that points a finger animation and a text panel at a
 * sequence of entities, looked up by name in PolygonMap.entityNameTable. The field index picks
 * both the current entity name from buttonNames and its text from desc. update recomputes where
 * the panel and finger sit from the current entity on every frame, and paintOnGUI dims the screen
 * and redraws the target above the dimming. Taps reach the target through pointerPress and
 * pointerReleased, and a release that lands on it advances to the next step. While showFirstPane
 * is true, an intro panel with its own button takes the place of the steps until a release lands
 * on that button.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class GameTutorial extends GameObject implements SelectableButton {

    /**
     * Current step; the same value indexes buttonNames and desc. goToNextStep can push it past
     * buttonNames.length, and from then on the guarded lookups are skipped, so e keeps the last
     * target.
     */
    public int index;
    public Point referencingPosition;
    public Bitmap textBase;
    public Bitmap firstPane;
    /**
     * Current target entity. Null stops update, the target drawing and pointer handling, and makes
     * the getters return 0.
     */
    public Entity e;
    /**
     * When true, the position and size getters report startTuts instead of the target, and
     * paintOnGUI draws the intro panel.
     */
    public boolean showFirstPane;
    /**
     * Chooses where the dark overlay is drawn: full screen in paintOnGUI when true, or in world
     * space in paint when false.
     */
    public boolean shouldShowBlur =true;
    /**
     * Either 1 or -1. It is passed to the text-base draw call and picks the text x offset: 17% of
     * the base width for 1, 85% for -1.
     */
    public int scale = 1;
    /**
     * Screen point around which the text base is drawn, which is its centre in paintOnGUI.
     */
    Point tutorialPos = new Point();
    /**
     * Guards _deallocateClass against re-entry while super._deallocateClass runs.
     */
    boolean blockDeallocation = false;
    String buttonNames[];
    /**
     * Flipped after each completed animation cycle to alternate between the two click-state calls.
     */
    boolean hideFinger;
    GameFont gameFont;
    String[] desc;
    TextBox textBox;
    TextBox firstTextMessage;
    private Bitmap dailyRewardsOn;
    private Bitmap dailyRewardsOff;
    private GUIObject startTuts;

    public GameTutorial(int ID, String[] buttonNames,String[] desc,String[] imageStrings,Color[] colors) {
        super(ID);
        this.buttonNames = buttonNames;
        // Screen centre serves as the reference point until a target entity supplies its own
        // position.
        referencingPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        textBase = new Bitmap("Images/GUI/tutorialFinger/textBase");
        firstPane = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        this.dailyRewardsOn = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        this.dailyRewardsOff = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");

        // The first entity may not be in the name table yet, so setPosition runs only when the
        // lookup succeeds. textBox is still null at this point, so its text comes from the
        // constructor argument instead.
        this.e = PolygonMap.entityNameTable.get(buttonNames[0]);
        if(e != null) {
            setPosition();
        }

        try {
            gameFont = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.desc = desc;
        // Finger skeleton loaded at 0.3 scale and started straight away on the looping "click"
        // state.
        animation = new SkeletonAnimation(this,new SkeletonResources("Images/GUI/tutorialFinger",0.3f));
        animation.setState(PlatformService.getHashCode("click"),true,5);
        // Text wraps at 60% of the text-base width and starts with desc[0], so desc needs at least
        // one entry.
        textBox = new TextBox(gameFont,(int) (textBase.getWidth()*0.6f),desc[0],TextBox.ALIGN_HORIZONTAL_CENTER,TextBox.ALIGN_VERTICAL_CENTER,1f,(int)(gameFont.fontHeight*0.2f),imageStrings,colors);
        // Intro message wraps at half the first-pane width and is drawn at 1.7 scale.
        firstTextMessage = new TextBox(gameFont,(int) (firstPane.getWidth()*0.5f),"Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n Let me show how you can buy new weapon and equip it for the battle.",TextBox.ALIGN_HORIZONTAL_CENTER,TextBox.ALIGN_VERTICAL_CENTER,1.7f,(int)(gameFont.fontHeight*0.2f),imageStrings,colors);

        // Intro start button with two images that toggle on press, placed at 51% of the screen
        // width and 75% of the screen height.
        startTuts = GUIObject.getToggleBitmapGUIObject(222,(int) (GameManager.screenWidth*0.51f),(int) (GameManager.screenHeight*0.75f),new Bitmap[]{dailyRewardsOn,dailyRewardsOff});

        try {
            // Any exception from posting event 8000, including one from a missing map instance, is
            // printed and the constructor still completes.
            PolygonMap.getInstance().triggerGUIIExternalEvent(8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _deallocateClass() {
        // The guard is set for the duration and cleared at the end, so a later call runs again but
        // finds the fields already null.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (textBase != null){
            textBase.dispose();
        }
        textBase = null;
        if (firstPane != null){
            firstPane.dispose();
        }
        firstPane = null;
        referencingPosition = null;
        e = null;
        if (gameFont != null){
            gameFont.dispose();
        }
        gameFont = null;
        if (textBox != null){
            textBox._deallocateClass();
        }
        textBox = null;
        if (firstTextMessage != null){
            firstTextMessage._deallocateClass();
        }
        firstTextMessage = null;
        if (tutorialPos != null){
            tutorialPos._deallocateClass();
        }
        tutorialPos = null;
        if (this.dailyRewardsOn != null){
            this.dailyRewardsOn.dispose();
        }
        this.dailyRewardsOn = null;
        if (this.dailyRewardsOff != null){
            this.dailyRewardsOff.dispose();
        }
        this.dailyRewardsOff = null;
        if (this.startTuts != null){
            this.startTuts._deallocateClass();
        }
        this.startTuts = null;
        // The parent is released only after this object's own bitmaps, font and text boxes are
        // gone.
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void initialize() {

    }

    @Override
    public float getScreenPosX() {
        // During the intro panel the selector aims at the start button.
        if(showFirstPane){
            return startTuts.getX();
        }
        // The entity is re-resolved on every call so a target registered later is picked up. This
        // is skipped while hidden so that hideEntity's null stays in place.
        if (!hide && index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        if (e == null) return 0;
        if (e instanceof SelectableButton) {

            // Level-select areas report a point 125 units to the left of their own.
            if (e instanceof LevelSelectArea) {
                return ((SelectableButton) e).getScreenPosX() - 125f;
            }
            return ((SelectableButton) e).getScreenPosX();
        } else if (e.isGUIEntity) {
            return e.position.x - PolygonMap.refStartPointForGUI.x;
        } else {
            return Utility.getScreenCoOrdinateX(e.position.x);
        }
    }

    @Override
    public float getScreenPosY() {
        if(showFirstPane){
            return startTuts.getY();
        }
        if (!hide && index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        if (e == null) return 0;
        if (e instanceof SelectableButton) {
            return ((SelectableButton) e).getScreenPosY();
        } else if (e.isGUIEntity) {
            return e.position.y - PolygonMap.refStartPointForGUI.y;
        } else {
            return Utility.getScreenCoOrdinateY(e.position.y);
        }
    }

    @Override
    public float getPositionZ() {
        if (showFirstPane){
            return 0;
        }
        if (!hide && index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        if (e == null) return 0;

        // Only GUI buttons report a depth; every other target reports 0.
        if (e instanceof GUIButtonAbstract) {
            return e.position.z;
        } else
            return 0;
    }

    @Override
    public void press() {
        // Lets selector input act as a tap at the target's reported screen point, going through
        // the same checks as a touch.
        pointerPress(0, (int) getScreenPosX(), (int) getScreenPosY());
    }

    @Override
    public void release() {
        pointerReleased(0, (int) getScreenPosX(), (int) getScreenPosY());
    }

    @Override
    public float getSelectableButtonWidth() {
        if(showFirstPane){
            return startTuts.getSelectableButtonWidth();
        }
        if (!hide && index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        if (e == null) return 0;

        if (e instanceof SelectableButton) {
            return ((SelectableButton) e).getSelectableButtonWidth();
        }
        // Targets that are not selectable buttons fall back to their bounding box; height likewise
        // uses bottom minus top.
        return e.right - e.left;
    }

    @Override
    public float getSelectableButtonHeight() {
        if(showFirstPane){
            return startTuts.getSelectableButtonHeight();
        }
        if (!hide && index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        if (e == null) return 0;

        if (e instanceof SelectableButton) {
            return ((SelectableButton) e).getSelectableButtonHeight();
        }
        return e.bottom - e.top;
    }

    @Override
    public void buttonSelected(boolean selected) {

    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Because hideFinger flips after every completion, consecutive cycles alternate the third
        // setState argument between 5 and 3.
        if(hideFinger){
            animation.setState(PlatformService.getHashCode("click"),true,5);
        }else{
            animation.setState(PlatformService.getHashCode("click"),true,3);
        }
        hideFinger^=true;
    }



    @Override
    public void animationEvent(int eventIndex, float time, String name) {

    }

    @Override
    public void setScaleMultiplier(float multiplier) {

    }

    @Override
    public boolean ignore() {
        return false;
    }

    @Override
    public void update() {
        if (e == null) return;
        // Outside view 526, scale is reset to 1 every frame; inside it, the previous frame's scale
        // carries over unless a branch below sets it.
        if (GameManager.currentView.ID != 526) {
            scale = 1;
        }
        // Reference assignment, so referencingPosition follows the entity's own Point as it moves.
        referencingPosition = e.position;

        if (e instanceof LevelSelectArea) {
            scale = -1;

            // Level-select areas use world-to-screen coordinates minus the entity's tutorial
            // offsets, and the panel is mirrored. The finger sits 30% of the base width right of
            // tutorialPos and 62% of its height below it.
            tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x) - e.getTutorialWidthOffset();
            tutorialPos.y = Utility.getScreenCoOrdinateY(referencingPosition.y) - e.getTutorialHeightOffset();

            position = new Point(tutorialPos.x + textBase.getWidth() * 0.3f, tutorialPos.y + textBase.getHeight() * 0.62f);
        } else {
            if (e.isGUIEntity) {
                // The panel is centred at the entity minus its tutorial offset, the GUI origin and
                // half the base. For example, x 900, offset 100, origin 200 and base width 400
                // give 900-100-200-200 = 400.
                tutorialPos.x = referencingPosition.x - e.getTutorialWidthOffset() - PolygonMap.refStartPointForGUI.x - textBase.getWidth() / 2;
                tutorialPos.y = referencingPosition.y - e.getTutorialHeightOffset() - PolygonMap.refStartPointForGUI.y - textBase.getHeight() / 2;
            } else {
                tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x);
                tutorialPos.y = Utility.getScreenCoOrdinateY(referencingPosition.y);
            }
            // This button gets the finger 20 units to the right with no vertical shift. All others
            // are shifted by 1.7 times getHeightForTutorial.
            if(e!=null && e.name.contains("GUI_MultiStateButton.009")){
                position = new Point(referencingPosition.x - PolygonMap.refStartPointForGUI.x+20,referencingPosition.y - PolygonMap.refStartPointForGUI.y + e.getHeightForTutorial()*(0.0f));
            }
            else{
                position = new Point(referencingPosition.x - PolygonMap.refStartPointForGUI.x, referencingPosition.y - PolygonMap.refStartPointForGUI.y + e.getHeightForTutorial()*(1.7f));
            }
        }
        // Per-button override applied after the general placement: x is recomputed from screen
        // space plus 20% of the base width, y is reduced by half the base height, and the panel is
        // mirrored.
        if(e!=null && e.name != null && e.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")){
            tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x) - e.getTutorialWidthOffset() + textBase.getWidth() * 0.2f;
            tutorialPos.y -= textBase.getHeight()/2;
            scale = -1;

        }
        // Places the panel half a base width right of the button and 1.5 base heights further down
        // in y, unmirrored.
        if(e!=null && e.name != null && e.name.equalsIgnoreCase("upperPanel_GUI_Button.001")){
            tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x) + textBase.getWidth()/2;
            tutorialPos.y += textBase.getHeight()*1.5f;
            scale = 1;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if(!showFirstPane) {
            // The animation frame advances only here, so the finger is still while the intro panel
            // shows.
            animation.updateFrame();
            super.paintOnGUI(polygonSpriteBatch);
            if(shouldShowBlur)
            Bitmap.fillColor(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);

            // With no target, the frame shows only the dimming.
            if (e == null) return;
            try {
                // Errors while redrawing the target are printed so that the finger and text still
                // draw.
                e.paintForTutorialGUI(polygonSpriteBatch, PolygonMap.refStartPointForGUI);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SpineSkeleton.paint(polygonSpriteBatch,animation.skeletonAnimation.skeleton);

            Bitmap.drawBitmap(polygonSpriteBatch, textBase, tutorialPos.x - textBase.getWidth() / 2, tutorialPos.y - textBase.getHeight() / 2, textBase.getWidth(), textBase.getHeight() / 2, 0, scale, 1);
            if (scale == 1) {
                textBox.paint(polygonSpriteBatch, tutorialPos.x + textBase.getWidth() * .17f, tutorialPos.y, 1, 255, 255, 255, 255);
            } else {
                textBox.paint(polygonSpriteBatch, tutorialPos.x + textBase.getWidth() * .85f, tutorialPos.y, 1, 255, 255, 255, 255);
            }
        }else{
            // Intro mode draws the dimming, the centred panel, the message and the start button,
            // and no finger or target.
            Bitmap.fillColor(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            Bitmap.drawBitmap(polygonSpriteBatch, firstPane,GameManager.screenWidth/2 - firstPane.getWidth()/2, GameManager.screenHeight/2 - firstPane.getHeight()/2);
            firstTextMessage.paint(polygonSpriteBatch, GameManager.screenWidth/2 + firstPane.getWidth() * .17f, GameManager.screenHeight/2, 1, 255, 255, 255, 255);
            startTuts.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point renderPoint) {
        if(!shouldShowBlur) {
            // World-space dimming for the false case, filled from the GUI origin at twice the
            // update rectangle's size, with the target redrawn on top.
            Bitmap.fillColor(polygonSpriteBatch, PolygonMap.refStartPointForGUI.x, PolygonMap.refStartPointForGUI.y, PolygonMap.updateRect.getWidth() * 2, PolygonMap.updateRect.getHeight() * 2, 0, 0, 0, 200);

            if (e == null) return;
            try {
                e.paintForTutorialGUIOnPaint(polygonSpriteBatch, renderPoint);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    @Override
    public boolean isOnPaintGUI() {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
    }

    public void pointerPress(int pointerID, int x, int y) {
        if(showFirstPane){
            // In intro mode a press only toggles the start button's image.
            if(startTuts.containsPoint(x,y)){
                startTuts.toggle();
            }
            return;
        }
        if (e == null)
            return;

        // A GUI button target receives the press only when the button hit-tested under the pointer
        // is that same target; other targets receive it unconditionally.
        if (e instanceof GUIButtonAbstract) {
            if(PolygonMap.getInstance() == null) return;
            GUIButtonAbstract button = PolygonMap.getInstance().checkForButtonCollision(x, y);
            if (button != null && button.equals(e)) {
                e.onPressedEventForTutorial(pointerID, x, y);
            }
        } else {
            e.onPressedEventForTutorial(pointerID, x, y);
        }

    }

    public void pointerReleased(int pointerID, int x, int y) {
        if(showFirstPane){
            if(startTuts.containsPoint(x,y)){
                // A release inside the start button plays sound 157 and leaves intro mode, which
                // lets the steps proceed.
                SoundManager.play(157,false);
                showFirstPane = false;
            }
            return;
        }

        if (e == null)
            return;

        // Only a release that hits the current target advances the tutorial. Targets that are
        // neither GUI buttons nor level-select areas never advance this way.
        if (e instanceof GUIButtonAbstract) {
            GUIButtonAbstract button = PolygonMap.getInstance().checkForButtonCollision(x, y);

            if (button != null && button.equals(e)) {
                e.onReleasedEventForTutorial(pointerID, x, y);
                goToNextStep();
            }
        } else if (e instanceof LevelSelectArea) {
            // The area is tested in world coordinates, so the screen point is converted first.
            if (((LevelSelectArea) e).containsPoint(Utility.getWorldCoOrdinateX(x), Utility.getWorldCoOrdinateY(y))) {
                e.onReleasedEventForTutorial(pointerID, x, y);
                goToNextStep();
            }
        }
    }

    public void goToPrevStep() {
        if(hide){
            return;
        }

        // Steps back and re-resolves the target; setPosition then restores that step's placement
        // and text.
        this.index--;
        if (this.index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        setPosition();
    }

    /**
     * Sets the initial tutorialPos and text for the current step; update recomputes the position
     * every frame. With a null e it keeps the previous reference point. If desc is shorter than buttonNames, the previous text
     * stays.
     */
    private void setPosition() {
        if (e != null) referencingPosition = e.position;
        if(e instanceof LevelSelectArea){
            // Level-select areas put the panel one base height above the area, in GUI-origin
            // coordinates.
            tutorialPos.x = referencingPosition.x - PolygonMap.refStartPointForGUI.x;
            tutorialPos.y = referencingPosition.y - PolygonMap.refStartPointForGUI.y -  textBase.getHeight();
        }else if(e instanceof GUIButtonAnimated){
            tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x);
            tutorialPos.y = Utility.getScreenCoOrdinateY(referencingPosition.y);
        }else {
            // Other non-animated targets get the base centred on the entity's screen point.
            tutorialPos.y = Utility.getScreenCoOrdinateY(referencingPosition.y) - textBase.getHeight() / 2;
            tutorialPos.x = Utility.getScreenCoOrdinateX(referencingPosition.x) - textBase.getWidth() / 2;
        }
        if(textBox != null){
            if(index < desc.length) {
                textBox.resetText(desc[index]);
            }
        }
    }

    public void setBuildButton(int i) {
        // Jumps to step i without calling setPosition, so the text keeps its old content; the
        // position is refreshed by the next update.
        this.index = i;
        if (this.index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
    }

    public void goToNextStep() {
        // Steps are frozen while hidden or while the intro panel is showing.
        if(hide || showFirstPane){
            return;
        }
        this.index++;
        // Past the last name, e stays on the previous target, but setPosition still runs.
        if (this.index < buttonNames.length) {
            this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        }
        setPosition();
    }

    public void setEntityAgain(){
        // Unlike the guarded lookups, this indexes buttonNames directly, so index must be within
        // range. It also clears hide, undoing hideEntity.
        this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        setPosition();
        hide = false;
    }

    public void setEntityAgainWithIncrmnt(){
        // Advances one step and unhides. index+1 must still be within buttonNames.
        this.index++;
        this.e = PolygonMap.entityNameTable.get(this.buttonNames[this.index]);
        setPosition();
        hide = false;
    }


    /**
     * With e null, update, painting of the target, finger and text, and pointer handling all stop;
     * hide also blocks goToNextStep and goToPrevStep.
     */
    public void hideEntity(){
        this.hide = true;
        e = null;
    }

    public static void _deallocateStatic() {

    }

    public void drawPointerOnDailogueBox(PolygonSpriteBatch batch) {
        // Moves the finger to a fixed point at 44% and 68% of the screen and paints it without
        // advancing the frame. A later update with a target overwrites this position.
        position.x =GameManager.screenWidth*0.44f;
        position.y = GameManager.screenHeight*0.68f;
        SpineSkeleton.paint(batch,animation.skeletonAnimation.skeleton);

    }
}
