// Stand-in for the WeChat SDK (com.tencent.mm.opensdk, not served by a registry): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
