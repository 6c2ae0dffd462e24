/*
 * Hands out request ids from one static counter that cycles through 100 to 65534, reached through
 * a lazily created shared instance.
 */
package com.nd.android.smartcan.network.util;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicRequestId {
	private volatile static AtomicRequestId reqId = null;

	public static synchronized AtomicRequestId getInstance() {
		if (reqId == null) {
			synchronized (AtomicRequestId.class) {
				if (reqId == null) {
					reqId = new AtomicRequestId();
				}
			}
		}
		return reqId;
	}

	private final static int initValue = 100;
	private final static int maxValue = 65535;
	private static AtomicInteger reqIdentity = new AtomicInteger(initValue);

	public synchronized int getId() {
		int result = reqIdentity.getAndIncrement();
		// The call that draws 65535 starts a new counter and returns 100, leaving 101 for the next
		// call.
		if (result >= maxValue) {
			reqIdentity = new AtomicInteger(initValue);
			result = reqIdentity.getAndIncrement();
		}
		return result;
	}

}
