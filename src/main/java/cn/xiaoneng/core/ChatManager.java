/*
 * Coordinates the chat client as a single shared object: it runs SDK start-up through
 * ChatSessionManager, keeps one ChatSession per setting id plus a current session, and builds,
 * sends and uploads text, picture, voice, video and custom messages. Network replies come back as
 * Android Handler messages, where what 10 is handled as success and 20 as failure, and each
 * handler updates sessions, local preferences or the ChatListener. initSdk must leave
 * ChatSessionManager enabled before login, startChat and trails do anything, and startChat must
 * run before the send methods, because they all read currentSession. restoreData loads persisted
 * session rows into cachedData and sets needRestore. The next startChat or send then rebuilds
 * every session from those rows before using the map.
 */
package cn.xiaoneng.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.xiaoneng.chat.ChatSession;
import cn.xiaoneng.chat.MessageQueue;
import cn.xiaoneng.http.HttpRequester;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.model.ChatGroup;
import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.CustomMessageParams;
import cn.xiaoneng.model.GreetingParams;
import cn.xiaoneng.model.LeaveMessageParams;
import cn.xiaoneng.model.PictureParams;
import cn.xiaoneng.model.TrailParams;
import cn.xiaoneng.model.VideoParams;
import cn.xiaoneng.model.VoiceParams;
import cn.xiaoneng.scheduler.ChatScheduler;
import cn.xiaoneng.util.ExecutorManager;
import cn.xiaoneng.util.HttpFetcher;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.Md5Util;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.ProgressTask;
import cn.xiaoneng.util.QueryBuilder2;
import cn.xiaoneng.util.XmlUtil;
import cn.xiaoneng.xpush.XPushConfig;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊窗管理类
 *
 */
public class ChatManager {

	/**
	 * Set to the current millisecond time on every startChat call, including calls that then fail
	 * the setting id check, and sent as the htmlsid field by sendStatistic.
	 */
	public static long lastOpenTime;

	/** 本身，实现单例模式 */
	private static ChatManager instance;

	/**
	 * Holds the last value used for a message id: either a millisecond timestamp or that timestamp
	 * bumped by one per extra call in the same millisecond, so ids from this instance keep
	 * increasing.
	 */
	private AtomicLong msgIdSeq = new AtomicLong(0); // 消息id sequence

	/** 时间戳, 查询顺序 */
	private AtomicLong trailIdSeq = new AtomicLong(0);

	/**
	 * Session chosen by the latest startChat; every send method, clearCurrentSession, goodsHandler
	 * and changeWindowStatus act on it rather than looking a session up.
	 */
	private ChatSession currentSession = null;// 当前会话
	/**
	 * Keyed by setting id: startChat and restoreSessions both put entries under the settingid,
	 * while findSessionBySetting scans the values instead of using the key.
	 */
	private Map<String, ChatSession> sessions = new HashMap<String, ChatSession>();
	/**
	 * Filled by loadAllSessionData with one map per setting id plus a "basicinfo" entry;
	 * restoreSessions removes "basicinfo" and turns every remaining entry into a ChatSession.
	 */
	Map<String, Map<String, Object>> cachedData = new HashMap<String, Map<String, Object>>();

	/** 监听回调接口对象 */
	private ChatListener listener = null;

	/**
	 * Set by restoreData and consumed once by restoreSessions, so the rebuild from cachedData
	 * happens on the first startChat or send after a restore and not again.
	 */
	private boolean needRestore = false;

	/** 留言设置服务地址 */
	private String commentUrl = null;
	/**
	 * Site id from the last initSdk call; fetchFlashServer builds its request URL from it and
	 * flashHandler uses it in the preference key for the last known server address.
	 */
	private String siteId = null;
	private long lastReset = -1;
	/** 自定义用户标记 */
	public String userTag = "";

	/**
	 * trailType 方法调用轨迹 0：打开聊天窗口，1「默认」：不是打开聊天窗口
	 */
	public int trailType = 1;

	/**
	 * Time of the last initSdk call that was let through; isDuplicateCall compares against it.
	 */
	private long lastCallTime = 0;
	/**
	 * Retry counter for the server address request: 1, 2 and 3 schedule retries after 5, 10 and 15
	 * seconds, and a success resets it to 1.
	 */
	private int retryCount = 1;
	private boolean pendingFlag = false;
	/**
	 * Trail server address; sendTrail refreshes it from the site info on each call when that info
	 * exists, strips a trailing mode suffix or replaces it with "nosend", and otherwise keeps the
	 * value left by the previous call.
	 */
	private String trailServer = null;

