/* Stand-in for the Facebook Audience Network SDK's AdOptionsView (the AdChoices icon): an empty view. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout
{
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout)
    {
        super(context);
    }
}
