/*
 * Jackson-bound reply to an upload-token request: the identifier of the entry to be created, plus
 * the parameters for sending the bytes. Unknown JSON fields are skipped at both levels, so extra
 * server fields do not fail the read.
 */
package com.nd.smartcan.content.s3.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/** What the content service answers for an S3 upload: the dentry to be, and where/how to PUT the bytes. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class S3UpLoadToken {
    /**
     * Jackson parses "dentry_id" as a UUID, so a value not in UUID form fails the whole read.
     */
    @JsonProperty("dentry_id")
    public UUID mDentryId;

    @JsonProperty("upload_params")
    public UpLoadParams mUpLoadParams;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UpLoadParams {
        @JsonProperty("url")
        private String mUploadUrl;
        @JsonProperty("token")
        private String mUploadToken;
        @JsonProperty("host")
        private String mUploadHost;
        @JsonProperty("date")
        private String mUploadDate;
        @JsonProperty("object_name")
        private String mObjectName;

        public String getmUploadUrl() {
            return mUploadUrl;
        }

        public String getmUploadToken() {
            return mUploadToken;
        }

        public String getmUploadHost() {
            return mUploadHost;
        }

        public String getmUploadDate() {
            return mUploadDate;
        }

        public String getmObjectName() {
            return mObjectName;
        }
    }
}
