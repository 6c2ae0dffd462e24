/*
 * Switches the active login solution. It first triggers a user ID refresh and reads the current
 * user from UCManager. Then it records the solution's ordinal on AuthProvider and queries
 * StatusService for that code on an IO thread, delivering the result to the main thread. Both
 * result handlers are empty, so the status and any error are received and dropped.
 */
package com.hy.up91.android.edu.support;

import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.hy.up91.android.edu.service.model.LoginSolutionType;
import com.hy.up91.android.edu.service.remote.StatusService;
import com.nd.smartcan.accountclient.UCManager;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * 登录方案辅助器
 */
public class LoginHelper2 {

    /**
     * 切换登录方案
     *
     * @param solutionType 登录方案
     */
    public static void switchLoginSolution(final LoginSolutionType solutionType) {
        // Passes no callback; fetchUserId may return without sending a request when offline or
        // throttled.
        UserIdLoader.fetchUserId(null);
        UCManager.getInstance().getCurrentUser();
        if (null != solutionType) {
            // The enum's ordinal is the code, so codes follow LoginSolutionType's declaration
            // order and reordering its constants changes them. A null type skips this step.
            applyLoginSolution(solutionType.ordinal());
        }
    }

    /**
     * 应用登录方案
     *
     * @param solutionType 登录方案
     */
    public static void applyLoginSolution(final int solutionType) {
        AuthProvider.INSTANCE.setLoginSolutionType(solutionType);

        // defer postpones StatusService.getStatus until subscription, so it runs on the io
        // scheduler rather than the caller's thread, which Observable.just alone would not do.
        Observable.defer((Func0<Observable<Boolean>>) () -> createSolutionStatus(solutionType))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Action1<Boolean>) o -> onApplied(o), (Action1<Throwable>) o -> onError(o));
    }

    private static Observable<Boolean> createSolutionStatus(int solutionType) {
        return Observable.just(StatusService.getStatus(solutionType));
    }

    private static void onApplied(Boolean aBoolean) {
    }

    private static void onError(Throwable throwable) {
    }
}
