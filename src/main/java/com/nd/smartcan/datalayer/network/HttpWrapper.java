/*
 * Collects one HTTP request's URL, headers, query parameters, ${name} bound arguments and body
 * (JSON fields, a raw string, or files for multipart upload), then builds a ClientResource, runs
 * it and keeps the raw response, status and last exception for later reads. A send goes
 * sendRequest → exec → getHttpRequest, which resolves placeholders through replaceStringWithArg,
 * appends makeGetString's query and attaches the body through makeHttpEntity. Response text is
 * read once into mContentString and parsed lazily into mJson2Std; sendRequest clears both, so
 * setters must run before it. uniqueIdentifier hashes the same resolved URL and body, plus the biz
 * type from the options, into an MD5 key.
 */
package com.nd.smartcan.datalayer.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.core.restful.ParamsType;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.internal.http.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the mutable state of a single request and its result; a later exec
 * overwrites the response, status, error flag and last exception left by an earlier one.
 */
public class HttpWrapper implements IHttpClientInterface{
	
	static final String TAG = HttpWrapper.class.getSimpleName();
	
	/**
	 * Headers are copied onto the ClientResource twice, in getHttpRequest and again in
	 * prepareHeader; a second put for the same field replaces the earlier value.
	 */
	private HashMap<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Null until exec has received a response; getResponseHeader and the response readers depend
	 * on it.
	 */
	private HttpResponse mRawResponse;
	private HttpEntity mEntity = null;
	/**
	 * Created lazily by addGetField and turned into the query string by makeGetString.
	 */
	private Map<String, String> mGetParam;
	/**
	 * -1 before any request, reset to 0 when exec starts, so 0 means a ResourceException was
	 * thrown before any status was read.
	 */
	private int mHttpStatus = -1;
	/**
	 * Filled together with mUploadFileKey by uploadFile, so the two lists always have the same
	 * length.
	 */
	private List<Object> mUploadFile = null;
	private List<String> mUploadFileKey = null;
	/**
	 * Cache for the decoded response body; sendRequest sets it back to null before each send.
	 */
	private String mContentString = null;
	private WrapperCallback mCompleteBlock;	
	private ClientResource mClientResource;
	private ResourceException mLastResourceException;
	/**
	 * Set by getHttpRequest to the resolved URL including the appended query string.
	 */
	private String mFinalUrl;

	/**
	 * Read timeout in milliseconds; setTimeOut(30) makes it 30000.
	 */
	private int mTimeDelay = 60 * 1000;

	private HashMap<String, String> mMimeMaps;
	/**
	 * Keys are stored already wrapped as ${key}; a ConcurrentHashMap rejects null keys and values,
	 * which is why bindArgument checks both.
	 */
	private Map<String, Object> mBindMaps = null;
	private JSONObject mPostJson = new JSONObject();
	private String mPostBodyString = null;//post body 请求方式,直接post String
	private String mUrl = "";
	/**
	 * Selects ParamsType.JSON when true and ParamsType.FORM when false for the ClientResource.
	 */
	private boolean mJsonPost = true;
	/**
	 * Overwritten by getHttpRequest, both setMethod overloads and the "http_method" option read in
	 * sendRequest.
	 */
	private HTTP_Method mHTTPMethod = HTTP_Method.GET;
	
	public final static String MAF_HEADER = "_maf_header";					//加Header参数。value为json格式
	/**
	 * Option key whose String value names a biz context that addBizType looks up.
	 */
	public final static String MAF_BIZ_CONTEXT = "_maf_biz_context";	
	public final static String SDP_BIZ_TYPE = "sdp-biz-type";
	
	/**
	 * Created lazily by setOptions and handed to every ClientResource built in getHttpRequest.
	 */
	private Map<String, Object> mOptions = null;
	private Json2Std mJson2Std = null;
	/**
	 * Set by exec: true after a thrown ResourceException or a status outside 200..299.
	 */
	private boolean mErrorFlag = false;

	/**
	 * Each constant carries an int code, and exec passes that code to
	 * ClientResource.handelRequest.
	 */
	public enum HTTP_Method{
		DEPRECATED_GET_OR_POST(-1),
		GET(0),
		POST(1),
		PUT(2),
		DELETE(3),
		HEAD(4),
		OPTIONS(5),
		TRACE(6),
		PATCH(7);
		
		/**
		 * Enum constructors run before the class's other static fields are initialized, so the
		 * table is created on first use here instead of by an initializer; a field initializer
		 * would run after the constants registered themselves and wipe them out.
		 */
		private static synchronized SparseArray<HTTP_Method> getMappings() {
		    if (mappings == null) {
		        mappings = new SparseArray<HTTP_Method>();
		    }
		    return mappings;
		}
		
		HTTP_Method(int theCode)
		{
		    intValue = theCode;
		    // Registers each constant under its code so forValue(int) can find it.
		    getMappings().put(intValue, this);
		}
		private int intValue;
		private static SparseArray<HTTP_Method> mappings;
		public int getValue()
		{
		    return intValue;
		}
		
