/*
 * Supplies the Android side of the game's PlatformUtilities: device and app queries (name, version
 * code, model, advertising ID, RAM, connectivity), plus sound-length lookup and PNG file listing.
 * It also shows system UI such as a text-input dialog, the progress spinner, a store rating link
 * and an email intent. The Context passed in is stored in a static field and cast to Activity or
 * AndroidLauncher by several methods, so it must be the launcher activity. UI work is posted to
 * the main thread, and user input comes back through GameGDX.instance callbacks. initExtension
 * loads the sound-length table that getAudioLength reads outside Debug mode, so it must run first.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.cookingrestaurant.R;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.TaskCompletionListener;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.notification.NotificationCenter;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
	/**
	 * Static and overwritten by each constructor call, so all instances share the most recent
	 * context.
	 */
	public static Context context;
	boolean userInputComplete;
	String inputString = "";
	static int selection = -1;
	/**
	 * Sound paths (forward slashes, no leading or trailing slash) mapped to the lengths read from
	 * audioDurationMapping.csv; filled only when Debug is disabled.
	 */
	DictionaryKeyValue<String, Integer> soundLengthDict = new DictionaryKeyValue<String, Integer>();
	
	/**
	 * Counts invalidateGameView calls between redraws; it goes 0, 1, then back to 0 on the second
	 * call.
	 */
	private int frameCount = 0;
	Button[] buttons;
	DialogBox dialog;
	private View gameView;

	int deviceWidth, deviceHeight;
	
	public PlatformUtilitiesAndroid(Context context) {
		this.context = context;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		deviceWidth = displaymetrics.widthPixels;
		deviceHeight = displaymetrics.heightPixels;
	}

	Vector3 tempVec3 = new Vector3();
	
	public String getAppName() {
		int stringId;
		stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public String getAppVersion() {
		// Stays -1 if the package lookup throws, so the method then returns "-1".
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode + "";
	}

	/**
	 * Posts a redraw of the game view on every second call: calls 1 and 3 do nothing, while calls
	 * 2 and 4 invalidate. setGameView must have been called first.
	 */
	public void invalidateGameView() {
		frameCount++;
		// Only invalidate on every second frame
		if(frameCount==2){
			frameCount = 0;
			Utility.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					gameView.invalidate();
				}
			});		
		}
		
	}

	public void setGameView(Object gameView) {
		this.gameView = (View) gameView;
	}

	public void showFeedbackForm() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
		// The subject joins the app label and version code, e.g. label Chef and code 12 give Chef
		// v12 Android Feedback.
		email.putExtra(Intent.EXTRA_SUBJECT, getAppName() + " v" + getAppVersion() + " Android Feedback");
		context.startActivity(email);
	}

	public void rateApp() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String link = "market://details?id=" + context.getApplicationContext().getPackageName();
				Utility.openURL(link);
			}
		});
	}

	/**
	 * Returns at once; the answer arrives later through GameGDX.instance.userInputReceived with
	 * the same dialog ID. The dialog cannot be cancelled, so only Ok closes it, and input is
	 * capped at 15 characters.
	 */
	public void getUserInput(final int dialogBoxID, final String question) {
		userInputComplete = false;
		inputString = null;
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("");
				alert.setMessage(question);

				final EditText input = new EditText(context);
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
				alert.setView(input);
				alert.setCancelable(false);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputString = input.getText().toString();
						userInputComplete = true;
						// Blank or whitespace-only input, such as three spaces, trims to empty and
						// is reported as null; anything else is passed on untrimmed.
						if (inputString != null && inputString.trim().equals(""))
							GameGDX.instance.userInputReceived(dialogBoxID, null);
						else
							GameGDX.instance.userInputReceived(dialogBoxID, inputString);
					}

				});

				alert.show();
			}
		});
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Returns the advertising ID, or an empty string when the lookup throws one of the caught
	 * exceptions or yields no info.
	 */
	public String getDeviceUID() {
		AdvertisingIdClient.Info idInfo = null;
		try {
			idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException | GooglePlayServicesNotAvailableException e) {
			
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		if (idInfo != null) {
			return idInfo.getId();
		}
		
		return "";
	}

	public void clearExtensionPref() {
		com.taltavik.riextensions.utilities.Utility.getExtensionPrefs().edit().clear().commit();
	}
	
	/**
	 * Loads the sound-length table, then runs the launcher's extension setup, then increments
	 * GameGDX.gameInitCounter.
	 */
	public void initExtension() {
		initUtilities(context);
		((AndroidLauncher) context).initExtension();
		GameGDX.gameInitCounter++;
	}

	/**
	 * Each non-blank line is split on ';' and its second field is parsed as an integer, e.g.
	 * sfx/click;350 stores 350 under sfx/click. Any exception, such as a line without a second
	 * field, is caught outside the loop, so reading stops there while entries already stored
	 * remain.
	 */
	private void initUtilities(Context context2) {
		if (!Debug.enabled) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(context2.getAssets().open("audioDurationMapping.csv")))) {
				// Each line maps a sound path to its length: path;length
				String mLine;
				while ((mLine = reader.readLine()) != null) {
					if(mLine.trim().equals(""))
						continue;
					String[] data = mLine.split(";");
					soundLengthDict.put(data[0], Integer.parseInt(data[1]));
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public long showNotificationAfterMinutes(int id, int time, int interval, String title, String text) {
		return NotificationCenter.showNotificationAfterMinutes(time, R.drawable.notification_icon, R.drawable.ic_launcher, title, text);
	}

	public void removeAlarmAtTime(long targetTimeStamp) {
		NotificationCenter.removeAlarmAtTime(targetTimeStamp);
	}

	public Object runExternalProcess(String cmd) {
		com.taltavik.riextensions.utilities.Debug.print("runExternalProcess currently not supported on Android");
		return null;
	}

	public void sendInputToProcess(Object process, String data) {
		com.taltavik.riextensions.utilities.Debug.print("sendInputToProcess currently not supported on Android");
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		return isConnected;
	}

	/**
	 * Calls the listener synchronously on the caller's thread, with a null first argument and the
	 * current connectivity.
	 */
	public void checkInternetConnection(TaskCompletionListener listener) {
		listener.onTaskCompleted(null, isInternetConnected());
	}

	/** Makes the Spinner visible, makes the layout Params and adds it to AndroidLauncher */
	public void showProgressSpinner(final int x, final int y) {
		((Activity) context).runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ProgressBar progressBar = AndroidLauncher.progressBar;
					// Does nothing while the spinner is already showing, so repeated calls don't
					// move it.
					if (!progressBar.isShown())
						try {
							// Scales game coordinates to screen pixels and centres the spinner on
							// them: x 400, game width 800, a 1600-pixel screen and a 60-pixel
							// spinner give a left margin of 400*1600/800 - 30 = 770.
							ProgressSpiner.params.leftMargin = x * Utility.getScreenWidth() / GameManager.screenWidth - progressBar.getWidth() / 2;
							ProgressSpiner.params.topMargin = y * Utility.getScreenHeight() / GameManager.screenHeight - progressBar.getHeight() / 2;

							progressBar.setVisibility(View.VISIBLE);
							// Added to the launcher layout only when not already attached;
							// hideProgressSpinner detaches it, so each show after a hide re-adds
							// it.
							if (progressBar.getParent() == null)
								((AndroidLauncher) context).layout.addView((progressBar), ProgressSpiner.params);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
	
			}

		});
	}

	/** Hides the Progress Spinner */
	public void hideProgressSpinner() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
				((AndroidLauncher) context).layout.removeView(AndroidLauncher.progressBar);
			}
		});

	}

	/**
	 * Outside Debug, the length comes from the preloaded table; in Debug, it is read from the
	 * asset's duration metadata. Any exception yields -1.
	 */
	@Override
	public int getAudioLength(String filePath) {
		try {
			if (!Debug.enabled) {
				// Normalises to the table's key form, e.g. \sounds\click.ogg becomes
				// sounds/click.ogg.
				String rawFilePath = filePath.replace('\\', '/');
				if (rawFilePath.startsWith("/"))
					rawFilePath = rawFilePath.substring(1);
				if (rawFilePath.endsWith("/"))
					rawFilePath = rawFilePath.substring(0, rawFilePath.length() - 1);
				return soundLengthDict.get(rawFilePath);
			}
			if (filePath.startsWith("/"))
				filePath = filePath.substring(1);
			// Paths without a dot get .ogg, e.g. sounds\click becomes sounds/click.ogg after the
			// slash replacement.
			if (!filePath.contains("."))
				filePath += ".ogg";
			filePath = filePath.replace("\\", "/");
			com.taltavik.riextensions.utilities.Debug.print("Loading sound length: " + filePath);
			AssetFileDescriptor descriptor = context.getAssets().openFd(filePath);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				long startOffset = descriptor.getStartOffset();
				long length = descriptor.getLength();
				// The asset can sit inside the packed APK, so the retriever reads only the
				// descriptor's offset and length range.
				retriever.setDataSource(descriptor.getFileDescriptor(), startOffset, length);
				return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} finally {
				try {
					retriever.release();
				} finally {
					descriptor.close();
				}
			}
		} catch (Exception e) {

		}
		return -1;
	}

	public Array<Runnable> getPostRunnables() {
		return ((AndroidLauncher) context).getRunnables();
	}

	@Override
	public void setProgressBarProgress(int progress) {
		ScreenLoading.loadingBarProgress = progress;
	}

	public float getRamSizeOfDevice() {
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
        
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        actManager.getMemoryInfo(memInfo);

        long totalMemory = memInfo.totalMem;

        return getInGB(totalMemory);
        
		
	}
	
	 /**
	  * Divides by 1024 three times: 4294967296 bytes gives 4.0.
	  */
	 public float getInGB( final long bytes ) {
	        return bytes / 1024f / 1024f / 1024f;
	    }

	@Override
	public void logNonFatalException(String tag, Throwable throwable) {
		try {
			// The tag is logged before the exception is recorded; failures in the reporting itself
			// are printed and swallowed.
			FirebaseCrashlytics.getInstance().log(tag);
			FirebaseCrashlytics.getInstance().recordException(throwable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showNotification(String title, String message) {
		
	}

	@Override
	public void removeNotification(int id) {
		
	}

	@Override
	public void exiting() {
		
	}

	/**
	 * 
	 * @param dialogId Integer value identifying the dialogbox
	 * @param title the title of dialog
	 * @param otherData optional parameters
	 */
	@Override
	public void createNewWindow(int dialogId, String title, Object[] otherData) {
		
		
	}

	@Override
	public void wakeupModule_Init() {
		
	}

	@Override
	public void showFacebookButton(int x, int y) {
		
	}

	@Override
	public void hideFacebookLikeButton() {
		
	}

	@Override
	public void showGooglePlusButton(int x, int y) {
		
	}

	@Override
	public void hideGooglePlusButton() {
		
	}

	@Override
	public void showProgressView() {
		
	}

	@Override
	public void hideProgressView() {
		
	}

	@Override
	public void bitmapLoaded(String fileName, Texture texture) {

	}

	/**
	 * Lists PNG files under path. It reads from the local assets_bundles_extracted copy when that
	 * exists and from internal assets otherwise, and always returns false.
	 */
	@Override
	public boolean recursivelyIterateFiles(String path, ArrayList<FileHandle> outList, boolean recurse) {
		if (Gdx.files.local("assets_bundles_extracted/"+path).exists()) {
			getHandles(Gdx.files.local("assets_bundles_extracted/"+path), outList);
		}else{
			getHandles(Gdx.files.internal(path), outList);
		}

		return false;
	}

	@Override
	public void copyDirectory(File path, File dest) throws IOException {

	}

	/**
	 * Depth-first walk that appends each file whose extension contains png to outList; directories
	 * are descended into, not added.
	 */
	public void getHandles(FileHandle f, ArrayList<FileHandle> outList) {
		FileHandle handles[] = f.list();
		for (FileHandle h : handles) {
			if (h.isDirectory()) {
				getHandles(h, outList);
			} else {
				if (h.extension().contains("png"))
					outList.addElement(h);
			}
		}
	}

}
