package com.taltavik.riextensions.cloudstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cloud save: a flat JSON object of preference keys and string values, plus the time of the
 * last commit under TIME_STAMP_KEY.
 */
public class DataBlob {

    public static final String TIME_STAMP_KEY = "_timeStamp";

    private JSONObject data;

    /**
     * Throws when the text is not a JSON object.
     */
    public DataBlob(String json) throws JSONException {
        data = new JSONObject(json);
    }

    public DataBlob(Map<String, String> keyValues) {
        data = new JSONObject(keyValues);
    }

    public void updateTimeStamp() {
        try {
            data.put(TIME_STAMP_KEY, String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value as its string form, the time stamp included.
     */
    public Map<String, String> getKeyValueMap() {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        return map;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
