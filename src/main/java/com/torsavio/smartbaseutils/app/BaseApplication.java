/*
 * Application base that, on startup, installs a CrashHandler as the default uncaught-exception
 * handler and routes that handler's callback to onCrashHandled.
 */
package com.torsavio.smartbaseutils.app;

import android.app.Application;

public abstract class BaseApplication extends Application {

    private CrashHandler crashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        initHooks();
        //注册全局异常捕获
        installCrashHandler();

        // onCrash runs here on every start, not on a crash; the crash path calls onCrashHandled
        // instead.
        onCrash();
    }

    private void installCrashHandler(){
        crashHandler = new CrashHandler(this) {
            @Override
            public void onCrash() {
                onCrashHandled();
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private void initHooks(){

    }

    public abstract void onCrash();

    public abstract void onCrashHandled();



}
