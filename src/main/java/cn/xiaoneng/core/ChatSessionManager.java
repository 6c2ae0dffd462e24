/*
 * Holds the chat state for the whole process in one lazily created instance. init checks the site
 * id and app key and records the client and network details. login then works out the user
 * identity, taken either from its arguments or from a per-site record in preferences, and derives
 * uid, suid, name and level from it; it also opens the per-user database and saves a snapshot of
 * the basic info. Later calls read the public fields to build request URLs, fetch and cache site
 * server info, and look up sessions. context must be set before init, and init must run before
 * login, because login uses siteId and clientId; failures are caught and turned into numeric
 * codes.
 */
package cn.xiaoneng.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.xiaoneng.database.DatabaseConfig;
import cn.xiaoneng.database.DatabaseManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.http.HttpRequester;
import cn.xiaoneng.storage.ChatDatabase;
import cn.xiaoneng.storage.ConfigLoader;
import cn.xiaoneng.util.IdGenerator;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.ResultBean;
import cn.xiaoneng.util.XmlUtil;
import cn.xiaoneng.xpush.XPushConfig;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天会话管理器，单例模式，全局维护聊天所需的各种状态信息。
 * 包括站点配置、用户信息、消息缓存等。
 */
public class ChatSessionManager {
    // 单例实例
    private static ChatSessionManager instance;
    // 站点信息缓存
    private Map<String, ServerInfo> siteInfoCache = new HashMap();
    public boolean enabled = false;
    public boolean sendEnabled = true;
    // 站点ID
    public String siteId = null;
    // 应用密钥（appKey）
    public String appKey = null;
    // 是否在线
    public boolean online = true;
    public String serverUrl = null;
    // 客户端ID
    public String clientId = null;
    // 设备信息
    public String deviceInfo = null;
    // 用户UID（完整格式）
    public String uid = null;
    // 用户UID（短格式）
    public String shortUid = null;
    // 用户UID（去掉站点前缀）
    public String suid = null;
    // 用户名
    public String uname = null;
    // 用户等级（0-5）
    public int userLevel = 0;
    // 网络类型（0=未知，1=WiFi，2=移动网络）
    public int networkType = 0;
    // SDK版本号
    public String sdkVersion = null;
    // 时间戳
    public String timestamp = null;
    // Flash服务器基础地址
    public String flashServerBase = null;
    // 由用户等级得出的标识（"0"或"1"）
    public String mode = null;
    public boolean connected = true;
    public boolean paused = false;
    public long timeout = 0L;
    /**
     * Time of the last daily refresh in refreshTimestamp; 0 means no refresh yet, so the first
     * call always opens a new window.
     */
    private long lastRequestTime = 0L;
    // 数据库配置
    private DatabaseConfig dbConfig = null;
    // 本地数据库
    public ChatDatabase messageQueue = null;
    // Android上下文
    public Context context = null;
    // 聊天会话缓存
    private Map<String, BaseMessage> chatSessionMap = new HashMap();
    // 全局配置信息
    public Map<String, String> configMap = new HashMap();
    // 当前站点信息
    public ServerInfo currentSiteInfo = null;
    /** SiteId是否合法标识。 */
    public boolean siteIdValid = true;
    /** AppKey是否合法标识。 */
    public boolean appKeyValid = true;
    /** Uid是否合法标识。 */
    public boolean uidValid = true;
    /** 参数是否合法标识。 */
    public boolean paramsValid = true;
    /** 用户等级是否合法标识。 */
    public boolean levelValid = true;
    /** 是否超过一天的标识。 */
    public String dayFlag = "0";
    // 平台模型（0=Android SDK，1=Android APP）
    public int platform = 0;
    // 服务器类型（0=online，1=rd，2=test）
    public int serverType = 0;
    public String extra = "";
    public ResultBean settings = null;
    public boolean logEnabled = true;
    public int retryCount = 0;
    /** 0非单聊 1单聊 */
    public int singleMode = 0;
    public boolean pending = false;
    public boolean closed = false;
    public boolean initializing = false;
    public long sessionTimeout = 300000L;
    public long maxIdleTime = 300000L;
    public boolean resetFlag = false;
    Map<String, Integer> counters = new HashMap();
    public String userTag = "";
    public String userRank = "0";
    public int version = 0;
    public boolean hasPendingUpload = false;
    public String siteSettingId = "";
    /** Server time minus local time, in ms; added to message times. */
    public long timeOffset = 0L;
    /** Set while sessions are rebuilt from saved data. */
    public boolean restoring = false;
    /** When set, no greeting is sent on opening a chat. */
    public boolean greetingDisabled = false;
    /** Set while the saved history is loaded back. */
    public boolean restoreHistory = false;
    // 错误监听器
    private ChatListener errorListener;

