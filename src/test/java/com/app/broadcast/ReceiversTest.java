/*
 * Checks that system broadcasts reach their receivers. Each action is broadcast on the Robolectric
 * application. The test then checks that the matching receiver logged "received " plus the action
 * under its class-name tag, read back through ShadowLog.
 */
package com.app.broadcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The receivers that App.onCreate registers get their system broadcasts and log them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void systemBroadcastsReachTheirReceiversAndAreLogged() {
        String[][] broadcasts = {
                {ConnectivityManager.CONNECTIVITY_ACTION, "SysConnectivityBroadcastReceiver"},
                {Intent.ACTION_SCREEN_OFF, "SysScreenStateBroadcastReceiver"},
                {Intent.ACTION_SCREEN_ON, "SysScreenStateBroadcastReceiver"},
                {Intent.ACTION_POWER_CONNECTED, "SysPowerBroadcastReceiver"},
                {Intent.ACTION_POWER_DISCONNECTED, "SysPowerBroadcastReceiver"},
        };
        for (String[] broadcast : broadcasts) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(broadcast[0]));
            // Robolectric delivers broadcasts on the main looper, so the looper must idle before
            // the log holds the receiver's line.
            shadowOf(Looper.getMainLooper()).idle();
            // The action is the failure message, so a failing run names the broadcast that was not
            // logged.
            assertTrue(broadcast[0], logged(broadcast[1], "received " + broadcast[0]));
        }
    }

    private static boolean logged(String tag, String message) {
        // Exact message match over every entry for the tag. No entries gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
