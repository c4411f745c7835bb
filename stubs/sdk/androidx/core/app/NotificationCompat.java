/*
 * Stand-in for AndroidX Core's NotificationCompat: the builder and the big picture and big text
 * styles, built on the platform Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Unlike NotificationCompat, this stub wraps Notification.Builder(Context, String), a constructor
 * that exists only from API 26 on; NotificationCompat's builder also works on older API levels.
 */
public class NotificationCompat
{
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    public abstract static class Style
    {
        abstract Notification.Style toPlatform();
    }

    public static class BigPictureStyle extends Style
    {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap bitmap)
        {
            style.bigPicture(bitmap);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap bitmap)
        {
            style.bigLargeIcon(bitmap);
            return this;
        }

        Notification.Style toPlatform()
        {
            return style;
        }
    }

    public static class BigTextStyle extends Style
    {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text)
        {
            style.bigText(text);
            return this;
        }

        Notification.Style toPlatform()
        {
            return style;
        }
    }

    public static class Builder
    {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId)
        {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setSubText(CharSequence text) { builder.setSubText(text); return this; }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        public Builder setColor(int argb) { builder.setColor(argb); return this; }

        public Builder setColorized(boolean colorize) { builder.setColorized(colorize); return this; }

        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }

        public Builder setStyle(Style style) { builder.setStyle(style == null ? null : style.toPlatform()); return this; }

        public Notification build() { return builder.build(); }
    }
}
