package cn.xiaoneng.connection;

/**
 * A chat session's link to the chat server over the shared MQTT connection.
 */
public interface Connection {

    /** Starts connecting (or reconnects after the network came back). */
    void onNetworkConnected();

    void disconnect();

    /** Sends one message to the session's server topic. */
    void publish(String message);

    String getSessionId();
}
