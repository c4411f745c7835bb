/*
 * Fetches a server-chosen native ad, builds its Android view and reports its events to AdManager.
 * cacheAd posts the request, reads the "nativeAd" JSON object, stores the beacon URL lists and the
 * optional "why this ad" link, and starts a thread that saves the icon and image files and then
 * raises the native-ad-downloaded event. It also inflates the view tree and wires its click
 * listeners. Clicks on the image or on either call-to-action button open the action URL, fire the
 * click beacons once per loaded ad, set the static isAdOpened flag and raise the return event. An
 * "impression" custom event fires the impression beacons once.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSideNativeAd extends NativeAd {

    /**
     * Static, so every instance shares them; each background download thread overwrites iconFile
     * and imageFile.
     */
    private static File iconFile, imageFile, adAttributionIcon;
    private final static String FILE_DIR = "serverNativeAd";
    /**
     * Shared by all instances: reset by _init and by each successful cacheAd, and set true by any
     * of the three ad-opening clicks.
     */
    public static boolean isAdOpened;
    private Button ctaButton;
    private RelativeLayout nativeAdContainer;
    /**
     * Stays at its last value unless a response carries both adChoiceIcon and adChoiceLink; the
     * icon and text listeners read it when clicked.
     */
    private String whyThisAdUrl = "";

    /**
     * The loaders return early on a null array, so a response without beacons keeps the previous
     * load's lists.
     */
    public String[] impressionBeacon = null;
    public String[] clickBeacon = null;

    /**
     * Once-per-load guards that cacheAd resets after the beacon lists are loaded.
     */
    private boolean impressionBeaconHit = false;
    private boolean clickBeaconHit = false;
    /**
     * Sized to the full screen including the non-UI area; updateAdView applies it to rootLayout.
     */
    private final RelativeLayout.LayoutParams clippingParams;
    private RelativeLayout rootLayout;

    public static void _init() {
        logDebug("ServerSide Native ad init");
        isAdOpened = false;
    }
    private static void logDebug(String s) {
        Debug.print("<<ServerSideNativeAd>> "+s);
    }


    /**
     * The screen size is read once here, so later size changes do not resize clippingParams.
     */
    public ServerSideNativeAd() {
        super();
        clippingParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthIncludingNonUIArea(), Utility.getScreenHeightIncludingNonUIArea());
    }

    /**
     * Returns false only when the server gives no response; malformed JSON or a missing required
     * key throws JSONException to the caller. It returns true before the background asset download
     * has finished.
     */
    @Override
    public boolean cacheAd(final String placement /*This variable is not used for Native Ad*/, final String facebookNativeAdID) throws JSONException {

        String url = "https://ads.example/adManager/serverside/nativeAd/nativeAd.php";
        DictionaryKeyValue params = Utility.getRequestParameters();
        // The second argument is sent to the server under the key "networkName".
        params.put("networkName", facebookNativeAdID);
        String str = Utility.getParametersAsString(params);

        String response = Utility.getStringResponseFromServer(url, str, "POST");
        if (response == null) {
            return false;
        }
        else {
            JSONObject obj = new JSONObject(response);
            JSONObject nativeAdObj = obj.getJSONObject("nativeAd");
            String iconUrl = nativeAdObj.getString("iconUrl");
            String imageUrl = nativeAdObj.getString("imageUrl");
            String title = nativeAdObj.getString("title");
            String callTOAction = nativeAdObj.getString("callToAction");
            String actionUrl = nativeAdObj.getString("actionUrl");
            String adChoiceIcon= "";
            // Both keys must be present; with either one alone, adChoiceIcon stays empty and
            // whyThisAdUrl keeps its earlier value.
            if(nativeAdObj.has("adChoiceIcon") && nativeAdObj.has("adChoiceLink")) {
                adChoiceIcon = nativeAdObj.getString("adChoiceIcon");
                whyThisAdUrl = nativeAdObj.getString("adChoiceLink");
            }

            // Adding Beacons to the array
            JSONArray impressionBeaconsArray = null;
            JSONArray clickBeaconsArray = null;

            // If the first lookup throws, the second never runs, so both arrays stay null and both
            // beacon lists keep their earlier contents.
            try {

                impressionBeaconsArray = nativeAdObj.has("impressionBeacons")? nativeAdObj.getJSONArray("impressionBeacons") : null;
                clickBeaconsArray = nativeAdObj.has("clickBeacons")? nativeAdObj.getJSONArray("clickBeacons") : null;
            }catch (Exception e){
                e.printStackTrace();
                logDebug("Response does not contains Beacon array !!!");
            }

            loadImpressionBeacons(impressionBeaconsArray);
            loadClickBeacons(clickBeaconsArray);
            impressionBeaconHit = false;
            clickBeaconHit = false;


            // Starts a thread and returns at once, so the asset files may still be downloading
            // while the view is built and after cacheAd returns.
            PrepareAssetsToLoad(iconUrl, imageUrl, title, callTOAction, this);

            // Both bitmaps are fetched on the calling thread, separately from the files the
            // background thread saves.
            populateNativeAdView(title, callTOAction, actionUrl, Utility.getBitmapFromURL(imageUrl), ( adChoiceIcon == null ? null : Utility.getBitmapFromURL(adChoiceIcon)));
            isAdOpened = false;

        }

        return true;
    }
    
    /**
     * Replaces clickBeacon with a new array sized to the JSON array; for example ["a","b"] gives
     * two entries, each read with getString.
     */
    private void loadClickBeacons(JSONArray array) throws JSONException{
        if(array == null){
            return;
        }
        clickBeacon = new String[array.length()];
        for(int i=0; i < clickBeacon.length; i++){
            clickBeacon[i] = array.getString(i);
        }
    }

    private void loadImpressionBeacons(JSONArray array) throws JSONException{
        if(array == null){
            return;
        }
        impressionBeacon = new String[array.length()];
        for(int i=0; i < impressionBeacon.length; i++){
            impressionBeacon[i] = array.getString(i);
        }
    }

    /**
     * The Runnable fills a fresh map with "icon", "image" and "AdClass" in that order, then hands
     * it to nativeAdLoaded from the background thread. The download results are not checked, so
     * both File entries are added either way.
     */
    private void PrepareAssetsToLoad(final String iconUrl, final String imageUrl, final String title, final String callTOAction, final NativeAd nativeAd) {

        final DictionaryKeyValue nativeAdAssets = new DictionaryKeyValue();

        new Thread(new Runnable() {
            @Override
            public void run() {
                iconFile = new File(PromoAnimationManager.getDirPath(FILE_DIR) + "/icon.png");
                Utility.downloadFileFromServer(iconUrl, PromoAnimationManager.getDirPath(FILE_DIR) + "/icon.png");
                nativeAdAssets.put("icon", iconFile);

                imageFile = new File(PromoAnimationManager.getDirPath(FILE_DIR) + "/image.png");
                Utility.downloadFileFromServer(imageUrl, PromoAnimationManager.getDirPath(FILE_DIR) + "/image.png");
                nativeAdAssets.put("image", imageFile);

                nativeAdAssets.put("AdClass", nativeAd);

                nativeAdLoaded(nativeAdAssets);


            }
        }).start();
    }

    /**
     * The final layout becomes rootLayout; the ad layout is inflated without attaching, then added
     * to the container by hand. ctaButton is built from its own layout with a red background and
     * is not added to any view here.
     */
    private void populateNativeAdView(final String title, final String callTOAction, final String actionUrl, final Bitmap bitmapFromURL, final Bitmap adChoicesBitmap) {

        // ExtensionManager.context is cast to Context for every inflate and asset access, so it
        // must hold a live Context.
        final LayoutInflater layoutInflater = LayoutInflater.from((Context) ExtensionManager.context);

        rootLayout = new RelativeLayout((Context) ExtensionManager.context);
        RelativeLayout rootView = (RelativeLayout) layoutInflater.inflate(R.layout.serverside_adview_final, null);
        rootLayout = rootView;


        nativeAdContainer = (RelativeLayout) rootLayout.findViewById(R.id.serverside_ad_container);

        // Passing the container with attachToRoot false gives the view the container's layout
        // params, and the next line adds it.
        RelativeLayout adView = (RelativeLayout) layoutInflater.inflate(R.layout.adview_serverside, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        ctaButton = new Button((Context) ExtensionManager.context);
        ctaButton = (Button) Button.inflate((Context) ExtensionManager.context, R.layout.layout_button, null);
        ctaButton.setBackground(new ColorDrawable(Color.RED));
        ctaButton.setText(callTOAction);


        TextView title_tv = adView.findViewById(R.id.server_ad_title);
        ImageView ad_IV = adView.findViewById(R.id.server_ad_image);
        Button callToAction_Button = adView.findViewById(R.id.server_ad_call_to_action);
        ImageView ad_icon_IV = adView.findViewById(R.id.server_ad_icon);

        TextView text_adIcon = adView.findViewById(R.id.server_ad_text);


        // define click listeners
        setOnClickListners(actionUrl, ad_IV, callToAction_Button, ad_icon_IV, text_adIcon, ctaButton);


        // Populating the assets in the app layout
        title_tv.setText(title);
        ad_IV.setImageBitmap(bitmapFromURL);
        // With a null bitmap the icon view keeps the image its layout defines.
        if(adChoicesBitmap != null)
            ad_icon_IV.setImageBitmap(adChoicesBitmap);

        callToAction_Button.setText(callTOAction);

        // The typeface is loaded from the app's assets on each call and applied to all four text
        // views.
        Typeface face=Typeface.createFromAsset(((Context) ExtensionManager.context).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");

        title_tv.setTypeface(face);
        callToAction_Button.setTypeface(face);
        text_adIcon.setTypeface(face);
        ctaButton.setTypeface(face);
    }

    /**
     * The three ad-opening listeners run the same steps in the same order. The icon and text
     * listeners read whyThisAdUrl at click time, so a later cacheAd changes where they lead.
     */
    private void setOnClickListners(final String actionUrl, final ImageView ad_IV, final Button callToAction_Button, final ImageView ad_icon_IV, final TextView text_adIcon, final Button ctaButton) {

        // Starting the ad on click
        callToAction_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openURL(actionUrl);
                // Beacons fire only on the first click for each loaded ad. Later clicks still open
                // the URL and raise the return event.
                hitAllClickBeacons();
                isAdOpened = true;
                onReturnFormNativeAd();
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openURL(actionUrl);
                hitAllClickBeacons();
                isAdOpened = true;
                onReturnFormNativeAd();
            }
        });

        ad_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openURL(actionUrl);
                hitAllClickBeacons();
                isAdOpened = true;
                onReturnFormNativeAd();
            }
        });


        ad_icon_IV.setClickable(true);

        ad_icon_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.print("ad icon Clicked !!!! ");
                Utility.openURL(whyThisAdUrl);
            }
        });

        text_adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.print("ad Text Clicked !!!! ");
                Utility.openURL(whyThisAdUrl);
            }
        });


    }

    /**
     * Fires each impression beacon at most once per loaded ad. The flag is set before the loop, so
     * a repeated event does nothing. A null list returns without setting the flag, so beacons
     * loaded later can still fire.
     */
    private void hitAllImpressionBeacon(){
        if(impressionBeacon == null )
            return;

        if(!impressionBeaconHit) {
            impressionBeaconHit = true;
            logDebug("Hit impression beacon");
            logDebug("Impression Beacons length = " + impressionBeacon.length);
            for(String beacon : impressionBeacon){
                logDebug("Hitting beacon : " + beacon);
                Utility.hitUrl(beacon);
            }
        }
    }

    /**
     * Follows the same once-per-load rule as hitAllImpressionBeacon, with clickBeaconHit as its
     * guard; it is only called from the click listeners.
     */
    private void hitAllClickBeacons(){
        if(clickBeacon == null)
            return;

        if(!clickBeaconHit){
            clickBeaconHit = true;
            logDebug("Hit click beacon");
            logDebug("Click Beacons length = " + clickBeacon.length);
            for(String beacon : clickBeacon){
                logDebug("Hitting beacon : " + beacon);
                Utility.hitUrl(beacon);
            }
        }
    }


    @Override
    public void cancelAd() {
    }

    @Override
    public void showAd(String placement) {

    }

    /**
     * Always reports true, whatever the view state.
     */
    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public void returnFromAd() {


    }

    @Override
    public void adShown() {


    }

    /**
     * Matches by substring, so any event name containing "impression" fires the beacons; a null
     * name throws NullPointerException.
     */
    @Override
    public void customEvent(String s) {
        logDebug("Custom event = " + s);
        if(s.contains("impression")) {
            hitAllImpressionBeacon();
        }

    }

    /**
     * Posted to the UI thread because it changes views. It clears rootLayout's children and then
     * detaches it from ExtensionManager.layout, cast to RelativeLayout. rootLayout is not set to
     * null, so later hide and unhide calls still act on the detached view.
     */
    @Override
    public void removeViewFromScreen() {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(rootLayout != null && ExtensionManager.layout != null) {
                    rootLayout.removeAllViews();
                    ((RelativeLayout) ExtensionManager.layout).removeView(rootLayout);
                }
            }
        });
    }

    @Override
    public void updateAdSize(float width, float height) {

    }

    @Override
    public void hideLayout() {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(rootLayout != null && ExtensionManager.layout != null) {
                    rootLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void unhideLayout() {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(rootLayout != null && ExtensionManager.layout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on the calling thread rather than posting to the UI thread. The container is moved
     * inside the root, and the root is given the full-screen clippingParams.
     */
    @Override
    public void updateAdView(float xPos, float yPos) {
        if(nativeAdContainer != null) {
            nativeAdContainer.setX(xPos);
            nativeAdContainer.setY(yPos);
        }
        if(rootLayout != null) {
            rootLayout.setLayoutParams(clippingParams);
        }
    }

    @Override
    public void addViewInScreen(float xPos, float yPos, float width, float height) {



    }

    @Override
    public void onReturnFormNativeAd() {

        logDebug("calling on return from native ads Serverside ");
        logDebug("on Return from native ads called by ServerSide");
        AdManager.onReturnFromNativeAdEvent();
    }

    /**
     * Passes the asset map straight to AdManager; from PrepareAssetsToLoad this runs on the
     * download thread, not the UI thread.
     */
    @Override
    public void nativeAdLoaded(DictionaryKeyValue adAssets){
        Debug.print("called native ad listener by serverside");
        AdManager.onNativeAdDownloadEvent(adAssets);
    }

}
