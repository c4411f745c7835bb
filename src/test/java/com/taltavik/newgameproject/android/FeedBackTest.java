/*
 * Registers a browser with the shadow package manager, fills the form's three fields and clicks
 * Send, then checks that the form closes within 30 frames and that the started activity carries
 * the encoded URL.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.taltavik.cookingrestaurant.R;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback form's Send hands name, e-mail and message, each encoded, to the studio's mail
 * page in the browser, and closes the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void sendOpensTheMailPageWithTheEncodedFields() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // A browser is installed.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for a view intent on the studio's web address, so such an
        // intent resolves to an activity.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/")), browser);
        while (shadowOf(host.activity).getNextStartedActivity() != null) ;

        // Activities started earlier were drained just above, so the next started activity read at
        // the end is the one Send opens.
        FeedBack form = new FeedBack(host.activity);
        form.show();
        ((EditText) form.findViewById(R.id.editName)).setText("Ana B");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("ana@mail.example");
        ((EditText) form.findViewById(R.id.editMessage)).setText("More tables & chairs");
        form.findViewById(R.id.sendButton).performClick();

        assertTrue(StandInServer.await(host, 30, () -> !form.isShowing()));
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        // Space encodes as %20, @ as %40 and & as %26, so the ampersand in the message cannot
        // split the query into another parameter.
        assertEquals("https://www.studio.example/misc/sendmail.php?name=Ana%20B&email=ana%40mail.example&message=More%20tables%20%26%20chairs",
                sent.getDataString());
    }
}
