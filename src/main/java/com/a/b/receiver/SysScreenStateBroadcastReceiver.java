package com.a.b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.a.b.util.Logger;

/**
 * Logs the screen turning on and off.
 */
public class SysScreenStateBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SysScreenStateBroadcastReceiver";

    /**
     * The actions this receiver is registered for.
     */
    public static final String[] ACTIONS = {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF};

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "received " + intent.getAction());
    }
}
