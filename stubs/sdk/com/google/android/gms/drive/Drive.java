/* Stand-in for Google Play services' Drive API: the app-folder scope. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive
{
    private Drive() {}

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
