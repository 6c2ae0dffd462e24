/*
 * Lazily builds one SSL socket factory and one host name verifier, both from platform defaults,
 * and caches them in statics, so every caller of the synchronized getters gets the same objects.
 */
package com.nd.android.smartcan.network.util;

import com.nd.smartcan.commons.util.logger.Logger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsConnectionHelper {
	private final static String TAG = "HttpsConnectionHelper";
	private static SSLSocketFactory sAllHostsValidSocketFactory = null;
	private static HostnameVerifier sAllHostsValidVerifier = null;

	public synchronized static SSLSocketFactory getAllHostsValidSocketFactory() {
		if (sAllHostsValidSocketFactory == null) {
			// Use the platform's default trust managers
			try {
				Logger.d(TAG, "create socket factory with default trust managers");
				// Passing null key and trust managers makes the context use the platform's default
				// ones.
				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, null, new SecureRandom());
				sAllHostsValidSocketFactory = sslContext.getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		}

		return sAllHostsValidSocketFactory;
	}

	public synchronized static HostnameVerifier getAllHostsValidVerifier() {
		if (sAllHostsValidVerifier == null) {

			// Use the platform's default host name verifier
			sAllHostsValidVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}
		return sAllHostsValidVerifier;
	}

}
