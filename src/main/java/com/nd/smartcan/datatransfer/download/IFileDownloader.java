package com.nd.smartcan.datatransfer.download;

import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;

import java.util.Locale;
import java.util.Map;

/**
 * 实现下载
 * 
 * 
 */
public interface IFileDownloader {

	/**
	 * Schemes are matched case-insensitively by prefix; UNKNOWN has prefix "://" and matches only
	 * URIs starting with it.
	 */
	public enum Scheme {
		HTTP("http"), HTTPS("https"), UNKNOWN("");

		String scheme;
		String uriPrefix;

		private Scheme(String scheme) {
			this.scheme = scheme;
			uriPrefix = scheme + "://";
		}

		/**
		 * Defines scheme of incoming URI.
		 * 
		 * @param uri
		 *            URI for scheme detection
		 * @return Scheme of incoming URI
		 */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			// Locale.US keeps lowercasing stable under locales such as Turkish.
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		/** Appends scheme to incoming path */
		public String wrap(String path) {
			return uriPrefix + path;
		}
	}
	
	/**
	 * 通过下载获取一个输入流
	 * @return 返回一个流
	 */
	ContentLengthInputStream getStream(String p_url, Object extra, Map<String, Object> p_requestPropertyMap) throws Exception;

}
