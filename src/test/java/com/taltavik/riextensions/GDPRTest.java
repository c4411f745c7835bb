package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.permissionManager.WebViewInterface;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Consent asked once: a player in a GDPR country sees the privacy page, whose answer is stored
 * and not asked for at the next launch; the age screen stores the age picked and is not shown
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRTest {

    @Test
    public void privacyConsentIsStoredAndNotAskedAtTheNextLaunch() {
        // The consent check as on a fresh install, for a player in France.
        consentIsAskedOnceAndStoredIn("fr");
    }

    @Test
    public void privacyConsentIsAskedInNorway() {
        // Norway is in the EEA, so its players are asked as in France.
        consentIsAskedOnceAndStoredIn("no");
    }

    private void consentIsAskedOnceAndStoredIn(String countryIso) {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.frames(60);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(countryIso);
        String[] stored = keep("userConsent", "country", "unknownCountry");
        try {
            consentIsAskedOnceAndStored(host);
        } finally {
            restore(stored, "userConsent", "country", "unknownCountry");
        }
    }

    private void consentIsAskedOnceAndStored(GameHost<AndroidLauncher> host) {
        PermissionManager.dialog = null;
        GDPR.isReady();
        assertTrue(StandInServer.await(host, 300, () -> PermissionManager.dialog != null && PermissionManager.dialog.isShowing()));
        Dialog asked = PermissionManager.dialog;
        WebView page = asked.findViewById(R.id.dialogWebView);
        // The page's accept button calls the bridge.
        ((WebViewInterface) shadowOf(page).getJavascriptInterface("Android")).getConsentFromWebView(true);
        host.idle();
        assertFalse(asked.isShowing());
        assertEquals("true", Utility.readData("userConsent", "NA"));

        GameHost<AndroidLauncher> next = new GameHost<>(AndroidLauncher.class);
        next.frames(200);
        assertSame(asked, PermissionManager.dialog);
        assertTrue(ExtensionManager.userConsent);
    }

    @Test
    public void ageIsStoredAndNotAskedAgain() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.frames(60);
        // A build that asks for the player's age, on a fresh install.
        Object age = ExtensionManager.idsDictionary.remove("consent_age");
        ExtensionManager.idsDictionary.put("RequestAgeConsent", "true");
        String[] stored = keep("userAge", "userAgeConsent");
        RelativeLayout layout = (RelativeLayout) ExtensionManager.layout;
        try {
            GDPR.isReady();
            assertTrue(StandInServer.await(host, 400, () -> layout.findViewById(R.id.age_consent_container) != null));
            NumberPicker picker = layout.findViewById(R.id.age_consent_picker);
            picker.setValue(5);
            AgeConsentPolicy.getInstance().onValueChange(picker, 0, 5);
            ((Button) layout.findViewById(R.id.age_consent_button)).performClick();
            assertNull(layout.findViewById(R.id.age_consent_container));
            assertEquals("18", Utility.readData("userAge", "0"));
            assertEquals("true", Utility.readData("userAgeConsent", "NA"));

            GDPR.isReady();
            host.frames(250);
            assertNull(layout.findViewById(R.id.age_consent_container));
            assertTrue(ExtensionManager.userAgeConsent);
        } finally {
            ExtensionManager.idsDictionary.remove("RequestAgeConsent");
            ExtensionManager.idsDictionary.put("consent_age", age);
            restore(stored, "userAge", "userAgeConsent");
        }
    }

    /**
     * The extension's stored values outlive a test (its preferences are kept in a static): the
     * keys' values are kept and removed, as on a fresh install.
     */
    private static String[] keep(String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = Utility.readData(keys[i], null);
            Utility.removeData(keys[i]);
        }
        return values;
    }

    private static void restore(String[] values, String... keys) {
        for (int i = 0; i < keys.length; i++) {
            if (values[i] == null)
                Utility.removeData(keys[i]);
            else
                Utility.saveData(keys[i], values[i]);
        }
    }
}
