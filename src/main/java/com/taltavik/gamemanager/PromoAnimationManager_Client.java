/*
 * Drives promo ads in the game: it loads a Spine skeleton for each promo spot, draws the active
 * one, positions it, reports impressions and handles taps on it. init creates the singleton and
 * registers it as the promo ad event listener. onPromoInitialized then runs initialize on a worker
 * thread, which has the render thread build texture atlases and then builds skeletons keyed by
 * spotID. Each frame, paint calls update, which reads the current view's promo spot, shows or
 * hides the promo web view, loads the spot's animation when the spot changes, and moves the
 * skeleton. The per-spot state (spot, currentSkeleton, currentCollisionSpine, adBone, buttonBone)
 * is shared by drawing, tap handling and animation event handling.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class PromoAnimationManager_Client extends PromoAnimationManager implements AnimationEventListener ,PromoAnimationManager.PromoAdEventListener{
    /**
     * Singleton assigned by init; it stays null until init runs.
     */
    public static PromoAnimationManager_Client instance = null;
    /**
     * Set in onPromoAdViewLoaded to the spot's unscaled design position.
     */
    public Point promoSelectorPoint;
    /**
     * Limits impression reporting to once per loaded spot animation; loadSpotAnimation resets it.
     */
    private boolean urlActionPerformed = false;
    private boolean triggered = false;
    /**
     * Recomputed in every paint; onPointerPressed accepts WEB_VIEW taps only while it is true.
     */
    public boolean paintingSpine = false;
    /**
     * Screen-space position of the ad bone, computed in updateAdPosition with the scale factors
     * applied.
     */
    private float posX;
    private float posY;
    /**
     * Screen-space corner of the button bone: its centre minus half the button size, then scaled.
     */
    private float btnPOSX;
    private float btnPOSY;

    /**
     * Maps spotID to SpineSkeleton; loadSkeletonAnimation fills it and loadSpotAnimation reads it.
     */
    private DictionaryKeyValue spotSkeletons;
    /**
     * Maps spotID to the CollisionSpine built on the same skeleton, used for hit tests.
     */
    private DictionaryKeyValue spotCollisionSpine;
    public SpineSkeleton    currentSkeleton;
    private CollisionSpine  currentCollisionSpine;
    /**
     * Set only by the no-argument loadPromoAd, that is, for WEB_VIEW spots.
     */
    private Bone adBone;
    private Bone buttonBone;


    private boolean adClicked = false;



    /**
     * Ratio of device screen size to the GameManager design size. For example, a 1920 wide device
     * over a 960 wide design gives 2.0, so design x = 100 maps to 200.
     */
    private float SCALE_FACTOR_WIDTH;
    private float SCALE_FACTOR_HEIGHT;

    /**
     * Private, so init is the only way to create an instance.
     */
    private PromoAnimationManager_Client() {
        try {
            SCALE_FACTOR_WIDTH   = (float) com.taltavik.riextensions.utilities.Utility.getScreenWidth() / GameManager.screenWidth;
            SCALE_FACTOR_HEIGHT  = (float) com.taltavik.riextensions.utilities.Utility.getScreenHeight()/ GameManager.screenHeight;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the promo system reports initialization, because initialize and
     * loadSkeletonAnimation write into the maps created here.
     */
    public static void init(){
        instance = new PromoAnimationManager_Client();
        instance.spotSkeletons      = new DictionaryKeyValue();
        instance.spotCollisionSpine = new DictionaryKeyValue();
        PromoAnimationManager.setPromoAdEventListener(instance);
        PromoAdView.init();
    }

     /**
      * Setting currentSpot to -1 makes the next update see a change for any spot other than -1, so
      * the animation reloads even if the new view uses the same spot.
      */
     public static void onViewchanged(){
        currentSpot = -1;
    }


    /**
     * Hand-off flag between the render-thread runnable and the waiting worker thread in
     * initialize.
     */
    static boolean allTexturesLoaded;
    /**
     * Blocks until atlases are built, so it must not run on the render thread: the posted runnable
     * would never get to run and the wait loop would never end.
     */
    private void initialize(){
        try {
            // Parallel to PROMO_SPOTS; entries stay null for skipped spots and for atlases that
            // failed to load.
            TextureAtlas texturePacks[] = new TextureAtlas[PROMO_SPOTS.length];
            allTexturesLoaded  = false;
            // Atlas textures are created on the render thread, so loading is posted there through
            // postRunnable.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < PROMO_SPOTS.length; i++) {
                        PromoSpot spot = PROMO_SPOTS[i];
                        try {
                            // Spots with no animation, and transparent web views, draw no
                            // skeleton, so no atlas is loaded for them.
                            if (spot.animation != null && spot.adType != PromoSpot.AdType.TRANSPARENT_WEB_VIEW)
                                texturePacks[i] = new TextureAtlas(new FileHandle(spot.atlasFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set even when some atlases failed, so the skeleton pass still runs for the
                    // spots that did load.
                    allTexturesLoaded = true;
                }
            });

            // Polls every 500 ms until the render thread has run the runnable.
            while (!allTexturesLoaded)
                com.taltavik.riextensions.utilities.Utility.sleepThread(500);


            for (int i = 0; i < PROMO_SPOTS.length; i++) {
                PromoSpot spot = PROMO_SPOTS[i];
                switch (spot.adType)
                {
                    // Both of these ad types draw a skeleton, so both load one.
                    case PROMO_ANIM:
                    case WEB_VIEW:
                    {
                        try {
                            loadSkeletonAnimation(spot, texturePacks[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // A transparent web view needs only a non-empty promo URL to count as
                    // initialized.
                    case TRANSPARENT_WEB_VIEW: {
                        if (spot.promoUrl != null && !spot.promoUrl.equalsIgnoreCase(""))
                            spot.isInitialized = true;
                        break;
                    }
                }
            }
        }catch(Exception e){
            // In debug builds the stack trace is also kept in errorMessages.
            if(isDebug)errorMessages.add("SKELETON INITIALIZE EXCEPTION " + Arrays.toString(e.getStackTrace()));
            allTexturesLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Reads the skeleton from JSON or binary, depending on spot.skeletonType, scaled by
     * importScale. It stores the skeleton and a collision wrapper under spotID, replacing any
     * earlier entry, and then marks the spot initialized.
     */
    private   void loadSkeletonAnimation(PromoSpot spot,TextureAtlas packer){
        if(spot.animation == null) return;
        SkeletonData skeletonData;

        if(spot.skeletonType == PromoSpot.SkeletonType.JSON) {
            SkeletonJson json = new SkeletonJson(packer);
            json.setScale(spot.importScale);
            skeletonData = json.readSkeletonData(new FileHandle(spot.jsonFile));
        } else if(spot.skeletonType == PromoSpot.SkeletonType.BINARY){
            SkeletonBinary binary = new SkeletonBinary(packer);
            binary.setScale(spot.importScale);
            skeletonData = binary.readSkeletonData(new FileHandle(spot.skelFile));
        } else
            skeletonData = null;
        SpineSkeleton spineSkeleton = new SpineSkeleton(null, packer, skeletonData);
        // Routes this skeleton's animation events to animationEventOfSkeleton below.
        spineSkeleton.setListener(instance);
        spotSkeletons.put(spot.spotID,spineSkeleton);
        spotCollisionSpine.put(spot.spotID,new CollisionSpine(spineSkeleton.skeleton));
        spot.isInitialized = true;
    }

    /**
     * Called each frame from paint. It syncs the active spot with the current view and keeps the
     * skeleton placed and animated.
     */
    public  void update(){
        try {
            if (GameManager.currentView != null) {
                newSpot = GameManager.currentView.getPromoSpot();

                // The promo web view is shown only when the view has no GUI overlays and no
                // dynamic pack is showing.
                if (GameManager.currentView.guiViews.size() <= 0 && !(DynamicConfigClient.isAnyPackInShowingState())){
                    if(PromoAdView.instance != null){
                        PromoAdView.instance.unhide();
                    }
                } else {
                    if(PromoAdView.instance != null) {
                        PromoAdView.instance.hide();
                    }
                }
            }
            // -1 means the view has no promo. Any web ad this manager opened is closed.
            if (newSpot == -1) {
                currentSpot = newSpot;
                if(promoAdEventListener == this){
                    PromoAdView.instance.closeAd();
                }
                return;
            }

            // On a spot change, the previous ad is closed before onSpotChanged switches to the new
            // spot.
            if (newSpot != currentSpot) {
                if(promoAdEventListener == this){
                    PromoAdView.instance.closeAd();
                }
                onSpotChanged(newSpot);
                if (newSpot == -1)  return;
                if (spot != null && spot.isInitialized) {
                    try {
                        loadSpotAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a load failure the spot is marked uninitialized, so later frames
                        // skip positioning and painting for it.
                        spot.isInitialized = false;
                    }
                } else
                    return;
            }
            // Runs every frame: the spot transform is applied first, then the animation frame and
            // collision shapes advance.
            if(spot != null && spot.isInitialized) {
                updateAdPosition();
                updateAdView(posX, posY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls update first, so drawing uses this frame's spot. The skeleton is drawn for PROMO_ANIM
     * spots always, for WEB_VIEW spots only while the web view is SHOWING, and never for
     * TRANSPARENT_WEB_VIEW spots.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch){
        if (Game.disableAds) return;
        try {
            this.update();
            if (spot != null && spot.isInitialized && currentSpot != -1 && currentSkeleton != null) {
                switch (spot.adType){
                    case PROMO_ANIM: {
                        paintingSpine = true;
                        break;
                    }
                    case WEB_VIEW: {
                        if(PromoAdView.instance.currentState == PromoAdView.State.SHOWING)
                            paintingSpine = true;
                        else
                            paintingSpine = false;
                        break;
                    }
                    default:
                        paintingSpine = false;
                        break;
                }
                if(paintingSpine) SpineSkeleton.paint(polygonSpriteBatch, currentSkeleton.skeleton);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Advances the skeleton frame and then refreshes the collision shapes, so hit tests match the
     * pose being drawn.
     */
    private void updateAdView(float posX,float posY){
        switch(spot.adType){
            case PROMO_ANIM: {
                break;
            }
            case WEB_VIEW: {
                break;
            }
        }
        if(currentSkeleton!=null) {
            currentSkeleton.updateFrame();
            currentCollisionSpine.update();
        }
    }

    /**
     * Applies the spot's position, scale and rotation to the skeleton root, then turns bone world
     * positions into screen coordinates.
     */
    private void updateAdPosition(){
        if(currentSkeleton != null){
            currentSkeleton.skeleton.setPosition(spot.positionX, spot.positionY);
            currentSkeleton.skeleton.getRootBone().setScale(spot.scaleX, spot.scaleY);
            currentSkeleton.skeleton.getRootBone().setRotation(spot.rotation);
        }
        if(adBone != null) {
            // For example, a bone at world x 50 with positionX 100 and a width factor of 2 gives
            // posX (50 + 100) * 2 = 300.
            posX  = (adBone.getWorldX() + spot.positionX) * SCALE_FACTOR_WIDTH;
            posY =  (adBone.getWorldY() + spot.positionY) * SCALE_FACTOR_HEIGHT;
        }
        if(buttonBone != null) {
            // For example, a button bone at x 40 with positionX 100, buttonWidth 60 and a factor
            // of 2 gives (40 + 100 - 30) * 2 = 220.
            btnPOSX =  (buttonBone.getWorldX() + spot.positionX - spot.buttonWidth / 2) * SCALE_FACTOR_WIDTH;
            btnPOSY = (buttonBone.getWorldY() + spot.positionY - spot.buttonHeight / 2) * SCALE_FACTOR_HEIGHT;
        }
    }

    /**
     * Resets the per-spot flags, so an impression can fire again for the newly loaded spot, and
     * then picks up the cached skeleton and collision wrapper.
     */
    private void loadSpotAnimation(){
        urlActionPerformed = false;
        adClicked          = false;
        triggered          = false;

        currentSkeleton       = (SpineSkeleton)spotSkeletons.get(spot.spotID);
        currentCollisionSpine = (CollisionSpine)spotCollisionSpine.get(spot.spotID);
        switch(spot.adType){
            case PROMO_ANIM:{
                // Needs both the skeleton and the collision wrapper; if either is missing, no
                // animation is started.
                if(currentSkeleton != null && currentCollisionSpine != null) {
                    currentSkeleton.setAnimation(spot.animation, true);
                }
                break;
            }
            case WEB_VIEW: {
                if (currentSkeleton != null && currentCollisionSpine != null) {
                    loadPromoAd();
                }
                break;
            }
            case TRANSPARENT_WEB_VIEW:{
                loadPromoAd(spot.isNativeAd);
                break;
            }
        }
    }


    /**
     * Uses nativeUrl only when a native ad is requested, the native list is non-empty and either
     * native slot is downloaded. The native flag passed to loadPromoView is true whenever the
     * chosen URL equals nativeUrl.
     */
    private void  loadPromoAd(boolean isNativeAd){
        String url = spot.promoUrl;
        boolean isAnyNativeAdAvialable = (isNativeAd && nativeAdsList != null
                && nativeAdsList.size() > 0 && (AdManager.isDownloaded("nativeAd1") || AdManager.isDownloaded("nativeAd2")));
        if(isAnyNativeAdAvialable) {
            url = spot.nativeUrl;
        }
        setPromoAdEventListener(this);
        loadPromoView(url.equals(spot.nativeUrl),spot.spotID,url,this);
        // Starts fetching the next native ad after the view is requested.
        if(isNativeAd) {
            loadNativeAd();
        }
    }

    /**
     * Starts the spot animation and looks up the ad and button bones before loading the promo URL
     * as a non-native view. It returns early when ads are disabled.
     */
    private void  loadPromoAd() {
        if (Game.disableAds) return;
        currentSkeleton.setAnimation(spot.animation, true);
        adBone = currentSkeleton.skeleton.findBone(spot.adBone);
        if (spot.buttonBone != null)
            buttonBone = currentSkeleton.skeleton.findBone(spot.buttonBone);
        loadPromoView(false, spot.spotID, spot.promoUrl, this);
    }

    /**
     * Picks which native slot to download. An empty list gets nativeAd1; if nativeAd1 is already
     * downloaded, nativeAd2 is fetched; if only nativeAd2 is, nativeAd1 is fetched; in every other
     * case nativeAd1 is fetched. A null list skips the first test.
     */
    private void loadNativeAd(){
        if(nativeAdsList!=null && nativeAdsList.size() <1){
            AdManager.downloadAd("nativeAd1");
        } else if(AdManager.isDownloaded("nativeAd1")){
            AdManager.downloadAd("nativeAd2");
        } else if(AdManager.isDownloaded("nativeAd2")){
            AdManager.downloadAd("nativeAd1");
        } else if (!AdManager.isDownloading("nativeAd1") && !AdManager.isDownloading("nativeAd2")){
            AdManager.downloadAd("nativeAd1");
        } else {
            AdManager.downloadAd("nativeAd1");
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    /**
     * Looks up the JSON actions configured for the event name. "sound" entries do nothing here; an
     * impressionURL entry is reported at most once per loaded spot.
     */
    @Override
    public void animationEventOfSkeleton(int entryIndex, float trackTime, final String animEventName) {
        d("Animation Event : "+ animEventName);

        try {
            JSONArray array = animationEvents.get(animEventName);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                String eventType = obj.getString("type");
                if(eventType.equals("sound")){
                } else if(eventType.equalsIgnoreCase("impressionURL") && !urlActionPerformed){
                    urlActionPerformed = true;
                    // The impression is reported on a new thread, so the animation callback does
                    // not wait on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each field falls back to "unknown" if no spot is active when the
                            // thread runs.
                            String compaignName = "unknown";
                            String atlas = "unknown";
                            String spotName = "unknown";
                            if(spot != null){
                                atlas = spot.file_id;
                                compaignName = spot.animation;
                                spotName = spot.spotID;
                            }
                            PushMessageManager.impressionAction(obj,compaignName,atlas,spotName);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the spot indices, so the next update treats whatever spot the view reports as a
     * new one.
     */
    public static void dispose(){
        currentSpot = -1;
        newSpot = -1;
    }


    /**
     * Returns true when the tap hits the skeleton and is consumed. For PROMO_ANIM any hit counts
     * as a click; for WEB_VIEW a hit counts only while the skeleton is drawn and an ad bone was
     * found.
     */
    public boolean onPointerPressed(int x, int y){
        if (newSpot == -1 || spot == null ||  !spot.isInitialized || Game.disableAds || currentCollisionSpine == null)  return false;
        if(currentCollisionSpine.isCollisionWithPoint(x,y)) {
            switch (spot.adType){
                case PROMO_ANIM: {
                    onPromoClicked();
                    return true;
                }
                case WEB_VIEW : {
                    if(adBone != null && paintingSpine) {
                        Game.playClickSound();
                        onPromoAdPopUpClick(x,y);
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }
    /**
     * Closes the ad only while the spot's own animation is playing (compared by hash code) and the
     * hit result at the tap point contains spot.closeButton.
     */
    private void onPromoAdPopUpClick(float x, float y){
        if (currentSkeleton.currentAnimation == PlatformService.getHashCode(spot.animation) && currentCollisionSpine != null && currentCollisionSpine.getCollidedBoundingBox(x,y).contains(spot.closeButton)) {
            PromoAdView.instance.closeAd();
        }
    }

    public static void d(String msg){
        Debug.print("PromoAnimationClient >>> "+msg);
    }

    /**
     * Runs initialize on a new thread because it blocks while waiting for the render thread.
     */
    @Override
    public void onPromoInitialized() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.print("<<Promo>>All spots initialized");
                initialize();
            }
        }).start();
    }

    /**
     * Shows the view only for a URL matching the active spot's promo or native URL, ignoring case.
     * The native flag is true when the URL matches nativeUrl but not promoUrl. Position and size
     * are scaled, for example positionX 100 × 2 = 200.
     */
    @Override
    public void onPromoAdViewLoaded(String url) {
        try {
            if(spot!=null && (url.equalsIgnoreCase(spot.promoUrl)||url.equalsIgnoreCase(spot.nativeUrl))) {
                if (url.equalsIgnoreCase(spot.promoUrl)) {
                    showPromoView(false, spot.positionX * SCALE_FACTOR_WIDTH, spot.positionY * SCALE_FACTOR_HEIGHT, spot.adWidth * SCALE_FACTOR_WIDTH, spot.adHeight * SCALE_FACTOR_HEIGHT, spot.rotation);
                } else {
                    showPromoView(true, spot.positionX * SCALE_FACTOR_WIDTH, spot.positionY * SCALE_FACTOR_HEIGHT, spot.adWidth * SCALE_FACTOR_WIDTH, spot.adHeight * SCALE_FACTOR_HEIGHT, spot.rotation);
                }
                promoSelectorPoint = new Point();
                promoSelectorPoint.x=spot.positionX;
                promoSelectorPoint.y=spot.positionY;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
