/* Stand-in for Chartboost's CBLogging: the logging levels. */
package com.chartboost.sdk.Libraries;

public final class CBLogging
{
    private CBLogging() {}

    public enum Level { NONE, INTEGRATION, ALL }
}
