/*
 * Every added listener immediately receives onStart and is not retained afterwards.
 */
package com.nd.sdp.android.lifecycle.manager;

class ApplicationLifecycle implements Lifecycle {
	@Override
	public void addListener(LifecycleListener listener) {
		listener.onStart();
	}
}
