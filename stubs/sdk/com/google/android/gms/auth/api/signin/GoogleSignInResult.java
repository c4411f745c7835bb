/* Stand-in for Google Play services' GoogleSignInResult: an account (or none) and a status. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status)
    {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() { return account != null; }

    public GoogleSignInAccount getSignInAccount() { return account; }

    public Status getStatus() { return status; }
}
