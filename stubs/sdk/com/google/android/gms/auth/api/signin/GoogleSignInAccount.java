/* Stand-in for Google Play services' GoogleSignInAccount. The stand-in never signs anyone in, so none is made. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    private final String displayName;

    private GoogleSignInAccount(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
}
