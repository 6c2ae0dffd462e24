// Stand-in for the adhoc push SDK (com.nd.adhoc.push), which no registry serves. A plain stand-in:
// no push server is contacted; start hands the callback a device token for this install and reports
// the connection as up; tags and topics are kept in memory.
package com.nd.adhoc.push;

import android.content.Context;
import android.os.RemoteException;

import com.nd.sdp.adhoc.push.IPushSdkCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushSdk {
    private static final PushSdk INSTANCE = new PushSdk();

    private final Map<String, String> tags = new HashMap<>();
    private final Map<String, PushQoS> topics = new HashMap<>();
    private IPushSdkCallback callback;
    private boolean connected;
    private String deviceId;

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void startPushSdk(Context context, String appId, String appKey, String server, int port,
                                          IPushSdkCallback callback) {
        this.callback = callback;
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        connected = true;
        if (callback != null) {
            try {
                callback.onPushDeviceToken(deviceId);
                callback.onPushStatus(true);
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized void stop() {
        connected = false;
        if (callback != null) {
            try {
                callback.onPushStatus(false);
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized void restartPushSdk() {
        connected = true;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getDeviceid() {
        return deviceId;
    }

    public synchronized void addTags(Map<String, String> add) {
        if (add != null) tags.putAll(add);
    }

    public synchronized void removeTags(String[] keys) {
        if (keys != null) for (String key : keys) tags.remove(key);
    }

    public synchronized void removeAllTags() {
        tags.clear();
    }

    public synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public synchronized void subscribe(Map<String, PushQoS> add) {
        if (add != null) topics.putAll(add);
    }

    public synchronized void unsubscribeAll() {
        topics.clear();
    }

    public synchronized void setMFChannel(String packageName, String sdkName, String token) {
    }
}
