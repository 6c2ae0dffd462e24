/*
 * Adapts a ClientResource and an HTTP method code to the request-delegate API that request hooks
 * use to read a request and add headers to it. The URL is read from the resource once, in the
 * constructor, and passed through a process-wide encoder set with setRequestDelegateImpl. Host and
 * path are derived from that stored URL on each call.
 */
package com.nd.smartcan.core.restful;

import android.text.TextUtils;

import com.nd.smartcan.coreimp.restful.IRequestDelegateImpl;

import java.net.URI;
import java.util.List;

import org.apache.http.Header;

public class RequestDelegateImpl extends AbsExtendedRequestDelegate {

	private static final String TAG = "RequestDelegateImpl";
	private ClientResource mClientResource;
	private int mMethod;
	private String mUrl;
    /**
     * When true, setRequestHead silently drops any Authorization header, whatever its letter case.
     */
    private boolean cleanAuth = false;
	/**
	 * Shared by every instance; while it is null, URLs are stored exactly as given.
	 */
	private static IRequestDelegateImpl sRequestDelegateImpl;
	
	public RequestDelegateImpl(ClientResource resource, int method) {
        this(resource, method, false);
	}

    public RequestDelegateImpl(ClientResource resource, int method, boolean cleanAuth) {
        super();
        this.mClientResource = resource;
        this.mMethod = method;
        this.cleanAuth = cleanAuth;
        // With no resource, mUrl stays null, so getHost and getURI both return an empty string.
        if (mClientResource != null){
            setUrlAndEncode(mClientResource.getURI());
        }
    }

	public static void setRequestDelegateImpl(IRequestDelegateImpl impl) {
		sRequestDelegateImpl = impl;
	}

	protected static String httpUrlEncode(String url){
		if(sRequestDelegateImpl == null){
			return url;
		}
		try {
			// An encoder failure is logged and the raw URL is kept, so construction does not fail
			// because of encoding.
			return sRequestDelegateImpl.httpUrlEncode(url);
		} catch (Exception e){
			LogHandler.e(TAG,"RequestDelegateImpl Exception " +e.getMessage());
			return url;
		}
	}


	@Override
	public final int getMethod() {
		return mMethod;
	}

	@Override
	public final void setRequestHead(String key, String value) {
		// Cookies are split at the first '=': "sid=a=b" gives name "sid" and value "a=b", while
		// text without '=' becomes a name with a null value.
		if (key.compareToIgnoreCase("Cookie") == 0) {
			int pos = value.indexOf('=');
			if(pos == -1){
				mClientResource.setCookie(value,null);	
			} else {
				mClientResource.setCookie(value.substring(0, pos),
						value.substring(pos + 1));
			}
		} else {
            if(cleanAuth && "Authorization".equalsIgnoreCase(key)){
                return;
            }
            mClientResource.addHeader(key, value);
		}
	}

    @Override
    public final String getHost() {
        return getHost(mUrl);
    }

    /**
     * 根据URL获取Host
     * @return host
     */
    protected static String getHost(String url) {
        try {
            URI srcUri = null;
            // URI.create throws on null or malformed input, and the catch below turns that into an
            // empty host.
            srcUri = URI.create(url);
            return srcUri.getAuthority();
        }catch (Exception e){
            LogHandler.w(TAG,"String getHost() Exception "+ e.getMessage());
            return "";
		}
	}
	
	@Override
	public final String getURI() {
		return getURI(mUrl);
	}

    @Override
    void setUrlAndEncode(String url) {
		mUrl = httpUrlEncode(url);
    }

    @Override
    public String getUrl(){
        return mUrl;
    }

    protected static String getURI(String fullUrl) {
        String uri = "";

		String host = getHost(fullUrl);
		if (!TextUtils.isEmpty(host)) {
			// The path is everything after the first occurrence of the authority: for authority
			// "h:8080" followed by "/p?q=1", the result is "/p?q=1".
			int hostPos = fullUrl.indexOf(host);
			if (hostPos >= 0) {
				uri = fullUrl.substring(hostPos+host.length());				
			}
		}
		
		return uri;
	}
	
	@Override
	public List<Header> getHeaders() {
        if (mClientResource != null){
	        return mClientResource.getHeader();
        }
        return null;
    }
}
