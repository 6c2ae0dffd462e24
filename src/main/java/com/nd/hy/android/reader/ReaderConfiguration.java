/*
 * Holds the plugin path a Reader passes to its plugin container, set through a Builder that starts
 * with reader_configuration.xml and can be given another path.
 */
package com.nd.hy.android.reader;

import java.io.Serializable;

public class ReaderConfiguration implements Serializable {

    private String mPluginPath;

    protected ReaderConfiguration(Builder builder) {
        mPluginPath = builder.configPath;
    }

    public String getPluginPath() {
        return mPluginPath;
    }

    /**
     * ConfigurationBuilder
     */
    public static class Builder {

        private String configPath;

        public Builder() {
            this.configPath = "reader_configuration.xml";
        }

        /**
         * 设置配置文件路径
         *
         * @param configPath 配置文件路径
         * @return
         */
        public Builder setConfigPath(String configPath) {
            // The value is stored as given, null included; nothing here checks it.
            this.configPath = configPath;
            return this;
        }

        /**
         * 创建ConfFiguration
         *
         * @return ReaderConfiguration
         */
        public ReaderConfiguration build() {
            return new ReaderConfiguration(this);
        }
    }
}
