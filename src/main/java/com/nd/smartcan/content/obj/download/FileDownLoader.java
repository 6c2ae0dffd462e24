/*
 * Opens a download stream for a URL. It first substitutes a configured base URL for the
 * "${ContentDownBaseUrl}" placeholder and resolves the address with getLocation. When the resolved
 * host is one of the failover hosts from CsBaseManager, each host in that list is tried in order
 * until one returns a stream; otherwise the resolved URL is requested once. Failures are reported
 * through LogUtil, and the last exception is thrown if no stream was obtained.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileDownLoader extends BaseFileDownLoader {
	private static final String TAG = FileDownLoader.class.getSimpleName();
	
	public static final String SUCCESS = "success"; //成功信息
	
	public static final String FAILURE = "failure"; //失败信息
	
	public FileDownLoader() {
	}
	
	@Override
	public ContentLengthInputStream getStream(String url, Object extra, Map<String, Object> headers) throws Exception {
		 // Thrown as is when url is empty, since no request is made then.
		 IOException lastException = new IOException(TAG + " Exception");
		 ContentLengthInputStream inputStream = null;
		 //查看URL是否需要转址
		 Logger.e(TAG, "remoteUrl:" + url);
		 if(!TextUtils.isEmpty(url)) {
			 //做一次替换操作
			 Object object = GlobalHttpConfig.getArgument("ContentDownBaseUrl");
			 Logger.e(TAG, "downBaseUrl:" + object);
			 String downBaseUrl = null;
			 //如果downBaseUrl配置存在，并且是以${ContentDownBaseUrl}开头的，替换掉
			 if(url.startsWith("${ContentDownBaseUrl}") && object!= null && !TextUtils.isEmpty(object.toString()))
			 {
				 // Substitution happens only when the URL begins with the placeholder and the
				 // configured value is non-empty; otherwise the URL is used unchanged.
				 downBaseUrl = object.toString();
				 url = url.replace("${ContentDownBaseUrl}", downBaseUrl);
			 }
			 Logger.e(TAG, "realUrl:" + url);
			 String realUrl = getLocation(url, extra, headers);
			 Logger.e(TAG, "locationUrl:" + realUrl);
			 List<String> listFailoverDownloadHost = null;
			 //支持容灾有下载线路进行下载. 
			 List<String> failoverHostUrls = new ArrayList<String>();
			 // Failover applies only when this host appears in the host list. For example, with
			 // hosts [h1, h2] and a URL on h2, the URL is tried as h1 first and then as h2; every
			 // occurrence of the host text in the URL is replaced.
			 String defaultHost = new URL(realUrl).getHost();
			 listFailoverDownloadHost = CsBaseManager.getDownloadHost(false);
			if (listFailoverDownloadHost != null && listFailoverDownloadHost.isEmpty() != true
					&& listFailoverDownloadHost.contains(defaultHost)) {
				for (String failoverHost : listFailoverDownloadHost) {
					Logger.e(TAG, "Failover host:" + failoverHost);
					failoverHostUrls.add(failoverHost);
					String requestUrl = realUrl.replace(defaultHost, failoverHost);
						try {
							Logger.e(TAG, "Failover requestUrl:" + requestUrl);
							inputStream = getStreamFromNetwork(requestUrl, extra, headers);
							break;
						} catch (SelfIOException self){
							Logger.e(TAG, "Failover SelfIOException:"
									+ Log.getStackTraceString(self));
							// A 404 ends the loop, so the remaining hosts are not tried. Other
							// SelfIOExceptions add the original URL's host to the reported list
							// and move on to the next host.
							if (self.getResponseCode() == 404) {
								lastException = self;
								break;
							} else {
								failoverHostUrls.add(new URL(url).getHost());
								String StackTrace = Log.getStackTraceString(self);
								lastException = self;
								LogUtil.sendErrorLog(url, extra, headers,
										null, 0, null, FAILURE,StackTrace);
							}
						} catch (IOException e) {
							// Plain IOExceptions are reported with the request URL and the number
							// of hosts tried so far.
							lastException = e;
							Logger.e(TAG, "Failover IOException:" + Log.getStackTraceString(e));
							LogUtil.sendErrorLog(requestUrl, extra, headers,null, failoverHostUrls.size(), null, FAILURE, Log.getStackTraceString(e));
						}
				}
				// One summary entry follows the loop, with the hosts attempted and whether a
				// stream was obtained; errors from that logging are ignored.
				if (failoverHostUrls != null && failoverHostUrls.size() > 0) {
					try {
						if (inputStream != null) {
							LogUtil.sendErrorLog(url, extra, headers,
									null, failoverHostUrls.size(),
									failoverHostUrls, SUCCESS, "");
						} else {
							LogUtil.sendErrorLog(url, extra, headers,
									null, failoverHostUrls.size(),
									failoverHostUrls, FAILURE, "");
						}
					} catch (Exception e) {
					}
				}
			} else {
				//从被请求的服务器获取文件流
				try {
					inputStream = getStreamFromNetwork(realUrl, extra, headers);
				} catch (SelfIOException sc){
					Logger.e(TAG, "SelfIOException:" + Log.getStackTraceString(sc));
					LogUtil.sendErrorLog(url, extra, headers,
							null, 1, null, FAILURE,Log.getStackTraceString(sc));
					lastException = sc;
				} catch (IOException e){
					Logger.e(TAG, "IOException:" + Log.getStackTraceString(e));
					LogUtil.sendErrorLog(realUrl, extra, headers,
							null, 1, null, FAILURE,Log.getStackTraceString(e));
					lastException = e;
				}
			}
		} 
		// lastException holds the most recent failure, or the generic exception when nothing was
		// attempted.
		if (inputStream == null) {
			throw lastException;
		}
		return inputStream;
	}
}
