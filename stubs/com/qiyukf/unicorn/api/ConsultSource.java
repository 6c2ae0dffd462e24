// Stand-in for QiYu's ConsultSource (QiYu SDK is not served by any registry): where a chat was opened from.
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

public class ConsultSource {
    public String uri;
    public String title;
    public String custom;
    public long groupId;
    public boolean isSendProductonRobot;
    public ProductDetail productDetail;
    public SessionLifeCycleOptions sessionLifeCycleOptions;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
