/*
 * Lazily builds one process-wide OkHttpClient that uses HTTPDNS resolution and retries on
 * connection failure. Its timeouts are 5 s for connect and 15 s for read and write, and it carries
 * an exception interceptor followed by a platform interceptor. A LogClient is built on the same
 * client, so both share its connection pool and settings. getInstance creates the object once,
 * using double-checked locking.
 */
package com.nd.hy.android.hermes.assist;

import android.support.annotation.NonNull;

import com.nd.hy.android.hermes.assist.interceptor.ExceptionInterceptor;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.http.log.HttpDnsResolver;
import com.nd.hy.android.http.log.LogClient;
import com.nd.sdp.transition.InvadeNetworkSupport;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AssistNetwork {
	private static AssistNetwork instance;
	private final String appId = "YOUR_HTTPDNS_ACCOUNT_ID";
	private final int connectTimeout = 5;
	private final int readTimeout = 15;
	private final int writeTimeout = 15;

	private OkHttpClient httpClient;
	private LogClient logClient;

	private AssistNetwork() {
		this.httpClient = createHttpClient();
		this.logClient = new LogClient(this.httpClient);
	}

	public OkHttpClient getHttpClient(){
		return httpClient;
	}

	@NonNull
	private OkHttpClient createHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpDnsResolver dnsResolver = HttpDnsResolver.getInstance(AppContextHolder.getContext());
		// The resolver is configured with the app id and an empty list before it is handed to the
		// builder as its DNS.
		dnsResolver.configure(appId, new ArrayList<String>(), true);
		// OkHttp runs application interceptors in the order they are added, so
		// ExceptionInterceptor wraps the platform interceptor.
		builder
			.dns(dnsResolver)
			.retryOnConnectionFailure(true)
			.connectTimeout(connectTimeout, TimeUnit.SECONDS)
			.readTimeout(readTimeout, TimeUnit.SECONDS)
			.writeTimeout(writeTimeout, TimeUnit.SECONDS)
			.addInterceptor(new ExceptionInterceptor())
			.addInterceptor(InvadeNetworkSupport.getOkHttp3Interceptor(AppContextHolder.getContext()));
		return builder.build();
	}

	public static AssistNetwork getInstance() {
		if (instance == null) {
			synchronized (AssistNetwork.class) {
				if (instance == null) {
					instance = new AssistNetwork();
				}
			}	
		}		
		return instance;
	}

	public LogClient getLogClient() {
		return logClient;
	}
}
