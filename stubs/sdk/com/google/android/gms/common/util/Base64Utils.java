/* Stand-in for Google Play services' Base64Utils: plain Base64 through android.util.Base64. */
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils
{
    private Base64Utils() {}

    public static String encode(byte[] data)
    {
        return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(String encodedData)
    {
        return encodedData == null ? null : Base64.decode(encodedData, Base64.DEFAULT);
    }
}
