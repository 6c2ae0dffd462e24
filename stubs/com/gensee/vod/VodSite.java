// Stand-in for the Gensee live/VOD SDK's VodSite (vendor SDK, not served by any registry): only the
// members the app's start calls. There is no video service here: init and release only keep state.
package com.gensee.vod;

import android.content.Context;

public class VodSite {

    /** Told when the SDK has finished its start-up. */
    public interface OnInitListener {
        void onInit(boolean success);
    }

    private static Context appContext;

    public static synchronized void init(Context context, OnInitListener listener) {
        appContext = context.getApplicationContext();
        if (listener != null) {
            listener.onInit(true);
        }
    }

    public static synchronized void release() {
        appContext = null;
    }

}
