package com.nd.android.lesson.chat;

/**
 * A chat row made by the app itself, e.g. the reminder at the top of the chat record.
 */
public class SimpleChatMessage implements ChatMessage {

    private boolean systemFlag;
    private String userName;
    private String content;
    private long time;

    public void setSystemFlag(boolean systemFlag) {
        this.systemFlag = systemFlag;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean isTeacher() {
        return false;
    }
}
