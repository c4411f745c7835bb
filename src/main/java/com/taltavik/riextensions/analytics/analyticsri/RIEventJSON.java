/*
 * Builds the JSON record for one analytics event when an instance is constructed, and getJSON
 * hands back that same object afterwards. The constructor stamps the creation time, reads the
 * session start and first-session start from RIAnalyticsAgent, and writes the numeric fields as
 * strings by concatenating them with "". When RIAnalyticsDebug reports debug JSON mode the device
 * fields are left out; otherwise carrier, device identifier, models and country come from
 * RIAnalyticsHelper. Parameters pass through getJSONParameters, which turns each key and value
 * into a string.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/*
 * Class used to generate json from a set of event parameters.
 */
public class RIEventJSON
{
    private boolean NO_STUB_IGNORE = false;
    /**
     * Kept so that getJSONParameters can name the event in its error message.
     */
    private String eventName;
    private JSONObject jsonObject;
    /**
     * Creation time in epoch milliseconds; the event offset is measured from the session start to
     * this value.
     */
    private long timeStamp;

    //Global variable names for use in Events Writer.
    public static final String EVENT_NUM = "eventNum";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_PARAMETERS = "eventParameters";
    public static final String SESSION_TIMESTAMP = "sessionTimestamp";
    public static final String FIRST_SESSION_TIMESTAMP = "firstSessionTimestamp";
    public static final String APP_VERSION = "appVersion";
    /**
     * Holds the session start date formatted with RIAnalyticsAgent.dateFormat, not the event's own
     * time.
     */
    public static final String SESSION_DATE_UTC = "sessionDate_UTC";
    public static final String EVENT_OFFSET = "eventOffset";
    public static final String CARRIER = "carrier";
    public static final String DEVICE_IDENTIFIER = "deviceIdentifier";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_SUB_MODEL = "deviceSubModel";
    public static final String COUNTRY_ISO = "countryISO";




    public RIEventJSON(int eventNumberInSession, String _eventName,  Map<String, String> parameters)
    {
        this();

        // Store the event name.
        this.eventName = _eventName;
        // Captured before any JSON is written, so the offset reflects when the event was
        // constructed.
        timeStamp = System.currentTimeMillis();

        long sessionStartTimeStamp = RIAnalyticsAgent.getSessionStartTimeStamp();
        Date sessionStartDate =  new Date(sessionStartTimeStamp);
        String sessionDate = RIAnalyticsAgent.dateFormat.format(sessionStartDate);

        JSONObject returnObject = new JSONObject();
        try
        {
            // Debug mode writes the same session and version fields but omits the five device
            // fields.
            if(RIAnalyticsDebug.isDebugJSONEnabled())
            {
                returnObject.put(EVENT_NUM, "" + eventNumberInSession);
                returnObject.put(EVENT_NAME, _eventName);
                returnObject.put(EVENT_PARAMETERS, getJSONParameters(parameters));

                returnObject.put(SESSION_TIMESTAMP, "" + RIAnalyticsAgent.getSessionStartTimeStamp());
                returnObject.put(SESSION_DATE_UTC, "" + sessionDate);
                // The offset is the creation time minus the session start: a session starting at
                // 1000 ms and an event at 4500 ms gives the string "3500".
                returnObject.put(EVENT_OFFSET, "" + (timeStamp - RIAnalyticsAgent.getSessionStartTimeStamp()));
                returnObject.put(FIRST_SESSION_TIMESTAMP, "" + RIAnalyticsAgent.getFirstSessionStartTimeStamp());

                returnObject.put(APP_VERSION, Utility.getAppVersionName());
            }
            else
            {
                returnObject.put(EVENT_NUM, "" + eventNumberInSession);
                returnObject.put(EVENT_NAME, _eventName);

                returnObject.put(SESSION_TIMESTAMP, "" + RIAnalyticsAgent.getSessionStartTimeStamp());
                returnObject.put(EVENT_OFFSET, "" + (timeStamp - RIAnalyticsAgent.getSessionStartTimeStamp()));
                returnObject.put(FIRST_SESSION_TIMESTAMP, "" + RIAnalyticsAgent.getFirstSessionStartTimeStamp());

                returnObject.put(SESSION_DATE_UTC, "" + sessionDate);
                returnObject.put(EVENT_PARAMETERS, getJSONParameters(parameters));



                returnObject.put(CARRIER, RIAnalyticsHelper.getCarrier());
                returnObject.put(DEVICE_IDENTIFIER, RIAnalyticsHelper.getDeviceIdentifier());
                returnObject.put(DEVICE_MODEL, RIAnalyticsHelper.getDeviceModel());
                returnObject.put(DEVICE_SUB_MODEL, RIAnalyticsHelper.getDeviceSubModel());
                returnObject.put(COUNTRY_ISO, RIAnalyticsHelper.getCountry());

                returnObject.put(APP_VERSION, Utility.getAppVersionName());
            }


        }
        catch (Exception err)
        {
            // A failing put is only logged; keys already written stay, so the stored object may be
            // partial.
            err.printStackTrace();
        }

        this.jsonObject = returnObject;
    }

    private RIEventJSON()
    {

    }

    public JSONObject getJSON()
    {
        return this.jsonObject;
    }

    /**
     * Converts each entry to a string pair by concatenating with "", so a null value becomes the
     * text "null". If the map itself is null, the keySet call throws, the error is logged and an
     * empty object is returned.
     */
    private JSONObject getJSONParameters(Map<String, String> parameterTable)
    {
        JSONObject returnObject = new JSONObject();

        try
        {
            for(String key : parameterTable.keySet())
            {
                String StringKey = key + "";
                String StringValue = parameterTable.get(StringKey) + "";
                returnObject.put(StringKey, StringValue);
            }
        }
        catch (Exception err)
        {
            RIAnalyticsDebug.print("Error in converting parameters to json for event " + this.eventName , "RIAnalyticsAgent", "Error");
        }

        return returnObject;
    }


}
