package cn.xiaoneng.uiapi;

/**
 * Receives the SDK error codes.
 */
public interface StatusListener extends OnErrorListener {
}
