/*
 * Host part: a Robolectric shadow of libGDX's AndroidGraphics. EGL has no native code under
 * Robolectric, so the GL 2.0 check answers yes; the stand-in GL is set by GameHost.
 */
package com.taltavik.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
