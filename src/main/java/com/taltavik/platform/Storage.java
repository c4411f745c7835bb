/*
 * Stores string settings in two libGDX Preferences stores: keys marked local go to the local store
 * and are flushed on every write, while all other keys go to the global store and stay buffered
 * until flush(). initStatics must run before any other method, since it creates the stores and the
 * local key set. readData checks the local keys first, then the pending writes, then the global
 * store.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Storage {
    public static Preferences globalPrefs, localPrefs;
    /**
     * Global writes made since the last flush(); readData answers from here before asking
     * globalPrefs.
     */
    private static HashMap<String, String> keysToFlush = new HashMap<String, String>();
    /**
     * Lets callers see that a global write is waiting for flush().
     */
    public static boolean needToFlush = false;
    /**
     * Kept only in memory, so local marking is lost when initStatics runs again.
     */
    public static HashSet<String> localKeys;

    public static void initStatics() {
        localKeys = new HashSet<String>();
        String gamepreferenceName = "CookingRestaurant".replace(" ", "_");
        String localKeysFileName = gamepreferenceName+"_local";


        globalPrefs = Gdx.app.getPreferences("com.taltavik."+gamepreferenceName);
        localPrefs = Gdx.app.getPreferences("com.taltavik."+localKeysFileName);

        // Only the global store is handed to cloud sync; local keys are never passed to it.
        CloudSyncManager.init(globalPrefs);
    }

    public static String readData(String key, String def) {
        if (localKeys.contains(key)) return localPrefs.getString(key, def);
        if (keysToFlush.containsKey(key)) return keysToFlush.get(key);
        return globalPrefs.getString(key, def);
    }

    public static void saveData(String key, String value) {
        if (PlatformService.isAndroid()){
            boolean isFireTvBuild = Game.isFireTvBuild;
        }

        if(localKeys.contains(key)) {
            localPrefs.putString(key, value);
            // Local writes are flushed at once, unlike global writes.
            localPrefs.flush();
        } else{

            globalPrefs.putString(key, value);
            needToFlush = true;
            keysToFlush.put(key, value);
        }
    }

    public static void flush() {
        globalPrefs.flush();
        needToFlush = false;
        keysToFlush.clear();
    }

    public static void removeKey(String key){
        PlatformService.isAndroid();

        if(localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
        } else{
            // Removing a global key drops its pending value and flushes the global store straight
            // away.
            keysToFlush.remove(key);
            globalPrefs.remove(key);
            globalPrefs.flush();
        }
    }
    public static Map<String, String> getDataInMap(){
        Map<String, String> map = null;
        try {
            // The unchecked cast yields every global entry; on an exception the trace is printed
            // and null is returned.
            map = (Map<String, String>)globalPrefs.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void markKeyAsLocal(String key) {
        localKeys.add(key);

        // A key already held globally has its value moved to the local store and removed from the
        // global one, with both stores flushed.
        if(globalPrefs.contains(key)) {
            localPrefs.putString(key,globalPrefs.getString(key));
            localPrefs.flush();
            globalPrefs.remove(key);
            globalPrefs.flush();
        }

    }

}
