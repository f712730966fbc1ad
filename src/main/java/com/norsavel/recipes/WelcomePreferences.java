/*
 * Records whether the app is being launched for the first time, in a private preferences file of
 * its own. isFirstTimeLaunch reads true until setFirstTimeLaunch stores a value.
 */
package com.norsavel.recipes;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomePreferences {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    int pendingCount = 0;

    Context context;

    public WelcomePreferences(Context c){
        this.context = c;

        prefs= context.getSharedPreferences("app-welcome",
                Context.MODE_PRIVATE);
        // One editor, created here, is reused for every write. commit writes synchronously before
        // it returns.
        prefsEditor = prefs.edit();

    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        prefsEditor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        prefsEditor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
