/*
 * Boots and coordinates the game. startGame loads fonts, registers a single Game object as the
 * remote-config and ad listener, and picks the first view, while initGameRelatedStorage loads
 * stored player, shop and ad state. View switches go through changeViewFromUpdate, which tears
 * down the current view and either calls changeView2 at once or shows an interstitial first. In
 * that case it leaves the target ID in a static field that onReturnFromAdEvent later resumes.
 * Rewarded ads flow from showAd through the AdManager callbacks, which hand the reward to the
 * stored listener and reward type, and most state is static and shared with background threads
 * that run checksum checks, ad toggling and sign-in.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.ViewLevelSelectDebug;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One object is created in startGame, kept in instance and used for both remote-config and ad
 * callbacks, so the instance field playSoundForReward is shared between onRewardUserEvent and
 * onReturnFromAdEvent. Nearly everything else lives in static fields read across the game.
 */
public class Game extends Thread implements AdManagerEvents, RemoteConfig.RemoteConfigListener {


	public static final int DOUBLE_FRUITS_ON_WATCH_AD = 1;
	public static final int REVIVE_ON_WATCH_AD = 2;
	public final static String VIDEO_1 = "video1";
	public final static String VIDEO_2 = "video2";
	public final static String VIDEO_3 = "video3";
	/**
	 * When false, startGame also calls Debug.initialize. When true, initGameRelatedStorage may
	 * enable interstitials and onRemoteConfigInitialized accepts the remote levelInfo JSON.
	 */
	public static boolean isPublishBuild = true; // if false. it will be test build
	public static boolean consumeAll = false;
	public static boolean isFireTvBuild = false;
	static boolean sharingLink = false;
	public static boolean isShowingAd = false;
	/**
	 * Both onRemoteConfigInitialized and onRemoteConfigFetchFailed set this, so it marks that a
	 * fetch attempt finished, not that any values were applied.
	 */
	public static boolean isRemoteConfigFetched;

	//Debugging
	public static boolean printFoodGeneration = false;

	//Android - Steam specific stuff
	public static boolean isGPGSConnectThreadRunning = false;
	public static boolean isSteamInitialized = false;
	public static boolean isSteamBuild = false;
	/**
	 * When set, startGame also turns on isPremium, and changeView2 sends shop IDs 515, 517 and 518
	 * to 519.
	 */
	public static boolean isPaid = false;
	/**
	 * Makes showAd return without showing anything or calling a listener, and together with isPaid
	 * forces disableAds on in initGameRelatedStorage.
	 */
	public static boolean isPremium = false;
	public static boolean isUltraPremium = false;
	/**
	 * Overwritten from the remote key of the same name when it parses as an integer.
	 */
	public static int SHOW_REMOVE_ADS_BUTTON_THRESHOLD = 10;
	public static int LVL_CLR_PLAYER = 4;
	public static GameFont font;//fonts used in game
	public static GameFont font1;
	public static GameFont font2;
	public static GameFont font3;
	public static GameFont font4;
	public static GameFont fontLevelClear;
	public static GameFont fontUpgrade;
	public static GameFont brownFontFont;

	/**
	 * A fixed pool of two threads, created anew each time initGame runs.
	 */
	public static ExecutorService loadingExecutor;
	public static Bitmap loadingBG;
	/**
	 * Written by the background thread in getServerResponseForChecksumVerification and read on the
	 * render thread inside the runnable it posts; reset to null at the start of each call.
	 */
	public static String checksumResponse;

