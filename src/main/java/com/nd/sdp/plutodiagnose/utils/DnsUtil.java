/*
 * Collects the DNS server addresses of the device's current network for diagnostics. getDns first
 * scans the system properties printed by the getprop command. Only if that finds nothing does it
 * fall back to ConnectivityManager link properties. Both lookups report exceptions through
 * ExceptionReporter instead of throwing. Both return an empty array rather than null, holding
 * whatever addresses were gathered before any failure.
 */
package com.nd.sdp.plutodiagnose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.nd.pluto.apm.extend.strategy.ExceptionReporter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DnsUtil {
		/**
		 * 获取当前网络的DNS IP地址
		 */
		public static String[] getDns(Context mContext) {
			String[] dnsServers = getDnsFromCommand();
			// Falls back only when the property scan yields no addresses; an empty result from the
			// fallback is returned unchanged.
			if (dnsServers == null || dnsServers.length == 0) {
				dnsServers = getDnsFromConnectionManager(mContext);
			}
			return dnsServers;
		}

		@Deprecated
		private static String[] getDnsFromCommand() {
			List dnsList = new ArrayList();
			String dnsServer;

			try {
				Process process = Runtime.getRuntime().exec("getprop");
				InputStream inputStream = process.getInputStream();
				LineNumberReader lnrp = new LineNumberReader(new
						InputStreamReader(inputStream));

				String line;
				int pos;
				while ((line = lnrp.readLine()) != null) {
					// getprop prints each property as "[key]: [value]"; pos marks the "]: ["
					// separator, and lines without it are skipped.
					pos = line.indexOf("]: [");
					if (pos == -1) {
						continue;
					}

					String address = line.substring(1, pos);
					dnsServer = line.substring(pos + 4, line.length() - 1);
					if ((address.endsWith(".dns") || address.endsWith(".dns1") ||
							address.endsWith(".dns2") || address.endsWith(".dns3") ||
							address.endsWith(".dns4")) && dnsServer != null) {
						// A literal IP is parsed without a network lookup, and getHostAddress then
						// yields its normalized textual form.
						InetAddress dnsIterator = InetAddress.getByName(dnsServer);
						if (dnsIterator == null) {
							continue;
						}

						dnsServer = dnsIterator.getHostAddress();
						if (dnsServer != null && dnsServer.length() != 0) {
							dnsList.add(dnsServer);
						}
					}
				}
			} catch (Exception exception) {
				// An exception ends the whole scan, but addresses already added are still returned
				// below.
				ExceptionReporter.reportExceptionWithCode("apm-network", 0, "apm diagnose getDnsFromConnectionManager error", exception, 1, "");
			}

			return dnsList.isEmpty() ? new String[0] : (String[])dnsList.toArray(new String[dnsList.size()]);
	  }

		/**
		 * 通过ConnectivityManager获取当前网络中所有的DNS IP地址
		 */
		private static String[] getDnsFromConnectionManager(Context mContext) {
			List dnsList = new ArrayList();

			try {
				// getAllNetworks and getLinkProperties need API 21 or later; older devices or a
				// null context give an empty array.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
					ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivityManager != null) {
						NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
						if (activeNetInfo != null) {
							Network[] networks = connectivityManager.getAllNetworks();
							Network[] networkArray = networks;
							int networkCount = networks.length;
							for (int index = 0; index < networkCount; ++index) {
								Network network = networkArray[index];
								NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
								// Networks are matched by the active network's type, not by
								// identity, so every network of that type adds its DNS servers.
								if (networkInfo != null && networkInfo.getType() == activeNetInfo.getType()) {
									Iterator dnsServerIterator = connectivityManager.getLinkProperties(network).getDnsServers().iterator();
									while (dnsServerIterator.hasNext()) {
										InetAddress address = (InetAddress)dnsServerIterator.next();
										dnsList.add(address.getHostAddress());
									}
								}
							}
						}
					}
				}
			} catch (Exception exception) {
				ExceptionReporter.reportExceptionWithCode("apm-network", 0, "apm diagnose getDnsFromConnectionManager error", exception, 1, "");
			}

			return dnsList.isEmpty() ? new String[0] : (String[])dnsList.toArray(new String[dnsList.size()]);
		}
}
