/*
 * Keeps the SDK's collected data and settings in storage, through static state that init sets up
 * once. init wires one SQLite helper into a store for sessions, events, errors and device records
 * and a second store for bind events. It also restores the last session, the server config and the
 * visual config from preferences. Until init has run, the save and query methods return early, and
 * the counters return -1 or null. The session lives in memory in sessionStore, and the persist
 * methods copy the current session and configs back to preferences.
 */
package com.nd.cloudatlas;

import android.content.Context;

import com.nd.cloudatlas.log.Logger2;
import com.nd.cloudatlas.storage.LocalStorage;
import com.nd.cloudatlas.storage.PreferenceStorage;
import com.nd.cloudatlas.data.ServerConfig;
import com.nd.cloudatlas.data.BaseRecord;
import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ErrorInfo;
import com.nd.cloudatlas.data.Event;
import com.nd.cloudatlas.data.Session;
import com.nd.cloudatlas.data.SessionStore;
import com.nd.cloudatlas.data.vtrack.VTrackConfig;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.util.AppInfo2;
import com.nd.cloudatlas.util.CacheUtil;
import com.nd.cloudatlas.util.TimeUtil2;
import com.nd.cloudatlas.storage.DatabaseHelper;
import com.nd.cloudatlas.storage.DataStore;
import com.nd.cloudatlas.storage.SqliteBindEventDao;
import com.nd.cloudatlas.storage.SqliteDataStore;
import com.nd.cloudatlas.storage.VTrackStore;

import java.util.List;

import org.json.JSONObject;

/**
 * 管理采集到的数据
 */
public final class CollectedDataPersister {

    /**
     * Set last in init, so an exception partway through leaves it false and a later call runs init
     * again from the start.
     */
    private static boolean initialized;

    /**
     * Null until init. The data methods test this field rather than initialized.
     */
    private static DataStore dataPersister;

    private static VTrackStore bindEventPersister;
    private static LocalStorage localStorage;
    /**
     * Created eagerly, so the session getters and setters work before init. Only init fills it
     * with the stored session JSON.
     */
    private static final SessionStore sessionStore = new SessionStore();

    /**
     * Volatile because setServerConfig is also called from the uploader's handler thread, while
     * readers may be on other threads.
     */
    private static volatile ServerConfig serverConfig;

    /**
     * Volatile for the same reason. fetchVisualConfig replaces it from the upload thread.
     */
    private static volatile VTrackConfig visualConfig;

    public static void init(Context context) {
        if (initialized) {
            Logger2.warn("CollectedDataPersister has initialized before, don't init again");
            return;
        }
        // The event store and the bind-event store share this one helper.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        dataPersister = new SqliteDataStore(databaseHelper);

        bindEventPersister = new SqliteBindEventDao(databaseHelper);

        localStorage = new PreferenceStorage(context);
        String sessionJson = localStorage.getSessionJson();
        sessionStore.loadJson(sessionJson);
        Logger2.debug("设置上次app退出时持久化的运行环境:" + sessionStore);

        // Applied after loadJson, so a restored session reports the currently running app version
        // instead of the stored one.
        sessionStore.setAppVersion(AppInfo2.getVersionName());

        Logger2.debug("获取上次app退出时持久化的服务端配置");
        ServerConfig storedServerConfig = ServerConfig.fromJson(localStorage.getServerConfigJson());
        setServerConfig(storedServerConfig);

        Logger2.debug("获取上次app退出时持久化的服务端可视化埋点配置");
        String vtrackConfigJson = localStorage.getVisualConfigJson();
        // A new VTrackConfig is always installed here, even when nothing was stored; parse decides
        // what it holds.
        VTrackConfig vTrackConfig = new VTrackConfig();
        vTrackConfig.parse(vtrackConfigJson);
        setVisualConfig(vTrackConfig);

        initialized = true;
        Logger2.debug("CollectedDataPersister init success");
    }

    public static void saveCurrentSession() {
        saveSession(sessionStore.getSession());
    }

