/*
 * Fetches the user ID from AppClient's API and caches the raw string in ObjectCache under a fixed
 * key. It stores that number minus a fixed offset as AssistSession's start time and as PlutoApm's
 * user ID. getUserId reads the session value first; when it is 0, it rebuilds it from the cached
 * string with the same offset. Fetches are skipped when offline or when the last response arrived
 * less than 1500 ms earlier.
 */
package com.hy.up91.android.edu.support;

import android.text.TextUtils;

import com.nd.android.lesson.model.ValueOfUserId;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.pluto.apm.PlutoApm;

import rx.functions.Action1;

public class UserIdLoader {
    private static String userIdKey = "AUC_USER_ID_KEY";
    /**
     * Set when a response arrives, not when a request is sent or fails, so errors do not delay the
     * next fetch. Starting at 0 lets the first call through.
     */
    private static long lastFetchTime;
    private static ObjectCache<String, String> userIdCache = new ObjectCache<>(
            AppContextHolder.getContext(), "AUC_USER_ID", String.class);

    public interface UserIdCallback {
        void onUserIdReady();
    }

    public static void fetchUserId(final UserIdCallback callback) {
        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext()))
            return;
        // Example: a response at t=10000 ms blocks a call at 11000 (difference 1000) but lets one
        // at 11500 through.
        if (System.currentTimeMillis() - lastFetchTime < 1500)
            return;

        AppClient.INSTANCE.getApi().getUserId()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<ValueOfUserId>() {
                    @Override
                    public void call(ValueOfUserId o) {
                        handleUserId(o);
                    }

                    public void handleUserId(ValueOfUserId valueOfUserId) {
                        // Stamped before the null checks, so even an empty response starts the
                        // 1500 ms wait.
                        lastFetchTime = System.currentTimeMillis();

                        if (valueOfUserId == null ||
                                valueOfUserId.getUserIdOfXNCounsel() == null) {
                            return;
                        }
                        userIdCache.put(userIdKey, valueOfUserId.getUserIdOfXNCounsel());
                        // Long.valueOf throws NumberFormatException on a non-numeric ID, after the
                        // cache write above has happened. A value of "40000000" gives 40000000 -
                        // 39317570 = 682430.
                        long startTime = Long.valueOf(valueOfUserId.getUserIdOfXNCounsel()
                        ) - 39317570L;
                        AssistSession.getInstance().setStartTime(startTime);
                        PlutoApm.setUserId(String.valueOf(startTime));

                        // The callback runs only after a non-null ID has been stored, never on
                        // error or on an empty response.
                        if (callback != null) {
                            callback.onUserIdReady();
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable o) {
                        onError(o);
                    }

                    public void onError(Throwable throwable) {
                        ToastUtils.showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Zero in the session means unset. If the cache is empty too, getCachedUserId returns 0,
     * giving -39317570, which is stored so later calls no longer see 0.
     */
    public static long getUserId() {
        long userId = AssistSession.getInstance().getStartTime();
        if (userId == 0) {
            userId = getCachedUserId() - 39317570L;
            AssistSession.getInstance().setStartTime(userId);
        }

        return userId;
    }

    public static long getCachedUserId() {
        String id = userIdCache.get(userIdKey);
        if (TextUtils.isEmpty(id))
            return 0;
        // Throws NumberFormatException if the cached string is not a number.
        return Long.valueOf(id);
    }
}
