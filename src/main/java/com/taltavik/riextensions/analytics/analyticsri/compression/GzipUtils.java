/*
 * Compresses a string to GZIP bytes and back, always through UTF-8, so decodeGZIP(encodeGZIP(s))
 * returns s. Both methods rethrow I/O failures as unchecked exceptions, so callers need no try
 * blocks.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of UTF-8 text, for the analytics upload bodies and the cached batches.
 */
public class GzipUtils
{
	public static byte[] encodeGZIP(String str)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(str.getBytes(StandardCharsets.UTF_8));
			// Closing finishes the deflater and writes the GZIP trailer; bytes taken before this
			// would be a truncated stream.
			gzip.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("gzip failed", e);
		}
	}

	/**
	 * Throws when the bytes are not GZIP data.
	 */
	public static String decodeGZIP(byte[] compressed)
	{
		try
		{
			// The constructor already reads and checks the GZIP header, so non-GZIP input fails
			// here.
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reads 4096-byte chunks until end of stream; a corrupt or cut-off body raises its
			// IOException inside this loop.
			while ((read = gzip.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, read);
			}
			gzip.close();
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("not gzip data", e);
		}
	}
}
