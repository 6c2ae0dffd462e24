/*
 * Opens a stream to an HTTP or HTTPS URL with HttpURLConnection. getStream picks the path by
 * scheme; any other scheme goes to getStreamFromOtherSource, which throws
 * UnsupportedOperationException unless a subclass overrides it. createConnection encodes the URL,
 * opens the connection, and applies the caller's headers and the timeouts. getStreamFromNetwork
 * then follows redirects and wraps the body in a buffered ContentLengthInputStream. A failure
 * while reading is reported and rethrown as a SelfIOException.
 */
package com.nd.smartcan.datatransfer.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.nd.android.smartcan.datacollection.EventUtil;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Provides basic function for down file 
 * 
 *
 */
public class BaseFileDownLoader implements IFileDownloader {
	/**
	 * Caps the extra connections opened for redirects, so at most six connections are made per
	 * request.
	 */
	protected static final int MAX_REDIRECT_COUNT = 5;
	private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseFileDownLoader.getStreamFromOtherSource(...))";

	protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
	/** {@value} */
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // ms
	/** {@value} */
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // ms

	/**
	 * Characters Uri.encode leaves unescaped; all others are percent-encoded, for example a space
	 * becomes "%20". Because '%' is listed, existing escapes are not encoded twice.
	 */
	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";


	/** {@value} */
	private static final String TAG = "BaseFileDownLoader";

	
	private Context mContext;
	private final int connectTimeout;
	private final int readTimeout;

	/**
	 * Creates default implementation of {@link IFileDownloader} - {@link BaseFileDownLoader} See
	 * {@link #DEFAULT_HTTP_CONNECT_TIMEOUT}, {@link #DEFAULT_HTTP_READ_TIMEOUT}
	 */
	public BaseFileDownLoader() {
		this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
	}

	public BaseFileDownLoader(Context context) {
		this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
		mContext = context;
	}

	@Override
	public ContentLengthInputStream getStream(final String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws IOException {
		switch (Scheme.ofUri(p_url)) {
		case HTTP:
		case HTTPS:
			return getStreamFromNetwork(p_url, extra, p_requestPropertyMap);
		default:
			return getStreamFromOtherSource(p_url, extra);
		}
	}

	protected ContentLengthInputStream getStreamFromOtherSource(String p_url, Object extra)
			throws IOException {
		throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, p_url));
	}

	protected ContentLengthInputStream getStreamFromNetwork(final String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws IOException {
		HttpURLConnection conn = createConnection(p_url, extra, p_requestPropertyMap);

		int redirectCount = 0;
		// Any status from 300 to 399 counts, since for example 302 / 100 == 3. Each hop opens a
		// new connection to the Location header with the same headers. After five hops the loop
		// stops even if the response is still a redirect.
		while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
			conn = createConnection(conn.getHeaderField("Location"), extra, p_requestPropertyMap);
			redirectCount++;
		}

		InputStream imageStream;
		try {
			// getInputStream throws IOException for HTTP error statuses, which is what sends those
			// responses into the catch below.
			imageStream = conn.getInputStream();
			conn.getResponseCode();
		} catch (IOException e) {

			// 上报异常信息
			Map<String, Object> dataMap = new HashMap<String, Object>();
			Map<String, Object> headMap = new HashMap<String, Object>();
			headMap.put("url", p_url);
			headMap.put("headers", conn.getHeaderFields());
			dataMap.put("request", headMap);
			dataMap.put("error", Log.getStackTraceString(e));

			EventUtil.e(mContext, "appfactoryfile", TAG, dataMap);

			// Read all data to allow reuse connection
			IoUtils.readAndCloseStream(conn.getErrorStream());
			// Keeps the original message and cause but sets the response code to -1 instead of the
			// HTTP status. The server's status message goes into the extended message.
			SelfIOException selfIOException = new SelfIOException(e.getMessage(), e.getCause());
			selfIOException.setResponseCode(-1);
			selfIOException.setExtendMessage(conn.getResponseMessage());
			throw selfIOException;
		}
		// getContentLength returns -1 when the server sends no length.
		return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE),
				conn.getContentLength());
	}

	protected HttpURLConnection createConnection(String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws IOException {
		String encodedUrl = Uri.encode(p_url, ALLOWED_URI_CHARS);
		URL originalUrl = null;
		HttpURLConnection connection = null;
		try {
			originalUrl = new URL(encodedUrl);
			connection = (HttpURLConnection) UrlConnectionDelegate.openConnection(originalUrl.openConnection());
		} catch (MalformedURLException e) {
			Logger.e(getClass(), e.getMessage());
			throw new IOException(e.getMessage());
		}
		// Every header value must be a String, because of the cast below; any other type throws
		// ClassCastException.
		if (p_requestPropertyMap != null && p_requestPropertyMap.size() > 0) {
			for (Map.Entry<String, Object> e : p_requestPropertyMap.entrySet()) {
				connection.setRequestProperty(e.getKey(), (String) e.getValue());
			}
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		return connection;
	}

}
