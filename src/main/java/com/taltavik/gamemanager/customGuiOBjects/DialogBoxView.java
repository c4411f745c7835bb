/*
 * Builds and runs a modal dialog. The constructor measures a title box and a message box, derives
 * the dialog size from them, lays out one button per option string in a centred row, and registers
 * those buttons plus a close cross with a ButtonSelector for keyboard and hover selection. Each
 * update grows the scale, fades alpha in and ticks an optional auto-close timer, and paintGUI dims
 * the screen and draws every part centred on it. Button presses start an exit animation, while the
 * cross, the back key and the timer remove the dialog from GameManager.currentView's GUI list.
 * Shared art and the font are copied from GuiViewAssetCacher, so its assets must be loaded first.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

// I am a DialogBoxView.
// I include all information needed to create an interactive dialog box.

public class DialogBoxView extends GuiSubGameView {

    
    public static final float BUTTON_TEXT_SCALE = 1.2f;
    //~ Instance Variables ..................................................................................
    // int ID; --> Inherited from GuiSubGameView.java
    protected DialogBoxButton[] buttons;

    /**
     * Null until activateClosingTimer is called; update and paintGUI touch it only when it is set.
     */
    Timer closeTimer;
    /**
     * On a 1000-pixel-wide screen these limits are 800 and 900 pixels; the constructor derives the
     * dialog width within them.
     */
    final int DIALOG_MIN_WIDTH                              = (int) (0.80f * GameManager.screenWidth);
    final int DIALOG_MAX_WIDTH                              = (int) (0.90f * GameManager.screenWidth);
    /**
     * Fixed pixel sizes shared by every button; createButtons uses them to centre the whole row
     * horizontally.
     */
    final int BUTTON_HEIGHT                                 =  70,
              BUTTON_WIDTH                                  =  180,
              BUTTON_SEPARATION_SPACE                       =  50;

    /**
     * Vertical gaps that the constructor sums into height and that createButtons and paintGUI
     * reuse to place each part, so changing one shifts everything below it.
     */
    final int TITLE_TOP_PADDING                             =  40,
              MESSAGE_TOP_PADDING                           =  50, // From bottom of title
              BUTTON_TOP_PADDING                            =  40,
              BUTTON_BOTTOM_PADDING                         =  40;

    /**
     * The message wraps to this share of the dialog width, e.g. 0.85 × 800 = 680 pixels.
     */
    final float PERCENT_HORIZONTAL_MESSAGE_AREA_INSIDE_DIALOG    =  0.85f;

    final int MESSAGE_VERTICAL_LINE_SPACING      = 8;

    // this represent the various scale values of the dialog I am
    final float TITLE_SCALE        = 1.5f;
    final float MESSAGE_SCALE      = 1.2f;

    /**
     * Both start at 0 and update raises them each frame, giving the grow-in and fade-in; alpha
     * runs on a 0–255 scale.
     */
    protected float                     scale = 0,
                                        alpha = 0;

    /**
     * Set while _deallocateClass is running so a nested call returns at once.
     */
    boolean                             blockDeallocation = false;
    /**
     * options supplies the button labels; parameters is handed back through
     * GameGDX.userSelectionReceived when the cross action runs.
     */
    public String[]                     options,
                                        parameters;
   


    /**
     * A copy of white, so paintGUI can change its alpha without altering the shared Color.WHITE
     * constant.
     */
    Color                               tintingColor;

    /**
     * References to the drawables owned by GuiViewAssetCacher; this class never disposes them.
     */
    protected NinePatchDrawable         ninePatchBg,
                                        ninePatchButton,
                                        ninePatchButtonGreen;

    /**
     * Full pixel width of the dialog, fixed in the constructor and used for centring in every
     * paint.
     */
    int                                 width;
    protected TextBox                   titleBox;
    protected TextBox                   messageBox;
    int                                 height;

    /**
     * Created invisible in the constructor; createCloseButton is what makes it visible.
     */
    public GUIObject cross;

    ButtonSelector buttonSelector;
    /**
     * What the selector reported before any of this dialog's entries were added;
     * forceSelectPrevBtn restores it when the dialog closes.
     */
    SelectableButton prevButtonSelected;
    //~ Constructor .........................................................................................
    public DialogBoxView(int ID,
                         String title,
                         String message,
                         String[] options,
                         String[] parameters,
                         boolean[] buttonColorIsGreenValues
                         ) {
        // Order matters below: both text boxes must exist before height is summed, and height must
        // be known before createButtons and the cross place themselves from it.
        super();

        this.ID =ID;
        // Attributes ........................................
        this.options    = options;
        this.parameters = parameters;

        // Init ..........................
        tintingColor                                        = new Color(Color.WHITE);
        ninePatchBg                                         = GuiViewAssetCacher.ninePatchBg;
        ninePatchButton                                     = GuiViewAssetCacher.ninePatchButton;
        ninePatchButtonGreen                                = GuiViewAssetCacher.ninePatchButtonGreen;

        // The message's font width is passed to Utility.clamp together with the two screen-width
        // limits to get the dialog width.
        width                                               = (int) Utility.clamp(DIALOG_MIN_WIDTH,
                                                                                  DIALOG_MAX_WIDTH,
                                                                                  GuiViewAssetCacher.gameFont.stringWidth(message));

        // The title spans the full dialog width with a line spacing of 5.
        titleBox                                            = new TextBox(GuiViewAssetCacher.gameFont,
                                                                          width,
                                                                          title,
                                                                          TextBox.ALIGN_HORIZONTAL_CENTER,
                                                                          TextBox.ALIGN_VERTICAL_CENTER,
                                                                          TITLE_SCALE,
                                                                          5,
                                                                          null,
                                                                          null);

        // The resulting message height joins the title height, paddings and button height in the
        // height sum below: a 50-pixel title and a 100-pixel message give 50+40+50+100+40+70+40 =
        // 390 pixels.
        messageBox                                          = new TextBox(GuiViewAssetCacher.gameFont,
                                                                          (int) (width * PERCENT_HORIZONTAL_MESSAGE_AREA_INSIDE_DIALOG),
                                                                          message,
                                                                          TextBox.ALIGN_HORIZONTAL_CENTER,
                                                                          TextBox.ALIGN_VERTICAL_CENTER,
                                                                          MESSAGE_SCALE,
                                                                          MESSAGE_VERTICAL_LINE_SPACING,
                                                                          null,
                                                                          null);

        // Good to know values ...........
        height = titleBox.height
                 + TITLE_TOP_PADDING
                 + MESSAGE_TOP_PADDING
                 + messageBox.height
                 + BUTTON_TOP_PADDING
                 + BUTTON_HEIGHT
                 + BUTTON_TOP_PADDING;

        // Button creation ------------------------------------>
        createButtons(options,buttonColorIsGreenValues);

        // Cross ............................
        cross = GUIObject.getSimpleBitmapGUIObject(444,
                                                   ((GameManager.screenWidth / 2) + width / 2) - GuiViewAssetCacher.cross.getWidth() * 0.65f,
                                                   ((GameManager.screenHeight / 2) - height / 2) + GuiViewAssetCacher.cross.getHeight() * 0.60f,
                                                   GuiViewAssetCacher.cross);

        cross.visible = false;

       // A fresh selector per dialog; its selection is read before any button is added.
       buttonSelector= new ButtonSelector();
        prevButtonSelected = buttonSelector.getSelectedButton();
        // The option buttons are added first and the cross last.
        buttonSelector.addButton(buttons);
        buttonSelector.addButton(cross);

    }
    /**
     * Releases the children this dialog owns (cross, both text boxes, timer, selector) and clears
     * each reference; the nine-patch drawables are only nulled because they belong to
     * GuiViewAssetCacher.
     */
    @Override
    public void _deallocateClass() {
        if(blockDeallocation) return;
        blockDeallocation = true;

        // Deallocate attributes to be used at end of life (assert before setting null)

            if(cross!=null)
            cross._deallocateClass();
        cross = null;
        options = null;
        parameters = null;

        buttons = null;
        ninePatchButton = null;
        ninePatchButtonGreen = null;
        ninePatchBg = null;
        if(titleBox!=null)
        titleBox._deallocateClass();
        titleBox = null;
        if(messageBox!=null)
        messageBox._deallocateClass();
        messageBox = null;
        tintingColor = null;

        if(closeTimer!=null)
            closeTimer._deallocateClass();

        closeTimer = null;

        if(buttonSelector!=null)
        {
            buttonSelector._deallocateClass();
        }
        buttonSelector = null;
        // Cleared at the end so a later, separate call can run the teardown again.
        blockDeallocation = false;
    }
    @Override
    public void deallocate() {

    }
    public static  void _deallocateStatic(){

    }

    //~ Trigger mechanism ...................................................................................

    private void createButtons(String[] buttonLabels,boolean[] buttonColorIsGreenValues) {
        // buttonLabels must be non-null; buttonColorIsGreenValues may be null for all normal
        // buttons, otherwise it needs an entry for each label.
        buttons = new DialogBoxButton[buttonLabels.length];
        NinePatchDrawable buttonBg;
        for (int i = 0; i < buttonLabels.length; i++) {
            // Button style for this button ................
            if(buttonColorIsGreenValues==null)
            {
                buttonBg    =  ninePatchButton;
            }
            else
            buttonBg = (buttonColorIsGreenValues[i] ? ninePatchButtonGreen
                            : ninePatchButton);

            // The x term centres the row: two buttons on a 1000-pixel screen span 2×180+50 = 410
            // pixels, so the row starts at 500−205 = 295 and the centres land at 295+90 = 385 and
            // 295+230+90 = 615. The y term walks down from the dialog's top edge through the
            // paddings and both text boxes to the middle of the button row. The button label is
            // upper-cased while the string object keeps the original text.
            buttons[i] = new DialogBoxButton(i,
                    buttonLabels[i].toUpperCase(),
                    GUIObject.getStringGUIObject(i,buttonLabels[i],
                            ((GameManager.screenWidth / 2)
                                    - (((BUTTON_WIDTH * buttonLabels.length) + (BUTTON_SEPARATION_SPACE * (buttonLabels.length - 1))) / 2)
                                    + (BUTTON_WIDTH + BUTTON_SEPARATION_SPACE) * i
                                    + BUTTON_WIDTH / 2),
                            ((GameManager.screenHeight / 2)
                                    - height / 2
                                    + TITLE_TOP_PADDING
                                    + titleBox.height
                                    + MESSAGE_TOP_PADDING
                                    + messageBox.height
                                    + BUTTON_TOP_PADDING
                                    + BUTTON_HEIGHT / 2),
                            BUTTON_WIDTH,
                            BUTTON_HEIGHT),
                    buttonBg,this);
        }
    }

    /**
     * Replaces any earlier timer; while it runs paintGUI shows a countdown, and update dismisses
     * the dialog once it finishes.
     */
    public void activateClosingTimer(float closeTime) {
        closeTimer = new Timer(closeTime);
        closeTimer.activate();
    }

    //~ Essentials ..........................................................................................
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float delta) {

    }

    @Override
    public void update ()
    {
        // Scale up to 1.0f ....................................
        if ( scale < 1.0f ) {
            // scale rises by a fixed Utility.lerp step each call, and Math.min stops it exactly at
            // 1.0.
            float c = 0.09f ;
            scale = Math.min(1.0f, scale + Utility.lerp(0.0f , 0.95f, c));
        }
        // The cross grows together with the dialog.
        if(cross != null)
        cross.scale = scale;

        // Seventeen calls take alpha from 0 to exactly 255, since 17 × 15 = 255, so it never
        // overshoots the range.
        if (alpha < 255.0f) {
            alpha += 15.0f;
        }
        if ( closeTimer != null ) {
            // Completion deactivates the timer and dismisses through the same path as tapping the
            // cross.
            if ( closeTimer.update() ) {
                closeTimer.deactivate();
                dismiss();
            }
        }
        if(buttonSelector!=null)
        buttonSelector.update();
    }

    /**
     * Draws back to front: screen dimmer, background, title, message, buttons, debug overlay,
     * cross, countdown and selector highlight, each placed from the screen centre with width and
     * height. The dimmer extends 500 pixels past every screen edge at alpha 130.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

        // Partial background grey...............................................
        Bitmap.fillColor(spriteBatch, -500,
                -500,
                GameManager.screenWidth + 1000,
                GameManager.screenHeight + 1000,
                0,
                0,
                0,
                130); // 0.51f * 255 = 130
        // Background - ninePatch .............................................................
        tintingColor.a = alpha / 255.0f;
        // tint yields a tinted copy of the patch each frame carrying the current fade alpha.
        final NinePatchDrawable bg = ninePatchBg.tint(tintingColor);

        bg.draw(spriteBatch ,
                (GameManager.screenWidth / 2) - width / 2,
                (GameManager.screenHeight / 2) - height / 2,
                width ,
                height);

        // Title .................................................................
        titleBox.paint(spriteBatch,
                (GameManager.screenWidth / 2) ,
                (GameManager.screenHeight / 2.0f) - (height / 2.0f)
                        + TITLE_TOP_PADDING
                        + titleBox.height / 2.0f,
                1 ,
                255,255,255 , (int) alpha);

        // The message centre sits below the title by MESSAGE_TOP_PADDING plus half its own height,
        // matching the constructor's height sum.
        messageBox.paint(spriteBatch,
                (GameManager.screenWidth / 2) ,
                (GameManager.screenHeight / 2.0f) - (height / 2.0f)
                        + TITLE_TOP_PADDING
                        + titleBox.height
                        + MESSAGE_TOP_PADDING
                        + messageBox.height / 2.0f,
                1,
                255,255,255 , (int) alpha);

        // Buttons .................................................................

        for ( DialogBoxButton button : buttons ) {
            button.paint(spriteBatch);
        }

        // Debug overlay: a translucent magenta fill over the dialog's bounds, labelled at its
        // top-left corner.
        if ( Debug.showCollisionsAndPath ) {
            Bitmap.fillColor(spriteBatch, ((GameManager.screenWidth / 2) - width / 2),
                    (GameManager.screenHeight / 2) - height / 2,
                    width,
                   height,
                    195,
                    0,
                    195,
                    150);
            Bitmap.drawString(spriteBatch, "DialogBoxView", ((GameManager.screenWidth / 2) - width / 2),
                    (GameManager.screenHeight / 2) - height / 2);
        }
        //cross
        if(cross != null)
        cross.paint(spriteBatch);
        // Remaining whole seconds are truncated, so a 5-second timer at 1.3 seconds shows 3; the
        // string is measured again to centre it, 38% of the dialog height below the screen centre.
        if ( closeTimer != null ) {
            GuiViewAssetCacher.gameFont.drawString("Close in: "
                            + (int) (closeTimer.getMaxTime()
                            - closeTimer.getCurrentTimeInSeconds()) + " seconds",
                    spriteBatch,
                    ((GameManager.screenWidth * 0.5f)
                            - (GuiViewAssetCacher.gameFont.stringWidth("Close in: "
                            + (int) (closeTimer.getMaxTime()
                            - closeTimer.getCurrentTimeInSeconds()) + " seconds")) / 2),
                    (GameManager.screenHeight * 0.5f) + height * 0.38f
            );
        }

        if(buttonSelector!=null)
            buttonSelector.paint(spriteBatch);
    }

    /**
     * Removes the dialog without notifying GameGDX, unlike dismiss.
     */
    @Override
    public void onBackKey() {
        // Dismiss this dialog box ..........
        if (GameManager.currentView != null) {
            GameManager.currentView.removeFromList(this);
        }
    }

    // I can be shown/dismissed over any view ............................................
    public void dismiss() {
      // Going through executeCrossAction makes a timer close report the same selection as tapping
      // the cross.
      executeCrossAction();
    }

    public void show() {
        // Adds the dialog only when no entry with this ID is listed, so repeated calls do not
        // stack copies.
        if ( !isShowing() ) {
            GameManager.currentView.addToList(this);
        }
    }

    public boolean isShowing() {
        // With no current view it reports true, so show does nothing; otherwise any GUI view
        // carrying the same ID counts as this one.
        if ( GameManager.currentView == null ) return true;

        ArrayList<GuiSubGameView> guiList = GameManager.currentView.getGuiList();

        for ( int i = 0 ; i < guiList.size() ; i++ ) {
            if(guiList.elementAt(i).ID ==this.ID)
            {
                return true;
            }
        }

        return false;
    }
    @Override
    public  void paintGUISubViews(PolygonSpriteBatch spriteBatch) {
        // Paints the inherited guiViews list in index order.
        for (int i = 0; i < guiViews.size(); i++) {
            guiViews.elementAt(i).paintGUI(spriteBatch);
        }
    }
    @Override
    public boolean pointerPressedGuiView (int keyCode, int x, int y) {

        for ( DialogBoxButton button : buttons ) {
            if ( button.guiObject.containsPoint(x, y) ) {
                // Presses act at once: the sound registered under 157 in
                // GuiViewAssetCacher.loadDialogBoxAssets plays, the button starts its exit
                // animation, and the first hit consumes the event.
                SoundManager.playNonBlocking(157, false, 1.0f, 0.0f, 0.0f);
                button.setExitAnim();
                return true;
            }
        }

            return false;

    }
    public void executeCrossAction() {

        // Reports selection -111 with the stored parameters to GameGDX, then removes this dialog
        // from the current view and restores the selector's earlier choice.
        GameGDX.instance.userSelectionReceived(ID,-111,parameters);
        GameManager.currentView.removeFromList(this);
        forceSelectPrevBtn();

    }

    public void forceSelectPrevBtn() {
        if(GameManager.currentView!=null)
        {
            // Puts back the selection captured in the constructor.
            buttonSelector.forceSetSelectableButton(prevButtonSelected);
        }
    }

    @Override
    public boolean pointerReleasedGuiView (int keyCode, int x, int y) {
        // The cross is tested first; a release over a button is only consumed, since the press
        // handler already acted.
        if(cross!=null)
        {
            if(cross.containsPoint(x,y))
            {
                executeCrossAction();
                return  true;
            }
        }
        for ( DialogBoxButton button : buttons ) {
            if ( button.guiObject.containsPoint(x, y) ) {

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressedGuiView (int key) {
        if(buttonSelector!=null)
            buttonSelector.keyPressed(key);
        // Forwards to the selector but always reports the key as unhandled.
        return false;
    }
    @Override
    public void mouseMovedGuiView (int x, int y) {
        if(buttonSelector!=null)
            buttonSelector.mouseMoved(x, y);
    }

     @Override
    public boolean keyReleasedGuiView (int key) {

        if(buttonSelector!=null)
        {
            buttonSelector.keyReleased(key);
            // The selector handles the key first, so the check sees the selection after this key;
            // key 118 while the cross is selected closes the dialog.
            if(key == 118)
            {
                if(buttonSelector.getSelectedButton()==cross)
                {
                    executeCrossAction();
                }
            }
        }
        return false;
    }

    @Override
    public void handleSwipe(int x,int y){

    }

    @Override
    public void keyRepeated(int key, int character) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public void paint3D(ModelBatch spriteBatch) {

    }

    // UNSUPPORTED /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void pointerPressed(int x, int y, int keyCode) {

    }
    @Override
    public void pointerDragged(int x, int y, int keyCode) {
    }

    @Override
    public void pointerReleased(int x, int y, int keyCode) {
    }

    @Override
    public void keyPressed(int key, int character) {

    }

    @Override
    public void keyReleased(int key, int character) {
    }
    @Override
    public void userInputReceived(int ID, String url) {

    }
    @Override
    public void userSelectionReceived(int ID, int selection,String[] parameters){

    }

    @Override
    public void updateSubViews(){
        
    }

    /**
     * Shows the close cross, building it with the constructor's top-right offsets if it was
     * cleared.
     */
    public void createCloseButton() {
        // This reuses the cross object added to buttonSelector in the constructor, so keyboard
        // selection still matches it.
        if(cross == null)
        cross = GUIObject.getSimpleBitmapGUIObject(444,
                ((GameManager.screenWidth / 2) + width / 2) - GuiViewAssetCacher.cross.getWidth() * 0.65f,
                ((GameManager.screenHeight / 2) - height / 2) + GuiViewAssetCacher.cross.getHeight() * 0.60f,
                GuiViewAssetCacher.cross);
        cross.visible = true;
    }
}
