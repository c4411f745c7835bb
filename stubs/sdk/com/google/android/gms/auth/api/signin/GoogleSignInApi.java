/*
 * Stand-in for Google Play services' GoogleSignInApi. No account can sign in here: every sign-in
 * result reads as cancelled, with no account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi
{
    /** Status code of a sign-in the user left (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    private static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, null));
    }
}
