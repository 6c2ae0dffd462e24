/*
 * Requests third-party login data for the given account type, always asking for details. It emits
 * the ThirdLoginEntry unwrapped with getDataOrError.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.model.ThirdLoginEntry;
import com.hy.up91.android.edu.service.ApiServiceHolder;

import rx.Observable;
import rx.functions.Func1;

public class ThirdLoginServiceImpl extends BaseServiceImpl implements ApiServiceHolder.ThirdLoginApi {
    @Override
    public Observable<ThirdLoginEntry> thirdLogin(String param) {
        // param is sent unchanged as thirdAccountType.
        return getEduApi().getThirdLogin(param, true).flatMap(new Func1<BaseEntry<ThirdLoginEntry>, Observable<ThirdLoginEntry>>() {
            @Override
            public Observable<ThirdLoginEntry> call(BaseEntry<ThirdLoginEntry> thirdLoginEntryBaseEntry) {
                return Observable.just(thirdLoginEntryBaseEntry.getDataOrError());
            }
        });
    }
}
