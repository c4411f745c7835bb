/* Stand-in for Chartboost's CBError: the impression and click error kinds the code names. */
package com.chartboost.sdk.Model;

public final class CBError
{
    private CBError() {}

    public enum CBImpressionError { INTERNAL, NETWORK_FAILURE, NO_AD_FOUND, INVALID_LOCATION, ASSETS_DOWNLOAD_FAILURE }

    public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED, INTERNAL }
}