    /**
     * The constructor is public, so separate instances can exist, but login and buildRequestUrl
     * read several values through getInstance(), so state held on any other instance is mixed with
     * the singleton's.
     */
    public ChatSessionManager() {
    }

    /**
     * Creates the shared instance on first use; every later call returns that same object.
     */
    public static ChatSessionManager getInstance() {
        if (instance == null) {
            instance = new ChatSessionManager();
        }
        return instance;
    }

    /**
     * Both validity flags are reset first so an earlier failure does not stick. The checks only
     * clear flags and never throw, so a blank siteId or appKey is still stored. Returns 203 if any
     * step throws; otherwise 201 for a bad site id, then 202 for a bad app key, else 0. For
     * example, with both blank the result is 201, because the site check wins. The checks report
     * through errorListener, which holds whatever an earlier login stored.
     */
    public int init(String siteId, String appKey, int platform, int serverType) {
        try {
            this.siteIdValid = true;
            this.appKeyValid = true;
            this.checkSiteId(siteId);
            this.checkAppKey(appKey);
            this.siteId = siteId;
            this.appKey = appKey;
            this.platform = platform;
            this.serverType = serverType;
            this.getServerUrl(siteId);
            String fromver = null;
            this.serverUrl = IdGenerator.getClientId(this.context, fromver, platform);
            this.clientId = IdGenerator.getMachineId(this.context, fromver);
            this.deviceInfo = this.buildDeviceInfo();
            this.sdkVersion = "2.6.6.0";
            this.networkType = this.getNetworkType();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return 203;
        }

        return !this.siteIdValid ? 201 : (!this.appKeyValid ? 202 : 0);
    }

