/*
 * Holds one push message and carries it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel is read
 * back in the order it was written. The extra map goes into the Parcel as an entry count followed
 * by key and value strings. CREATOR reads it back into a new HashMap.
 */
package com.nd.sdp.android.im.push.sdk.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class IMPushMessage implements Parcelable {

    /**
     * 推送消息通道的AppId
     */
    public final String appId;

    /**
     * 消息类型
     */
    public final int messageType;

    /**
     * 消息内容类型
     */
    public final String contentType;

    /**
     * 消息内容
     */
    public final String content;

    /**
     * 消息Id
     */
    public final long messageId;

    /**
     * 消息发送的时间戳
     */
    public final long messageTime;

    /**
     * 扩展字段
     */
    public final Map<String, String> extraData;

    /**
     * Stores each argument as given, and the extraData map is kept rather than copied. extraData
     * must be non-null, because writeToParcel calls size() on it.
     */
    public IMPushMessage(String appId, int messageType, String contentType, String content, long messageId, long messageTime, Map<String, String> extraData) {
        this.appId = appId;
        this.messageType = messageType;
        this.contentType = contentType;
        this.content = content;
        this.messageId = messageId;
        this.messageTime = messageTime;
        this.extraData = extraData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeInt(this.messageType);
        dest.writeString(this.contentType);
        dest.writeString(this.content);
        dest.writeLong(this.messageId);
        dest.writeLong(this.messageTime);
        // The count comes first so the reader knows how many pairs follow. For example, a
        // two-entry map writes 2, then k1, v1, k2, v2.
        dest.writeInt(this.extraData.size());
        for (Map.Entry<String, String> entry : this.extraData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. Changing the order on either side alone
     * would shift every later field.
     */
    protected IMPushMessage(Parcel in) {
        this.appId = in.readString();
        this.messageType = in.readInt();
        this.contentType = in.readString();
        this.content = in.readString();
        this.messageId = in.readLong();
        this.messageTime = in.readLong();
        int extraDataSize = in.readInt();
        // The map is sized from the stored count, so a count of zero gives an empty map.
        this.extraData = new HashMap<>(extraDataSize);
        for (int i = 0; i < extraDataSize; i++) {
            // Java evaluates arguments left to right, so the key is read before its value, which
            // matches the write order.
            this.extraData.put(in.readString(), in.readString());
        }
    }

    public static final Parcelable.Creator<IMPushMessage> CREATOR = new Parcelable.Creator<IMPushMessage>() {
        @Override
        public IMPushMessage createFromParcel(Parcel source) {
            return new IMPushMessage(source);
        }

        @Override
        public IMPushMessage[] newArray(int size) {
            return new IMPushMessage[size];
        }
    };

    @Override
    public String toString() {
        // The string covers every field except contentType.
        return String.format("appid = %s, messageType = %s, content = %s, messageId = %s, messageTime = %s, extraData = %s", this.appId, this.messageType, this.content, this.messageId, this.messageTime, this.extraData);
    }
}
