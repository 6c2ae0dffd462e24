/*
 * An immutable-looking message: values are set only through Builder, and the message has getters
 * but no setters. The constructor reads each builder field once, so later builder changes do not
 * reach an already built message.
 */
package com.nd.sdp.push.extension;

import java.util.HashMap;
import java.util.Map;

/**
 * A message from a vendor push channel: content, extras, message id, channel (sdk) name and the
 * time it was received.
 */
public class HyacinthPushMessage {
    private String content;
    private Map<String, String> extrasMap;
    private String messageId;
    private String sdkName;
    private long timestamp;

    protected HyacinthPushMessage(Builder builder) {
        content = builder.content;
        // A null extras map becomes a new empty HashMap, so getExtrasMap never returns null. A
        // non-null map is kept as the caller's own object, so later changes to it show through.
        extrasMap = builder.extrasMap == null ? new HashMap<String, String>() : builder.extrasMap;
        messageId = builder.messageId;
        sdkName = builder.sdkName;
        timestamp = builder.timestamp;
    }

    public static Builder newHyacinthPushMessage() {
        return new Builder();
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtrasMap() {
        return extrasMap;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "HyacinthPushMessage{sdkName=" + sdkName + ", messageId=" + messageId + ", content=" + content
                + ", extras=" + extrasMap + ", timestamp=" + timestamp + "}";
    }

    /**
     * The fields are package-private so the constructor can read them directly. Each setter
     * returns this for chaining.
     */
    public static class Builder {
        String content;
        Map<String, String> extrasMap;
        String messageId;
        String sdkName;
        /**
         * Defaults to the time the Builder was created, not when build() runs. timestamp()
         * replaces it.
         */
        long timestamp = System.currentTimeMillis();

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extrasMap(Map<String, String> extrasMap) {
            this.extrasMap = extrasMap;
            return this;
        }

        public Builder messageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Each call makes a new message from the current fields, so one builder can yield several
         * messages that share one extras map.
         */
        public HyacinthPushMessage build() {
            return new HyacinthPushMessage(this);
        }
    }
}
