/*
 * Opens a download stream for a URL authorised by a session id. getStream appends the session from
 * IGetSession, fills in the configured base URL, resolves the result through getLocation and
 * fetches it with getStreamFromNetwork, either once or across a failover host list from
 * CsBaseManager. Failures and the failover outcome are reported through LogUtil, and the last
 * failure is thrown when no stream was obtained.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Session项目下载
 */
public class FileDownLoaderBySession extends BaseFileDownLoader {

	private static final String TAG = FileDownLoaderBySession.class.getSimpleName();

	public static final String SUCCESS = "success";

	public static final String FAILURE = "failure";

	/**
	 * May be null, in which case the URL is fetched without a session parameter.
	 */
	IGetSession iGetSession = null;

	public FileDownLoaderBySession(IGetSession iGetSession){
		this.iGetSession = iGetSession;
	}

	@Override
	public ContentLengthInputStream getStream(String remoteUrl, Object object, Map<String, Object> cookies) throws Exception {

		ArrayList<String> list = null;
		IOException e = null;
		ContentLengthInputStream csContentLengthInputStream = null;

		UUID session = null;
		if (iGetSession != null) {
			session = iGetSession.getSession();
			if (session != null && !session.equals("")) {
				// Joined with '&', which assumes remoteUrl already has a query string.
				remoteUrl = remoteUrl + "&session=" + session;// 加session鉴权
			}
		}

		Logger.e(TAG, "remoteUrl:" + remoteUrl);

		e = new IOException(TAG + " Exception");
		if (!TextUtils.isEmpty(remoteUrl)) {
			String downUrl = remoteUrl;

			Object downBaseUrl = GlobalHttpConfig.getArgument("ContentDownBaseUrl");
			Logger.e(TAG, "downBaseUrl:" + downBaseUrl);

			// Substitution happens only when the URL starts with the placeholder and the
			// configured value is non-empty; otherwise the URL is used as given.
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
			// Chooses which host list CsBaseManager returns; the check is case-insensitive and
			// runs on the URL before base-URL substitution.
			boolean isSession = remoteUrl.toLowerCase().contains("&session=");
			List<String> listHost = CsBaseManager.getDownloadHost(isSession);
			// Failover runs only when the resolved host is one of the listed hosts. Hosts are
			// tried in list order from the first, and every occurrence of the resolved host text
			// is swapped. Example: hosts [a, b], resolved host b, a throws an IOException and b
			// succeeds; list ends as [a, b] and the summary reports success with count 2.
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
						// A 404 ends failover without trying further hosts. Any other status also
						// appends the original host to list, so list can hold more entries than
						// hosts tried.
						if (de.getResponseCode() != 404) {
							list.add(new URL(downUrl).getHost());
							LogUtil.sendErrorLog(downUrl, object, cookies, null, 0, null,FAILURE,Log.getStackTraceString(de),session);
						} else {
							break;
						}
					} catch (IOException ee) {
						e = ee;
						Logger.e(TAG, "Failover IOException:" + Log.getStackTraceString(ee));
						LogUtil.sendErrorLog(requestUrl, object, cookies, null, list.size(), null,FAILURE,Log.getStackTraceString(ee),session);
					}
				}

				// Exceptions while sending the summary are swallowed, so reporting cannot change
				// what getStream returns or throws.
				if(list != null && list.size() >0){
					try{
						if (csContentLengthInputStream != null) {
							LogUtil.sendErrorLog(downUrl, object, cookies, null, list.size(), list,SUCCESS,"",session);
						} else {
							LogUtil.sendErrorLog(downUrl, object, cookies, null, list.size(), list,FAILURE,"",session);
						}
					} catch(Exception ex){
					}
				}
			} else{
				try {
					csContentLengthInputStream = getStreamFromNetwork(locationUrl, object, cookies);
				} catch (SelfIOException de) {
					e = de;
					Logger.e(TAG, "SelfIOException:" + Log.getStackTraceString(de));
					LogUtil.sendErrorLog(downUrl, object, cookies, null, 1, null,FAILURE,Log.getStackTraceString(de),session);// 下载失败
					// 通知
				} catch (IOException ee) {
					e = ee;
					Logger.e(TAG, "IOException:" + Log.getStackTraceString(ee));
					LogUtil.sendErrorLog(locationUrl, object, cookies, null, 1, null,FAILURE,Log.getStackTraceString(ee),session);// 下载失败
					// 通知
				}
			}
		}

		// e is the most recent caught failure, or the generic IOException when remoteUrl was empty
		// and nothing was requested.
		if (csContentLengthInputStream == null) {
			throw e;
		}
		return csContentLengthInputStream;
	}
}
