package cn.xiaoneng.uiapi;

/**
 * Visit trail of the app.
 */
public interface ConfigApi {

    int sendRequest(cn.xiaoneng.model.TrailParams params);
}
