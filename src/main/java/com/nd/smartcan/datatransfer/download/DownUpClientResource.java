/*
 * A ClientResource built from a URL or URL template, with one extra method.
 * getDownFileHttpResponse logs the URI as a warning and returns the raw HttpResponse from
 * handleRequest(0, false), leaving the caller to read and close the entity.
 */
package com.nd.smartcan.datatransfer.download;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import org.apache.http.HttpResponse;

public class DownUpClientResource extends ClientResource {

	/** {@value} */
	private static final String TAG = "DownUpClientResource";

	/**
	 * Construct By Url
	 * 
	 * @param p_uri
	 *            url Or Url Template
	 */
	public DownUpClientResource(String p_uri) {
		super(p_uri);
	}

	public HttpResponse getDownFileHttpResponse() throws ResourceException {
		Logger.w(TAG, "getDownFileHttpResponse, uri=" + getURI());
		HttpResponse httpResponse = handleRequest(0, false);
		return httpResponse;
	}

}
