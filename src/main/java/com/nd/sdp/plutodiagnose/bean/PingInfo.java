package com.nd.sdp.plutodiagnose.bean;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingInfo {

    private final static String MATCH_PING_HOST_IP = "(?<=\\().*?(?=\\))";

    /**
     * Held by each PingInfo, so building a new one leaves getHost and toCmd of earlier ones as
     * they were.
     */
    private String host;

    public String getHost() {
        return host;
    }

    private int count;
    private int timeout;


    public PingInfo(Builder builder) {
        this.count = builder.count;
        this.timeout = builder.timeout;
        host = builder.host;
        // Use the text inside parentheses as the host, if there is any
        Pattern pattern = Pattern.compile(MATCH_PING_HOST_IP);
        // Throws if the builder was given no host, because the matcher needs non-null input.
        Matcher matcher = pattern.matcher(host);
        if (matcher.find()) {
            String group = matcher.group();
            host = group;
        }
    }

    /**
     * Builds a shell command, e.g. count 4 and timeout 2 give "ping -c 4 -W 2 host". Zero or
     * negative values leave the option out.
     */
    @NonNull
    public String toCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append("ping ");
        if(count > 0) {
            sb.append("-c ").append(count).append(" ");
        }

        if(timeout > 0) {
            sb.append("-W ").append(timeout).append(" ");
        }

        sb.append(host);

        return sb.toString();
    }

    public static class Builder {
        private String host;
        private int count;
        private int timeout;

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder c(int count) {
            this.count = count;
            return this;
        }

        public Builder t(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public PingInfo build() {
            return new PingInfo(this);
        }
    }

}
