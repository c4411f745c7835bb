/*
 * Stand-in for Google Play services' AppSetIdClient. The id is a random UUID made on first use
 * and kept in the app's preferences, scoped to the app.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AppSetIdClient
{
    private static final String PREFS = "appset_id_stand_in";
    private final Context context;

    AppSetIdClient(Context context)
    {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo()
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
    }
}
