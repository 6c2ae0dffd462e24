/*
 * Complete error report, stored as a row of the VideoUploadErrorMessage table through
 * ActiveAndroid and sent as JSON under one- or two-letter keys. The resource, request, error and
 * device-state parts are stored as JSON text columns. appMessage and deviceMessage have no Column
 * annotation, so they travel only in the JSON. The nested builder fills one instance in place.
 */
package com.nd.hy.android.error.log.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table(name = "VideoUploadErrorMessage")
public class UploadErrorMessage extends Model {

    @JsonProperty("r")
    @Column(element = ResourceMessage.class, isJsonText = true)
    public ResourceMessage resourceMessage;

    @JsonProperty("rq")
    @Column(element = RequestMessage.class, isJsonText = true)
    public RequestMessage requestMessage;

    @JsonProperty("e")
    @Column(element = ErrorMessage.class, isJsonText = true)
    public ErrorMessage errorMessage;

    @JsonProperty("a")
    public AppMessage appMessage;

    @JsonProperty("d")
    public DeviceMessage deviceMessage;

    @JsonProperty("s")
    @Column(element = DeviceStateMessage.class, isJsonText = true)
    public DeviceStateMessage deviceStateMessage;

    public static UploadErrorMessageBuilder builder() {
        return new UploadErrorMessageBuilder();
    }

    public final static class UploadErrorMessageBuilder {
        UploadErrorMessage target;

        private UploadErrorMessageBuilder() {
            target = new UploadErrorMessage();
        }

        public UploadErrorMessageBuilder setResourceMessage(ResourceMessage resourceMessage) {
            target.resourceMessage = resourceMessage;
            return this;
        }

        public UploadErrorMessageBuilder setRequestMessage(RequestMessage requestMessage) {
            target.requestMessage = requestMessage;
            return this;
        }

        public UploadErrorMessageBuilder setErrorMessage(ErrorMessage errorMessage) {
            target.errorMessage = errorMessage;
            return this;
        }

        /**
         * Hands back the wrapped instance itself, which is not written to the table until save is
         * called on it.
         */
        public UploadErrorMessage build() {
            return target;
        }
    }
}
