package cn.xiaoneng.connection;

/**
 * Makes the connection of a chat session: an AppConnection on the MQTT server that the site info
 * names, with the visitor as MQTT client.
 */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static Connection create(String uid, String flashServerBase, String mqttServer, String kfId,
                                    String sessionId, ConnectionListener listener) {
        String appId = "tchat_" + uid + "_" + System.currentTimeMillis();
        return new AppConnection(appId, uid, uid, mqttServer, kfId, sessionId, listener);
    }
}