    /**
     * Return codes are 403 for a level outside 0..5, 401 for a uid that is invalid or too long,
     * 402 when paramsValid is cleared, 404 on any exception and 0 on success. errorListener is
     * stored first so the validation helpers can report through it.
     */
    public int login(String sdkuid, String sname, int level, ChatListener errorListener, String userRank, String... extInfo) {
        //初始化login登录
        try {
            // 校验UID合法性
            this.uidValid = true;
            // 校验参数合法性
            this.paramsValid = true;
            this.levelValid = true;
            this.errorListener = errorListener;
            // The level is checked before the uid, so an out-of-range level returns 403 even when
            // the uid is also bad. For example, level 7 is clamped to 5, levelValid becomes false
            // and the method returns here.
            this.userLevel = this.clampLevel(level);
            if (!this.levelValid) {
                return 403;
            }

            // A null uid skips the check and stays valid; it is treated as an anonymous user.
            if (sdkuid != null) {
                this.uidValid = this.isValidUid(sdkuid);
            }

            if (!this.uidValid) {
                return 401;
            }
            // This preferences file keeps one JSON object that maps each siteId to
            // "uid@@name@@level" for the last user seen on that site.
            PrefsHelper mPreferences = new PrefsHelper(this.context, "xnuidinfo");
            String uidinfo = mPreferences.getString("uidinfo");
            // When a uid is given, this site's record is added or replaced, and the entries for
            // other sites are written back as they were parsed.
            if (sdkuid != null && sdkuid.trim().length() != 0) {
                JSONObject mActivity;
                try {
                    if (uidinfo != null && uidinfo.trim().length() != 0) {
                        mActivity = new JSONObject(uidinfo);
                    } else {
                        mActivity = new JSONObject();
                    }

                    String str_back;
                    // Without a siteId from init, nothing is added and the existing JSON is simply
                    // rewritten.
                    if (this.siteId != null) {
                        // 记录当前用户id与组成用户id缓存
                        str_back = sdkuid + "@@" + sname + "@@" + level;
                        mActivity.put(this.siteId, str_back);
                    }

                    mPreferences.putString("uidinfo", mActivity.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                // With no uid, the saved record for this site, if one exists, restores uid, name
                // and level. For example, "u1@@Tom@@2" gives sdkuid u1, sname Tom and level 2, so
                // an anonymous login continues as the last known user.
                JSONObject mActivity;
                try {
                    if (uidinfo != null && uidinfo.trim().length() != 0) {
                        mActivity = new JSONObject(uidinfo);
                    } else {
                        mActivity = new JSONObject();
                    }

                    Iterator iterator = mActivity.keys();

                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        String str_backup = "";
                        String jsonname = (String) iterator.next();
                        if (jsonname != null && jsonname.equals(this.siteId)) {
                            str_backup = mActivity.getString(jsonname);
                            // Only a record that splits into exactly three @@ parts is used, so a
                            // name containing @@ makes its record unusable. A non-numeric level
                            // part throws NumberFormatException; that is not a JSONException, so
                            // it reaches the outer catch and the method returns 404.
                            if (!TextUtils.isEmpty(str_backup) && str_backup.split("@@").length == 3) {
                                sdkuid = str_backup.split("@@")[0];
                                sname = str_backup.split("@@")[1];
                                level = Integer.parseInt(str_backup.split("@@")[2]);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Holds the resolved name, which may have come from the restored record rather than
            // the argument.
            this.siteSettingId = sname;

            // Only platform 0 derives uname, uid and shortUid here. On other platforms these
            // fields keep their earlier values, and suid below is derived from that existing uid.
            if (this.platform == 0) {

                // An empty rank keeps the previous value, which starts as "0".
                if (!TextUtils.isEmpty(userRank)) {
                    this.userRank = userRank;
                }

                this.uname = this.formatName(this.siteSettingId);
                if (!this.paramsValid) {
                    return 402;
                }

                // buildUid checks the uid again and can clear uidValid when it is longer than 60
                // minus the prefix length.
                this.uid = this.buildUid(this.siteId, sdkuid, this.clientId);
                if (!this.uidValid) {
                    return 401;
                }

                // shortUid is the raw uid from the caller or the restored record, and is blank for
                // anonymous users.
                if (sdkuid != null && sdkuid.trim().length() != 0) {
                    this.shortUid = sdkuid;
                } else {
                    this.shortUid = "";
                }
            }

            // suid removes the site prefix again; for an anonymous user it is the client-id part.
            this.suid = this.extractUid(this.uid);
            // The level is clamped a second time because a level restored from preferences never
            // passed the first check. For example, a stored level of 9 makes levelValid false and
            // the method returns 403.
            this.mode = this.toModeString(level);
            this.userLevel = this.clampLevel(level);
            if (!this.levelValid) {
                return 403;
            } else {
                Logger2.debug("参数，_suid=" + this.suid + ",_uid=" + this.uid + ",_shortuid=" + this.shortUid);
                (new PrefsHelper(this.context, this.getConfig().get("xn_spname"))).putString("uid", getInstance().uid);
                // The database file is named by uid, so this call must come after the uid has been
                // derived.
                this.initDatabase((String) null);
                // Push setup receives the final siteId, uid and serverUrl fields.
                XPushConfig.init(this.context, siteId, uid, serverUrl);
                JSONObject basicinfojson = new JSONObject();

                try {
                    basicinfojson.put("siteid", getInstance().siteId);
                    basicinfojson.put("appkey", getInstance().appKey);
                    basicinfojson.put("model", getInstance().platform);
                    basicinfojson.put("servertype", getInstance().serverType);
                    basicinfojson.put("uid", getInstance().uid);
                    basicinfojson.put("uname", getInstance().uname);
                    basicinfojson.put("suid", getInstance().suid);
                    basicinfojson.put("userlevel", getInstance().userLevel);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // Saves the identity snapshot through messageQueue, which initDatabase has just
                // set for this uid.
                this.messageQueue.saveBasicInfo(basicinfojson.toString());
                return 0;
            }
        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
        return 404;
    }

    /**
     * Platform 0 always uses one shared table, listMsg. Platform 1 gets a table per list id with
     * the dashes removed, for example "a-b-c" becomes "abc", and falls back to listMsg when list
     * is blank. Any other platform uses listMsg.
     */
    public String getMsgTableName(String list) {
        String msgTable;
        if (this.platform == 0) {
            msgTable = "listMsg";
        } else if (this.platform == 1) {
            if (list != null && list.trim().length() != 0) {
                msgTable = IdGenerator.removeDashes(list);
            } else {
                msgTable = "listMsg";
            }
        } else {
            msgTable = "listMsg";
        }

        return msgTable;
    }

    /**
     * The table name goes into the SQL unquoted, so it must already be a valid SQLite identifier.
     */
    public String createMsgTableSql(String msgTable) {
        String sql = "create table if not exists " + msgTable + "(id integer primary key autoincrement," + "msgid varchar(50),uid varchar(50)," + "settingid varchar(50),sessionid varchar(50)," + "msgjson varchar(200),msgtime varchar(20))";
        return sql;
    }

    /**
     * Opens or creates the database named by uid with three tables. Any open database is closed
     * first so that switching users does not keep the previous file.
     */
    public void initDatabase(String list) {
        try {
            String msgTable = this.getMsgTableName(list);
            String createMsgTable = this.createMsgTableSql(msgTable);
            String[] createSql = new String[]{createMsgTable, "create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))", "create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))"};
            String[] tableName = new String[]{"basicInfo", "chatSessionsInfo", msgTable};
            if (this.messageQueue != null) {
                DatabaseManager.getInstance().close();
            }

            // For a file that already exists, the create statements are also run directly. The
            // if-not-exists form makes them harmless for tables that are present, and an older
            // file that lacks one of them, such as a new per-list message table, still gets it.
            if (DatabaseManager.databaseExists(this.context, this.uid)) {
                this.dbConfig = new DatabaseConfig(this.context, this.uid, 1, createSql, tableName);
                this.messageQueue = new ChatDatabase(this.dbConfig);
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
                PlutoSqliteInstrumentation.execSQL(db,"create table if not exists basicInfo(id integer primary key autoincrement,basicinfojson varchar(200))");
                PlutoSqliteInstrumentation.execSQL(db,"create table if not exists chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))");
                PlutoSqliteInstrumentation.execSQL(db,createMsgTable);
            } else {
                this.dbConfig = new DatabaseConfig(this.context, this.uid, 1, createSql, tableName);
                this.messageQueue = new ChatDatabase(this.dbConfig);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Clears siteIdValid and reports 201 for a null or whitespace-only id. It never sets the flag
     * back to true, so callers must reset it first, as init does.
     */
    private boolean checkSiteId(String siteId) {
        if (siteId != null && siteId.trim().length() != 0) {
            return true;
        } else {
            this.siteIdValid = false;
            if (this.errorListener != null) {
                this.errorListener.onError(201);
            }

            return false;
        }
    }

    /**
     * Works the same way as the site check, with appKeyValid and code 202.
     */
    private boolean checkAppKey(String appKey) {
        if (appKey != null && appKey.trim().length() != 0) {
            return true;
        } else {
            this.appKeyValid = false;
            if (this.errorListener != null) {
                this.errorListener.onError(202);
            }

            return false;
        }
    }

    private Boolean isValidUid(String sdkuid) {
        boolean result = false;

        try {
            result = sdkuid.matches("[a-zA-Z0-9_@.]*");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    /**
     * The result is siteId plus the fixed separator plus sdkuid, or plus clientId when sdkuid is
     * null, blank or invalid, and is cut to 60 characters. For example, siteId "kf_1" gives a
     * 14-character prefix (4 + 10), leaving 46 characters. A 50-character uid then clears uidValid
     * but is still used and cut to 60.
     */
    private String buildUid(String siteId, String sdkuid, String clientId) {
        String _uid_out = "";
        String _uid2 = "";

        try {
            if (sdkuid != null) {
                this.uidValid = this.isValidUid(sdkuid);
            }

            // An invalid uid is dropped here, so the client id takes its place.
            if (!this.uidValid) {
                sdkuid = null;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }

            String spliter = siteId + "_ISME9754_";
            int fixlen = spliter.length();
            int guidlen = 60 - fixlen;
            if (sdkuid != null && sdkuid.length() > guidlen) {
                this.uidValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(401);
                }
            }

            if (sdkuid != null && sdkuid.trim().length() != 0) {
                _uid2 = spliter + sdkuid;
                _uid_out = _uid2;
                if (_uid2.length() > 60) {
                    _uid_out = _uid2.substring(0, 60);
                }
            } else {
                _uid2 = spliter + clientId;
                _uid_out = _uid2;
                if (_uid2.length() > 60) {
                    _uid_out = _uid2.substring(0, 60);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // If anything throws, a guest id built from two concatenated millisecond timestamps
            // replaces the uid part.
            String guid = "guest" + System.currentTimeMillis() + System.currentTimeMillis();
            _uid2 = siteId + "_ISME9754_" + guid;
            _uid_out = _uid2;
            if (_uid2.length() > 60) {
                _uid_out = _uid2.substring(0, 60);
            }
        }

        return _uid_out;
    }

    /**
     * Returns the text after the first separator; for example, "kf_1_ISME9754_u1" gives "u1". When
     * the separator is missing or sits at index 0, the uid is returned whole. Null or blank input
     * gives "".
     */
    private String extractUid(String uid) {
        String suid = null;

        try {
            if (uid != null && uid.trim().length() != 0) {
                int validuid_start_index = uid.indexOf("_ISME9754_");
                if (validuid_start_index <= 0) {
                    suid = uid;
                } else {
                    suid = uid.substring(validuid_start_index + "_ISME9754_".length());
                }
            } else {
                suid = "";
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            suid = uid;
        }

        return suid;
    }

    /**
     * Spaces become underscores and the result is cut to 32 characters; for example, "John Smith"
     * becomes "John_Smith". Null or blank input gives "".
     */
    private String formatName(String uname) {
        String _uname_out = "";

        try {
            if (uname == null || uname.trim().length() == 0) {
                return "";
            }

            _uname_out = uname.replace(" ", "_");
            if (_uname_out.length() > 32) {
                _uname_out = _uname_out.substring(0, 32);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            _uname_out = "";
        }

        return _uname_out;
    }

    /**
     * Clamps the level into 0..5. When clamping happens, it clears levelValid and reports 403. A
     * level already in range leaves the flag unchanged, so callers reset it beforehand.
     */
    private int clampLevel(int level) {
        boolean fcalled = false;

        try {
            if (level < 0) {
                level = 0;
                fcalled = true;
            }

            if (level > 5) {
                level = 5;
                fcalled = true;
            }

            // 上报错误信息
            if (fcalled) {
                this.levelValid = false;
                if (this.errorListener != null) {
                    this.errorListener.onError(403);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            level = 0;
        }

        return level;
    }

    /**
     * Maps 0 or less to "0" and 1 or more to "1"; for example, level 3 gives "1". The result is
     * both stored in mode and returned.
     */
    private String toModeString(int level) {
        try {
            if (level <= 0) {
                this.mode = "0";
            }

            if (level >= 1) {
                this.mode = "1";
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "0";
        }

        return this.mode;
    }

    /**
     * Returns the same timestamp for up to a day. The first call, or any call more than 86,400,000
     * ms after the stored time, restarts the window and sets dayFlag to "1". Calls inside the
     * window return the earlier time again, and dayFlag is never set back to "0" here.
     */
    public String refreshTimestamp() {
        try {
            long timenow = System.currentTimeMillis();
            // 首次调用，或距离上一次相隔一天以上
            if (this.lastRequestTime == 0L || timenow - this.lastRequestTime > 86400000L) {
                this.lastRequestTime = timenow;
                this.dayFlag = "1";
            }

            this.timestamp = String.valueOf(this.lastRequestTime);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return String.valueOf(System.currentTimeMillis());
        }

        return this.timestamp;
    }

    /**
     * Builds "Android_<release>_<model>", for example "Android_10_Pixel 3". A null release makes
     * the text start with "_". A result shorter than 2 characters, or any exception, gives the
     * fixed unknown-device text.
     */
    private String buildDeviceInfo() {
        String deviceInfo = "Android unkonwn device";

        try {
            deviceInfo = "";
            if (Build.VERSION.RELEASE != null) {
                deviceInfo = deviceInfo + "Android_" + Build.VERSION.RELEASE;
            }

            if (Build.MODEL != null) {
                deviceInfo = deviceInfo + "_" + Build.MODEL;
            }

            if (deviceInfo == null || deviceInfo.length() < 2) {
                deviceInfo = "Android unkonwn device";
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            deviceInfo = "Android unkonwn device";
        }

        return deviceInfo;
    }

    /**
     * Returns 1 for a connected Wi-Fi network, 2 for a connected mobile network and 0 otherwise.
     * That includes having no active network, or a null context, because the resulting exception
     * is caught.
     */
    public int getNetworkType() {
        int type = 0;

        try {
            ConnectivityManager conn_mgr = (ConnectivityManager) this.context.getSystemService("connectivity");
            NetworkInfo netInfo = conn_mgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                String typeValue = netInfo.getTypeName();
                if (typeValue.equalsIgnoreCase("WIFI")) {
                    type = 1;
                } else if (typeValue.equalsIgnoreCase("MOBILE")) {
                    type = 2;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            type = 0;
        }

        return type;
    }

    /**
     * A non-blank flashServerBase takes priority and gets the fixed script path appended, so it
     * needs a trailing slash. Otherwise the URL is read from config by server type: 0 online, 1
     * rd, 2 test. Any other type, or a missing key, gives null.
     */
    private String getFlashServer(Context ctx, int cmd) {
        String flashserverurl = null;

        try {
            if (this.flashServerBase != null && this.flashServerBase.trim().length() != 0) {
                flashserverurl = this.flashServerBase.trim() + "func/getflashserver.php";
            } else {
                Map<String, String> config = this.getConfig();
                if (config == null) {
                    return null;
                }

                if (cmd == 0) {
                    flashserverurl = config.get("xn_flashserver_url_online");
                } else if (cmd == 1) {
                    flashserverurl = config.get("xn_flashserver_url_rd");
                } else if (cmd == 2) {
                    flashserverurl = config.get("xn_flashserver_url_test");
                }

                if (flashserverurl != null) {
                    flashserverurl = flashserverurl.trim();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return flashserverurl;
    }

    /**
     * Appends the siteid, from, version and appkey query parameters to the flash server URL, and
     * returns null when no base URL is found. from is AndroidSDK for platform 0, AndroidAPP for
     * platform 1, and the text "null" for any other platform. No value is URL-encoded.
     */
    public String getServerUrl(String sellerId) {
        String url = null;

        try {
            String from = null;
            if (this.platform == 0) {
                from = "AndroidSDK";
            }

            if (this.platform == 1) {
                from = "AndroidAPP";
            }

            String baseurl = this.getFlashServer(this.context, this.serverType);
            if (baseurl != null) {
                url = baseurl + "?siteid=" + sellerId + "&from=" + from + "&version=" + this.sdkVersion + "&appkey=" + this.appKey;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            url = null;
        }

        return url;
    }

    /**
     * Looks up the cached entry for id, or for the current siteId when id is blank, and returns it
     * whatever its age.
     */
    public ServerInfo getSiteInfo(String id) {
        ServerInfo siteInfo = null;

        try {
            if (id == null || id.trim().length() == 0) {
                id = this.siteId;
            }

            siteInfo = this.siteInfoCache.get(id);
            long now = System.currentTimeMillis();
            if (siteInfo != null && siteInfo.t2dStatus != null && siteInfo.timestamp > 0L && now - siteInfo.timestamp < 900000L) {
                this.siteInfoCache.put(id, siteInfo);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            siteInfo = null;
        }

        return siteInfo;
    }

    /**
     * Fetches the server map, then stores the URL and fetch time per setting id in the
     * getflashserver preferences. It parses the map, saves the raw map, makes the result the
     * current site info and caches it by setting id. URLs shorter than 80 characters return null
     * before any request, and a blank URL or any exception also ends in null.
     */
    public ServerInfo requestSiteInfo(String sellerSettingid, String urlStr) {
        ServerInfo info = null;

        try {
            Map<String, String> response = null;
            if (urlStr != null && urlStr.trim().length() != 0) {
                Logger2.info("打开聊窗，请求服务器地址！urlStr2222=" + urlStr.toString());
                if (urlStr.toString().length() < 80) {
                    return null;
                }

                response = XmlUtil.requestMap("flashserver", urlStr, (String) null);
                if (response != null && response.toString().length() != 0) {
                    PrefsHelper mPreferences = new PrefsHelper(this.context, "getflashserver");
                    mPreferences.putString("flashserverurl" + sellerSettingid, urlStr);
                    Long tsLong = System.currentTimeMillis();
                    String ts = tsLong.toString();
                    mPreferences.putString("flashservertime" + sellerSettingid, ts);
                }
            }

            info = this.parseSiteInfo(response);
            // Tags the raw map with the setting id before it is saved.
            response.put("siteidOrSellerid", sellerSettingid);
            cn.xiaoneng.sitecfg.HttpRequester.saveSiteConfig(this.context, response);
            this.currentSiteInfo = info;
            info.updateTimestamp();
            if (info != null && info.timestamp > 0L) {
                this.siteInfoCache.put(sellerSettingid, info);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            info = null;
        }

        return info;
    }

    /**
     * Copies the response keys into ServerInfo fields, and any missing key stays null. The three
     * MQTT entries keep only their tcp address. The shared online flag is updated from the result
     * code. If something throws, the partly filled object is returned.
     */
    private ServerInfo parseSiteInfo(Map<String, String> fs) {
        ServerInfo info = new ServerInfo();

        try {
            info.result = this.parseStatus(fs.get("result"));
            info.t2dStatus = fs.get("t2dstatus");
            info.tchatGoUrl = fs.get("tchatgourl");
            info.fileServer = fs.get("fileserver");
            info.manageServer = fs.get("manageserver");
            info.trailServer = fs.get("trailserver");
            info.imMqttServer = this.extractMqttServer(fs.get("immqttserver"), "tcp");
            info.t2dMqttServer = this.extractMqttServer(fs.get("t2dmqttserver"), "tcp");
            info.tchatMqttServer = this.extractMqttServer(fs.get("tchatmqttserver"), "tcp");
            info.imServer2 = fs.get("imserver2");
            info.t2dServer2 = fs.get("t2dserver2");
            info.tchatServer2 = fs.get("tchatserver2");
            info.agentServer = fs.get("agentserver");
            info.history = fs.get("history");
            info.coopUrl = fs.get("coopurl");
            info.queryUrl = fs.get("queryurl");
            info.apiServer = fs.get("apiserver");
            this.online = this.isOnlineStatus(info.result);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return info;
    }

    private String extractMqttServer(String data, String defaultProto) {
        String mqttServer = null;

        try {
            if (data != null && data.trim().length() != 0) {
                int start1 = data.indexOf(defaultProto);
                if (start1 >= 0) {
                    int begoffset = data.substring(start1).indexOf(";");
                    if (begoffset < 0) {
                        mqttServer = data.substring(start1);
                    } else if (begoffset > 0) {
                        mqttServer = data.substring(start1).substring(0, begoffset);
                    } else {
                        mqttServer = null;
                    }
                } else {
                    mqttServer = null;
                }
            } else {
                mqttServer = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mqttServer = null;
        }

        return mqttServer;
    }

    /**
     * Status 0 or 1 counts as online; any other value, such as 2 or -1, counts as offline.
     */
    private boolean isOnlineStatus(int status) {
        boolean isOnline = false;
        if (status == 0 || status == 1) {
            isOnline = true;
        }

        return isOnline;
    }

    /**
     * A missing or non-numeric result defaults to 1, which isOnlineStatus treats as online.
     */
    private int parseStatus(String str) {
        int status = 1;

        try {
            if (str == null || str.trim().length() == 0) {
                return status;
            }

            status = Integer.parseInt(str);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            status = 1;
        }

        return status;
    }

    /**
     * Builds the requestchat query from the singleton fields. A blank from returns null, and a
     * blank shopid falls back to from. userLevel is sent both as userlevel and as type, ts is the
     * current time in ms, and no value is URL-encoded.
     */
    public String buildRequestUrl(String serverUrl, String from, String shopid) {
        String requestUrl = null;

        try {
            if (from == null || from.trim().length() == 0) {
                return null;
            }

            if (shopid == null || shopid.trim().length() == 0) {
                shopid = from;
            }

            requestUrl = serverUrl + "?query=requestchat" + "&siteid=" + (getInstance()).siteId + "&settingid=" + from + "&uids=" + shopid + "&uid=" + (getInstance()).uid + "&userlevel=" + (getInstance()).userLevel + "&usertag=" + this.userTag + "&userrank=" + (getInstance()).userRank + "&issingle=" + this.singleMode + "&cid=" + (getInstance()).clientId + "&type=" + (getInstance()).userLevel + "&ts=" + (new Date()).getTime() + "&from=AndroidSDK" + "&version=" + "2.6.6.0";
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            requestUrl = null;
        }

        return requestUrl;
    }

    /**
     * Loads the config once and reuses it while it is non-empty, so a loaded map that turns out
     * empty is loaded again on the next call. Returns null when there is no context or loading
     * throws.
     */
    public Map<String, String> getConfig() {
        try {
            if (this.configMap != null && this.configMap.size() > 0) {
                return this.configMap;
            }

            if (this.context == null) {
                return null;
            }

            this.configMap = ConfigLoader.loadConfig(this.context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        return this.configMap;
    }

    /**
     * A null or blank id returns null without looking in the map.
     */
    public BaseMessage getChatSession(String sellerOrSettingid) {
        return sellerOrSettingid != null && sellerOrSettingid.trim().length() != 0 ? this.chatSessionMap.get(sellerOrSettingid) : null;

    }

}
