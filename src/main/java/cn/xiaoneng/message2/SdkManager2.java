/*
 * Serves as the process-wide entry point of the chat SDK, a lazily created singleton that
 * implements the public API interfaces. init prepares the core, push receiver and memory
 * callbacks, but only in the app's main process. openChat goes through openChatTarget and
 * openChatWithClass to startChat. startChat asks the core for a session id, caches a ChatSession
 * per settingId, marks it current and, unless told otherwise, launches the chat activity.
 * getActivityFor lets only the current ChatSession reach the registered window, while
 * resumeSession and clearSessions drop the cached sessions and pass login or logout to the core.
 */
package cn.xiaoneng.message2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4xn.app.ActivityCompat;
import android.support.v4xn.content.ContextCompat;
import android.text.TextUtils;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.TrailParams;
import cn.xiaoneng.uiapi.AccountApi;
import cn.xiaoneng.uiapi.ChatEventListener;
import cn.xiaoneng.uiapi.ConfigApi;
import cn.xiaoneng.uiapi.Dispatcher;
import cn.xiaoneng.uiapi.EPlusFunctionType;
import cn.xiaoneng.uiapi.MessageListener;
import cn.xiaoneng.uiapi.Navigator;
import cn.xiaoneng.uiapi.OnErrorListener;
import cn.xiaoneng.uiapi.PlusFunctionItem;
import cn.xiaoneng.uiapi.SdkApi;
import cn.xiaoneng.uiapi.SdkCallback;
import cn.xiaoneng.uiapi.SdkListener;
import cn.xiaoneng.uiapi.SessionApi;
import cn.xiaoneng.uiapi.StatusListener;
import cn.xiaoneng.uiapi.UiListener;
import cn.xiaoneng.uiutils.ConfigHelper;
import cn.xiaoneng.uiutils.XPushReceiver;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.ResultBean;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.xpush.XPushConfig;
import cn.xiaoneng.xpush.notification.NotificationHelper;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager2 implements SdkApi, SessionApi, ConfigApi, AccountApi {

    private static SdkManager2 instance = null;

    private SdkManager2() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static SdkManager2 getInstance() {
        if (instance == null) {
            instance = new SdkManager2();
        }
        return instance;
    }

    public Context context = null;

    /**
     * Errors are reported through MessageManager's listeners rather than the listener fields
     * below.
     */
    public int state = 0;

    public UiListener listener = null;

    public Dispatcher dispatcher = null;

    public SdkCallback callback = null;

    public ChatEventListener eventListener = null;

    public StatusListener statusListener = null;

    public OnErrorListener errorListener = null;

    public Navigator navigator = null;

    public MessageListener messageListener = null;

    /**
     * Set through setActivity and handed out by getActivityFor only to the current session.
     */
    private ChatActivity chatActivity = null;

    // 当前窗口所显示的会话
    private ChatSession currentSession = null;

    // 按settingId缓存的会话
    public Map<String, ChatSession> sessions = new HashMap<String, ChatSession>();

    public ResultBean config = null;

    /**
     * Reset to 0 by init. startChat compares it with 1 in receive-only mode and passes it to the
     * activity as the "model" extra and to ConfigHelper.rebuildSession.
     */
    public int connectState = 0;

    public String settingId = null;
    private String lastUid = null;

    public KeyguardManager keyguardManager = null;

    private int initFlag = 0;

    /**
     * Nothing in this class assigns it, so init always passes its default of 0 to initWithMode.
     */
    private static int mode;

    // 加号按钮功能列表
    public List<PlusFunctionItem> functions = null;
    // 上一次打开聊窗的时间
    private long lastTime = 0;

    /**
     * Stays -1 until initWithMode stores the core's result; a non-main process gets back whatever
     * value it already holds.
     */
    int requestId = -1;

    public int pendingCount = 0;

    public int retryCount = 0;

    public int sendCount = 0;

    private EventHolder eventHolder = null;
    private StateHolder stateHolder = null;
    private SessionHolder sessionHolder = null;
    private RefreshHolder refreshHolder = null;
    private CallbackHolder callbackHolder = null;
    private ErrorHolder errorHolder = null;
    private TaskHolder taskHolder = null;
    private NoticeHolder noticeHolder = null;

    /**
     * Compares by identity, so a ChatSession that is cached but not current gets null and its
     * callbacks do nothing.
     */
    public ChatActivity getActivityFor(ChatSession session) {
        if (session == currentSession) {
            return chatActivity;
        } else {
            return null;
        }
    }

    public void setActivity(ChatActivity activity) {
        this.chatActivity = activity;
    }

    /**
     * Ignores a null session and a null or blank id, so the map never holds such entries.
     */
    public void putSession(String sessionId, ChatSession session) {
        if (session == null)
            return;
        if (sessionId == null || sessionId.trim().length() == 0)
            return;
        sessions.put(sessionId, session);
    }

    // 没有就新建并缓存，有就直接返回
    public ChatSession getOrCreateSession(String settingId) {
        // A null or blank settingId returns null without creating anything. Otherwise the same
        // settingId always gets the same cached object.
        if (settingId == null || settingId.trim().length() == 0)
            return null;
        ChatSession session = sessions.get(settingId);
        if (session == null) {
            session = new ChatSession(this, null, settingId, null, null, null, null);
            sessions.put(settingId, session);
        }
        return session;
    }

    // 获取当前会话
    public ChatSession getCurrentSession() {
        return this.currentSession;
    }

    /**
     * A non-zero result from Logger2 is sent to both of MessageManager's listeners and returned;
     * only 0 leads to the on/off log message.
     */
    @Override
    public int setDebug(boolean debug) {
        int errorCode = Logger2.setEnabled(debug);
        if (errorCode != 0) {
            if (MessageManager.getInstance().notifyListener != null) {
                MessageManager.getInstance().notifyListener.onError(errorCode);
            }
            if (MessageManager.getInstance().statusListener != null) {
                MessageManager.getInstance().statusListener.onError(errorCode);
            }
            return errorCode;
        }
        if (debug) {
            Logger2.info("开启debug模式");
        } else {
            Logger2.info("关闭debug模式");
        }
        return 0;
    }

    // 返回0表示失败，1表示已发起申请，2表示权限都已授予
    public int requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Only non-blank permissions that are not yet granted are requested. If every entry is
        // granted, null or blank, the filtered list is empty and 2 is returned without a request.
        // Any exception returns 0.
        try {
            Logger2.info("调用6.0权限method");
            if (activity == null || permissions == null) {
                Logger2.error("调用6.0权限method失败,参数为空");
                return 0;
            }
            List<String> allPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (permission != null && permission.trim().length() != 0) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        allPermissions.add(permission);
                    }
                }
            }
            if (allPermissions.size() == 0) {
                return 2;
            }
            ActivityCompat.requestPermissions(activity, allPermissions.toArray(new String[0]),
                    requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * Keeps the context, then initialises with the class-level mode and 1 as the debug flag.
     */
    @Override
    public int init(Context context, String settingId, String uid) {
        this.context = context;
        return initWithMode(context, settingId, uid, mode, 1);
    }

    /**
     * An empty process name, which getProcessName returns on failure or when no process matches,
     * is treated like the main process, where the process name equals the package name. Both cases
     * run the same setup. A secondary process skips all of it and returns the previous requestId.
     * The core is initialised before the listener is attached, and settingId is stored last for
     * resumeSession to use as its lookup key.
     */
    public int initWithMode(Context context, String settingId, String uid, int mode,
                            int isDebug) {
        String processName;
        processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            ConfigHelper.initConfig(context);
            // 注册内存回收事件
            registerMemoryCallbacks(context);
            XPushReceiver xPushReceiver = new XPushReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".xpush.service");
            context.registerReceiver(xPushReceiver, intentFilter);
            requestId = CoreAccessor.getCore().initSdk(context, settingId, uid, 0, mode, isDebug);
            CoreAccessor.getCore().setListener(MessageManager.getInstance().getListener());
            XPushConfig.init(context,
                    context.getResources().getString(R.string.xn_xpush_notify01));
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            connectState = 0;
            this.settingId = settingId;
            return requestId;
        } else if (context.getPackageName().equals(processName)) {
            ConfigHelper.initConfig(context);
            registerMemoryCallbacks(context);
            XPushReceiver xPushReceiver = new XPushReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".xpush.service");
            context.registerReceiver(xPushReceiver, intentFilter);
            requestId = CoreAccessor.getCore().initSdk(context, settingId, uid, 0, mode, isDebug);
            CoreAccessor.getCore().setListener(MessageManager.getInstance().getListener());
            XPushConfig.init(context, context.getResources().getString(R.string.xn_xpush_notify01));
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            connectState = 0;
            this.settingId = settingId;
            return requestId;
        }
        return requestId;
    }


    /**
     * 获取进程号对应的进程名称
     */
    private String getProcessName(Context context) {
        // Scans the running app processes for this pid; if more than one entry matches, the last
        // one wins.
        try {
            int pid = android.os.Process.myPid();
            String process = "";
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null
                    && activityManager.getRunningAppProcesses() != null
                    && activityManager.getRunningAppProcesses().size() != 0) {
                for (ActivityManager.RunningAppProcessInfo process1 : activityManager.getRunningAppProcesses()) {
                    if (process1.pid == pid) {
                        process = process1.processName;
                    }
                }
            }
            return process;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 注册内存回收回调，回收时销毁所有会话
    public int registerMemoryCallbacks(Context context) {
        // Registered on the application context, so it is not tied to any one activity. A null
        // context returns 0 without registering, and 0 is also returned after success or a caught
        // exception.
        if (context == null) {
            return 0;
        }
        try {
            context.getApplicationContext()
                    .registerComponentCallbacks(new ComponentCallbacks2() {
                        @Override
                        public void onConfigurationChanged(Configuration newConfig) {
                        }

                        @Override
                        public void onLowMemory() {
                            Logger2.debug("销毁所有会话 onLowMemory");
                            CoreAccessor.getCore().destroyAllSessions(false);
                        }

                        @Override
                        public void onTrimMemory(int level) {
                            // Does nothing until a chat has been opened. While the app is in the
                            // background, the first trim is skipped: trimCount becomes 1, which
                            // fails the > 1 test. The second trim raises it to 2 and destroys the
                            // sessions. Either way, nothing is destroyed within 2000 ms of the
                            // last startChat that launched the window.
                            if (getCurrentSession() == null) {
                                return;
                            }
                            Logger2.debug("销毁所有会话 onTrimMemory"
                                    + getCurrentSession().inBackground + ",trimCount="
                                    + getCurrentSession().trimCount);
                            getCurrentSession().trimCount++;
                            if (!getCurrentSession().inBackground || getCurrentSession().trimCount > 1) {
                                // 刚打开聊窗的2秒内不销毁
                                if (System.currentTimeMillis() - lastTime > 2000) {
                                    CoreAccessor.getCore().destroyAllSessions(false);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setSdkListener(SdkListener listener) {
        // The core listener is set again after MessageManager takes the new notify listener. A
        // null listener is only logged and changes nothing.
        if (listener != null) {
            Logger2.debug("调用setSDKListener 方法  成功");
            MessageManager.getInstance().setNotifyListener(listener);
            CoreAccessor.getCore().setListener(MessageManager.getInstance().getListener());
        } else {
            Logger2.error("调用setSDKListener 方法  失败");
        }
    }

    // 清除缓存的会话
    @Override
    public int clearSessions() {
        // Also cancels the notification before handing logout to the core and returning the core's
        // result.
        this.sessions.clear();
        NotificationHelper.cancelNotification();
        return CoreAccessor.getCore().logout();
    }

    /**
     * Without params, name and title become "" and a null params is passed on; startChat then
     * builds a fresh ChatParams.
     */
    @Override
    public int openChat(Context context, String settingId, String uid, ChatParams chatParams) {
        if (chatParams == null) {
            return openChatTarget(context, settingId, uid, "", "", chatParams, null);
        }
        return openChatTarget(context, settingId, uid, chatParams.name, chatParams.title, chatParams, null);
    }

    /**
     * Rebuilds the ConfigHelper session state and fills the function list before starting the
     * chat. Any exception in these steps or in startChat turns into 604.
     */
    public int openChatWithClass(Context context, String settingId, String uid, String name, String title, ChatParams params, Class<?> cls, boolean onlyReceive) {
        try {
            ConfigHelper.rebuildSession(context, false, settingId, null, connectState);
            // 获取功能按钮列表
            getFunctionList(context);
            Logger2.debug("打开聊窗，settingid00000000000");

            return startChat(context, onlyReceive, false, null,
                    settingId, uid, name, title, params, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return 604;
        }

    }

    // 返回0表示成功，602表示settingId错误，604表示失败
    public int startChat(Context context, boolean onlyReceive, boolean restriction, String extra,
                         String settingId,
                         String uid, String name, String title, ChatParams params, Class<?> chatClass) {
        // The chosen activity class name is written into params before the core call, so the core
        // receives it. A null session id reports 604 to the listeners unless onlyReceive or
        // restriction is set. "initsdkfailed" is suppressed only by restriction, and
        // "settingiderror" returns 602 without notifying anyone.
        try {
            if (params == null)
                params = new ChatParams();
            Class<?> cls = chatClass;
            if (chatClass == null) {
                cls = ChatActivity.class;
            }
            params.activityClassName = cls.getName();
            String sessionId = CoreAccessor.getCore()
                    .startChat(settingId, uid, name, title, params);
            if (sessionId == null) {
                if (MessageManager.getInstance().statusListener != null && !onlyReceive
                        && !restriction) {
                    MessageManager.getInstance().statusListener
                            .onError(604);
                }
                if (MessageManager.getInstance().notifyListener != null && !onlyReceive && !restriction) {
                    MessageManager.getInstance().notifyListener.onError(604);
                }
                return 604;
            } else if (sessionId.equals("initsdkfailed")) {
                if (MessageManager.getInstance().statusListener != null && !restriction) {
                    MessageManager.getInstance().statusListener
                            .onError(604);
                }
                if (MessageManager.getInstance().notifyListener != null && !restriction) {
                    MessageManager.getInstance().notifyListener.onError(604);
                }
                return 604;
            } else if (sessionId.equals("settingiderror")) {
                return 602;
            }

            // The cached session is reused and only its null fields are filled. It becomes current
            // before the window is launched, so getActivityFor can match it.
            ChatSession oldSession = this.getOrCreateSession(settingId);
            oldSession.update(SdkManager2.getInstance(), sessionId, settingId, uid, name, title,
                    params);
            this.currentSession = oldSession;
            // The global config is attached only when its settingId matches this session's.
            if (this.config != null && this.currentSession.settingId.equals(this.config.settingId))
                this.currentSession.stateInfo = this.config;
            this.putSession(settingId, this.currentSession);
            // In receive-only mode no window is started; the core is told the window status only
            // when connectState is 1. With restriction set, the session is cached and made current
            // with nothing more.
            if (onlyReceive) {
                if (connectState == 1) {
                    CoreAccessor.getCore().changeWindowStatus(1);
                }
            } else if (restriction) {

            } else {
                // Records the launch time for the 2-second grace in onTrimMemory.
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                this.lastTime = System.currentTimeMillis();
                Intent intent = new Intent(context, cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("model", connectState);
                intent.putExtra("settingid", settingId);
                context.startActivity(intent);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (MessageManager.getInstance().statusListener != null && !onlyReceive
                    && !restriction) {
                MessageManager.getInstance().statusListener
                        .onError(604);
            }
            if (MessageManager.getInstance().notifyListener != null && !onlyReceive
                    && !restriction) {
                MessageManager.getInstance().notifyListener.onError(604);
            }
            return 604;
        }
        return 0;
    }

    /**
     * The list is built on the first call and cached; later calls return the same list whatever
     * context they pass. A video entry is appended only when ChatSessionManager's closed flag is
     * set and the evaluate entry was built.
     */
    public List<PlusFunctionItem> getFunctionList(Context context) {
        if (functions == null) {
            functions = new ArrayList<>();
            PlusFunctionItem pictrue = buildFunction(context, EPlusFunctionType.DEFAULT_PICTRUE);
            if (pictrue != null) {
                functions.add(pictrue);
            }

            PlusFunctionItem camera = buildFunction(context, EPlusFunctionType.DEFAULT_CAMERA);
            if (camera != null) {
                functions.add(camera);
            }

            PlusFunctionItem evaluate = buildFunction(context, EPlusFunctionType.DEFAULT_EVALUATE);
            if (evaluate != null) {
                functions.add(evaluate);
            }

            if (ChatSessionManager.getInstance().closed) {
                if (evaluate != null) {
                    PlusFunctionItem video = buildFunction(context, EPlusFunctionType.DEFAULT_VIDEO);
                    functions.add(video);
                } else {
                    functions.add(evaluate);
                }
            }
        }
        return functions;
    }

    /**
     * Maps each built-in type to its label string, target activity and icon. A null context or any
     * other type yields null, which the caller leaves out of the list.
     */
    private PlusFunctionItem buildFunction(Context context,
                                                 EPlusFunctionType chatType) {
        if (context == null) {
            return null;
        }
        switch (chatType) {
            case DEFAULT_PICTRUE:
                PlusFunctionItem pictrue = new PlusFunctionItem();
                pictrue.functionType = EPlusFunctionType.DEFAULT_PICTRUE;
                pictrue.name = context.getResources().getString(R.string.xn_function_picture);
                pictrue.activityClass = ShowAlbumActivity.class;
                pictrue.iconResId = R.drawable.chat_photo_style;
                return pictrue;
            case DEFAULT_CAMERA:
                PlusFunctionItem camera = new PlusFunctionItem();
                camera.functionType = EPlusFunctionType.DEFAULT_CAMERA;
                camera.name = context.getResources().getString(R.string.xn_function_camera);
                camera.activityClass = ShowCameraActivity.class;
                camera.iconResId = R.drawable.chat_camera_style;
                return camera;
            case DEFAULT_VIDEO:
                PlusFunctionItem video = new PlusFunctionItem();
                video.functionType = EPlusFunctionType.DEFAULT_VIDEO;
                video.name = context.getResources().getString(R.string.xn_function_video);
                video.activityClass = RecordVideoActivity.class;
                video.iconResId = R.drawable.chat_video_style;
                return video;
            case DEFAULT_EVALUATE:
                PlusFunctionItem evaluate = new PlusFunctionItem();
                evaluate.functionType = EPlusFunctionType.DEFAULT_EVALUATE;
                evaluate.name = context.getResources().getString(R.string.xn_function_evaluate);
                evaluate.activityClass = ValuationActivity.class;
                evaluate.iconResId = R.drawable.chat_summary_style;
                return evaluate;
            default:
                return null;
        }
    }

    /**
     * Passes the parameters to the core and returns the core's result unchanged.
     */
    @Override
    public int sendRequest(TrailParams params) {
        return CoreAccessor.getCore().sendTrail(params);
    }

    /**
     * The listener becomes MessageManager's status listener, which receives the 604 and setDebug
     * errors, and is also kept in errorListener.
     */
    @Override
    public void setErrorListener(OnErrorListener listener) {
        Logger2.debug("调用setOnErrorListener方法  ");
        MessageManager.getInstance().setStatusListener(listener);
        this.errorListener = listener;
    }

    // 获取未读数量
    @Override
    public int getUnreadCount() {
        return CoreAccessor.getCore().getUnreadCount();
    }

    /**
     * Always passes onlyReceive as false, so this path launches the chat window.
     */
    public int openChatTarget(Context context, String settingId, String uid, String name,
                              String title, ChatParams params, Class<?> cls) {
        return openChatWithClass(context, settingId, uid, name, title, params, cls, false);
    }

    // 与本地保存的用户信息一致时返回2，否则清除会话后重新登录
    @Override
    public int resumeSession(String userId, String userName, int space) {
        // The entry stored under this.settingId must split on "@@" into exactly three parts. The
        // first part is compared with userId, the second with userName, and the third with space
        // as text. For example, "a@@b@@1" matches userId "a", userName "b" and space 1, and the
        // method returns 2 with the cache kept.
        if (ChatSessionManager.getInstance().context != null) {
            PrefsHelper prefsHelper = new PrefsHelper(ChatSessionManager.getInstance().context, "xnuidinfo");
            if (prefsHelper != null) {
                String uidinfo = prefsHelper.getString("uidinfo");
                Logger2.debug("uidinfo================" + uidinfo);
                if (userId != null && userId.trim().length() != 0 && uidinfo != null) {
                    try {
                        if (uidinfo.trim().length() != 0) {
                            JSONObject jsonObject = new JSONObject(uidinfo);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (key != null && key.equals(this.settingId)) {
                                    String value = jsonObject.getString(key);
                                    if (!TextUtils.isEmpty(value) && value.split("@@").length == 3) {
                                        String settingIdm = value.split("@@")[0];
                                        String uid = value.split("@@")[1];
                                        String mode = value.split("@@")[2];
                                        if (userName != null && settingIdm != null
                                                && userId != null && uid != null
                                                && settingIdm.equals(userId)
                                                && userName.equals(uid)
                                                && mode.equals("" + space)) {
                                            return 2;
                                        }

                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when there is no context, no stored entry, no match or a JSON error; the cache
        // is dropped before the core logs in again.
        this.sessions.clear();
        NotificationHelper.cancelNotification();
        return CoreAccessor.getCore().login(userId, userName, space, "",
                new String[]{""});
    }

    // 保留的空内部类
    public class NoticeHolder {}

    /**
     * Like the class above, these have no members and are never instantiated here.
     */
    public class TaskHolder {}

    public class ErrorHolder {}

    public class CallbackHolder {}

    public class RefreshHolder {}

    public class SessionHolder {}

    public class StateHolder {}

    public class EventHolder {}
}
