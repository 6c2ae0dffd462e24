/*
 * Holds two static network helpers. fetchAdvertisements waits briefly for a non-zero session
 * status and requests carousel ads with that status and the installed versionCode. It then filters
 * the returned items. pingServer requests a server-time endpoint and reports whether the reply
 * body contains "ISO".
 */
package com.up91.android.exercise.service.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.api.AppClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class NetworkTools {
    public static Advertisement fetchAdvertisements(int stype, int platform, int uiPosition,
                                                    boolean isMobile, int version)
            throws BizException, PackageManager.NameNotFoundException {
        // A status of 0 is treated as not ready. The method blocks the calling thread for one
        // second, re-reads the status once, and returns null without any request if it is still 0.
        int status = AssistSession.getInstance().getStatus();
        if (status == 0) {
            SystemClock.sleep(1000);
            status = AssistSession.getInstance().getStatus();
        }
        if (status==0) {
            return null;
        }

        // Reads the installed app's versionCode. A NameNotFoundException from the package manager
        // propagates to the caller.
        PackageInfo info = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        int versionCode = info.versionCode;

        BaseEntry<Advertisement> entry = AppClient.INSTANCE.getApi().getCarouselAds(
                stype, platform, uiPosition, isMobile,
                status, version, versionCode);
        // An error entry ends the call with BizException before any filtering, so callers get
        // either filtered data or an exception.
        entry.throwExceptionIfError();

        // 超出一定版本号后，不与用户展示自己的下载链接
        Advertisement advertisement = entry.getData();
        if (advertisement != null) {
            List<Advertisement.AdvertisementItem> items = advertisement.getItems();
            if (items != null && items.size() > 0) {
                // Removal goes through the iterator, so items can be dropped during the loop
                // without a ConcurrentModificationException.
                Iterator<Advertisement.AdvertisementItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    Advertisement.AdvertisementItem item = iterator.next();
                    // Only for builds with versionCode 650600 or higher, items whose link contains
                    // the configured update apk URL are removed. Items with a null link URL are kept.
                    if (info.versionCode >= 650600 && item.getLinkUrl() != null && item.getLinkUrl().contains(AppContextHolder.getContext().getString(R.string.update_apk_url))) {
                        iterator.remove();
                    }
                }
            }
        }
        // Returns null when the server entry carries no data; otherwise it returns the same
        // object, with matching items removed from its list.
        return advertisement;
    }

    /**
     * Returns true only for HTTP 200 with a non-empty body containing "ISO". Any other status
     * code, a malformed URL or an I/O failure gives false. Only the connect timeout of 15 seconds
     * is set.
     */
    public static Boolean pingServer() {
        int resCode = 0;
        URL url;
        try {
            url = new URL("http://time-service.example/v1/oauth/servertime");
            HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(url.openConnection());
            conn.setConnectTimeout(15000);
            resCode = conn.getResponseCode(); // 通过getResponseCode获取状态码
            if (resCode == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // Every line is re-terminated with "\n", so any body that yields at least one
                    // line is non-empty when checked.
                    sb.append(line + "\n");
                }
                is.close();

                String times = sb.toString();
                Log.d("ping", times);
                if (!TextUtils.isEmpty(times) && times.contains("ISO")) {
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
