package cn.xiaoneng.uiapi;

/**
 * Receives the SDK error codes (602 bad setting id, 604 chat failed, ...).
 */
public interface OnErrorListener {

    void onError(int errorCode);
}
