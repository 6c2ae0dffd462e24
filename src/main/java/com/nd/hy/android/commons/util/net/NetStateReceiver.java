/*
 * Forwards each connectivity broadcast to NetStateManager.refreshNetState, which rereads the
 * active network and notifies listeners.
 */
package com.nd.hy.android.commons.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络连接接收器
 */
public class NetStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        NetStateManager.refreshNetState(context);
	}
}
