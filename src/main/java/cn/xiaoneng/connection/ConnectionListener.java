package cn.xiaoneng.connection;

/**
 * Receives a chat connection's state (0 offline, 1 connecting, 2 online), the server's messages and
 * publish results.
 */
public interface ConnectionListener {

    void onConnectState(int status);

    void onServerMessage(String message);

    void onPublishResult(boolean result, String message);
}
