/*
 * Downloads through DownUpClientResource instead of HttpURLConnection. createConnection copies the
 * headers and timeouts onto a new resource, and getStreamFromNetwork runs the request and wraps
 * the response entity in a buffered ContentLengthInputStream. A ResourceException from the request
 * is reported and rethrown unchanged. An IOException while reading the entity is reported and
 * rethrown as a SelfIOException with code -1 and the status line's reason phrase.
 */
package com.nd.smartcan.datatransfer.download;

import android.content.Context;

import com.nd.android.smartcan.datacollection.EventUtil;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 
 * Provides basic function for down file
 * 
 */
public class BaseFileDownLoaderByMaf implements IFileDownloader {

	protected static final int MAX_REDIRECT_COUNT = 5;
	private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseFileDownLoader.getStreamFromOtherSource(...))";

	protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
	/** {@value} */
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // ms
	/** {@value} */
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // ms

	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	private Context mContext;
	private final int connectTimeout;
	private final int readTimeout;

	/** {@value} */
	private static final String TAG = "BaseFileDownLoaderByMaf";

	/**
	 * Creates default implementation of {@link IFileDownloader} - {@link BaseFileDownLoaderByMaf} See
	 * {@link #DEFAULT_HTTP_CONNECT_TIMEOUT}, {@link #DEFAULT_HTTP_READ_TIMEOUT}
	 */
	public BaseFileDownLoaderByMaf() {
		this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
	}

	public BaseFileDownLoaderByMaf(Context context) {
		this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
		mContext = context;
	}

	@Override
	public ContentLengthInputStream getStream(final String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws ResourceException, IOException {
		// Unlike BaseFileDownLoader there is no scheme check here; every URL goes straight to the
		// network path.
		return getStreamFromNetwork(p_url, extra, p_requestPropertyMap);
	}

	protected ContentLengthInputStream getStreamFromOtherSource(String p_url, Object extra)
			throws IOException {
		throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, p_url));
	}

	protected ContentLengthInputStream getStreamFromNetwork(final String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws ResourceException, IOException {

		DownUpClientResource downClientResource = createConnection(p_url, extra, p_requestPropertyMap);

		InputStream imageStream = null;
		HttpResponse httpResponse = null;
		try {

			// The HTTP request itself is made in this call, so connection failures surface here as
			// ResourceException.
			httpResponse = downClientResource.getDownFileHttpResponse();

		} catch (ResourceException e) {
			EventUtil.e(mContext, "appfactoryfile", TAG, p_requestPropertyMap, e,
					downClientResource);
			throw e;
		}

		try {

			// If getContent itself throws, imageStream is still null when the catch closes it.
			imageStream = httpResponse.getEntity().getContent();
			httpResponse.getStatusLine().getStatusCode();

		} catch (IOException e) {

			// 上报异常信息
			EventUtil.e(mContext, "appfactoryfile", TAG, p_requestPropertyMap, e,
					downClientResource);

			IoUtils.closeSilently(imageStream);
			String reason = null;
			// The reason phrase stays null when the response has no status line.
			if (httpResponse != null && httpResponse.getStatusLine() != null) {
				reason = httpResponse.getStatusLine().getReasonPhrase();
			}

			SelfIOException selfIOException = new SelfIOException(e.getMessage(), e.getCause());
			selfIOException.setResponseCode(-1);
			selfIOException.setExtendMessage(reason);
			throw selfIOException;
		}

		// The entity reports a negative length when it is unknown, and that value is passed
		// through unchanged.
		return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), httpResponse.getEntity()
				.getContentLength());
	}

	protected DownUpClientResource createConnection(String p_url, Object extra,
			Map<String, Object> p_requestPropertyMap) throws IOException {
		DownUpClientResource downClientResource = new DownUpClientResource(p_url);
		if (p_requestPropertyMap != null && p_requestPropertyMap.size() > 0) {
			for (Map.Entry<String, Object> entry : p_requestPropertyMap.entrySet()) {
				// String.valueOf accepts any value type: Integer 5 becomes "5" and null becomes
				// "null".
				downClientResource.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		downClientResource.setConnectionTimeout(connectTimeout);
		downClientResource.setReadTimeout(readTimeout);

		return downClientResource;
	}

}
