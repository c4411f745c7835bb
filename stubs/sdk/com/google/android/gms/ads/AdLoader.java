/* Stand-in for the Google Mobile Ads SDK's native AdLoader (only held as a field by the code). */
package com.google.android.gms.ads;

public class AdLoader
{
    private AdLoader() {}
}
