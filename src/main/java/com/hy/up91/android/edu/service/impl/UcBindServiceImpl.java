/*
 * Despite the name register, this binds a mobile number to a UC account through updateUcBind,
 * sends a signed request and emits the unwrapped Boolean result.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.nd.smartcan.commons.util.security.MD5;

import rx.Observable;
import rx.functions.Func1;

public class UcBindServiceImpl extends BaseServiceImpl implements ApiServiceHolder.RegisterApi {
    @Override
    public Observable<Boolean> register(String mobile, String verCode, String oldPwd, String newPwd) {
        // The sign is the MD5 of mobile, verification code, old password and new password plus a
        // fixed suffix, joined in that order. The same four values are also sent as separate query
        // parameters.
        String md5 = MD5.getMD5(mobile+verCode+oldPwd+newPwd+"SIGN_SALT_PLACEHOLDER");
        return getEduApi().updateUcBind(mobile, verCode, oldPwd, newPwd, md5).flatMap(new Func1<BaseEntry<Boolean>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(BaseEntry<Boolean> booleanBaseEntry) {
                return Observable.just(booleanBaseEntry.getDataOrError());
            }
        });
    }
}
