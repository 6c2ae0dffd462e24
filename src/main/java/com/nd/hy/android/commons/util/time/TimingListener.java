/*
 * Receives each tag and its interval in milliseconds from IntermittentTimer.showAll.
 */
package com.nd.hy.android.commons.util.time;

public interface TimingListener {
	void onPartMeasured(String tag, long cost);
}
