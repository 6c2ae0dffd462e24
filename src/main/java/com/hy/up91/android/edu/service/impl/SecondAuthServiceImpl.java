/*
 * checkLoginStatus calls the /user/ucsecondauth endpoint through getSecondAuth, not
 * /user/loginstat. It emits the Boolean unwrapped with getDataOrError.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.ApiServiceHolder;

import rx.Observable;
import rx.functions.Func1;

public class SecondAuthServiceImpl extends BaseServiceImpl implements ApiServiceHolder.LoginStatusApi {

    @Override
    public Observable<Boolean> checkLoginStatus() {
        return getEduApi().getSecondAuth().flatMap(new Func1<BaseEntry<Boolean>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(BaseEntry<Boolean> booleanBaseEntry) {
                return Observable.just(booleanBaseEntry.getDataOrError());
            }
        });
    }
}
