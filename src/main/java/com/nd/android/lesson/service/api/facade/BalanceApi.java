/*
 * Returns the user's account balance as an int through a blocking call to the shared client; a
 * BizException propagates to the caller.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * 类描述 : 余额接口
 * 
 */
public class BalanceApi {

    /**
     * 获取用户经济余额
     */
    public static int getBalance() throws BizException {
        return AppClient.INSTANCE.getApi().getAccountBalance();
    }
}
