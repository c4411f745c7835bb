/*
 * Stamina popup drawn over the current view, offering an energy drink, a rewarded ad, or closing.
 * Static helpers turn a stamina count into a text bar of '#' and '*' that the game font draws.
 * show and remove add this popup to, or take it from, the current view's GUI list, matched by ID.
 * Presses act on the buttons, releases toggle them back, and paintGUI draws the dim backdrop,
 * panel, bars, recharge timer and labels. The buttons and most bitmaps are not assigned in the
 * code here; painting and touch handling need them non-null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class GameOverStaminaPopUp extends GuiSubGameView {



    public static String getStaminaBarString() {
        return getStaminaString(PlayerProfile.getCurrentStamina());
    }

    /**
     * Builds '^ ' followed by ten '*' slots, then overwrites the first val slots with '#'. For
     * example, val 3 gives ^ ###*******. Zero or negative leaves every slot as '*'; above 10, each
     * extra '#' is appended past the slots. Paid builds get an empty string.
     */
    public static String getStaminaString(int val) {

        if(Game.isPaid)
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append("^ ");
        for (int i = 2; i < 12; i++)
            sb.append("*");

        for (int i = 2; i < val + 2; i++) {
            sb.replace(i, i + 1, "#");
        }
        return sb.toString();
    }

    public static String getReqStaminaBarString() {
        return getStaminaString(getStaminaRequired());
    }

    /**
     * Side missions use the selected mission's own stamina cost; all other modes use the current
     * level's requirement.
     */
    private static int getStaminaRequired() {

        if(LevelInfo.currentGameMode.isSideMission)
            return AreaInfo.selectedMisson.referencingMission.staminaCost;

        return LevelInfo.getCurrentLevel().getStaminaRequired();
    }

    /**
     * The loop runs for i = 0, 1, 2, so this always returns three '#'. It is drawn after an 'x' as
     * the ad button's label.
     */
    public static String getWatchAdStaminaString() {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= 2; i++)
            sb.append("#");
        return sb.toString();
    }


    private GUIObject closeButton;
    private GUIObject rechargeButton;
    private GUIObject addButton;

    Bitmap backGroundBitmap;
    Bitmap panelBitmap;
    Bitmap closeButtonOff, closeButtonOn , rechargeButtonOff, recharButtonOn , adImage;

    /**
     * Passed as both scale factors when the panel bitmap is drawn.
     */
    private float scale = 1.5f;

    GameFont font = Game.font2;
    /**
     * Re-entry guard: a nested call to _deallocateClass while one is running returns at once.
     */
    boolean blockDeallocation = false;


    @Override
    public void _deallocateClass() {

        if (blockDeallocation) return;
        blockDeallocation = true;

        // Each bitmap is disposed only if present and then set to null, so a second call finds
        // nothing left to dispose.
        if(closeButtonOff!=null)
            closeButtonOff.dispose();

        closeButtonOff = null;
        
        if(closeButtonOn!=null)
            closeButtonOn.dispose();

        closeButtonOn= null;
        
        if(rechargeButtonOff!=null)
            rechargeButtonOff.dispose();

        rechargeButtonOff = null;
        
        if(recharButtonOn!=null)
            recharButtonOn.dispose();

        recharButtonOn = null;
        
        if(adImage!=null)
            adImage.dispose();

        adImage = null;
        
        if(backGroundBitmap!=null)
            backGroundBitmap.dispose();

        backGroundBitmap = null;
        
        if(panelBitmap!=null)
            panelBitmap.dispose();

        panelBitmap = null;

        // Buttons are released through their own _deallocateClass rather than dispose.
        if (closeButton != null) closeButton._deallocateClass();
        closeButton = null;

        if (rechargeButton != null) rechargeButton._deallocateClass();
        rechargeButton = null;

        if (addButton != null) addButton._deallocateClass();
        addButton = null;


        // Cleared at the end so a later call can deallocate again.
        blockDeallocation = false;
    }

    public void show()
    {
        // Adding only when no listed view has this ID keeps the popup from being stacked twice.
        if(!isShowing())
            GameManager.currentView.addToList(this);
    }

    /**
     * Compares by ID, so any listed view that shares this ID counts as showing.
     */
    public boolean isShowing() {
        ArrayList<GuiSubGameView> gViews = GameManager.currentView.getGuiList();
        for (int i = 0; i < gViews.size(); i++)
            if (gViews.elementAt(i).ID == ID)
                return true;
        return false;
    }


    public void remove()
    {
        GameManager.currentView.removeFromList(this);
    }


    @Override
    public boolean pointerPressedGuiView(int pointer, int x, int y) {
        // Buttons are tested in the order recharge, ad, close, and the first hit consumes the
        // press. After useEnergyDrink, the popup closes only if the current stamina now covers the
        // requirement; otherwise it stays open.
        if (rechargeButton.containsPoint(x, y)) {
            rechargeButton.toggle();

            PlayerProfile.useEnergyDrink(null);

            if (PlayerProfile.hasStamina(getStaminaRequired())) {
                remove();
            }

            return true;
        }

        if (addButton.containsPoint(x, y)) {
            addButton.toggle();
            // Requests an ad tagged with the stamina reward and this popup's name; the popup stays
            // open.
            Game.showAd(StoreConstants.RewardsOnAdReturn.stamina, "GameOverStamina");

            return true;
        }

        // Close removes the popup on press, so it needs no release handling.
        if (closeButton.containsPoint(x, y)) {
            remove();
            return true;
        }

        return false;
    }

    @Override
    public boolean pointerReleasedGuiView(int pointer, int x, int y) {
        // Releases toggle the ad or recharge button back to its unpressed look.
        if (addButton.containsPoint(x, y)) {

            addButton.toggle();
            return true;
        }

        if (rechargeButton.containsPoint(x, y)) {
            rechargeButton.toggle();
            return true;
        }
        return false;
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

        // The transparent screen bitmap is stretched across the whole screen behind the panel.
        Bitmap.drawBitmap(g, BitmapCacher.transparentScreen, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        // Centred from the panel's unscaled size, with its half width and height passed as the
        // origin for the scale.
        Bitmap.drawBitmap(g, panelBitmap, GameManager.screenWidth / 2 - panelBitmap.getWidth() / 2, GameManager.screenHeight / 2 - panelBitmap.getHeight() / 2, panelBitmap.getWidth() / 2, panelBitmap.getHeight() / 2, 0, scale, scale);

        // The status text depends only on whether current stamina is below MAX_STAMINA.
        if(PlayerProfile.getCurrentStamina()< PlayerProfile.MAX_STAMINA)
        font.drawString(g, "RECHARGING...", (int) (GameManager.screenWidth * 0.38F), (int) (GameManager.screenHeight / 2 - panelBitmap.getHeight() * 0.6F), 0.7f);
        else
        font.drawString(g, "RECHARED", (int) (GameManager.screenWidth * 0.38F), (int) (GameManager.screenHeight / 2 - panelBitmap.getHeight() * 0.6F), 0.7f);
        
        font.drawString(g, getStaminaBarString(), (int) (GameManager.screenWidth * 0.35F), (int) (GameManager.screenHeight / 2 - panelBitmap.getHeight() * 0.4F), 1f);


        // The time to the next stamina block is shown only while stamina is not full.
        if(PlayerProfile.getCurrentStamina()< PlayerProfile.MAX_STAMINA)
            font.drawString(g, "Next block in " + StaminaRecharger.getStringOfRemaingTimeForNextBar(), GameManager.screenWidth  * 0.35F, GameManager.screenHeight  * 0.47f, 0.5f);
        else
        font.drawString(g, "FULLY RECHARGED", GameManager.screenWidth  * 0.35F, GameManager.screenHeight  * 0.47f, 0.5f);

        rechargeButton.paint(g);

        // Paid builds skip drawing the ad button and its labels, but pointerPressedGuiView still
        // tests its area.
        if(!Game.isPaid)
        addButton.paint(g);

        closeButton.paint(g);
        // Shows the number of drinks left, or Buy when there are none.
        if (PlayerProfile.getNoOfEnergyDrinks() > 0)
            font.drawString(g, "x" + PlayerProfile.getNoOfEnergyDrinks(), (GameManager.screenWidth  * 0.39F), (GameManager.screenHeight  * 0.6f), 0.65f);
        else
            font.drawString(g, "Buy", (GameManager.screenWidth  * 0.39F), (GameManager.screenHeight  * 0.6f), 0.65f);
        

        if(!Game.isPaid) {
            font.drawString(g, "x" + getWatchAdStaminaString(), (GameManager.screenWidth  * 0.59F), (GameManager.screenHeight   * 0.545f), 0.6f);
            font.drawString(g, "FREE", GameManager.screenWidth  * 0.59F, GameManager.screenHeight  * 0.58f, 0.5f);
            Bitmap.drawBitmap(g, adImage, GameManager.screenWidth  * 0.59F, GameManager.screenHeight  * 0.61f, adImage.getWidth() / 2, adImage.getHeight() / 2, 0, 1f, 1f);
        }

    }



    @Override
    public void paintGUISubViews(PolygonSpriteBatch g) {
    }

    @Override
    public void update() {
    }

    @Override
    public void updateSubViews() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, float dt) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void mouseMovedGuiView(int x, int y) {
    }

    @Override
    public boolean keyPressedGuiView(int keyCode) {
        return false;
    }

    @Override
    public boolean keyReleasedGuiView(int keyCode) {
        return false;
    }

    @Override
    public void keyPressed(int keyCode, int stateOfKey) {

    }

    @Override
    public void keyReleased(int keyCode, int stateOfKey) {

    }

    @Override
    public void keyRepeated(int keyCode, int stateOfKey) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void deallocate() {

        // Unlike _deallocateClass, this disposes the panel and the four button bitmaps without
        // null checks, so all of them must be set first. It also drops the font reference and
        // leaves backGroundBitmap and the buttons untouched.
        panelBitmap.dispose();
        font = null;
        closeButtonOff.dispose();
        closeButtonOn.dispose();
        rechargeButtonOff.dispose();
        recharButtonOn.dispose();
        panelBitmap = null;
        closeButtonOff = null;
        closeButtonOn = null;
        rechargeButtonOff = null;
        recharButtonOn = null;
        
        if(adImage!=null)
        adImage.dispose();
        adImage = null;

    }

    public static void _deallocateStatic() {

    }

    @Override
    public void handleSwipe(int swipeX, int swipeY) {

    }

    @Override
    public void userInputReceived(int requestID, String userInput) {

    }

    @Override
    public void userSelectionReceived(int requestID, int selectedIndex, String[] inputDetails) {

    }
}