	public static boolean hasDynamicShopScreen = false;
	public static boolean clearIAP;
	/**
	 * Set by showAd only once an ad is really attempted, and passed to
	 * PlayerProfile.rewardOnAdReturn in onRewardUserEvent.
	 */
	public static String rewardTypeAfterAd;
	/**
	 * Reset to -1 when a video is skipped or an ad download fails.
	 */
	public static int rewardOnAd = -1;
	/**
	 * True after an in-app purchase, for premium or paid builds, or after removeAds or
	 * removeAdsJustForSession. It suppresses interstitials in changeViewFromUpdate and the ad
	 * prefetch in initGameRelatedStorage.
	 */
	public static boolean disableAds;
	public static float SLOW_MO_MULTIPlIER = 1;
	public static int lastView;
	public static String rateMeRemoteConfig = "10-any";
	/**
	 * Set when an interstitial is shown on leaving gameplay for view 532 or 505.
	 */
	public static boolean isEndAd;
	public static boolean isEndAdShown;
	public static float MASTER_VOLUME = 1.0f;
	public static final float GLOBAL_MUSIC_VOLUME = 0.4f;
	/**
	 * Listener for the current rewarded ad. Replaced by each showAd call that gets past the
	 * premium check, and cleared after a reward is granted.
	 */
	public static AdEventListener adEventListener;
	public static boolean showWatchAdOnGameOver = true;
	/**
	 * Replaced from the remote keys minRandomLevel and maxRandomLevel.
	 */
	public static int minRandomLevelIndex = 20;
	public static int maxRandomLevelIndex = 45;
	public static JSONObject playerHPJSON;
	public static JSONObject saveMeJSON;
	/**
	 * Replaced from the remote key Constants.DELETE_OLD_LEVELS just before LevelInfo.deleteMaps
	 * runs.
	 */
	public static int noOfLevelsToKeepAfterDeleting = 2;
	/**
	 * Read from remote config in its own try block, so a bad value keeps this default without
	 * affecting the other keys.
	 */
	public static float restrictNumberOfCustomersToLoadBelowRamSize = 5f;
	public static boolean isCountryIndia;
	public static int totalCoins = 300;
	public static GameFont newAreaFont;
	public static boolean isPaused = false;
	public static float regularCurrencyMultiplier = 0.2f;
	public static float goldMoneyMultiplier = 100;
	public static float realMoneyMultiplier = 10000f;
	static boolean startViewMenu = true;
	public static GameView currentViewBeingConstructed;
	public static GameFont brownFont;
	public static GameFont goldenFont;
	public static GameFont boxGoldenNumberFont;
	public static GameFont gameplayFont;
	public static GameFont goldenNumberFont;
	public static GameFont levelFont;
	public static GameFont redFont;
	public static GameFont whiteFont;
	/**
	 * If either this or interstitialLevel is -1, checkInterstitialThreshold allows interstitials
	 * for every level.
	 */
	private static int interstitialArea = -1;
	/**
	 * Mission threshold paired with interstitialArea; setInterstitialThreshold parses both from
	 * the remote interstitialThresh value.
	 */
	private static int interstitialLevel = -1;
	public static GameFont yellowFont;
	public static GameFont whiteFontMetaLoop;
	/**
	 * Makes view 505 open ViewLevelSelectDebug instead of ViewLevelSelect.
	 */
	public static boolean useLevelSelectDebug;
	public static int Last_Entered_Time_Notification_Id_24h = 10010;
	public static int Last_Entered_Time_Notification_Id_48h = 10011;
	public static int Last_Entered_Time_Notification_Id_72h = 10111;
	public static boolean loadParticleEffects = false;
	public static boolean loadParticleEffects_inBackground;
	public static int afterAdScreen = 50;
	public static boolean UNLOCK_ALL_LEVELS = false;
	/**
	 * Set by onRewardUserEvent and consumed by onReturnFromAdEvent on the same listener object, so
	 * the reward sound plays once, after the ad closes.
	 */
	public boolean playSoundForReward;
	/**
	 * the ID of next View to be switched to after ad has returned
	 */
	private static int viewIDAfterAdReturn = -1;
	/**
	 * instance of Game itself
	 */
	private static Game instance;
	/**
	 * whether the player ID is shown
	 */
	public static boolean showPlayerID = true;
	public static boolean waitingForFBReturn = false;

	public static boolean windowHasFocus;
	public static boolean autoNextLevel;
	public static boolean showAdOnLevelClear;
	public static boolean carryForwardPowerUp = true;
	public static boolean customerSkipEntryWalk = true;
	public static boolean customerAutoOrder = true;
	public static boolean customerAutoSit = false;

