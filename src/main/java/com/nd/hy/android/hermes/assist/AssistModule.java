/*
 * Singleton holding a replaceable LogConfig, which starts as a NoOpLogConfig, and checking the
 * persisted login type.
 */
package com.nd.hy.android.hermes.assist;

import com.nd.hy.android.hermes.assist.logging.LogConfig;
import com.nd.hy.android.hermes.assist.logging.NoOpLogConfig;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.http.log.util.LoginChecker;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;

public enum AssistModule {
    INSTANCE;

    private LogConfig userState = new NoOpLogConfig();


    public LogConfig getUserState() {
        return userState;
    }

    public void setUserState(LogConfig userState) {
        this.userState = userState;
    }

    // true when logged in and the stored login type is 7
    public boolean isNoneRegisterState() {
        // This reads the "userLoginType" preferences file. A missing value defaults to 0, which
        // makes the result false even for a logged-in user.
        int loginType = new SharedPreferencesUtil(AppContextHolder.getContext(), "userLoginType")
                .getInt("userLoginType", 0);
        return LoginChecker.isUserLoggedIn() && loginType == 7;

    }
}
