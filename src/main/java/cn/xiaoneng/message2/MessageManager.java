/*
 * Singleton that forwards the core's chat events. getListener hands out one Router. For most
 * events the Router looks up the UI-side session for the chat key through
 * SdkManager2.getOrCreateSession and calls the same-named method on it. Status and error events go
 * to SdkManager2's current session instead, and errors also go to the app's two listeners.
 * onHistory keeps each new message in its session and counts it as unread when no window shows
 * that session. It shares the global count in XPushConfig with ChatActivity, which lowers it on
 * resume.
 */
package cn.xiaoneng.message2;

import java.util.List;

import cn.xiaoneng.chat.SessionState;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.model.ChatGroup;
import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.uiapi.OnErrorListener;
import cn.xiaoneng.uiapi.SdkListener;
import cn.xiaoneng.uiapi.UiListener;
import cn.xiaoneng.xpush.XPushConfig;

/**
 * Holds the app's SDK listeners and routes the core's events: each chat's events go to its
 * UI-side session (and so to its window while shown), errors and new messages to the app.
 */
public class MessageManager {

    private static MessageManager instance = null;

    /** The app's listener (errors, clicks, new messages). */
    public SdkListener notifyListener = null;

    /** The app's error listener. */
    public OnErrorListener statusListener = null;

    /** The chat window's listener. */
    public UiListener chatListener = null;

    /**
     * getListener returns this same Router on every call.
     */
    private final ChatListener listener = new Router();

    private MessageManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public ChatListener getListener() {
        return listener;
    }

    public void setNotifyListener(SdkListener listener) {
        this.notifyListener = listener;
    }

    public void setStatusListener(OnErrorListener listener) {
        this.statusListener = listener;
    }

    /**
     * When this returns null, every caller drops the event.
     */
    private static ChatSession session(String settingId) {
        return SdkManager2.getInstance().getOrCreateSession(settingId);
    }

    private class Router implements ChatListener {

        @Override
        public void onStatusChanged(int status) {
            // Stores the state in SdkManager2 before forwarding, so it is kept even when no
            // session is current.
            SdkManager2.getInstance().connectState = status;
            ChatSession current = SdkManager2.getInstance().getCurrentSession();
            if (current != null) {
                current.onStatusChanged(status);
            }
        }

        @Override
        public void onError(int errorCode) {
            // The error goes to each receiver that is set, in this order: the app's notify
            // listener, its error listener, then the current session.
            if (notifyListener != null) {
                notifyListener.onError(errorCode);
            }
            if (statusListener != null) {
                statusListener.onError(errorCode);
            }
            ChatSession current = SdkManager2.getInstance().getCurrentSession();
            if (current != null) {
                current.onError(errorCode);
            }
        }

        @Override
        public void onNotice(String chatKey, String noticeContent) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onNotice(chatKey, noticeContent);
            }
        }

        @Override
        public void onCallback(String chatKey, SessionState sessionState) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onCallback(chatKey, sessionState);
            }
        }

        @Override
        public void onMessageList(String chatKey, int siteId, String groupKey, int count, List<ChatGroup> groupList) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onMessageList(chatKey, siteId, groupKey, count, groupList);
            }
        }

        @Override
        public void onGoodsMessage(String chatKey, int type, int siteId, String goodsImg, int goodsPrice, int goodsKey,
                                   int goodsNum, int goodsKind, int goodsState) {
        }

        @Override
        public void onSessionStart(String chatKey, String chatToken, String chatName, String faceUrl, int type) {
        }

        @Override
        public void onUserInfo(String chatKey, String userId, BaseInfo baseInfo) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onUserInfo(chatKey, userId, baseInfo);
            }
        }

        @Override
        public void onUserInfoChanged(String chatKey, String userId, BaseInfo baseInfo, boolean isSelf) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onUserInfoChanged(chatKey, userId, baseInfo, isSelf);
            }
        }

        @Override
        public void onUserJoin(String chatKey, String token, BaseInfo userInfo) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onUserJoin(chatKey, token, userInfo);
            }
        }

        @Override
        public void onLeave(String chatKey, String token) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onLeave(chatKey, token);
            }
        }

        /**
         * Each new message: kept in its session, shown in its window; one that arrives while its
         * window is not shown counts as unread and is reported to the app.
         */
        @Override
        public void onHistory(String chatKey, List<BaseMessage> messages, BaseMessage last, int description) {
            ChatSession s = session(chatKey);
            if (s == null) {
                return;
            }
            // contains stops a repeated notify of the same message from storing it twice; it is
            // still passed on, so the window can replace its row.
            if (last != null && !s.messages.contains(last)) {
                s.messages.add(last);
            }
            s.onHistory(chatKey, messages, last, description);
            // A call with only a list and no last message updates the window but neither counts
            // nor notifies.
            if (last == null) {
                return;
            }
            // A session counts as shown only while SdkManager2 has a window for it.
            boolean shown = SdkManager2.getInstance().getActivityFor(s) != null;
            // Only incoming messages count. A staff reply while the window is closed raises the
            // session count from 2 to 3 and the global count from 5 to 6. The app then gets
            // onChatMessage with unread true and 6, followed by onUnreadMessage. The visitor's own
            // messages, and any message on an open window, give unread false and change no count.
            boolean unread = !last.outgoing && !shown;
            if (unread) {
                s.unreadCount++;
                XPushConfig.unreadCount++;
            }
            if (notifyListener != null) {
                notifyListener.onChatMessage(last.outgoing, chatKey, last.userName, last.text, last.time, unread,
                        XPushConfig.unreadCount, last.userIcon);
                if (unread) {
                    notifyListener.onUnreadMessage(chatKey, last.userName, last.text, XPushConfig.unreadCount);
                }
            }
        }

        @Override
        public void onUserStatus(String chatKey, int status) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onUserStatus(chatKey, status);
            }
        }

        @Override
        public void onVisitorState(String chatKey, int siteId, int status, int lineup) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onVisitorState(chatKey, siteId, status, lineup);
            }
        }

        @Override
        public void onTransfer(String chatKey, String chatName) {
            ChatSession s = session(chatKey);
            if (s != null) {
                s.onTransfer(chatKey, chatName);
            }
        }
    }
}
