/* Stand-in for Google Play services' GoogleSignIn: nobody is signed in. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn
{
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
    {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return null;
    }

    /** No account holds any scope; with no account there is nothing to hold them. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
    {
        return false;
    }
}
