/* Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (only held as a field by the code). */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd
{
}
