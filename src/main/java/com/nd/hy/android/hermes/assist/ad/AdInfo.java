/*
 * Describes a tapped in-app ad as an id, title, picture URL and type, with no setters. AdView
 * fills an AdInfoBuilder from an advertisement item and passes the built result to
 * AdEventListener.onAdClick. The type is supplied to build rather than set on the builder.
 */
package com.nd.hy.android.hermes.assist.ad;

import io.reactivex.annotations.NonNull;

public class AdInfo {

    public enum AdType {
        SIMULATE_EXAM, COURSE, BANK, ASSISTANT
    }

    /**
     * Id parsed from the ad link; it is zero when setId was never called on the builder.
     */
    private long id;
    private String title;
    private String picUrl;
    private AdType type;

    public long getId() {
        return id;
    }

    public AdType getType() {
        return type;
    }

    public static class AdInfoBuilder {
        private long id;
        private String title;
        private String linkUrl;
        private String picUrl;

        public AdInfoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AdInfoBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public AdInfoBuilder setPicUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public AdInfoBuilder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        /**
         * Each call creates a new AdInfo from the builder's current values, so one builder can
         * produce several instances.
         */
        public AdInfo build(@NonNull AdType type) {
            AdInfo adInfo = new AdInfo();
            adInfo.id = id;
            adInfo.title = title;
            adInfo.picUrl = picUrl;
            adInfo.type = type;
            return adInfo;
        }
    }

}
