package com.nd.smartcan.datalayer.tools;

import android.os.Handler;
import android.os.Message;

import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;

/**
 * An action that hands its parameter (as the source message's obj) to a callback: at once, or,
 * with a handler, posted to the handler's thread (then the result is null).
 */
public class ActionCallBack implements IActionInterface {
    private final ICallbackable mCallback;
    private final Handler mHandler;

    public ActionCallBack(ICallbackable callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
    }

    @Override
    public Object doAction(Object param) {
        if (mCallback == null) {
            return null;
        }
        final Message source = Message.obtain();
        source.obj = param;
        final Message callbackMsg = Message.obtain();
        if (mHandler == null) {
            return mCallback.handleCallBack(callbackMsg, source);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.handleCallBack(callbackMsg, source);
            }
        });
        return null;
    }
}
