/*
 * Starts a background refresh of the account client's server time unless one was started within
 * the last hour, keeping the last start time in static state.
 */
package com.nd.hy.android.hermes.assist.util;

import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.smartcan.accountclient.UCManager;

/**
 * 帐号服务时间同步工具, 主要用于同步服务器的真实时间
 */
public class UCServerTimeUpdateUitls {

    /** 更新时间记录 */
    private static long lastUpdate = 0L;
    /** 更新间隔 */
    private static int  UPDATE_SPACE_TIME = 3600 * 1000;

    /**
     * 更新 UC 服务时间
     */
    public static void updateUCServerTime() {
        // 判断更新失效
        long currLong = System.currentTimeMillis();
        if (currLong - lastUpdate < UPDATE_SPACE_TIME) {
            return;
        }
        // The timestamp is set before the task runs, so a failed refresh still blocks another
        // attempt for the full hour.
        lastUpdate = currLong;

        new SafeAsyncTask2<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return UCManager.getInstance().updateServerTime();
            }
        }.execute();
    }
}
