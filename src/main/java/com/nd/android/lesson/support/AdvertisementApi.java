/*
 * Fetches carousel advertisements from the network API, either for one position code or for
 * several, tagging each request with the session status and the installed app's version code. Each
 * pipeline first checks the server envelope in doOnNext, so a failed response becomes an
 * Observable error, and then maps the BaseEntry to its payload. The single fetch also treats a
 * missing payload as an error, while the batch fetch lets a null list through. Both read the
 * session status and the version when the method is called, not when the Observable is subscribed.
 */
package com.nd.android.lesson.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AdvertisementApi {


    public static Observable<Advertisement> fetchAdvertisement(int positionCode) {
        // The session status is sent to the server as the source argument.
        int source = AssistSession.getInstance().getStatus();
        int versionCode = getVersionCode() ;
        return AppClient.INSTANCE.getRxNetApi().searchCarouselAds(6, 0, 10, true, source, positionCode, versionCode)
                .doOnNext(new Action1<BaseEntry<Advertisement>>() {
                    @Override
                    public void call(BaseEntry<Advertisement> advertisementBaseEntry) {
                        checkResult(advertisementBaseEntry);
                    }

                    // RxJava turns a RuntimeException thrown inside doOnNext into onError, so
                    // subscribers never receive an advertisement whose entry failed or carried no
                    // data.
                    public void checkResult(BaseEntry<Advertisement> advertisementBaseEntry) {
                        advertisementBaseEntry.throwRuntimeExceptionIfError();
                        if (advertisementBaseEntry.getData() == null) {
                            throw new RuntimeException();
                        }
                    }
                })
                .map(new Func1<BaseEntry<Advertisement>, Advertisement>() {
                    @Override
                    public Advertisement call(BaseEntry<Advertisement> advertisementBaseEntry) {
                        return extractData(advertisementBaseEntry);
                    }

                    public Advertisement extractData(BaseEntry<Advertisement> advertisementBaseEntry) {
                        return advertisementBaseEntry.getData();
                    }
                });
    }

    public static Observable<List<Advertisement>> fetchAdvertisements(int[] positionCodes) {
        int source = AssistSession.getInstance().getStatus();
        int versionCode = getVersionCode();
        // Unlike the single fetch, this uses getNetApi rather than getRxNetApi and has no null
        // check on the data, so subscribers may receive a null list.
        return AppClient.INSTANCE.getNetApi().searchCarouselAdsBatch(6, 0, 10, true, source, positionCodes, versionCode)
                .doOnNext(new Action1<BaseEntry<List<Advertisement>>>() {
                    @Override
                    public void call(BaseEntry<List<Advertisement>> listBaseEntry) {
                        checkResult(listBaseEntry);
                    }

                    public void checkResult(BaseEntry<List<Advertisement>> listBaseEntry) {
                        // Only the envelope's error state is checked here.
                        listBaseEntry.throwRuntimeExceptionIfError();
                    }
                }).map(new Func1<BaseEntry<List<Advertisement>>, List<Advertisement>>() {
                    @Override
                    public List<Advertisement> call(BaseEntry<List<Advertisement>> listBaseEntry) {
                        return extractData(listBaseEntry);
                    }

                    public List<Advertisement> extractData(BaseEntry<List<Advertisement>> listBaseEntry) {
                        return listBaseEntry.getData();
                    }
                });
    }

    /**
     * Reads the versionCode of this app's own package from the PackageManager, passing flags 0
     * because only the version is needed.
     */
    private static int getVersionCode() {
        Context context = AppContextHolder.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(AppContextHolder.getContext().getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }
}
