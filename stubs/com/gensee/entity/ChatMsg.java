// Stand-in for the Gensee live/VOD SDK's ChatMsg (vendor SDK, not served by any registry): only the
// members the app calls. A chat message of a recording.
package com.gensee.entity;

public class ChatMsg {
    private String sender;
    private String richText;
    private long timeStamp;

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
}
