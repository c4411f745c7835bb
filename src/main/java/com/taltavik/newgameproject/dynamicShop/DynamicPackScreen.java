/*
 * Shows a full-screen dynamic shop overlay as a singleton sub-view. It waits for the remote IAP
 * product list and its downloaded assets. It then builds a Spine background skeleton and one
 * DynamicShopPallete for each product whose pallete names a bone found in that skeleton. update
 * polls readiness and runs loadAllItems once; after that it advances the skeleton and palletes
 * each frame. Until the palletes exist, paintGUI shows a loading, offline or error message
 * instead. show adds the screen to its GameView, while close, onBackKey and a release over the
 * close button remove it.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.BackgroundSpineAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;

public class DynamicPackScreen extends GuiSubGameView implements AnimationEventListener
{
    /**
     * Singleton created by the first getInstance call and kept for later calls.
     */
    public static DynamicPackScreen instance;
    /**
     * Incremented by each show and reset to 0 by the constructor; setProperAnimation uses it to
     * pick which background animation plays.
     */
    private static int entryCount = 0;

    /**
     * Hash of the animation name used when the background assets list no animations.
     */
    private static int IDLE = PlatformService.getHashCode("idle");

    public SpineSkeleton bgAnimation;
    /**
     * Looked up by name once the skeleton is loaded; scrollBone's Y is put back to defaultScrollY
     * on every show after the first load.
     */
    private Bone topBone,bottomBone,scrollBone;
    private float defaultScrollY;
    public float defaultTop;

    /**
     * startY is the last pointer y seen while dragging, totalDragged sums the pixels moved in one
     * drag, and dragPointerID holds the tracked pointer or the -999 sentinel.
     */
    private int startY,totalDragged,dragPointerID;
    private final int ID_CLOSE = 1001;
    private GUIObject closeButton;

    private float dy;
    /**
     * Stays null until loadAllItems runs, and update and paintGUI treat null as the loading state.
     */
    private ArrayList<DynamicShopPallete> palleteArrayList = null;
    /**
     * Set before loadAllItems is called, so the load is tried at most once per instance, even when
     * it throws.
     */
    public boolean startLoadingItems;
    public float scrollLerp = 0.1f;

    /**
     * Nothing resets the loading error flag, so one failed load hides the shop contents for the
     * rest of this instance. The impression flag is cleared by show, so analytics fire once per
     * showing.
     */
    private boolean errorOccuredWhileLoading,firedImpressionAnaltics;

    private String dots;
    private int noOfDots = 1;
    /**
     * The dots timer ticks each second to animate the loading text. The 10 second waitTimer,
     * started by show, switches the text to a connection hint when it runs out.
     */
    private Timer timerToUpdateDots = new Timer(1f), waitTimer;
    public String placeLandedFrom = "NA";
    private boolean checkForOtherPacks ;
    private GameView gameView;

    /**
     * Turns ListsToDisposeLists.shouldStartForceDisposal off while the close button bitmaps are
     * created, then back on, as loadAllItems also does. The button sits at 90% of screen width and
     * 10% of height, with a normal and a pressed bitmap.
     */
    private DynamicPackScreen(GameView gameView) {
        super();
        timerToUpdateDots.activate();
        waitTimer = new Timer(10f);
        ID = 437;
        ListsToDisposeLists.shouldStartForceDisposal = false;
        entryCount = 0;
            closeButton = GUIObject.getToggleBitmapGUIObject(1001,(int)(GameManager.screenWidth*0.9f),(int)(GameManager.screenHeight*0.1),new Bitmap[]{new Bitmap("dynamicShop/donotdelete/close"),new Bitmap("dynamicShop/donotdelete/closePressed")});
        checkForOtherPacks = true;
        ListsToDisposeLists.shouldStartForceDisposal = true;
    }

    /**
     * Every call rebinds gameView, so show, close and onBackKey act on the view passed most
     * recently.
     */
    public static DynamicPackScreen getInstance(GameView gameView){
        if(instance == null)
            instance = new DynamicPackScreen(gameView);
        instance.gameView = gameView;
        return instance;
    }

    @Override
    public void update() {
        // Loading phase: nothing else is updated until palletes exist.
        if (palleteArrayList == null) {
            if (!startLoadingItems && isDynamicListReady()) {
                startLoadingItems = true;
                // Any exception marks the load as failed; because startLoadingItems is already
                // true, the load is not retried.
                try {
                    loadAllItems();
                } catch (Exception e) {
                    errorOccuredWhileLoading = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        if (DynamicIAPManager.errorDownloadingAssets || errorOccuredWhileLoading)
            return;
        // Runs on the first loaded frame after each show; the flag makes later calls return at
        // once.
        fireimpressionAnalytics();
        // Recentres the skeleton each frame before advancing it, so the bones the palletes were
        // built with follow the screen centre.
        bgAnimation.skeleton.setPosition(GameManager.screenWidth/2f,GameManager.screenHeight/2f);
        bgAnimation.updateFrame();
        for (int i=0;i<palleteArrayList.size();i++){
            palleteArrayList.elementAt(i).update();
        }
            scroll();
    }

    private void scroll(){
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
       // Covers 140% of the screen from 20% beyond the top-left corner in near-opaque black (alpha
       // 240), so no edge shows through.
       Bitmap.fillColor(spriteBatch,-GameManager.screenWidth*0.2f,-GameManager.screenHeight*0.2f,GameManager.screenWidth*1.4f,GameManager.screenHeight*1.4f,0,0,0,240);
        closeButton.paint(spriteBatch);
        if (palleteArrayList == null && !errorOccuredWhileLoading) {
            // Cycles through 1 to 4 dots: at 4, the next tick makes 5, which wraps back to 1.
            if (timerToUpdateDots.update()) {
                noOfDots++;
                if (noOfDots >= 5) {
                    noOfDots = 1;
                }
            }
            dots = "";
            for (int i = 0; i < noOfDots; i++) {
                dots += ".";
            }
            // Once the 10 seconds pass, the timer is deactivated, so the connection hint below
            // stays until the next show starts the timer again.
            if (waitTimer.update()){
                waitTimer.deactivate();
            }
                if (!waitTimer.isActive()){
                    GuiViewAssetCacher.gameFont.drawString(spriteBatch, "Please check your", GameManager.screenWidth / 2f - GuiViewAssetCacher.gameFont.stringWidth("Please check your") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
                    GuiViewAssetCacher.gameFont.drawString(spriteBatch, "internet connection !", GameManager.screenWidth / 2f - GuiViewAssetCacher.gameFont.stringWidth("internet connection !") * 1.3f / 2, GameManager.screenHeight / 2 + 50, 1.3f);
                }
                else{
                    // The width is measured on a fixed string rather than the one drawn, so the
                    // text does not shift as dots are added.
                    GuiViewAssetCacher.gameFont.drawString(spriteBatch, "Setting up shop" + dots, GameManager.screenWidth / 2f - GuiViewAssetCacher.gameFont.stringWidth("Setting up shop  ") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
                }

            return;
        }
        // Shown over the backdrop and close button, which stay usable; nothing else is drawn after
        // it.
        if (errorOccuredWhileLoading || DynamicIAPManager.errorDownloadingAssets)
            GuiViewAssetCacher.gameFont.drawString(spriteBatch, "Error setting up shop...", GameManager.screenWidth / 2f - GuiViewAssetCacher.gameFont.stringWidth("Error setting up shop...") * 1.3f / 2, GameManager.screenHeight / 2, 1.3f);
        if (DynamicIAPManager.errorDownloadingAssets || errorOccuredWhileLoading)
            return;
        SpineSkeleton.paint(spriteBatch,bgAnimation.skeleton);

        for (int i=0;i<palleteArrayList.size();i++){
            palleteArrayList.elementAt(i).paint(spriteBatch);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void paintGUISubViews(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public boolean pointerPressedGuiView(int id, int x, int y) {
        // -999 means no pointer is tracked. dragPointerID is 0 until loadAllItems sets the
        // sentinel. While the sentinel is set, a press only claims the pointer and returns before
        // the close-button test.
        if (dragPointerID == -999){
            dragPointerID = id;
            startY = y;
            totalDragged = 0;
            return true;
        }
       // Only reached when a pointer is already tracked.
       if (closeButton.containsPoint(x,y)){
                Game.playClickSound();
            // Only changes the button's look here; the screen is removed on release.
            closeButton.toggle();
            return true;
        }
       return false;
    }
    /**
     * Records where the shop was opened from, moves entryCount on to the next animation, and
     * rearms analytics. It also clears drag state, restarts the wait timer and adds the screen to
     * the view. setProperAnimation and the scroll reset do nothing before the first load has made
     * bgAnimation and scrollBone.
     */
    public void show(String place){
        setPlaceLandedFrom(place);
        entryCount++;
        firedImpressionAnaltics = false;
            setProperAnimation();
    dy = 0;
    totalDragged=0;
        if (scrollBone != null)
    scrollBone.setY(defaultScrollY);
    waitTimer.activate();
        gameView.addToList(this);
}
    @Override
    public boolean pointerReleasedGuiView(int id, int x, int y) {
        // Restores the close button's unpressed look on any release.
        closeButton.stateIndex = 0;
    // Ending the tracked pointer frees tracking; a drag of more than 10 px consumes the release,
    // so it neither closes the screen nor taps a pallete.
    if (dragPointerID == id) {
        dragPointerID = -999;
        if (totalDragged > 10)
            return true;

    }
    // Closing does not consume the release; palletes below still get the tap test.
    if (closeButton.containsPoint(x,y))
            gameView.removeFromList(this);
    if(palleteArrayList != null){
        for (int i=0;i<palleteArrayList.size();i++){
            // The first pallete that accepts the tap stops the loop, so overlapping palletes get
            // at most one hit.
            if (palleteArrayList.elementAt(i).pointerPressed(x,y)){
                break;
            }
        }
    }
        return false;
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (dragPointerID == id) {
            // Moves dy halfway toward this event's delta, e.g. dy 0 and a 20 px move give dy 10.
            // Jumps where dy exceeds 100 count as 100 toward totalDragged.
            dy = Utility.lerp(dy, (y - startY), 0.5f);
            startY = y;
            if (dy > 100) { totalDragged += 100; return; }
            totalDragged += (int) Math.abs(dy);
        }
    }

    @Override
    public void handleSwipe(int direction, int length) {

    }

    @Override
    public void keyPressed(int keyCode, int gamePadId) {

    }

    @Override
    public boolean keyPressedGuiView(int keyCode) {
        return false;
    }

    @Override
    public void keyReleased(int keyCode, int gamePadId) {

    }

    @Override
    public boolean keyReleasedGuiView(int keyCode) {
        return false;
    }

    @Override
    public void keyRepeated(int keyCode, int gamePadId) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void adDownloadCompleted(String type) {

    }

    @Override
    public void adDownloadFailed(String type) {

    }

    @Override
    public void userInputReceived(int requestId, String receivedInput) {

    }

    @Override
    public void userSelectionReceived(int requestId, int selectedIndex, String[] buttonNamesArray) {

    }

    @Override
    public void mouseMovedGuiView(int x, int y) {

    }

    @Override
    public void updateSubViews() {

    }

    @Override
    public void onBackKey() {
        gameView.removeFromList(this);
    }

    /**
     * Takes the screen off its view, as the close button does.
     */
    public void close() {
        gameView.removeFromList(this);
    }

    @Override
    public void deallocate() {
        // Frees the close button, every pallete and the skeleton, and nulls each one. Any
        // exception is only logged, and the static instance is kept.
        try {
            if (closeButton != null)
                closeButton.deallocate();
            closeButton = null;
            if (palleteArrayList != null) {
                for (int i = 0; i < palleteArrayList.size(); i++) {
                    palleteArrayList.elementAt(i).deallocate();
                }
                palleteArrayList.removeAllElements();
            }
            palleteArrayList = null;
            if (bgAnimation != null)
                bgAnimation.dispose();
            bgAnimation = null;
        } catch (Exception e) {
            Debug.print("==========================================================Error during shop deallocation=================================================================");
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float totalTime, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int trackIndex) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }
    /**
     * Needs a non-empty product list. With test assets the download error and initialization flags
     * are ignored, so bundled assets can be used without a download.
     */
    private boolean isDynamicListReady() {
        if (DynamicConfigClient.dynamicIAPList == null)
            return false;
        if (DynamicConfigClient.dynamicIAPList.size() == 0)
            return false;
        if (!DynamicIAPProduct.useTestAssets) {
            if (DynamicIAPManager.errorDownloadingAssets)
                return false;
            if (!DynamicIAPManager.iapProductsInitialized)
                return false;
        }
        return true;
    }

    /**
     * Can block the calling thread while the background atlas or skeleton is made on the UI
     * thread. It loads the "coinPacks" background, reads the bones and builds the palletes.
     */
    public void loadAllItems(){
        ListsToDisposeLists.shouldStartForceDisposal = false;
        try {
        palleteArrayList = new ArrayList<>();
        loadBackgroundSpine("coinPacks");
        topBone = bgAnimation.skeleton.findBone("top");
        bottomBone = bgAnimation.skeleton.findBone("bottom");
        scrollBone = bgAnimation.skeleton.findBone("scroll");
        bgAnimation.skeleton.setPosition(GameManager.screenWidth/2f,GameManager.screenHeight/2f);
        // Bone values are read only after these frame updates, so defaultScrollY and defaultTop
        // come from the centred pose.
        bgAnimation.updateFrame();
        bgAnimation.updateFrame();
        defaultScrollY = scrollBone.getY();
        defaultTop = topBone.getWorldY();

        setProperAnimation();
        if (DynamicConfigClient.dynamicIAPList != null && DynamicConfigClient.dynamicIAPList.size() > 0) {
            // Products without a pallete, or whose bone is missing from the skeleton, are skipped
            // silently. All palletes share one GameFont.
            Object[] allProductIDs = DynamicConfigClient.dynamicIAPList.getAllKeys();
            try{
                GameFont gameFont = new GameFont("fonts\\2\\fonts");
                for (int i = 0; i < allProductIDs.length; i++) {
                    DynamicIAPClient product = (DynamicIAPClient) DynamicConfigClient.dynamicIAPList.get(allProductIDs[i]);
                    if (product.product.dynamicShopPallete != null) {
                        Bone bone = bgAnimation.skeleton.findBone(product.product.dynamicShopPallete.boneName);
                        if (product.product.dynamicShopPallete != null && bone != null) {
                            DynamicShopPallete dynamicShopPallete = new DynamicShopPallete(this, product, bone,bgAnimation,gameFont);
                            palleteArrayList.addElement(dynamicShopPallete);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The drag sentinel is set only after a load that did not throw.
        dragPointerID = -999;
        } finally {
        // The disposal flag is restored even when loading throws.
        ListsToDisposeLists.shouldStartForceDisposal = true;
        }
    }
    /**
     * Picks an animation by entryCount modulo the number listed; for example, with 3 animations
     * and entryCount 4, index 1 plays. Without a list it loops the idle animation.
     */
    private void setProperAnimation() {
        if (bgAnimation != null) {
            BackgroundSpineAssets assets = (BackgroundSpineAssets) DynamicIAPManager.backgroundAssetsDKV.get("coinPacks");
            if (assets.animations != null) {
                String animation = assets.animations[(entryCount)%assets.animations.length];
                bgAnimation.setAnimation(PlatformService.getHashCode(animation), true);
            }
            else bgAnimation.setAnimation(IDLE, true);
            bgAnimation.updateFrame();
            bgAnimation.updateFrame();
        }
    }
    /**
     * Test assets come from bundled files; otherwise the files listed in the downloaded background
     * assets are used.
     */
    private void loadBackgroundSpine(final String fileName) {
        if (DynamicIAPProduct.useTestAssets)
            loadSpineBackgroundForTestAssets(fileName);
        else loadBackgroundSpineFromDownloadedFiles(fileName);
    }

    /**
     * The TextureAtlas creates GPU textures, so it is built on the libGDX UI thread, either
     * directly or by a posted runnable. This thread polls every 2 ms until the atlas exists.
     */
    private void loadBackgroundSpineFromDownloadedFiles(final String fileName) {
        final TextureAtlas[] textureAtlases = new TextureAtlas[1];
        textureAtlases[0] = null;
        if (GameGDX.uiThreadID != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadBackgroundAtlas(fileName, textureAtlases);
                }
            });
        }
        else loadBackgroundAtlas(fileName, textureAtlases);

        // Wait until the atlas has been loaded on the UI thread
        while (textureAtlases[0] == null) {
            try {Thread.sleep(2);}
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BackgroundSpineAssets assets = (BackgroundSpineAssets) DynamicIAPManager.backgroundAssetsDKV.get(fileName);

        SkeletonData sd = null;

        // A JSON skeleton is preferred when its file exists; otherwise the binary .skel is read.
        if (null != assets.backgroundSpineJson && assets.backgroundSpineJson.exists()) {
            final SkeletonJson json = new SkeletonJson(textureAtlases[0]);
            json.setScale(assets.backgroundImportScale);
            sd = json.readSkeletonData(new FileHandle(assets.backgroundSpineJson));
        }
        else {
            try {
                SkeletonBinary binary = new SkeletonBinary(textureAtlases[0]);
                binary.setScale(assets.backgroundImportScale);
                sd = binary.readSkeletonData(new FileHandle(assets.backgroundSpineSkel) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bgAnimation = new SpineSkeleton(this, textureAtlases[0], sd);
    }
 private void loadBackgroundAtlas(String fileName, TextureAtlas[] textureAtlases){
        textureAtlases[0] = new TextureAtlas(new FileHandle(((BackgroundSpineAssets) DynamicIAPManager.backgroundAssetsDKV.get(fileName)).backgroundSpineAtlas));
    }

    /**
     * Builds the whole skeleton on the UI thread, either inline or by a posted runnable. The
     * caller then waits until bgAnimation is set.
     */
    private void loadSpineBackgroundForTestAssets(final String fileName) {
        if (GameGDX.uiThreadID != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadBgAnim(fileName);
                }
            });
        }
        else loadBgAnim(fileName);
        // Wait until the skeleton has been created on the UI thread
        while (bgAnimation == null) {
            try {Thread.sleep(2);}catch (InterruptedException e) {e.printStackTrace();}
        }
    }

    private void loadBgAnim(String fileName){
        BackgroundSpineAssets assets = (BackgroundSpineAssets) DynamicIAPManager.backgroundAssetsDKV.get(fileName);
        // Strips a fixed device directory prefix and the "/skeleton.atlas" suffix, then prefixes
        // "dynamicShop/". For example, a path ending in backgroundSpine/X/skeleton.atlas becomes
        // dynamicShop/X.
        String path = "dynamicShop/"+ assets.backgroundSpineAtlas.getPath().replace("/data/user/0/com.taltavik.streetfight/app_dynamiciap/backgroundSpine/",""). replace("/skeleton.atlas","");
        SkeletonResources skeletonResources = new SkeletonResources(path,assets.backgroundImportScale);
        bgAnimation = new SpineSkeleton(this, skeletonResources.textureAtlas, skeletonResources.skeletonData);
    }
    public void setPlaceLandedFrom(String  place){
        placeLandedFrom = place;
    }
    /**
     * Logs one "insufficientImpression" event with the landing place per showing; a failure to log
     * is printed and not rethrown.
     */
    private void fireimpressionAnalytics(){
        if (firedImpressionAnaltics)
            return;
        firedImpressionAnaltics = true;
        try{
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("place",placeLandedFrom);
            AnalyticsManager.logEvent("insufficientImpression",data,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
