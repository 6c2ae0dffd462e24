/*
 * Keeps one application's routed channel over an MQTT connection and reports a coarse online state
 * to a ConnectionListener. Once the connection is up, it publishes a requestServer RPC on the
 * route topic "S/ROUTE/<appName>". From the matching responseServer reply it takes the publish,
 * extra and server topics and the session id, then subscribes to the server and extra topics. It
 * counts as online (state 5) once the server topic's subscription succeeds. Internal states move
 * only through setState, which keeps this object registered with PeriodicTaskRunner while not
 * online so run() can retry a stuck stage.
 */
package cn.xiaoneng.connection;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PeriodicTaskRunner;
import cn.xiaoneng.util.RpcRequest;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.fusesource.mqtt.client.QoS;
import org.json.JSONArray;

public class AppConnection implements Connection, ConnectionApi, Runnable {

    protected String appId;                   // 顾客  client appId
    protected String userId;
    protected String clientId;
    protected String serverAddress;
    private String targetUserId;
    private String sessionId;

    protected String host;                           // 服务器地址
    protected String appName;
    protected String topic;
    protected String serverTopic;
    protected String publishTopic;
    protected String extraTopic;
    protected Set<String> subscribedTopics = new HashSet<String>();
    protected MqttConnection mqttClient;               // mqtt句柄
    /**
     * Internal stage, set as follows: 0 by markDisconnected, 1 by markConnecting, 2 by reconnect,
     * 3 when the route request is sent, 4 while subscribing, 5 once the server topic is
     * subscribed.
     */
    protected int state = 0;                           // 连接状态
    /**
     * Updated on each real state change; run() measures stalls from it, and while it is 0 run()
     * does nothing.
     */
    protected long stateChangeTime = 0;                // 时间戳
    /**
     * Time the connection first entered a non-5 state; reset to 0 on reaching state 5.
     */
    private long offlineSince = 0;
    protected long reconnectInterval = 5000;
    protected long requestTimeout = 10000;             // 10秒
    /**
     * How long any stage may last before run() retries it: 10000 ms.
     */
    private long stateTimeout = requestTimeout;        // 10秒
    /**
     * After 20000 ms offline, applyState reports 0 instead of 1.
     */
    private long offlineLimit = 20000;
    /**
     * Delay handed to PeriodicTaskRunner with this task: requestTimeout / 10 = 1000 ms.
     */
    private long checkDelay = requestTimeout / 10;     // 1秒
    protected ConnectionListener listener = null;
    /**
     * Last value passed to listener.onConnectState; starts at 0.
     */
    protected int appliedState = 0;

