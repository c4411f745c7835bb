/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its builders. A long link is made locally
 * (prefix?link=...&apn=...); shortening needs the link service, so it fails.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class DynamicLink
{
    private final Uri uri;

    private DynamicLink(Uri uri)
    {
        this.uri = uri;
    }

    public Uri getUri()
    {
        return uri;
    }

    public static final class AndroidParameters
    {
        final String packageName;

        private AndroidParameters(String packageName)
        {
            this.packageName = packageName;
        }

        public static final class Builder
        {
            private final String packageName;

            /** The app's own package, as the real builder takes it from the Firebase app. */
            public Builder()
            {
                String name = null;
                try
                {
                    name = com.google.firebase.FirebaseApp.getInstance().getApplicationContext().getPackageName();
                }
                catch (IllegalStateException e)
                {
                    name = null;
                }
                packageName = name;
            }

            public AndroidParameters build()
            {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class GoogleAnalyticsParameters
    {
        private GoogleAnalyticsParameters() {}

        public static final class Builder
        {
            public GoogleAnalyticsParameters build()
            {
                return new GoogleAnalyticsParameters();
            }
        }
    }

    public static final class Builder
    {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {}

        public Builder setLink(Uri link)
        {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix)
        {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters)
        {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * The parameters are ignored in this stub, while the real builder adds their utm values to
         * the long link.
         */
        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters)
        {
            return this;
        }

        public DynamicLink buildDynamicLink()
        {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon();
            builder.appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null)
            {
                builder.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(builder.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink()
        {
            return Tasks.forException(new IOException("Dynamic link service not reachable"));
        }
    }
}
