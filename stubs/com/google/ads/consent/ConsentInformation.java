// Plain stand-in for the Google ads consent SDK, written for this app so its code can run (and does no network).
// The status is kept in the app's "consent" SharedPreferences, so it outlives a restart.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFS_NAME = "consent";
    private static final String KEY_STATUS = "status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        String status = preferences.getString(KEY_STATUS, null);
        if (status == null) {
            return ConsentStatus.UNKNOWN;
        }
        return ConsentStatus.valueOf(status);
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(KEY_STATUS, status.name()).apply();
    }

    /**
     * Forgets the stored status, so it reads UNKNOWN again.
     */
    public void reset() {
        preferences.edit().remove(KEY_STATUS).apply();
    }
}
