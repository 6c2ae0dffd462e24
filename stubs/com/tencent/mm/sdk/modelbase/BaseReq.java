// Stand-in for the old WeChat SDK (libammsdk): a request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
