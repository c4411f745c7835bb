/*
 * Same gzip-then-Base64 round trip as the Android encoder, but using the standard java.util.Base64
 * encoder and decoder.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.util.Base64;

public class Base64EncoderJava implements Encoder
{
	private boolean NO_STUB_IGNORE = false;
	@Override
	public String encodeBase64(String str)
	{
		return Base64.getEncoder().encodeToString(GzipUtils.encodeGZIP(str));
	}

	@Override
	public String decodeBase64(String str)
	{
		return GzipUtils.decodeGZIP(Base64.getDecoder().decode(str));
	}
}
