/*
 * Checks that an analytics event becomes a JSON object carrying its name, number, parameters, app
 * version and id, and that the uploader's body is that text gzipped and Base64-encoded. The
 * agent's statics (context, UTC date format, Android encoder, a new session) are set first because
 * the event's id uses the session start time.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RIAnalyticsUploadBodyTest {

    /**
     * An event becomes one JSON line with its name, number, parameters and id, and the uploader's
     * body is that text gzipped and Base64-encoded, as the server reads it.
     */
    @Test
    public void eventIsSentAsGzippedBase64Json() throws Exception {
        ExtensionManager.context = RuntimeEnvironment.getApplication();
        RIAnalyticsAgent.dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
        RIAnalyticsAgent.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        RIAnalyticsAgent.encoderBase64 = new Base64EncoderAndroid();
        // Starts the session whose start timestamp the expected event id embeds below.
        RIAnalyticsAgent.startNewSession();

        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        JSONObject event = new RIEventJSON(7, "levelStart", params).getJSON();

        assertEquals("levelStart", event.getString(RIEventJSON.EVENT_NAME));
        assertEquals("7", event.getString(RIEventJSON.EVENT_NUM));
        assertEquals("3", event.getJSONObject(RIEventJSON.EVENT_PARAMETERS).getString("level"));
        assertEquals("68.0", event.getString(RIEventJSON.APP_VERSION));
        // The id has the form name_sessionStart_offset, with the offset read back from the event
        // itself.
        assertEquals("levelStart_" + RIAnalyticsAgent.getSessionStartTimeStamp() + "_" + event.getString(RIEventJSON.EVENT_OFFSET),
                RIAnalyticsAgent.getEventIDFromJSON(event));

        String data = event + "\n" + event + "\n";
        // Two event lines are far below the 8 KB limit, so the whole text lands in the first of
        // the two chunk slots and the second stays null.
        String[] chunks = RIAnalyticsAgent.getStringToUploadInChunks(data, 8 * 1024, 2);

        // The MIME decoder accepts line breaks inside the encoded text.
        assertEquals(data, gunzip(Base64.getMimeDecoder().decode(chunks[0])));
        assertNull(chunks[1]);
        // The agent's own decoder also returns the plain text, so it undoes the gzip as well as
        // the Base64.
        assertEquals(data, RIAnalyticsAgent.encoderBase64.decodeBase64(chunks[0]));
    }

    /**
     * Reads until read returns -1 and then decodes the bytes as UTF-8.
     */
    private static String gunzip(byte[] bytes) throws Exception {
        InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
