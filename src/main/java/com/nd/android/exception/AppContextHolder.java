/*
 * Supplies the application context for the exception package, preferring the one from
 * AppContextUtils and falling back to the one stored through setContext.
 */
package com.nd.android.exception;

import android.app.Application;
import android.content.Context;

import com.nd.smartcan.frame.util.AppContextUtils;

/**
 * 提供Application的context
 */
final class AppContextHolder {

    private static Context sContext;


    /**
     * Requires that AppContextUtils or setContext has supplied a context, which hasContext
     * reports, since the fallback reads sContext directly.
     */
    public static Context getContext() {
        if(AppContextUtils.getContext() !=null){
            return AppContextUtils.getContext().getApplicationContext();
        }else {
            return sContext.getApplicationContext();
        }

    }

    public static void setContext(Context context) {
        if(context!=null){
            sContext = context.getApplicationContext();
        }

    }


    public static boolean hasContext(){
        return (AppContextUtils.getContext() != null || sContext != null);
    }

    public static Application getApplication(){
        if(getContext() != null){
            return (Application) getContext().getApplicationContext();
        }else {
            return null;
        }
    }
}
