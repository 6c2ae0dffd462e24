package com.nd.smartcan.datalayer.interfaces;

import android.os.Message;

/** Receives an action's call: the source message carries the parameter in obj. */
public interface ICallbackable {
    Object handleCallBack(Message callbackMsg, Message sourceMsg);
}
