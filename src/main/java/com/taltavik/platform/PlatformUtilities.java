/*
 * Declares the services the game core expects from the host platform: app and device details,
 * notifications, external processes, progress and social-button overlays, connectivity checks,
 * error logging, hosting of the game view, file copying and listing, audio length, and a libGDX
 * runnable array. The interface itself holds no state.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.TaskCompletionListener;

import java.io.File;
import java.io.IOException;

public interface PlatformUtilities {

    public String getAppName();
    public String getAppVersion();
    public String getDeviceUID();
	public String getDeviceModel();
    public float getRamSizeOfDevice();
    public void rateApp();
    public void exiting();
    
    public void showNotification(String title, String message);

    public void removeNotification(int notificationId);
    /**
     * Unlike showNotification, this takes an id, a delay in minutes and a segment id, and returns
     * a long.
     */
    public long showNotificationAfterMinutes(int id, int minutes, int segmentId, String title, String message);
    public void removeAlarmAtTime(long time);

    //    MARK:- Console
    public Object runExternalProcess(String command);
    /**
     * Receives the process as an Object, the same type runExternalProcess returns.
     */
    public void sendInputToProcess(Object process, String input);

    //    MARK:- Feedback
    public void  showFeedbackForm();


    //    MARK:- ProgressView
    public void  showProgressView();
    public void  hideProgressView();

    //    MARK:- Loader
    public void showProgressSpinner(int x, int y);
    public void hideProgressSpinner();
    public void setProgressBarProgress(int progress);

    //    MARK:- Facebook
    public void showFacebookButton(int x, int y);
    public void hideFacebookLikeButton();

    public void showGooglePlusButton(int x, int y);
    public void hideGooglePlusButton();

    //    MARK:- Internet connection
    public boolean isInternetConnected();
    /**
     * Reports isInternetConnected to the listener as its isSuccessful flag; data is null.
     */
    public void checkInternetConnection(TaskCompletionListener listener);

    public void logNonFatalException(String message, Throwable e);
//    MARK:- Extension Util
    public void clearExtensionPref();

    public void getUserInput(int input, String title);

//    VIEW porting
    public  void setGameView(Object object);
    public  void invalidateGameView();

    /**
     * Declared to throw IOException, which callers must handle or propagate.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) throws IOException;


//    Extension
    public void initExtension();




    /**
     * Fills a caller-owned list rather than returning one; includeDirs is a separate switch for
     * directories.
     */
    public boolean recursivelyIterateFiles(String subDir, ArrayList<FileHandle> bundledFiles, boolean includeDirs);



   //    MARK:- Custom Dialog Box
    public void createNewWindow(int tag, String message,Object[] list);

    //    MARK:- wakeuplockmodule
    public void wakeupModule_Init();



    //    MARK:- getAudioLength
    public int getAudioLength(String inputUrl) throws Exception;


    public Array<Runnable> getPostRunnables();

    /**
     * Interface methods are implicitly public, so this one is public even without the modifier.
     */
    void bitmapLoaded(String str, Texture texture);
}
