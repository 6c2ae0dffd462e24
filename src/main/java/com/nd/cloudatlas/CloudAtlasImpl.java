/*
 * Collects analytics for an Android app by turning sessions, events, page views, sign-in changes
 * and error logs into records for CollectedDataPersister, while CollectedDataUploader sends them.
 * init must run first: it starts one HandlerThread, and most entry points either run their work
 * directly on that thread or post it there, so session changes happen in order on one thread.
 * Calls made before init find handler null and do nothing. Work posted before the init task
 * finishes checks initialized and is dropped. Uploads start on a timer, when the unsent count
 * reaches flushBulkSize, or at once on first launch and on sign-in.
 */
package com.nd.cloudatlas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.cloudatlas.config.DebugConfig;
import com.nd.cloudatlas.log.Logger2;
import com.nd.cloudatlas.data.BaseRecord;
import com.nd.cloudatlas.data.ServerConfig;
import com.nd.cloudatlas.data.ErrorInfo;
import com.nd.cloudatlas.data.Event;
import com.nd.cloudatlas.data.Session;
import com.nd.cloudatlas.data.vtrack.VTrackConfig;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.util.AppContext;
import com.nd.cloudatlas.util.AppInfo2;
import com.nd.cloudatlas.util.AppLifecycle;
import com.nd.cloudatlas.util.ContextUtils;
import com.nd.cloudatlas.util.DeviceInfo;
import com.nd.cloudatlas.util.ErrorReporter;
import com.nd.cloudatlas.util.NetworkInfo2;
import com.nd.cloudatlas.util.NumberUtils;
import com.nd.cloudatlas.util.TimeUtil2;
import com.nd.cloudatlas.vtrack.VTrackManager;
import com.nd.cloudatlas.vtrack.config.VTrackSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudAtlasImpl {

    /**
     * Created once by init and never reset. A non-null value guards against a second init, and
     * every entry point uses it to drop calls made before init.
     */
    private static Handler handler;
    /**
     * Inactivity limit passed to the persister when onResume checks for expiry: 15 * 1000 = 15000
     * ms.
     */
    private static volatile long sessionTimeoutMillis = 15 * 1000;

    /**
     * Period in ms handed to CollectedDataUploader.startUpload at the end of init: 60 * 1000 =
     * 60000.
     */
    private static int uploadIntervalMillis = 60 * 1000;
    /**
     * Unsent-record threshold used by checkFlushCount. With 99 unsent records nothing happens; at
     * 100 or more an upload is triggered.
     */
    private static int flushBulkSize = 100;

    /**
     * Set on the worker thread only after readAppKey returns a non-empty key, so getAppKey returns
     * null until then.
     */
    private static String appKey;
    /**
     * Becomes true only when the whole init task gets past its early returns. Posted tasks check
     * it and return without work while it is false.
     */
    private static boolean initialized = false;

    private static VTrackManager vTrackManager = new VTrackManager();
    /**
     * Copied from VTrackSwitch during init; it decides whether initVTrack registers the manager.
     */
    private static volatile boolean vTrackEnabled = false;

    /**
     * AppContext, ErrorReporter and the VTrack manager are set up synchronously on the caller's
     * thread, so AppContext.get() works at once, for example in registerActivityCallbacks.
     * Everything else runs on the worker. If the worker task returns early, handler stays set and
     * initialized stays false, so a second init is refused and later posted work does nothing.
     */
    public static void init(Context context, String key) {

        // This also rejects a repeated call while the first worker task is still pending.
        if (handler != null) {
            Logger2.warn("CloudAtlasImpl has initialized before, don't init again");
            return;
        }

        if (context == null) {
            Logger2.warn("CloudAtlasImpl init failed for context is null");
            return;
        }
        // Only the application context is kept, not the context passed in.
        final Application application = (Application) context.getApplicationContext();
        final String appKey = key;

        // 初始化Context
        AppContext.init(application);
        ErrorReporter.init();

        vTrackManager.init(application);

        // This one worker thread serialises all later session and record work; the shown code
        // never quits it.
        HandlerThread thread = new HandlerThread("ca_cloud_atlas_impl");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (initialized) {
                        return;
                    }

                    // readAppKey also receives the caller's key. An empty result aborts init
                    // before anything is stored.
                    String appKeyFromXml = AppInfo2.readAppKey(application, appKey);
                    if (TextUtils.isEmpty(appKeyFromXml)) {
                        Logger2.warn("CloudAtlasImpl init failed for appKeyFromXml is empty");
                        return;
                    }
                    CloudAtlasImpl.appKey = appKeyFromXml;
                    AppInfo2.loadAppInfo(application);
                    // A missing version name also aborts init, but only after appKey has already
                    // been set.
                    if (TextUtils.isEmpty(AppInfo2.getVersionName())) {
                        Logger2.warn("CloudAtlasImpl init failed for versionName is empty");
                        return;
                    }

                    // The persister and uploader must exist before the leftover session is written
                    // below.
                    CollectedDataPersister.init(application);
                    CollectedDataUploader.init();

                    Logger2.info("\u4fdd\u5b58\u4e0a\u6b21app\u9000\u51fa\u65f6\u672a\u4fdd\u5b58\u7684session");
                    // 保存上次app退出时未保存的session
                    CollectedDataPersister.saveCurrentSession();
                    // Clearing and persisting the held session right after saving it means the
                    // leftover from the last run is no longer held as the current session.
                    CollectedDataPersister.setSession(null);
                    CollectedDataPersister.persistSessionJson();

                    DeviceInfo.init(application);
                    NetworkInfo2.init(application);

                    // restore runs after init so that a pending OS record from an earlier run can
                    // be found, stored below as an error record and then cleared.
                    DeviceInfo.restore(application);

                    if (DeviceInfo.hasPendingRecord()) {
                        CloudAtlasImpl.saveRecord(DeviceInfo.getOsInfo());
                        DeviceInfo.clearPendingRecord(application);
                    }

                    // The CrashHandler constructor is called only for its effect, and only when
                    // includeStackTrace is set.
                    if (CrashHandler.includeStackTrace) {
                        new CrashHandler();
                    }

                    AppLifecycle.init(application);

                    // app首次进入时重建session
                    createSession(System.currentTimeMillis(), 7);

                    // initialized is set only after the first session exists. That session's
                    // flushNow still uploads because it runs directly on the worker thread.
                    CloudAtlasImpl.initialized = true;
                    Logger2.info("CloudAtlasImpl init success");

                    // Bound events kept by the persister are replayed only when the stored visual
                    // config is enabled.
                    if (hasVTrackConfig()) {
                        dispatchVTrackEvents(CollectedDataPersister.getBindEvents());
                    }

                    AppLifecycle.start();

                    // Remote config fetches, the local switch and VTrack registration come next;
                    // the periodic upload starts last with the 60000 ms interval.
                    CollectedDataUploader.fetchServerConfig();
                    CollectedDataUploader.fetchVisualConfig();
                    loadVTrackSwitch(application);
                    initVTrack();
                    CollectedDataPersister.clearCache();
                    CollectedDataUploader.startUpload(getUploadInterval());
                } catch (Exception e) {
                    // Every worker task handles failures the same way: log the message, report a
                    // numeric code to ErrorReporter, and rethrow only in debug builds. Failures
                    // therefore crash in debug and are swallowed in release.
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(2);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }
            }
        });
    }

    /**
     * Routes the pending device OS record into the error record store; only init calls it.
     */
    private static void saveRecord(BaseRecord baseRecord) {
        CollectedDataPersister.saveErrorRecord(baseRecord);
    }

    /**
     * Depends on AppContext, which init sets. Returns false before init, or in release builds when
     * registration throws.
     */
    public static boolean registerActivityCallbacks() {
        try {
            Application application = AppContext.get();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
                return true;
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            ErrorReporter.report(3);
            if (DebugConfig.isDebug()) {
                throw e;
            }
        }
        return false;
    }

    /**
     * The expiry rule lives in the persister; this method only supplies the 15000 ms limit.
     */
    private static boolean isSessionExpired(long currentTime) {
        return CollectedDataPersister.isSessionExpired(currentTime, sessionTimeoutMillis);
    }

    /**
     * Starts a session for no newly registered user: isNewUser is always false here.
     */
    private static void createSession(long currentTime, int reasonType) {
        startSession(currentTime, reasonType, false);
    }

    /**
     * Builds a start record with status 0, linked to the previous session id through
     * setSessionIdRef and stamped with the user, channel state, app version, label, device and
     * network. The start record is saved at once. A copy marked status 1 becomes the held end
     * record, which later calls update and save. Called only from worker-thread code.
     */
    private static void startSession(long currentTime, int reasonType, boolean isNewUser) {
        Logger2.info("\u5f00\u59cb\u521b\u5efa\u65b0\u4f1a\u8bdd, reasonType:" + reasonType + ",currentTime:" + TimeUtil2.format(currentTime));
        String oldSessionId = CollectedDataPersister.getSessionId();
        String userId = CollectedDataPersister.getSessionKey();
        String sessionState = CollectedDataPersister.getSessionState();

        // Each session gets a fresh random UUID; the old id survives only as the reference.
        String sessionId = UUID.randomUUID().toString();
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setSessionStatus(0);
        session.setTime(currentTime);
        session.setTimeFormat(TimeUtil2.format(currentTime));
        session.setSessionIdRef(oldSessionId);
        session.setUserId(userId);
        session.setSessionState(sessionState);
        session.setIsRegister(isNewUser ? 1 : 0);
        session.setAppVer(ContextUtils.getVersionName(AppContext.get()));
        session.setPackageLabel(ContextUtils.getPageTitle(AppContext.get()));
        session.setDeviceRecord(DeviceInfo.getDeviceRecord());
        session.setNetworkType(NetworkInfo2.getNetworkType());

        CollectedDataPersister.saveSession(session);
        Session sessionEnd = new Session(session);
        sessionEnd.setSessionStatus(1);
        Logger2.info("\u65b0\u4f1a\u8bdd\u521b\u5efa\u6210\u529f, sessionEnd:" + sessionEnd);
        // The end record is persisted right away. Because init begins by saving whatever session
        // is held, this record survives a restart.
        CollectedDataPersister.setSession(sessionEnd);
        CollectedDataPersister.persistSessionJson();

        // init passes 7 and sign-in passes 1, so those sessions upload at once. Sign-out and
        // sign-in switches (2) and expiry on resume (4) upload only once the unsent count reaches
        // flushBulkSize.
        if (reasonType == 7 || reasonType == 1) {
            //首次触发和登陆责发
            flushNow();
        } else {
            checkFlush();
        }
    }

    public static void onResume(final Activity activity) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized) {
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    Logger2.info("\u754c\u9762onResume\uff0c\u68c0\u67e5\u662f\u5426\u91cd\u65b0\u521b\u5efasession,currentTime:" + TimeUtil2.format(currentTime)
                            + ",activity:" + (activity == null ? null : activity.getClass().getCanonicalName()));
                    // If the session has expired, the old end record is saved before a new session
                    // replaces it. Because the enter page view is recorded afterwards, it belongs
                    // to the new session.
                    if (isSessionExpired(currentTime)) {
                        Logger2.info("\u9700\u8981\u91cd\u65b0\u521b\u5efasession\uff0c\u9996\u5148\u4fdd\u5b58\u5f53\u524d\u4f1a\u8bdd");
                        // session过期了，创建新session
                        CollectedDataPersister.saveCurrentSession();
                        createSession(currentTime, 4);
                    } else {
                        Logger2.info("\u4e0d\u9700\u8981\u91cd\u65b0\u521b\u5efasession");
                    }
                    trackPageView("ca_pageview_enter", activity);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(4);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }
            }
        });
    }

    public static void onPause(final Activity activity) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized) {
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    Logger2.info("\u754c\u9762onPause\uff0c\u66f4\u65b0\u8fd0\u884c\u73af\u5883\u4e2dsession\u7684\u7ed3\u675f\u65f6\u95f4,currentTime:" + TimeUtil2.format(currentTime)
                            + ",activity:" + (activity == null ? null : activity.getClass().getCanonicalName()));
                    // Each pause moves the held session's end time forward and persists it, so the
                    // stored end record carries the latest pause time.
                    CollectedDataPersister.updateSessionEndTime(currentTime);
                    CollectedDataPersister.persistSessionJson();
                    trackPageView("ca_pageview_leave", activity);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(5);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }
            }
        });
    }

    /**
     * Page views are recorded only while the server config is present and active; otherwise enter
     * and leave events are dropped.
     */
    private static void trackPageView(@NonNull String eventId, Activity activity) {
        if (!hasActiveSession()) {
            return;
        }

        // With a null activity the map stays empty, and an event without page details is still
        // posted.
        HashMap<String, Object> properties = new HashMap<>();
        fillActivityInfo(properties, activity);
        postEvent(eventId, properties);
    }

    /**
     * Adds class name, title and package name. Does nothing if either argument is null.
     */
    private static void fillActivityInfo(Map<String, Object> map, Activity activity) {
        if (activity == null || map == null) {
            return;
        }

        map.put("class_name", activity.getClass().getCanonicalName());
        map.put("title", ContextUtils.getPageTitle(activity));
        map.put("package_name", activity.getPackageName());
    }

    /**
     * Passes the argument as the user id, with provider "cloud_atlas" and isNewUser false, so it
     * runs the sign-in flow.
     */
    public static void trackEvent(String provider) {
        trackEventWithValue("cloud_atlas", provider, false);
    }

    /**
     * Runs the sign-in flow with an empty user name.
     */
    public static void trackEventWithValue(String provider, String id, boolean isNewUser) {
        trackProfileSignIn(provider, id, isNewUser, "");
    }

    private static void trackProfileSignIn(final String provider, final String id,
                                          final boolean isNewUser, String userName) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized) {
                        return;
                    }

                    // The id must be non-empty and numeric according to NumberUtils.isNumeric. Any
                    // failed check logs a warning and drops the call without touching the session.
                    if (TextUtils.isEmpty(provider)) {
                        Logger2.warn("onProfileSignIn failed for provider is empty");
                        return;
                    }

                    if (TextUtils.isEmpty(id)) {
                        Logger2.warn("onProfileSignIn failed for userId is empty");
                        return;
                    }

                    if (!NumberUtils.isNumeric(id)) {
                        Logger2.warn("onProfileSignIn failed for userId isn't numeric");
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    String oldUserId = CollectedDataPersister.getSessionKey();

                    Logger2.info("\u7528\u6237\u767b\u5f55, id=" + id + ", oldUserId=" + oldUserId + ", currentTime=" + TimeUtil2.format(currentTime));
                    // Switching from one signed-in user to another signs the old user out first,
                    // inline on this thread, before the new user is stored.
                    if (!id.equals(oldUserId) && !TextUtils.isEmpty(oldUserId)) {
                        CollectedDataPersister.updateSessionEndTime(currentTime);
                        CollectedDataPersister.persistSessionJson();
                        CollectedDataPersister.saveCurrentSession();
                        CollectedDataPersister.setSessionId(null);
                        createSession(currentTime, 2);
                    }
                    // Whether or not the user switched, the current session is then closed and
                    // saved, the new id is stored, and a session with reason 1 starts and uploads
                    // at once. Example: with stored user 456 and new id 123, three sessions follow
                    // in a row: 456's is closed, an anonymous one is created and closed at the
                    // same time, and 123's is opened. Signing in again as 123 just closes and
                    // reopens 123's session.
                    Logger2.info("\u7ed3\u675f\u5f53\u524d\u4f1a\u8bdd\uff0c\u4fdd\u5b58\u5f53\u524d\u4f1a\u8bdd");
                    CollectedDataPersister.updateSessionEndTime(currentTime);
                    CollectedDataPersister.persistSessionJson();
                    CollectedDataPersister.saveCurrentSession();

                    // Stored before startSession, which reads the user from getSessionKey when it
                    // builds the record.
                    CollectedDataPersister.setSessionId(id);
                    startSession(currentTime, 1, isNewUser);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(6);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }
            }
        });
    }

    public static void trackProfileSignOut() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    return;
                }

                try {
                    long currentTime = System.currentTimeMillis();
                    String oldUserId = CollectedDataPersister.getSessionKey();

                    Logger2.info("\u7528\u6237\u767b\u51fa, oldUserId=" + oldUserId + ", currentTime=" + TimeUtil2.format(currentTime));
                    // An empty stored user means nobody is signed in, so only a warning is logged
                    // and the session keeps running.
                    if (!TextUtils.isEmpty(oldUserId)) {
                        //有用户登录时，才需要退出处理
                        Logger2.info("\u7ed3\u675f\u5f53\u524d\u4f1a\u8bdd\uff0c\u4fdd\u5b58\u5f53\u524d\u4f1a\u8bdd");
                        CollectedDataPersister.updateSessionEndTime(currentTime);
                        CollectedDataPersister.persistSessionJson();
                        CollectedDataPersister.saveCurrentSession();
                        // userId设置为null
                        CollectedDataPersister.setSessionId(null);
                        // The replacement session is anonymous and goes through checkFlush rather
                        // than an immediate upload.
                        createSession(currentTime, 2);
                    } else {
                        Logger2.warn("no user is login now, don't need logout, maybe something wrong with app");
                    }
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(7);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }

            }
        });
    }

    public static void setChannel(final String channel) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    return;
                }

                try {
                    // Kept as session state; startSession copies getSessionState into each session
                    // it creates afterwards.
                    CollectedDataPersister.setSessionState(channel);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(8);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }
            }
        });
    }

    public static void trackEventById(String eventId) {
        trackEventWithLabel(eventId, null);
    }

    public static void trackEventWithLabel(String eventId, String label) {
        Map<String, Object> map = null;
        // A null or empty label sends no params. A label "home" becomes {"ca_label":"home"}.
        if (!TextUtils.isEmpty(label)) {
            map = new HashMap<>();
            map.put("ca_label", label);
        }
        postEvent(eventId, map);
    }

    public static void trackEventWithParams(String eventId, Map<String, String> params) {
        Map<String, Object> values = null;
        if (params != null) {
            // Copied into a new map with Object values to match postEvent. A null map means no
            // params.
            values = new HashMap<>(params);
        }
        postEvent(eventId, values);
    }

    /**
     * Saves inline when already on the worker looper, so events raised by worker code, such as
     * page views, stay in order with the session changes around them. Calls from other threads are
     * posted to the queue. saveEvent drops events until initialized is true.
     */
    private static void postEvent(final String eventId, final Map<String, Object> values) {
        Logger2.info("onEventFinal,id:" + eventId + ",map:" + values);
        if (handler == null) {
            return;
        }

        if (handler.getLooper() == Looper.myLooper()) {
            saveEvent(eventId, values);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    saveEvent(eventId, values);
                }
            });
        }
    }

    /**
     * Runs only on the worker thread. For posted calls, the user and session id are read when the
     * event is saved, not when the caller raised it.
     */
    private static void saveEvent(String eventId, Map<String, Object> values) {
        if (!initialized) {
            return;
        }

        Event event = new Event();

        // 去除"\n \t"等不可见字符
        String name = eventId.replaceAll("\\p{Cc}", "");
        // Example: an id of "pay\tok\n" becomes "payok", because \p{Cc} matches control
        // characters.
        event.setName(name);

        if (values != null) {
            // Params are stored as a single JSON string built from the map.
            event.setParams(new JSONObject(values).toString());
        }

        event.setTime(System.currentTimeMillis());
        event.setUserId(CollectedDataPersister.getSessionKey());
        event.setSessionId(CollectedDataPersister.getSessionId());

        CollectedDataPersister.saveEvent(event);

        // Each saved event can trigger an upload once 100 or more records are unsent.
        checkFlush();
    }

    /**
     * Type 2 is the only type accepted with a null throwable; the log text names it the app-crash
     * type. The throwable is turned into a string on the caller's thread before the work is
     * posted.
     */
    public static void reportError(int type, Throwable throwable) {
        if (throwable == null
                && type != 2) {
            Logger2.error("reportError failed for (throwable == null && type != Error.TYPE_APP_CRASH)");
            return;
        }

        String message = throwable == null ? null : ErrorInfo.fromThrowable(throwable);
        saveErrorLog(type, message);
    }

    private static void saveErrorLog(final int type, final String message) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    return;
                }

                try {
                    long currentTime = System.currentTimeMillis();
                    Logger2.info("\u8bb0\u5f55\u5e94\u7528\u9519\u8bef\u65e5\u5fd7(\u5305\u62ec\u5f02\u5e38\u5d29\u6e83\u548c\u4e3b\u52a8\u4e0a\u62a5), type=" + type + ", currentTime=" + TimeUtil2.format(currentTime));
                    // For type 2, the session's end time is also moved to the moment of the error
                    // and persisted.
                    if (type == 2) {
                        Logger2.error("\u5e94\u7528\u5f02\u5e38\u5d29\u6e83\uff0c\u66f4\u65b0\u8fd0\u884c\u73af\u5883\u4e2dsession\u7684\u7ed3\u675f\u65f6\u95f4");
                        CollectedDataPersister.updateSessionEndTime(currentTime);
                        CollectedDataPersister.persistSessionJson();
                    }

                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setType(type);
                    // A null or empty message is replaced by a fixed placeholder, so an error
                    // without a throwable still has text.
                    errorInfo.setMessage(TextUtils.isEmpty(message) ? "User don't need detail" : message);
                    errorInfo.setTime(currentTime);
                    errorInfo.setSessionId(CollectedDataPersister.getSessionId());
                    errorInfo.setExtras(buildErrorExtras());
                    // Error logs are stored through savePage and count toward the same flush
                    // threshold.
                    CollectedDataPersister.savePage(errorInfo);
                    checkFlush();
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                    ErrorReporter.report(14);
                    if (DebugConfig.isDebug()) {
                        throw e;
                    }
                }

            }
        });
    }

    /**
     * Collects app, device and user fields into a JSON object. A JSONException stops adding
     * fields, but whatever was already added is still returned, so the result is never null.
     */
    @NonNull
    private static String buildErrorExtras() {
        JSONObject props = new JSONObject();
        try {
            props.put("package_name", AppInfo2.getPackageName());
            props.put("app_version", AppInfo2.getAppVersion());
            props.put("app_name", AppInfo2.getAppName());
            props.put("device_id", DeviceInfo.getDeviceId());
            props.put("system_version", DeviceInfo.getOsInfo().getVersion());
            props.put("model", DeviceInfo.getOsInfo().getModel());
            props.put("user_id", CollectedDataPersister.getSessionKey());
        } catch (JSONException e) {
            Logger2.warn("getErrorExtProp failed for " + e.getMessage());
        }

        return props.toString();
    }

    /**
     * Reads the server config, not a session. A missing config counts as inactive, which turns
     * page view tracking off.
     */
    public static boolean hasActiveSession() {
        ServerConfig session = CollectedDataPersister.getServerConfig();
        return session != null && session.isActive();
    }

    public static int getUploadInterval() {
        return uploadIntervalMillis;
    }

    public static int getFlushBulkSize() {
        return flushBulkSize;
    }

    /**
     * On the worker thread it uploads inline without checking initialized, which lets the first
     * session's flush in init run before initialized is set. From any other thread it posts the
     * work, and the posted task requires init to have finished.
     */
    public static void flushNow() {
        if (handler == null) {
            return;
        }

        if (handler.getLooper().getThread() == Thread.currentThread()) {
            flushImmediately();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        return;
                    }
                    flushImmediately();
                }
            });
        }
    }

    private static void flushImmediately() {
        Logger2.info("\u7acb\u5373\u4e0a\u4f20\u6570\u636e");
        CollectedDataUploader.triggerUpload();
    }

    /**
     * Follows the same thread rule as flushNow.
     */
    public static void checkFlush() {
        if (handler == null) {
            return;
        }

        if (handler.getLooper().getThread() == Thread.currentThread()) {
            checkFlushCount();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        return;
                    }
                    checkFlushCount();
                }
            });
        }
    }

    /**
     * Triggers an upload only when the persister's unsent count reaches the threshold. Smaller
     * counts wait for the periodic upload.
     */
    private static void checkFlushCount() {
        int dataCount = CollectedDataPersister.getUnsentCount();
        int flushBulkSize = getFlushBulkSize();
        Logger2.info("\u68c0\u67e5\u4e0a\u4f20\u6570\u636e,dataCount = " + dataCount + ", flushBulkSize = " + flushBulkSize);

        if (dataCount < flushBulkSize) {
            return;
        }
        CollectedDataUploader.triggerUpload();
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Reflects the stored visual config's own enabled flag, separate from the local switch held in
     * vTrackEnabled.
     */
    public static boolean hasVTrackConfig() {
        VTrackConfig visualConfig = CollectedDataPersister.getVisualConfig();
        return visualConfig != null && visualConfig.isEnabled();
    }

    public static boolean isVTrackEnabled() {
        return vTrackEnabled;
    }

    /**
     * Read once during init, after the remote config fetches are started.
     */
    private static void loadVTrackSwitch(@NonNull Context context) {
        vTrackEnabled = VTrackSwitch.isEnabled(context);
        Logger2.info("\u53ef\u89c6\u5316\u57cb\u70b9\u914d\u7f6e\u5f00\u5173sVTrackConfigSwitch=" + vTrackEnabled);
    }

    /**
     * Clears earlier registrations before deciding, so a disabled switch leaves nothing
     * registered.
     */
    private static void initVTrack() {
        vTrackManager.clear();
        if (isVTrackEnabled()) {
            Logger2.info("\u53ef\u89c6\u5316\u57cb\u70b9\u914d\u7f6e\u5f00\u5173\u5f00\u542f\uff0c\u6ce8\u518c\u4f20\u611f\u5668");
            vTrackManager.register();
        } else {
            Logger2.error("\u53ef\u89c6\u5316\u57cb\u70b9\u914d\u7f6e\u5f00\u5173\u5173\u95ed\uff0c\u65e0\u6cd5\u6ce8\u518c\u4f20\u611f\u5668");
        }
    }

    /**
     * No initialized check is made here, so events are dispatched whenever the handler exists.
     */
    public static void dispatchVTrackEvents(final List<VTrackEvent> events) {
        if (handler == null) {
            return;
        }
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            vTrackManager.dispatchEvents(events);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vTrackManager.dispatchEvents(events);
                }
            });
        }
    }

    /**
     * Runs the uploader's snapshot upload for the given timer on the worker thread, inline when
     * the caller is already on it.
     */
    public static void dispatchTask(final String timer) {
        if (handler == null) {
            return;
        }
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            CollectedDataUploader.uploadSnapshot(timer);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CollectedDataUploader.uploadSnapshot(timer);
                }
            });
        }
    }
}
