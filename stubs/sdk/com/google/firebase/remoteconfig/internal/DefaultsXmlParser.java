/*
 * Stand-in for Firebase Remote Config's DefaultsXmlParser: reads an XML resource of
 * <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap> into a map.
 */
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DefaultsXmlParser
{
    private DefaultsXmlParser() {}

    /** A resource that cannot be read gives the entries read so far, as the real parser does. */
    public static Map<String, String> getDefaultsFromXml(Context context, int resourceId)
    {
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = null;
        try
        {
            parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG)
                {
                    tag = parser.getName();
                    if ("entry".equals(tag))
                    {
                        key = null;
                        value = null;
                    }
                }
                else if (event == XmlPullParser.TEXT)
                {
                    if ("key".equals(tag))
                    {
                        key = parser.getText();
                    }
                    else if ("value".equals(tag))
                    {
                        value = parser.getText();
                    }
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    if ("entry".equals(parser.getName()) && key != null)
                    {
                        defaults.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
                event = parser.next();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (parser != null)
            {
                parser.close();
            }
        }
        return defaults;
    }
}
