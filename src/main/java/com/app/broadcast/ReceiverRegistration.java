/*
 * Wraps one receiver and registers it with a Context for the actions its class declares in
 * ACTIONS. of() is the only way to build one. register() asks actionsOf() for the list, adds each
 * action to a new IntentFilter and hands both to the Context. actionsOf() matches with instanceof
 * against the three Sys receivers. Any other receiver throws IllegalArgumentException before
 * anything is registered. A null receiver fails all three checks and then throws
 * NullPointerException while the message is built.
 */
package com.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.a.b.receiver.SysConnectivityBroadcastReceiver;
import com.a.b.receiver.SysPowerBroadcastReceiver;
import com.a.b.receiver.SysScreenStateBroadcastReceiver;

/**
 * Registers one of the app's system broadcast receivers for the actions it declares.
 */
public class ReceiverRegistration {

    private final BroadcastReceiver receiver;

    private ReceiverRegistration(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public static ReceiverRegistration of(BroadcastReceiver receiver) {
        return new ReceiverRegistration(receiver);
    }

    /**
     * The receivers only take protected system broadcasts, so no export flag is needed.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        // Every action goes into one filter, so a single registration covers both screen or both
        // power actions.
        for (String action : actionsOf(receiver)) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * Checks are by instanceof, so a subclass of one of these receivers gets its parent's actions.
     */
    private static String[] actionsOf(BroadcastReceiver receiver) {
        if (receiver instanceof SysConnectivityBroadcastReceiver) {
            return SysConnectivityBroadcastReceiver.ACTIONS;
        }
        if (receiver instanceof SysScreenStateBroadcastReceiver) {
            return SysScreenStateBroadcastReceiver.ACTIONS;
        }
        if (receiver instanceof SysPowerBroadcastReceiver) {
            return SysPowerBroadcastReceiver.ACTIONS;
        }
        throw new IllegalArgumentException("No actions known for " + receiver.getClass().getName());
    }
}
