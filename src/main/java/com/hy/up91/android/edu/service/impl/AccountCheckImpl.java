/*
 * Checks an account through the edu API's verifyMobile call. The request is signed with the MD5 of
 * the account followed by a fixed salt string. The BaseEntry reply is turned into an Observable
 * that emits what getDataOrError yields from the entry.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.nd.smartcan.commons.util.security.MD5;

import rx.Observable;
import rx.functions.Func1;

public class AccountCheckImpl extends BaseServiceImpl implements ApiServiceHolder.AccountCheckApi {

    @Override
    public Observable<Boolean> checkAccount(String account) {
        return this.getEduApi()
            .verifyMobile(account, MD5.getMD5(account + "YOUR_SIGN_SALT"))
            .flatMap(new Func1<BaseEntry<Boolean>, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(BaseEntry<Boolean> entry) {
                    return Observable.just(entry.getDataOrError());
                }
            });
    }
}
