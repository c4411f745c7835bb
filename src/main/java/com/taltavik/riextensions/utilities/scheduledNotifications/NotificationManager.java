package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules and cancels local notifications as AlarmManager broadcasts to AlarmReceiver. Every
 * call casts ExtensionManager.context, so it must hold the running Activity before any method here
 * is used.
 */
public class NotificationManager {
    private static NotificationEventListener notificationEventsListener = null;
    private static final String CUSTOM_NOTIFICATION_IDS = "custom_notif_ids";
    private static final String NOTIFICATION_IDS = "notification_ids";
    private static final String ID = "id";
    private static final int INVALID_ID = -1;

    public static void init(){
        // CUSTOM_NOTIFICATION_IDS holds one past the last id given out by
        // scheduleNotificationsFromJSON, whose ids start at 1000. A stored "1003" cancels 1000,
        // 1001 and 1002; with nothing stored the default "1000" runs the loop zero times.
        int endId = Integer.parseInt(Storage.readData(CUSTOM_NOTIFICATION_IDS,"1000"));
        for(int id = 1000;id<endId;id++){
            cancelNotification(id);
        }
    }

    /**
     * Stores the listener, reports a launch from a notification tap, then hands over the ids saved
     * under NOTIFICATION_IDS.
     */
    public static void getNotificaitonResponse(NotificationEventListener notificationEventListener){
        notificationEventsListener = notificationEventListener;

        int idIfOppenedByClickingNotification = INVALID_ID;
        try {
            // A missing intent or extras bundle throws NullPointerException and keeps INVALID_ID.
            // Bundle.getInt returns 0 for an absent key, so only a missing bundle leaves -1.
            idIfOppenedByClickingNotification =  ((Activity) ExtensionManager.context).getIntent().getExtras().getInt(ID);
        } catch (NullPointerException e){

        }

        if(notificationEventsListener != null && idIfOppenedByClickingNotification!=INVALID_ID){
            Debug.print("App was opeaned by clicking a notificaiton");
            notificationEventsListener.isStartedByClickingNotification(idIfOppenedByClickingNotification);
        }

        //get list of notifications that user has not consumed
        String ids = Storage.readData(NOTIFICATION_IDS, null);
        Debug.print("Un-consumed notificaitons = "+ids);
        if(ids == null)
            return;
        // Entries saved as "null" come back as 0 in this array.
        int[] idsArr = parseIds(ids);
        notificationEventsListener.hasUnconsumedSwipedNotifications(idsArr);
    }

    /**
     * Title and content are saved under "<id>_title" and "<id>_content" so cancelNotification can
     * rebuild the same intent. The delay is in milliseconds from now.
     */
    public static void scheduleNotification(int id, long delay, String title, String contentText){
        Utility.saveData(id+"_title",title);
        Utility.saveData(id+"_content",contentText);
        Debug.print("Scheduling notification with id = "+id+" delay = "+delay+" title = "+title+" content = "+contentText);
        Intent notificationIntent = new Intent(((Context) ExtensionManager.context), AlarmReceiver.class);
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", contentText);
        notificationIntent.putExtra("delay", ""+delay);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23 (M), hence the version branch. With
        // FLAG_UPDATE_CURRENT, scheduling an id again reuses that PendingIntent with the new
        // extras, and set() replaces its earlier alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long futureInMillis = System.currentTimeMillis() + delay;

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // RTC_WAKEUP is wall-clock time and wakes the device. On API 19 and later set() may
            // deliver late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        }

    }

    /**
     * Same as the short overload, plus image_url, payload_data and a type. Title and content are
     * saved even when type 1 later returns without scheduling.
     */
    public static void scheduleNotification(int id, long delay, String title, String contentText, String image_url, int type, String payloadData){
        Utility.saveData(id+"_title",title);
        Utility.saveData(id+"_content",contentText);
        Debug.print("Scheduling notification with id = "+id+" delay = "+delay+" title = "+title+" content = "+contentText);

        Intent notificationIntent = new Intent(((Context) ExtensionManager.context), AlarmReceiver.class);
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", contentText);
        notificationIntent.putExtra("image_url", image_url);
        notificationIntent.putExtra("payload_data", payloadData);
        notificationIntent.putExtra("delay", ""+delay);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long futureInMillis = System.currentTimeMillis() + delay;

        // type 1: delay is counted from the install time
        if (type == 1){
            try{
                // Example: install time 1,000,000 and delay 3,600,000 give an alarm at 4,600,000
                // ms. If that moment has already passed, nothing is scheduled. If the install time
                // fails to parse, the alarm keeps now + delay.
                futureInMillis = Long.parseLong(Utility.getInstallTime()) + delay ;
                if(futureInMillis < System.currentTimeMillis()) return;
            }catch (Exception e){
            }
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        }

    }

