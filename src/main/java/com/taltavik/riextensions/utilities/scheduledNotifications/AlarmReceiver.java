/*
 * Turns a scheduled alarm broadcast into a system notification. onReceive passes the intent to an
 * AsyncTask, which downloads an optional image off the main thread. Back on the main thread, it
 * builds and posts the notification only when the app is not in the foreground. Tapping the
 * notification opens the app's launch activity with the alarm's extras copied over, and dismissing
 * it sends the alarm ID to DeleteBroadcastReceiver. The PendingResult from goAsync is finished
 * afterwards in every case.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * These extra keys are shared by the code that schedules the alarm and by the launch intent
     * built below.
     */
    public static final String ID = "ID";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMAGE="image_url";
    public static final String DELAY = "delay";
    public static final String REWARD="rewards";

    public static final String MAX_SESSION="max_session";

    /**
     * An optional string extra, passed on to the launched activity only when present and
     * non-empty.
     */
    public static final String PAYLOAD = "payload_data";

    @Override
    public void onReceive(Context context, Intent intent) {

        Debug.print("Received pending intent with context = "+context+" and intent = "+intent);
        // 999 is only the default for this log line. The notification itself falls back to 0.
        Debug.print("ID = " + intent.getIntExtra(ID, 999));
        // The image download runs in an AsyncTask, so onReceive returns before the notification is
        // posted; goAsync keeps the broadcast, and so the process, alive until it is.
        new SendNotification(context, intent, goAsync()).execute();
    }


    private class SendNotification extends AsyncTask<Void, Void, Bitmap> {

        private Context context;
        private Intent intent;
        /**
         * Set in doInBackground and read in onPostExecute. It is used only when an image was
         * loaded.
         */
        private int color;
        private PendingResult pendingResult;

        public SendNotification(Context context, Intent intent, PendingResult pendingResult) {
            this.context = context;
            this.intent = intent;
            this.pendingResult = pendingResult;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Any exception while loading is caught and gives null, which sends onPostExecute down
            // the text-only layout.
            try {
                String url = null;
                if (intent.hasExtra(IMAGE)) {
                    url = intent.getStringExtra(IMAGE);
                }
                Bitmap bitmap = null;
                if (url != null) {
                    bitmap = Utility.getBitmapFromURL(url);
                }
                if (bitmap != null) {
                    color = getDominantColor(bitmap);
                }
                return bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {

                // Keeps the low 28 bits of the clock, so the value is a non-negative int. It
                // serves only as the PendingIntent request code, which keeps the tap and delete
                // intents of separate notifications from overwriting each other.
                int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);

                Debug.print("ExtensionManager.isAppInForeground = "+ExtensionManager.isAppInForeground);
                // Nothing is posted while the app is in the foreground, but the broadcast is still
                // finished below.
                if(!ExtensionManager.isAppInForeground) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist from Android O. Creating one that already exists
                    // leaves its settings unchanged, and setImportance raises this one to high
                    // before creation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String NOTIFICATION_CHANNEL_ID = "default";
                        CharSequence channelName = "RENDERED_IDEAS";
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("RENDERED_IDEAS_NOTIFICATION");
                        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");

                    notificationBuilder.setContentTitle(intent.getStringExtra(TITLE));

                    if (bitmap != null) {
                        // The picture fills the expanded view, bigLargeIcon(null) hides the large
                        // icon there, and the image's dominant color tints the notification.
                        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                        notificationBuilder.setColorized(true);
                        notificationBuilder.setColor(color);
                        notificationBuilder.setContentText(intent.getStringExtra(CONTENT));
                        notificationBuilder.setLargeIcon(bitmap);
                    } else {
                        // Without an image, the content text goes into the expandable text style
                        // and the launcher icon becomes the large icon.
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra(CONTENT)));
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                    }
                    notificationBuilder.setSmallIcon(R.drawable.notification_icon);
                    notificationBuilder.setSubText(intent.getStringExtra(CONTENT));
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);


                    // Returns null when the package has no launcher activity. In that case no
                    // extras are copied.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.putExtra(ID, intent.getIntExtra(ID, 0));
                        launchIntent.putExtra(TITLE, intent.getStringExtra(TITLE));
                        launchIntent.putExtra(CONTENT, intent.getStringExtra(CONTENT));
                        launchIntent.putExtra(DELAY, intent.getStringExtra(DELAY));


                        if(intent.hasExtra(PAYLOAD)){
                            String payload = intent.getStringExtra(PAYLOAD);
                            if(payload!=null && !payload.isEmpty()){
                                launchIntent.putExtra(PAYLOAD, payload);
                            }
                        }
                    }

                    PendingIntent contentIntent = null;
                    // FLAG_IMMUTABLE is available from API 23, and apps targeting Android 12 must
                    // state mutability. Older versions use FLAG_UPDATE_CURRENT alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        contentIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    else{
                        contentIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    notificationBuilder.setAutoCancel(true);
                    // This local variable shadows the intent field, so the original broadcast is
                    // read through this.intent from here on.
                    Intent intent = new Intent(context, DeleteBroadcastReceiver.class);
                    intent.putExtra("ID", this.intent.getIntExtra(ID, 0));

                    PendingIntent deleteIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    else {
                        deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setDeleteIntent(deleteIntent);
                    notificationBuilder.build();
                    if (notificationManager != null) {
                        // Posted under the alarm's ID extra, defaulting to 0, so a later alarm
                        // with the same ID replaces this notification.
                        notificationManager.notify(this.intent.getIntExtra(ID, 0), notificationBuilder.build());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed outside the try, so the broadcast finishes even after an exception or when
            // nothing was posted.
            pendingResult.finish();
        }

        private int getDominantColor(Bitmap bitmap) {
            // Scaling to a single filtered pixel blends the whole image into one color. The
            // temporary bitmap is recycled at once to free its memory.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            final int color = newBitmap.getPixel(0, 0);
            newBitmap.recycle();
            return color;
        }
    }
}
