/*
 * Packs game assets into zip bundles at build time and fetches, verifies and unpacks them at run
 * time. The build path starts in generate: it groups files by the path fragments in
 * nonDefaultBundlePaths, moves each group into a zip, writes a bundle list and prints lookup code
 * and chain pairs, while restore undoes this. At run time, checkBundle and
 * checkAndReturnFileHandle look for a file in internal assets and then under local
 * assets_bundles_extracted; a missing bundle goes through preloadBundle, which uses a local zip or
 * asks a server for a URL, downloads, checks MD5, unzips and records it. All state is static,
 * built lazily by init on first use, and shared between the caller thread, download worker threads
 * and runnables posted to the UI thread. A cache counter stored with each bundle lets
 * deleteAndSaveLevels remove extracted bundles that have not been used recently.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.ZipUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsBundleManager
{

	/**
	 * Sent as the package name in desktop lookup requests and written into the URLs printed by
	 * writeJsonCode.
	 */
	public static final String PACKAGE_NAME = "com.taltavik.cookingrestaurant";
	public static final String APP_NAME = "CookingRestaurant";

	/**
	 * Maps each underscore bundle key to the MD5 of its downloaded zip, or "" when it was
	 * extracted from a local zip. It stays null until init runs, and every entry point tests for
	 * null to trigger that lazy init.
	 */
	public static DictionaryKeyValue<String, String> dict_preloadedBundles;
	/**
	 * Keys of bundles being extracted or downloaded right now; the value is always "". A second
	 * request for a key found here returns early instead of starting another download.
	 */
	private static DictionaryKeyValue<String, String> dict_preloadingBundles;
	private static DictionaryKeyValue<String, String> dict_chainedBundles;
	/**
	 * The downloader of each running download, so a later foreground request can show its progress
	 * bar and hideAllProgressDialogues can reach every bar.
	 */
	private static DictionaryKeyValue<String, FileDownloader> dict_DownloderMapping;
	/**
	 * Filled by makeChain: the key is "bundle_key.zip" and the value lists the following bundles,
	 * each also ending in ".zip".
	 */
	private static DictionaryKeyValue<String, String[]> dict_chainedBundlesList;

	/**
	 * View ID to switch to once the bundle has been extracted. Only the first registration for a
	 * key is kept, and preloadDownload removes the entry after a successful extraction.
	 */
	private static DictionaryKeyValue<String, Integer> bundle_viewToSetAfterPreloading_dict = new DictionaryKeyValue<>();
	/**
	 * View deallocated on the UI thread just before the switch recorded in
	 * bundle_viewToSetAfterPreloading_dict.
	 */
	private static DictionaryKeyValue<String, GameView> bundle_viewToDeallocateAfterPreloading_dict = new DictionaryKeyValue<>();

	/**
	 * Storage key for the preloaded set, saved as "key,checksum|key,checksum" with no trailing
	 * '|'.
	 */
	public static final String PRELOADED_ASSETS_BUNDLES_KEY = "preloaded_assets_bundles";
	/**
	 * Storage key for the usage list, saved as "key|counter,key|counter".
	 */
	public static final String BUNDLE_CACHE_COUNTER = "bundle_cache_counter";
	/**
	 * Bundles that were asked for in the foreground while a download was already running. They get
	 * the view switch on success even if the download started in the background, and the menu
	 * fallback on failure.
	 */
	private static DictionaryKeyValue<String , String> foreGroundRequiredBundles;

	/**
	 * A file belongs to the first fragment that occurs in its path and is followed by the end of
	 * the path, a space or '/'. The bundle key is the fragment with '/' replaced by '_'. makeChain
	 * relies on the order of this array.
	 */
	private static String[] nonDefaultBundlePaths = {
			"maps/episode1/area01/mission11",
			"maps/episode1/area01/mission12",
			"maps/episode1/area01/mission13",
			"maps/episode1/area01/mission14",
			"maps/episode1/area01/mission15",
			"maps/episode1/area01/mission16",
			"maps/episode1/area01/mission17",

			"maps/episode1/area01/mission20",
			"maps/episode1/area01/mission21",
			"maps/episode1/area01/mission22",
			"maps/episode1/area01/mission23",
	};
	/**
	 * Bundle keys preloaded in the background by delayedPreloading; any ".zip" in them is stripped
	 * first.
	 */
	private static String [] delayedPreloadinBundles={"maps_episode1_area01_mission11"};
	protected static String [] excludeList = new String[0];
	/**
	 * Laid out as consecutive pairs of predecessor and successor, in the same shape that the
	 * writeChainedBundles methods print.
	 */
	private static String[] chainedPreloadingBundles = {
			"maps_World1_Level1.zip", "maps_World1_Level2.zip",
			"maps_World1_Level2.zip", "maps_World1_Level3.zip",
			"maps_World1_Level3.zip", "Images_GUI_story_Scene_1-whiteMonkeyBoss",
			"Images_GUI_story_Scene_1-whiteMonkeyBoss", "maps_World1_whiteMonkeyBoss.zip",
			"maps_World1_whiteMonkeyBoss.zip", "maps_World1_Level4.zip",
			"maps_World1_Level4.zip", "maps_World1_Level5.zip",
			"maps_World1_Level5.zip", "Images_GUI_story_Scene_1-5",
			"Images_GUI_story_Scene_1-5", "maps_World1_gorillaBoss.zip",
			"maps_World1_gorillaBoss.zip", "maps_World2_Level1.zip",
			"maps_World2_Level1.zip", "maps_World2_Level2.zip",
			"maps_World2_Level2.zip", "maps_World2_Level3.zip",
			"maps_World2_Level3.zip", "maps_World2_scorpionBoss.zip",
			"maps_World2_scorpionBoss.zip", "maps_World2_Level4.zip",
			"maps_World2_Level4.zip", "maps_World2_Level5.zip",
			"maps_World2_Level5.zip", "Images_GUI_story_Scene_2-mummyBoss",
			"Images_GUI_story_Scene_2-mummyBoss", "maps_World2_mummyBoss.zip",
			"maps_World2_mummyBoss.zip", "maps_World3_Level1.zip",
			"maps_World3_Level1.zip", "maps_World3_Level2.zip",
			"maps_World3_Level2.zip", "maps_World3_Level3.zip",
			"maps_World3_Level3.zip", "maps_World3_Level4.zip",
			"maps_World3_Level4.zip", "maps_World3_anglerFishBoss.zip",
			"maps_World3_anglerFishBoss.zip", "maps_World3_Level5.zip",
			"maps_World3_Level5.zip", "Images_GUI_story_Scene_3-5",
			"Images_GUI_story_Scene_3-5", "maps_World3_crabBoss.zip",
			"maps_World3_crabBoss.zip", "maps_World4_Level1.zip",
			"maps_World4_Level1.zip", "maps_World4_Level2.zip",
			"maps_World4_Level2.zip", "maps_World4_Level3.zip",
			"maps_World4_Level3.zip", "maps_World4_giantEagleBoss.zip",
			"maps_World4_giantEagleBosss.zip", "maps_World4_Level4.zip",
			"maps_World4_Level4.zip", "maps_World4_Level5.zip",
			"maps_World4_Level5.zip", "Images_GUI_story_Scene_4-rhinoBoss",
			"Images_GUI_story_Scene_4-rhinoBoss", "maps_World4_rhinoBoss.zip",
			"maps_World4_rhinoBoss.zip", "maps_World4_rhinoBossChase.zip",
			"maps_World4_rhinoBossChase.zip", "Images_GUI_story_end"
	};
	private static ArrayList preloadQueue = new ArrayList<>();

	/**
	 * Build-time entry point that works on the raw file tree under workingDir. It ends with
	 * System.exit, so nothing after it in the calling process runs.
	 */
	public static void generate(String workingDir) throws Exception {
		System.out.println("********************** Creating assetsBundles ***");
		System.out.println("**********************************************************************");

		DictionaryKeyValue<String, ArrayList<String>> d = new DictionaryKeyValue<String, ArrayList<String>>();

		// Fills d with bundle key to the list of file paths that belong to it.
		scanFiles(workingDir, d);
		// Moves each listed file out of its place into a zip, so the source tree is changed until
		// restore is run.
		createAssetsBundles(workingDir, d);
		// The folders emptied by the move are pruned here, before the summaries are printed.
		deleteEmptyDirectories(workingDir);

		writeJsonCode(workingDir);
		writeChainedBundles(workingDir);
		System.exit(0);
	}



	/**
	 * In-memory copy of the Storage value "CACHE_COUNTER", loaded by init.
	 */
	private static long cacheCounter;
	/**
	 * Saves the counter on every change so it survives a restart.
	 */
	public static void incrementCounter(){
		cacheCounter++;
		Storage.saveData("CACHE_COUNTER",""+cacheCounter);
	}
	public static long getCacheCounter(){
		return cacheCounter;
	}
	/**
	 * cacheCountInfoStr holds "key|counter" entries separated by commas. An entry is deleted when
	 * its counter is below the current counter minus noOfLevelsToKeepAfterDeleting and it is not
	 * in bundleName's chain. For example, with counter 20 and keep 5, "a|14" is deleted because 14
	 * < 15, while "b|15" stays. The surviving entries are then saved.
	 */
	public static void deleteBundles(int noOfLevelsToKeepAfterDeleting,String bundleName , String cacheCountInfoStr ){
		try{
			String newCacheCountInforStr = "";
			// An empty list leaves Storage untouched.
			if(!cacheCountInfoStr.equals("")){
				String [] cacheCounterData= cacheCountInfoStr.split(",");
				for(int i = 0; i < cacheCounterData.length; i++){
					// An entry without '|' throws here. The catch below then abandons the rest of
					// the loop and the save.
					if(Integer.parseInt(cacheCounterData[i].split("\\|")[1]) < (getCacheCounter() - noOfLevelsToKeepAfterDeleting)
							&& !doesChainBundleContainsBundleName(bundleName, cacheCounterData[i].split("\\|")[0])){
						deleteBundle(cacheCounterData[i].split("\\|")[0]);
						// null marks a deleted entry for the rebuild loop below.
						cacheCounterData[i] = null;
					}
				}
				for(int i = 0; i < cacheCounterData.length; i++){
					if(cacheCounterData[i] != null){
						if(!newCacheCountInforStr.equals("")){ // separate from the previous kept element
							newCacheCountInforStr += ",";
						}
						newCacheCountInforStr += cacheCounterData[i];
					}
				}
				System.out.println("Savimg1:: " + newCacheCountInforStr);
				Storage.saveData(BUNDLE_CACHE_COUNTER,newCacheCountInforStr);
			}
		}
		catch(Exception e){
			if (!Game.autoNextLevel)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Turns the key back into a path by replacing every '_' with '/'; for example
	 * "maps_episode1_area01_mission11" becomes "maps/episode1/area01/mission11".
	 */
	public static void deleteBundle(final String bundleName)
	{
		try
		{
			final FileHandle f = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));
			int tries = 0;

			// Up to three delete attempts, each after a short sleep.
			while (f.exists() && tries < 3)
			{
				tries++;
				PlatformService.sleepThread(5);
				System.out.println("Deleting: " + bundleName);
				f.deleteDirectory();
			}
			// The key is dropped from the preloaded set and Storage even if the folder still
			// exists after three tries.
			dict_preloadedBundles.remove(bundleName);

			savePreloadedBundlesInStorage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the set in the format that init parses; an empty map gives "".
	 */
	private static void savePreloadedBundlesInStorage() {
		Object[] keys = dict_preloadedBundles.getAllKeys();
		String savedBundle = "";
		for (int i = 0; i < keys.length; i++) {
			savedBundle += ((String) keys[i]) + "," + dict_preloadedBundles.get((String) keys[i]);
			if (i != keys.length-1)
				savedBundle += "|";
		}
		Storage.saveData(PRELOADED_ASSETS_BUNDLES_KEY,savedBundle);
	}

	/**
	 * Returns true only when bundleName exactly equals one of the entries stored under
	 * chainBundleName. makeChain stores both the keys and the entries with a ".zip" suffix.
	 */
	public static boolean doesChainBundleContainsBundleName(String chainBundleName , String bundleName){
		try{
			String[] chainedBundles = dict_chainedBundlesList.get(chainBundleName);
			// No chain was built for this key, which also covers every key before makeChain runs.
			if(chainedBundles == null){
				return false;
			}
			for(int i = 0; i < chainedBundles.length; i++){
				if(chainedBundles[i].equals(bundleName)){
					return true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reverses generate on the raw file tree: each zip in assets_bundles is extracted into
	 * workingDir and then deleted.
	 */
	public static void restore(String workingDir)
	{
		System.out.println("********************** Restoring files from assetsBundles ***");
		System.out.println("**********************************************************************");

		File assetsBundlesDir = new File(workingDir + "/assets_bundles");
		File[] files = assetsBundlesDir.listFiles();

		if (files != null)
		{
			for(int i = 0; i < files.length; i++)
			{
				System.out.println("*** Extracting " + files[i].getName());

				unzip(new FileHandle(files[i].getPath()), workingDir);
				files[i].delete();
			}
		}
		// Removes assets_bundles and any other folders left empty.
		deleteEmptyDirectories(workingDir);
	}

	/**
	 * Returns the internal handle when the file ships with the app, otherwise the handle at the
	 * same relative path under local assets_bundles_extracted. It neither checks that the file
	 * exists nor starts a download; checkBundle does that.
	 */
	public static FileHandle checkAndReturnFileHandle(String fileName)
	{
		if (dict_preloadedBundles == null)
			init();
		FileHandle f = Gdx.files.internal(fileName);
		if (f.exists())
		{
			return f;
		}
		String bundleName = getBundleNameOfFile(fileName);

		if (bundleName == null)
			f = Gdx.files.local("assets_bundles_extracted/" + fileName);
		else
			f = Gdx.files.local("assets_bundles_extracted/" + fileName);

		return f;
	}

	/**
	 * Return true if bundle is required to be downloaded to access this file. Also preloads the bundle if not already preloading or preloaded.
	 *
	 * @param fileName of the file to check if preloaded.
	 * @return returns true if bundle needs to be downloaded, false otherwise.
	 */
	public static boolean checkBundle(String fileName)
	{
		if (dict_preloadedBundles == null)
			init();
		// Files that ship with the app never need a bundle.
		FileHandle f = Gdx.files.internal(fileName);
		if (f.exists())
		{
			return false;
		}

		String bundleName = getBundleNameOfFile(fileName);

		// A file outside every bundle fragment is reported as needing a download.
		if (bundleName == null)
		{
			if (!Game.autoNextLevel)
			{
				System.out.println("This file is missing from bundles please add it" + fileName);
			}

			return true;
		}
		// Key to folder: every '_' becomes '/', then "Scene/" is turned back into "Scene_". For
		// example "Images_GUI_story_Scene_1-5" becomes "Images/GUI/story/Scene/1-5" and then
		// "Images/GUI/story/Scene_1-5".
		f = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_"));

		// Recorded as preloaded but its folder is gone. Dropping it here makes the branch below
		// fetch it again.
		if (!f.exists() && isPreloadedBundle(bundleName))
		{
			dict_preloadedBundles.remove(bundleName);

			Object[] keys = dict_preloadedBundles.getAllKeys();
			Object[] values = dict_preloadedBundles.getAllValues();

			String newString = "";

			for (int i = 0; i < keys.length; i++)
			{
				String s = "";
				// Pads with "" if there are fewer values than keys.
				if (i < values.length)
					s += values[i].toString();
				newString += keys[i] + "," + s + "|";
			}

			// Strips the trailing '|'. An empty set is saved as "".
			Storage.saveData("preloaded_assets_bundles", newString.isEmpty() ? "" : newString.substring(0, newString.length() - 1));
		}

		// Not available yet: a fetch is started and the method returns true.
		if (!(isPreloadedBundle(bundleName)))
		{

			// A pending loadingViewID becomes the view to open after the download. It is reset to
			// -1 so later missing files in the same load do not register it again.
			if (GameManager.loadingViewID != -1)
			{

				preloadBundleOfFile(bundleName, GameManager.loadingViewID, GameManager.currentView, true);
				GameManager.loadingViewID = -1;

				if (GameManager.currentView != null)
				{
					// From view 500 with ViewGameplay's screen 400, or from view 532, the current
					// view is swapped on the UI thread for the downloader view 999, and its ID is
					// remembered in prevView.
					if (GameManager.currentView.ID == 500 && ViewGameplay.currentScreen != null && (ViewGameplay.currentScreen.ID == 400))
					{

						// Captured before the runnable runs, because the runnable clears
						// GameManager.currentView.
						final int id = GameManager.currentView.ID;

						Gdx.app.postRunnable(new Runnable()
						{

							@Override
							public void run()
							{
								GameView gameView = GameManager.currentView;
								// Cleared before deallocate, so nothing reaches the view while it
								// is torn down.
								GameManager.currentView = null;
								if (gameView != null)
									gameView.deallocate();
								else
									System.out.println("WEW");

								System.gc();
								ViewDownloader.prevView = id;
								Game.changeView2(999);
								// Carries the loading screen's progress into the downloader view.
								ViewDownloader.setLoadingBarProgress(ScreenLoading.loadingBarProgress);
							}
						});

					}
					else if (GameManager.currentView.ID == 532)
					{

						final int id = GameManager.currentView.ID;

						Gdx.app.postRunnable(new Runnable()
						{

							@Override
							public void run()
							{
								GameView gameView = GameManager.currentView;
								GameManager.currentView = null;
								if (gameView != null)
									gameView.deallocate();
								else
									System.out.println("WEW");

								System.gc();
								ViewDownloader.prevView = id;
								Game.changeView2(999);
								ViewDownloader.setLoadingBarProgress(ScreenLoading.loadingBarProgress);
							}
						});
					}

				}
				else
				{

					// No current view: a view still under construction is deallocated, pixmaps are
					// force-freed, and the downloader view opens with no previous view (-1).
					Gdx.app.postRunnable(new Runnable()
					{

						public void run()
						{

							if (Game.currentViewBeingConstructed != null)
							{
								Game.currentViewBeingConstructed.deallocate();
							}

							try{
								ListsToDisposeLists.forceRemoveAllPixmaps();	
							}catch (Exception e) {
								e.printStackTrace();
							}


							ViewDownloader.prevView = -1;



							Game.changeView2(999);


						}
					});

				}

			}
			else
			{
				// No view waits on this bundle, so it is a plain background fetch.
				preloadBundleOfFile(bundleName, -1, null, true);
			}

			// Bundles chained after this one are fetched in the background. The guard tests the
			// requested bundle rather than s, so chain fetches start only while the requested
			// bundle is not in the preloading set.
			String[] chainedBundles = dict_chainedBundlesList.get(bundleName + ".zip");
			if (chainedBundles != null)
			{
				for (String s : chainedBundles)
				{
					if (!isPreloadedBundle(s) && !isPreloadingBundle(bundleName))
					{
						Debug.print("Is Preloaded " + isPreloadedBundle(bundleName) + " Is Preloading" + isPreloadingBundle(bundleName));

						// One attempt per chained bundle, each on its own download thread.
						preloadWithMultipleTriesOnNewThread(s, true, true);
					}
				}
			}
			return true;

		}
		else
		{

			// Already available: its chain is still warmed before returning false.
			String[] chainedBundles = dict_chainedBundlesList.get(bundleName + ".zip");
			if (chainedBundles != null)
			{
				for (String s : chainedBundles)
				{
					if (!isPreloadedBundle(s) && !isPreloadingBundle(bundleName))
					{
						Debug.print("Is Preloaded " + isPreloadedBundle(bundleName) + " Is Preloading" + isPreloadingBundle(bundleName));
						preloadWithMultipleTriesOnNewThread(s, true, true);
					}
				}
			}

			return false;
		}

	}
	
	/**
	 * Reads the internal list written by createAssetsBundles, one key per line, and preloads each
	 * bundle in turn on the calling thread. Each bundle gets up to three blocking tries, and an
	 * exception stops the rest of the list.
	 */
	public static void preloadAllBundles(final boolean background)
	{
		try{
			FileHandle handle = Gdx.files.internal("assets_bundles_list.txt");
			if (handle.exists())
			{
				String str = handle.readString();
				String[] bundles = Utility.split(str, "\n");
				for (int i=0;i<bundles.length;i++)
				{
					String s = bundles[i].trim();
					if (!s.equals(""))
						preloadWithMultipleTries(s, background);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Registers what to open and what to free once fileName's bundle is ready (first registration
	 * wins), then starts a foreground fetch on a new thread.
	 */
	public static void preloadBundleOfFile(String fileName, int setViewAfterPreloading, GameView deallocateGameViewAfterPreloading,
	                                       boolean background)
	{
		if (setViewAfterPreloading != -1 && !bundle_viewToSetAfterPreloading_dict.containsKey(fileName))
			bundle_viewToSetAfterPreloading_dict.put(fileName, setViewAfterPreloading);

		if (deallocateGameViewAfterPreloading != null && !bundle_viewToDeallocateAfterPreloading_dict.containsKey(fileName))
			bundle_viewToDeallocateAfterPreloading_dict.put(fileName, deallocateGameViewAfterPreloading);

		preloadWithMultipleTriesOnNewThread(fileName, false, true);

	}

	/**
	 * Preload anything in assets_bundles/ marked bundle. (assets_bundles/bundle_name.zip)
	 *
	 * @param bundle Files are extracted into assets_bundles_extracted/. A downloaded bundle.zip is deleted
	 *               after unzipping or if unzipping failed. The file can be accessed using AssetsBundleManager.checkAndReturnFileHandle.
	 * @param background If false, the bundle is required in the foreground and the progress bar is shown.
	 * @param onNewThread If true, the bundle is downloaded on a new thread.
	 * @return true if the bundle is already preloaded or was extracted from a local zip
	 */
	public static boolean preloadBundle(String bundle, boolean background, boolean onNewThread)
	{
		// Lazy init, as in every public entry point.
		if (dict_preloadedBundles == null)
			init();



		// Normalises the name: finalBundle keeps '/' for file paths and bundle becomes the '_' key
		// used by every map. For example "maps/episode1/area01/mission11.zip" gives
		// "maps/episode1/area01/mission11" and "maps_episode1_area01_mission11".
		String finalBundle = bundle.replace(".zip", "");
		bundle = finalBundle.replace("/", "_");

		try
		{
			if (isPreloadedBundle(bundle))
			{
				
				System.out.println("Asset Bundle already preloaded:" + bundle);
				return true;

			}

			// Already in flight: a foreground request marks the bundle as foreground-required and
			// shows the running downloader's progress bar, but never starts a second download.
			if (dict_preloadingBundles.containsKey(bundle))
			{
				if (!background)
				{
					foreGroundRequiredBundles.put(finalBundle , finalBundle);

					FileDownloader fileDownloader = dict_DownloderMapping.get(bundle);
					if (fileDownloader != null)
						fileDownloader.showProgressBar(false, bundle);
					System.out.println("Preloading on foregroud:" + bundle);
				}
				System.out.println("Asset Bundle already preloading:" + bundle);
				return false;

			}

			System.out.println("Preloading Asset bundle:" + bundle);
			// Marked in flight before any work, so concurrent callers take the branch above. The
			// success returns below and preloadDownload remove the mark again.
			dict_preloadingBundles.put(bundle, "");
			// First looks for a zip shipped inside the app.
			FileHandle f = Gdx.files.internal("assets_bundles/" + finalBundle + ".zip"); 

			if (f.exists())
			{
				System.out.println("Asset bundle found in internal storage: " + finalBundle);

				if (isPreloadedBundle(bundle))
				{

					if (unzip(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator))
					{
						markBundlePreloaded(bundle,"");
						dict_preloadingBundles.remove(bundle);
						return true;
					}
					else
						System.out.println("Asset bundle unzip failed: " + finalBundle);

				}

			}

			// Then looks for a zip left in local storage.
			f = Gdx.files.local("assets_bundles/" + finalBundle + ".zip");

			if (f.exists())
			{
				System.out.println("Asset bundle found in local storage: " + finalBundle);

				if ((isPreloadedBundle(bundle)) && unzip(f, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator))
				{
					markBundlePreloaded(bundle,"");
					f.delete();
					dict_preloadingBundles.remove(bundle);
					return true;
				}
				else
				{
					// Whatever stopped the extraction, the local zip is removed and the code falls
					// through to a fresh download.
					System.out.println("Asset bundle unzip failed, deleting...: " + finalBundle);
					f.delete();
				}
			}



			// With onNewThread the caller returns false at once, and the result arrives later
			// through markBundlePreloaded and any registered view switch. Otherwise the caller
			// blocks for the whole download.
			if (onNewThread)
			{
				final String bundleKey = bundle, bundleName = finalBundle;
				final boolean inBackground = background;
				new Thread(new Runnable()
				{
					public void run()
					{
						preloadDownload(bundleName, bundleKey, inBackground);
						dict_preloadingBundles.remove(bundleKey);
					}
				}).start();

			}
			else
			{
				preloadDownload(finalBundle, bundle, background);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Also reached after a synchronous download, so false does not mean failure. A retry sees
		// the bundle as preloaded only once markBundlePreloaded's posted runnable has run.
		return false;
	}

	/**
	 * Asks the server for a URL, checksum and size, downloads into assets_bundles/, checks the
	 * MD5, extracts and may then switch view. bundleName keeps the path form used in file names.
	 * bundle is the underscore key used by every map. background is true for background downloads.
	 */
	private static void preloadDownload(String bundleName, final String bundle, boolean background)
	{
		boolean isUnzipSuccessful = false;
		String errorResult = "";

		// Up to three attempts, with a 3000 sleep between them. Attempts without internet count
		// too.
		int i = 3;
		while (i > 0)
		{
			try
			{

				if (ViewDownloader.checkInternetConnection())
				{
					String params = "";
					// Mobile builds send request parameters built by the platform utility; desktop
					// builds send a fixed package name and app version.
					if(Application.ApplicationType.Desktop != Gdx.app.getType())
						params = com.taltavik.riextensions.utilities.Utility.getParametersAsString(com.taltavik.riextensions.utilities.Utility.getRequestParametersNonBlocking());
					else
						params = "&packageName="+PACKAGE_NAME + "&appVersion=150";
					
					// The reply is expected to be JSON with url, checksum and filesize fields.
					String result = PlatformService.getStringResponseFromServer("https://remote-assets.example/RemoteAssets/getAssetBundle.php",
							params + "&bundleName=" + bundleName + ".zip");
					
					if (result != null)
					{
						JsonValue v = new JsonReader().parse(result);
						String url = v.getString("url");
						if (url.contains("http://"))
						{
							url = url.replace("http://","https://");
						}
						String checkSum = v.getString("checksum");
						long fileLength = v.getLong("filesize");

						// One download thread in the background, three when the user is waiting.
						FileDownloader fl = new FileDownloader(1);
						if (!background)
							fl.threadCount = 3;
						// Registered so a later foreground request can show this download's
						// progress and hideAllProgressDialogues can hide it.
						dict_DownloderMapping.put(bundle, fl);
						fl.downloadFile(bundleName, url, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), fileLength, background);

						FileHandle f = Gdx.files.local("assets_bundles/" + bundleName + ".zip");

						boolean checksumMatches = false;
						try
						{
							// The server checksum is compared case-sensitively with the lowercase
							// hex MD5. getChecksum returns "" when reading fails, which counts as
							// a mismatch.
							checksumMatches = getChecksum(f).equals(checkSum);
						}
						catch (GdxRuntimeException e)
						{
							e.printStackTrace();
						}

						// On a mismatch the file is deleted in the background and control goes on
						// to the retry checks below.
						if (!checksumMatches)
						{
							System.out.println("Incorrect bundle checksum: " + getChecksum(f) + " :" + bundleName);
							deleteFile(f);
						}
						else if (f.exists() && checksumMatches)
						{
							System.out.println("Asset bundle found in remote storage: " + bundleName);

							if (unzip(f, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/"))
							{
								// The checksum is kept so init can later compare it with the
								// server's list.
								markBundlePreloaded(bundle, checkSum);
								deleteFile(f);
								dict_preloadingBundles.remove(bundle);

								// No view is registered for this bundle, which is the usual case
								// for background fetches, so the loop ends here.
								if (bundle_viewToSetAfterPreloading_dict.get(bundle) == null)
								{
									errorResult = "noViewToSet";
									break;
								}

								final int setView = bundle_viewToSetAfterPreloading_dict.get(bundle).intValue();

								if (setView != -1)
								{
									// The view switches only if the user waits on this bundle:
									// either the download itself is foreground, or a foreground
									// request joined it later.
									if (!background|| foreGroundRequiredBundles.containsKey(bundle))
									{
										System.out.println("Setting gameView:" + setView);
										PlatformService.stopLoadingThread();
										// View teardown and creation are posted to the UI thread.
										Gdx.app.postRunnable(new Runnable()
										{
											public void run()
											{
												GameView gv = null;

												gv = bundle_viewToDeallocateAfterPreloading_dict.get(bundle);

												try
												{
													if (gv != null)
														gv.deallocate();

													bundle_viewToDeallocateAfterPreloading_dict.remove(bundle);
													hideAllProgressDialogues("");
													dict_DownloderMapping.remove(bundle);
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}
												try
												{
													ListsToDisposeLists.forceRemoveAllPixmaps();
												}catch (Exception e) {
													e.printStackTrace();
												}
												Game.changeView2(setView);
											}
										});
									}

								}
								// From here on a failure no longer sends a foreground request back to the menu
								isUnzipSuccessful = true;
								foreGroundRequiredBundles.remove(bundle);
								bundle_viewToSetAfterPreloading_dict.remove(bundle);
								errorResult = "unzipSuccess";
								break;
							}
							else
							{
								// Set to true even on this failure, so the foreground handler
								// after the loop does not send the user to the menu a second time.
								isUnzipSuccessful = true;
								deleteFile(f);
								dict_preloadingBundles.remove(bundle);

								System.out.println("unzip failed.." + bundle + " is On bg " + background);
								if(background == false) {
									changeToMenuView(bundle, 1, "");
								}
								dict_DownloderMapping.remove(bundle);
								errorResult = "unzipFailed";
								break;
							}
						}
					}

					// Last attempt with a connection but no usable download, either a null reply
					// or a bad checksum.
					if (i <= 1)
					{
						System.out.println("Max tries over..but internet is connected" + bundle + " is On bg " + background);
						if(background == false) {
							changeToMenuView(bundle, 2, "serverResponse_" + result);
						}
						errorResult = "triesOver";
						break;
					}
				}
				else
				{
					// Last attempt without a connection.
					if (i <= 1)
					{
						System.out.println("Max tries over..no internet" + bundle + " is On bg " + background);
						if(background == false) {
							changeToMenuView(bundle, 3, "");
						}
						errorResult = "noInternet";
						break;

					}
				}

				System.out.println("Max tries over.." + bundle + " is On bg " + background);
				// Otherwise the loop retries after a pause.
				i--;
				if (i > 0)
					PlatformService.sleepThread(3000);
			}
			catch (Exception e)
			{
				// Any exception ends all remaining attempts with an empty errorResult.
				e.printStackTrace();
				errorResult = "";
				break;
			}
		}

		// A background download that a foreground request joined has failed, so that user is sent
		// to the menu with reason 4.
		if (foreGroundRequiredBundles.containsKey(bundle) && isUnzipSuccessful == false) {
			dict_DownloderMapping.remove(bundle);
			foreGroundRequiredBundles.remove(bundle);
			changeToMenuView(bundle, 4, errorResult);
		}

		// Always cleared here, so the key can be requested again.
		dict_preloadingBundles.remove(bundle);

	}

	/**
	 * Deletes on a worker thread: up to ten attempts, each after a 3000 sleep, so the file can
	 * still exist for a while after this returns.
	 */
	private static void deleteFile(final FileHandle f)
	{
		new Thread(new Runnable()
		{
			public void run()
			{

				int i = 0;
				while (f.exists() && i < 10)
				{
					i++;
					PlatformService.sleepThread(3000);
					f.delete();
				}

				System.out.println("MAX TRIES = " + i + " " + f.file().getPath());
			}
		}).start();
	}

	private static boolean canChangeToMenuView = true;
	/**
	 * canChangeToMenuView lets only one menu change be pending at a time. It is cleared only when a
	 * change is posted, and set back when the posted runnable finishes.
	 */
	private static void changeToMenuView(final String bundleName, final int reason, final String reasonDetails) {
		try
		{
			// Progress bars are hidden even when no view change follows.
			hideAllProgressDialogues(bundleName);
			if (canChangeToMenuView)
			{
				System.out.println("Setting gameView:Menu View");

				// The runnable does nothing if the UI thread ID has changed by the time it runs.
				final long lastGLThreadId = GameGDX.uiThreadID;
				// No change happens with no current view or while already on view 505 or 500, and
				// the flag stays true.
				if(GameManager.currentView == null || GameManager.currentView.ID == 505 || GameManager.currentView.ID == 500)
					return;
				canChangeToMenuView = false;
				Gdx.app.postRunnable(new Runnable()
				{
					public void run()
					{
						if(lastGLThreadId != GameGDX.uiThreadID) {
							return;
						}
						GameView gv = GameManager.currentView;
						GameManager.currentView = null;

						if (gv != null)
							gv.deallocate();

						ViewDownloader.setLoadingBarProgress(0);
						try
						{
							ListsToDisposeLists.forceRemoveAllPixmaps();
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}

						// Opens view 505, then reports the failure to the user and to analytics as
						// a "downloadFailed" event.
						Game.changeView2(505);

						canChangeToMenuView = true;
						PlatformService.showMessageBox("No Internet Connection", "Please check your internet connection and try again later. ");

						com.taltavik.riextensions.utilities.DictionaryKeyValue dict = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
						dict.put("reason", reason);
						dict.put("bundle", bundleName);
						dict.put("details", reasonDetails);

						AnalyticsManager.logEvent("downloadFailed", dict, false);
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides every downloader's progress bar, not just bundle's, and then forgets bundle's downloader.
	 */
	private static void hideAllProgressDialogues(String bundle) {
		// Null before init, so there is nothing to hide.
		if (dict_DownloderMapping != null){
			for (Object key :  dict_DownloderMapping.getAllKeys()) {
				FileDownloader downloader = dict_DownloderMapping.get((String) key);
				if (downloader != null)
					downloader.hideProgressBar(false);
			}
			dict_DownloderMapping.remove(bundle);
		}
	}

	/**
	 * Rebuilds every map from scratch, so calling it again drops in-flight and view-switch state.
	 */
	private static void init()
	{
		//init cache counter
		Storage.saveData("CACHE_COUNTER",""+Storage.readData("CACHE_COUNTER","0"));
		cacheCounter = Integer.parseInt(Storage.readData("CACHE_COUNTER","0"));


		FileDownloader.isShowingProgressBar = false;
		canChangeToMenuView = true;
		foreGroundRequiredBundles = new DictionaryKeyValue<>();
		dict_preloadedBundles = new DictionaryKeyValue<String, String>();
		dict_preloadingBundles = new DictionaryKeyValue<String, String>();
		dict_chainedBundles = new DictionaryKeyValue<String, String>();
		dict_DownloderMapping = new DictionaryKeyValue<String, FileDownloader>();
		dict_chainedBundlesList = new DictionaryKeyValue<String, String[]>();
		
		

		String preloadedAssetsBundles = Storage.readData(PRELOADED_ASSETS_BUNDLES_KEY, null);
		
		
		
		// The stored set is trusted only when the extracted folder exists; otherwise the set
		// starts empty and every bundle is fetched again.
		if (preloadedAssetsBundles != null && Gdx.files.local("assets_bundles_extracted").exists())
		{
			// Entries are separated by '|' and each has the form "key,checksum".
			String[] assetsBundles = Utility.split(preloadedAssetsBundles, "\\|");
			String chained = "";
			String[] bundlesNames = new String[assetsBundles.length];
			

			for (int i = 0; i < assetsBundles.length; i++) {
				String[] t = Utility.split(assetsBundles[i], ",");
				// Entries that split into fewer than two parts are not restored.
				if(t.length > 1){
					dict_preloadedBundles.put(t[0], t[1]);
					bundlesNames[i] = t[0];
					if (i != assetsBundles.length-1) {
						chained += t[0] + ".zip" + "|";
					}
					else{
						chained += t[0] + ".zip";
					}
				}
			}

			//checkSum
			String checkSumResponse = Game.checksumResponse;

			if (checkSumResponse != null && !checkSumResponse.equalsIgnoreCase("Bundle Name not defined") &&
					!checkSumResponse.equalsIgnoreCase("") && !checkSumResponse.equalsIgnoreCase("null"))
			{

				String[] checkSums = Utility.split(checkSumResponse, ",");

				for (int i = 0; i < bundlesNames.length; i++) {
					
					
					if(dict_preloadedBundles.containsKey(bundlesNames[i]))
					{
						// A missing position compares against "", so only a bundle saved with an
						// empty checksum survives it.
						String s = i < checkSums.length ? checkSums[i] : "";
						if (!dict_preloadedBundles.get(bundlesNames[i]).equals(s))
						{
							// Dropped so the next checkBundle fetches it again.
							dict_preloadedBundles.remove(bundlesNames[i]);
						}
					}
				}
			}
		}

	}

	public static void delayedPreloading(){
		// Does nothing until init has run.
		if(dict_preloadedBundles == null){
			return;
		}
		// Chains are built on the calling thread before the background preloads start.
		makeChain();
		new Thread(
				new Runnable()
				{

					@Override
					public void run()
					{

						try
						{

							for (int j=0;j<delayedPreloadinBundles.length;j++)
							{
								String bundelName=delayedPreloadinBundles[j].replace(".zip", "");
								if(!isPreloadedBundle(bundelName))
									preloadWithMultipleTries(bundelName, true);
							}


						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}

				}).start();


	}
	
	public static int noOfLevelsInChain = 10;
	/**
	 * Each bundle in nonDefaultBundlePaths chains the next noOfLevelsInChain paths, or fewer near
	 * the end of the array. With 11 paths and a chain length of 10, index 0 gets indices 1 to 10,
	 * index 5 gets 6 to 10, and the last path gets an empty array.
	 */
	public static void makeChain(){
		
		
		// make Chain of each bundle
		for(int i = 0 ; i < nonDefaultBundlePaths.length; i++){
			String bundleName = nonDefaultBundlePaths[i].replace("/", "_");
			int chainlength = noOfLevelsInChain;
			// The <= also covers exactly noOfLevelsInChain remaining entries, where both branches
			// give the same length.
			if( nonDefaultBundlePaths.length - i - 1  <= noOfLevelsInChain){
				chainlength = nonDefaultBundlePaths.length - i - 1;
			}
			String[] chainedBundleList = new String[chainlength];
			for(int j = 1; j <= noOfLevelsInChain; j++){
				if(i+j >= nonDefaultBundlePaths.length) break;
				try{
					chainedBundleList[j-1] = nonDefaultBundlePaths[i+j].replace("/", "_") + ".zip";
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			dict_chainedBundlesList.put(bundleName + ".zip", chainedBundleList);
			
		}
		
	}
	
	/**
	 * Runs on a worker thread: maps the file to its bundle, stamps the bundle's usage, then
	 * deletes bundles that have gone unused.
	 */
	public static void deleteAndSaveLevels(final String mapName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String bundleName = getBundleNameOfFile(mapName);
					// Files outside every bundle are ignored.
					if(bundleName == null){
						return ;
					}
					String saveCacheCountInfoStr = saveCacheCountOfLevel(bundleName);
					AssetsBundleManager.deleteBundles(Game.noOfLevelsToKeepAfterDeleting,bundleName,saveCacheCountInfoStr);
				}
				catch(Throwable e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Stamps bundleName with the current counter in the "key|counter" list and returns the new
	 * list for deleteBundles. If its stored counter is already the current one minus one, the
	 * entry stays as it is and the counter is not incremented. For example, with counter 7 and
	 * stored "a|3,b|6": b stays unchanged, a becomes "a|7" and the counter goes to 8, and a new c
	 * is appended as "c|7".
	 */
	private static String saveCacheCountOfLevel(String bundleName){
		boolean bundleExistsInStorage=false;
		boolean cacheIsIncremented = true;
		String storedCacheCountInfoStr = Storage.readData(BUNDLE_CACHE_COUNTER, "");
		// An empty string splits to one empty element. It matches no key and rebuilds to "", so
		// the append below adds no comma.
		String [] cacheCounterData= storedCacheCountInfoStr.split(",");
		for(int i = 0 ; i < cacheCounterData.length;i++){
			if(cacheCounterData[i].split("\\|")[0].equals(bundleName)){
				bundleExistsInStorage = true;
				if(Integer.parseInt(cacheCounterData[i].split("\\|")[1]) == (getCacheCounter() - 1) ){
					cacheIsIncremented = false;
					break;
				}
				cacheCounterData[i] = bundleName + "|" + getCacheCounter();
				break;
			}
			
		}
		String newCacheCountInforStr = "";
		for (int i=0;i< cacheCounterData.length;i++)
		{
			newCacheCountInforStr+= cacheCounterData[i];
			if( (cacheCounterData.length-1) != i ){ // its not the last element
				newCacheCountInforStr += ",";
			}
		}
		
		
		// A bundle seen for the first time is appended at the end.
		if(!bundleExistsInStorage){
			if(!storedCacheCountInfoStr.equals("")){
				newCacheCountInforStr += ",";
			}
			newCacheCountInforStr += bundleName + "|" + getCacheCounter();
		}
		
		
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if(cacheIsIncremented)
			incrementCounter();
		return newCacheCountInforStr;
	}
	/**
	 * Up to three blocking tries, 3000 apart; the second argument reaches preloadBundle as its
	 * background flag.
	 */
	private static void preloadWithMultipleTries(String bundleName,boolean canDeleteOldBundles)
	{
		if (!isPreloadedBundle(bundleName))
		{
			int tries = 3;

			while (tries > 0 && !preloadBundle(bundleName,canDeleteOldBundles, false))
			{
				tries--;
				if (tries > 0)
					PlatformService.sleepThread(3000);
			}

			// tries only reaches 0 when every attempt returned false.
			if (tries == 0)
				System.out.println("Assets bundle preloading failed: " + bundleName);
		}
	}
	/**
	 * A single preloadBundle call; the third flag is passed on as onNewThread.
	 */
	private static void preloadWithMultipleTriesOnNewThread(final String bundleName,final boolean canDeleteOldBundles,final boolean b)
	{
		if (!isPreloadedBundle(bundleName))
		{
			preloadBundle(bundleName,canDeleteOldBundles, b);
		}
	}

	/**
	 * The map update and Storage write run on the UI thread. postRunnable only calls run on the
	 * Thread object given to it and never starts it. The map is non-empty after the put, so
	 * stripping the trailing '|' cannot fail.
	 */
	private static void markBundlePreloaded(final String bundle, final String checkSum)
	{
		Gdx.app.postRunnable(new Thread(new Runnable()
		{

			public void run()
			{
				dict_preloadedBundles.put(bundle,checkSum);

				Object[] keys = dict_preloadedBundles.getAllKeys();
				Object[] values = dict_preloadedBundles.getAllValues();

				String newString = "";

				for (int i = 0; i < keys.length; i++)
				{
					String s = "";
					if (i < values.length)
						s += values[i].toString();
					newString += keys[i] + "," + s + "|";
				}

				Storage.saveData(PRELOADED_ASSETS_BUNDLES_KEY,newString.substring(0, newString.length()-1));
			}
		}));


	}

	/**
	 * Streams the file through MD5 in 16 KiB chunks and returns lowercase hex. Any exception
	 * returns "".
	 */
	private static String getChecksum(FileHandle f)
	{
		try
		{

			byte[] buffer = new byte[16384];
			int read = 0;
			InputStream is = null;

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			is = f.read();

			while ((read = is.read(buffer)) > 0)
			{
				messageDigest.update(buffer, 0, read);
			}

			byte[] md5sum = messageDigest.digest();
			// Reads the digest as a positive number. Leading zero bytes are lost in this step, and
			// the loop below pads the result back to 32 characters.
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);

			while (output.length() < 32)
			{
				output = "0" + output;
			}

			is.close();

			return output;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Prints server-side code: an if/else chain that maps each zip name in assets_bundles to JSON
	 * with its download URL, MD5 and size, plus a final branch returning a not-defined message.
	 */
	private static void writeJsonCode(String workingDir)
	{
		System.out.println("********************** php Code ***");
		System.out.println("**********************************************************************");

		File assetsBundlesDir = new File(workingDir + "/assets_bundles");
		File[] files = assetsBundlesDir.listFiles();

		String code = "";

		if (files != null)
		{
			for(int i = 0; i < files.length; i++)
			{
				if (i > 0)
					code += "\nelse ";

				code += "if($bundleName == '" + files[i].getName() + "')\n";
				code += "{\n";
				code += "\treturn '\n";
				code += "\t{\n";
				code += "\t\t\"url\": \"https://bundle-storage.example/RemoteAssets/" + AssetsBundleManager.PACKAGE_NAME + "/" + files[i].getName() + "\",\n";
				code += "\t\t\"checksum\": \"" + getChecksum(new FileHandle(files[i].getPath())) + "\",\n";
				code += "\t\t\"filesize\": " + new FileHandle(files[i].getPath()).length() + "\n";
				code += "\t}';\n";
				code += "}";
			}
		}
		code += "else\n";
		code += "{\n";
		code += "\treturn 'bundleName not defined';\n";
		code += "}";

		System.out.println(code);
		System.out.println("**********************************************************************");
	}

	/**
	 * Prints each pair of neighbouring file names in the order listFiles returns them.
	 */
	private static void writeChainedBundles(String workingDir)
	{
		System.out.println("********************** Chained Bundles ***");
		System.out.println("**********************************************************************");

		File assetsBundlesDir = new File(workingDir + "/assets_bundles");
		File[] files = assetsBundlesDir.listFiles();

		String code = "";
		if (files != null)
		{
			for (int i = 0; i < files.length-1; i++)
			{
				code += "\"" + files[i].getName() + "\", /* ----> */ ";
				code += "\"" + files[i+1].getName() + "\",\n";
			}
		}

		System.out.println(code);
		System.out.println("**********************************************************************");
	}

	/**
	 * Prints neighbouring pairs from the fixed list below, each name as a quoted entry ending in a
	 * comma.
	 */
	public static void writeChainedBundles()
	{
		System.out.println("********************** Chained Bundles ***");
		System.out.println("**********************************************************************");

		String[] files = {
				"maps_World1_Level2.zip",
				"audio_music_level_music7.ogg.zip",
				"maps_World1_Level3.zip",
				"Images_GameObjects_Player_pets_frog.zip",
				"audio_music_bossFight_music1.ogg.zip",
				"audio_semiBoss_monkey.zip",
				"Images_GUI_story_Scene_1-whiteMonkeyBoss.zip",
				"audio_music_bossFight_music2.ogg.zip",
				"audio_mainBoss_gorilla.zip",
				"maps_World1_whiteMonkeyBoss.zip",
				"Images_GameObjects_enemies_semiBoss.zip",
				"maps_World1_Level4.zip",
				"audio_music_level_music5.ogg.zip",
				"Images_GUI_story_Scene_1-5.zip",
				"audio_music_bossFight_music4.ogg.zip",
				"audio_mainBoss_rhino.zip",
				"maps_World1_Level5.zip",
				"audio_music_chase_music1.ogg.zip",
				"maps_World1_gorillaBoss.zip",
				"maps_World2_Level1.zip",
				"audio_music_level_music8.ogg.zip",
				"audio_music_chase_music2.ogg.zip",
				"maps_World2_Level2.zip",
				"audio_music_level_music2.ogg.zip",
				"Images_GameObjects_Player_pets_ostrich.zip",
				"maps_World2_Level3.zip",
				"audio_semiBoss_scorpio.zip",
				"audio_music_level_music9.ogg.zip",
				"Images_GameObjects_Interactables_Rocks.zip",
				"maps_World2_scorpionBoss.zip",
				"maps_World2_Level4.zip",
				"Images_GameObjects_Interactables_WaterFruit.zip",
				"audio_music_level_music13.ogg.zip",
				"maps_World2_Level5.zip",
				"Images_GameObjects_Interactables_Box_Cave.zip",
				"audio_music_level_music10.ogg.zip",
				"audio_mainBoss_mummy.zip",
				"Images_GUI_story_Scene_2-mummyBoss.zip",
				"maps_World2_mummyBoss.zip",
				"Images_GameObjects_enemies_bosses.zip",
				"maps_World3_Level1.zip",
				"audio_music_level_music6.ogg.zip",
				"audio_semiBoss_angler.zip",
				"maps_World3_Level2.zip",
				"maps_World3_Level3.zip",
				"audio_music_level_music4.ogg.zip",
				"maps_World3_Level4.zip",
				"audio_music_level_music14.ogg.zip",
				"maps_World3_anglerFishBoss.zip",
				"Images_GUI_story_Scene_3-5.zip",
				"audio_mainBoss_giantCrab.zip",
				"maps_World3_Level5.zip",
				"maps_World3_crabBoss.zip",
				"maps_World4_Level1.zip",
				"audio_music_level_music12.ogg.zip",
				"maps_World4_Level2.zip",
				"maps_World4_Level3.zip",
				"audio_mainBoss_giantEagle.zip",
				"Images_GameObjects_Player_pets_polarBear.zip",
				"maps_World4_giantEagleBoss.zip",
				"maps_World4_Level4.zip",
				"Images_GameObjects_Player_pets_mineCart.zip",
				"maps_World4_Level5.zip",
				"audio_music_level_music11.ogg.zip",
				"Images_GUI_story_Scene_4-rhinoBoss.zip",
				"maps_World4_rhinoBoss.zip",
				"audio_music_bossFight_music3.ogg.zip",
				"audio_mainBoss_rhinoBig.zip",
				"Images_GUI_story_end.zip"
		};

		String code = "";
		for (int i = 0; i < files.length-1; i++)
		{
			code += "\"" + files[i] + ",";
			code += "\"" + files[i+1] + ",\n";
		}

		System.out.println(code);
		System.out.println("**********************************************************************");
	}

	/**
	 * Lazy init, then a membership test on the preloaded set.
	 */
	private static boolean isPreloadedBundle(String s)
	{
		if (dict_preloadedBundles == null)
			init();

		return dict_preloadedBundles.containsKey(s);

	}
	/**
	 * Lazy init, then a membership test on the in-flight set.
	 */
	private static boolean isPreloadingBundle(String s)
	{
		if (dict_preloadedBundles == null)
			init();

		return dict_preloadingBundles.containsKey(s);

	}
	/**
	 * Walks the tree depth-first, building child paths with "/", and groups every file that
	 * belongs to a bundle; other files are skipped.
	 */
	private static void scanFiles(String workingDir, DictionaryKeyValue<String, ArrayList<String>> d)
	{
		File assetsBundlesDir = new File(workingDir);
		File[] files = assetsBundlesDir.listFiles();

		for(int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				String path = files[i].getPath();
				String bundleName = getBundleNameOfFile(path);

				if (bundleName != null)
				{
					if (d.containsKey(bundleName))
					{
						d.get(bundleName).addElement(path);
					}
					else
					{
						ArrayList<String> a = new ArrayList<String>();
						a.addElement(path);

						d.put(bundleName, a);
					}
				}
			}
			else if (files[i].isDirectory())
			{
				scanFiles(workingDir + "/" + files[i].getName(), d);
			}
		}
	}

	/**
	 * For each bundle, moves its files into a folder that mirrors their path relative to
	 * workingDir, zips that folder and deletes it.
	 */
	private static void createAssetsBundles(String workingDir, DictionaryKeyValue<String, ArrayList<String>> d) throws Exception
	{
		// Removing assets_bundles/ folder if it's already exists
		File assetsBundlesDir = new File(workingDir + "/assets_bundles");
		// Old zips are cleared first, so only the current bundles remain in assets_bundles.
		if (assetsBundlesDir.exists())
			recursiveDelete(assetsBundlesDir);

		// Creating zipfiles from assetsBundles
		Object[] keys = d.getAllKeys();
		String bundleList = "";

		for(int i = 0; i < keys.length; i++)
		{
			String bundleName = (String) keys[i];

			System.out.println("*** Creating asset bundle: " + bundleName + ".zip");

			ArrayList<String> a = d.get((String)keys[i]);
			File folder = new File(workingDir + "/assets_bundles/" + bundleName);
			folder.mkdirs();

			for(int j = 0; j < a.size(); j++)
			{
				File f = new File(a.elementAt(j));
				// For example, workingDir "w" and file "w/maps/episode1/area01/mission11/a.tmx"
				// give
				// "w/assets_bundles/maps_episode1_area01_mission11/maps/episode1/area01/mission11/a.tmx".
				String newPath = folder.getPath() + f.getPath().replace(workingDir, "");

				// Excluded files stay where they are and do not go into the zip.
				if (ZipUtils.shouldExcludeFile(f.getPath()))
					continue;

				File newFile = new File(newPath);
				newFile.getParentFile().mkdirs();
				f.renameTo(newFile);
			}

			zipFolder(folder.getPath(), workingDir + "/assets_bundles/" + bundleName + ".zip");

			bundleList += bundleName + "\n";

			recursiveDelete(folder);
		}

		// This list is what preloadAllBundles reads from internal assets at run time.
		Writer bundleListWriter = (new FileHandle(workingDir + "/assets_bundles_list.txt")).writer(false, "UTF-8");
		bundleListWriter.write(bundleList);
		bundleListWriter.close();
	}

	/**
	 * Depth-first, so children are pruned before their parent.
	 */
	private static void deleteEmptyDirectories(String workingDir)
	{
		File workingDirFolder = new File(workingDir);
		File[] files = workingDirFolder.listFiles();

		for(int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				deleteEmptyDirectories(workingDir + "/" + files[i].getName());
				deleteIfEmptyDirectory(files[i].getPath());
			}
		}
	}

	private static void zipFolder(String sourceFolderPath, String zipFilePath) throws Exception
	{
		ZipUtils appZip = new ZipUtils(sourceFolderPath, zipFilePath);
		appZip.generate();
	}

	/**
	 * Normalises the path to '/' separators with no leading or trailing '/'. For example
	 * "assets/maps/episode1/area01/mission11/map.tmx" gives "maps_episode1_area01_mission11",
	 * while a segment like "mission110" does not match "mission11" because the next character is
	 * '0'.
	 */
	private static String getBundleNameOfFile(String path)
	{
		
		path = path.replace('\\', '/');
		if (path.startsWith("/"))
			path = path.substring(1);
		if (path.endsWith("/"))
			path = path.substring(0, path.length()-1);

		// Extracted copies never count as bundle sources.
		if (path.contains("assets_bundles_extracted"))
			return null;

		for (String s : nonDefaultBundlePaths)
		{
			if (path.contains(s))
			{
				int index = path.indexOf(s) + s.length();
				if (index == path.length() || path.charAt(index) == ' ' || path.charAt(index) == '/')
				{
					// A fragment ending in '/' would append the path's last segment, giving each
					// file its own key.
					if (s.endsWith("/"))
					{
						return (s + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
					}
					return s.replace("/", "_");
				}
			}

		}
		return null;
	}

	/**
	 * Depth-first, because File.delete only removes empty directories.
	 */
	private static void recursiveDelete(File f)
	{
		if (!f.exists())
			return;

		if (f.isDirectory())
		{
			File[] files = f.listFiles();

			for (File i: files)
				recursiveDelete(i);
		}

		f.delete();
	}

	/**
	 * Returns the total size in bytes of regular files below path and deletes the folder when that
	 * total is 0. Nested folders are handled first, so an empty parent can be removed after its
	 * empty children.
	 */
	private static long deleteIfEmptyDirectory(String path)
	{
		File folder = new File(path);
		String[] subNote = folder.list();
		long bytes = 0;

		for(String filename : subNote) {
			File f = new File(path + "/" + filename);
			bytes += (f.isDirectory() ? deleteIfEmptyDirectory(f.getAbsolutePath()) : f.length());
		}

		if (bytes == 0)
			folder.delete();

		return bytes;
	}

	/**
	 * Extracts every entry under extractAtPath, creating folders as needed.
	 */
	private static boolean unzip(FileHandle fileZip, String extractAtPath)
	{
		File destDir = new File(extractAtPath);

		if (!destDir.exists())
			destDir.mkdirs();

		byte[] buffer = new byte[1024];
		boolean unzipSuccessful = false;
		ZipInputStream zis;

		try
		{
			// Canonical destination with a trailing separator, used to check where each entry
			// resolves.
			String destDirPath = destDir.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(fileZip.read());
			//get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();

			while (ze != null)
			{
				File newFile = new File(extractAtPath, ze.getName().replace("\\", "/"));
				String newFilePath = newFile.getCanonicalPath();
				// Any entry that resolves outside the destination stops extraction and returns
				// false.
				if (!newFilePath.startsWith(destDirPath) && !(newFilePath + File.separator).equals(destDirPath))
				{
					zis.close();
					return false;
				}
				// Directory entries create themselves; file entries create their parent folder.
				File destinationDirectory = (ze.isDirectory()) ? newFile : newFile.getParentFile();

				//create directories for sub directories in zip
				if (!destinationDirectory.isDirectory() && !destinationDirectory.mkdirs())
					return false;

				if (ze.isDirectory())
				{
					zis.closeEntry();
					ze = zis.getNextEntry();
					continue;
				}

				FileOutputStream fos = new FileOutputStream(newFile);
				int len;
				while ((len = zis.read(buffer)) > 0)
				{
					fos.write(buffer, 0, len);
				}

				fos.close();
				// Set only after a regular file has been fully written.
				unzipSuccessful = true;
				//close this ZipEntry
				zis.closeEntry();
				ze = zis.getNextEntry();
			}

			//close last ZipEntry
			zis.closeEntry();
			zis.close();
			fileZip.read().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			unzipSuccessful = false;
		}

		// True once at least one regular file has been written and the whole archive was read. An
		// archive holding only directories, or no entries, or one that fails midway, yields false.
		return unzipSuccessful;
	}

}