	/**
	 * Checks each preloaded bundle's stored entry against checksums from the server and drops
	 * mismatching entries from AssetsBundleManager.dict_preloadedBundles. Nothing happens when no
	 * bundle list is stored or the extraction folder is missing. Otherwise the request runs on a
	 * new thread and the comparison is posted to the render thread.
	 */
	public static void getServerResponseForChecksumVerification() {
		checksumResponse = null;
		String json = Storage.readData("preloaded_assets_bundles", null);
		if (json == null || !Gdx.files.local("assets_bundles_extracted").exists()) return;

		String sArr[] = Utility.split(json, "\\|"); // All Bundle Names with version number
		String fullNamesLst = "";
		if (sArr.length > 0) {
			// Each stored entry is "name,version". Only the name is kept, ".zip" is appended and
			// entries are joined by "|", so stored "a,3|b,1" becomes "a.zip|b.zip".
			for (int i = 0; i < sArr.length; i++) {
				String bNameAndVersionNumber[] = Utility.split(sArr[i], ",");

				// The last entry gets no trailing separator.
				if (i != sArr.length - 1)
					fullNamesLst += bNameAndVersionNumber[0] + ".zip" + "|"; // bundle name with extension
				else
					fullNamesLst += bNameAndVersionNumber[0] + ".zip";
			}
		}
		// An effectively final copy, so the anonymous Runnable can capture the list.
		String finalLst = fullNamesLst;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Off desktop, the request parameters come from the platform helper; desktop sends
				// a fixed package name and version.
				String params = (Gdx.app.getType() != Application.ApplicationType.Desktop) ? com.taltavik.riextensions.utilities.Utility.getParametersAsString(com.taltavik.riextensions.utilities.Utility.getRequestParametersNonBlocking()) : "&packageName=com.taltavik.cookingrestaurant&appVersion=0";

				params += "&bundleName=" + finalLst; // All bundle names separated by "|"

				// Response is the comma separated checksums of the bundles
				checksumResponse = PlatformService.getStringResponseFromServer("https://assets.example/RemoteAssets/getAssetBundle.php", params + "&initialize=true");

				// Verification Process
				String bNames_NEW = Storage.readData("preloaded_assets_bundles", null);
				// Storage is read again on this thread, so the names compared below are the ones
				// stored when the response arrives. The same two existence checks as at the start
				// are repeated.
				if (bNames_NEW != null && Gdx.files.local("assets_bundles_extracted").exists()) {
					String sArr_NEW[] = Utility.split(bNames_NEW, "|", new ArrayList());
					// Positions line up with the response: the i-th name is compared with the i-th
					// comma-separated checksum.
					String nameOfBundles[] = new String[sArr_NEW.length];
					if (sArr_NEW.length > 0) {
						for (int i = 0; i < sArr_NEW.length; i++) {
							String bNameAndVersionNumber[] = Utility.split(sArr_NEW[i], ",", new ArrayList());
							nameOfBundles[i] = bNameAndVersionNumber[0];
						}
					}
					final String[] finalName = nameOfBundles;
					// The comparison and removals run later on the libGDX render thread via
					// postRunnable, not on this network thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Skips the check for a null, empty or "null" response and for the
							// literal reply "Bundle Name not defined".
							if (checksumResponse != null && !checksumResponse.equalsIgnoreCase("Bundle Name not defined") && !checksumResponse.equalsIgnoreCase("") && !checksumResponse.equalsIgnoreCase("null")) {
								checksumResponse = checksumResponse.trim();
								String checkSumArr[] = Utility.split(checksumResponse, ",");
								for (int i = 0; i < finalName.length; i++) {
									// Only names already in the dictionary are checked; names
									// absent from it are ignored.
									if (AssetsBundleManager.dict_preloadedBundles.containsKey(finalName[i])) {
										// If the server returned fewer checksums than there are
										// names, the missing checksum is an empty string. That
										// entry is then removed unless its stored value is also
										// empty.
										String CRCFromAPI = (i < checkSumArr.length) ? checkSumArr[i] : "";
										if (!AssetsBundleManager.dict_preloadedBundles.get(finalName[i]).equals(CRCFromAPI)) {
											// Delete that specific Bundle
											AssetsBundleManager.dict_preloadedBundles.remove(finalName[i]);
										}
									}
								}

							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Resets per-launch ad and volume state, puts input in GUI mode, and loads shared item data
	 * and dialog assets. startGame calls it after the fonts load and before the first view is
	 * chosen.
	 */
	public static void initGame() {
		showAdOnLevelClear = false;
		// Each call creates a new two-thread pool and replaces the reference.
		loadingExecutor = Executors.newFixedThreadPool(2);

		InputToGameMapper.setGUIMode(true);
		ItemBuilder._initStatic();
		GuiViewAssetCacher.loadDialogBoxAssets();
		isShowingAd = false;
		MASTER_VOLUME = 1.0f;
		adEventListener = null;

	}

	/**
	 * Initialize all the storage related data and GlobalClasses...
	 */
	public static void initGameRelatedStorage() {
		// Starts the background checksum check first. It returns at once, and its result arrives
		// later on the render thread.
		getServerResponseForChecksumVerification();
		PlatformService.getCurrentDataInYYYY_MM_DD_Format();
		AchievementsStorageClass.onGameLaunch();
		PlayerRankInfo.onGameLaunch();
		IAPManager.init();
		InformationCenter.onGameLaunch();
		PlayerProfile.onGameLaunch();

		InformationCenter.unlockAllItemsTillPlayerRank();
		GunSlotAndEquip.init();
		PlayerProfile.claimFirstRank();

		StoreConstants.init();
		PlayerWallet.onGameLaunch();
		PlayerInventory.onGameLaunch();
		StackOfViewsEntered.init();
		GunSlotAndEquip.onGameLaunch();
		StaminaRecharger.onGameLaunch();
		SkillsTracker.onGameLaunch();
		CommonLootCrateBuilder.onGameLaunch();
		RareLootCrateBuilder.onGameLaunch();
		CollisionManager.init();
		LevelInfo.initNormal(1);
		ItemBuilder.initAndReadBuildingQueue();


		// Read after IAPManager.init above. Premium and paid builds then force ads off regardless
		// of purchases.
		disableAds = IAPManager.isIAPDone(); //Check if IAP was done. If its done disable the ads.
		if (Game.isPremium || Game.isPaid) {
			disableAds = true;
		}

		// Interstitial toggling and the subscription revoke check run on a separate thread, so
		// they may finish after this method returns. Interstitials are enabled only when ads are
		// not disabled and the build is a publish build.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (disableAds == false && isPublishBuild) {
					AdManager.enableInterstitialAd();
				} else {
					AdManager.disableInterstitialAd();
				}

				SubscriptionPurchaseManager.checkForRevokeAndFullFillNonConsumables();
			}
		}).start();



