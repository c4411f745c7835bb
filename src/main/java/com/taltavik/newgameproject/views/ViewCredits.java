/*
 * Shows a scrolling credits screen and returns to another view when the user leaves. The
 * constructor builds a tree of CreditCategory headings and CreditContent lines. Each update moves
 * that tree upward by currentScrollSpeed, plus the latest drag offset, and wraps it around the
 * screen edges. Pointer and key handlers change the scroll speed, drag the text, press the back
 * button or open the privacy policy dialog; key presses can also drive the ButtonSelector. Leaving
 * goes through update: a back-button release starts delayTimer and the back key sets onBack, and
 * update then calls goBack. A background thread decides whether the privacy button is shown.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.GDPR;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ViewCredits extends GameView{

    /**
     * Evaluated once when the class initialises, from the screen height at that moment, e.g. a
     * 1000-pixel-high screen starts the text at y = 700.
     */
    public static final float START_POSITION = GameManager.screenHeight * 0.7f;
    public static final int HEADING_OFFSET = 30;
    public static final int CONTENT_OFFSET = 10;
    public static final int BUTTON_FACEBOOK = 0;
    public static final int BUTTON_GOOGLE_PLUS = 1;
    public static final int BUTTON_TWITTER = 2;
    /**
     * Factor applied in keyPressed: key code 114 multiplies the speed by 2 and key code 115 by -2,
     * so speed 1 becomes 2 or -2. Repeated presses compound, e.g. 1, 2, 4, until keyReleased
     * restores SCROLL_SPEED.
     */
    public static final float KEY_SENSITIVITY = 2f;
    public static final int SCROLL_SPEED = 1;
    /**
     * Scales the per-frame drag offset that update adds to positionY.
     */
    public static final float TOUCH_SENSITIVITY = 1f;
    public static String buildInfo;
    /**
     * deallocate unloads the music only when this holds 506.
     */
    public static int prevViewID = 0;
    private GUIObject backBtn;
    private CreditComponent creditFullText;
    private Bitmap creditScreen;
    /**
     * Holds only the y change of the most recent drag event, not a running total. update adds it
     * every frame until the next drag event or a release sets it again.
     */
    private float dragDistance;
    /**
     * Pointer that owns the current drag, or -99 when none; pointerDragged ignores every other
     * pointer.
     */
    private int dragPointerID;
    private float prevDragY;
    private GUIObject privacySettingsBtn;
    private Point privacySettingsBtnPoint;
    private boolean showCountry;
    /**
     * Two-second debounce for the privacy button: while it is active, further presses do nothing,
     * and update deactivates it once its update reports true.
     */
    Timer pausePress = new Timer(2f);
    boolean blockDeallocation = false;
    /**
     * Pointer that pressed the back button. pointerPressed and pointerReleased reset it to -99, so
     * only a release by that same pointer starts the exit.
     */
    private int backPointerID = -999;
    private float currentScrollSpeed;
    /**
     * Vertical position of the text tree; update recomputes it every frame and passes it to
     * creditFullText.setPositionY.
     */
    private float positionY;
    private Timer delayTimer;
    /**
     * Set by onBackKey; the next update then calls goBack without waiting for delayTimer.
     */
    private boolean onBack;
    ButtonSelector buttonSelector;


    public ViewCredits() {
        super("ViewCredits");
        ID = 502;
        currentScrollSpeed = SCROLL_SPEED;
        positionY = START_POSITION;
        // Fonts and offsets are set on the CreditCategory and CreditContent classes themselves, so
        // every heading and content line built afterwards shares them.
        setFontsAndOffset();
        initScrollText();

        SoundManager.loadGuiSounds();
        initBitmapsAndPoints();
        delayTimer = new Timer(0.05f);
        onBack = false;
        // Runs in the background, so showCountry stays false until it finishes, and until then the
        // privacy button is neither painted nor clickable. A null, empty or "NA" country shows the
        // button; any other country shows it only when GDPR.checkCountry returns false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(ExtensionManager.country != null && !ExtensionManager.country.equals("NA") && !ExtensionManager.country.isEmpty()) {
                    showCountry = !GDPR.checkCountry(ExtensionManager.country);
                } else {
                    showCountry = true;
                }
            }
        }).start();
        buttonSelector = new ButtonSelector();
    }

    /**
     * Resets both static fields, which otherwise keep their values from one instance to the next.
     */
    public static void _initStatic() {
        prevViewID = 0;
        buildInfo = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call during teardown returns at once. Each member is released
        // only when present and then nulled, so a second call does nothing.
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if(creditFullText != null)
            creditFullText._deallocateClass();
        creditFullText = null;

        if(creditScreen != null)
            creditScreen.dispose();
        creditScreen = null;

        if(backBtn != null)
            backBtn._deallocateClass();
        backBtn = null;

        if(privacySettingsBtn != null)
            privacySettingsBtn._deallocateClass();
        privacySettingsBtn = null;

        if(privacySettingsBtnPoint != null)
            privacySettingsBtnPoint._deallocateClass();
        privacySettingsBtnPoint = null;

        if (pausePress != null)
            pausePress._deallocateClass();
        pausePress = null;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }
    @Override
    public void adDownloadCompleted(String key) {

    }
    @Override
    public void adDownloadFailed(String key) {

    }

    private void setFontsAndOffset() {
        // If setting the fonts throws, the trace is printed and construction carries on.
        try {
            CreditCategory.setFont(Game.fontLevelClear, HEADING_OFFSET);
            CreditContent.setFont(Game.font2, CONTENT_OFFSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initScrollText() {
        CreditComponent gameName = new CreditCategory("Cooking Restaurant");
        // The version lines are added only on Android and iOS, so on other platforms the title
        // heading has no content below it.
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            gameName.add(new CreditContent(" "));
            gameName.add(new CreditContent("Version " + Utility.getAppVersionName()));
        }

        CreditComponent companyInfo = getCompanyInfo();
        CreditComponent credits = getCredits();

        // The empty-titled root holds the sections, and each CreditCategory("") between them acts
        // as a blank spacer. Two spacers come before the closing line.
        creditFullText = new CreditCategory("");
        creditFullText.add(gameName);
        creditFullText.add(new CreditCategory(""));
        creditFullText.add(companyInfo);
        creditFullText.add(new CreditCategory(""));
        creditFullText.add(credits);
        creditFullText.add(new CreditCategory(""));
        creditFullText.add(new CreditCategory(""));
        creditFullText.add(new CreditCategory("THANKS FOR PLAYING!!"));

        creditFullText.setPositionY((int)positionY);

    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // Ends the privacy button's debounce once the two-second timer reports true.
        if(pausePress.update()){
            pausePress.deactivate();
        }

        // Scrolling runs while neither exit path has fired. Once onBack is set or
        // delayTimer.update returns true, the timer is deactivated and goBack switches views.
        if(!onBack && !delayTimer.update()) {
            // Net change per frame, e.g. speed 1 with a drag offset of 5 moves the text 4 pixels
            // down, while with no drag it moves 1 pixel up.
            positionY -= currentScrollSpeed;
            positionY += dragDistance * TOUCH_SENSITIVITY;
            creditFullText.setPositionY(positionY);
            // Once the text has left either edge, it wraps to the opposite edge of the screen.
            if (creditFullText.bottom < 0)
                positionY = GameManager.screenHeight;
            if (creditFullText.top > GameManager.screenHeight)
                positionY -= creditFullText.bottom;
        } else {
            delayTimer.deactivate();
            goBack();
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // Draw order sets layering: centred background, then text, back button, privacy button
        // when shown, selector, and last the player ID.
        Bitmap.drawBitmap(g, creditScreen, GameManager.screenWidth / 2 - creditScreen.getWidth() / 2,
                GameManager.screenHeight / 2 - creditScreen.getHeight() / 2);
        creditFullText.paint(g);
        backBtn.paint(g);
        if(showCountry) {
            privacySettingsBtn.paint(g);
        }
        if (buttonSelector != null) {
            buttonSelector.paint(g);
        }
        // Errors while drawing the player ID are printed so the rest of the frame still paints.
        try {
            if (Game.showPlayerID) {
                String id = "Player ID:" + Utility.getUUID() + " ";
                Game.font2.drawString(id, g, GameManager.screenWidth * 0.5f - (Game.font2.stringWidth(id)/2) * 0.5f, (int)(GameManager.screenHeight * 0.97f), 255,165,0,200,0.5f);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void keyPressed(int keyCode, int gameKeyCode) {

        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // Key code 118 acts as a tap: a press at the selected button's screen position with
            // pointer id 0. Because keyReleased sends the matching release, it can trigger the
            // back button just as a touch would.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(),
                            (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }

        if (keyCode == 114) {
            currentScrollSpeed *= KEY_SENSITIVITY;
        } else if (keyCode == 115) {
            currentScrollSpeed *= -KEY_SENSITIVITY;
        } else if ((keyCode == 101)) {
            // Key code 101 calls goBack directly, skipping delayTimer.
            goBack();
        }
    }

    @Override
    public void keyReleased(int keyCode, int gameKeyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(),
                            (int) buttonSelector.getSelectedButton().getScreenPosY());
            }
        }

        // Releasing either speed key restores the base speed, undoing any compounding.
        if (keyCode == 114 || keyCode == 115) {
            currentScrollSpeed = SCROLL_SPEED;
        }
    }

    @Override
    public void keyRepeated(int keyCode, int gameKeyCode) {

    }

    @Override
    public void userSelectionReceived(int choice, int index, String[] selectedValues) {

    }

    @Override
    public void userInputReceived(int choice, String input) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Both pointer ids are cleared first, so a new press takes over whichever role it lands
        // in.
        dragPointerID = -99;
        backPointerID = -99;
        if (backBtn.containsPoint(x, y)) {
            backPointerID = id;
            backBtn.toggle();
            SoundManager.play(156, false);
        }
        else {
            // A press anywhere other than the back button starts a drag, with the offset zeroed so
            // no stale movement is added.
            dragPointerID = id;
            prevDragY = y;
            dragDistance = 0;
        }

        // Checked apart from the back button branch, so a press on the privacy button also starts
        // a drag. The dialog opens at most once per two-second pausePress window.
        if(showCountry && privacySettingsBtn.containsPoint(x, y)){
            if(!pausePress.isActive()){
                pausePress.activate();
                Game.playClickSound();
                PermissionManager.showPolicyDialogWebView("https://policy-host.example/PrivacyPolicyGDPR/permission.php",true);
            }
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Only the pointer that pressed the back button starts the exit. The view change itself
        // waits for delayTimer in update.
        if (id == backPointerID) {
            backBtn.toggle();
            delayTimer.activate();
        }
        // Any release stops drag scrolling and clears both pointer ids.
        dragDistance = 0;
        backPointerID = -99;
        dragPointerID = -99;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if(dragPointerID != id)
            return;
        // Delta since the previous drag event, e.g. prevDragY 300 and y 310 give 10, which update
        // then adds to positionY every frame.
        float rawOffset = y - prevDragY;
        dragDistance = rawOffset;
        prevDragY = y;
        // Dragging into the outer 5% margin ends the drag as if the pointer were lifted.
        if (isOutOfScreenBounds(x, y)) {
            pointerReleased(id, x, y);
        }
    }

    @Override
    public void handleSwipe(int swipeDx, int swipeDy) {

    }

    public void handleSwipe(int swipeVal) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onBackKey() {
        // The view switch happens on the next update, not here.
        onBack = true;
    }

    @Override
    public void deallocate() {
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
        // Instance and static teardown run first; the music is then unloaded only when the screen
        // was entered from view 506.
        if (prevViewID == 506)
            MusicManager.unloadMusic();

    }

    @Override
    public void paint(PolygonSpriteBatch g, float gameTime) {

    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    private boolean isOutOfScreenBounds(int x, int y) {
        // Any point in the 5% margin on any side counts as outside, e.g. on a 1000-pixel-high
        // screen y < 50 or y > 950.
        if (y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f
                || x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f) {
            return true;
        }
        return false;
    }

    private CreditComponent getPrivacyPolicy() {
        CreditCategory category = new CreditCategory("Privacy Policy");
        category.add(new CreditContent("www.studio.example/privacy"));
        return category;
    }

    private CreditComponent getDisclaimer() {
        CreditCategory disclaimer = new CreditCategory("Disclaimer");
        disclaimer.add(new CreditContent("This software is provided without"));
        disclaimer.add(new CreditContent("warranty of any kind. Developer"));
        disclaimer.add(new CreditContent("will not be liable to any damages"));
        disclaimer.add(new CreditContent("or loss relating to your use"));
        disclaimer.add(new CreditContent("of this software"));
        disclaimer.add(new CreditContent("Visit www.studio.example"));
        disclaimer.add(new CreditContent("for more details"));
        return disclaimer;
    }

    private CreditComponent getCredits() {
        // Each group ends with an empty CreditContent line, which gives a blank row before the
        // next heading.
        CreditComponent designCategory = new CreditCategory("Design");
        designCategory.add(new CreditContent("Alex Morgan"));
        designCategory.add(new CreditContent(""));

        CreditComponent programmingCategory = new CreditCategory("Programming");
        programmingCategory.add(new CreditContent("Jamie Carter"));
        programmingCategory.add(new CreditContent(""));

        CreditComponent artCategory = new CreditCategory("Art");
        artCategory.add(new CreditContent("Robin Hale"));
        artCategory.add(new CreditContent("Casey Lane"));
        artCategory.add(new CreditContent("Taylor Reed"));
        artCategory.add(new CreditContent("Jordan Blake"));
        artCategory.add(new CreditContent("Morgan Price"));
        artCategory.add(new CreditContent("Riley Stone"));
        artCategory.add(new CreditContent(""));

        CreditComponent animationCategory = new CreditCategory("Animation");
        animationCategory.add(new CreditContent("Drew Ellis"));
        animationCategory.add(new CreditContent("Avery Quinn"));
        animationCategory.add(new CreditContent(""));

        CreditComponent testerCategory = new CreditCategory("Testing");
        testerCategory.add(new CreditContent("Sam Porter"));
        testerCategory.add(new CreditContent("Dana Fox"));
        testerCategory.add(new CreditContent("Chris Vale"));
        testerCategory.add(new CreditContent("Pat Moss"));
        testerCategory.add(new CreditContent("Lee Hart"));
        testerCategory.add(new CreditContent(""));

        CreditComponent musicCategory = new CreditCategory("Music & Sounds");
        musicCategory.add(new CreditContent("www.zapsplat.com"));
        musicCategory.add(new CreditContent("www.soundscrate.com"));
        musicCategory.add(new CreditContent("www.opengameart.org"));
        musicCategory.add(new CreditContent(""));

        CreditComponent QualityAssurance = new CreditCategory("Quality Assurance");
        QualityAssurance.add(new CreditContent("Kim Ward"));
        QualityAssurance.add(new CreditContent("Alex Morgan"));
        QualityAssurance.add(new CreditContent(""));

        CreditComponent SpecialThanks = new CreditCategory("Special Thanks to");
        SpecialThanks.add(new CreditContent("Artwork By PixelFriend"));
        SpecialThanks.add(new CreditContent("https://opengameart.org/users/pixelfriend"));
        SpecialThanks.add(new CreditContent(""));
        SpecialThanks.add(new CreditContent("libGDX"));
        SpecialThanks.add(new CreditContent("Blender"));
        SpecialThanks.add(new CreditContent("Audacity"));
        SpecialThanks.add(new CreditContent(""));
        // The section opens with an empty heading as a spacer, then lists the groups in their
        // display order.
        CreditComponent credits = new CreditCategory("CREDITS");

        credits.add(new CreditCategory(""));
        credits.add(designCategory);
        credits.add(programmingCategory);
        credits.add(artCategory);
        credits.add(animationCategory);
        credits.add(testerCategory);
        credits.add(musicCategory);
        credits.add(QualityAssurance);
        credits.add(SpecialThanks);
        return credits;
    }

    private CreditComponent getCompanyInfo() {
        CreditCategory copyrightInfo = new CreditCategory("Copyright 2021");
        copyrightInfo.add(new CreditContent("Sample Studio Ltd."));
        copyrightInfo.add(new CreditContent(""));
        copyrightInfo.add(new CreditContent("Game characters, Sample Studio"));
        copyrightInfo.add(new CreditContent("and logo are copyrights"));
        copyrightInfo.add(new CreditContent("of Sample Studio"));
        copyrightInfo.add(new CreditContent(" Ltd. and are protected by"));
        copyrightInfo.add(new CreditContent("copyrights and trademark laws."));
        copyrightInfo.add(new CreditContent(""));
        copyrightInfo.add(new CreditContent("All rights reserved"));

        // A heading with no content lines under it.
        CreditCategory riInfo = new CreditCategory("Sample Studio");

        CreditComponent infoSupport = new CreditCategory("Info and Support");
        infoSupport.add(new CreditContent("www.studio.example"));
        infoSupport.add(new CreditContent("support@studio.example"));

        CreditComponent privacyPolicy = getPrivacyPolicy();
        CreditComponent disclaimer = getDisclaimer();

        // Uses the same spacer pattern as initScrollText: an empty CreditCategory between each
        // block.
        CreditComponent companyInfo = new CreditCategory("");
        companyInfo.add(copyrightInfo);
        companyInfo.add(new CreditCategory(""));
        companyInfo.add(riInfo);
        companyInfo.add(new CreditCategory(""));
        companyInfo.add(infoSupport);
        companyInfo.add(new CreditCategory(""));
        companyInfo.add(privacyPolicy);
        companyInfo.add(new CreditCategory(""));
        companyInfo.add(disclaimer);
        return companyInfo;
    }

    private void initBitmapsAndPoints() {
        creditScreen = new Bitmap("Images/GUI/Credits/bg.png");
        Point point = new Point();
        point.x = (int) (GameManager.screenWidth * 0.1f);
        point.y = (int) (GameManager.screenHeight * 0.9f);

        // The back button sits at (100, 100) with a 120 by 120 size, while the privacy button is
        // placed at 92% of the screen width and 89% of its height.
        backBtn = GUIObject.getSimpleBitmapGUIObject(12, 100, 100, new Bitmap("Images/close.png"), 120f, 120f);
        privacySettingsBtnPoint = new Point();
        privacySettingsBtnPoint.x = (int) (GameManager.screenWidth * 0.09f);
        privacySettingsBtnPoint.y = (int) (GameManager.screenHeight * 0.10f);
        privacySettingsBtn = GUIObject.getSimpleBitmapGUIObject(13, GameManager.screenWidth * 0.92f, GameManager.screenHeight * 0.89f, new Bitmap("Images/privacyPolicy.png"), 120f, 120f);
    }

    private void goBack() {
        // When the meta loop is enabled, its view's static state is reset before switching to view
        // 532; otherwise the view changes to 505.
        if (MetaLoopJsonInfo.showMetaLoop) {
            ViewMetaLoop.resetViewStaticVariables();
            Game.changeView(532);
        } else {
            Game.changeView(505);
        }
    }
}
