/*
 * Holds the Application from init in a volatile static that any thread can read; get returns null
 * until init runs.
 */
package com.nd.cloudatlas.util;

import android.app.Application;

public class AppContext {
    private static volatile Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application get() {
        return sApplication;
    }
}
