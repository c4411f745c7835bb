package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDefaultsTest {

    /**
     * Before any provider answers, the game reads the XML defaults the extensions load at start;
     * a key the defaults lack reads as absent.
     */
    @Test
    public void gameReadsXmlDefaultsBeforeAnyFetch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.onCreate(activity);
        ExtensionManager.initStatic(activity, new DictionaryKeyValue(), new RelativeLayout(activity));

        assertEquals("45", RemoteConfigManager.getValueOrDefault("maxRandomLevel", "0"));
        assertEquals("10-any", RemoteConfigManager.getString("rateMe"));
        assertNull(RemoteConfigManager.getValue("tuts"));
    }
}
