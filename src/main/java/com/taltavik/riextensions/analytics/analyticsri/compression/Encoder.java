/*
 * Two-way string encoding; both shown implementations gzip before Base64.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

public interface Encoder
{
	String encodeBase64(String str);

	String decodeBase64(String str);
}
