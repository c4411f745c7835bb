/*
 * Reads the Firebase dynamic link that opened the activity, builds new dynamic links and shortens
 * existing ones. init asks FirebaseDynamicLinks for a pending link in the activity's intent. When
 * a link is found, init copies its query parameters into a DictionaryKeyValue and passes them from
 * a background thread to the registered DynamicLinkListener, waiting up to about five seconds for
 * one to be set. getDynamicLink builds a link through the Firebase SDK, while
 * getShortenedDynamicLink shortens a long link by a direct REST call.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicLinks {

    private static String api_key;
    /**
     * Volatile because setDynamicLinkListener writes it on the caller's thread while the waiting
     * thread started by init polls it; without it the loop might not see the new value.
     */
    private static volatile DynamicLinkListener dynamicLinkListener;
    private static boolean shouldReward;


    /**
     * ExtensionManager.context must be an Activity, since it is cast to read the launch intent and
     * to tie the listeners to that activity. Any exception thrown while starting the request,
     * including a failed cast, is caught and only logged.
     */
    public static void init()
    {
        initStatics();

        try
        {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(((Activity) ExtensionManager.context).getIntent())
                    .addOnSuccessListener((Activity)ExtensionManager.context, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get the deep link from the result (may be null if no link is found)


                            Uri deepLink = null;
                            // pendingDynamicLinkData is null when the app was not opened from a
                            // dynamic link, which leaves deepLink null so nothing is delivered.
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }

                            // Pass the deep link and its query parameters to the listener,
                            // waiting a few seconds for one to be set.

                            logMessage("Link Found");
                            logMessage("deep link =   " +  deepLink);
                            final DictionaryKeyValue dkv = new DictionaryKeyValue();

                            if(deepLink != null) {
                                // getQueryParameter returns the first value for a name, so a
                                // repeated name such as a=1&a=2 stores only 1.
                                for (final String key : deepLink.getQueryParameterNames()) {
                                    dkv.put(key, deepLink.getQueryParameter(key));
                                }

                                final Uri finalDeepLink = deepLink;
                                // The wait runs off the calling thread, so the listener is invoked
                                // on this background thread.
                                Thread dynamicLinkListenerThread = new Thread(new Runnable() {

                                    int currentTry = 0;
                                    int maxTries = 5;

                                    @Override
                                    public void run() {

                                        // Polls once per second for at most maxTries rounds.
                                        // Example: a listener set 2.5 seconds after the thread
                                        // starts is seen at the third check, after about 3
                                        // seconds; if none is set within about 5 seconds, the link
                                        // is dropped.
                                        while (dynamicLinkListener == null && currentTry < maxTries) {
                                            currentTry++;
                                            Utility.sleepThread((1000));

                                        }

                                        // Checked again because the loop also ends when the tries
                                        // run out.
                                        if (dynamicLinkListener != null) {
                                            dynamicLinkListener.onDynamicLinkFound(finalDeepLink, dkv);
                                        }
                                    }
                                });
                                dynamicLinkListenerThread.start();



                            }
                        }
                    })
                    .addOnFailureListener((Activity) ExtensionManager.context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            logMessage("Failed to Initialize deep link launch");
                        }
                    });
        }
        catch (Exception e)
        {
            logMessage("Failed to Initialize deep link launch");
            e.printStackTrace();
        }
    }

    /**
     * @param domain              host of the base deep link
     * @param domainUriPrefix     full uri firebase gave for your domain
     * @param dictionaryKeyValue  custom data you want to include in link
     * @param shouldShortenLink   If You Want to shorten your Dynamic link
     * @return the short link if requested and available, otherwise the long dynamic link
     */
    public static String getDynamicLink(String domain,String domainUriPrefix,DictionaryKeyValue dictionaryKeyValue,boolean shouldShortenLink){

        // build the base deep link
        Uri.Builder baseLink = new Uri.Builder()
                .scheme("http")
                .authority(domain)
                .path("/");

        logMessage("Base Deep Link " + baseLink.toString());

        // Keys and values are cast to String, so a non-String entry throws ClassCastException. A
        // null dictionary leaves the link as scheme http, the domain as host and path /. Example:
        // one entry level=3 appends ?level=3.
        if(dictionaryKeyValue != null) {
            logMessage("Adding Parameters to DeepLink");
            //add additional data
            Object[] keys = dictionaryKeyValue.getAllKeys();
            for(int i=0; i < keys.length; i++)
            {
                logMessage("Added Param " + keys[i]);
                logMessage("value of Param " + dictionaryKeyValue.get(keys[i]));

                baseLink.appendQueryParameter((String)keys[i],(String) dictionaryKeyValue.get(keys[i]));
            }
        }

        logMessage("final Deep Link " + baseLink.toString());
        DynamicLink.Builder linkBuilder =FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(baseLink.toString()))
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().build());

        //if you want to shorten the link
        if(shouldShortenLink) {
            Task<ShortDynamicLink> shortLink = linkBuilder.buildShortDynamicLink();
            try {
                // Tasks.await blocks the calling thread until Firebase answers and must not be
                // called on the main thread.
                Tasks.await(shortLink);

                // A failed task, an ExecutionException or an interruption all fall through to the
                // long link below.
                if (shortLink.isSuccessful()) {

                    return shortLink.getResult().getShortLink().toString();

                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }

        return linkBuilder.buildDynamicLink().getUri().toString();
    }

    /**
     * Sends a blocking HTTP POST to the Firebase short-link REST endpoint, with the API key from
     * ExtensionManager.idsDictionary and the long link as form fields, and returns the response's
     * shortLink field. A network error shows a toast and a JSON error is logged, and both return
     * deepLink unchanged.
     */
    public static String getShortenedDynamicLink(String deepLink)
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://firebasedynamiclinks.googleapis.com/v1/shortLinks");
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add((new BasicNameValuePair("key", (String) ExtensionManager.idsDictionary.get("dynamic_link_api_key"))));
        pairs.add(new BasicNameValuePair("longDynamicLink", deepLink));
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse resp = httpClient.execute(post);
            InputStream is = resp.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line)
                        .append("\n");
            }

            is.close();

            String data = sb.toString();
            JSONObject jsonObject = new JSONObject(data);

            // getString throws JSONException when shortLink is absent, for example in an error
            // reply, which leads to returning deepLink.
            return jsonObject.getString("shortLink");
        }
        catch (IOException e)
        {


            Utility.showToast("Unable to get Shortened Link!! Check your network Connection",Utility.TOAST_LENGTH_LONG);
            e.printStackTrace();
        } catch (JSONException e) {
            logMessage("JSON data null");

            e.printStackTrace();
        } finally {
            // Runs on every path, including a successful return, so the client's connections are
            // released.
            httpClient.getConnectionManager().shutdown();
        }

        return deepLink;
    }

    /**
     * Replaces any earlier listener. A listener set within about five seconds of init finding a
     * link still receives that link.
     */
    public static void  setDynamicLinkListener(DynamicLinkListener listener)
    {
        logMessage("Listner Set" + listener);

        dynamicLinkListener = listener;

    }

    public interface DynamicLinkListener
    {
        /**
         * Called on a background thread, with the link and a dictionary of its query parameters.
         */
        public void onDynamicLinkFound(Uri deepLink,DictionaryKeyValue params);
    }


    //Helper Methods
    private static void logMessage(String message) {
        Debug.print("<<DYNAMIC LINKS>> " + message);
    }

    /**
     * Runs at the start of each init, reloading the API key from ExtensionManager.idsDictionary
     * and resetting shouldReward.
     */
    private static void initStatics()
    {

        api_key = (String) ExtensionManager.idsDictionary.get("dynamic_link_api_key");
        shouldReward = false;

    }
}
