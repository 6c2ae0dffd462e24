package cn.xiaoneng.core;

/**
 * A site's chat server addresses as the flash server reports them, and when they were fetched.
 */
public class ServerInfo {

    /** Site status: 0 and 1 are online. */
    public int result = 1;

    public String t2dStatus = null;

    public String tchatGoUrl = null;

    public String fileServer = null;

    public String manageServer = null;

    public String trailServer = null;

    public String imMqttServer = null;

    public String t2dMqttServer = null;

    public String tchatMqttServer = null;

    public String imServer2 = null;

    public String t2dServer2 = null;

    public String tchatServer2 = null;

    public String agentServer = null;

    public String history = null;

    public String coopUrl = null;

    public String queryUrl = null;

    public String apiServer = null;

    /** When the addresses were fetched, in ms; 0 before. */
    public long timestamp = 0L;

    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }
}