		Debug.print("disable Ads:" + disableAds, (short) 1);
		// This prefetch depends on disableAds only, not on isPublishBuild, unlike the interstitial
		// toggle above.
		if (disableAds == false) {
			AdManager.downloadAd("start");
			AdManager.downloadAd("nativeAd1");
		}
		PlayerDataManager.init();
	}

	/**
	 * True when any of the three rewarded video slots is downloaded; showAd itself plays only
	 * VIDEO_1 or VIDEO_2.
	 */
	public static boolean isVideoAdAvailable() {
		return AdManager.isDownloaded(VIDEO_1) || AdManager.isDownloaded(VIDEO_2) || AdManager.isDownloaded(VIDEO_3);
	}

	/**
	 * initializes all values needed for program to run..
	 */
	public static void startGame() {
		LowEndDeviceConfigManager.init();
		// Creates the single Game object and registers it as the remote-config listener. The same
		// object is set as the AdManager listener further down, so instance must be assigned here
		// first.
		RemoteConfig.initialize(instance = new Game());

		// A paid build is treated as premium, which makes showAd do nothing, and the gold symbol
		// is blanked.
		if (isPaid) {
			GameFont.SYMBOL_GOLD = "";
			isPremium = true;
		}

		ListsToDisposeLists.shouldStartForceDisposal = false;
		Selector.initialize();
		if (!isPublishBuild) {
			Debug.initialize();
		}
		// All fonts share one try block. An IOException leaves the failing font and every font
		// after it in this list null.
		try {
			font = new GameFont("fonts/fonts");
			font1 = new GameFont("fonts/1/fonts");
			font2 = new GameFont("fonts/2/fonts");
			font3 = new GameFont("fonts/3/fonts");
			font4 = new GameFont("fonts/4/fonts");
			fontLevelClear = new GameFont("fonts/levelClear/fonts");
			fontUpgrade = new GameFont("fonts/upgrade/fonts");
			goldenFont = new GameFont("fonts/goldenFont/fonts");
			boxGoldenNumberFont = new GameFont("fonts/newGUI/boxGoldenNumber/fonts");
			brownFontFont = new GameFont("fonts/newGUI/brownFont/fonts");
			gameplayFont = new GameFont("fonts/newGUI/gameplayFont/fonts");
			goldenNumberFont = new GameFont("fonts/newGUI/goldenNumber/fonts");
			levelFont = new GameFont("fonts/newGUI/levelFont/fonts");
			redFont = new GameFont("fonts/newGUI/redFont/fonts");
			whiteFont = new GameFont("fonts/newGUI/whiteFont/fonts");
			brownFont = new GameFont("fonts/brownFont/fonts");
			newAreaFont = new GameFont("fonts/newAreaFont/fonts");
			whiteFontMetaLoop = new GameFont("fonts/whiteFontMetaLoop/fonts");
			yellowFont = new GameFont("fonts/yellowFont/fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Debug.currentFilter = 231;
		initGame();
		//show the starting view.. from where the game starts
		GameManager.currentView = GameStart.getStartingView();

		AdManager.setListener(instance);//initialize the ad listener.
		// "video1" is the same key as VIDEO_1; it is prefetched so the first showAd call can find
		// it.
		AdManager.downloadAd("video1");
		// Off desktop, a stored anrCrashed value other than the default "na" is removed and then
		// logged once as an analytics event carrying that stored time, so it is not reported
		// again.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			String temp = com.taltavik.riextensions.utilities.Utility.readData("anrCrashed", "na");
			if (!temp.equals("na")) {
				com.taltavik.riextensions.utilities.Utility.removeData("anrCrashed");
				DictionaryKeyValue dict = new DictionaryKeyValue();
				dict.put("crash_time", temp);
				AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", dict, false);
			}
		}
	}

	//Encrypt
	public static String encrypt(String str) {

		ArrayList s = new ArrayList();

		// Every character is shifted up by 131 and written inside quotes joined by plus signs. For
		// "ab" the loop builds a quote, shifted a, quote-plus-quote, shifted b, quote-plus-quote.
		// The substring below then drops the trailing plus and quote.
		String soum = "\"";
		for (int i = 0; i < str.length(); i++) {
			// The cast to char keeps the sum in 16 bits, so characters above 65535 minus 131 wrap
			// around.
			s.addElement((char) ((char) str.charAt(i) + 131));
			soum += (char) ((char) str.charAt(i) + 131) + "\"+\"";

		}
		// The input must be non-empty. Otherwise soum is a single quote, the end index becomes -1
		// and substring throws.
		soum = soum.substring(0, soum.length() - 2);

		return soum;

	}

	/**
	 * Only records the target. It shows the spinner, pushes the from/to pair onto
	 * StackOfViewsEntered and asks the current view to switch via setViewToSet; the replacement
	 * happens elsewhere. GameManager.currentView must not be null.
	 */
	public static void changeView(int view) {
		PlatformService.showProgressSpinner(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
		StackOfViewsEntered.push(GameManager.currentView.ID, view);
		GameManager.currentView.setViewToSet(view);
	}

	//Change view, showing an interstitial ad first where one is due
	public static void changeViewFromUpdate(int view) {
		// The current view is detached before deallocation, so GameManager.currentView stays null
		// until changeView2 or the post-ad path assigns a new one.
		GameView temp = GameManager.currentView;
		GameManager.currentView = null;
		ListsToDisposeLists.forceRemoveAllPixmaps();
		temp.deallocate();


        SoundManager.removeAll();
		// Stored statically because, when an interstitial is shown, onReturnFromAdEvent finishes
		// the switch later instead of this method.
		viewIDAfterAdReturn = view;


		// A false result means the current episode-1 level is below the remote threshold, so the
		// view changes at once with no ad.
		if (checkInterstitialThreshold() == false) {
			changeView2(viewIDAfterAdReturn);
		} else if ((temp instanceof ViewGameplay) && (view == 532 || view == 505)) {
			if (disableAds == false && AdManager.isDownloaded("start")) {

				isEndAd = true;
				AdManager.showAd("start");
				AdManager.downloadAd("start");
			} else if (disableAds == false && AdManager.isDownloaded("middle")) {
				isEndAd = true;
				AdManager.showAd("middle");
				AdManager.downloadAd("start");
			} else {
				changeView2(viewIDAfterAdReturn);
			}
		} else if (view == 500) {
			if (disableAds == false && AdManager.isDownloaded("start")) {
				AdManager.showAd("start");
				AdManager.downloadAd("middle");
				AdManager.downloadAd("end");
			} else if (disableAds == false && AdManager.isDownloaded("middle")) {
				AdManager.showAd("middle");
				AdManager.downloadAd("middle");
				AdManager.downloadAd("end");
			} else if (disableAds == false && !AdManager.isDownloading("start") && !AdManager.isDownloading("middle") && !AdManager.isDownloaded("middle")) {
				AdManager.downloadAd("middle");
				changeView2(viewIDAfterAdReturn);
			} else {

				changeView2(viewIDAfterAdReturn);

			}
		} else {
			changeView2(viewIDAfterAdReturn);
		}
	}

	/**
	 * used to switch the View to the current View
	 *
	 * @param v ID of the View to switch to
	 */
	public static void changeView2(int v) {

		// The gameplay attempt counter resets whenever the target is anything other than 500.
		if (v != 500) {
			ViewGameplay.levelStartedAttempt = 1;
		}
		// loadingViewID records the requested ID even when no case below matches. In that case
		// currentView is left as it was, which is null when called from changeViewFromUpdate.
		GameManager.loadingViewID = v;


		switch (v) {

			case 506:
				// 506 opens the story view for the selected level, or level select when no current
				// level exists.
				if (LevelInfo.getCurrentLevel() == null) {
					GameManager.currentView = new ViewLevelSelect();
				} else {
					GameManager.currentView = ViewStory.getViewFromSelectedLevel();
				}
				break;


			case 516: {
				GameManager.currentView = new ViewSplash();
				break;
			}
			case 508: {
				GameManager.currentView = new ViewMenu();
				break;
			}


			case 500:
				GameManager.currentView = new ViewGameplay();
				break;

			case 999:
				GameManager.currentView = new ViewDownloader();
				break;

			case 509:
				GameManager.currentView = new ViewCharacterSelect();
				break;

			case 540:
				GameManager.currentView = new ViewTitle();
				break;

			case 502:
				GameManager.currentView = new ViewCredits();
				break;

			case 504:
				GameManager.currentView = new ViewHelp();
				break;


			case 505:
				if (useLevelSelectDebug) {
					GameManager.currentView = new ViewLevelSelectDebug();
				} else {
					GameManager.currentView = new ViewLevelSelect();
				}
				break;

			// Paid builds always open the shop as 519 for 515, 517 and 518; otherwise the shop
			// gets the requested ID.
			case 515:
				if (Game.isPaid) {
					GameManager.currentView = new ViewShop(519);
				} else {
					GameManager.currentView = new ViewShop(v);
				}
				break;

			case 517:
				if (Game.isPaid) {
					GameManager.currentView = new ViewShop(519);
				} else {
					GameManager.currentView = new ViewShop(v);
				}
				break;


			case 518:
				if (Game.isPaid) {
					GameManager.currentView = new ViewShop(519);
				} else {
					GameManager.currentView = new ViewShop(v);
				}
				break;

			case 519:
				GameManager.currentView = new ViewShop(519);
				break;


			case 9999:
				GameManager.currentView = new ViewTest();
				break;

			case 525:
				GameManager.currentView = new ViewOpenCrate();
				break;

			case 514:
				// The static flag is already set when ViewSurvival is constructed.
				ViewSurvival.isViewSurvival = true;
				GameManager.currentView = new ViewSurvival();
				break;
			case 524:
				GameManager.currentView = new ViewGunTry();
				break;

			case 531:
				GameManager.currentView = new ViewLeaderBoard();
				break;

			case 530:
				GameManager.currentView = new HtmlSupportView();
				break;

			case 523:
				GameManager.currentView = new ViewControlsMapping();
				break;

			case 532:
				GameManager.currentView = new ViewMetaLoop();
				break;

			// The four IDs 526 to 529 all open ViewCrateSelect, which receives the ID.
			case 526:
			case 527:
			case 528:
			case 529:
				GameManager.currentView = new ViewCrateSelect(v);
				break;


		}
		// The splash view (516) keeps the spinner showing. Every other ID hides it, including IDs
		// with no case.
		if (v != 516)
			GameGDX.instance.platformUtilities.hideProgressSpinner();
	}

	public static void playClickSound() {
		// Sound 157 is handed to the platform's sound runnable queue instead of playing on the
		// calling thread.
		GameGDX.postSoundRunnable(new Runnable() {
			@Override
			public void run() {
				SoundManager.play(157, false);
			}
		});

	}

	/**
	 * shows a rewarded video ad
	 *
	 * @param rewardTypeAfterAd reward to give once the ad is watched
	 */
	public static void showAd(String rewardTypeAfterAd, String place) {
		// Passes a null listener, so only the reward type is applied when the ad rewards.
		showAd(rewardTypeAfterAd, null, place);// there is no callback. it is just for the info.

	}

	/**
	 * shows a rewarded video ad
	 *
	 * @param rewardTypeAfterAd reward to give once the ad is watched
	 * @param adEventListener   to know when the event start and end ...
	 */
	public static void showAd(String rewardTypeAfterAd, AdEventListener adEventListener, String place) {

		// Premium players get nothing: no ad, no listener call, and adEventListener is left
		// unchanged.
		if (isPremium) {
			return;
		}
		Game.adEventListener = adEventListener;
		// On desktop the listener is rewarded at once. rewardTypeAfterAd is not set, so
		// PlayerProfile grants nothing on this path.
		if (PlatformService.isDestop()) {
			if (Game.adEventListener != null) {
				Game.adEventListener.rewardUserEvent();
			}
			return;
		}
		// Without internet the listener hears noInternetEvent and stays stored in adEventListener.
		if (!isInternetConnected()) {
			if (Game.adEventListener != null) {
				Game.adEventListener.noInternetEvent();
			}
			Debug.print("NO INTERNET SO LISTNER SET TO NULL");
			PlatformService.showMessageBox("No Internet Connection.", "Please Connect to Internet");
			return;
		}
		// Saved only after the checks above, so an early return leaves the previous value in
		// place.
		Game.rewardTypeAfterAd = rewardTypeAfterAd;
		// An analytics failure is caught, so the ad is still attempted.
		try {
			DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
			dictionaryKeyValue.put("place", "" + place);
			AnalyticsManager.logEvent("rewarded_ad", dictionaryKeyValue, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// VIDEO_1 is preferred. Whichever slot is shown, the other slot is requested for next
		// time.
		if (AdManager.isDownloaded(VIDEO_1)) {
			Debug.print("//**  Showing video1 for reward = " + rewardTypeAfterAd);
			AdManager.showAd(VIDEO_1);
			AdManager.downloadAd(VIDEO_2);
		} else if (AdManager.isDownloaded(VIDEO_2)) {
			Debug.print("//** Showing video2");
			AdManager.showAd(VIDEO_2);
			AdManager.downloadAd(VIDEO_1);
		} else {
			Debug.print("NO VIDEO DOWNLOAD");
			AdManager.downloadAd(VIDEO_1);
			PlatformService.showMessageBox("No Video", "Sorry No Video Available try after sometime.");
			if (Game.adEventListener != null) {
				Game.adEventListener.noAdDownloadedEvent();
			}
		}
	}

	/**
	 * check if ad is downloaded if not then download it.
	 */
	public static void checkIfRewardADDownloaded() {
		// Requests VIDEO_1 only when both VIDEO_1 and VIDEO_2 are missing; VIDEO_3 is not
		// considered.
		if (AdManager.isDownloaded(VIDEO_1) == false &&
				AdManager.isDownloaded(VIDEO_2) == false) {
			AdManager.downloadAd(VIDEO_1);
		}

	}

	/**
	 * @return if the device is connected to internet
	 */
	public static boolean isInternetConnected() {

		// Desktop always reports offline, though showAd handles desktop before it reaches this
		// check.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			return false;
		}
		return com.taltavik.riextensions.utilities.Utility.isInternetConnected();
	}

	/**
	 * unlock the achievement associated with given ID
	 *
	 * @param achievementID achievement to unlock
	 */
	public static void unlockAchivement(String achievementID) {

		GPGS.unlockAchievement(achievementID);
	}

	/**
	 * increment the given achievement by the given number
	 *
	 * @param achievementID
	 * @param value
	 */
	public static void incrementalAchievements(String achievementID, int value) {
		GPGS.incrementAchievement(achievementID, value);

	}

	public static void connectGooglePlayGames() {
		// Sign-in runs on its own thread, and this flag stays true from the call until that thread
		// finishes.
		isGPGSConnectThreadRunning = true;

		new Thread() {
			@Override
			public void run() {
				// Connects while the stored flag is true, and also on any launch while
				// ExtensionManager.lauchCount is below 4, whatever the flag says.
				if (Boolean.parseBoolean(Storage.readData("shouldConnectGPGS", "true")) || ExtensionManager.lauchCount < 4) {
					System.out.print("connecting. gpgs...................");
					int code = GPGS.connect();
					System.out.print("status code is...................." + code);
					// Status 3 turns the stored flag off, so later connects happen only while the
					// launch count stays below 4.
					if (code == 3)
						Storage.saveData("shouldConnectGPGS", "false");
				}

				isGPGSConnectThreadRunning = false;
			}
		}.start();


	}

	/**
	 * submit the score to given leaderboard
	 *
	 * @param leaderBoardID
	 * @param score
	 */
	public static void submitScore(String leaderBoardID, int score) {
		GPGS.submitScore(leaderBoardID, score);
	}


	public static void vibrate(int milliseconds, float g) {
		// g drives both motors; nothing happens when vibration is off in PlayerProfile.
		if (PlayerProfile.isVibrateEnabled == false) {
			return;
		}
		PlatformService.vibrateGamepad(g, g, milliseconds);
	}

	/**
	 * vibrate the controller
	 *
	 * @param milliseconds The duration of vibration
	 * @param LI           The frequency at which the left motor spins
	 * @param RI           The frequency at which the right motor spins
	 */
	public static void vibrate(int milliseconds, float LI, float RI) {
		if (PlayerProfile.isVibrateEnabled == false) {
			return;
		}
		PlatformService.vibrateGamepad(LI, RI, milliseconds);
	}

	/**
	 * vibrate the controller
	 *
	 * @param data an array of strings containing the duration of vibration and the LI and RI values for controller,
	 *             the array may be of length 2 indicating g used for both LI and RI
	 */
	public static void vibrate(String[] data) {
		// data[0] is in seconds, so {"0.5","0.8"} gives 500 ms with both motors at 0.8, and a
		// third entry sets the right motor on its own. At least two entries are required, and a
		// non-numeric entry throws NumberFormatException.
		float milliseconds = Float.parseFloat(data[0]), LI = Float.parseFloat(data[1]), RI = LI;
		if (data.length == 3)
			RI = Float.parseFloat(data[2]);
		// The cast truncates, e.g. 0.0015 s becomes 1 ms.
		vibrate((int) (milliseconds * 1000), LI, RI);
	}

	public static void removeAds() {
		// Persists the choice under REMOVE_ADS and also turns ads off for this session, closing
		// any open promo view.
		Storage.saveData("REMOVE_ADS", "true");

		AdManager.disableInterstitialAd();
		disableAds = true;
		if (PromoAdView.instance != null)
			PromoAdView.instance.closeAd();
	}

	public static void removeAdsJustForSession() {
		// Same as removeAds, but nothing is stored, so the next launch decides again in
		// initGameRelatedStorage.
		AdManager.disableInterstitialAd();
		disableAds = true;
		if (PromoAdView.instance != null)
			PromoAdView.instance.closeAd();
	}

	public static void enableAdIfNotPurchased() {
		// Recomputes disableAds from the purchase state only; unlike initGameRelatedStorage, it
		// ignores isPremium and isPaid.
		disableAds = IAPManager.isIAPDone();
		if (disableAds == true) {//IAP DONE
			AdManager.disableInterstitialAd();
			if (PromoAdView.instance != null)
				PromoAdView.instance.closeAd();
		} else {
			AdManager.enableInterstitialAd();
		}

	}


	@Override
	public void onAdShownEvent() {
		// Stays true until onReturnFromAdEvent clears it.
		isShowingAd = true;
		Debug.print("onadshown", (short) 1);
	}

	@Override
	public void onReturnFromAdEvent() {
		GameGDX.instance.platformUtilities.hideProgressSpinner();
		// onRewardUserEvent sets this flag, so sound 153 plays only when the ad granted a reward.
		if (playSoundForReward) {
			SoundManager.play(153, false);
			playSoundForReward = false;
		}
		Debug.print("onReturnFromAdEvent ", (short) 1);
		isShowingAd = false;
		// Resumes the view switch left pending by changeViewFromUpdate, using whichever ID was
		// stored last.
		ChangeViewOnThread.onReturnFromAdSetViewOrScreen(viewIDAfterAdReturn);
	}

	@Override
	public void onReturnFromAdTimeout() {
	}

	@Override
	public void onReturnFromNativeAdEvent() {

	}

	@Override
	public void onSkipUserEvent() {
		Debug.print("//** User Skipped Video");
		rewardOnAd = -1;
	}


	@Override
	public void onRewardUserEvent() {

		// The listener callback and sound 222 happen only when a listener was supplied; the reward
		// type is applied either way. The listener is cleared afterwards, so a second reward event
		// for the same ad reaches no listener.
		if (adEventListener != null) {
			adEventListener.rewardUserEvent();
			try {
				SoundManager.play(222, 1f, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playSoundForReward = true;
		if (rewardTypeAfterAd != null)
			PlayerProfile.rewardOnAdReturn(rewardTypeAfterAd);

		adEventListener = null;


	}


	@Override
	public void onNativeAdDownloadEvent(DictionaryKeyValue dictionaryKeyValue) {

	}

	@Override
	public void onAdDownloadEvent(String place) {
		Debug.print("onAdDownloadEvent(" + place + ")");
		// Forwarded to the current view and skipped while no view exists, as between
		// changeViewFromUpdate and the new view.
		if (GameManager.currentView != null) {
			GameManager.currentView.adDownloadCompleted(place);
		}
	}

	@Override
	public void onAdDownloadFailed(String place) {

		if (GameManager.currentView != null) {
			GameManager.currentView.adDownloadFailed(place);
		}
		Debug.print("onAdDownloadFailed(" + place + ")");
		rewardOnAd = -1;


	}


	@Override
	public void onRemoteConfigInitialized() {
		// Each try block isolates its keys, so the notification condition and showPlayerID fall
		// back independently.
		try {
			String conditionString = RemoteConfig.getParameterValue("postNotificationPermissionCondition", null);
			PostNotificationRuntimePermissionManager.populateConditionVariables(conditionString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An empty value keeps showPlayerID true. Otherwise the string is parsed, so anything
			// but "true" (ignoring case) makes it false.
			showPlayerID = FirebaseRemoteConfigImpl.getString("showPlayerID").equals("") ? true : Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("showPlayerID"));
		} catch (Exception e) {
			showPlayerID = true;
		}
		// Keys in this block are read in order, and one exception skips all the rest. If
		// DELETE_OLD_LEVELS is not an integer, deleteMaps is skipped and every later key keeps its
		// earlier value.
		try {


			LowEndDeviceConfigManager.readRemoteConfig();
			noOfLevelsToKeepAfterDeleting = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.DELETE_OLD_LEVELS));
			AssetsBundleManager.noOfLevelsInChain = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.CHAINING_LEVELS));
			// Runs after both noOfLevelsToKeepAfterDeleting and noOfLevelsInChain have been
			// updated.
			LevelInfo.deleteMaps();
			minRandomLevelIndex = Integer.parseInt(FirebaseRemoteConfigImpl.getString("minRandomLevel"));
			maxRandomLevelIndex = Integer.parseInt(FirebaseRemoteConfigImpl.getString("maxRandomLevel"));
			System.out.println("Remote Config Fetch Success " + FirebaseRemoteConfigImpl.getAllKeys());
			setInterstitialThreshold(FirebaseRemoteConfigImpl.getString("interstitialThresh"));
			if (Game.isPublishBuild) {
				// Remote levelInfo is used only in publish builds, and bad JSON is caught here
				// without stopping the remaining keys.
				try {
					String levelInfo = FirebaseRemoteConfigImpl.getString("levelInfo");
					if (levelInfo != null && !levelInfo.equals("")) {
						LevelInfo.remoteConfigLevelInfo = new JsonReader().parse(levelInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			SHOW_REMOVE_ADS_BUTTON_THRESHOLD = Integer.parseInt(FirebaseRemoteConfigImpl.getString("SHOW_REMOVE_ADS_BUTTON_THRESHOLD"));
			rateMeRemoteConfig = FirebaseRemoteConfigImpl.getString("rateMe");

			Player.QUICK_SHOP_MULTIPLIER = Float.parseFloat(FirebaseRemoteConfigImpl.getString("QUICK_SHOP_MULTIPLIER"));
			ScreenLevelClear.SHOW_AD_BTN_LEVEL_THRESHOLD = Integer.parseInt(FirebaseRemoteConfigImpl.getString("LEVELCLEAR_SHOW_AD_BUTTON_LEVEL_THRESHOLD"));

			//Remote Config
			String remoteConfigJson = FirebaseRemoteConfigImpl.getString("metaLoop");
			if (remoteConfigJson != null && !remoteConfigJson.equals("")) {
				MetaLoopJsonInfo.remoteConfigJsonValue = new JsonReader().parse(remoteConfigJson);
			}
			try {
				restrictNumberOfCustomersToLoadBelowRamSize = Float.parseFloat(FirebaseRemoteConfigImpl.getString("restrictNumberOfCustomersToLoadBelowRamSize"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when the block above stopped part-way.
		isRemoteConfigFetched = true;
	}

	/**
	 * Returns true when an interstitial may be shown. Unset thresholds, no current level, an
	 * episode other than "1", or any exception all allow it. For episode 1, both the area and the
	 * mission must reach their thresholds: with "3-5", area 3 mission 5 gives true, but area 4
	 * mission 2 gives false.
	 */
	public static boolean checkInterstitialThreshold() {
		try {
			if (interstitialLevel == -1 || interstitialArea == -1) {
				return true;
			}
			Level level = LevelInfo.getCurrentLevel();
			if (level != null && level.getEpisode().equalsIgnoreCase("1")) {
				if (level.areaInteger >= interstitialArea && Integer.parseInt(level.getMission()) >= interstitialLevel) {
					return true;
				}
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Parses "area-level". A blank value changes nothing, "-1" clears both thresholds, "3-5" sets
	 * area 3 and level 5, and "3" sets only the area. In that last case the level keeps its old
	 * value, and if that value is -1 every level is still allowed. If the level part fails to
	 * parse, the area has already been updated.
	 */
	private static void setInterstitialThreshold(String visibilityCondition) {
		try {
			if (visibilityCondition == null || visibilityCondition.trim().isEmpty()) {
				return;
			}
			if (visibilityCondition.trim().equalsIgnoreCase("-1")) {
				interstitialArea = -1;
				interstitialLevel = -1;
			} else {
				String[] str = visibilityCondition.trim().split("-");
				interstitialArea = Integer.parseInt(str[0].trim());
				if (str.length > 1) {
					interstitialLevel = Integer.parseInt(str[1].trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onRemoteConfigFetchFailed() {
		// A failed fetch also counts as finished, leaving all defaults in place.
		isRemoteConfigFetched = true;
	}
}
