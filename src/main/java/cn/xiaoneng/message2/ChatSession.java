/*
 * Holds the state of one customer-service chat per settingId and forwards chat events from the
 * core to the chat window that is showing it. SdkManager2 creates it on first use and calls update
 * on each chat open to fill any empty fields and take new ChatParams. Each listener callback asks
 * SdkManager2 for the activity, which is returned only while this session is the manager's current
 * one, and drops the event when none comes back. Most fields are plain counters and flags with
 * defaults, kept for the window and other callers to read and write.
 */
package cn.xiaoneng.message2;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chat.SessionState;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.model.ChatGroup;
import cn.xiaoneng.model.ChatParams;
import cn.xiaoneng.model.ProductItem;
import cn.xiaoneng.util.ResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSession implements ChatListener {
    public String settingId = null;
    public String userId = null;
    public String groupId = null;
    public String sessionName = null;
    public String visitorUrl = null;
    public String title = null;
    public List<ChatGroup> staffList = null;

    public String chatKey = null;
    /**
     * Starts as an empty map rather than null, so callers can add entries without a null check.
     */
    public Map<String, BaseInfo> staffMap = new HashMap<String, BaseInfo>();
    public int waitCount = 0;
    public int maxRetry = 5;
    public int timeoutSeconds = 30;
    public int sessionMode = 1;
    public int unreadCount = 0;
    public int pendingCount = 0;
    public String cookie = null;
    public ChatParams options = null;
    public ProductItem queueInfo = null;
    public int channelType = 1;
    public String token = null;
    public int queuePosition = -1;
    public int retryCount = 0;
    public int lastError = 0;

    public String referer = null;

    /**
     * Starts as an empty list rather than null, so messages can be appended right away.
     */
    public List<BaseMessage> messages = new ArrayList<BaseMessage>();

    public String extra = null;

    public String nickname = null;
    public boolean online = false;
    public String uid = null;
    public int lastMsgId = -1;
    public int ackId = -1;
    public String cardId = null;
    public int typingCount = 0;
    public int readCount = 0;
    /** Set once the staff left the chat. */
    public boolean hasLeft = false;
    public int sentCount = 0;
    public int failCount = 0;
    public boolean inQueue = false;
    public int ratingScore = 0;
    public boolean evaluated = false;
    public int evaluateLevel = 0;
    public boolean muted = false;
    public boolean closed = false;
    public int unusedCount = 0;

    public SdkManager2 manager = null;
    // 当前会话对应的聊天窗口
    public ChatActivity activity = null;

    public int activityResult = -1;
    public String draft = null;
    public boolean reconnecting = false;
    public ResultBean stateInfo = null;
    public int msgIndex = 0;
    public boolean needRefresh = true;
    public boolean isLocal = false;
    public boolean isSilent = false;
    public boolean isVip = false;
    public boolean hasFile = false;
    public boolean isRobot = false;
    public int retryInterval = 0;
    public int lastMode = -1;
    public boolean pushed = false;
    public int offset = 0;
    public int pageCount = 0;
    public int pageSize = 0;
    // 应用是否处于后台
    public boolean inBackground = false;
    // 收到内存回收回调的次数
    public int trimCount = 0;

    /**
     * Stores the arguments positionally: nickName goes into userId and uid into visitorUrl. key
     * may be null here, as in SdkManager2.getOrCreateSession, and is filled in by a later update.
     * options is stored as given, without the range clamping that update applies.
     */
    public ChatSession(SdkManager2 manager, String key, String settingId, String nickName, String name, String uid, ChatParams option) {
        this.manager = manager;
        this.chatKey = key;

        this.settingId = settingId;
        this.userId = nickName;
        this.sessionName = name;

        this.visitorUrl = uid;
        this.options = option;
    }

    // 更新参数，只在原值为空时赋值
    public void update(SdkManager2 manager, String key, String settingId, String nickName, String name, String uid, ChatParams options) {
        // Each field takes the new value only when it is still null, so the first non-null value
        // is kept. For example, with chatKey already "A", a later call with key "B" leaves it at
        // "A".
        this.manager = (manager != null && this.manager == null) ? manager : this.manager;
        this.chatKey = (key != null && this.chatKey == null) ? key : this.chatKey;

        this.settingId = (settingId != null && this.settingId == null) ? settingId : this.settingId;
        this.userId = (nickName != null && this.userId == null) ? nickName : this.userId;
        this.sessionName = (name != null && this.sessionName == null) ? name : this.sessionName;

        this.visitorUrl = (uid != null && this.visitorUrl == null) ? uid : this.visitorUrl;
        // Reset on every call; it stays false only when the old and new options both carry the
        // same non-null productItem.itemId.
        needRefresh = true;
        if (options != null) {
            // Clamping happens before the comparison and changes the caller's ProductItem in
            // place, so queueInfo and the new options share the same corrected object.
            options.productItem = normalizeRoute(options.productItem);
            queueInfo = options.productItem;
            // 与上一次参数相同时不需要刷新
            if (this.options != null && this.options.productItem != null && options.productItem != null && this.options.productItem.itemId != null && options.productItem.itemId != null && this.options.productItem.itemId.equals(options.productItem.itemId))
                needRefresh = false;
        }
        // Runs after the comparison so it can still read the previous options, and it replaces
        // them even when the new value is null.
        this.options = options;
    }

    /**
     * Forces out-of-range routing codes back to 0 and returns the same instance, or null
     * unchanged. For example, groupType 5, staffType 1 and groupOp 2 become 0, 1 and 0.
     */
    private ProductItem normalizeRoute(ProductItem item) {
        if (item == null) return item;
        // 只有0、1、2、3，不在范围则清除为0
        if (item.groupType < 0 || item.groupType > 3) {
            item.groupType = 0;
        }
        // 只有0、1、2，不在范围则清除为0
        if (item.staffType < 0 || item.staffType > 2) {
            item.staffType = 0;
        }
        // 只有0、1，不在范围则清除为0
        if (item.groupOp != 0 && item.groupOp != 1) {
            item.groupOp = 0;
        }
        return item;
    }

    // 转发给当前会话的聊天窗口
    @Override
    public void onUserStatus(String uid, int status) {
        // Each forwarding callback looks up the window again instead of trusting the cached field.
        // While another session is current, the lookup returns null, the field is cleared and the
        // event is dropped.
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onUserStatus(uid, status);
        }
    }

    @Override
    public void onStatusChanged(int code) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onStatusChanged(code);
        }
    }

    @Override
    public void onVisitorState(String uid, int status, int decisionTime, int waitNum) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onVisitorState(uid, status, decisionTime, waitNum);
        }
    }

    @Override
    public void onUserInfoChanged(String uid, String nickname, BaseInfo baseInfo, boolean helloSentence) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onUserInfoChanged(uid, nickname, baseInfo, helloSentence);
        }
    }

    @Override
    public void onUserInfo(String uid, String message, BaseInfo baseInfo) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onUserInfo(uid, message, baseInfo);
        }
    }

    @Override
    public void onUserJoin(String uid, String name, BaseInfo message) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onUserJoin(uid, name, message);
        }
    }

    @Override
    public void onCallback(String uid, SessionState state) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onCallback(uid, state);
        }
    }

    @Override
    public void onNotice(String uid, String name) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onNotice(uid, name);
        }
    }

    /**
     * hasLeft is set before the window lookup, so the leave is recorded even when no window is
     * showing this session.
     */
    @Override
    public void onLeave(String uid, String name) {
        hasLeft = true;
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onLeave(uid, name);
        }
    }

    @Override
    public void onHistory(String name, List<BaseMessage> list, BaseMessage message, int status) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onHistory(name, list, message, status);
        }
    }

    @Override
    public void onError(int code) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onError(code);
        }
    }

    /**
     * This callback and the two below have empty bodies, so these events never reach the window.
     */
    @Override
    public void onSessionStart(String name, String key, String name1, String name2, int status) {
    }

    @Override
    public void onGoodsMessage(String name, int status, int code, String from, int pageCount, int pageSize, int update, int queuePosition, int staffOnline) {

    }

    @Override
    public void onMessageList(String name, int status, String retry, int pageCount, List<ChatGroup> groupList) {

    }

    /**
     * Only code is passed to the window; name is not forwarded.
     */
    @Override
    public void onTransfer(String name, String code) {
        activity = SdkManager2.getInstance().getActivityFor(this);
        if (activity != null) {
            activity.onTransfer(code);
        }
    }

    /**
     * Returns this same object, which implements ChatListener itself.
     */
    public ChatListener getListener() {
        return this;
    }
}
