package com.a.b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.a.b.util.Logger;

/**
 * Logs the charger being connected and disconnected.
 */
public class SysPowerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SysPowerBroadcastReceiver";

    /**
     * The actions this receiver is registered for.
     */
    public static final String[] ACTIONS = {Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED};

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "received " + intent.getAction());
    }
}
