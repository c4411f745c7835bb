/* Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: initializes at once with success. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
    private static boolean initialized;

    public interface InitResult
    {
        boolean isSuccess();

        String getMessage();
    }

    public interface InitListener
    {
        void onInitialized(InitResult result);
    }

    public static final class InitSettingsBuilder
    {
        private InitListener initListener;

        private InitSettingsBuilder() {}

        public InitSettingsBuilder withInitListener(InitListener initListener)
        {
            this.initListener = initListener;
            return this;
        }

        /**
         * The listener runs inside initialize, before it returns; the library calls back later,
         * once its own initialization ends, and can report failure.
         */
        public void initialize()
        {
            initialized = true;
            if (initListener != null)
            {
                initListener.onInitialized(new InitResult()
                {
                    public boolean isSuccess() { return true; }

                    public String getMessage() { return "Initialized"; }
                });
            }
        }
    }

    private AudienceNetworkAds() {}

    public static InitSettingsBuilder buildInitSettings(Context context)
    {
        return new InitSettingsBuilder();
    }

    public static boolean isInitialized(Context context)
    {
        return initialized;
    }
}
