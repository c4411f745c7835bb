/*
 * Gzip-compresses a string through GzipUtils and Base64-encodes the bytes with Base64Utils from
 * Play services; decoding reverses both steps.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import com.google.android.gms.common.util.Base64Utils;

public class Base64EncoderAndroid implements Encoder
{
	private boolean NO_STUB_IGNORE = false;
	@Override
	public String encodeBase64(String str)
	{
		return Base64Utils.encode(GzipUtils.encodeGZIP(str));
	}

	@Override
	public String decodeBase64(String str)
	{
		return GzipUtils.decodeGZIP(Base64Utils.decode(str));
	}
}