    /**
     * Returns quietly on a null session or before init. A row id of -1 from the store is logged as
     * a failed insert.
     */
    public static void saveSession(Session session) {
        if (session == null) {
            Logger2.warn("session为空，无法保存session");
            return;
        }
        if (dataPersister == null) {
            Logger2.warn("CollectedDataPersister 未初始化完成，无法保存session");
            return;
        }
        long rowId = dataPersister.insertSession(session);
        if (rowId == -1) {
            Logger2.warn("保存" + session + "失败");
        } else {
            Logger2.debug("保存" + session + "成功");
        }
    }

    public static void saveEvent(Event event) {
        if (event == null) {
            return;
        }
        if (dataPersister == null) {
            return;
        }
        long rowId = dataPersister.insertEvent(event);
        if (rowId == -1) {
            Logger2.warn("保存" + event + "失败");
        } else {
            Logger2.debug("保存" + event + "成功");
        }
    }

    /**
     * Stores an ErrorInfo through insertError, with the same null and not-initialized guards as
     * saveEvent.
     */
    public static void savePage(ErrorInfo error) {
        if (error == null) {
            return;
        }
        if (dataPersister == null) {
            return;
        }
        long rowId = dataPersister.insertError(error);
        if (rowId == -1) {
            Logger2.warn("保存" + error + "失败");
        } else {
            Logger2.debug("保存" + error + "成功");
        }
    }

    /**
     * Stores the record through insertDevice.
     */
    public static void saveErrorRecord(BaseRecord record) {
        if (record == null) {
            return;
        }
        if (dataPersister == null) {
            return;
        }
        long rowId = dataPersister.insertDevice(record);
        if (rowId == -1) {
            Logger2.warn("保存" + record + "失败");
        } else {
            Logger2.debug("保存" + record + "成功");
        }
    }

    /**
     * -1 means not initialized, so callers can tell that case apart from an empty store (0).
     */
    public static int getUnsentCount() {
        if (dataPersister == null) {
            return -1;
        }
        return dataPersister.countAll();
    }

    /**
     * Returns everything the store holds in one CollectedData. The uploader treats null as nothing
     * to send.
     */
    public static CollectedData getDataBatch() {
        if (dataPersister == null) {
            return null;
        }
        return dataPersister.queryAll();
    }

    /**
     * Deletes the given records from the store. The uploader calls it only after the server
     * accepted that batch, so sent rows are not uploaded twice.
     */
    public static void saveDataBatch(CollectedData sendData) {
        if (dataPersister == null) {
            return;
        }
        dataPersister.deleteAll(sendData);
    }

    public static String getSessionId() {
        return sessionStore.getSessionId();
    }

    public static String getSessionKey() {
        return sessionStore.getSessionKey();
    }

    /**
     * The session is expired only when the gap is strictly larger than the interval. For example,
     * with end 10000, now 45000 and interval 30000, the gap is 35000, so it is expired. With now
     * 40000 the gap is 30000, so it is not. A missing session counts as expired.
     */
    public static boolean isSessionExpired(long currentSystemTimeStamp, long expireInterval) {
        Session session = sessionStore.getSession();
        if (session == null) {
            Logger2.warn("运行环境中的session为空，session过期");
            return true;
        }
        long sessionEndTimeStamp = session.getEndTimeStamp();
        long sessionEndInterval = currentSystemTimeStamp - sessionEndTimeStamp;
        Logger2.debug("expireInterval = " + expireInterval + "ms, sessionEndInterval = "
                + sessionEndInterval + "ms");

        return sessionEndInterval > expireInterval;
    }

    public static void setSessionId(String sessionId) {
        sessionStore.setSessionId(sessionId);
    }

    public static void setSession(Session session) {
        sessionStore.setSession(session);
    }

