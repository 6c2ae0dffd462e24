/*
 * Base class for upload adapters that get upload tokens by posting multipart-form requests and
 * returning the reply text. Every method builds its own client and request with a 10 s connect
 * timeout, a 60 s read timeout and no retries. It fills a HashMap of fields, turns each value into
 * a string part, posts the form to the given URL and reads the reply. There are single-shot token
 * requests and the multipart steps marked chunkType 1, 2 and 3, each addressed by name and path,
 * by dentry UUID, or by a joined filePath. The only instance state the requests read is
 * mS3UpLoader, which supplies tokenParams for the single-shot and initiate requests.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import android.util.Log;

import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedMultipart;
import com.nd.android.smartcan.network.mime.TypedString;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.s3.upload.IUpLoader;
import com.nd.smartcan.content.s3.upload.UpLoaderImpl;
import com.nd.smartcan.core.restful.ClientResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;

/**
 * 使用子类
 */
public abstract class PlatformAdapter {
	private static final String TAG = PlatformAdapterBySession.class.getSimpleName();
	public static final int MAX_RETRY_TIME = 3;											//最大重试次数

	/**
	 * 1024 * 1024 = 1,048,576 bytes, so one part holds one MiB.
	 */
	public static final int DEFAULT_MAX_UPLOAD_LENGTH = 1024 * 1024;					//默认单片大小
	/**
	 * Passed to timeoutMs on every request in this class: 10,000 ms is ten seconds to connect.
	 */
	public static final int DEFAULT_MAX_CONNECT_TIME = 10000;							//默认最大连接时间
	/**
	 * Passed to readTimeoutMs on every request in this class: 60,000 ms allows one minute to read
	 * the reply.
	 */
	public static final int DEFAULT_MAX_READ_TIME = 60000;								//默认最大读取时间

	/**
	 * Each adapter instance holds its own uploader, and nothing here replaces it. Its
	 * getTokenParams result is sent as the "tokenParams" form field: with argument 0 by the
	 * single-shot methods and 1 by the initiate methods.
	 */
	public IUpLoader mS3UpLoader = new UpLoaderImpl();
	public GetFileImpl mIGetFile = new GetFileImpl();

	/**
	 * Posts name, path, md5 and size, plus the caller's tokenParams, to initUrl and returns the
	 * reply body as the token. The client and request are made fresh on each call, so calls share
	 * no request state.
	 */
	protected String getUploadToken(String initUrl,String name, String path, String md5, long size, Map<String,Object> tokenParams) throws Exception{
		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		// Caller entries go in first, so the fixed keys below overwrite any entry with the same
		// name; a caller "size" of 0 is replaced by the real size. A null tokenParams makes
		// HashMap.putAll throw NullPointerException.
		params.putAll(tokenParams);
		params.put("name", name);
		params.put("path", path);
		params.put("md5", md5);
		// The long is boxed and later sent as its decimal text, so a size of 2048 becomes the part
		// "2048".
		params.put("size", size);
		params.put("tokenParams", mS3UpLoader.getTokenParams(0));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			// HashMap keeps no key order, so the parts are written in no fixed order. Each value
			// goes through toString, so a null value in tokenParams throws NullPointerException
			// here.
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			// A PerformException is logged with its stack trace and rethrown unchanged, which the
			// method's throws clause allows.
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
			throw ex;
		}

