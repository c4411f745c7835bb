/*
 * Holds the text and JSON buttons of one remote message, together with its display limits.
 * isExpired treats the message as not showable once the current time passes expireTime, the launch
 * count falls outside the min/max range, currentUses exceeds max_sessions, or markShown has been
 * called.
 */
package com.taltavik.riextensions;

import org.json.JSONArray;

public class RemoteMessage {
    public String title, description;
    public JSONArray buttons;
    public int min_lauch_count = 0;
    public int max_launch_count = 9999;
    public int max_sessions = 1;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis.
     */
    public long expireTime = 1924885800000L;


    public int showInView = 0;

    private int currentUses = 0;
    private boolean isShown;



    public RemoteMessage(String title, String description, JSONArray buttons, int currentUses, int showInView) {
        this.title = title;
        this.description = description;
        this.buttons = buttons;
        this.currentUses = currentUses;
        this.showInView = showInView;
    }

    public boolean isExpired() {
        if(isTimeExpired(expireTime)){
            return true;
        }
        if(ExtensionManager.lauchCount < min_lauch_count){
            return true;
        }
        if(ExtensionManager.lauchCount >max_launch_count){
            return true;
        }
        // Strictly greater: with max_sessions 1, currentUses 1 still passes and 2 expires.
        if(currentUses >max_sessions){
            return true;
        }
        if(isShown){
            return true;
        }
        return false;
    }

    public void markShown() {
        isShown = true;
    }
    private static boolean isTimeExpired(long endTime) {
        try {
            long currentTime = System.currentTimeMillis();
            if(currentTime > endTime)
                return true;
            else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }
}
