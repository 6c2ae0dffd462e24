/*
 * Fetches the carousel advertisement list for one advertisement type. Each request also carries
 * the session's current status and the installed app's version code.
 */
package com.nd.android.lesson.service.api.facade;

import android.content.pm.PackageManager;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import rx.Observable;

public class AdvertisementApi {

    /**
     * 获得广告列表
     */
    public static Observable<BaseEntry<Advertisement>> getAdvertisements(int advertisementType) {

        int currentStatus = AssistSession.getInstance().getStatus();
        PackageManager manager = AppContextHolder.getContext().getPackageManager();
        // If the package lookup fails, the stack trace is printed and the request still goes out
        // with version code 0.
        int versionCode = 0;
        try {
            versionCode = manager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The leading arguments 6, 0, 10 and true are fixed. Only the status, the advertisement
        // type and the version code change from call to call.
        return AppClient.INSTANCE.getNetApi().searchCarouselAdvertisements(6, 0, 10, true, currentStatus, advertisementType, versionCode);
    }
}