    /**
     * Updates the timestamp and its formatted date together so they agree. The change is in memory
     * only until persistSessionJson or saveSession runs.
     */
    public static void updateSessionEndTime(long endTimeStamp) {
        Session session = sessionStore.getSession();
        if (session == null) {
            Logger2.error("运行环境中session为空，无法更新结束时间");
            return;
        }
        session.setEndTimeStamp(endTimeStamp);
        String endDateString = TimeUtil2.formatDate(endTimeStamp);
        session.setEndDate(endDateString);
    }

    public static String getSessionState() {
        return sessionStore.getSessionState();
    }

    public static void setSessionState(String sessionState) {
        sessionStore.setSessionState(sessionState);
    }

    /**
     * When the store yields no JSON, the saved entry is cleared instead of being left with stale
     * data.
     */
    public static void persistSessionJson() {
        if (localStorage == null) {
            return;
        }
        JSONObject sessionJson = sessionStore.toJson();
        if (sessionJson == null) {
            localStorage.clearSessionJson();
        } else {
            localStorage.saveSessionJson(sessionJson.toString());
        }
    }

    public static ServerConfig getServerConfig() {
        return serverConfig;
    }

    public static void setServerConfig(ServerConfig serverConfig) {
        CollectedDataPersister.serverConfig = serverConfig;
        Logger2.debug("设置服务器配置:" + CollectedDataPersister.serverConfig);
    }

    /**
     * Mirrors the in-memory config to preferences. A null config clears the stored copy, so init
     * later restores nothing.
     */
    public static void persistServerConfig() {
        if (localStorage == null) {
            return;
        }
        if (CollectedDataPersister.serverConfig != null) {
            localStorage.saveServerConfigJson(CollectedDataPersister.serverConfig.toJson().toString());
        } else {
            localStorage.clearServerConfigJson();
        }
    }

    public static void clearCache(){
        if(localStorage==null){
            return;
        }
        CacheUtil.clear(localStorage);
    }

    public static VTrackConfig getVisualConfig() {
        return visualConfig;
    }

    public static void setVisualConfig(VTrackConfig visualConfig) {
        CollectedDataPersister.visualConfig = visualConfig;
        Logger2.debug("设置服务器可视化埋点配置:" + CollectedDataPersister.visualConfig);
    }

    /**
     * The stored copy is cleared in two cases: when there is no config, and when the config
     * serializes to null.
     */
    public static void persistVisualConfig() {
        if (localStorage == null) {
            return;
        }
        if (CollectedDataPersister.visualConfig == null) {
            localStorage.clearVisualConfigJson();
        } else {
            String visualConfigJson = CollectedDataPersister.visualConfig.toJsonString();
            if (visualConfigJson == null) {
                localStorage.clearVisualConfigJson();
            } else {
                localStorage.saveVisualConfigJson(visualConfigJson);
            }
        }
    }

    /**
     * The success count comes from the DAO. A null list is logged as total 0.
     */
    public static void saveBindEvents(List<VTrackEvent> bindEvents) {
        if (bindEventPersister == null) {
            return;
        }
        int success = bindEventPersister.insertEvents(bindEvents);
        Logger2.debug(new StringBuilder().append("保存绑定事件列表到数据库,total:").append(bindEvents == null ? 0 : bindEvents.size()).append(",success:").append(success).toString());
    }

    /**
     * The uploader calls this just before saveBindEvents, so the list from the server replaces the
     * stored one rather than adding to it.
     */
    public static void clearBindEvents() {
        if (bindEventPersister == null) {
            return;
        }
        int deleteRows = bindEventPersister.deleteAll();
        Logger2.debug("清空数据库中的绑定事件列表,delete rows:" + deleteRows);
    }

    /**
     * Returns null before init; otherwise it returns whatever the DAO query gives.
     */
    public static List<VTrackEvent> getBindEvents() {
        if (bindEventPersister == null) {
            return null;
        }
        List<VTrackEvent> bindEvents = bindEventPersister.queryEvents();
        Logger2.debug(new StringBuilder().append("查询数据库中的绑定事件列表,query rows:").append(bindEvents == null ? 0 : bindEvents.size()).toString());
        return bindEvents;
    }
}
