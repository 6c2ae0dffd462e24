// Stand-in for QiYu's ProductDetail card (QiYu SDK is not served by any registry).
package com.qiyukf.unicorn.api;

public class ProductDetail {
    public String title, desc, picture, url;
    public boolean alwaysSend;

    public static class Builder {
        private final ProductDetail d = new ProductDetail();

        public Builder setTitle(String s) { d.title = s; return this; }
        public Builder setDesc(String s) { d.desc = s; return this; }
        public Builder setPicture(String s) { d.picture = s; return this; }
        public Builder setUrl(String s) { d.url = s; return this; }
        public Builder setAlwaysSend(boolean b) { d.alwaysSend = b; return this; }
        public ProductDetail create() { return d; }
    }
}