		/**
		 * Returns null for a code with no constant, for example 8.
		 */
		public static HTTP_Method forValue(int value)
		{
		    return getMappings().get(value);
		} 
		
		/**
		 * Matches constant names ignoring case, so "post" gives POST; any other text gives null.
		 */
		public static HTTP_Method forValue(String value){
			for(HTTP_Method item : HTTP_Method.values()){
				if(StringUtils.equalsIgnoreCase(item.toString(),value)){
					return item;
				}
			}
			return null;
		}
	};
	
	public HttpWrapper(String url, boolean jsonPost) {
		mUrl = url;
		mJsonPost = jsonPost;
	}
	
	public HttpWrapper(URI uri, boolean jsonPost) {
		// The URL is rebuilt from scheme, host, port, raw path and raw query, so the fragment is
		// not carried over.
		mUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + uri.getRawPath();
		if (uri.getRawQuery() != null) {
			mUrl += "?" + uri.getRawQuery();
		}
		mJsonPost = jsonPost;
	}
	
	/**
	 * Reads the URL from the "url" entry and the initial JSON fields from the "param" entry, which
	 * must be a Map.
	 */
	public HttpWrapper(Map<String, Object> option, boolean jsonPost) {
		mUrl = (String) option.get("url");
		setPostJSONObject((Map<String, Object>) option.get("param"));
		mJsonPost = jsonPost;
	}
    public HttpWrapper(Map<String, Object> option) {
        this(option, true);
    }
	public HttpWrapper(URI uir) {
		this(uir, true);
	}

	public HttpWrapper(String url) {
		this(url, true);
	}

