/*
 * Opens a download stream authorised by a signed token. getStream asks the supplied IGetToken for
 * a token keyed by path or dentryId, checks that token, policy and expiry are present, and appends
 * them as query parameters. The URL then goes through base-URL substitution and getLocation, and
 * is fetched either once or through a failover loop over CsBaseManager's download hosts. Each
 * failure and the failover outcome are reported through LogUtil together with the token fields,
 * and the last failure is thrown when no stream was obtained.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过TOKEN获取下载地址、流
 */
public class FileDownLoaderByToken extends BaseFileDownLoader {
	
	private static final String TAG = FileDownLoaderByToken.class.getSimpleName();

	public static final String SUCCESS = "success";

	public static final String FAILURE = "failure";

	/**
	 * When null, no token is requested, the path and dentryId check is skipped, and the URL is
	 * fetched as given.
	 */
	IGetToken iGetToken = null;
	String path = null;
	String dentryId = null;
	
	/**
	 * Passed unchanged to IGetToken.getToken.
	 */
	String tokenParams = ""; //为token签名赋值的扩展参数
	/**
	 * 
	 * @param iGetToken 获取Token接口
	 * @param path 下载path
	 * @param dentryId 文件id，path和dentryId二选一
	 * @param tokenParams 为token签名赋值的扩展参数
	 */
	public FileDownLoaderByToken(IGetToken iGetToken,String path,String dentryId,String tokenParams){
		this.iGetToken = iGetToken;
		this.path = path;
		this.dentryId = dentryId;
		this.tokenParams = tokenParams;
	}