    // 内部状态 1-4 对外报告为 1，5 报告为 2，其余为 0
    private void applyState(int state) {
        int appliedState = 0;
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                appliedState = 1;
                break;
            case 5:
                appliedState = 2;
                break;
        }
        try {
            // Reports 0 only after offlineLimit has passed; until then the listener keeps its last
            // value, so a short drop is not shown as disconnected. Example: 5 s offline and state
            // 0 reports nothing; 25 s offline and state 2 turns 1 into 0 and reports it.
            boolean offlineTooLong = false;
            offlineTooLong = isOfflineTooLong();
            if (offlineTooLong) {
                if (appliedState == 1) {
                    appliedState = 0;
                }
            }
            if (appliedState == 0 && !offlineTooLong) {
                return;
            }
            // Only changes of the reported value reach the listener.
            if (appliedState != this.appliedState) {
                this.appliedState = appliedState;
                this.listener.onConnectState(appliedState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean setState(int state) {
        int oldState = this.state;
        // offlineSince is stamped on the first non-5 state and kept through later ones, even when
        // the state repeats, so the offline clock runs from the first drop rather than the latest
        // stage.
        if (this.offlineSince == 0 && state != 5) {
            this.offlineSince = System.currentTimeMillis();
        }
        if (state == 5) {
            this.offlineSince = 0;
        }
        // A repeated state returns false without touching the task or timestamp; reconnect relies
        // on this to avoid a second route request.
        if (oldState == state) {
            return false;
        }
        // Online removes the periodic check; every other state re-adds it with checkDelay.
        if (state == 5) {
            PeriodicTaskRunner.getInstance().removeTask(this);
        } else {
            PeriodicTaskRunner.getInstance().addTask(this, this.checkDelay);
        }
        this.state = state;
        this.stateChangeTime = new Date().getTime();
        applyState(state);
        return true;
    }

    private boolean isOfflineTooLong() {
        long now = System.currentTimeMillis();
        // Example: offlineSince 1000 and now 21000 gives 20000 >= 20000, so true.
        if (this.offlineSince > 0 && (now - this.offlineSince) >= this.offlineLimit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null targetUserId and sessionId become "". If any required argument is empty or listener is
     * null, the constructor returns with mqttClient left null, which makes onNetworkConnected and
     * disconnect return early.
     */
    public AppConnection(String appId, String userId, String clientId, String serverAddress, String targetUserId, String sessionId, ConnectionListener listener) {
        super();
        try {
            if (targetUserId == null) {
                targetUserId = "";
            }
            if (sessionId == null) {
                sessionId = "";
            }
            if (appId == null || appId.length() <= 0) {
                return;
            }
            if (userId == null || userId.length() <= 0) {
                return;
            }
            if (clientId == null || clientId.length() <= 0) {
                return;
            }
            if (serverAddress == null || serverAddress.length() <= 0) {
                return;
            }
            if (listener == null) {
                return;
            }
            Logger2.info("APPConnection connecting! 传入参数  appid: " + appId + " userid: " + userId + " clientid: " + clientId + " address :" + serverAddress + " targetuserid :" + targetUserId + " sessionid :" + sessionId + " listener: " + listener.getClass().getName());
            this.appId = appId;
            this.userId = userId;
            this.clientId = clientId;
            this.serverAddress = serverAddress;
            this.targetUserId = targetUserId;
            this.sessionId = sessionId;
            this.host = parseHost(serverAddress);
            this.appName = parseAppName(serverAddress);
            Logger2.info("APPConnection connecting! host: " + this.host + " appName : " + this.appName);
            this.topic = "S/ROUTE/" + this.appName;
            if (this.host == null || this.host.length() <= 0 || this.topic == null || this.topic.length() <= 0) {
                return;
            }
            this.serverTopic = null;
            this.publishTopic = null;
            this.extraTopic = null;
            this.listener = listener;
            // init runs before getConnection; addSubscriber then routes the connection's callbacks
            // to this object.
            ConnectionManager.getInstance().init(clientId, userId);
            this.mqttClient = ConnectionManager.getInstance().getConnection(this.host);
            this.mqttClient.addSubscriber(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String parseAppName(String serverAddress) {
        String appName = "";
        try {
            String separator = "/";
            int index = serverAddress.lastIndexOf(separator);
            if (index <= 0) {
                return appName;
            }
            index += separator.length();
            appName = serverAddress.substring(index, serverAddress.length());
            return appName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverAddress;
    }

    private String parseHost(String serverAddress) {
        String host = "";
        try {
            String doubleSlash = "//";
            String placeholder = "++";
            String separator = "/";
            // 跳过协议部分的 "//"，找到第一个路径分隔符
            String replaced = serverAddress.replace(doubleSlash, placeholder);
            int index = replaced.indexOf(separator);
            if (index <= 0) {
                return serverAddress;
            }
            host = serverAddress.substring(0, index);
            return host;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverAddress;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public boolean isSubscribed(String topic) {
        if (topic == null) {
            return false;
        }
        return this.subscribedTopics.contains(topic);
    }

    @Override
    public Set<String> getSubscribedTopics() {
        // Returns the field itself, so callers see handleServerResponse clear and refill it.
        return this.subscribedTopics;
    }

    /**
     * Moves to state 5 only when the batch includes serverTopic and status is true; a failure
     * leaves state 4 for run() to retry after stateTimeout.
     */
    @Override
    public void onSubscribeResult(boolean status, String[] topics) {
        try {
            if (topics == null || topics.length <= 0) {
                return;
            }
            boolean myTopic = false;
            for (int i = 0; i < topics.length; i++) {
                String topic = topics[i];
                if (topic == null)
                    continue;
                if (this.serverTopic.equals(topic)) {
                    myTopic = true;
                    break;
                }
            }
            if (!myTopic) {
                return;
            }
            if (status == true) {
                setState(5);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatus(boolean status, String message) {
        try {
            this.listener.onPublishResult(status, message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessage(String topic, String message) {
        try {
            if (topic == null || topic.trim().length() == 0) {
                return;
            }
            // Before any route reply serverTopic and extraTopic are null, so every message goes to
            // handleServerResponse, which filters by method name and appId.
            if (topic.equals(this.serverTopic)) {
                this.listener.onServerMessage(message);
            } else if (topic.equals(this.extraTopic)) {
                handleServerRequest(message);
            } else {
                handleServerResponse(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 处理 responseServer 返回：参数依次为发布主题、额外主题、服务器主题、appId、sessionid
    private void handleServerResponse(String message) {
        try {
            Logger2.info("responseserver :" + message);
            RpcRequest request = new RpcRequest(message);
            String method = request.getMethod();
            if (method == null || method.length() <= 0) {
                return;
            }
            // The method name is matched after trimming and lowercasing, so "responseServer" and
            // "ResponseServer" both pass.
            if (!method.trim().toLowerCase().equals("responseserver")) {
                return;
            }
            JSONArray param = request.getParams();
            if (param == null || param.length() <= 0) {
                return;
            }
            String appId = param.optString(3);
            // Replies carrying another appId are ignored, leaving topics and state unchanged.
            if (!this.appId.equals(appId)) {
                return;
            }
            this.publishTopic = param.optString(0);
            this.extraTopic = param.optString(1);
            this.serverTopic = param.optString(2);
            this.sessionId = param.optString(4);
            // The set is replaced so it holds exactly the two new topics, dropping any from an
            // earlier route.
            this.subscribedTopics.clear();
            this.subscribedTopics.add(serverTopic);
            this.subscribedTopics.add(extraTopic);
            sendSubscribe();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message content is not used; any message on the extra topic restarts routing with a new
     * request.
     */
    private void handleServerRequest(String message) {
        try {
            requestServer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the MQTT connection's 0, 1 and 2 to markDisconnected, markConnecting and reconnect;
     * other values are ignored.
     */
    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            markDisconnected();
        }
        if (state == 1) {
            markConnecting();
        }
        if (state == 2) {
            reconnect();
        }
    }

    private void requestServer() {
        try {
            doRequestServer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void doRequestServer() {
        try {
            // State 3 is set before publishing, so a request lost at QoS at-most-once is retried
            // by run() once stateTimeout passes.
            setState(3);
            if (this.targetUserId == null) {
                this.targetUserId = "";
            }
            if (this.sessionId == null) {
                this.sessionId = "";
            }
            // The parameter order userId, clientId, appId, targetUserId, sessionId is the RPC's
            // positional argument list.
            String[] params = new String[]{this.userId, this.clientId, this.appId, this.targetUserId, this.sessionId};
            Logger2.info("doRequestServer: " + params.toString() + " appid :" + this.appId + " topic :" + this.topic);
            RpcRequest request = new RpcRequest("requestServer", params);
            String content = request.toString();
            this.mqttClient.publish(appId, this.topic, content, QoS.AT_MOST_ONCE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendSubscribe() {
        try {
            // State 4 marks the wait for onSubscribeResult; only the server topic's result decides
            // when the connection counts as online.
            setState(4);
            String[] topics = new String[2];
            topics[0] = serverTopic;
            topics[1] = extraTopic;
            this.mqttClient.subscribe(appId, topics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void reconnect() {
        try {
            // Returning when already in state 2 stops duplicate triggers from sending a second
            // request. doRequestServer moves on to 3, so a later reconnect goes back to 2 and
            // proceeds.
            if (!setState(2)) {
                return;
            }
            requestServer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void markDisconnected() {
        try {
            setState(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void markConnecting() {
        try {
            setState(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            long duration = System.currentTimeMillis() - this.stateChangeTime;
            // Acts only after a real state change older than stateTimeout. Example: a change at
            // 1000 and now 8000 waits; now 11000 retries.
            if (this.stateChangeTime <= 0 || duration < this.stateTimeout) {
                return;
            }
            switch (this.state) {
                // Case 0 runs on into case 1, so a stalled disconnect goes 0, then 1, then 2, and
                // sends a new route request. Stalled states 3 and 4 go back through 2 and send a
                // new route request as well.
                case 0:
                    markDisconnected();
                case 1:
                    markConnecting();
                    reconnect();
                    // Case 1 also continues into reconnect, so a stalled connect goes 1, then 2,
                    // then 3 in one run.
                    break;
                case 2:
                case 3:
                case 4:
                    reconnect();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNetworkConnected() {
        try {
            if (this.mqttClient == null) {
                return;
            }
            // Network recovery starts from state 1 and lets the timeout path in run() drive
            // routing.
            setState(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        try {
            if (this.mqttClient == null) {
                return;
            }
            Logger2.error("mqtt 准备断开连接");
            setState(0);
            // setState(0) has just re-registered the task, so it must be removed afterwards to
            // stop further retries.
            PeriodicTaskRunner.getInstance().removeTask(this);
            this.mqttClient.removeSubscriber(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void publish(String message) {
        try {
            if (appId == null || appId.trim().length() == 0) {
                return;
            }
            // Until a route reply sets publishTopic, messages are dropped silently; once routed
            // they go out at QoS at-least-once.
            if (this.publishTopic == null || this.publishTopic.trim().length() == 0) {
                return;
            }
            if (message == null || message.trim().length() == 0) {
                return;
            }
            this.mqttClient.publish(appId, this.publishTopic, message, QoS.AT_LEAST_ONCE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the constructor value until a responseServer reply replaces it with its fifth
     * parameter.
     */
    @Override
    public String getSessionId() {
        return sessionId;
    }
}
