package com.nd.hy.android.video;

import java.io.Serializable;

/**
 * Player configuration: the plugin configuration file (assets) and how loaded videos are checked
 * (VideoSelector flags: 1 check before playing, 2 one checked video per quality).
 */
public class VideoConfig implements Serializable {

    private final String configFile;
    private final int checkFlags;

    private VideoConfig(Builder builder) {
        this.configFile = builder.configFile;
        this.checkFlags = builder.checkFlags;
    }

    public String getConfigFile() {
        return configFile;
    }

    public int getCheckFlags() {
        return checkFlags;
    }

    public static class Builder {

        private String configFile = "video_configuration.xml";
        private int checkFlags = 1;

        public Builder setConfigFile(String configFile) {
            this.configFile = configFile;
            return this;
        }

        public Builder setCheckFlags(int checkFlags) {
            this.checkFlags = checkFlags;
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}
