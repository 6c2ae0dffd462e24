package cn.xiaoneng.connection;

import java.util.Set;

/**
 * The side of a connection that the shared MQTT transport reports to; keyed by its app id.
 */
public interface ConnectionApi {

    String getAppId();

    boolean isSubscribed(String topic);

    Set<String> getSubscribedTopics();

    void onSubscribeResult(boolean status, String[] topics);

    /** Result of a publish. */
    void onStatus(boolean status, String message);

    void onMessage(String topic, String message);

    /** MQTT state: 0 idle, 1 connecting, 2 connected. */
    void onStateChanged(int state);
}
