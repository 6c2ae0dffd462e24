package com.hy.up91.android.edu;

import android.app.Application;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.AppUserState;
import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.sdp.android.account.component.AucConfig;
import com.nd.sdp.android.account.component.LoginHelper;
import com.nd.sdp.android.account.component.LoginType;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

/**
 * The services and account part of the app's init chain (BeikaoPlatformHelper.initServices and
 * initAccount), for tests while EduApplication does not run the chain yet.
 */
public final class AppChain {

    private AppChain() {
    }

    public static void initServicesAndAccount(Application app) throws InterruptedException {
        Loopers.idleUntil(HermesApp::isAppReady);
        AppConfig.init();
        AssistModule.INSTANCE.setUserState(new AppUserState());
        AuthProvider.INSTANCE.init(app);
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        // UCManager.init runs the manager's own init on a background executor
        Thread.sleep(300);
        LoginHelper.getInstance().init(app, LoginType.UC,
                new AucConfig(String.valueOf(AppConfig.appId), AppConfig.appType, AppConfig.getAccessToken(), null),
                AppConfig.sdkDir, AppConfig.isDemoMode);
    }
}