	@Override
	public ContentLengthInputStream getStream(String remoteUrl, Object object, Map<String, Object> cookies) throws Exception {

		ArrayList<String> list = null;
		IOException e = null;
		ContentLengthInputStream csContentLengthInputStream = null;
		
		TokenInfo tokenInfo = null;
		if (iGetToken != null)
		{
			// This check runs only when a token is needed; without iGetToken both may be null.
			if(dentryId==null && path==null){
				throw new Exception("dentryId、path must not be null");
			}
			
			IGetToken.TokenType tokenType = null;
			// When both dentryId and path are set, the later assignment wins and the token type is
			// DOWNLOAD_PATH. Both values are still passed to getToken.
			if(dentryId != null)
				tokenType = IGetToken.TokenType.DOWNLOAD_ID;
			if(path != null)
				tokenType = IGetToken.TokenType.DOWNLOAD_PATH;
			
			// A missing token, policy or expiry fails the download with a plain Exception before
			// any network request is made.
			tokenInfo = iGetToken.getToken(tokenType,path,dentryId,tokenParams);
			if(tokenInfo == null){
				throw new Exception("tokenInfo must not be null");
			}
			
			if(tokenInfo.token == null || tokenInfo.token.equals("")){
				throw new Exception("token must not be null");
			}
			if(tokenInfo.policy == null || tokenInfo.policy.equals("")){
				throw new Exception("policy must not be null");
			}
			if(tokenInfo.expireAt == null || tokenInfo.expireAt.equals("")){
				throw new Exception("expire_at must not be null");
			}
			
			remoteUrl = remoteUrl + "&token=" + tokenInfo.token;//加token鉴权
			remoteUrl = remoteUrl + "&" + "policy=" + tokenInfo.policy;
			// Only expireAt is URL-encoded; token and policy are appended exactly as returned.
			// Every parameter is joined with '&', which assumes remoteUrl already has a query
			// string.
			remoteUrl = remoteUrl + "&" + "expireAt=" + Utils.urlEncode(tokenInfo.expireAt);
		}
		
		Logger.e(TAG, "remoteUrl:" + remoteUrl);

		e = new IOException(TAG + " Exception");
		if (!TextUtils.isEmpty(remoteUrl)) {
			String downUrl = remoteUrl;

			Object downBaseUrl = GlobalHttpConfig.getArgument("ContentDownBaseUrl");
			Logger.e(TAG, "downBaseUrl:" + downBaseUrl);

			if (downUrl.startsWith("${ContentDownBaseUrl}")  && (downBaseUrl !=null && !TextUtils.isEmpty(downBaseUrl.toString()))) {
				downUrl = downUrl.replace("${ContentDownBaseUrl}", downBaseUrl.toString());
			}
			Logger.e(TAG, "realUrl:" + downUrl);

			String locationUrl = null;
			String requestUrl = null;

			locationUrl = getLocation(downUrl , object, cookies);
			Logger.e(TAG, "locationUrl:" + locationUrl);

			list = new ArrayList<String>();
			String host = new URL(locationUrl).getHost();
			// The flag passed to getDownloadHost is true when the URL carries a token parameter.
			// It is matched case-insensitively before base-URL substitution.
			boolean isSession = remoteUrl.toLowerCase().contains("&token=");
			List<String> listHost = CsBaseManager.getDownloadHost(isSession);
			// Hosts are tried in list order from the first. Example with a 404: hosts [a, b], a
			// answers 404; the loop stops, list is [a], b is never tried, and the summary reports
			// failure with count 1.
			if(listHost!=null && !listHost.isEmpty() && listHost.contains(host)){
				for (String replaceHost : listHost) {
					Logger.e(TAG, "Failover host:" + replaceHost);
					list.add(replaceHost);
					try {
						requestUrl = locationUrl.replace(host, replaceHost);
						Logger.e(TAG, "Failover requestUrl:" + requestUrl);
						csContentLengthInputStream = getStreamFromNetwork(requestUrl, object, cookies);
						break;
					} catch (SelfIOException de) {
						e = de;
						Logger.e(TAG, "Failover SelfIOException:" + Log.getStackTraceString(de));
						// Other statuses add the original host to list and are reported with count
						// 0, and the loop moves on to the next host.
						if (de.getResponseCode() != 404) {
							list.add(new URL(downUrl).getHost());
							// tokenInfo is non-null here only when iGetToken was supplied. These
							// reports pass its fields, or null when it is absent.
							LogUtil.sendErrorLog(downUrl, object, cookies, null, 0, null,FAILURE,Log.getStackTraceString(de),tokenInfo != null ? tokenInfo.token : null,tokenInfo != null ? tokenInfo.policy : null,tokenInfo != null ? tokenInfo.expireAt : null);
						} else {
							break;
						}
					} catch (IOException ee) {
						e = ee;
						Logger.e(TAG, "Failover IOException:" + Log.getStackTraceString(ee));
						LogUtil.sendErrorLog(requestUrl, object, cookies, null, list.size(), null,FAILURE,Log.getStackTraceString(ee),tokenInfo != null ? tokenInfo.token : null,tokenInfo != null ? tokenInfo.policy : null,tokenInfo != null ? tokenInfo.expireAt : null);
					}
				}

				// Any exception thrown while building or sending this summary is swallowed, so it
				// cannot change what getStream returns or throws.
				if(list != null && list.size() >0){
					try{
						if (csContentLengthInputStream != null) {
							LogUtil.sendErrorLog(downUrl, object, cookies, null, list.size(), list,SUCCESS,"",tokenInfo.token,tokenInfo.policy,tokenInfo.expireAt);
						} else {
							LogUtil.sendErrorLog(downUrl, object, cookies, null, list.size(), list,FAILURE,"",tokenInfo.token,tokenInfo.policy,tokenInfo.expireAt);
						}
					} catch(Exception ex){
					}
				}
			} else{
				// Single attempt on the resolved URL; a failure is reported with count 1.
				try {
					csContentLengthInputStream = getStreamFromNetwork(locationUrl, object, cookies);
				} catch (SelfIOException de) {
					e = de;
					Logger.e(TAG, "SelfIOException:" + Log.getStackTraceString(de));
					LogUtil.sendErrorLog(downUrl, object, cookies, null, 1, null,FAILURE,Log.getStackTraceString(de),tokenInfo != null ? tokenInfo.token : null,tokenInfo != null ? tokenInfo.policy : null,tokenInfo != null ? tokenInfo.expireAt : null);
				} catch (IOException ee) {
					e = ee;
					Logger.e(TAG, "IOException:" + Log.getStackTraceString(ee));
					LogUtil.sendErrorLog(locationUrl, object, cookies, null, 1, null,FAILURE,Log.getStackTraceString(ee),tokenInfo != null ? tokenInfo.token : null,tokenInfo != null ? tokenInfo.policy : null,tokenInfo != null ? tokenInfo.expireAt : null);
				}
			}
		}

		// e holds the most recent caught failure, or the generic IOException when remoteUrl was
		// empty and no request was made.
		if (csContentLengthInputStream == null) {
			throw e;
		}
		return csContentLengthInputStream;
	}
}
