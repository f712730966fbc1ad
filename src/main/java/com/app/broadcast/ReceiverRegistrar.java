/*
 * Creates system broadcast receivers and registers each with the given Context through
 * ReceiverRegistration, logging before each group. One method handles connectivity, and the other
 * handles screen state and power. Every call builds new receiver instances, and this class keeps
 * no reference to them.
 */
package com.app.broadcast;

import android.content.Context;

import com.a.b.receiver.SysConnectivityBroadcastReceiver;
import com.a.b.receiver.SysPowerBroadcastReceiver;
import com.a.b.receiver.SysScreenStateBroadcastReceiver;
import com.a.b.util.Logger;

/**
 * 注册App接收的Broadcast.
 */
public class ReceiverRegistrar {
	private static final String TAG = "com.a.b.h.b.c";

	/**
	 * 注册接收网络状态改变的广播接收器.
	 *
	 * @param context 上下文
	 */
	public static void registerConnectivityReceiver(Context context) {
		Logger.log(TAG, "register SysConnectivityBroadcastReceiver");

		SysConnectivityBroadcastReceiver connectivityReceiver = new SysConnectivityBroadcastReceiver();

		ReceiverRegistration.of(connectivityReceiver).register(context);
	}

	/**
	 * 注册接收屏幕状态/电源状态的广播接收器.
	 *
	 * @param context 上下文
	 */
	public static void registerPowerReceivers(Context context) {
		Logger.log(TAG, "register SysPowerBroadcastReceiver/SysScreenStateBroadcastReceiver");

		SysScreenStateBroadcastReceiver screenStateReceiver = new SysScreenStateBroadcastReceiver();
		SysPowerBroadcastReceiver powerReceiver = new SysPowerBroadcastReceiver();

		// The screen-state receiver is registered before the power receiver, each through its own
		// ReceiverRegistration.
		ReceiverRegistration.of(screenStateReceiver).register(context);
		ReceiverRegistration.of(powerReceiver).register(context);
	}
}
