package cn.xiaoneng.uiapi;

/**
 * Set-up of the chat SDK.
 */
public interface SdkApi {

    int setDebug(boolean debug);

    /** Starts the SDK for a site; returns the request id. */
    int init(android.content.Context context, String siteId, String sdkKey);

    void setSdkListener(SdkListener listener);

    void setErrorListener(OnErrorListener listener);
}
