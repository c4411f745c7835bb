/*
 * Full-screen activity without a title bar that shows a server-side ad as an AdView. The AdView is
 * built from intent extras and the static bitmap ServersideAd.cacheImage. Back navigation hands
 * control back through the AdView's returnToGame.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.riextensions.utilities.Debug;

public class ServerSideAdActivity extends Activity {

    Context context;
    AdView adView =null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        useImmersiveMode();
        context = this;
        // Extras are read with getSerializableExtra and cast; "cacheTimeInSeconds" must be
        // present, since unboxing a missing Float throws.
        String bodyText = (String) (getIntent().getSerializableExtra("text"));
        String clickUrl = (String) (getIntent().getSerializableExtra("clickUrl"));
        String[] beaconUrls = (String[]) (getIntent().getSerializableExtra("beacons"));
        String key = (String) (getIntent().getSerializableExtra("spot"));
        float timeToCacheInSeconds = ((Float) (getIntent().getSerializableExtra("cacheTimeInSeconds")));


        // The image is passed through a static field rather than the intent, so it must be set
        // before this activity starts.
        Bitmap img = ServersideAd.cacheImage;
         adView = new AdView(this, bodyText, clickUrl, beaconUrls, img,key,timeToCacheInSeconds);
        setContentView(adView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(adView!=null)
        adView.returnToGame();
    }

    public void useImmersiveMode() {
        // Immersive flags need API 19; older versions keep only the fullscreen window flag.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        View v = this.getWindow().getDecorView();
        // layout stable, hide navigation, fullscreen and immersive sticky flags
        int newUiOptions = 5894;
        try {
            // Called by reflection, so a failure is only logged and the activity stays fullscreen
            // without immersive mode.
            View.class.getMethod("setSystemUiVisibility", int.class).invoke(v, newUiOptions);
        } catch (Exception e) {
            Debug.print("Can't set immersive mode");
        }

    }
}
