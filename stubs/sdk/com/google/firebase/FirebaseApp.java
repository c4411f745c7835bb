/* Stand-in for Firebase's FirebaseApp: keeps the application context; no Google services file is read. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context)
    {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context)
    {
        if (defaultApp == null)
        {
            Context app = context.getApplicationContext();
            defaultApp = new FirebaseApp(app != null ? app : context);
        }
        return defaultApp;
    }

    /** Like the real one, this throws while no app was initialized. */
    public static synchronized FirebaseApp getInstance()
    {
        if (defaultApp == null)
        {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext()
    {
        return context;
    }
}
