/*
 * Although the method is named login, it sends a UC registration request through registerUc and
 * emits the Boolean result unwrapped with getDataOrError.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.nd.smartcan.commons.util.security.MD5;

import rx.Observable;
import rx.functions.Func1;

public class RegisterServiceImpl extends BaseServiceImpl implements ApiServiceHolder.LoginApi {
    @Override
    public Observable<Boolean> login(String account, String password) {
        // The sign is the MD5 of account, password and a fixed suffix joined in that order.
        // Changing the order or the suffix changes the digest sent as signName.
        String md5 = MD5.getMD5(account + password + "SIGN_SALT_PLACEHOLDER");
        return getEduApi().registerUc(account, password, md5).flatMap(new Func1<BaseEntry<Boolean>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(BaseEntry<Boolean> booleanBaseEntry) {
                return Observable.just(booleanBaseEntry.getDataOrError());
            }
        });
    }
}
