/*
 * Passes reads, writes and removals of string values to Utility. _init stores Utility's extension
 * SharedPreferences in prefs, but the other methods call Utility directly and do not read prefs.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

public class Storage {
    private static SharedPreferences prefs;

    public static void _init(){
        prefs = Utility.getExtensionPrefs();
        Debug.print("Storage initialised");
    }

    public static String readData(String key, String defaultValue){
        return Utility.readData(key, defaultValue);
    }

    public static void saveData(String key, String data){
        Utility.saveData(key,data);
    }

    public static void removeData(String key){
        Utility.removeData(key);
    }
}