	/**
	 * 获取地址回调，失败时按 5,10,15s 间隔重试三次
	 */
	final Handler flashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String msgString = null;
			// The reply body is the server address text; for what 10 it is handed with siteId to
			// requestSiteInfo, and whatever that returns becomes currentSiteInfo before the
			// opening trail is sent with the stored trailType.
			switch (msg.what) {
				case 10:
					msgString = msg.obj.toString();
					Logger2.debug("初始化获取地址，urlStr=" + msgString);
					if (msgString == null || msgString.trim().length() == 0) return;
					ChatSessionManager.getInstance().currentSiteInfo =
						ChatSessionManager.getInstance().requestSiteInfo(siteId, msgString);
					openChatTrail(trailType);

					// Resetting here means a later failure cycle starts again with a 5 second
					// delay instead of going straight to the stored address.
					retryCount = 1;

					break;
				/* 网络请求失败，超过重试次数后尝试使用本地缓存的地址 */
				case 20:
					// Delay is retryCount times 5000 ms, using the value before the increment
					// below: first failure 1 → 5000 ms, second 2 → 10000 ms, third 3 → 15000 ms;
					// the fourth failure sees 4 and falls back to the address stored under
					// "flashserverurl" plus siteId.
					if (retryCount <= 3) {
						flashHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								fetchFlashServer(trailType);
								Logger2.fatal("调用initSDk方法, 请求地址失败，需要请求三次！请求时间间隔为5,10,15s");
							}
						}, retryCount * 5 * 1000);
						// Incremented after the delay is computed, so the delay of a retry depends
						// on how many failures came before it.
						retryCount++;
					}
					else {
						// 使用最后一次的地址
						String location = new PrefsHelper(ChatSessionManager.getInstance().context,
							"getflashserver").getString("flashserverurl" + siteId);
						// With a stored address, currentSiteInfo is rebuilt from it, but no
						// opening trail is sent on this path; with no stored address nothing more
						// happens and no further retry is scheduled.
						if (location != null && location.trim().length() != 0) {
							ChatSessionManager.getInstance().currentSiteInfo =
								ChatSessionManager.getInstance().requestSiteInfo(siteId, location);
							Logger2.fatal("调用initSDk方法，请求地址失败，请求次数大于3次且本地存在，则使用本地server地址");
						}
					}
					break;
			}
		}
	};

	/**
	 * 获取配置回调
	 */
	Handler settingsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Logger2.info("获取 msg.what=" + msg.what);

				// Settings are cached in the "xnmobilesettings" preferences under the setting id,
				// as the JSON with its "@settingid" tag followed by "@@" and the store time in
				// milliseconds.
				PrefsHelper settingsPref = new PrefsHelper(
					ChatSessionManager.getInstance().context, "xnmobilesettings");

				String msgString = msg.obj.toString();

				// The reply text must end in "@" plus the setting id, on both success and failure,
				// because the id is taken from after the last "@"; for "{\"autoconnect\":1}@kf_9"
				// the id is "kf_9".
				String cachedSettingId = msgString.substring(msgString.lastIndexOf("@") + 1);

				switch (msg.what) {
					case 10:
						/* 本地缓存 */
						Logger2.info("获取配置    net return: " + msgString);
						// Stores the text with a fresh timestamp, so for "{...}@kf_9" at time T
						// the entry becomes "{...}@kf_9@@T"; cached replies sent by fetchSettings
						// also pass through here and get re-stamped.
						settingsPref.putString(cachedSettingId, msgString + "@@"
							+ System.currentTimeMillis());
						break;

					/* 网络请求失败，尝试从本地读取 */
					default:
						// On failure the cached entry for the id is used, with its "@@time" tail
						// cut off; when no entry exists msgString keeps the failure text, which
						// normally fails the JSON check below.
						String strt = settingsPref.getStringOrDefault(cachedSettingId, "");
						if (strt.contains("@@")) {
							msgString = strt.substring(0, strt.lastIndexOf("@@"));
						}
				}
				ChatSession session = getSession(cachedSettingId);
				// Only text that starts with "{" is parsed as settings; anything else asks the
				// session to connect with request code 222.
				if (msgString != null && msgString.trim().startsWith("{")) {
					// Removes the "@settingid" tag so only the JSON part is parsed.
					String setjson = msgString.substring(0, msgString.lastIndexOf("@"));
					Logger2.info("获取" + cachedSettingId + "配置    settingsjson: " + setjson);
					JSONObject obj = new JSONObject(setjson);

					// 0：非自动连接 1：自动连接
					session.chatMode = obj.optInt("autoconnect", 0);
					// queueMode defaults to 1 and pendingText to null; sendGreetingIfNeeded reads
					// both to decide whether to show a greeting.
					session.queueMode = obj.optInt("ifopen_greet", 1);
					session.pendingText = obj.optString("greet_detail", null);

					// Autoconnect value 1 makes the session start connecting right away with
					// request code 111; the default of 0 leaves it waiting.
					if (session.chatMode == 1) {
						session.startToRequest(111);
					}

					// Location 1 marks the greeting as coming from a settings load; the value is
					// only written to the log.
					sendGreetingIfNeeded(session, 1);
				}
				else {
					session.startToRequest(222);
				}
			}
			catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

	};

	private String evalSessionId = null;

	/**
	 * 获取评价设置回调
	 */
	Handler evaluationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String msgString = msg.obj.toString();
			if (msgString == null || msgString.trim().length() == 0) return;

			// Taken once so the whole reply is reported for the same session id even if the field
			// changes while it is handled.
			final String sessionid = evalSessionId;
			if (sessionid == null) return;

			switch (msg.what) {
				/* 评价设置获取成功 */
				case 10:
					try {
						Logger2.info("获取评价设置   成功   msg: " + msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msgString);
						// The style and content settings are read from inside the "status" object,
						// not from the top level of the reply.
						JSONObject obj = jsonObject.optJSONObject("status");
						Logger2.info("onEvalueSettings,evaluesettings==" + jsonObject);
						String str = obj.optString("code", null);
						// Processing stops unless the status code equals "0000001"; any other
						// code, or a missing one, leaves the listener uncalled.
						if (str == null || !str.equals("0000001")) return;
						str = obj.optString("message", null);
						JSONObject commentstyle = obj.optJSONObject("commentstyle");
						int enableevaluation = commentstyle.optInt("enableevaluation", 0);
						int evaluation = commentstyle.optInt("evaluation", 0);
						int evalualbe_msgnum = commentstyle.optInt("evalualbe_msgnum", 0);
						int evalualbe_msgnum_force = commentstyle.optInt("evalualbe_msgnum_force", 0);
						JSONObject commentcontent = obj.optJSONObject("commentcontent");
						int required = commentcontent.optInt("required", 1);
						int progress = commentcontent.optInt("progress", 0);
						int commentcontent_evaluation = commentcontent.optInt("evaluation", 0);
						String proposal = commentcontent.optString("proposal", "");

						if (listener == null) return;
						Logger2.info("获取评价设置   处理成功");
						// The nine values are passed in a fixed order that differs from the order
						// they are read in; defaults of 0, or 1 for required, stand in for missing
						// keys.
						listener.onGoodsMessage(sessionid, required, enableevaluation, proposal,//
							commentcontent_evaluation, progress,//
							evalualbe_msgnum_force, evalualbe_msgnum, evaluation);
					}
					catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				/* 获取评价设置失败 */
				case 20:
					Logger2.error("获取评价设置   失败   msg: " + msg.obj.toString());
					return;
			}
		}
	};

	private String leaveSessionId = null;

	/**
	 * 获取留言设置 回调
	 */
	Handler leaveWordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String msgString = msg.obj.toString();
			if (msgString == null || msgString.trim().length() == 0) return;

			// Set by fetchLeaveWordSettings just before the request, so a reply is reported for
			// the setting id of the most recent request.
			final String sessionid = leaveSessionId;
			if (sessionid == null) return;

			switch (msg.what) {
				/* 留言设置获取成功 */
				case 10:
					try {
						Logger2.info("获取留言设置  成功  msg: " + msg.obj.toString());

						JSONObject obj = new JSONObject(msgString).optJSONObject("status");
						String str = obj.optString("code", null);
						// Same success check as the evaluation reply: only the "0000001" code lets
						// the data be read.
						if (str == null || !str.equals("0000001")) return;
						str = obj.optString("message", null);
						JSONObject data = obj.optJSONObject("data");
						int isopen = data.optInt("isopen", 1);
						String leavewords = null;
						// A non-empty extra value on ChatSessionManager replaces the leave words
						// sent by the server.
						if (ChatSessionManager.getInstance() != null
								&& TextUtils.isEmpty(ChatSessionManager.getInstance().extra)) {
							leavewords = data.optString("leavewords", null);
						}
						else {
							leavewords = ChatSessionManager.getInstance().extra;
						}

						int isannounce = data.optInt("isannounce", 1);

						// The listener is called twice on success: first here with a null field
						// list, then again below with the parsed list.
						if (listener != null) {
							Logger2.info("留言设置 处理成功    留言功能不可用");
							listener.onMessageList(sessionid, isopen, leavewords, isannounce,
								null);
						}

						JSONArray lwsetting = data.optJSONArray("lwsetting");

						ChatGroup leavewordSetting;
						List<ChatGroup> leavewordSettings = new ArrayList<ChatGroup>();
						// Each non-null entry of "lwsetting" becomes a ChatGroup with title,
						// required and show, the last two defaulting to 0; null entries are
						// skipped and an absent array gives an empty list.
						if (lwsetting != null && lwsetting.length() != 0) {
							for (int i = 0; i < lwsetting.length(); i++) {
								JSONObject setting = lwsetting.optJSONObject(i);
								if (setting != null) {
									Logger2.info("留言设置 setting=" + setting.toString());
									leavewordSetting = new ChatGroup();
									leavewordSetting.title = setting.optString("title", null);
									leavewordSetting.required = setting.optInt("required", 0);
									leavewordSetting.show = setting.optInt("show", 0);
									leavewordSettings.add(leavewordSetting);
								}
							}
						}
						if (listener == null) return;
						Logger2.info("留言设置 处理成功");
						listener.onMessageList(sessionid, isopen, leavewords, isannounce,
							leavewordSettings);
						return;
					}
					catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					return;
				/* 获取留言设置失败 */
				case 20:
					Logger2.info("获取留言设置  失败");
					return;
			}
		}
	};

	private String goodsSettingId = null;

	/** 获取商品详情回调 */
	Handler goodsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final String msgString = msg.obj.toString();
			Logger2.info("获取商品详情   成功 222  msg" + msg.obj.toString());
			if (msgString == null || msgString.trim().length() == 0) return;

			// The reply is applied to the current session, not to the session for goodsSettingId,
			// while the listener is told goodsSettingId.
			ChatSession session = currentSession;
			if (session == null) return;

			switch (msg.what) {
				/* 商品详情获取成功 */
				case 10:
					// The reply text is kept as sessionToken, so fetchGoodsDetail can hand it back
					// later without a new request unless clearToken is set.
					session.reconnectPending = false;
					session.sessionToken = msgString;
					if (listener != null) listener.onTransfer(goodsSettingId, msgString);
					Logger2.info("获取商品详情   成功   msg" + msg.obj.toString());
					return;
				/* 获取商品详情失败 */
				case 20:
					Logger2.error("获取商品详情   失败   msg" + msg.obj.toString());
					// A failure marks the session for a later retry and reports null for both
					// values so the listener can tell it apart from a success.
					session.reconnectPending = true;
					if (listener != null) listener.onTransfer(null, null);
					return;
			}
		}
	};

	/** 发送统计信息回调 */
	private Handler statHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Statistic replies are received but neither outcome changes any state.
			switch (msg.what) {
				case 10:
					break;
				case 20:
					break;
			}
		}
	};

	/**
	 * 当前聊窗状态，-1：初始值
	 */
	int chatWindowStatus = -1;

	/**
	 * 用户轨迹回调
	 */
	Handler trailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trail replies are only logged; a failed trail post changes no state.
			Logger2.debug("用户轨迹 old  returnStr=" + msg.obj.toString());
		}
	};

	private ChatManager() {
	}

	/**
	 * 返回实例
	 *
	 * @return
	 */
	public static ChatManager getInstance() {
		// Creates the single instance on first call; every later call returns the same object, so
		// all sessions, handlers and counters here are shared by every caller.
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/**
	 * 生成下一新消息id, 以增量方式
	 *
	 * @return
	 */
	private String generateMsgId() {
		// For a clock reading greater than the stored value the reading is used; otherwise the
		// stored value is bumped by one, e.g. two calls in millisecond 1000 give 1000 and then
		// 1001.
		long cacheTimeLong = System.currentTimeMillis();
		if (cacheTimeLong > msgIdSeq.get())
			msgIdSeq.set(cacheTimeLong);
		else
			msgIdSeq.incrementAndGet();
		String msgId = null;
		// Platform 0 adds the suffix "as" and platform 1 adds "ac"; for any other platform value
		// the id stays null.
		if (ChatSessionManager.getInstance().platform == 0)
			msgId = msgIdSeq.toString() + "as";
		else if (ChatSessionManager.getInstance().platform == 1) msgId = msgIdSeq.toString()
				+ "ac";
		return msgId;
	}

	/**
	 * 生成下一消息时间, 以增量方式
	 *
	 * @return
	 */
	private long generateTrailId() {
		// Same monotonic rule as message ids: calls at 1000, 1000 and 999 give 1000, 1001 and
		// 1002.
		long cacheTimeLong = System.currentTimeMillis();
		if (cacheTimeLong > trailIdSeq.get())
			trailIdSeq.set(cacheTimeLong);
		else
			trailIdSeq.incrementAndGet();
		// ChatSessionManager.timeOffset is added only to the returned value and not stored, so
		// with an offset of 50 the sequence value 1000 is returned as 1050.
		return trailIdSeq.get() + ChatSessionManager.getInstance().timeOffset;
	}

	/**
	 * 初始化SDK
	 *
	 * @param context   上下文
	 * @param siteid    siteid
	 * @param sdkKey    sdkkey
	 * @param sdkType   为1时只做初始化，不登录
	 * @param platform  服务类型
	 * @param trailType 轨迹类型，0：打开聊窗，其它：开启APP
	 * @return
	 */
	public int initSdk(Context context, String siteid, String sdkKey, int sdkType, int platform,
					   int trailType) {
		try {
			// A second call less than a second after an accepted one returns 0 and does nothing,
			// so a caller cannot tell a skipped start-up from a finished one.
			if (isDuplicateCall()) return 0;

			Logger2.debug("调用initSDk方法  传入参数  siteid: " + siteid + " sdkkey: " + sdkKey
				+ " serverType: " + platform);

			// Kept disabled while start-up runs, so the methods here that check enabled refuse to
			// work until the steps below succeed.
			ChatSessionManager.getInstance().enabled = false;

			ChatSessionManager.getInstance().context = context;
			this.siteId = siteid;
			// A non-zero result from ChatSessionManager.init is returned as it is and start-up
			// stops.
			int ret = ChatSessionManager.getInstance().init(siteid, sdkKey, sdkType, platform);

			if (ret != 0) {
				ChatSessionManager.getInstance().enabled = false;
				return ret;
			}

			// sdkType 1 only initialises: enabled is set, but no anonymous login, site info lookup
			// or trail takes place.
			if (sdkType == 1) {
				ChatSessionManager.getInstance().enabled = true;
				return 0;
			}

			// Logs in with a null user id, so trails and settings can be sent before the app logs
			// a real user in.
			ret = ChatSessionManager.getInstance().login(null, null, 0, null, "");
			if (ret != 0) {
				ChatSessionManager.getInstance().enabled = false;
				return ret;
			}

			// dayFlag is sent as the "log" field of every trail.
			ChatSessionManager.getInstance().dayFlag = "1";
			ChatSessionManager.getInstance().currentSiteInfo =
				ChatSessionManager.getInstance().getSiteInfo(siteid);
			ChatSessionManager.getInstance().enabled = true;

			// 本地没有地址，重新从网络获取
			if (ChatSessionManager.getInstance().currentSiteInfo == null) {
				fetchFlashServer(trailType);
				return 0;
			}

			openChatTrail(trailType);
			return 0;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Any exception during start-up is reported as code 203 without calling the listener.
			return 203;
		}
	}

	public void fetchFlashServer(int type) {
		try {
			// Stored on the instance so flashHandler and its delayed retries send the same trail
			// type as the call that started the request.
			this.trailType = type;

			// A network type of 0 sends no request, so no success, failure or retry follows;
			// exceptions are dropped without logging.
			if (ChatSessionManager.getInstance().getNetworkType() != 0) {
				Logger2.debug("调用initSDk方法,getFlashServerURL="
					+ ChatSessionManager.getInstance().getServerUrl(siteId));
				// 异步请求网络，结果交给 flashHandler 处理
				HttpRequester.getInstance().get(
					ChatSessionManager.getInstance().getServerUrl(siteId), flashHandler);
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * 判断调用接口时间是否小于1000ms
	 *
	 * @return
	 */
	private boolean isDuplicateCall() {

		long now = System.currentTimeMillis();
		// With lastCallTime 5000, a call at 5600 is a duplicate and lastCallTime stays 5000, so a
		// call at 6000 is accepted again.
		if (now - lastCallTime < 1000) return true;

		lastCallTime = now;

		return false;
	}

	/**
	 * app退出时执行方法
	 *
	 * @return
	 */
	public int closeApp() {
		try {
			// Code 801 is both passed to the listener and returned when the SDK was never enabled.
			if (!ChatSessionManager.getInstance().enabled) {
				if (listener != null) listener.onError(801);
				return 801;
			}

			// 关闭会话
			stopAllSessions();

			// 推送轨迹
			sendTrailAction("关闭APP", new String[0]);

			// Removes the stored session rows, so a later restoreData finds nothing to rebuild.
			ChatSessionManager.getInstance().messageQueue.clearChatSessionInfo();

			// 设置无效
			ChatSessionManager.getInstance().enabled = false;
			return 0;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 801;
		}
	}

	/**
	 * 设置监听回调接口
	 *
	 * @param listener
	 */
	public void setListener(ChatListener listener) {
		// A null listener is ignored and the previous one is kept; a non-null one is also handed
		// to XPushConfig so push events reach the same object.
		if (listener == null) return;
		this.listener = listener;
		XPushConfig.setListener(this.listener);
	}

	/**
	 * 用户登录
	 *
	 * @param uid
	 * @return
	 */
	public int login(String uid, String uname, int userlevel, String vipLevel, String... eLevel) {
		// The final flag true marks this as a login, which selects error code 404 instead of 501
		// on failure.
		return doLogin(uid, uname, userlevel, true, vipLevel, eLevel);
	}

	/**
	 * 用户注销
	 *
	 * @return
	 */
	public int logout() {
		Logger2.debug("调用logout方法");
		// Without a context no stored user info is touched, but the anonymous login below still
		// runs.
		if (ChatSessionManager.getInstance().context != null) {
			PrefsHelper userinfo1 = new PrefsHelper(ChatSessionManager.getInstance().context,
				"xnuidinfo");

			if (userinfo1 != null) {
				// Stored user info is a JSON object keyed by site id; only the current site's
				// entry is set to "", and other sites' entries are kept.
				String _userinfo = userinfo1.getString("uidinfo");
				try {
					JSONObject obj = null;
					if (_userinfo != null && _userinfo.trim().length() != 0) {
						obj = new JSONObject(_userinfo);
					}
					else {
						obj = new JSONObject();
					}
					if (ChatSessionManager.getInstance().siteId != null) {
						obj.put(ChatSessionManager.getInstance().siteId, "");
					}

					userinfo1.putString("uidinfo", obj.toString());
				}
				catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}

		// Logs back in with a null user id, so after logout the SDK keeps running as an anonymous
		// visitor.
		return doLogin(null, null, 0, false, "", new String[0]);
	}

	/**
	 * 用户登录
	 *
	 * @param uid       用户id
	 * @param uname     用户名
	 * @param userlevel 用户等级
	 * @return
	 */
	private int doLogin(String uid, String uname, int userlevel, boolean islogin, String vipLevel,
						String... eLevel) {
		// 501 is the error code for the logout path; the login path replaces it with 404 both here
		// and in the catch below.
		int errorcode = 501;
		try {
			Logger2.debug("调用login方法   传入参数   userid :" + uid + " username: " + uname
				+ " userlevel: " + userlevel);

			if (!ChatSessionManager.getInstance().enabled) {
				if (listener != null) listener.onError(islogin ? 404 : errorcode);
				Logger2.fatal("调用login方法  失败: 未初始化");
				return islogin ? 404 : errorcode;
			}

			Logger2.debug("调用login方法  清理上一uid会话资源");

			// Sessions of the previous user are destroyed before the new login, which also stops
			// the scheduler.
			destroyAllSessions(islogin);

			// A non-zero result is returned without calling the listener; the log text treats it
			// as a parameter error.
			int ret = ChatSessionManager.getInstance().login(uid, uname, userlevel, listener,
				vipLevel, eLevel);
			// 参数检查错误
			if (ret != 0) {
				Logger2.fatal("调用login方法  失败: 传入参数错误");
				return ret;
			}

			// 消息调度
			ChatScheduler.getInstance().start();

			Logger2.debug("调用login方法  成功: 发送登录账号轨迹");
			// 用户登录轨迹
			int n = sendTrailAction("登录账号"
					+ ChatSessionManager.getInstance().uid, eLevel);
			// Marked connected only after the trail was handed off, whatever code the trail
			// returned.
			ChatSessionManager.getInstance().connected = true;
			return n;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			if (islogin) {
				errorcode = 404;
			}
			if (listener != null) listener.onError(errorcode);
			return errorcode;
		}
	}

	/**
	 * 保存管理服务地址并发送打开聊窗或开启APP轨迹
	 *
	 * @return
	 */
	private int openChatTrail(int type) {
		try {
			// Stores the manage server of currentSiteInfo in the preferences named by the
			// "xn_spname" setting; a null currentSiteInfo throws here and the method returns 0
			// without sending a trail.
			PrefsHelper prefsHelper = new PrefsHelper(ChatSessionManager.getInstance().context,
				ChatSessionManager.getInstance().getConfig().get("xn_spname"));
			prefsHelper.putString("manageserver",
				ChatSessionManager.getInstance().currentSiteInfo.manageServer);
			Logger2.debug("用户轨迹", "_manageserver="
					+ ChatSessionManager.getInstance().currentSiteInfo.manageServer + ",trailtype="
					+ type);

			int ret;

			// Type 0 sends the "打开聊窗" trail; any other value sends "开启APP".
			if (type == 0) {
				ret = sendTrailAction("打开聊窗", new String[0]);
			}
			else {
				ret = sendTrailAction("开启APP", new String[0]);
			}

			// 消息调度
			ChatScheduler.getInstance().start();
			return ret;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 0;
		}
	}

	public void destroyAllSessions(boolean islogin) {
		try {
			Logger2.info("调用了销毁所有会话方法");
			// Does nothing while the SDK is disabled or when the map is empty, and in that case
			// the scheduler is not stopped either.
			if (!ChatSessionManager.getInstance().enabled) return;

			if (sessions == null || sessions.size() == 0) return;

			for (ChatSession mgsession : sessions.values()) {
				// Each session is destroyed with the login flag before the map and the stored
				// session rows are cleared, so no session remains reachable by setting id.
				mgsession.destroy(islogin);
			}

			Logger2.info("清除会话", "login or logout destroyAllChatSessions");
			sessions.clear();
			ChatSessionManager.getInstance().messageQueue.clearChatSessionInfo();

			// 停调度
			ChatScheduler.getInstance().stop();
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 停止所有会话
	 */
	public void stopAllSessions() {
		try {
			Logger2.info("调用了销毁所有会话方法");
			if (!ChatSessionManager.getInstance().enabled) return;
			if (sessions == null || sessions.size() == 0) return;
			for (ChatSession mgsession : sessions.values()) {
				// Unlike destroyAllSessions, sessions stay in the map and the scheduler keeps
				// running; only destroyKeepPush is called on each session.
				mgsession.destroyKeepPush();
			}
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 根据客服id查找会话
	 */
	private ChatSession findSessionBySetting(String settingId) {
		// Scans every session and returns the first whose hasUser accepts the given id; a null or
		// blank id finds nothing.
		try {
			if (sessions == null) return null;

			if (settingId == null || settingId.trim().length() == 0) return null;

			for (ChatSession mgsession : sessions.values()) {
				if (mgsession == null) continue;
				if (mgsession.hasUser(settingId)) return mgsession;
			}

			return null;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	private ChatSession findSession(String sessionId, String settingId, String param) {
		try {
			if (sessions == null) return null;

			// 客服id优先
			if (!TextUtils.isEmpty(settingId)) {
				return findSessionBySetting(settingId);
			}
			else {
				return getSession(sessionId);
			}
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}

	}

	/**
	 * 根据settingid获取会话
	 *
	 * @return
	 */
	public ChatSession getSession(String chatSession) {
		try {
			// A null or blank key returns null without touching the map.
			if (sessions != null && chatSession != null && chatSession.trim().length() != 0) {
				return (sessions.get(chatSession));
			}
			return null;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}

	}

	/**
	 * 根据恢复的数据重建所有会话
	 */
	private void restoreSessions() {
		// Runs only once after restoreData; needRestore is cleared first so the rebuild is not
		// repeated on later calls.
		if (needRestore) {

			Logger2.info("调用重建所有会话方法");
			needRestore = false;
			// Removing "basicinfo" leaves only per-session entries, each built by
			// loadAllSessionData from one stored row.
			cachedData.remove("basicinfo");

			Logger2.info("清除会话", "reCreatAllChatSession restoryOndestory");
			// Existing sessions are discarded without being destroyed, so the restored rows fully
			// replace them.
			sessions.clear();

			for (Map<String, Object> data : cachedData.values()) {
				String chatsession = (String) data.get("chatsessionid");
				String settingid = (String) data.get("settingid");
				String settingname = (String) data.get("settingname");
				String kfuid = (String) data.get("kfuid");
				String kfname = (String) data.get("kfname");

				// The second argument true marks the session as restored, and the ids and names
				// come from the stored row; the empty last argument means no message is queued to
				// send.
				ChatSession session = new ChatSession(this, true, chatsession, listener, settingid,
					settingname, kfuid, kfname, "");

				if (sessions == null) {
					sessions = new HashMap<String, ChatSession>();
				}
				sessions.put(settingid, session);
			}

			Logger2.info("调用重建所有会话方法  成功");
		}
	}

	/**
	 * 开启会话
	 *
	 * @param settingid   会话配置id
	 * @param settingname 会话配置名
	 * @param kfid        客服id
	 * @param kfname      客服名
	 * @param chatParams  聊窗初始化参数
	 * @return 会话id
	 */
	public String startChat(String settingid, String settingname, String kfid, String kfname,
							ChatParams chatParams) {
		try {
			// Returns a sentinel text instead of a session id when the SDK is disabled, so callers
			// must compare against "initsdkfailed" and "settingiderror".
			if (!ChatSessionManager.getInstance().enabled) return "initsdkfailed";

			// Null kfid and kfname become "", which makes findSession fall back to looking up by
			// settingid.
			kfid = (kfid == null) ? "" : kfid;
			kfname = (kfname == null) ? "" : kfname;

			Logger2.debug("开启聊窗  参数　　settingid: " + settingid + " settingname: " + settingname + " kfid: " + kfid + " kfname: " + kfname);
			ChatSession session;
			lastOpenTime = System.currentTimeMillis();
			// A blank setting id reports 602 to the listener and creates no session.
			if (settingid == null || settingid.trim().length() == 0) {
				if (listener != null) listener.onError(602);
				Logger2.fatal("开启聊窗    失败  : settingid 为空");
				return "settingiderror";
			}

			// 重建会话需要在获取会话前执行
			restoreSessions();

			// 查找会话
			session = findSession(settingid, kfid, null);

			// 没有原有的会话, 则创建一个并获取配置
			if (session == null) {
				// chatParams must be non-null here and below, because its sendMsg is read without
				// a check.
				session = new ChatSession(this, false, null, //
					listener, settingid, settingname, kfid, kfname,//
					chatParams.sendMsg);
				if (sessions == null) {
					sessions = new HashMap<String, ChatSession>();
				}
				sessions.put(settingid, session);
				// Only a new session fetches settings; settingsHandler then applies autoconnect
				// and the greeting to the session stored under this id.
				fetchSettings(settingid);
			}

			if (sessions == null) {
				sessions = new HashMap<String, ChatSession>();
			}

			// Also stores a session found by kfid under this settingid, so it can be looked up by
			// either afterwards.
			sessions.put(settingid, session);

			session.pendingAlert = chatParams.sendMsg;

			Logger2.debug("主动发消息，02，chatParamsBody.sendMsg000=" + chatParams.sendMsg + ";currentChatWindowStatus="
				+ chatWindowStatus);
			if (chatWindowStatus != 5) {
				session.pendingAlert = chatParams.sendMsg;
				Logger2.debug("主动发消息，03，chatParamsBody.sendMsg000=" + session.pendingAlert);
			}

			// 本次调用设置为当前会话
			currentSession = session;

			String chatsessionid = session.getSessionKey();

			// 如果发现已停止，则需要主动唤醒
			if (session.isStopped() && !ChatSessionManager.getInstance().hasPendingUpload) {
				session.startToRequest(3);
			}

			// 保存当前会话id
			PrefsHelper prefsHelper0 = new PrefsHelper(ChatSessionManager.getInstance().context,
				ChatSessionManager.getInstance().getConfig().get("xn_spname"));
			// The key saved here is read back by restoreData as currentChatSessionid.
			prefsHelper0.putString("currentChatSessionid", chatsessionid);

			// Platform 1 sets up the local database for this setting id before the session row is
			// saved.
			if (ChatSessionManager.getInstance().platform == 1) {
				ChatSessionManager.getInstance().initDatabase(settingid);
			}
			// 保存会话数据
			saveSessionInfo(chatsessionid, settingid, settingname, kfid, kfname, chatParams);

			// The chat key taken from the setting id is passed as the site id part of the signed
			// leave-word request.
			fetchLeaveWordSettings(settingid, XmlUtil.extractChatKey(settingid));

			Logger2.debug("开启聊窗       chatsessionid:" + chatsessionid);
			return chatsessionid;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 若会话已停止则重新请求连接
	 *
	 * @param settingId 会话配置id
	 */
	public void startChatSession(String settingId) {
		try {
			ChatSession chatsession = getSession(settingId);
			Logger2.debug("startChatSession，chatsession00=" + chatsession);
			// Request code 9 is only sent for a stopped session; a running session is left as it
			// is.
			if (chatsession.isStopped()) {
				Logger2.info("startChatSession，chatsession01=" + chatsession);
				chatsession.startToRequest(9);
			}
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 清除当前会话
	 */
	public void clearCurrentSession() {
		try {
			if (!ChatSessionManager.getInstance().enabled) return;

			ChatSession session = currentSession;

			if (session == null) return;

			// Marks the object so that, because currentSession still points at it, a later
			// changeWindowStatus(1) sends the greeting again.
			session.cleared = true;
			ChatSessionManager.getInstance().messageQueue.deleteChatSessionInfo(session.getSettingId());
			session.destroyKeepPush();
			Logger2.info("清除会话     settingid: ", session.getSettingId());

			// connected is set to true here, the same value doLogin sets after a login.
			ChatSessionManager.getInstance().connected = true;

			// Only the map entry is removed; currentSession keeps the object, so the send methods
			// keep using it.
			sessions.remove(session.getSettingId());//删除会话
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 清除指定会话
	 */
	public void clearSession(String settingId) {
		try {
			if (!ChatSessionManager.getInstance().enabled) {
				return;
			}

			ChatSession session = getSession(settingId);

			if (session == null) {
				return;
			}
			// Same steps as clearCurrentSession, but currentSession is not changed even when it is
			// this session.
			session.cleared = true;
			ChatSessionManager.getInstance().messageQueue.deleteChatSessionInfo(session.getSettingId());
			session.destroyKeepPush();
			Logger2.info("清除会话     settingid: ", session.getSettingId());

			ChatSessionManager.getInstance().connected = true;

			sessions.remove(session.getSettingId());//删除会话
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 处理消息发送
	 *
	 * @param session 将要处理的会话
	 * @param msg     将要发送的消息
	 * @return
	 */
	private int sendToSession(ChatSession session, BaseMessage msg) {
		try {
			// Sessions restored from stored data are rebuilt before the send, so messages never go
			// to a map still waiting for restoreSessions.
			restoreSessions();

			if (session == null) {
				Logger2.error("sendMessage,chatsession = null");
				// Returns 1 only when the message was handed to a session; a null session or an
				// exception gives 0.
				return 0;
			}

			session.sendMessage(msg);

			return 1;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * 处理消息发送，未上传的图片、语音、文件、视频消息会先上传
	 *
	 * @param message 消息对象
	 * @return
	 */
	public int sendMessage(BaseMessage message) {
		if (message == null) return 0;
		try {
			ChatSession session = currentSession;
			// A null currentSession throws here and the catch below only logs it; the method
			// returns 0 in every case.
			session.fillMessageHeader(message);

			sendToSession(session, message);

			// Types 8, 2, 6 and 4 are video, picture, voice and file, as the casts below show;
			// these may need an upload after the message is queued.
			if (message.msgType == 8 || //
				message.msgType == 2 || //
				message.msgType == 6 || //
				message.msgType == 4 //
			) {

				String filepath = null;
				boolean isVideo = false;
				if (message.msgType == 2)
					filepath = ((PictureMessage) message).pictureThumbUrl;
				else if (message.msgType == 6)
					filepath = ((VoiceMessage) message).voiceUrl;
				else if (message.msgType == 4)
					filepath = ((FileMessage) message).fileUrl;
				else if (message.msgType == 8) {
					filepath = ((VideoMessage) message).videoUrl;
					isVideo = true;
				}

				// 尚未上传
				if (filepath == null) {
					sendWithUpload(session.getSender(), message, isVideo);
				}

			}

		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return 0;
	}

	/**
	 * 发送文本消息
	 *
	 * @param hello 包含字体字号样式的文本
	 * @return
	 */
	public int sendGreeting(GreetingParams hello) {
		if (hello == null) return 0;

		try {
			ChatSession session = currentSession;

			TextMessage message = new TextMessage();
			// The time comes from the trail sequence, so it includes
			// ChatSessionManager.timeOffset, and the id from the message sequence.
			message.time = generateTrailId();
			message.msgId = generateMsgId();

			message.fontSize = hello.fontSize;
			message.color = hello.color;
			message.italic = hello.italic;
			message.bold = hello.bold;
			message.underline = hello.underline;
			message.resId = hello.resId;
			message.isTemporary = hello.isTemporary;
			message.text = hello.text;

			message.isSpecial = hello.isSpecial;
			// A special message takes type 533; otherwise it is type 1, and only hello.type values
			// 101, 102 and 103 are copied into status.
			if (message.isSpecial) {
				message.msgType = 533;
			}
			else {
				message.msgType = 1;
				if (hello.type == 101) {
					message.status = 101;
				}
				else if (hello.type == 102) {
					message.status = 102;
				}
				else if (hello.type == 103) {
					message.status = 103;
				}
			}
			// The header is filled before the temporary overrides below, so those overrides are
			// not overwritten by it.
			if (session != null) session.fillMessageHeader(message);
			// 临时消息以系统身份显示
			if (message.isTemporary) {
				// Temporary messages use a fixed system sender id built from the site id, with
				// status 1000 and the sending, loaded and evaluated flags set.
				message.senderId = ChatSessionManager.getInstance().siteId + "_ISME9754_T2D_SYSTEM";
				message.userName = "";
				message.isSending = true;
				message.isLoaded = true;
				message.isEvaluated = true;
				message.status = 1000;
			}

			// With no current session nothing is sent, because sendToSession returns 0 for a null
			// session.
			sendToSession(session, message);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * 发送图片
	 *
	 * @param param 待发送图片参数
	 * @return
	 */
	public int sendPicture(PictureParams param) {
		if (param == null) return 0;
		try {
			ChatSession session = currentSession;
			String picpath = param.path;//图片路径
			PictureMessage message = new PictureMessage();
			message.time = generateTrailId();
			message.msgId = generateMsgId();

			message.msgType = 2;// 图片消息
			message.pictureLocal = picpath;//原图本地路径
			message.pictureThumbLocal = param.thumbPath;//缩略图
			message.emotion = param.emotion;
			// Name and type are cut at the last "/" and the last "."; for "/sdcard/a/b.jpg" they
			// are "b.jpg" and "jpg".
			message.pictureName = picpath.substring(picpath.lastIndexOf("/") + 1);//图片名称
			message.pictureType = picpath.substring(picpath.lastIndexOf(".") + 1);
			session.fillMessageHeader(message);

			sendToSession(session, message);

			// The upload starts right after the message is queued, and its result updates the same
			// message object.
			uploadMedia(session.getSender(), message);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * 发送语音
	 *
	 * @param param 待发送语音参数
	 * @return
	 */
	public int sendVoice(VoiceParams param) {
		if (param == null) return 0;
		try {
			ChatSession session = currentSession;
			String mp3path = param.path;//语音路径
			VoiceMessage message = new VoiceMessage();
			message.time = generateTrailId();
			message.msgId = generateMsgId();

			message.msgType = 6;// 语音消息
			message.voiceLocal = mp3path;
			message.voiceLength = param.length;

			// 解析录音文件名称和类型
			message.voiceName = mp3path.substring(mp3path.lastIndexOf("/") + 1);
			message.voiceType = mp3path.substring(mp3path.lastIndexOf(".") + 1);

			session.fillMessageHeader(message);

			sendToSession(session, message);

			uploadMedia(session.getSender(), message);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * 发送视频
	 *
	 * @param param 待发送视频参数
	 * @return
	 */
	public int sendVideo(VideoParams param) {
		if (param == null) return 0;
		try {
			ChatSession session = currentSession;
			String videopath = param.path;

			VideoMessage message = new VideoMessage();
			message.time = generateTrailId();
			message.msgId = generateMsgId();

			message.msgType = 8;
			message.videoLocal = videopath;
			message.videoLength = param.length;
			message.videoName = videopath.substring(videopath.lastIndexOf("/") + 1);
			message.videoType = videopath.substring(videopath.lastIndexOf(".") + 1);
			// The thumbnail path is stored in pictureLocal, which uploadMedia sends first, before
			// the video file.
			message.pictureLocal = param.thumbnail;
			message.text = "[视频消息]";

			session.fillMessageHeader(message);

			sendToSession(session, message);
			// Calls sendWithUpload rather than uploadMedia, which passes the same message on to
			// uploadMedia.
			sendWithUpload(session.getSender(), message, true);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * 发送自定义类型消息
	 *
	 * @param param 消息参数
	 * @return
	 */
	public int sendCustomMessage(CustomMessageParams param) {
		if (param == null) return 0;
		try {
			ChatSession session = currentSession;
			EvaluateMessage message = new EvaluateMessage();
			message.time = generateTrailId();
			message.msgId = generateMsgId();

			// Every custom message is type 5; the kind checks below only set status and copy
			// fields, so an unknown kind is sent with its status unset.
			message.msgType = 5;
			if (param.kind == 53) {
				message.status = 53;

				message.proposal = param.picUrl;
				message.score = param.cost;
				message.problemCode = param.count;
				message.goodsUrl = param.link;
				message.remarkTime = param.description;
			}
			if (param.kind == 51) {
				message.status = 51;
				// Kinds 51, 533 and 56 record the new message id in session.appId.
				session.appId = message.msgId;
			}
			if (param.kind == 533) {
				message.status = 533;
				session.appId = message.msgId;
			}
			if (param.kind == 58) {
				message.status = 58;
				message.itemParam = param.size;
				message.sellerName = param.model;

				if (param.size != null) {
					// Only the &amp;, &lt; and &gt; entities are unescaped in size, in that order.
					message.itemParam = param.size.replace("&amp;", "&").replace("&lt;", "<")
						.replace("&gt;", ">");
				}
				if (param.model == null) {
					param.model = "";
				}
				if (param.itemRemark == null) {
					param.itemRemark = "";
				}
				// itemRemark is defaulted to "" before it is copied, so the message never carries
				// a null remark for kind 58.
				message.itemRemark = param.itemRemark;
			}

			if (param.kind == 522) {
				message.status = 522;
				// For kinds 522, 660, 661 and 662 the visible and selected flags are stored in
				// isLoaded and isSending.
				message.isLoaded = param.visible;
				message.isSending = param.selected;
			}
			if (param.kind == 660) {
				message.status = 660;
				message.isLoaded = param.visible;
				message.isSending = param.selected;
			}
			if (param.kind == 662) {
				message.status = 662;
				message.isLoaded = param.visible;
				message.isSending = param.selected;
			}
			if (param.kind == 663) {
				message.status = 663;
			}
			if (param.kind == 661) {
				message.status = 661;
				message.isLoaded = param.visible;
				message.isSending = param.selected;
			}

			if (param.kind == 55) {
				message.status = 55;
				message.evaluateState = param.amount;
				message.itemId = param.title;

				message.customUrl = param.brand;
				message.remark = param.code;
			}
			if (param.kind == 57) {
				message.status = 57;
				message.evaluateId = param.sellerId;
			}
			if (param.kind == 513) {
				message.status = 513;
				message.rating = param.stock;
			}
			if (param.kind == 56) {
				message.status = 56;
				message.goodsPrice = param.state;
				message.goodsCount = param.mode;
				message.goodsLink = param.color;
				session.appId = message.msgId;
			}

			// Every kind goes through the same send path, so a null currentSession makes it return
			// 0 without sending.
			sendToSession(session, message);

		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return 0;
	}

	/**
	 * 获取配置信息，一小时内的本地缓存直接使用
	 *
	 * @param settingid 配置id
	 */
	public void fetchSettings(String settingid) {
		try {
			PrefsHelper settingsPref = new PrefsHelper(ChatSessionManager.getInstance().context,
				"xnmobilesettings");
			String locationJson = settingsPref.getString(settingid);

			// 如果有最近缓存，且不超过一小时，则采用缓存数据
			if (locationJson != null && locationJson.trim().length() != 0) {
				// Reads the store time after the last "@@"; for "{...}@kf_9@@100000" read at
				// 3000000, the age is 2900000 ms, within the one hour limit of 3600000 ms, so the
				// cached JSON is used.
				String loctimeStr = locationJson.substring(locationJson.lastIndexOf("@@") + 2);
				if (loctimeStr != null && locationJson.trim().length() != 0) {
					long loctimei = Long.parseLong(loctimeStr);
					if ((System.currentTimeMillis() - loctimei) <= 3600000L) {
						String cachedJson = locationJson.substring(0, locationJson.lastIndexOf("@@"));
						// The cached reply goes through settingsHandler as a success, which stores
						// it again with the current time, so a setting read at least once per hour
						// keeps coming from the cache.
						settingsHandler.sendMessage(settingsHandler.obtainMessage(10, cachedJson));
						return;
					}
				}
			}

			String base = ChatSessionManager.getInstance().getServerUrl(
				ChatSessionManager.getInstance().siteId);

			int pos = base.indexOf("t2d/");
			String endPoint = base.substring(0, pos + "t2d/".length()) + "/config/6/" + settingid
				+ ".json";

			// The initializing flag, which restoreData fills from isUseHttps, switches the scheme
			// to https.
			if (ChatSessionManager.getInstance().initializing && endPoint.contains("http:")) {
				endPoint = endPoint.replace("http:", "https:");
			}

			Logger2.info("获取" + settingid + "配置    url: " + endPoint);
			// The setting id is passed as a tag, and settingsHandler reads the id back from after
			// the last "@" of the reply text.
			HttpFetcher.getInstance().submitWithTag(new ProgressTask(settingsHandler), endPoint,
				settingid, settingsHandler);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 获取留言设置
	 *
	 * @param settingid 配置id
	 * @param siteid    网站id
	 */
	public void fetchLeaveWordSettings(String settingid, String siteid) {
		try {
			// Set before the platform check, so leaveWordHandler always reports the id of the most
			// recent call.
			leaveSessionId = settingid;
			if (ChatSessionManager.getInstance().platform != 0) return;

			if (ChatSessionManager.getInstance().currentSiteInfo != null)
				commentUrl = ChatSessionManager.getInstance().currentSiteInfo.coopUrl;
			if (commentUrl == null || commentUrl.trim().length() == 0) return;

			// The signature is the MD5 of the site id, the time in seconds and a fixed text; for
			// site "kf" at 1700000 s it is computed over "kf1700000" followed by that text.
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = Md5Util.md5(siteid + timestamp + "SIGN_SALT_PLACEHOLDER");
			String requestUrl = commentUrl + "/comment/getreplylist?siteid=" + siteid + "&sign="
					+ sign + "&timestamp=" + timestamp;

			Logger2.info("获取留言设置  url: " + requestUrl);

			HttpRequester.getInstance().get(requestUrl, leaveWordHandler);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 发送留言
	 *
	 * @param param 留言参数
	 */
	public void sendLeaveMessage(LeaveMessageParams param) {
		try {
			ChatSession session = currentSession;
			if (session == null) return;

			// Null page title and page URL become "" so the query does not carry null values.
			if (param.pageTitle == null) param.pageTitle = "";

			if (param.pageUrl == null) param.pageUrl = "";

			// The arguments are name and value pairs in order, ending with the source tag.
			String content = QueryBuilder2.buildQuery("msg_name", param.name, "msg_tel", param.tel,
				"msg_email", param.email, "msg_content", param.content, "charset", "UTF-8",
				"parentpagetitle", param.pageTitle, "parentpageurl", param.pageUrl, "myuid",
				ChatSessionManager.getInstance().uid, "destuid", session.getKfId(), "ntkf_t2d_sid",
				"", "source", "AndroidSDK2.6.6.0");

			// A new handler per call reports the outcome through onStatusChanged, 1 for success
			// and 0 for failure.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
						/* 留言发送成功 */
						case 10:
							Logger2.info("发送留言  成功   msg: " + msg.obj.toString());
							if (listener != null) listener.onStatusChanged(1);
							return;
						/* 留言发送失败 */
						case 20:
							Logger2.error("发送留言  失败   msg: " + msg.obj.toString());
							if (listener != null) listener.onStatusChanged(0);
							return;
					}
				}
			};

			String requestUrl = session.getServerInfo().queryUrl;
			if (requestUrl == null || requestUrl.trim().length() == 0) return;

			// The query path is added directly to queryUrl, so that URL must already end with the
			// path separator.
			requestUrl += "queryservice.php?m=Index&a=queryService&t=leaveMsg&siteid="
					+ ChatSessionManager.getInstance().siteId + "&sellerid="
					+ XmlUtil.extractChatKey(session.getSettingId()) + "&" + content
					+ "&from=AndroidSDK&version=2.6.6.0";

			Logger2.info("发送留言  url&params: " + requestUrl);

			HttpRequester.getInstance().get(requestUrl, handler);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 获取商品详情
	 *
	 * @param settingid    配置id
	 * @param url          商品详情url
	 * @param clearToken   为false且已有缓存时直接回调缓存结果
	 * @param tryReconnect 是否稍后重试
	 */
	public void fetchGoodsDetail(String settingid, String url, boolean clearToken,
								 boolean tryReconnect) {

		try {
			if (url == null || url.trim().length() == 0) return;

			ChatSession session = getSession(settingid);

			if (session == null) return;

			// A stored token is returned right away unless clearToken is set; the listener gets it
			// with the session's own setting id.
			if (!clearToken && session != null && session.sessionToken != null) {
				if (listener != null) listener.onTransfer(session.getSettingId(),
					session.sessionToken);
				return;
			}

			// The requested URL is kept on the session in visitorId.
			session.visitorId = url;

			// tryReconnect marks the session for a retry and restarts its retry counter at 0.
			if (tryReconnect) {
				session.reconnectPending = true;
				session.reconnectCounter = 0;
			}

			// Only one id is kept, so when two requests overlap, goodsHandler reports both replies
			// with the id of the later request.
			goodsSettingId = settingid;

			Logger2.info("获取商品详情    url: " + url + " settingid: " + session.getSettingId());

			HttpRequester.getInstance().get(url, goodsHandler);
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 发送统计
	 *
	 * @param actionType 统计类型
	 */
	public void sendStatistic(int actionType) {

		try {
			if (ChatSessionManager.getInstance().platform == 1) return;
			ChatSession session = currentSession;
			if (session == null) return;

			StringBuilder sbuilder = new StringBuilder();
			// The query holds the guest id, action, the startChat time as htmlsid, the session id
			// and the setting id.
			sbuilder.append("&guestid=" + ChatSessionManager.getInstance().uid + "&action="
				+ actionType + "&htmlsid=" + lastOpenTime + "&chatsession="
				+ session.getSessionInfo().sessionId + "&settingid=" + session.getSettingId());
			if (session.getServerInfo() == null) return;
			String requestUrl = session.getServerInfo().queryUrl;
			if (requestUrl == null || requestUrl.trim().length() == 0) return;
			// A setting id that contains the site id sends no sellerid; any other one sends the
			// chat key taken from the setting id as sellerid.
			if (session.getSettingId().contains(ChatSessionManager.getInstance().siteId)) {
				requestUrl = requestUrl
						+ "statistic.php?m=Count&a=collection&type=chatjs&siteid="
						+ ChatSessionManager.getInstance().siteId + sbuilder.toString()
						+ "&from=AndroidSDK&version=2.6.6.0";
			}
			else {
				requestUrl = requestUrl
						+ "statistic.php?m=Count&a=collection&type=chatjs&siteid="
						+ ChatSessionManager.getInstance().siteId + "&sellerid="
						+ XmlUtil.extractChatKey(session.getSettingId()) + sbuilder.toString()
						+ "&from=AndroidSDK&version=2.6.6.0";
			}
			Logger2.info("发送统计   参数: action: " + actionType + " url: " + requestUrl);

			// Posted with a null body; statHandler ignores the result.
			HttpRequester.getInstance().post(requestUrl, null, statHandler);
		}
		catch (Exception e) {

			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 发送用户轨迹
	 *
	 * @param ttl 触发动作
	 * @return
	 */
	public int sendTrailAction(String ttl, String... refs) {
		try {
			return sendTrailParams(ttl, "", "", "", "", "");
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			if (listener != null) listener.onError(702);
			return 702;
		}
	}

	/**
	 * 发送用户轨迹
	 *
	 * @param ttl        触发动作
	 * @param url        页面地址
	 * @param sellerId   商户id
	 * @param ref        上一访问页面
	 * @param orderId    订单ID
	 * @param orderPrice 订单价格
	 * @return
	 */
	public int sendTrailParams(String ttl, String url, String sellerId, String ref, String orderId,
							   String orderPrice) {
		TrailParams param = new TrailParams();
		param.ttl = ttl;
		param.url = url;
		param.sellerId = sellerId;
		param.ref = ref;
		param.orderId = orderId;
		param.orderPrice = orderPrice;
		return sendTrail(param);
	}

	/**
	 * 处理轨迹发送
	 */
	public int sendTrail(TrailParams param) {

		try {
			// Platform 1 sends no trails and returns 0, before the enabled check runs.
			if (ChatSessionManager.getInstance().platform == 1) return 0;

			// Codes: 702 when the SDK is disabled, 701 for null params; both are also passed to
			// the listener.
			if (!ChatSessionManager.getInstance().enabled) {
				if (listener != null) listener.onError(702);
				return 702;
			}

			if (param == null) {
				if (listener != null) listener.onError(701);
				return 701;
			}
			try {
				if (param.url != null && param.url.trim().length() != 0) {
					if (!param.url.startsWith("http://") && !param.url.startsWith("https://")) {
						param.url = "app://" + param.ttl + "/" + ChatSessionManager.getInstance().clientId
								+ "/" + System.currentTimeMillis();
					}
				}
				else {
					param.url = "app://" + param.ttl + "/" + ChatSessionManager.getInstance().clientId + "/"
							+ System.currentTimeMillis();
				}
			}
			catch (Exception e) {
				param.url = "app://" + param.ttl + "/" + ChatSessionManager.getInstance().clientId + "/"
						+ System.currentTimeMillis();

			}

			// The fixed fallback texts are sent when the Build fields cannot be read.
			String phonemodel = "未知型号";
			try {
				phonemodel = Build.MODEL;
			}
			catch (Exception ee) {
			}
			String apiversion = "未知版本";
			try {
				apiversion = Build.VERSION.RELEASE;
			}
			catch (Exception ee) {
			}

			// Built before the server address is known so the async branch below can post the same
			// query later.
			final String userinfo = QueryBuilder2.buildQuery("action", "save", "url", param.url, "siteid",
				ChatSessionManager.getInstance().siteId, "sellerid",
				param.sellerId, "uid", ChatSessionManager.getInstance().uid, "usertag", userTag,
				"uname", ChatSessionManager.getInstance().uname, "userlevel",
				String.valueOf(ChatSessionManager.getInstance().userLevel), "cid",
				ChatSessionManager.getInstance().clientId, "sid",
				ChatSessionManager.getInstance().refreshTimestamp(), "log",
				ChatSessionManager.getInstance().dayFlag,
				"orderid", param.orderId, "orderprice", param.orderPrice, "ref", param.ref, "ts",
				String.valueOf(System.currentTimeMillis()),
				"ttl", param.ttl, "imei", getImei(),
				// 手机型号
				"device", phonemodel, "isvip", String.valueOf(param.isVip), "productModel",
				phonemodel, "apiVersion", apiversion,
				// 联网方式
				"netType", String.valueOf(ChatSessionManager.getInstance().networkType),
				"ntalkerparam", param.ntalkerParam,
				"from", "AndroidSDK", "version", "2.6.6.0");

			Logger2.debug("用户轨迹 old   startAction，paramsStrToget=" + userinfo);

			Logger2.debug("userinfo.toString()======trail=" + userinfo);

			final String siteId = ChatSessionManager.getInstance().siteId;
			// Site info is read again on each call, so a trail sent after flashHandler or
			// requestSiteInfo fills the cache picks up the new trail server.
			ChatSessionManager.getInstance().currentSiteInfo =
				ChatSessionManager.getInstance().getSiteInfo(siteId);
			if (ChatSessionManager.getInstance().currentSiteInfo != null) {
				trailServer = ChatSessionManager.getInstance().currentSiteInfo.trailServer;
			}

			// 轨迹地址末尾的 ":modeN" 决定轨迹发送模式
			if (trailServer != null && trailServer.toString().contains("mode")) {
				// The mode is the last character, and the suffix from ":mode" onward is cut off;
				// "host/path:mode0" becomes "host/path" with version 0.
				String substring = trailServer.substring(trailServer.trim().length() - 1);
				int moShi = trailServer.indexOf(":mode");
				if (substring.equals("0")) {
					// 轨迹0：全部轨迹均发送
					ChatSessionManager.getInstance().version = 0;
					trailServer = trailServer.substring(0, moShi);
				}
				else if (substring.equals("1") && (param.ttl.equals("开启APP")
						|| param.ttl.equals("关闭APP")
						|| param.ttl.equals("打开聊窗") || param.ttl.contains("登录账号"))) {
					// 轨迹1：只发送开启APP、关闭APP、登录账号及打开聊窗轨迹
					ChatSessionManager.getInstance().version = 1;
					trailServer = trailServer.substring(0, moShi);
				}
				else if (substring.equals("2")) {
					// 轨迹2：全部轨迹均不发送
					ChatSessionManager.getInstance().version = 2;
					// Mode 2 sets version 2 and replaces the address with the text "nosend".
					trailServer = "nosend";
				}
				Logger2.info("轨迹地址，trailserver=" + trailServer);
			}

			// 没有轨迹地址时先获取地址再发送
			if (trailServer == null || trailServer.trim().length() == 0) {
				// With no trail server the server address is fetched first; this handler rebuilds
				// the site info and posts the trail to its trail server, with no mode suffix
				// handling.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Logger2.debug("用户轨迹", "returnStr=" + msg.obj.toString());
						switch (msg.what) {
							case 10:
								try {
									if (msg.obj.toString() == null
											|| msg.obj.toString().trim().length() == 0) return;
									ChatSessionManager.getInstance().requestSiteInfo(siteId,
										msg.obj.toString());
									ChatSessionManager.getInstance().currentSiteInfo =
										ChatSessionManager.getInstance().getSiteInfo(siteId);
									if (ChatSessionManager.getInstance().currentSiteInfo != null) {
										String url = ChatSessionManager.getInstance().currentSiteInfo.trailServer;
										if (url != null && url.trim().length() != 0) {
											HttpRequester.getInstance().post(url + "/userinfo.php?" + userinfo,
													null, trailHandler);
										}
									}
								}
								catch (Exception e) {
								}

								break;

						}
					}
				};
				String url = ChatSessionManager.getInstance().getServerUrl(siteId);
				if (url != null && url.trim().length() != 0) {
					HttpFetcher.getInstance().submit(new ProgressTask(handler), url, handler);
				}
			}

			// The post is fire-and-forget; sendTrail returns 0 before any reply, and trailHandler
			// only logs it.
			if (trailServer != null && trailServer.trim().length() != 0) {
				Logger2.info("轨迹地址3，trailserver=" + trailServer + "/userinfo.php?" + userinfo);
				HttpRequester.getInstance().post(trailServer + "/userinfo.php?" + userinfo, null,
						trailHandler);
			}
			return 0;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return 702;
		}

	}

	/**
	 * 发送消息，需要时先上传资源
	 */
	public void sendWithUpload(final MessageQueue queue, final BaseMessage basemessage,
							   boolean isVideo) {
		// isVideo is not passed on; uploadMedia picks the file by msgType, using reservedCount for
		// video.
		uploadMedia(queue, basemessage);
	}

	/**
	 * 上传消息中的本地资源，上传结果回报给消息队列
	 */
	private void uploadMedia(final MessageQueue queue, final BaseMessage basemessage) {

		/* 回调处理: 更新上传后路径 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);

				if (msg == null) return;

				try {

					// A failure whose text ends in "mp4" sets the video's reserved field to "8"
					// before the failure is reported; the cast assumes the message is a
					// VideoMessage.
					if (msg.what == 20) {

						/* 上传失败 */
						if (msg.obj != null && msg.obj.toString().endsWith("mp4")) {
							((VideoMessage) basemessage).reserved = "8";
						}
						queue.onUploadResult(false, basemessage);
						return;
					}

					// An empty reply or the text "网络异常" counts as a failed upload, even when what
					// was 10.
					if (msg.obj == null || msg.obj.toString() == null
							|| msg.obj.toString().trim().length() == 0
							|| msg.obj.toString().equals("网络异常")) {
						queue.onUploadResult(false, basemessage);
						return;
					}

					final JSONObject jsonObject = new JSONObject(msg.obj.toString());
					Logger2.debug("上传图片文件", "msg.obj.toString()=" + msg.obj.toString());

					// Each type copies its remote URLs from the reply with "&amp;" turned back
					// into "&", plus the original name and size; a missing key throws and is
					// reported as a failure.
					if (basemessage.msgType == 2) {
						//上传图片
						((PictureMessage) basemessage).pictureThumbUrl = jsonObject.getString("url")
							.replace("&amp;", "&");
						((PictureMessage) basemessage).pictureSourceUrl = jsonObject.getString("sourceurl")
							.replace("&amp;", "&");
						((PictureMessage) basemessage).pictureName = jsonObject.getString("oldfile");
						((PictureMessage) basemessage).fileSize = jsonObject.getString("size");
						Logger2.debug("上传图片文件", "((ChatPictureMsg) basemessage).picturethumb="
							+ ((PictureMessage) basemessage).pictureThumbUrl);
					}
					else if (basemessage.msgType == 6) {
						//上传语音
						((VoiceMessage) basemessage).voiceUrl = jsonObject.getString("url").replace("&amp;", "&");
						((VoiceMessage) basemessage).voiceMp3 = jsonObject.getString("mp3").replace("&amp;", "&");
						((VoiceMessage) basemessage).voiceName = jsonObject.getString("oldfile");
						((VoiceMessage) basemessage).fileSize = jsonObject.getString("size");
						((VoiceMessage) basemessage).voiceLength = jsonObject.getInt("length");
					}
					else if (basemessage.msgType == 8) {
						//上传视频
						String reservedMsg = jsonObject.getString("type");
						((VideoMessage) basemessage).reserved = reservedMsg;
						// Reply type "8" carries the video file URL, type "9" clears both remote
						// URLs, and any other type is taken as the thumbnail URL.
						if ("8".equals(reservedMsg)) {
							((VideoMessage) basemessage).videoUrl = jsonObject.getString("url").replace("&amp;", "&");
							((VideoMessage) basemessage).videoName = jsonObject.getString("oldfile");
							((VideoMessage) basemessage).fileSize = jsonObject.getString("size");
						}
						else if ("9".equals(reservedMsg)) {
							((VideoMessage) basemessage).videoUrl = null;
							((VideoMessage) basemessage).pictureUrl = null;
						}
						else {// 缩略图已上传，继续上传视频文件
							((VideoMessage) basemessage).pictureUrl = jsonObject.getString("url").replace("&amp;", "&");
							// After the thumbnail, uploadMedia runs again for the video file, and
							// the success below is also reported for the thumbnail stage.
							uploadMedia(queue, basemessage);
						}
					}
					else if (basemessage.msgType == 4) {
						//上传文件
						((FileMessage) basemessage).fileUrl = jsonObject.getString("url").replace("&amp;", "&");
						((FileMessage) basemessage).fileName = jsonObject.getString("oldfile");
						((FileMessage) basemessage).fileSize = jsonObject.getString("size");
					}

					// Success is reported after the fields are filled, so the queue sees the
					// remote URLs when it resends the message.
					queue.onUploadResult(true, basemessage);
				}
				catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					queue.onUploadResult(false, basemessage);
				}
			}

		};

		try {

			if (basemessage == null) {
				// A null message is still reported, as a failure with a null message.
				queue.onUploadResult(false, basemessage);
				return;
			}

			// 取待上传的本地文件路径
			String fileName = null;
			if (basemessage.msgType == 2) {
				fileName = ((PictureMessage) basemessage).pictureLocal;
			}
			else if (basemessage.msgType == 4) {
				fileName = ((FileMessage) basemessage).fileLocal;
			}
			else if (basemessage.msgType == 6) {
				fileName = ((VoiceMessage) basemessage).voiceLocal;
			}
			else if (basemessage.msgType == 8) {
				// 视频交替上传缩略图和视频文件
				((VideoMessage) basemessage).reservedCount++;
				if (((VideoMessage) basemessage).reservedCount % 2 == 1) {
					if (((VideoMessage) basemessage).pictureUrl != null) return; // 已经上传
					fileName = ((VideoMessage) basemessage).pictureLocal;
				}
				else if (((VideoMessage) basemessage).videoUrl == null) {
					fileName = ((VideoMessage) basemessage).videoLocal;
				}
			}

			// No local path, including an even video call whose video URL is already set, is
			// reported as a failed upload.
			if (fileName == null || fileName.trim().length() == 0) {
				queue.onUploadResult(false, basemessage);
				return;
			}

			// 判断是否上传过该本地文件，如果上传过，直接复制上传结果
			BaseMessage filterMsg = ChatSessionManager.getInstance().getChatSession(fileName);
			if (filterMsg != null) {
				copyMediaFields(basemessage, filterMsg);
				queue.onUploadResult(true, basemessage);
				return;
			}

			final File f = new File(fileName);
			// A file that is missing or empty has length 0 and fails right away.
			if (f.length() == 0) {
				queue.onUploadResult(false, basemessage);
				return;
			}

			final String settingid = queue.controller.getEncodedSettingId();

			// Without site info for the encoded setting id it returns without reporting, so the
			// queue gets no upload result.
			if (ChatSessionManager.getInstance().getSiteInfo(settingid) == null) return;
			String addr = ChatSessionManager.getInstance().getSiteInfo(settingid).fileServer;

			Map<String, File> files = new HashMap<String, File>();
			Map<String, String> paramsMap = new HashMap<String, String>();
			files.put("userfile", f);
			paramsMap.put("siteid", settingid);

			// The endpoint depends only on the file name ending: ".amr" uses the audio upload,
			// ".mp4" the video upload, and everything else, thumbnails included, the image upload.
			if (fileName.endsWith(".amr")) {
				String requestUrl = addr + "/imageupload.php?action=uploadaudio&siteid=" + settingid
						+ "&type=json";

				HttpRequester.getInstance().postFiles(requestUrl, files, handler);
			}
			else if (fileName.endsWith(".mp4")) {
				String requestUrl = addr + "/imageupload.php?action=uploadvideo&siteid=" + settingid
						+ "&type=json";

				HttpRequester.getInstance().postFiles(requestUrl, files, handler);
			}
			else {
				String requestUrl = addr + "/imageupload.php?action=uploadimage&siteid=" + settingid
						+ "&type=json";

				HttpRequester.getInstance().postFiles(requestUrl, files, handler);
			}
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			queue.onUploadResult(false, basemessage);
		}
	}

	/**
	 * 复制已上传文件的地址信息
	 *
	 * @param msg
	 * @param filter
	 */
	private void copyMediaFields(BaseMessage msg, BaseMessage filter) {

		if (msg == null || filter == null) return;
		try {

			// Both messages must be of the same class, since each branch casts both of them to the
			// type that matches msg.msgType.
			if (msg.msgType == 2) {
				((PictureMessage) msg).pictureThumbUrl = ((PictureMessage) filter).pictureThumbUrl;
				((PictureMessage) msg).pictureSourceUrl = ((PictureMessage) filter).pictureSourceUrl;
				((PictureMessage) msg).pictureName = ((PictureMessage) filter).pictureName;
				((PictureMessage) msg).fileSize = ((PictureMessage) filter).fileSize;
				((PictureMessage) msg).pictureType = ((PictureMessage) filter).pictureType;
			}
			else if (msg.msgType == 4) {
				((FileMessage) msg).fileUrl = ((FileMessage) filter).fileUrl;
				((FileMessage) msg).fileType = ((FileMessage) filter).fileType;
				((FileMessage) msg).fileName = ((FileMessage) filter).fileName;
				((FileMessage) msg).fileSize = ((FileMessage) filter).fileSize;
			}
			else if (msg.msgType == 6) {
				((VoiceMessage) msg).voiceUrl = ((VoiceMessage) filter).voiceUrl;
				((VoiceMessage) msg).voiceMp3 = ((VoiceMessage) filter).voiceMp3;
				((VoiceMessage) msg).voiceName = ((VoiceMessage) filter).voiceName;
				((VoiceMessage) msg).fileSize = ((VoiceMessage) filter).fileSize;
				((VoiceMessage) msg).voiceType = ((VoiceMessage) filter).voiceType;
				((VoiceMessage) msg).voiceLength = ((VoiceMessage) filter).voiceLength;
			}
			else if (msg.msgType == 8) {
				((VideoMessage) msg).videoUrl = ((VideoMessage) filter).videoUrl;
				((VideoMessage) msg).pictureUrl = ((VideoMessage) filter).pictureUrl;
				((VideoMessage) msg).videoName = ((VideoMessage) filter).videoName;
				((VideoMessage) msg).fileSize = ((VideoMessage) filter).fileSize;
				((VideoMessage) msg).videoLength = ((VideoMessage) filter).videoLength;
			}

		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 存储会话数据到数据库
	 */
	public void saveSessionInfo(String chatsessionid, final String settingid, String settingname,
								String kfid, String kfname, ChatParams chatParams) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("chatsessionid", chatsessionid);
			jsonObject.put("settingid", settingid);
			jsonObject.put("settingname", settingname);
			jsonObject.put("kfuid", kfid);
			jsonObject.put("kfname", kfname);

			if (chatParams != null) {
				jsonObject.put("chatWindowClassName", chatParams.chatWindowClassName);
				jsonObject.put("customerconent", chatParams.customerContent);
				jsonObject.put("erpparam", chatParams.erpParam);
				jsonObject.put("headurl", chatParams.headUrl);
				jsonObject.put("headlocaldir", chatParams.headLocalDir);
				jsonObject.put("clickurltoshow_type", chatParams.clickUrlToShowType);
				// chatParams.goodsInfo must be non-null whenever chatParams is given.
				jsonObject.put("appgoodsinfo_type", chatParams.goodsInfo.appGoodsInfoType);
				jsonObject.put("clientgoodsinfo_type", chatParams.goodsInfo.clientGoodsInfoType);
				jsonObject.put("clicktoshow_type", chatParams.goodsInfo.clickToShowType);
				jsonObject.put("goods_id", chatParams.goodsInfo.goodsId);
				jsonObject.put("goods_name", chatParams.goodsInfo.goodsName);
				jsonObject.put("goods_price", chatParams.goodsInfo.goodsPrice);
				jsonObject.put("goods_image", chatParams.goodsInfo.goodsImage);
				jsonObject.put("goods_url", chatParams.goodsInfo.goodsUrl);
				jsonObject.put("goods_showurl", chatParams.goodsInfo.goodsShowUrl);
			}

			// The keys written here are the ones loadAllSessionData and restoreSessions read back.
			final JSONObject obj = jsonObject;
			// 线程保存数据
			ExecutorManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ChatSessionManager.getInstance().messageQueue.saveChatSessionInfo(settingid, obj.toString());
				}
			});
		}
		catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 读取所有会话数据并存储到Map对象
	 */
	public Map<String, Map<String, Object>> loadAllSessionData() {
		try {
			// "basicinfo" is stored first, and may be null when nothing is saved.
			cachedData.put("basicinfo", loadBasicInfo());
			Map<String, String> sessionMap = ChatSessionManager.getInstance().messageQueue.loadAllChatSessionInfo();
			if (sessionMap == null) {
				return null;
			}

			// Each stored row becomes a map with a rebuilt ChatParams under "chatparams", keyed by
			// its settingid; older entries in cachedData are replaced only for the same id.
			for (String json : sessionMap.values()) {
				Map<String, Object> map = parseJsonToMap(json);
				ChatParams params = new ChatParams();
				if (map.containsKey("chatWindowClassName")) {
					params.chatWindowClassName = (String) map.get("chatWindowClassName");
				}
				if (map.containsKey("customerconent")) {
					params.customerContent = (String) map.get("customerconent");
				}
				if (map.containsKey("erpparam")) {
					params.erpParam = (String) map.get("erpparam");
				}
				if (map.containsKey("headurl")) {
					params.headUrl = (String) map.get("headurl");
				}
				if (map.containsKey("headlocaldir")) {
					params.headLocalDir = (String) map.get("headlocaldir");
				}
				if (map.containsKey("clickurltoshow_type")) {
					// Integer casts rely on the stored JSON numbers coming back from
					// JSONObject.get as Integer.
					params.clickUrlToShowType = (Integer) map.get("clickurltoshow_type");
				}
				if (map.containsKey("appgoodsinfo_type")) {
					params.goodsInfo.appGoodsInfoType = (Integer) map.get("appgoodsinfo_type");
				}
				if (map.containsKey("clientgoodsinfo_type")) {
					params.goodsInfo.clientGoodsInfoType = (Integer) map.get("clientgoodsinfo_type");
				}
				if (map.containsKey("clicktoshow_type")) {
					params.goodsInfo.clickToShowType = (Integer) map.get("clicktoshow_type");
				}
				if (map.containsKey("goods_id")) {
					params.goodsInfo.goodsId = (String) map.get("goods_id");
				}
				if (map.containsKey("goods_name")) {
					params.goodsInfo.goodsName = (String) map.get("goods_name");
				}
				if (map.containsKey("goods_price")) {
					params.goodsInfo.goodsPrice = (String) map.get("goods_price");
				}
				if (map.containsKey("goods_image")) {
					params.goodsInfo.goodsImage = (String) map.get("goods_image");
				}
				if (map.containsKey("goods_url")) {
					params.goodsInfo.goodsUrl = (String) map.get("goods_url");
				}
				if (map.containsKey("goods_showurl")) {
					params.goodsInfo.goodsShowUrl = (String) map.get("goods_showurl");
				}
				map.put("chatparams", params);

				cachedData.put((String) map.get("settingid"), map);
			}

		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// On failure null is returned, while entries added before the exception stay in
			// cachedData.
			return null;
		}
		return cachedData;
	}

	/**
	 * 解析json到Map
	 */
	private Map<String, Object> parseJsonToMap(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iter = jsonObject.keys();
			Map<String, Object> map = new HashMap<String, Object>();
			while (iter.hasNext()) {
				String key = iter.next();
				// Values stay as JSONObject.get returns them, such as String, Integer or Boolean,
				// which is why the callers cast them.
				map.put(key, jsonObject.get(key));
			}
			return map;
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}

	}

	public Map<String, Object> loadBasicInfo() {
		try {
			String json = ChatSessionManager.getInstance().messageQueue.loadBasicInfo();
			// A blank stored value gives null rather than an empty map.
			if (json == null || json.trim().length() == 0) return null;

			return parseJsonToMap(json);
		}
		catch (Exception e) {

			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 恢复数据：SDK未初始化时从本地读取会话数据，并标记在下次使用会话前重建所有会话
	 */
	public Map<String, Map<String, Object>> restoreData(Context context) {
		try {
			Logger2.info("恢复数据");
			// Restoring only happens while the SDK has no site id or app key; otherwise nothing is
			// read and null is returned.
			if (ChatSessionManager.getInstance().siteId == null
					|| ChatSessionManager.getInstance().appKey == null) {
				// Marks that sessions are rebuilt from cachedData on the next startChat or send.
				needRestore = true;

				ChatSessionManager.getInstance().restoring = true;
				ChatSessionManager.getInstance().context = context;
				PrefsHelper prefsHelper = new PrefsHelper(context,
					ChatSessionManager.getInstance().getConfig().get("xn_spname"));
				// Falls back to the literal "nuknown" when no uid is stored.
				ChatSessionManager.getInstance().uid = prefsHelper.getStringOrDefault("uid",
					"nuknown");

				ChatSessionManager.getInstance().initDatabase("listMsg");

				String currentChatSessionid = prefsHelper.getStringOrDefault("currentChatSessionid",
					"nuknown");
				Map<String, Map<String, Object>> result = loadAllSessionData();

				// 基本信息处理
				result.get("basicinfo").put("currentChatSessionid", currentChatSessionid);
				// Stored basic info fills ChatSessionManager fields: flashserverurlfromweb,
				// issingle, isShowCard, isShowVideo and isUseHttps go to flashServerBase,
				// singleMode, pending, closed and initializing.
				if (result.get("basicinfo").containsKey("flashserverurlfromweb")) {
					ChatSessionManager.getInstance().flashServerBase = (String) result.get("basicinfo")
						.get("flashserverurlfromweb");
				}
				if (result.get("basicinfo").containsKey("issingle")) {
					ChatSessionManager.getInstance().singleMode =
						(Integer) result.get("basicinfo").get("issingle");
				}
				if (result.get("basicinfo").containsKey("isShowCard")) {
					ChatSessionManager.getInstance().pending =
						(Boolean) result.get("basicinfo").get("isShowCard");
				}
				if (result.get("basicinfo").containsKey("isShowVideo")) {
					ChatSessionManager.getInstance().closed =
						(Boolean) result.get("basicinfo").get("isShowVideo");
				}
				if (result.get("basicinfo").containsKey("isUseHttps")) {
					ChatSessionManager.getInstance().initializing =
						(Boolean) result.get("basicinfo").get("isUseHttps");
				}
				if (result.get("basicinfo").containsKey("timeInMinuteBySet")) {
					int time = (Integer) result.get("basicinfo").get("timeInMinuteBySet");
					// Only 1 to 10 is accepted as maxIdleTime; a stored 15 is ignored and the
					// current value is kept.
					if (time >= 1 && time <= 10) {
						ChatSessionManager.getInstance().maxIdleTime = time;
					}
				}

				Logger2.info("恢复数据成功");
				return result;
			}
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	private void sendGreetingIfNeeded(final ChatSession session, final int location) {
		Logger2.debug("问候语问题，currentChatWindowStatus=" + chatWindowStatus + ",location=" + location);

		// 开启问候语时延迟1秒发送
		if (session.queueMode == 1) {
			// Nothing is sent unless the greeting is switched on and its text is not blank.
			if (session.pendingText == null || session.pendingText.trim().length() == 0) return;
			final GreetingParams greeting = new GreetingParams();
			greeting.text = session.pendingText;
			greeting.fontSize = 20;
			greeting.color = "0x000000";
			greeting.italic = false;
			greeting.bold = false;
			greeting.underline = false;
			// Temporary, so sendGreeting shows it as a system message that is not sent as the
			// visitor's own text.
			greeting.isTemporary = true;

			// After one second sendGreeting posts to currentSession at that moment, not to the
			// session passed in here.
			settingsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger2.info("发送问候语 location=" + location);
					sendGreeting(greeting);
				}
			}, 1000);
		}
	}

	/**
	 * 设置当前聊窗状态
	 *
	 * @param windowStatus
	 */
	public void changeWindowStatus(int windowStatus) {
		// Stored for every value; startChat compares it with 5.
		this.chatWindowStatus = windowStatus;

		ChatSession chatSession = currentSession;
		if (chatSession == null) return;

		// States 4 and 3 both reset the idle limit from maxIdleTime and start the idle clock now.
		if (windowStatus == 4) {
			chatSession.inactivityLimit = ChatSessionManager.getInstance().maxIdleTime;
			chatSession.lastMessageTime = System.currentTimeMillis();
		}

		// State 1 brings the session to the foreground and sets lastMessageTime to 0; a session
		// cleared by clearCurrentSession gets its greeting again, with location 2.
		if (windowStatus == 1) {
			chatSession.setForeground(true);
			chatSession.lastMessageTime = 0;
			if (chatSession.cleared) {
				sendGreetingIfNeeded(chatSession, 2);
			}
		}
		else if (windowStatus == 3) {
			chatSession.inactivityLimit = ChatSessionManager.getInstance().maxIdleTime;
			chatSession.lastMessageTime = System.currentTimeMillis();
		}
	}

	/** Unread messages of chats whose window is not shown. */
	public int getUnreadCount() {
		return XPushConfig.unreadCount;
	}

	/** Drops the restored session data, so the next start does not restore it again. */
	public void clearSavedState() {
		cachedData.clear();
		needRestore = false;
	}

	/**
	 * 获取imei，失败时使用clientId
	 *
	 * @return
	 */
	@SuppressLint("MissingPermission")
	public String getImei() {
		String imei;
		try {

			TelephonyManager tm = (TelephonyManager) ChatSessionManager.getInstance().context
				.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone permission, falls back to the client id; a
			// null device id from the service is returned as null.
			imei = tm.getDeviceId();

		}
		catch (Exception e) {
			imei = ChatSessionManager.getInstance().clientId;
		}
		return imei;
	}
}
