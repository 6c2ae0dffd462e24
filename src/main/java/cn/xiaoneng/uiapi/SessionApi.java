package cn.xiaoneng.uiapi;

/**
 * Chat windows and their sessions.
 */
public interface SessionApi {

    /** Opens the chat window of a setting: 0 done, 602 bad setting id, 604 failed. */
    int openChat(android.content.Context context, String settingId, String uid, cn.xiaoneng.model.ChatParams chatParams);

    int clearSessions();

    int getUnreadCount();
}
