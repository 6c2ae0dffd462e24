/*
 * Overrides createConnection so that each HttpURLConnection is opened through OkHttp's
 * OkUrlFactory.
 */
package com.nd.hy.android.hermes.assist.network;

import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.hy.android.hermes.assist.AssistNetwork;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkUrlFactory;

public class OkNetworkClient extends NetworkClientOkImpl {

	/**
	 * The factory is built when this client is constructed, so AssistNetwork must already supply
	 * its HTTP client by then.
	 */
	private OkUrlFactory urlFactory = new OkUrlFactory(AssistNetwork.getInstance().getHttpClient());

	@Override
	public HttpURLConnection createConnection(URL url) throws IOException {
		return urlFactory.open(url);
	}
}