		// The reply is read as it comes; no status code is checked in this method.
		String token = ClientResourceUtils.readFromInputStream(response);
		return token;

	}

	/**
	 * Builds the same request as getUploadToken, but names the target by oldDentryId instead of
	 * name and path. The UUID becomes its standard hyphenated 36-character text through toString.
	 */
	protected String getUploadTokenById(String initUrl,UUID oldDentryId, String md5,
			long size, Map<String,Object> tokenParams) throws Exception{

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		// As in getUploadToken, the fixed keys below win over any tokenParams entry with the same
		// name.
		params.putAll(tokenParams);
		params.put("dentryId", oldDentryId);
		params.put("md5", md5);
		params.put("size", size);
		params.put("tokenParams", mS3UpLoader.getTokenParams(0));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
			throw ex;
		}
		String token = ClientResourceUtils.readFromInputStream(response);
		return token;
	}

	/**
	 * Builds the same request as getUploadToken, but name and path are sent as a single filePath
	 * field. The form holds only filePath, md5, size and the uploader's tokenParams.
	 */
	protected String getUploadTokenByPath(String initUrl,String name, String path,
			String md5, long size, Map<String,Object> tokenParams) throws Exception{

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		// Joined with a slash and nothing trimmed: path "docs" and name "a.txt" give "docs/a.txt",
		// and path "docs/" gives "docs//a.txt".
		params.put("filePath", path + "/" + name);
		params.put("md5", md5);
		params.put("size", size);
		params.put("tokenParams", mS3UpLoader.getTokenParams(0));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
			throw ex;
		}
		String token = ClientResourceUtils.readFromInputStream(response);
		return token;
	}

	/**
	 * First multipart step. It sends the getUploadToken fields plus direct and chunkType, and asks
	 * mS3UpLoader.getTokenParams for 1 instead of 0. It declares no checked exception, so failures
	 * leave as unchecked exceptions.
	 */
	protected String getInitiateMultipartUploadToken(String initUrl,String name,
			String path, String md5, long size, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("name", name);
		params.put("path", path);
		params.put("md5", md5);
		params.put("size", size);
		// direct is sent as "1" in the initiate and part steps; the complete step sends no direct
		// field.
		params.put("direct", 1);
		params.put("chunkType", 1);//表示多片上传的第一步
		params.put("tokenParams", mS3UpLoader.getTokenParams(1));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		// A PerformException is logged and rethrown unchecked, so a null response is never read.
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
			throw new RuntimeException(ex);
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Initiate step addressed by dentryId instead of name and path; the other fields match
	 * getInitiateMultipartUploadToken.
	 */
	protected String getInitiateMultipartUploadTokenById(String initUrl,UUID dentryId,
			String md5, long size, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("dentryId", dentryId);
		params.put("md5", md5);
		params.put("size", size);
		params.put("direct", 1);
		params.put("chunkType", 1);//表示多片上传的第一步
		params.put("tokenParams", mS3UpLoader.getTokenParams(1));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Initiate step with name and path joined into filePath, as in getUploadTokenByPath. The form
	 * holds only filePath, md5, size, direct, chunkType and the uploader's tokenParams.
	 */
	protected String getInitiateMultipartUploadTokenByPath(String initUrl,String name, String path,
			String md5, long size, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(initUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", path + "/" + name);
		params.put("md5", md5);
		params.put("size", size);
		params.put("direct", 1);
		params.put("chunkType", 1);//表示多片上传的第一步
		params.put("tokenParams", mS3UpLoader.getTokenParams(1));

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Middle multipart step. It sends name, path, direct and chunkType 2, with the caller's
	 * jsonParam as "tokenParams". No md5 or size is sent and mS3UpLoader is not consulted, so the
	 * part's parameters come only from jsonParam.
	 */
	protected String getMultipartUploadPartToken(String partUrl, String name, String path,
			String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(partUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("name", name);
		params.put("path", path);
		params.put("direct", 1);
		params.put("chunkType", 2);//表示多片上传的中间步骤
		// Put after putAll, so jsonParam replaces any caller entry keyed "tokenParams".
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Middle step addressed by dentryId; it otherwise matches getMultipartUploadPartToken, with
	 * jsonParam overriding any caller "tokenParams" key.
	 */
	protected String getMultipartUploadPartTokenById(String partUrl, UUID dentryId,
			String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(partUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("dentryId", dentryId);
		params.put("direct", 1);
		params.put("chunkType", 2);//表示多片上传的中间步骤
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Middle step using the joined filePath. The form holds only filePath, direct, chunkType and
	 * jsonParam.
	 */
	protected String getMultipartUploadPartTokenByPath(String partUrl, String name, String path,
			String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(partUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", path + "/" + name);
		params.put("direct", 1);
		params.put("chunkType", 2);//表示多片上传的中间步骤
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Last multipart step. It sends name, path, chunkType 3 and jsonParam over the caller's
	 * tokenParams, with no md5, size or direct field.
	 */
	protected String getCompleteMultipartUploadToken(String completeUrl,String name,
			String path, String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(completeUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("name", name);
		params.put("path", path);
		params.put("chunkType", 3);//表示多片上传的最后一步
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Last step addressed by dentryId; jsonParam again overrides any caller "tokenParams" entry.
	 */
	protected String getCompleteMultipartUploadTokenById(String completeUrl,UUID dentryId,
			String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(completeUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(tokenParams);
		params.put("dentryId", dentryId);
		params.put("chunkType", 3);//表示多片上传的最后一步
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

	/**
	 * Last step using the joined filePath, e.g. "docs/a.txt". The form holds only filePath,
	 * chunkType and jsonParam.
	 */
	protected String getCompleteMultipartUploadTokenByPath(String completeUrl,String name,
			String path, String jsonParam, Map<String,Object> tokenParams){

		NetworkClientOkImpl networkClient = new NetworkClientOkImpl();
		NetworkRequest request = new NetworkRequest();
		request.timeoutMs(DEFAULT_MAX_CONNECT_TIME);
		request.readTimeoutMs(DEFAULT_MAX_READ_TIME);
		request.getRetryPolicy().setMaxNumRetries(0);//去除重试
		request.resetUrl(completeUrl);
		request.method(1);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", path + "/" + name);
		params.put("chunkType", 3);//表示多片上传的最后一步
		params.put("tokenParams", jsonParam);

		TypedMultipart part = new TypedMultipart();
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object value = params.get(key);
				part.addPart(key, new TypedString(value.toString()));
			}
		}
		request.output(part);

		HttpResponse response = null;
		try {
			response = networkClient.performRequest(request);
		} catch (PerformException ex) {
			if(ex != null)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return ClientResourceUtils.readFromInputStream(response);

	}

}
