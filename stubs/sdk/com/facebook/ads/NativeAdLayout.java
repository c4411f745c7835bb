/* Stand-in for the Facebook Audience Network SDK's NativeAdLayout: a plain frame that layouts can name. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout
{
    public NativeAdLayout(Context context)
    {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
