package com.nd.android.lesson.live;

import android.text.TextUtils;

import com.nd.android.lesson.chat.ChatMessage;

/**
 * A chat message of a live room (from the room or written here); the chat list shows its rich text,
 * or the plain text when it has none.
 */
public class LiveChatMessage implements ChatMessage {

    private String content;
    private String richText;
    private String sender;
    private boolean host;
    private long time;

    public void setContent(String content) {
        this.content = content;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUserName() {
        return sender;
    }

    @Override
    public String getContent() {
        return TextUtils.isEmpty(richText) ? content : richText;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean isTeacher() {
        return host;
    }
}
