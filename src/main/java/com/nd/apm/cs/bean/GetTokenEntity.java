/*
 * Binds the upload token answer in two levels: the outer entity keeps only the data object, and
 * DataBean holds the storage host, server, token, policy, date_time and target path, all as plain
 * strings. Each level carries its own ignoreUnknown annotation, so extra keys at either depth are
 * skipped.
 */
package com.nd.apm.cs.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

/**
 * The cloud-storage upload token: storage host and server, token, policy, its time and the target
 * path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTokenEntity extends MarsNetEntity {
    /**
     * Null when the answer has no data object, so callers check it before reading the token.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The annotation is repeated because it applies only to the class it sits on; Serializable
     * lets the whole token record go through Java serialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean implements java.io.Serializable {
        private String host;
        private String server;
        private String token;
        private String policy;
        /**
         * Kept as the text the server sends; nothing here parses it as a time.
         */
        private String date_time;
        private String path;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public String getDate_time() {
            return date_time;
        }

        public void setDate_time(String date_time) {
            this.date_time = date_time;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
