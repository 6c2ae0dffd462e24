/*
 * Runs one visitor chat session as a state machine over the integer status. A TaskScheduler calls
 * run() every tick together with the MessageQueue. Each tick moves the session through server
 * address lookup, an agent request over HTTP (platform 0 only), the MQTT connection and the room
 * login, and timeouts send it back to earlier states. HTTP results arrive through serverHandler
 * and kfHandler. The Connection calls back into onConnectState, onServerMessage and
 * onPublishResult, which parse JSON method calls, keep the users map and sessionInfo current, and
 * pass chat messages to the MessageQueue. Status changes made through setStatus derive a
 * visitor-facing code with resolveStatus and hand it to notifyStatus, which calls the ChatListener
 * only when something changed.
 */
package cn.xiaoneng.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.xiaoneng.connection.Connection;
import cn.xiaoneng.connection.ConnectionFactory;
import cn.xiaoneng.connection.ConnectionListener;
import cn.xiaoneng.core.ChatManager;
import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.core.ServerInfo;
import cn.xiaoneng.http.HttpRequester;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.RequestFactory;
import cn.xiaoneng.message.RichTextMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.GreetingParams;
import cn.xiaoneng.model.MemberInfo;
import cn.xiaoneng.model.VisitorInfo;
import cn.xiaoneng.util.Base64Gzip;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.PrefsHelper;
import cn.xiaoneng.util.TaskScheduler;
import cn.xiaoneng.util.XmlParser2;
import cn.xiaoneng.util.XmlUtil;
import cn.xiaoneng.xpush.XPushConfig;
import cn.xiaoneng.xpush.manager.LastChatTimeStore;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSession
  implements ConnectionListener, Runnable
{
  private String settingId = null;
  private String settingName = null;
  private String visitorInfo = null;
  private String visitorExtra = null;
  private ChatListener listener = null;
  /**
   * Derived from settingId by XmlUtil.extractChatKey in the constructor. It is the key for server
   * lookups and for the cached server URL in preferences.
   */
  private String encodedSettingId = null;
  /**
   * Maps uid to the agent (VisitorInfo) and member (MemberInfo) entries known to this session.
   * kfHandler clears it before storing a newly assigned agent, so after an agent request it holds
   * only that agent until server notifications add more.
   */
  private Map<String, BaseInfo> users = null;
  /**
   * Holds the messageId and sessionId returned by a successful login. clearSessionTokens nulls
   * both whenever the connection is dropped.
   */
  private SessionState sessionInfo = null;
  private MessageQueue sender = null;
  /**
   * uid of the agent returned by the HTTP agent request. notifyStatus looks up the queue position
   * under this key, and resolveKfId passes it to the connection on platform 0.
   */
  private String kfUserId = null;
  private int status = 0;
  /**
   * Connection state as reported by onConnectState: 11 at start and after state 0, 10 for state 1,
   * 12 for state 2. Room connect is sent only at 12, and run resets the session when it stays off
   * 12 for longer than mqttTimeout.
   */
  private int mqttStatus = 11;
  /**
   * Start of the current state, updated only when setStatus is called with isRequest true. Every
   * timeout in run is measured from it, and a negative value makes run return at once.
   */
  private long stateStartTime = 0L;
  /**
   * Zero disables the inactivity check in run. Once it is nonzero, dispatchRawMessage refreshes it
   * on each incoming message, and the session is put to sleep after inactivityLimit ms without
   * one.
   */
  public long lastMessageTime = 0L;
  /**
   * Starts at 0, so the first tick in status 9 always sends a keepalive, because now - 0 is far
   * above 90000.
   */
  private long lastKeepAliveTime = 0L;
  /**
   * Base of the idle timeout in run. startToRequest sets it, and so does every setStatus call made
   * while logged in at status 9 on platform 0.
   */
  private long lastActiveTime = 0L;
  public ServerInfo serverInfo = null;
  private Connection connection = null;
  private String sessionKey = null;
  private TaskScheduler scheduler = null;
  /**
   * Retry counter for the server address request. It starts at 1 and is raised before each delayed
   * retry, so the retries wait 10 s, 15 s and 20 s. The fourth failure falls back to the cached
   * URL.
   */
  private int retryCount = 1;
  private boolean loggedIn = false;
  /**
   * True while the assigned agent reports status 3. While it is set, run does not apply the idle
   * timeout.
   */
  private boolean waiting = false;
  /**
   * Cleared by sleepSession. While it is false, run only reports liveness and returns, until
   * startToRequest sets it again.
   */
  private boolean awake = true;
  private boolean stopped = false;
  public int sceneMode = 0;
  private int retryAttempts = 0;
  /**
   * Counts status-8 timeouts. The first two go back to status 6 and reconnect; the third resets
   * the counter and goes to status 3.
   */
  private int ackRetry = 0;
  public boolean foreground = false;
  /**
   * Set by setForeground(true). It makes the next notifyStatus report even when neither rank nor
   * code changed, and is cleared once that report is made.
   */
  private boolean foregroundChanged = false;
  public VisitorInfo kfInfo = null;
  public String appId = null;
  public String visitorId = null;
  public String sessionToken = null;
  public boolean reconnectPending = false;
  /**
   * Raised on every tick while reconnectPending is set. fetchGoodsDetail runs only at counts 5, 10
   * and 15, which is three times in total.
   */
  public int reconnectCounter = 0;
  /**
   * Last status code passed to onVisitorState. It starts at -1, so the first notifyStatus always
   * reports.
   */
  public int lastNetworkCode = -1;
  public String waiterName = null;
  public String waiterAvatar = null;
  public int lastRank = -1;
  /**
   * With 0, startToRequest does nothing and setStatus reports code 0 until the visitor has sent a
   * message (visitorSent).
   */
  public int chatMode = 1;
  public int queueMode = 1;
  public String pendingAlert;
  public String pendingText = null;
  public boolean visitorSent = false;
  public boolean sessionFlag = false;
  /** Set when the user cleared the chat; it is greeted again when shown. */
  public boolean cleared = false;
  public boolean chatStarted = false;
  public ChatManager chatListener;
  /**
   * Read once from ChatSessionManager when the session is built; a later change to sessionTimeout
   * does not reach an existing session.
   */
  public long inactivityLimit = ChatSessionManager.getInstance().sessionTimeout;
  /**
   * Set only by updateUser type 1 and cleared by every other updateUser call. resolveStatus uses
   * it to tell an empty agent list from one not yet received.
   */
  private boolean userListReady = false;
  /**
   * Makes sure statistic 11 is sent only once per waiting period. It is cleared when the agent
   * goes offline or is assigned.
   */
  private boolean waitNotified = false;
  /**
   * When true, setStatus reports code 6 whatever resolveStatus returned.
   */
  private boolean paused = false;
  /**
   * Tick period in ms for both run and the MessageQueue.
   */
  private static int requestPeriod = 1000;
  /**
   * Keepalive period in ms while logged in at status 9.
   */
  private static int keepAliveInterval = 90000;
  private static int loginTimeout = 2000;
  private static int initTimeout = 2000;
  /**
   * Static, so a change made in setStatus is seen by every ChatSession. It is 0 while the resolved
   * code is 4, so status 5 returns to 3 on the very next tick; otherwise it is 2000.
   */
  private static int waitTimeout = 2000;
  private static int ackTimeout = 2000;
  /**
   * How long in ms any state may last without the MQTT link at 12 before run resets the session.
   */
  private static int mqttTimeout = 30000;
  /**
   * Idle limit in ms outside status 9, counted from lastActiveTime.
   */
  private static int idleTimeout = 300000;
  /**
   * Receives the server address HTTP result: what 10 carries the response body, what 20 a failure.
   * It also posts the delayed retries and the greeting.
   */
  Handler serverHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 10:
        try
        {
          // An empty body is ignored and leaves the status as it is, so run keeps waiting in the
          // current state.
          String content = msg.obj.toString();
          if ((content == null) || (content.trim().length() == 0)) {
            return;
          }
          // A result counts as valid only when it has t2dServer2 and a positive timestamp.
          // Otherwise the session goes to status 2, which run turns back into status 0 after
          // initTimeout.
          ChatSession.this.serverInfo = ChatSessionManager.getInstance().requestSiteInfo(ChatSession.this.encodedSettingId, content);
          if ((ChatSession.this.serverInfo == null) || (ChatSession.this.serverInfo.t2dServer2 == null) || (ChatSession.this.serverInfo.timestamp <= 0L))
          {
            Logger2.error("获取服务器地址 Failed!  msg = " + content);
            ChatSession.this.setStatus(2, true, 1);
            ChatSession.this.notifyError(10001);
            return;
          }
          // Status 3 is the point where the two platforms split: platform 0 asks for an agent over
          // HTTP first, platform 1 opens the connection directly.
          ChatSession.this.setStatus(3, true, 2);
          if (ChatSessionManager.getInstance().platform == 0)
          {
            Logger2.info("请求服务器地址成功！Request Servers! success!");
            ChatSession.this.startT2D(1);
          }
          else if (ChatSessionManager.getInstance().platform == 1)
          {
            ChatSession.this.startConnection(1);
          }
          ChatSession.this.retryAttempts = 0;
          return;
        }
        catch (Exception e)
        {
          ThrowableExtension.printStackTrace(e);
          ChatSession.this.setStatus(2, true, 3);
        }
        break;
      case 20:
        try
        {
          // Worked example: first failure, retryCount 1 becomes 2, so the delay is 2 * 5 * 1000 =
          // 10000 ms. The second failure waits 15000 ms and the third 20000 ms. At retryCount 4
          // the else branch runs.
          if (ChatSession.this.retryCount <= 3)
          {
            ChatSession.this.retryCount += 1;
            ChatSession.this.serverHandler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                String url = ChatSessionManager.getInstance().getServerUrl(ChatSession.this.encodedSettingId);
                HttpRequester.getInstance().get(url, ChatSession.this.serverHandler);
                Logger2.fatal("打开聊窗，请求服务器地址！请求失败，请求次数小于3次，请求间隔为5,10,15s");
              }
            }, ChatSession.this.retryCount * 5 * 1000);
          }
          else
          {
            // The cached URL is stored under "flashserverurl" plus the encoded setting id in the
            // "getflashserver" preferences, the same key run reads.
            String flashServerURL = new PrefsHelper(ChatSessionManager.getInstance().context, "getflashserver").getString("flashserverurl" + ChatSession.this.encodedSettingId);
            if ((flashServerURL == null) || (flashServerURL.trim().length() == 0))
            {
              Logger2.fatal("打开聊窗，请求服务器地址！请求失败，请求次数大于3次，本地没有存，则失败！");
              ChatSession.this.setStatus(2, true, 4);
            }
            else
            {
              // The status is not changed here, so the session stays in its current state with the
              // cached server info.
              ChatSession.this.serverInfo = ChatSessionManager.getInstance().requestSiteInfo(ChatSession.this.encodedSettingId, flashServerURL);
              Logger2.fatal("打开聊窗，请求服务器地址！请求失败，请求次数大于3次，使用本地server地址");
            }
          }
        }
        catch (Exception e)
        {
          ThrowableExtension.printStackTrace(e);
        }
      }
    }
  };
  /**
   * Receives the agent request started by startT2D. Depending on the agent status it assigns the
   * agent and opens the connection, puts the session in a wait, or marks it stopped.
   */
  Handler kfHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 10:
        try
        {
          String content = msg.obj.toString();
          if ((content == null) || (content.trim().length() == 0)) {
            return;
          }
          Logger2.info("请求T2D-->KFinfo= " + content);
          // Any body containing "error" moves to status 14, which setStatus turns into code 3 on
          // platform 0.
          if (content.contains("error"))
          {
            ChatSession.this.setStatus(14, true, 5);
            ChatSession.this.chatListener.sendStatistic(13);
            return;
          }
          VisitorInfo info = VisitorInfo.parse(content);
          // A response without a usable uid is treated as a failed request: status 5, which run
          // retries as status 3 after waitTimeout.
          if ((info == null) || (info.uid.trim().length() == 0))
          {
            Logger2.error("请求客服 Failed!  msg = " + content);
            ChatSession.this.setStatus(5, true, 6);
            ChatSession.this.chatListener.sendStatistic(13);
            return;
          }
          // The map is cleared first so the new agent is its only entry; resolveStatus then reads
          // this agent's status.
          ChatSession.this.users.clear();
          ChatSession.this.kfInfo = info;
          ChatSession.this.kfUserId = info.uid;
          ChatSession.this.waiterName = info.userName;
          ChatSession.this.sceneMode = info.userType;
          ChatSession.this.waiterAvatar = info.userIcon;
          ChatSession.this.users.put(info.uid, info);
          if (info.status == 1) {
            ChatSession.this.chatListener.sendStatistic(10);
          }
          // Agent status 3 means waiting. It is reported to statistics only on the first wait, and
          // it keeps the idle timeout from running.
          if (info.status == 3)
          {
            if (!ChatSession.this.waitNotified)
            {
              ChatSession.this.chatListener.sendStatistic(11);
              ChatSession.this.waitNotified = true;
            }
            ChatSession.this.waiting = true;
          }
          else
          {
            ChatSession.this.waiting = false;
          }
          // Listener is told about the agent for the five known statuses before the branches below
          // decide the next state.
          if ((info.status == 0) || (info.status == 1) || (info.status == 2) || (info.status == 3) || (info.status == 4)) {
            ChatSession.this.updateUser(info, 1, true, 1);
          }
          // Statuses 0 and 4 stop the session. stopped makes setStatus report code 3 and makes run
          // return early until startToRequest clears it.
          if ((info.status == 0) || (info.status == 4))
          {
            ChatSession.this.waitNotified = false;
            Logger2.error("请求客服! failed! 客服不在线");
            ChatSession.this.stopped = true;
            ChatSession.this.setStatus(5, true, 8);
            ChatSession.this.chatListener.sendStatistic(12);
            ChatSession.this.users.clear();
            return;
          }
          // Statuses 1 and 2 assign the agent. Status 6 lets startConnection proceed, and run also
          // calls it on each later tick while status stays 6.
          if ((info.status == 1) || (info.status == 2))
          {
            ChatSession.this.setStatus(6, true, 32);
            ChatSession.this.waitNotified = false;
            Logger2.info("请求客服成功！Request KF! success!");
            ChatSession.this.setStatus(6, true, 7);
            ChatSession.this.startConnection(2);
            return;
          }
          // The remaining case is status 3. Status 5 with a zero waitTimeout, set when
          // resolveStatus returns 4, makes run request the agent again on the next tick.
          ChatSession.this.setStatus(5, true, 26);
          return;
        }
        catch (Exception e)
        {
          ThrowableExtension.printStackTrace(e);
          ChatSession.this.setStatus(5, true, 9);
          ChatSession.this.chatListener.sendStatistic(13);
          return;
        }
      // A failed HTTP request goes to status 5 and is retried through status 3 like an unassigned
      // agent.
      case 20:
        Logger2.error("请求客服  KF! failed!  msg = " + msg.obj.toString());
        ChatSession.this.setStatus(5, true, 10);
        ChatSession.this.chatListener.sendStatistic(13);
        return;
      }
      // Any other message code is also treated as a failed agent request.
      Logger2.error("");
      ChatSession.this.setStatus(5, true, 11);
      ChatSession.this.chatListener.sendStatistic(13);
    }
  };

  /**
   * Builds the session in status 0 and reports that initial status once. The scheduler is not
   * started here; startToRequest does that.
   */
  public ChatSession(ChatManager chatListener, boolean needCheckSession, String sessionKey, ChatListener listener, String settingId, String settingName, String visitorInfo, String visitorExtra, String pendingAlert)
  {
    try
    {
      this.chatListener = chatListener;
      this.settingId = settingId;
      this.settingName = settingName;
      this.visitorInfo = visitorInfo;
      this.visitorExtra = visitorExtra;
      this.listener = listener;
      this.encodedSettingId = XmlUtil.extractChatKey(this.settingId);
      this.pendingAlert = pendingAlert;
      this.serverInfo = new ServerInfo();
      // Without a session check a random int is used as sessionKey, so the key from the caller is
      // ignored.
      if (!needCheckSession) {
        this.sessionKey = String.valueOf(new Random().nextInt());
      } else {
        this.sessionKey = sessionKey;
      }
      this.connection = null;
      this.users = new HashMap();
      this.sessionInfo = new SessionState();
      this.sender = new MessageQueue(this);
      // setStatus here calls notifyStatus; lastNetworkCode is -1, so the listener always gets this
      // first code.
      setStatus(0, true, 0);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Scans the values rather than looking up the key, so a match depends on each entry's uid field.
   * Entries with a null or blank uid are skipped.
   */
  public boolean hasUser(String userId)
  {
    try
    {
      for (BaseInfo info : this.users.values()) {
        if ((info != null) && (info.uid != null) && (info.uid.trim().length() != 0))
        {
          if (info.uid.equals(userId)) {
            return true;
          }
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    return false;
  }

  public MessageQueue getSender()
  {
    return this.sender;
  }

  public String getSettingId()
  {
    return this.settingId;
  }

  public String getEncodedSettingId()
  {
    return this.encodedSettingId;
  }

  public String getSessionKey()
  {
    return this.sessionKey;
  }

  public String getKfId()
  {
    return this.kfUserId;
  }

  /**
   * Platform 0 passes the agent id only when it carries the T2D tag; platform 1 passes the setting
   * id; any other platform gets an empty string.
   */
  private String resolveKfId()
  {
    String kfId = "";
    if (ChatSessionManager.getInstance().platform == 0)
    {
      if (XmlUtil.hasIsmeT2dTag(this.kfUserId)) {
        kfId = this.kfUserId;
      }
    }
    else if (ChatSessionManager.getInstance().platform == 1) {
      kfId = this.settingId;
    }
    return kfId;
  }

  public ServerInfo getServerInfo()
  {
    return this.serverInfo;
  }

  public SessionState getSessionInfo()
  {
    return this.sessionInfo;
  }

  /**
   * Setting true also forces the next notifyStatus to report. When no scheduler exists, the sender
   * is run once right away, since nothing else would run it.
   */
  public void setForeground(boolean foreground)
  {
    this.foreground = foreground;
    this.foregroundChanged = foreground;
    if (this.scheduler == null) {
      this.sender.run();
    }
  }

  /**
   * True after destroy or a stop, and also while the session sleeps.
   */
  public boolean isStopped()
  {
    return (this.stopped) || (!this.awake);
  }

  /**
   * Used by run when the network is gone. Unlike resetThisTchat it sends no logout and goes
   * through setStatus, so the listener hears the new code.
   */
  private void reset()
  {
    try
    {
      Logger2.info("");
      if (this.connection != null)
      {
        this.connection.disconnect();
        this.connection = null;
        // Clearing the tokens after disconnect makes any later sendLogout or keepalive build
        // without a messageId.
        clearSessionTokens();
      }
      this.awake = true;
      this.loggedIn = false;
      this.visitorSent = false;
      setStatus(0, false, 22);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Drops the connection and returns to status 0 by direct assignment, so no listener notification
   * and no new stateStartTime. The next tick restarts from the server lookup.
   */
  private void resetThisTchat(int number)
  {
    try
    {
      Logger2.info("resetThisTchat! status = CS_INIT");
      if (this.connection != null)
      {
        // Logout must be sent before clearSessionTokens, because sendLogout needs the messageId
        // and does nothing without it.
        sendLogout();
        this.connection.disconnect();
        this.connection = null;
        clearSessionTokens();
      }
      this.awake = true;
      this.loggedIn = false;
      this.visitorSent = false;
      this.status = 0;
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Drops the connection and clears awake, so run only reports liveness until startToRequest or
   * sendMessage wakes the session. XPushConfig.start is called with the manager's site, uid and
   * server.
   */
  public void sleepSession(int number)
  {
    try
    {
      Logger2.info("" + number);
      if (this.connection != null)
      {
        sendLogout();
        this.connection.disconnect();
        this.connection = null;
        clearSessionTokens();
      }
      this.awake = false;
      this.loggedIn = false;
      this.visitorSent = false;
      XPushConfig.start(ChatSessionManager.getInstance().context, ChatSessionManager.getInstance().siteId, ChatSessionManager.getInstance().uid, ChatSessionManager.getInstance().serverUrl);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Returns to status 0 with a fresh timer and active state. The scheduler is created only once,
   * so later calls just restart the state machine on the next tick.
   */
  public void startToRequest(int number)
  {
    try
    {
      // In chat mode 0 nothing is requested until the visitor has sent a message; sendMessage sets
      // visitorSent before calling here.
      if ((this.chatMode == 0) && (!this.visitorSent)) {
        return;
      }
      Logger2.info("startToRequest location=" + number);
      this.status = 0;
      this.awake = true;
      this.stopped = false;
      this.loggedIn = false;
      this.lastActiveTime = System.currentTimeMillis();
      this.stateStartTime = System.currentTimeMillis();
      if (this.scheduler == null)
      {
        this.scheduler = new TaskScheduler();
        this.scheduler.addTask(this, requestPeriod);
        this.scheduler.addTask(this.sender, requestPeriod);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Final teardown: logs out, stops the push config and removes both scheduled tasks.
   * startToRequest can later build a new scheduler.
   */
  public void destroy(boolean flag)
  {
    try
    {
      Logger2.info("ChatSession destory!!!");
      if (this.connection != null)
      {
        sendLogout();
        this.connection.disconnect();
        this.connection = null;
        clearSessionTokens();
      }
      this.stopped = true;
      this.loggedIn = false;
      this.visitorSent = false;
      this.status = 0;
      XPushConfig.stop(ChatSessionManager.getInstance().context, ChatSessionManager.getInstance().siteId);
      if (this.scheduler != null)
      {
        this.scheduler.removeTask(this);
        this.scheduler.removeTask(this.sender);
        this.scheduler = null;
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Same teardown as destroy, except it calls XPushConfig.start instead of XPushConfig.stop.
   */
  public void destroyKeepPush()
  {
    try
    {
      Logger2.info("ChatSession destory!!!");
      if (this.connection != null)
      {
        sendLogout();
        this.connection.disconnect();
        this.connection = null;
        clearSessionTokens();
      }
      this.stopped = true;
      this.loggedIn = false;
      this.visitorSent = false;
      this.status = 0;
      XPushConfig.start(ChatSessionManager.getInstance().context, ChatSessionManager.getInstance().siteId, ChatSessionManager.getInstance().uid, ChatSessionManager.getInstance().serverUrl);
      if (this.scheduler != null)
      {
        this.scheduler.removeTask(this);
        this.scheduler.removeTask(this.sender);
        this.scheduler = null;
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void clearSessionTokens()
  {
    this.sessionInfo.messageId = null;
    this.sessionInfo.sessionId = null;
  }

  /**
   * Needs the messageId from a successful login. Without it nothing is published, and sendRaw also
   * drops the request when no connection exists.
   */
  private void sendLogout()
  {
    try
    {
      if ((this.sessionInfo == null) || (this.sessionInfo.messageId == null)) {
        return;
      }
      String req = RequestFactory.buildRemoteEndConnection(this.sessionInfo.messageId, ChatSessionManager.getInstance().uid);
      sendRaw(req);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Runs only in status 3 or 6 and only while no connection exists, so repeated calls from run are
   * harmless. A blank uid, server base or MQTT server returns silently, and the next tick tries
   * again.
   */
  private void startConnection(int number)
  {
    if (((this.status != 3) && (this.status != 6)) || (this.connection != null)) {
      return;
    }
    String uid = ChatSessionManager.getInstance().uid;
    String flashServerBase = ChatSessionManager.getInstance().serverUrl;
    String mqttServer = this.serverInfo.tchatMqttServer;
    String kfId = resolveKfId();
    // Computed before this.connection is set, so the id comes from the manager's settings or is
    // empty.
    String sessionId = resolveSessionId();
    if ((uid == null) || (uid.trim().length() == 0)) {
      return;
    }
    if ((flashServerBase == null) || (flashServerBase.trim().length() == 0)) {
      return;
    }
    if ((mqttServer == null) || (mqttServer.trim().length() == 0)) {
      return;
    }
    this.connection = ConnectionFactory.create(uid, flashServerBase, mqttServer, kfId, sessionId, this);
    // The connection reports its progress back through onConnectState; reaching state 2 triggers
    // sendRoomConnect.
    this.connection.onNetworkConnected();
  }

  /**
   * Derives the code handed to the listener. Network type 0 always gives 1. Platform 0 returns
   * codes 0, 2, 3 or 4 from the T2D agent entries and the login state; platform 1 returns 5 until
   * logged in with MQTT at 12, else 0.
   */
  private int resolveStatus(Map<String, BaseInfo> users)
  {
    try
    {
      if (ChatSessionManager.getInstance().networkType == 0) {
        return 1;
      }
      if (ChatSessionManager.getInstance().platform == 0)
      {
        if (!this.awake) {
          return 0;
        }
        if ((users == null) || (users.size() == 0)) {
          return 2;
        }
        int t2dCount = 0;
        int t2dStatus = -1;
        int queuer = -1;
        // Counts users whose uid contains the T2D marker and keeps the status and queue position
        // of the last one seen. An agent in status 1 or 2 stops the scan. Example: one T2D agent
        // in status 3 at queue position 2, not logged in, gives 4.
        for (Iterator i = users.values().iterator(); i.hasNext();)
        {
          BaseInfo u = (BaseInfo)i.next();
          if (u.uid.contains("_ISME9754_T2D_"))
          {
            t2dCount++;
            t2dStatus = u.status;
            queuer = ((VisitorInfo)u).queuePosition;
            if ((u.status == 1) || (u.status == 2)) {
              break;
            }
          }
        }
        // No T2D user after a list has been reported puts a logged-in session to sleep as a side
        // effect and returns 0; otherwise it returns 2.
        if ((t2dCount == 0) && (this.userListReady)) {
          if (this.loggedIn)
          {
            sleepSession(1);
            return 0;
          }
          return 2;
        }
        if ((t2dStatus == 3) && (queuer != -1) && (!this.loggedIn)) {
          return 4;
        }
        if ((t2dStatus == 0) || (t2dStatus == 4) || (t2dStatus == 5)) {
          return 3;
        }
        if (!this.awake) {
          return 0;
        }
        // With a connection, the code stays 2 until login succeeded and MQTT is at 12; without a
        // connection it is 2 until logged in.
        if (((this.connection != null) && (!this.loggedIn)) || ((this.connection != null) && (this.mqttStatus != 12))) {
          return 2;
        }
        if ((this.connection == null) && (!this.loggedIn)) {
          return 2;
        }
        return 0;
      }
      if (ChatSessionManager.getInstance().platform == 1)
      {
        if (!this.awake) {
          return 0;
        }
        if (((this.connection != null) && (!this.loggedIn)) || ((this.connection != null) && (this.mqttStatus != 12))) {
          return 5;
        }
        if ((this.connection == null) && (!this.loggedIn)) {
          return 5;
        }
        return 0;
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    return 0;
  }

  /**
   * Single entry point for state changes that should be reported. isRequest false keeps the
   * current timer, as in the per-tick call from run. number is a call-site tag and does not affect
   * the result.
   */
  private void setStatus(int status, boolean isRequest, int number)
  {
    try
    {
      this.status = status;
      if (isRequest) {
        this.stateStartTime = System.currentTimeMillis();
      }
      int statusCode = resolveStatus(this.users);
      if (ChatSessionManager.getInstance().platform == 0)
      {
        // On platform 0 statuses 14 and the stopped flag force code 3. Leaving status 9 while
        // logged in tears the connection down.
        if (this.status == 14) {
          statusCode = 3;
        }
        if (((statusCode == 2) || (statusCode == 3)) && (this.status == 9)) {
          resetThisTchat(1);
        }
        if (this.stopped) {
          statusCode = 3;
        }
        // resetThisTchat writes status 0 directly, so a non-9 status set while logged in is
        // replaced by 0 before notifyStatus runs.
        if ((this.status != 9) && (this.loggedIn)) {
          resetThisTchat(2);
        }
        if ((this.status == 9) && (this.loggedIn)) {
          this.lastActiveTime = System.currentTimeMillis();
        }
      }
      if ((ChatSessionManager.getInstance().platform == 1) && (statusCode == 5) && (this.status == 9)) {
        resetThisTchat(3);
      }
      // Code 4 makes the status-5 wait in run expire at once, so a queued visitor re-requests the
      // agent on every tick.
      if (statusCode == 4) {
        waitTimeout = 0;
      } else {
        waitTimeout = 2000;
      }
      // Passes serverInfo.result as the first argument to notifyStatus, or 1 when serverInfo is
      // null.
      int type = this.serverInfo != null ? this.serverInfo.result : 1;
      if (this.paused) {
        statusCode = 6;
      }
      // Chat mode 0 reports code 0 until the visitor sends a message, except that network loss
      // (code 1) is always reported.
      notifyStatus(type, (this.chatMode == 0) && (!this.visitorSent) && (statusCode != 1) ? 0 : statusCode);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Moves to status 4 before the HTTP call. run has no branch for status 4, so nothing repeats the
   * request while kfHandler waits for the reply.
   */
  private void startT2D(int location)
  {
    if ((ChatSessionManager.getInstance().platform != 0) || (this.status != 3)) {
      return;
    }
    setStatus(4, true, 12);
    String url = ChatSessionManager.getInstance().buildRequestUrl(this.serverInfo.t2dServer2, this.settingId, this.visitorInfo);
    Logger2.info("开始T2D!  url&params: " + url + ",location=" + location);
    HttpRequester.getInstance().get(url, this.kfHandler);
  }

  /**
   * Sent only once MQTT is at 12. Status 7 starts the loginTimeout window that run checks.
   * Platform 1 passes the setting-mismatch value and the manager's server URL instead of the agent
   * and client ids.
   */
  private void sendRoomConnect()
  {
    if (this.mqttStatus != 12) {
      return;
    }
    setStatus(7, true, 13);
    String roomConnectStr = null;
    if (ChatSessionManager.getInstance().platform == 0) {
      roomConnectStr = RequestFactory.buildRoomConnect(ChatSessionManager.getInstance().uid, "", resolveSessionId(), this.kfUserId, ChatSessionManager.getInstance().clientId, 5, 0, 0, ChatSessionManager.getInstance().uname, ChatSessionManager.getInstance().userLevel, this.settingId);
    } else if (ChatSessionManager.getInstance().platform == 1) {
      roomConnectStr = RequestFactory.buildRoomConnect(ChatSessionManager.getInstance().uid, "", resolveSessionId(), this.settingId, ChatSessionManager.getInstance().serverUrl, 5, checkSettingMismatch(), 0, ChatSessionManager.getInstance().uname, ChatSessionManager.getInstance().userLevel, "");
    }
    Logger2.info("Tchat--> roomconnect!   roomConnectStr= " + roomConnectStr);
    sendRaw(roomConnectStr);
  }

  /**
   * One scheduler tick. It refreshes the network type, re-evaluates the reported code without
   * restarting the timer, then runs the actions for the current status. The checks are separate
   * ifs, so one tick can pass through several states, such as 0 to 3 to 4.
   */
  @Override
  public void run()
  {
    try
    {
      Logger2.error("_settingid=" + this.settingId + ",_status=" + this.status + ",_mqtt_status=" + this.mqttStatus + ",_isStopToRequest=" + this.stopped + "" + this.awake);
      if (this.stateStartTime < 0L) {
        return;
      }
      // Network type 0 resets the connection and restarts from status 0 on every tick until the
      // network returns.
      ChatSessionManager.getInstance().networkType = ChatSessionManager.getInstance().getNetworkType();
      if (ChatSessionManager.getInstance().networkType == 0)
      {
        reset();
        startToRequest(1);
        Logger2.info("chatsessionfailed", "");
        return;
      }
      reportAlive();
      if (!this.awake) {
        return;
      }
      // Runs before the stopped check, so a stopped session still reports its code each tick.
      setStatus(this.status, false, 14);
      if (this.stopped) {
        return;
      }
      if (this.status == 0)
      {
        setStatus(1, true, 15);
        // Tries the server info already held by the manager first; only an invalid result falls
        // back to the preference cache or to HTTP.
        this.serverInfo = ChatSessionManager.getInstance().getSiteInfo(this.encodedSettingId);
        if ((this.serverInfo == null) || (this.serverInfo.t2dServer2 == null) || (this.serverInfo.timestamp <= 0L))
        {
          Logger2.info("" + this.serverInfo);
          PrefsHelper prefsHelper = new PrefsHelper(ChatSessionManager.getInstance().context, "getflashserver");
          String flashServerURL = prefsHelper.getString("flashserverurl" + this.encodedSettingId);
          String timeStr = prefsHelper.getString("flashservertime" + this.encodedSettingId);
          // Without a stored time, time stays 0, so the age check fails and a fresh HTTP request
          // is made. Example: a URL stored 600000 ms ago is under 900000 and is reused.
          long time = 0L;
          if ((timeStr != null) && (flashServerURL.trim().length() != 0)) {
            time = Long.parseLong(timeStr);
          }
          // A cached server address is used for 15 minutes
          if (System.currentTimeMillis() - time < 900000L)
          {
            if ((flashServerURL != null) && (!TextUtils.isEmpty(flashServerURL)))
            {
              this.serverInfo = ChatSessionManager.getInstance().requestSiteInfo(this.encodedSettingId, flashServerURL);
              setStatus(3, true, 16);
              if (ChatSessionManager.getInstance().platform == 0) {
                startT2D(2);
              }
            }
          }
          else
          {
            String url = ChatSessionManager.getInstance().getServerUrl(this.encodedSettingId);
            Logger2.info("请求server!--> flashServerURL & params: " + url);
            // Status stays 1 while the request is pending; serverHandler moves it on.
            HttpRequester.getInstance().get(url, this.serverHandler);
          }
        }
        else
        {
          setStatus(3, true, 16);
          if (ChatSessionManager.getInstance().platform == 0)
          {
            Logger2.info("请求服务器地址成功！Request Servers! success!");
            startT2D(2);
          }
          else if (ChatSessionManager.getInstance().platform == 1)
          {
            startConnection(3);
          }
        }
      }
      // Also reached in the same tick after the branch above; the guards in startT2D and
      // startConnection stop a second request.
      if (this.status == 3) {
        if (ChatSessionManager.getInstance().platform == 0)
        {
          Logger2.info("请求服务器地址成功！Request Servers! success!");
          startT2D(3);
        }
        else if (ChatSessionManager.getInstance().platform == 1)
        {
          startConnection(4);
        }
      }
      if (this.status == 6) {
        startConnection(5);
      }
      if (this.status == 9)
      {
        long localTimeStamp = System.currentTimeMillis();
        // Sends the greeting only once: the text goes to CoreAccessor after a 1 s delay on
        // serverHandler, and pendingAlert is cleared at once so later ticks skip it.
        if ((!TextUtils.isEmpty(this.pendingAlert)) && (!ChatSessionManager.getInstance().greetingDisabled))
        {
          final GreetingParams params = new GreetingParams();
          Logger2.info("");
          params.text = this.pendingAlert;
          params.type = 20;
          this.serverHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              CoreAccessor.getCore().sendGreeting(params);
            }
          }, 1000L);
          this.pendingAlert = "";
        }
        if ((this.lastMessageTime != 0L) && (localTimeStamp - this.lastMessageTime > this.inactivityLimit)) {
          sleepSession(2);
        }
        if (localTimeStamp - this.lastKeepAliveTime > keepAliveInterval)
        {
          Logger2.info("Tchat --> keepalive!");
          // Uses the messageId from login. After a reset it is null, and sendRaw drops the request
          // anyway without a connection.
          String ack = RequestFactory.buildRemoteKeepAlive(this.sessionInfo.messageId, ChatSessionManager.getInstance().uid);
          sendRaw(ack);
          this.lastKeepAliveTime = System.currentTimeMillis();
        }
      }
      // Status 7 waits for LoginResult; after loginTimeout ms from the room connect it moves to 8
      // and reports error 10003.
      if (this.status == 7)
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.lastMessageTime != 0L) && (localTimeStamp - this.lastMessageTime > this.inactivityLimit)) {
          sleepSession(2);
        }
        if ((this.stateStartTime > 0L) && (localTimeStamp - this.stateStartTime > loginTimeout))
        {
          Logger2.info("Tchat--> login tchat timeout!");
          setStatus(8, true, 17);
          notifyError(10003);
        }
      }
      // Status 2, a failed server lookup, restarts the lookup from status 0 after initTimeout.
      if (this.status == 2)
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.stateStartTime > 0L) && (localTimeStamp - this.stateStartTime > initTimeout)) {
          setStatus(0, true, 18);
        }
      }
      // Status 5 goes back to status 3 after waitTimeout, which requests an agent again on
      // platform 0.
      if (this.status == 5)
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.stateStartTime > 0L) && (localTimeStamp - this.stateStartTime > waitTimeout)) {
          setStatus(3, true, 19);
        }
      }
      // Status 8 reconnects through status 6 on the first two timeouts and falls back to status 3
      // on the third.
      if (this.status == 8)
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.stateStartTime > 0L) && (localTimeStamp - this.stateStartTime > ackTimeout))
        {
          this.ackRetry += 1;
          if (this.ackRetry < 3)
          {
            setStatus(6, true, 20);
          }
          else
          {
            this.ackRetry = 0;
            setStatus(3, true, 21);
          }
        }
      }
      // Applies in any status, including before a connection exists, because mqttStatus is 11
      // until connected. Any state older than 30000 ms without MQTT at 12 resets to 0.
      if (this.mqttStatus != 12)
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.stateStartTime > 0L) && (localTimeStamp - this.stateStartTime > mqttTimeout)) {
          resetThisTchat(4);
        }
      }
      // Outside a live chat and not waiting, 300000 ms since lastActiveTime stops the session.
      // resetThisTchat then returns it to status 0 with stopped set.
      if ((this.status != 9) && (!this.waiting) && (this.awake))
      {
        long localTimeStamp = System.currentTimeMillis();
        if ((this.lastActiveTime > 0L) && (localTimeStamp - this.lastActiveTime > idleTimeout))
        {
          this.stopped = true;
          resetThisTchat(5);
        }
      }
      if (this.reconnectPending)
      {
        this.reconnectCounter += 1;
        if (this.reconnectCounter < 20) {
          if (this.reconnectCounter % 5 == 0) {
            this.chatListener.fetchGoodsDetail(this.settingId, this.visitorId, true, false);
          }
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Maps connection states 0, 1 and 2 to mqttStatus 11, 10 and 12. Only state 2 moves the session
   * on, by sending the room connect.
   */
  @Override
  public void onConnectState(int status)
  {
    if (status == 0)
    {
      this.mqttStatus = 11;
      this.chatListener.sendStatistic(15);
    }
    if (status == 1) {
      this.mqttStatus = 10;
    }
    if (status == 2)
    {
      this.mqttStatus = 12;
      sendRoomConnect();
    }
  }

  /**
   * Expects params as [success flag, messageId, JSON string with "connectable", sessionId, ...,
   * server time at index 5]. Both the flag and connectable must be true for the login to count.
   */
  private void handleLoginResult(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info(" Tchat-->LoginResult, params = " + params);
      boolean result = false;
      boolean connectError = false;
      try
      {
        result = ((Boolean)params.get(0)).booleanValue();
        String connectableStr = params.get(2).toString();
        JSONObject connectable = new JSONObject(connectableStr);
        if ((connectable != null) && (connectable.has("connectable"))) {
          connectError = connectable.getBoolean("connectable");
        } else {
          connectError = false;
        }
      }
      catch (Exception e1)
      {
        ThrowableExtension.printStackTrace(e1);
        connectError = false;
      }
      // A failed login resets the connection, then assigns status 8 directly, so the ack timeout
      // in run handles the retry. The timer is not restarted here.
      if ((!result) || (!connectError))
      {
        this.loggedIn = false;
        resetThisTchat(6);
        this.status = 8;
        this.chatListener.sendStatistic(17);
        return;
      }
      String messageId = params.get(1).toString();
      String sessionId = params.get(3).toString();
      // Stores server time minus local time in the manager. Example: server 1700000001000 and
      // local 1700000000000 give 1000; handleSessionScene adds this offset to now.
      long timeout = params.getLong(5);
      if (timeout > 0L)
      {
        long ct = System.currentTimeMillis();
        ChatSessionManager.getInstance().timeout = (timeout - ct);
      }
      if ((messageId == null) || (sessionId == null))
      {
        this.loggedIn = false;
        setStatus(8, true, 23);
        this.chatListener.sendStatistic(17);
        return;
      }
      // loggedIn must be true before setStatus(9) so resolveStatus sees the login. The ids are
      // stored afterward, and the first keepalive on the next tick uses them.
      this.loggedIn = true;
      setStatus(9, true, 24);
      this.sessionInfo.messageId = messageId;
      this.sessionInfo.sessionId = sessionId;
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
      setStatus(8, true, 25);
      this.chatListener.sendStatistic(17);
    }
  }

  /**
   * The parameter is gzip-compressed JSON in Base64. Only entries with a positive timestamp and a
   * sender that passes hasIsmeTag are replayed, and each is dispatched as outgoing.
   */
  private void handleHistoryMessages(String base64Gzip)
  {
    if (base64Gzip == null) {
      return;
    }
    try
    {
      String content = Base64Gzip.decodeGzipBase64(base64Gzip);
      if ((content == null) || (content.length() <= 0)) {
        return;
      }
      Logger2.info(new String[] { "Tchat-->历史消息  msg = " + content });
      JSONArray messages = new JSONArray(content);
      int count = messages.getInt(0);
      // Each message takes four entries after the leading count
      for (int i = 0; i < count; i++)
      {
        // Example: with count 2 the first message uses indices 1 to 4 and the second 5 to 8.
        long timestamp = messages.getLong(i * 4 + 1 + 0);
        String senderId = messages.getString(i * 4 + 1 + 1);
        String jsonStr = messages.getString(i * 4 + 1 + 2);
        String payloadStr = messages.getString(i * 4 + 1 + 3);
        if ((timestamp > 0L) && (senderId != null) && (XmlUtil.hasIsmeTag(senderId))) {
          dispatchRawMessage(true, timestamp, senderId, jsonStr, payloadStr);
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * A live message needs at least four entries: [time, sender, JSON, XML payload]. It is
   * dispatched as incoming.
   */
  private void handleRemoteSendMessage(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      if (params.length() < 4) {
        return;
      }
      if (params.toString().contains(""))
      {
        String paramsStr = params.toString().replace("", "\n");
        params = new JSONArray(paramsStr);
      }
      dispatchRawMessage(false, params.getLong(0), params.getString(1), params.getString(2), params.getString(3));
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Turns one raw message into a typed message. Invalid jsonStr throws into the catch and drops
   * the message. The XML payload's "type" picks the parser, and unknown or non-numeric types are
   * dropped.
   */
  private void dispatchRawMessage(boolean outgoing, long time, String sender, String jsonStr, String payloadStr)
  {
    try
    {
      JSONObject jsonObj = new JSONObject(jsonStr);
      if (time <= 0L) {
        return;
      }
      if ((sender == null) || (sender.trim().length() == 0)) {
        return;
      }
      if ((payloadStr == null) || (payloadStr.trim().length() == 0)) {
        return;
      }
      Logger2.info("Tchat--> 下行原始消息  msg= " + payloadStr);
      BaseMessage chatMessage = null;
      Map<String, String> xmlMap = XmlParser2.parseXml(payloadStr, null);
      if (this.lastMessageTime != 0L) {
        this.lastMessageTime = System.currentTimeMillis();
      }
      // Setting id and name are added to the map so the message parsers can copy them onto the
      // message.
      xmlMap.put("settingid", this.settingId);
      xmlMap.put("settingname", this.settingName);
      String type = null;
      if (xmlMap != null) {
        type = xmlMap.get("type");
      }
      if (type == null) {
        return;
      }
      int msgType = 0;
      try
      {
        // A non-numeric type leaves msgType 0, which matches no branch below, so the message is
        // dropped.
        msgType = Integer.valueOf(type).intValue();
      }
      catch (Exception e)
      {
        ThrowableExtension.printStackTrace(e);
      }
      // Only TextMessage.parseFromMap is given the message queue.
      if (msgType == 1)
      {
        chatMessage = TextMessage.parseFromMap(sender, jsonObj, time, xmlMap, this.sender, outgoing);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 7)
      {
        chatMessage = RichTextMessage.parseRichTextMap(sender, jsonObj, time, xmlMap, outgoing);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 2)
      {
        chatMessage = PictureMessage.parsePictureMap(sender, jsonObj, time, xmlMap);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 6)
      {
        chatMessage = VoiceMessage.parseFromMap(sender, jsonObj, time, xmlMap);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 4)
      {
        chatMessage = FileMessage.parseFileMap(sender, jsonObj, time, xmlMap);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 8)
      {
        chatMessage = VideoMessage.parseFromMap(sender, jsonObj, time, xmlMap);
        if (chatMessage == null) {
          return;
        }
      }
      if (msgType == 5)
      {
        chatMessage = EvaluateMessage.parseEvaluateMap(sender, jsonObj, time, xmlMap);
        if (chatMessage == null) {
          return;
        }
      }
      if (chatMessage == null)
      {
        Logger2.error("");
        return;
      }
      chatMessage.outgoing = outgoing;
      // Outgoing messages whose XML carries sendstatus "1" are marked hidden.
      if ((chatMessage.outgoing) && (xmlMap.get("sendstatus") != null) && (xmlMap.get("sendstatus").equals("1"))) {
        chatMessage.isHidden = true;
      }
      // Type-1 messages are not handed to the queue here.
      if (chatMessage.msgType != 1) {
        this.sender.sendMessage(chatMessage);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Returns the user to store or notify, or null when nothing changed. T2D ids parse as
   * VisitorInfo and ids passing isIsmeOnly as MemberInfo. An existing map entry is merged and
   * returned itself, so callers see the stored instance updated in place.
   */
  private BaseInfo parseUserInfo(JSONObject userJson)
  {
    if (userJson == null) {
      return null;
    }
    BaseInfo newUser = null;
    boolean isStatusNotify = true;
    try
    {
      Logger2.info(new String[] { "" + userJson.toString() });
      boolean changed = false;
      String userId = userJson.getString("userid");
      if (XmlUtil.hasIsmeT2dTag(userId))
      {
        newUser = VisitorInfo.parse(userJson.toString());
        BaseInfo user = this.users.get(userId);
        if (user == null)
        {
          changed = true;
        }
        else
        {
          changed = VisitorInfo.merge((VisitorInfo)user, (VisitorInfo)newUser);
          newUser = user;
        }
      }
      else
      {
        newUser = null;
      }
      // A new member with no map entry is returned as parsed, because isStatusNotify stays true;
      // an existing one only when MemberInfo.merge reports a change.
      if (XmlUtil.isIsmeOnly(userId))
      {
        newUser = MemberInfo.parse(userJson.toString());
        BaseInfo user = this.users.get(userId);
        if (user != null)
        {
          isStatusNotify = MemberInfo.merge((MemberInfo)user, (MemberInfo)newUser);
          newUser = user;
        }
      }
      else
      {
        isStatusNotify = changed;
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
      return null;
    }
    if (!isStatusNotify) {
      return null;
    }
    return newUser;
  }

  /**
   * The user JSON sits at params[1]. On platform 0 an agent reported in status 0, 4 or 5 is
   * announced as gone and removed from the map. Every changed user then goes to the sender's
   * applyStatus.
   */
  private void handleUserInfo(JSONArray params, int type)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info("Tchat--> userInfo  msg = " + params.toString());
      String userStr = params.getString(1);
      JSONObject userJson = new JSONObject(userStr);
      BaseInfo newUser = parseUserInfo(userJson);
      if (newUser == null) {
        return;
      }
      if ((ChatSessionManager.getInstance().platform == 0) && ((newUser.status == 0) || (newUser.status == 4) || (newUser.status == 5)))
      {
        updateUser(newUser, 0, true, 2);
        this.users.remove(newUser.uid);
      }
      this.sender.applyStatus(newUser);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * A user not yet in the map is added with "externalname" as its display name; an existing entry
   * keeps its name. The change is announced with a reminder only when sceneMode is 1.
   */
  private void handleUserEnter(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info(new String[] { "" + params.toString() });
      String userStr = params.getString(1);
      JSONObject userJson = new JSONObject(userStr);
      String userId = userJson.getString("userid");
      String externalName = userJson.getString("externalname");
      boolean isRemind = false;
      BaseInfo newUser = parseUserInfo(userJson);
      if ((this.users.get(userId) == null) && (newUser != null))
      {
        newUser.userName = externalName;
        this.users.put(userId, newUser);
      }
      if (this.users.get(userId) == null) {
        return;
      }
      if (this.sceneMode == 1) {
        isRemind = true;
      }
      updateUser(this.users.get(userId), 1, isRemind, 3);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Unlike the other handlers, the uid is at params[0]. The user is announced with type 0 but
   * stays in the map.
   */
  private void handleUserLeave(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info("Tchat--> userLeave  msg = " + params.toString());
      String uid = params.getString(0);
      if (uid == null) {
        return;
      }
      if (this.users.get(uid) == null) {
        return;
      }
      updateUser(this.users.get(uid), 0, true, 4);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * updateUser has no branch for type 3, so this call only clears userListReady. The user is then
   * removed and the session is put to sleep.
   */
  private void handleUserClose(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info("Tchat--> userClose   msg = " + params.toString());
      String uid = params.getString(1);
      if (uid == null) {
        return;
      }
      if (this.users.get(uid) != null) {
        updateUser(this.users.get(uid), 3, true, 5);
      }
      this.users.remove(uid);
      sleepSession(3);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * params[0] is gzip-compressed JSON in Base64. sceneMode is taken from it before SessionState
   * parses it, and nothing is reported when updateFromJson returns false.
   */
  private void handleSessionScene(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      String content = Base64Gzip.decodeGzipBase64(params.getString(0));
      Logger2.info("Tchat-->SessionScene   msg = " + content.toString());
      if ((content == null) || (content.length() <= 0)) {
        return;
      }
      JSONObject jsonobject = new JSONObject(content);
      if (jsonobject.has("scenemode")) {
        this.sceneMode = jsonobject.getInt("scenemode");
      }
      if (!this.sessionInfo.updateFromJson(content)) {
        return;
      }
      if (ChatSessionManager.getInstance().platform == 0)
      {
        notifySession(this.sessionInfo);
      }
      else
      {
        // Platforms other than 0 also report the session start. When the session carries a product
        // URL, they queue an evaluate message with status 59 that is timestamped with the server
        // offset.
        sendEvaluation(this.sessionInfo.source, this.sessionInfo.deviceType);
        if (this.sessionInfo.productInfo.has("productInfoURL"))
        {
          EvaluateMessage evaluateMessage = new EvaluateMessage();
          evaluateMessage.time = (ChatSessionManager.getInstance().timeout + System.currentTimeMillis());
          evaluateMessage.msgType = 5;
          evaluateMessage.status = 59;
          evaluateMessage.goodsImage = this.sessionInfo.productInfo.getString("productInfoURL");
          if (evaluateMessage != null) {
            this.sender.sendMessage(evaluateMessage);
          }
        }
        notifySession(this.sessionInfo);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Accepted only for the current session id and a user already in the map; it is then passed on
   * through onNotice.
   */
  private void handleRequestEvaluate(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info("Tchat --> RequsetEvalute  msg = " + params.toString());
      if (params.length() < 2) {
        return;
      }
      String sessionId = params.getString(0);
      String userId = params.getString(1);
      if ((sessionId == null) || (sessionId.trim().length() == 0)) {
        return;
      }
      if (!sessionId.equals(this.sessionInfo.sessionId)) {
        return;
      }
      if ((userId == null) || (userId.trim().length() == 0)) {
        return;
      }
      if (!this.users.containsKey(userId)) {
        return;
      }
      storeEvaluateRequest(userId);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Same checks as an evaluate request; an accepted notice goes to the listener through
   * storeUserRemove, which calls onLeave.
   */
  private void handleUserInputting(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      if (params.length() < 2) {
        return;
      }
      String sessionId = params.getString(0);
      String userId = params.getString(1);
      if ((sessionId == null) || (sessionId.trim().length() == 0)) {
        return;
      }
      if (!sessionId.equals(this.sessionInfo.sessionId)) {
        return;
      }
      if ((userId == null) || (userId.trim().length() == 0)) {
        return;
      }
      if (!this.users.containsKey(userId)) {
        return;
      }
      storeUserRemove(userId);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * params[0] is a JSON array of user JSON strings. New users are added to the map, and only T2D
   * ids are announced, without a reminder. That marks the user list as ready for resolveStatus.
   */
  private void handleUserList(JSONArray params)
  {
    if (params == null) {
      return;
    }
    try
    {
      Logger2.info("Tchat--> userList  msg = " + params.toString());
      if (params.length() <= 0) {
        return;
      }
      String userlist = params.getString(0);
      JSONArray array = new JSONArray(userlist);
      for (int i = 0; i < array.length(); i++)
      {
        String userStr = array.getString(i);
        JSONObject userJson = new JSONObject(userStr);
        String userId = userJson.getString("userid");
        if (userStr != null)
        {
          BaseInfo newUser = parseUserInfo(userJson);
          if ((this.users.get(userId) == null) && (newUser != null)) {
            this.users.put(userId, newUser);
          }
          if (this.users.get(userId) != null) {
            if (XmlUtil.hasIsmeT2dTag(userId)) {
              updateUser(this.users.get(userId), 1, false, 6);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Routes each server push by its "method" field to the matching handler. Unknown methods,
   * including remoteNotifyTransferAction, are ignored, and a parse failure drops the message.
   */
  @Override
  public void onServerMessage(String message)
  {
    try
    {
      JSONObject jsonobject = new JSONObject(message);
      String method = jsonobject.getString("method");
      Logger2.debug("" + jsonobject);
      if (method.equals("LoginResult"))
      {
        JSONArray params = (JSONArray)jsonobject.get("params");
        handleLoginResult(params);
        // Called after every LoginResult, whether or not the login succeeded.
        XPushConfig.bindPushService(ChatSessionManager.getInstance().context, this.settingId);
      }
      else if (method.equals("remoteHistroyMessage"))
      {
        JSONArray params = (JSONArray)jsonobject.get("params");
        String content = params.getString(0);
        handleHistoryMessages(content);
      }
      else
      {
        if (method.equals("remoteSendMessage"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleRemoteSendMessage(params);
          return;
        }
        if (method.equals("remoteSearchWaiter"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          // remoteSearchWaiter and remoteNotifyUserInformation share one handler; the second
          // argument is only a tag.
          handleUserInfo(params, 1);
          return;
        }
        if (method.equals("remoteNotifyUserInformation"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserInfo(params, 2);
          return;
        }
        if (method.equals("remoteNotifyUserEnter"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserEnter(params);
          return;
        }
        if (method.equals("remoteNotifyUserLeave"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserLeave(params);
          return;
        }
        if (method.equals("remoteNotifyUserClose"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserClose(params);
          return;
        }
        if (method.equals("remoteNotifySessionScene"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleSessionScene(params);
          return;
        }
        if (method.equals("remoteRequestEvalute"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleRequestEvaluate(params);
          return;
        }
        if (method.equals("remoteNotifyUserInputing"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserInputting(params);
          return;
        }
        if (method.equals("remoteNotifyUserList"))
        {
          JSONArray params = (JSONArray)jsonobject.get("params");
          handleUserList(params);
          return;
        }
        if (method.equals("remoteNotifyTransferAction")) {
          return;
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Handles the server's confirmation of a message this session published. remoteSendMessage acks
   * are matched to the queue by the msgid in the XML at params[3]; remoteRequestEvalute reuses the
   * incoming handler.
   */
  @Override
  public void onPublishResult(boolean result, String message)
  {
    try
    {
      JSONObject jsonObj = new JSONObject(message);
      String method = jsonObj.getString("method");
      if (method.equals("remoteSendMessage"))
      {
        JSONArray params = (JSONArray)jsonObj.get("params");
        if (params == null) {
          return;
        }
        Logger2.info("onPublish_remoteSendMessage, params =" + params.toString());
        if (params.length() < 4) {
          return;
        }
        String msgxml = params.getString(3);
        Logger2.info("onPublish_remoteSendMessage, msgxml =" + msgxml);
        if ((msgxml == null) || (msgxml.trim().length() == 0)) {
          return;
        }
        if (result)
        {
          Logger2.info("loginXPush, thisTimeHasChat=" + this.chatStarted);
          // The first successful send in this session records a chat in LastChatTimeStore;
          // chatStarted keeps later sends from recording again.
          if (!this.chatStarted)
          {
            this.chatStarted = true;
            LastChatTimeStore.markChatted(ChatSessionManager.getInstance().context, true);
            LastChatTimeStore.update(ChatSessionManager.getInstance().context);
          }
        }
        Map<String, String> xmlMap = XmlParser2.parseXml(msgxml, null);
        String msgId = xmlMap.get("msgid");
        String payload = xmlMap.get("type");
        String limitExtra = xmlMap.get("");
        Logger2.info("Tchat-->上行确认消息   result = " + result + " msgid= " + msgId);
        if ((msgId == null) || (msgId.trim().length() == 0)) {
          return;
        }
        this.sender.onAck(result, msgId, payload, limitExtra);
      }
      if (method.equals("remoteRequestEvalute"))
      {
        JSONArray params = (JSONArray)jsonObj.get("params");
        handleRequestEvaluate(params);
        Logger2.info("" + result);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Returns the manager's stored session id when the setting differs from the manager's settings,
   * and the connection's id when a connection exists. A null id becomes "".
   */
  private String resolveSessionId()
  {
    String sessionId = "";
    if (checkSettingMismatch() != 0)
    {
      sessionId = ChatSessionManager.getInstance().settings.sessionId;
      Logger2.info(new String[] { "sessionid_", "sessionid2=" + sessionId });
    }
    if (this.connection != null) {
      sessionId = this.connection.getSessionId();
    }
    if (sessionId == null) {
      sessionId = "";
    }
    return sessionId;
  }

  /**
   * Returns 10000 only when the manager has settings for a different setting id, else 0. The value
   * also goes into the platform-1 room connect.
   */
  private int checkSettingMismatch()
  {
    if ((ChatSessionManager.getInstance().settings != null) && (!this.settingId.equals(ChatSessionManager.getInstance().settings.settingId))) {
      return 10000;
    }
    return 0;
  }

  /**
   * Stamps sender, session and setting fields onto an outgoing message. Returns false for a null
   * message or when any step throws.
   */
  public boolean fillMessageHeader(BaseMessage message)
  {
    if (message == null) {
      return false;
    }
    try
    {
      message.senderId = ChatSessionManager.getInstance().uid;
      message.userName = ChatSessionManager.getInstance().uname;
      message.userIcon = "";
      message.signature = "";
      message.sessionId = this.sessionInfo.sessionId;
      message.settingId = this.settingId;
      message.settingName = this.settingName;
      // When the manager has no user name, the name of the users entry whose uid equals our uid is
      // used; with several matches the last one wins.
      if ((ChatSessionManager.getInstance().uname == null) || (ChatSessionManager.getInstance().uname.trim().length() == 0)) {
        for (BaseInfo user : this.users.values()) {
          if (message.senderId.equals(user.uid)) {
            ChatSessionManager.getInstance().uname = user.userName;
          }
        }
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
      return false;
    }
    return true;
  }

  /**
   * Type 533 goes straight to the queue. Other messages, except type 5 and those with skipWakeUp,
   * first wake a sleeping or stopped session. In a chat mode other than 1 the first send also
   * starts requests.
   */
  public void sendMessage(BaseMessage message)
  {
    try
    {
      if (message.msgType == 533)
      {
        this.sender.dispatchMessage(message);
      }
      else
      {
        if ((message.msgType != 5) && (!message.skipWakeUp))
        {
          Logger2.info("startToRequest _isWakeUp=" + this.awake + ",_isStopToRequest=" + this.stopped + ",isVisitorSendMessageFlag=" + this.visitorSent);
          if ((!this.awake) || (this.stopped) || ((this.chatMode != 1) && (!this.visitorSent)))
          {
            // visitorSent is set before startToRequest so the chat-mode-0 check there lets the
            // request start.
            this.visitorSent = true;
            startToRequest(2);
          }
        }
        this.sender.dispatchMessage(message);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Called on every tick before the awake check, so the listener hears from sleeping sessions too.
   */
  private void reportAlive()
  {
    try
    {
      if (this.listener != null) {
        this.listener.onUserStatus(ChatSessionManager.getInstance().sdkVersion, 0);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * type 0 calls onUserInfo, 1 onUserInfoChanged, 2 onUserJoin. Only type 1 leaves userListReady
   * true, so any other call clears it until the next type-1 update.
   */
  public void updateUser(BaseInfo user, int type, boolean remind, int number)
  {
    try
    {
      if ((this.listener == null) || (this.users == null)) {
        return;
      }
      this.userListReady = false;
      if (type == 0) {
        this.listener.onUserInfo(this.settingId, user.uid, user);
      }
      if (type == 1)
      {
        this.listener.onUserInfoChanged(this.settingId, user.uid, user, remind);
        this.userListReady = true;
      }
      if (type == 2) {
        this.listener.onUserJoin(this.settingId, user.uid, user);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void notifySession(SessionState sessionInfo)
  {
    try
    {
      if (this.listener != null) {
        this.listener.onCallback(this.settingId, sessionInfo);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void storeEvaluateRequest(String uid)
  {
    try
    {
      if (this.listener != null) {
        this.listener.onNotice(this.settingId, uid);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void storeUserRemove(String uid)
  {
    try
    {
      if (this.listener != null) {
        this.listener.onLeave(this.settingId, uid);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * The last message is marked read when it was sent by our own uid, before the batch goes to
   * onHistory.
   */
  public void notifyMessages(List<BaseMessage> messages, BaseMessage last, int status)
  {
    try
    {
      if ((last != null) && (ChatSessionManager.getInstance().uid.equals(last.senderId))) {
        last.isRead = true;
      }
      if (this.listener != null) {
        this.listener.onHistory(this.settingId, messages, last, status);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Reports to onVisitorState only when the agent's queue position or the code changed, or a
   * foreground change is pending. Example: code 2 reported twice with rank unchanged calls the
   * listener only the first time.
   */
  public void notifyStatus(int waitingCount, int status)
  {
    try
    {
      if (this.listener == null) {
        return;
      }
      int rank = -1;
      boolean queueChanged = false;
      if ((this.users != null) && (this.users.get(this.kfUserId) != null))
      {
        rank = ((VisitorInfo)this.users.get(this.kfUserId)).queuePosition;
        if (this.lastRank != rank)
        {
          this.lastRank = rank;
          queueChanged = true;
        }
      }
      if (this.lastNetworkCode != status)
      {
        this.lastNetworkCode = status;
        queueChanged = true;
      }
      if ((!queueChanged) && (!this.foregroundChanged)) {
        return;
      }
      this.foregroundChanged = false;
      this.listener.onVisitorState(this.settingId, waitingCount, status, rank);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  public void sendEvaluation(String source, int deviceType)
  {
    try
    {
      if (this.listener != null) {
        this.listener.onSessionStart(this.sessionKey, this.settingId, this.settingName, source, deviceType);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Published only while the connection is up and the session is logged in at status 9; otherwise
   * the message is silently dropped.
   */
  public void sendInputting(String msgId)
  {
    try
    {
      if ((this.connection != null) && (this.status == 9)) {
        this.connection.publish(msgId);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Without a connection the message is silently dropped; nothing queues it for later.
   */
  public void sendRaw(String msg)
  {
    try
    {
      if (this.connection != null) {
        this.connection.publish(msg);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  public void notifyError(int error)
  {
    try
    {
      if (this.listener != null) {
        this.listener.onError(error);
      }
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }
}
