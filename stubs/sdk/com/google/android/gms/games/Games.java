/* Stand-in for Google Play Games services' Games entry point (v1 API). */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games
{
    private Games() {}

    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account)
    {
        return new SnapshotsClient();
    }
}
