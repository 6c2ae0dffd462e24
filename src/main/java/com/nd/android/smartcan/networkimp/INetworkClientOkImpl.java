/*
 * One method that opens an HttpURLConnection for a URL, shaped like
 * NetworkClientImpl.createConnection.
 */
package com.nd.android.smartcan.networkimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the connections of NetworkClientOkImpl. */
public interface INetworkClientOkImpl {
    HttpURLConnection createConnection(URL url) throws IOException;
}
