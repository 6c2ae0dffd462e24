/*
 * Logger2 that forwards debug and info messages to android.util.Log and returns Log's result
 * unchanged.
 */
package com.nd.hy.android.reader.image.widget.photoview.logger;

import android.util.Log;

public class DefaultLogger implements Logger2 {

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

}
