/*
 * Opens HttpURLConnection objects backed by OkHttp; each instance wraps one OkHttpClient, so every
 * connection it opens shares that client's settings.
 */
package com.nd.android.smartcan.networkimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class NetworkClientOkImp implements INetworkClientOkImpl {
    private OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());

    @Override
    public HttpURLConnection createConnection(URL url) throws IOException {
        return factory.open(url);
    }
}
