/*
 * Shows a modal Spine popup over the gameplay when play needs an internet connection, with a retry
 * button and, when a remove-ads SKU is set, a remove-ads button. enter logs an impression, pauses
 * music and plays the entry animation. From then on animationStateComplete drives each step: taps
 * only start an animation, and the real work, such as closing the popup or starting a purchase,
 * runs when that animation finishes. Both close paths resume music and call
 * ViewGameplay.setScreen(null), one after a successful retry and one after the exit animation,
 * which updateScreen starts once ads are disabled.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TaskCompletionListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {
    public static final int ENTRY_ANIM = PlatformService.getHashCode("entry");
    public static final int EXIT_ANIM = PlatformService.getHashCode("exit");
    public static final int IDLE_ANIM = PlatformService.getHashCode("idle");
    public static final int TRY_AGAIN_CLICK1 = PlatformService.getHashCode("tryAgainClick1");
    public static final int TRY_AGAIN_CLICK2 = PlatformService.getHashCode("tryAgainClick2");
    public static final int NO_AD_CLICK = PlatformService.getHashCode("noAdClick");

    public Timer timer =  new Timer(2f);
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone tryAgainBone,noAdBone;
    public boolean busy;
    public String textKey;

    public ScreenNoInternet(int id, GameView gv) {
        super(id, gv);
        this.name = "ScreenNoInternet";
        // Scale comes from the "quitScreenScale" config entry, default "1.0"; a non-numeric value
        // makes Float.parseFloat throw and the screen fails to build.
        SkeletonResources sr = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat(BitmapCacher.config.get("quitScreenScale", "1.0")));
        skeleton = new SpineSkeleton(this, sr);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.setAnimation(ENTRY_ANIM, false);
        timer.activate();
        SoundManager.initialize();

        // Both bones are looked up once here; updateScreen moves them when no remove-ads SKU
        // exists.
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    /**
     * Static helpers used by the anonymous callback in pointerReleased to reach this screen's
     * skeleton, click ID and busy flag.
     */
    public static SpineSkeleton getSkeleton(ScreenNoInternet screen) {
        return screen.skeleton;
    }

    public static int getTryAgainClickId() {
        return TRY_AGAIN_CLICK1;
    }

    /**
     * Returns the value it stored, not the previous one.
     */
    public static boolean setBusy(ScreenNoInternet screen, boolean busy) {
        screen.busy = busy;
        return busy;
    }

    @Override
    public void exit() {

    }

    public void onExit() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void updateScreen() {
        // Once ads are off, the popup plays its exit animation, and animationStateComplete closes
        // the screen when it ends; the check stops it restarting every frame.
        if (AdManager.isInterstitialAdDisabled() || Game.disableAds) {
            if(skeleton.currentAnimation != EXIT_ANIM){
                skeleton.setAnimation(EXIT_ANIM,false);
            }
        }
        skeleton.updateFrame();
        collision.update();
        // A null, empty or "NA" SKU means nothing can be sold, so the remove-ads bone is moved far
        // off screen and the retry bone's x is set to 0.
        if(OfflineLevelWallet.removeAdsSku == null
                || OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA")
                || OfflineLevelWallet.removeAdsSku.equals("") ) {
            noAdBone.setPosition(-99999, 9999999f);
            tryAgainBone.setX(0);
        }
        // textKey is chosen in enter: "text2" when an ad blocker is active, otherwise "text".
        skeleton.skeleton.setAttachment("text", textKey);
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void enter() {
        trackForcedPopupImpression();
        MusicManager.pauseMusic();
        skeleton.setAnimation(ENTRY_ANIM, false);
        //show normal text
        textKey = "text";
        // The ad blocker check is read once per entry, so the text stays the same until the screen
        // is entered again.
        if(OfflineLevelWallet.isAdBlockerActive()) {
            //show ad blocker text
            textKey = "text2";
        }
    }

    /**
     * Any exception, such as a failed level lookup, is swallowed so analytics cannot stop the
     * popup from opening.
     */
    public final void trackForcedPopupImpression() {
        try {
            DictionaryKeyValue event = new DictionaryKeyValue<>();
            event.put("level", LevelInfo.getCurrentLevel().getName());
            event.put("unlockedLevel", "" + LevelInfo.getLastLevelUnlockedId());
            event.put("isAdBlockerDetected",""+OfflineLevelWallet.isAdBlockerActive());
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", event, false);
        }catch (Exception e) {

        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void keyPressed(int pointerId) {

    }

    @Override
    public void keyReleased(int pointerId) {

    }

    @Override
    public void keyRepeated(int pointerId) {

    }

    @Override
    public void initScreen() {

    }

    @Override
    public void handleSwipe(int swipeCode, int swipeTime) {

    }

    @Override
    public void userInputReceived(String value) {

    }

    @Override
    public void paintScreen(PolygonSpriteBatch spriteBatch) {
        // Gameplay is drawn underneath so the popup appears over the frozen game.
        ViewGameplay.getInstance().paintGamePlay(spriteBatch);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch spriteBatch) {
        // The dark overlay starts at -20% and spans 140% of each screen dimension, leaving a 20%
        // margin beyond every edge.
        Bitmap.fillColor(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.paint(spriteBatch, skeleton.skeleton);
    }

    @Override
    public void mouseMoved(int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // While a connection check is running, all taps are ignored until the callback clears
        // busy.
        if(busy) return;
        String collisionName = collision.getCollidedBoundingBox(x, y);
        if (collisionName.equals("tryAgain_box")) {
            // TRY_AGAIN_CLICK2 is the pressed look while waiting; only a successful check switches
            // to TRY_AGAIN_CLICK1, whose completion closes the popup.
            if (skeleton.currentAnimation != TRY_AGAIN_CLICK2) skeleton.setAnimation(TRY_AGAIN_CLICK2, false);
            if(busy) return;
            busy = true;
            GameGDX.instance.platformUtilities.checkInternetConnection(new TaskCompletionListener() {
                @Override
                public void onTaskCompleted(Object result, boolean status) {
                  // The callback can arrive off the render thread, so the animation change and
                  // busy reset are posted to it with Gdx.app.postRunnable.
                  Gdx.app.postRunnable(new Runnable() {
                      @Override
                      public void run() {
                          // On failure nothing switches, so TRY_AGAIN_CLICK2 finishes and the
                          // popup returns to idle for another try.
                          if(status && getSkeleton(ScreenNoInternet.this).currentAnimation != getTryAgainClickId()) {
                              getSkeleton(ScreenNoInternet.this).setAnimation(getTryAgainClickId(), false);
                          }
                          setBusy(ScreenNoInternet.this, false);
                      }
                  });
                }
            });

        } else if(collisionName.equals("noAd_box")) {
            // The purchase starts only when this animation completes, not on the tap.
            if(skeleton.currentAnimation != NO_AD_CLICK) skeleton.setAnimation(NO_AD_CLICK,false);

        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }


    @Override
    public void userSelectionReceived(int dialogId, int buttonIndex, String[] buttons) {
    }

    @Override
    public void animationStateComplete(int animID) {
        // Entry leads into a looping idle animation that stays until the next tap or exit.
        if (animID == ENTRY_ANIM) {
            skeleton.setAnimation(IDLE_ANIM, true);
        } else if (animID == TRY_AGAIN_CLICK1) {
            // The ad blocker state is checked again before the popup closes, after a successful
            // connection check.
            MusicManager.resumeMusic();
            OfflineLevelWallet.checkAdBlocker();
            ViewGameplay.setScreen(null);
            skeleton.setAnimation(EXIT_ANIM, false);
        } else if (animID == TRY_AGAIN_CLICK2) {
            skeleton.setAnimation(IDLE_ANIM, true);
        } else if (animID == NO_AD_CLICK) {
            skeleton.setAnimation(IDLE_ANIM, true);
            // A purchase is not attempted offline; message box ID 1010 tells the player to
            // reconnect.
            if(!Utility.isInternetConnected()) {
                IAP.showMessageBox(1010,"Failed","Purchase Failed, Please connect to the internet and try again",new String [] {"OK"},null,null);
            } else {
                // Falls back to "remove_ads" when the remote SKU JSON is missing, malformed or
                // lacks "remove_ads_sku", since any exception is ignored.
                String adRemovalID = "remove_ads";
                try {
                JSONObject sIdJson = new JSONObject(RemoteConfigManager.getValue(ExtensionConstants.SKU_IDS_KEY));
                    adRemovalID = sIdJson.getString("remove_ads_sku");
                }catch (Exception e) {

                }
                IAPManager.purchase(adRemovalID, new IAPPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(String PID) {
                        // Only success is handled here; a failed purchase leaves the popup idle.
                        Game.removeAds();
                    }
                },false);
            }
        } else if (animID == EXIT_ANIM) {
            MusicManager.resumeMusic();
            ViewGameplay.setScreen(null);
        }
    }


    public void onEvent(String collisionID) {

    }

}
