// Stand-in for the Gensee live/VOD SDK's ChatMsg (vendor SDK, not served by any registry): only the
// members the app calls. A chat message of a recording or a live room.
package com.gensee.entity;

public class ChatMsg {
    private String sender;
    private String richText;
    private long timeStamp;
    private String id;
    private String content;
    private int chatMsgType;
    private long senderId;
    private int senderRole;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    /** Milliseconds from the start of the recording. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The message as plain text; the rich text carries it as HTML. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    /** The sender's role bits (see RoleType); 0 for a message this user writes. */
    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }
}
