/*
 * A subtype of HyacinthPushMessage with no fields of its own. It exists so NotifyBuilder can hand
 * back the subtype through chained calls and build.
 */
package com.nd.sdp.push.extension;

/**
 * A notification that a vendor push channel has shown.
 */
public class HyacinthNotifyMessage extends HyacinthPushMessage {

    protected HyacinthNotifyMessage(Builder builder) {
        super(builder);
    }

    /**
     * Hides the parent's static method of the same name and returns the subtype's builder.
     */
    public static NotifyBuilder newHyacinthPushMessage() {
        return new NotifyBuilder();
    }

    /**
     * Each override narrows the return type to NotifyBuilder. timestamp() is not overridden, so
     * after it the static type is Builder. build() still runs here at run time, but callers then
     * see a HyacinthPushMessage and must cast.
     */
    public static class NotifyBuilder extends HyacinthPushMessage.Builder {
        @Override
        public NotifyBuilder content(String content) {
            super.content(content);
            return this;
        }

        @Override
        public NotifyBuilder extrasMap(java.util.Map<String, String> extrasMap) {
            super.extrasMap(extrasMap);
            return this;
        }

        @Override
        public NotifyBuilder messageId(String messageId) {
            super.messageId(messageId);
            return this;
        }

        @Override
        public NotifyBuilder sdkName(String sdkName) {
            super.sdkName(sdkName);
            return this;
        }

        @Override
        public HyacinthNotifyMessage build() {
            return new HyacinthNotifyMessage(this);
        }
    }
}
