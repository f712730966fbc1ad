/*
 * Logs every connectivity change broadcast it receives, with the action name, under its class-name
 * tag. ReceiverRegistration reads ACTIONS to build the filter, and ReceiversTest checks the log
 * line.
 */
package com.a.b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.a.b.util.Logger;

/**
 * Logs network connectivity changes.
 */
public class SysConnectivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * ReceiversTest looks up this exact tag in the log.
     */
    private static final String TAG = "SysConnectivityBroadcastReceiver";

    /**
     * The actions this receiver is registered for.
     */
    public static final String[] ACTIONS = {ConnectivityManager.CONNECTIVITY_ACTION};

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "received " + intent.getAction());
    }
}
