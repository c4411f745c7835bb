/*
 * Static bridge between the analytics agent and its host. File reads and writes go to the
 * AnalyticsClient set through setHelperClient, key-value data goes to Storage, and an HTTP helper
 * posts form data. Device and locale getters branch on getApplicationType(): they return Android
 * values from Utility or ExtensionManager, and fixed desktop values otherwise. Until a client is
 * set, the application type is "android", saves do nothing, isFileExists is false and loads return
 * the empty string.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RIAnalyticsHelper {

    private static AnalyticsClient analyticsClient;

    public static void setHelperClient(AnalyticsClient analyticsClient) {
        RIAnalyticsHelper.analyticsClient = analyticsClient;
    }

    public static String getApplicationType() {
        if (analyticsClient == null) return "android";
        return analyticsClient.getApplicationType();
    }

    public static void saveFileAsString(String fileName, String data) {
        if (analyticsClient != null) analyticsClient.saveFileAsString(fileName, data);
    }

    public static void saveFileAsString(String fileName, String data, boolean append) {
        if (analyticsClient != null) analyticsClient.saveFileAsString(fileName, data, append);
    }

    public static boolean isFileExists(String fileName) {
        if (analyticsClient != null) return analyticsClient.isFileExists(fileName);
        return false;
    }

    public static String loadFileAsString(String fileName) throws IOException {
        if (analyticsClient == null) return "";
        return analyticsClient.loadFileAsString(fileName);
    }

    public static void saveData(String key, String value) {
        Storage.saveData(key, value);
    }

    public static String readData(String key, String init) {
        return Storage.readData(key, init);
    }

    /**
     * Sends data as a UTF-8 request body with the given method and with connect and read timeouts
     * in milliseconds. It returns the response lines joined without line breaks. It returns null
     * on a 301 or 302 response and on any exception, including the IOException HttpURLConnection
     * raises when reading a 4xx or 5xx response.
     */
    public static String getStringResponseFromServer(String urlServer, int conn, int read, String data, String method) {
        Debug.print("connection server: " + urlServer);
        HttpURLConnection con = null;
        OutputStream os = null;
        BufferedReader in = null;
        try {
            URL url = new URL(urlServer);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(method);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(conn);
            con.setReadTimeout(read);

            // Used only for logging: each key=value pair of data is printed, and a value that
            // itself contains '=' is shown up to that character.
            String[] params = data.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("=")) {
                    String[] keyValue = params[i].split("=");
                    if (keyValue.length >= 2)
                        Debug.print(keyValue[0] + " ==> " + keyValue[1]);
                }
            }
            byte[] outputInBytes = data.getBytes("UTF-8");
            os = con.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();

            con.connect();
            if (con.getResponseCode() == 301 || con.getResponseCode() == 302) {
                return null;
            }
            in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            Debug.print("Server response: " + response.toString());

            return response.toString();
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the streams are closed and the connection released even after
            // an exception or the redirect return.
            try { if (os != null) os.close(); } catch (IOException ignored) { }
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            if (con != null) con.disconnect();
        }
    }

    public static String getCarrier() {
        if (getApplicationType().equals("android")) return Utility.getOperatorName();
        else return "NA";
    }

    /**
     * Returns a one-key JSON object as text: an "AndroidId" entry holding the UUID on Android, or
     * "deviceID" set to "Desktop" otherwise. It returns "{}" if building the object throws.
     */
    public static String getDeviceIdentifier() {
        try {
            if (getApplicationType().equals("android")) return new JSONObject().put("AndroidId", Utility.getUUID()).toString();
            else return new JSONObject().put("deviceID", "Desktop").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public static String getDeviceModel() {
        if (getApplicationType().equals("android")) return Utility.getDeviceManufacturer();
        else return "Desktop";
    }

    public static String getDeviceSubModel() {
        if (getApplicationType().equals("android")) return Utility.getDeviceModel();
        else return "Desktop";
    }

    public static String getCountry() {
        if (getApplicationType().equals("android")) return ExtensionManager.country;
        else return "IN";
    }

    public static DictionaryKeyValue getPostParameters() {
        if (getApplicationType().equals("android")) return Utility.getRequestParametersWithoutPrefs();
        return new DictionaryKeyValue();
    }

    /**
     * Joins the entries as URL-encoded UTF-8 pairs, each starting with '&', the first one
     * included; {a: "b c"} gives "&a=b+c". A key that is not a String fails the cast, and that
     * pair is skipped.
     */
    public static String getParametersAsString(DictionaryKeyValue result) {
        String data = "";
        Object[] keys = result.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            try {
                data += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + result.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static AnalyticsClient getAnalyticsClient(){
        return analyticsClient;
    }

}