    /**
     * Only ids whose title and content were saved can be cancelled; any other id returns here.
     * PendingIntent matching ignores extras, so the same receiver class and request code find the
     * scheduled alarm.
     */
    public static void cancelNotification(int id){
        String title = Utility.readData(id+"_title", null);
        String message = Utility.readData(id+"_content", null);
        if(title==null || message == null)
            return;
        Debug.print("Cancelling notification with id = "+id+" title = "+title+" content = "+message);
        Intent notificationIntent = new Intent(((Context) ExtensionManager.context), AlarmReceiver.class);
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", message);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.context).getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Removes every copy of id from the comma list and keeps the order of the rest: "5,7,5" minus
     * 5 gives "7". Removing the last id stores "" rather than null.
     */
    public static void consumeNotificationId(int id){
        String idsString = Storage.readData(NOTIFICATION_IDS, null);
        if(idsString == null){
            Debug.print("ids does not exists !!");
            return;
        }
        int[] ids = parseIds(idsString);
        String updatedIds = "";
        for (int existingId : ids) {
            if (existingId != id) {
                updatedIds += (updatedIds.isEmpty() ? "" : ",") + existingId;
            }
        }
        Storage.saveData(NOTIFICATION_IDS,null);
        Storage.saveData(NOTIFICATION_IDS,updatedIds);
    }

    public static void setNotificaitonEventListener(NotificationEventListener listener){
        notificationEventsListener = listener;
    }

    /**
     * The result always has one slot per comma piece. "null" pieces stay 0. The first parse
     * failure ends the loop and leaves the rest at 0, so "3,x,4" gives {3,0,0}, and "" gives {0}.
     */
    private static int[] parseIds(String idsString){
        String[] idsStringArr = idsString.split(",");
        int[] idsNumber = new int[idsStringArr.length];

        try{
            for(int i=0;i<idsStringArr.length;i++){
                if(idsStringArr[i].equals("null"))
                    continue;
                idsNumber[i] = Integer.parseInt(idsStringArr[i]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return idsNumber;
    }

    /**
     * Each key is a delay in hours and its value needs "title" and a non-empty "message" array.
     * Ids go out from 1000 in key order. Any exception stops at that key and leaves
     * CUSTOM_NOTIFICATION_IDS unchanged.
     */
    public static void scheduleNotificationsFromJSON(String payloadData) {
        try {
            JSONObject jCustomNotif = new JSONObject(payloadData);
            Iterator<String> keys = jCustomNotif.keys();

            int currentNotifId = 1000;

            while(keys.hasNext()) {
                String key = keys.next();
                // Hours to milliseconds: "1.5" gives 5,400,000.
                long delayInMillis = (long) (Float.parseFloat(key) * 60 * 60 * 1000);
                JSONObject msg = jCustomNotif.getJSONObject(key);
                String title = msg.getString("title");
                JSONArray messages = msg.getJSONArray("message");
                // Picks one message at random. An empty array makes nextInt throw, which ends the
                // whole batch.
                String announcementBody = messages.getString(new Random().nextInt(messages.length()));
                String imageUrl = null;
                if(msg.has("image_url"))
                    imageUrl = msg.getString("image_url");
                int type = 0;
                if(msg.has("type")){
                    try{
                        type = msg.getInt("type");
                    } catch (Exception ignored) {

                    }
                }
                // The payload uses the keys "rewards" and "max_session" and is empty "{}" when
                // neither field is present.
                JSONObject payload = new JSONObject();
                if(msg.has("output_ids"))
                    payload.put("rewards",msg.getJSONArray("output_ids"));
                if(msg.has("max_session"))
                    payload.put("max_session",msg.getInt("max_session"));
                scheduleNotification(currentNotifId++,delayInMillis,title,announcementBody,imageUrl,type,payload.toString());
            }
            Storage.saveData(CUSTOM_NOTIFICATION_IDS,String.valueOf(currentNotifId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the system advises showing a rationale, which follows an earlier denial.
     */
    public static boolean userDeniedPermissionOnce() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.context, "android.permission.POST_NOTIFICATIONS");
    }

    public static void showPermissionPopUp() {
        // Asks only while the permission is not granted. The answer goes to the Activity's
        // permission callback with request code REQUEST_CODE_POST_NOTIFICATION.
        if (ActivityCompat.checkSelfPermission((Activity) ExtensionManager.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) ExtensionManager.context, new String[]{"android.permission.POST_NOTIFICATIONS"}, ExtensionConstants.REQUEST_CODE_POST_NOTIFICATION);
        }
    }
}
