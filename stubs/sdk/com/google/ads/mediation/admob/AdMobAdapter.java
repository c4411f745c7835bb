/* Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter class, named in network extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
