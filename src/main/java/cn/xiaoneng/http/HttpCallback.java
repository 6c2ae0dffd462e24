package cn.xiaoneng.http;

import java.io.InputStream;

/**
 * Receives an HTTP request's start and its reply (status -1 and a null body when it failed).
 */
public interface HttpCallback {

    void onStart(int requestCode);

    void onResponse(int requestCode, int httpStatusCode, String responseString, InputStream is);
}