	public void setJsonPost(boolean b) {
		mJsonPost = b;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Takes seconds and stores milliseconds; only the read timeout of the ClientResource is set
	 * from it.
	 */
	public void setTimeOut(int sec) {
		mTimeDelay = sec * 1000;
	}
	
	public void addHeader(String field, String value) {
		mHeaders.put(field, value);
	}
	
	public void addHeader(Map<String, String> header) {
		mHeaders.putAll(header);
	}

	/**
	 * Requires a completed exec; before that mRawResponse is null.
	 */
	public Header[] getResponseHeader(String name) {
		return mRawResponse.getHeaders(name);
	}
	
	/**
	 * 绑定一个参数。比如绑定一个${timestamp}参数。
	 * 若提交PostField中带入此个表达,则替换为此参数值。
	 * @param bindKey
	 * @param arg
	 */
	public void bindArgument(String bindKey, Object arg) {
		
		if(null == mBindMaps){
			mBindMaps = new ConcurrentHashMap<String, Object>();
		}
		if(null == bindKey || null == arg){
			Logger.w(TAG,"ConcurrentHashMap 的 key,value 都不能为空！");
			return;
		}
		bindKey = "${" + bindKey + "}";
		mBindMaps.put(bindKey, arg);
	}
	
	/**
	 * 删除一个绑定的参数
	 * @param bindKey
	 */
	public void delBindArgument(String bindKey){
		if(null == mBindMaps){
			return;
		}
		// Wraps the key the same way bindArgument does so the stored entry is found.
		bindKey = "${" + bindKey + "}";
		mBindMaps.remove(bindKey);
	}
	
	@SuppressWarnings("unchecked")
	private String replaceStringWithArg(Object obj){
		
		String retString = "";
		//1、获取原始字符串
		if(obj instanceof Map<?, ?>){
			JSONObject jsonO = new JSONObject((Map<String, Object>)obj);
			retString = jsonO.toString();
		}else if(obj instanceof List<?>){
			JSONArray jsonO = new JSONArray((List<Object>)obj);
			retString = jsonO.toString();
		}else{
			retString = obj.toString();
		}
		//2、直接返回到原始的返回值
		if( null == mBindMaps || 0 == mBindMaps.size()){
			return retString;
		}
		
		if(!retString.contains("${")){
			return retString;
		}
		//3、通过原始字符串和绑定字符串，替换出新的字符串。
		Iterator it = mBindMaps.keySet().iterator();
		while(it.hasNext()){
			String oneKey = (String)it.next();
			Object oneValue = mBindMaps.get(oneKey);
			if(oneValue instanceof String){
				retString = retString.replace(oneKey, (String)oneValue);
			}else if(oneValue instanceof Number){
				retString = retString.replace(oneKey, String.valueOf(oneValue));
			}else if(oneValue instanceof Map<?,?>){
				try {
					String replaceString = JsonUtils.map2jsonStr((Map<String, Object>)oneValue);
					retString = retString.replace("\""+oneKey+"\"", replaceString);
					retString = retString.replace(oneKey, replaceString);
				} catch (Exception e) {
					String msg = e.getMessage();
					Logger.w(HttpWrapper.class,"convert bind map value to string failed for " + msg);
				}
			}else if(oneValue instanceof List<?>){
				try {
					String replaceString = JsonUtils.list2jsonStr((List<Object>)oneValue);
					retString = retString.replace("\""+oneKey+"\"", replaceString);
					retString = retString.replace(oneKey, replaceString);
				} catch (Exception e) {
					String msg = e.getMessage();
					Logger.w(HttpWrapper.class,"convert bind list value to string failed for " + msg);
				}
			}else if( (oneValue instanceof JSONObject) || (oneValue instanceof JSONArray)){
				try {
					String replaceString = oneValue.toString();
					retString = retString.replace("\""+oneKey+"\"", replaceString);
					retString = retString.replace(oneKey, replaceString);
				} catch (Exception e) {
					String msg = e.getMessage();
					Logger.w(HttpWrapper.class,"convert bind list value to string failed for " + msg);
				}
			}else{//待扩展更多类型
				Logger.w(HttpWrapper.class,"unsupport bind value type!");
			}
		}
		return retString;
	};
	
	/**
	 * 合并传入的options，options为null时不做处理
	 * @param options
	 */
	public void setOptions(Map<String, Object> options) {
		if (options!=null) {
			Log.d(TAG, "[setOptions] options[_maf_no_authorization]=" + options.get("_maf_no_authorization"));
		} else {
			Log.d(TAG, "[setOptions] options is null");
		}
		if (null != options) {
			if (null == mOptions) {
				mOptions = new HashMap<String, Object>();
			}
			mOptions.putAll(options);
		}
	}
	
	/**
	 * 返回options 的clone对象，若修改value，不修改原始数据
	 * @return
	 */
	public Map<String, Object> getOptions(){
		if(null == mOptions){
			return null;
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.putAll(mOptions);
		return retMap;
	}
	
	public void clearOptions(){
		if(null != mOptions){
			synchronized(this){
				mOptions.clear();
			}
		}
	}	
	
	protected ClientResource getHttpRequest(HTTP_Method method) {
		if (method == null) {
			Logger.w(HttpWrapper.class, "HTTPMethod can not be null ");
			return null;
		}
		
		mHTTPMethod = method;
		
		String fullUrl = replaceStringWithArg(mUrl);
		
		String getString = makeGetString();
		if(!StringUtils.isEmpty(getString)){
			if(!fullUrl.contains("?")){
				fullUrl += "?" + getString;
			}else{
				fullUrl += "&" + getString;
			}
		}
		
		mFinalUrl = fullUrl;
		
		ClientResource clientResource = new ClientResource(mFinalUrl);
		clientResource.setParamsType(mJsonPost ? ParamsType.JSON : ParamsType.FORM);
		clientResource.setOptions(mOptions);
		clientResource.bindArgument(mBindMaps);
		
		//设置请求header
		for (String field : mHeaders.keySet()){
			clientResource.addHeader(field, mHeaders.get(field));
		}
		
		clientResource.setReadTimeout(mTimeDelay);
		try {
			// Only POST gets a body from here, and only when JSON fields, a body string or upload
			// entries exist.
			if (method == HTTP_Method.POST) {
				if (mPostJson.length() > 0 || !StringUtils.isEmpty(mPostBodyString) || null != mUploadFile && mUploadFile.size() > 0) {
					Logger.i(HttpWrapper.class, "url:post request ");
					makeHttpEntity(clientResource);
				}
			}
			return clientResource;
		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.w(HttpWrapper.class, "getHttpRequest "+ msg);
		}
		
		return null;
	}
	
	public HTTP_Method getMethod() {
		return mHTTPMethod;
	}
	
	@Override
	public String getMethodString() {
		if (mHTTPMethod == HTTP_Method.GET) {
			return "GET";
		} else if (mHTTPMethod == HTTP_Method.POST) {
			return "POST";
		} else if (mHTTPMethod == HTTP_Method.PUT) {
			return "PUT";
		} else if (mHTTPMethod == HTTP_Method.PATCH) {
			return "PATCH";
		} else if (mHTTPMethod == HTTP_Method.DELETE) {
			return "DELETE";
		}
		return "POST";
	}
	
	@Override
	public String getFinalUrl() {
		return mFinalUrl;
	}
	
	/**
	 * Needs mClientResource set by exec first; it adds the same headers getHttpRequest already
	 * added.
	 */
	protected void prepareHeader() {
		for (String field : mHeaders.keySet()) {
			mClientResource.addHeader(field, mHeaders.get(field));
		}
	}

	/**
	 * Stores the path now; the file is only opened as a File in makeUploadRequest.
	 */
	public void uploadFile(String file, String field) {
		if (null == mUploadFile) {
			mUploadFile = new ArrayList<Object>();
		}
		mUploadFile.add(file);
		if (null == mUploadFileKey) {
			mUploadFileKey = new ArrayList<String>();
		}
		mUploadFileKey.add(field);
	}
	
	public void uploadFile(Bitmap bmp, String field) {
		if (null == mUploadFile) {
			mUploadFile = new ArrayList<Object>();
		}
		mUploadFile.add(bmp);
		if (null == mUploadFileKey) {
			mUploadFileKey = new ArrayList<String>();
		}
		mUploadFileKey.add(field);
	}

	/**
	 * Each shortcut sets the method through exec and returns true when no error was recorded.
	 */
	public boolean get() {
		return exec(HTTP_Method.GET);
	}
	public boolean delete() {
		return exec(HTTP_Method.DELETE);
	}
	public boolean post() {
		return exec(HTTP_Method.POST);
	}
	
	/**
	 * A status of -1 (never sent) or 0 (exception before any status) counts as failure.
	 */
	public boolean success() {
		boolean success = mHttpStatus >= 200 && mHttpStatus < 299;
		return success;
	}
	
	public int getStatusCode() {
		return mHttpStatus;
	}
	
	/**
	 * Returns null when there are no JSON fields or the UTF-8 entity can't be built; placeholders
	 * are resolved first.
	 */
	protected StringEntity getPostJsonEntity() {
		if(mPostJson.length() == 0){
			return null;
		}
		
		String postJsonString = replaceStringWithArg(mPostJson.toString());
		try {
			return new StringEntity(postJsonString, "UTF-8");
		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.w(HttpWrapper.class,
					"UnsupportedEncodingException thows:" + msg);
		}
			
		return null;
	}
	
	/**
	 * Each top-level field becomes one form pair whose value is flattened by replaceStringWithArg,
	 * so {"a":{"b":1}} yields a={"b":1}.
	 */
	protected UrlEncodedFormEntity getPostFormEntity() throws JSONException {
		if(mPostJson.length() == 0){
			return null;
		}
		
		final List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		for (Iterator<String> iterator = mPostJson.keys(); iterator.hasNext();) {
			String key = iterator.next();
			String postJsonString = replaceStringWithArg(mPostJson.get(key));
			parameters.add(new BasicNameValuePair(key, postJsonString));
		}
		try {
			UrlEncodedFormEntity temp = new UrlEncodedFormEntity(parameters,
					"utf-8");
			return temp;
		} catch (UnsupportedEncodingException e) {
			String msg = e.getMessage();
			Logger.w(HttpWrapper.class,
					"UnsupportedEncodingException thows:" + msg);
		}
		return null;
	}
	
	/**
	 * Precedence is uploads, then the raw body string, then the JSON fields; an existing upload
	 * list selects multipart even when it is empty.
	 */
	private void makeHttpEntity(ClientResource clientResource) {
		if (mUploadFile != null) {
			this.makeUploadRequest(clientResource);
		} else if (!StringUtils.isEmpty(mPostBodyString)) { //post body方式提交
			clientResource.addField(replaceStringWithArg(mPostBodyString));
		} else if(0 != mPostJson.length()){
			String postJsonString = replaceStringWithArg(mPostJson.toString());
			clientResource.addField(postJsonString);
		}
	}
	
	/**
	 * Builds the request, adds headers and Accept: application/json, sends it and turns a non-2xx
	 * status into mLastResourceException. Only ResourceException is caught here; any other
	 * exception reaches the caller.
	 */
	protected boolean exec(HTTP_Method method) {
		Logger.d(this.getClass(), "exec start");
		
		mClientResource = getHttpRequest(method);
		
		if (mClientResource == null) {
			return false;
		}

		// 设置请求头
		prepareHeader();
		mHttpStatus = 0;

		try {
			// 设置接受json
			mClientResource.addHeader("Accept", "application/json");
			
			// The method name is passed as output only when okhttp's HttpMethod.permitsRequestBody
			// accepts it.
			if (mHTTPMethod != null && HttpMethod.permitsRequestBody(mHTTPMethod.toString())) {
				mClientResource.setOutput(mHTTPMethod.toString());
			}
			
			// handle
			mRawResponse = mClientResource.handelRequest(method.getValue());
			// check http status
			mHttpStatus = mRawResponse.getStatusLine().getStatusCode();
			if (mHttpStatus < 200 || mHttpStatus >= 300) {
				mLastResourceException = toResourceException(mHttpStatus, null);
				mErrorFlag = true;
			} else {
				mErrorFlag = false;
			}

		} catch (ResourceException e) {
			mLastResourceException = e;
			mErrorFlag = true;
			Logger.w(this.getClass(), "exec end, e=" + e.getMessage());
		}
		Logger.d(this.getClass(), "exec end");
		 
		return !mErrorFlag;
	}
	
	/**
	 * The error body is parsed into ExtraErrorInfo only for statuses 400..498 and 500..598 with an
	 * entity. It is read through getResponseString, which caches the text, so later calls return
	 * that same text.
	 */
	private ResourceException toResourceException(int httpStatusCode, Exception e) {
		Status status = new Status(httpStatusCode);
		ExtraErrorInfo errorInfo = null;
		if (((400<=httpStatusCode && httpStatusCode<499) 
				|| (500<=httpStatusCode && httpStatusCode<599)) 
				&& mRawResponse != null && mRawResponse.getEntity()!=null) {
			errorInfo = ExtraErrorInfo.toObject(this.getResponseString());
		}
		ResourceException resourceException = new ResourceException(status);
		resourceException.setExtraErrorInfo(errorInfo);
		resourceException.initCause(e);
		return resourceException;
	}
	
	public ResourceException getLastException() {
		return mLastResourceException;
	}

	/**
	 * Looks up the text after the last dot in a table built on first use; the match is
	 * case-sensitive, so "photo.jpg" gives image/jpeg while "photo.JPG" and "photo" give
	 * application/octet-stream. fileName must not be null.
	 */
	protected String mimeTypeForFileName(String fileName) {
		if (null == mMimeMaps) {
			mMimeMaps = new HashMap<String, String>();
			// image
			mMimeMaps.put("png", "image/png");
			mMimeMaps.put("jpg", "image/jpeg");
			mMimeMaps.put("jpeg", "image/jpeg");
			mMimeMaps.put("bmp", "image/bmp");
			mMimeMaps.put("gif", "image/gif");
			mMimeMaps.put("ico", "image/ico");
			mMimeMaps.put("tif", "image/tiff");
			mMimeMaps.put("tiff", "image/tiff");
			mMimeMaps.put("cur", "image/ico");
			// text
			mMimeMaps.put("txt", "text/plain");
			mMimeMaps.put("html", "text/html");
			mMimeMaps.put("htm", "text/html");
			// doc
			mMimeMaps.put("doc", "application/msword");
			mMimeMaps.put("docx", "application/msword");
			// pdf
			mMimeMaps.put("pdf", "application/pdf");
		}

		int index = fileName.lastIndexOf(".");
		if (-1 == index) {
			return "application/octet-stream";
		}

		String mimeType = mMimeMaps.get(fileName.substring(index + 1));
		if (null == mimeType) {
			return "application/octet-stream";
		}
		return mimeType;
	}

	protected void makeUploadRequest(ClientResource clientResource) {
		// A random UUID makes the multipart boundary different for every request.
		String BOUNDARY = "--www.boundary.example--"+UUID.randomUUID().toString(); // 定义数据分隔线
		String fileName = "";
		clientResource.addHeader("Connection", "Keep-Alive");
		clientResource.addHeader("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
		
		// All JSON fields go in as one field alongside the files.
		if(0 != mPostJson.length()){
			clientResource.addField(mPostJson);
		}
		
		if (mUploadFile != null) {
			for (int i = 0; i < mUploadFile.size(); i++) {
				fileName = "";
				File file = null;
				Object o = mUploadFile.get(i);
				// A Bitmap is written to a new file named after the current time in milliseconds;
				// if writing fails, file is set to null and that entry is skipped.
				if (o instanceof Bitmap) {
					fileName = (String.valueOf(System.currentTimeMillis()))+ ".png";
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					file = new File(fileName);
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						Bitmap bitmap = (Bitmap) o;
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						Logger.w(this.getClass(), "" + e.getMessage());
						file = null;
					} catch (IOException e) {
						Logger.w(this.getClass(), "" + e.getMessage());
						file = null;
					}
				} else {
					// Any other entry is taken as a path via toString, and the sent name is its
					// last path segment.
					file = new File(o.toString());
					fileName = file.getName();
				}

				if (file != null) {
					clientResource.addField(fileName, file);
				}
			}
		}

	}

	@Override
	public boolean isError() {
		return mErrorFlag;
	}
	
	public int getHttpStatus() {
		return mHttpStatus;
	}
	
	public HttpResponse getHttpResponse() {
		return mRawResponse;
	}
	
	/**
	 * 读取响应内容失败时返回""。无响应时返回null
	 * @return
	 */
	public String getResponseString() {
		Logger.d(this.getClass(), "getResponseString start");
		if (null != mContentString) {
			return mContentString;
		}
		if (null == mRawResponse) {
			return null;
		}

		try {		
			String defCharSet = EntityUtils.getContentCharSet(mRawResponse.getEntity());
			if(StringUtils.isEmpty(defCharSet)){
				defCharSet = getDefaultCharset();
			}
			mContentString = EntityUtils.toString(mRawResponse.getEntity(),defCharSet);
		} catch (Exception e) {
			String msg = e.getMessage();
			Logger.w(HttpWrapper.class, "getResponseString, e="+msg);
			mContentString = "";
		}
		
		Logger.d(this.getClass(), "getResponseString end");
		return mContentString;
	}
	/**
	 * Returns the entity's stream itself; null when there is no response or the content can't be
	 * obtained.
	 */
	public InputStream getResponseInputStream() {
		if (null == mRawResponse) {
			return null;
		}
		try {
			return mRawResponse.getEntity().getContent();
		} catch (IllegalStateException e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		} catch (IOException e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		}
		return null;
	}
	/**
	 * Copies the entity one byte at a time until read returns -1; null on no response or a read
	 * failure.
	 */
	public byte[] getResponseByte() {
		if (null == mRawResponse) {
			return null;
		}
		byte[] ret = null;
		try {
			InputStream is = mRawResponse.getEntity().getContent();
			int current = 0;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while ((current = is.read()) != -1) {
				os.write(current);
			}

			ret = os.toByteArray();
			os.close();
		} catch (IllegalStateException e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		} catch (IOException e) {
			Logger.w(this.getClass(), "" +e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 根据URL参数，http方法，包体等计算一个唯一GUID。
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String uniqueIdentifier(){
		return uniqueIdentifier(null,null);
	}
	
	/**
	 * 默认的UniQueIdentifier，只会基于URL和POSTBody的值。
	 * @param keyList 不需要在计算GUID的Key 　
	 * @param customBubbleArg　由客户添加的一些内容
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String uniqueIdentifier(List<String> keyList, Map<String,String> customBubbleArg){
		/**
		 * 1、使用URL;
		 * 2、使用默认处理post body，
		 * 	注：若存在postBody和Json参数，则认为其完全一样，不做Key的对比。
		 */
		
		//1、使用URL,并替换${STRING}
		String urlGuidString = replaceStringWithArg(mUrl);
		String getString = makeGetString();
		if(!StringUtils.isEmpty(getString)){
			if(!urlGuidString.contains("?")){
				urlGuidString += "?" + getString;
			}else{
				urlGuidString += "&" + getString;
			}
		}
		
		//2、去除不递交的Key,若在keyList中，则过滤掉。
		if(null != keyList){
			// Every "key=value" run in the URL is removed, leaving its separator behind: excluding
			// "t" turns "?t=5&x=1" into "?&x=1".
			for (String oneKey: keyList) {
				String fullKey = oneKey+"=[^&]*";
				Pattern p = Pattern.compile(fullKey);
				Matcher m = p.matcher(urlGuidString);
				while(m.find()){
				     urlGuidString = urlGuidString.replace(m.group(0), "");
				}
			}
		}
		
		
		
		//2、Json参数是否存在.若存在则处理。
		if(0 != mPostJson.length()){
			//固定按顺序重排
			String[] keys = new String[mPostJson.length()];
			int keyIndex = 0;
			Iterator<String> it = mPostJson.keys();
			while(it.hasNext()){
				keys[keyIndex++] = it.next();
			}
			Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
			try{
				for(int i=0;i<keys.length;i++){ 
					if(keyList != null && keyList.contains(keys[i])){//在需要排除的clude中，则跳过.
						continue;
					}
					Object value = mPostJson.get(keys[i]);
					if(null == value){
						continue;
					}
					String replaceString = replaceStringWithArg(value);
					urlGuidString += "&" + keys[i] + "=" +replaceString;
				}
			}catch(JSONException e){
				String msg = e.getMessage();
				Logger.w(HttpWrapper.class,"uniqueIdentifier encounter json error: " + msg);
			}
		}
		
		//3、postBody是否存在
		if(!StringUtils.isEmpty(mPostBodyString)){
			urlGuidString += "&" + replaceStringWithArg(mPostBodyString);
		}
		
		
		//4、customBubbleArg
		ClientResource clientResource = getHttpRequest(mHTTPMethod);
		customBubbleArg = addBizType(customBubbleArg, clientResource);
		if(null != customBubbleArg && 0 < customBubbleArg.size()){
			String[] keys = customBubbleArg.keySet().toArray(new String[0]);
			Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
			for(int i=0; i<keys.length; i++){//去除keyList
				if(keyList != null && keyList.contains(keys[i])){//在需要排除的clude中，则跳过.
					continue;
				}
				if(null == customBubbleArg.get(keys[i])){
					continue;
				}
				urlGuidString += "&" + keys[i]+"="+customBubbleArg.get(keys[i]);
				Log.i(TAG,"the unique String: "+urlGuidString);
			}
		}
		String guid = StringUtils.getMD5(urlGuidString.getBytes()); 
		
		return guid;
	}
	
	
	/**
	 * 取得sdp-biz-type的值，加入customBubbleArg（为null时新建）后返回
	 * @param customBubbleArg
	 * @return
	 */
	public static Map<String,String> addBizType(Map<String,String> customBubbleArg, ClientResource clientResource){
    	if( null == clientResource){
    		String msg = "addBizType: header is null";
    		Log.i(TAG, msg);
    		return customBubbleArg;
    	}
    	//1、获取options。options为空时，直接返回customBubbleArg
    	Map<String,Object>options = clientResource.getOptions();
    	if(null == options || 0 ==options.size()){
    		String msg = "addBizType: options is null or empty";
    		Log.i(TAG, msg);
    		return customBubbleArg;
    	}
    	/**
    	 * 2、先从options中获取biz-type。并赋给customBubbleArg。最终返回customBubbleArg
    	 * 		方法1：从options中获取_maf_biz_context的值作为contextId，并根据contextId找到context对象。根据context对象的ADD_HTTP_HEADER获取map
    	 * 			根据map中key为sdp-biz-type的值获取值。
    	 * 		方法2：直接从options中获取_maf_header的value。 解析value后获取"sdp-biz-type" key的值
    	 * 		一切值为null的情况，直接返回customBubbleArg
    	 */
    	String bizContextKey = "";
    	if(options.containsKey(MAF_BIZ_CONTEXT)){
    		// The option value is cast to String; this cast sits outside any try block.
    		bizContextKey = (String)options.get(MAF_BIZ_CONTEXT);
    		IBizContext maContext = BizContextManager.getInstance().getBizContext(bizContextKey);
    		if(null != maContext){
    			Map<String, String> headerMap = maContext.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
    			if(null != headerMap && headerMap.containsKey(SDP_BIZ_TYPE)){ //方法一
    				String bizType = headerMap.get(SDP_BIZ_TYPE);
        			if(null == customBubbleArg){
        				customBubbleArg = new HashMap<String,String>();
        			}
        			customBubbleArg.put(SDP_BIZ_TYPE, bizType);
        			return customBubbleArg;
    			}
    		}		
    	}
    	
    	if(options.containsKey(MAF_HEADER)){  //方法二
    		try{
    			//2.3、获取JSONObject
    			JSONObject jsonO = (JSONObject)options.get(MAF_HEADER);
    			if(null == jsonO || !jsonO.has(SDP_BIZ_TYPE)){
        			return customBubbleArg;
    			}
    			
    			//2.4、从JSONObject中获取sdp-biz-type的值
    			String bizType = (String)jsonO.get(SDP_BIZ_TYPE);
    			if(TextUtils.isEmpty(bizType) ){
    				return customBubbleArg;
    			}
    			
    			//2.5、获得了sdp-biz-type的值
    			if(null == customBubbleArg){
    				customBubbleArg = new HashMap<String,String>();
    			}
    			customBubbleArg.put(SDP_BIZ_TYPE, bizType);
    			return customBubbleArg;
    		}catch(Exception e){
    			String msg = e.getMessage();
    			Log.i(TAG, "can not get biz-type from maf_header. exception: " + msg);
    			return customBubbleArg;
    		}
    	}
    	return customBubbleArg;
	}

    /**
     * Parses the response text once through getJson2Std; sendRequest discards the parse.
     */
    public Map<String, Object> getRetrievedJson() {
        return getJson2Std().getResultMap();
    }
    
    public List<Object> getlRetrievedJson() {
        return getJson2Std().getResultArray();
    }
    
    public Json2Std getJson2Std() {
        if (null == mJson2Std) {
            mJson2Std = new Json2Std(getResponseString());
        }
        return mJson2Std;
    }
    
    public void setPostJsonArray(JSONArray jSONArray){
    	
    }
    
    /**
     * Clears the cached body and parse so a resend can't serve the previous response, lets an
     * "http_method" option override the method (unknown names are ignored), then reads the body
     * eagerly so it is cached. The result comes from the status, not from exec's return value.
     */
    @Override
    public boolean sendRequest() {
		mContentString = null;
		mJson2Std = null;

        String url = mUrl;

        long startTime = System.currentTimeMillis();

        // 根据options 参数，设定http method。
        if(null != mOptions){
        	Object obj = mOptions.get("http_method");
        	if(null != obj && obj instanceof String){
        		HTTP_Method httpMethod = HTTP_Method.forValue((String)obj);
        		if(null != httpMethod){
        			mHTTPMethod = httpMethod;
        		}
        	}
        }

		exec(mHTTPMethod);
        getResponseString();
        
        long elapsedTime = System.currentTimeMillis() - startTime;
        Logger.d(this.getClass(), "handleRequest end, time="+elapsedTime+"ms");

        return success();
	}
    
    /**
     * Names other than get, post, put, patch and delete, such as "head", leave the method
     * unchanged; method must not be null.
     */
    @Override
    public void setMethod(String method) {
        if (method.equalsIgnoreCase("get")) {
            mHTTPMethod = HTTP_Method.GET;
        } else if (method.equalsIgnoreCase("post")) {
            mHTTPMethod = HTTP_Method.POST;
        }
        else if (method.equalsIgnoreCase("put")) {
            mHTTPMethod = HTTP_Method.PUT;
        }
        else if (method.equalsIgnoreCase("patch")) {
            mHTTPMethod = HTTP_Method.PATCH;
        }
        else if (method.equalsIgnoreCase("delete")) {
            mHTTPMethod = HTTP_Method.DELETE;
        }
    }
	

	
	public void setMethod(HTTP_Method method) {
		if (method == null) {
			Logger.w(HttpWrapper.class, "setMethod HTTPMethod can not be null ");
			return ;
		}
		
		mHTTPMethod = method;
	}
	
	public WrapperCallback getCompleteBlock() {
		return mCompleteBlock;
	}
	
	public void setCompleteBlock(WrapperCallback completeBlock) {
		this.mCompleteBlock = completeBlock;
	}

	public void setPostEntity(HttpEntity entity) {
		mEntity = entity;
	}

	/**
	 * Replaces all fields added so far; the object passed in is kept as is, so later changes to it
	 * by the caller are sent.
	 */
	public void setPostJSONObject(JSONObject postJson) {
		mPostJson = postJson;
	}

	/**
	 * A field already present is overwritten, as in every addPostField overload.
	 */
	public void addPostField(String field, JSONObject postJson) throws JSONException{
		mPostJson.put(field, postJson);
	}
	public void addPostField(String field, JSONArray postJson) throws JSONException{
		mPostJson.put(field, postJson);
	}
	
	public void addPostField(String field, String postJson) throws JSONException{
		mPostJson.put(field, postJson);
	}
	
	/**
	 * setPostString方式时，不能再用addPostField赋值
	 * @param data
	 */
	public void setPostString(String data){
		mPostBodyString = data;
	}
	
	/**
	 * The same field again replaces its value; placeholders are resolved and encoding is applied
	 * only when makeGetString runs.
	 */
	public void addGetField(String field, String value) throws JSONException{
		if(null == mGetParam){
			mGetParam = new HashMap<String, String>();
		}
		mGetParam.put(field, value);
	}
	
	/**
	 * Joins "key=value" pairs with "&" in HashMap order, so parameter order is not fixed. Keys and
	 * values are percent-encoded with Uri.encode, so q = "a b" gives "q=a%20b". Values must not be
	 * null, because replaceStringWithArg calls toString on them.
	 */
	private String makeGetString(){
		if(null == mGetParam ||0 == mGetParam.size()){
			return "";
		}
		String retString = "";
		Set<String> set = mGetParam.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = replaceStringWithArg(mGetParam.get(key));
			value = Uri.encode(key,"UTF-8") + "=" + Uri.encode(value,"UTF-8");
			if(StringUtils.isEmpty(value)){
				continue;
			}
			if(StringUtils.isEmpty(retString)){
				retString = value;
			}else{
				retString += "&"+ value; 
			}
		}
		return retString;
	}

	public void addPostField(String field, long value) throws JSONException {
		mPostJson.put(field, value);
	}

	public void addPostField(String field, int value) throws JSONException {
		mPostJson.put(field, value);
	}

	/**
	 * The list is wrapped in a JSONArray so it is sent as a JSON array.
	 */
	public void addPostField(String field, List<?> value) throws JSONException {
		JSONArray jsonArray = new JSONArray(value);
		mPostJson.put(field, jsonArray);
	}
	
	/**
	 * Replaces all existing fields with a new object built from the map.
	 */
	public void setPostJSONObject(Map<String, Object> postJson) {
		mPostJson = new JSONObject(postJson);
	}
	
	/**
	 * Merges the top-level keys into the existing fields, overwriting any with the same name.
	 */
	public void addPostDictionary(Map<String, Object> value) throws JSONException{
		JSONObject json = JsonUtils.map2jsonObj(value);
		for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
			String key = iterator.next();
			mPostJson.put(key, json.get(key));
		}
	}
	
	/**
	 * 把字符串转换成JSON格式加入JSONObject
	 * @param jsonStr
	 * @throws JSONException
	 */
	public void addPostJsonMap(String jsonStr) throws JSONException{
		if(StringUtils.isEmpty(jsonStr)){
			return;
		}
		Json2Std newJson2Std = new Json2Std(jsonStr);
		Map<String,Object> newJsonMap = newJson2Std.getResultMap();
		addPostDictionary(newJsonMap);
	}

	@Override
	public String getPostFields() {
		return replaceStringWithArg(mPostJson.toString());
	}
	/**
	 * ISO-8859-1 unless the "default_decode_charset" option is set; used only when the response
	 * declares no charset.
	 */
	private String getDefaultCharset(){
		String defCharSet = "ISO-8859-1";
		if(null != mOptions && null != mOptions.get("default_decode_charset")){
			defCharSet = String.valueOf(mOptions.get("default_decode_charset"));
		}
		return defCharSet;
	}
	
	/**
	 * Holds a reference that can be stored with setCompleteBlock and read back with
	 * getCompleteBlock.
	 */
	public interface WrapperCallback {
		void callBack(HttpWrapper hw);
	};
}
