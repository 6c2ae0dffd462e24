// Stand-in for ShareSDK's Platform (the share SDK is not served by any registry): a named share
// target. No client app is installed here, so isClientValid() is false unless a test marks it.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return ShareSDK.installed.contains(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Records the share and reports it complete to the listener. */
    public void share(ShareParams params) {
        ShareSDK.shared.add(new Object[]{name, params});
        // Completion is reported at once on the calling thread, with action 9 and an empty map,
        // and no client app or network is used; ShareSDK itself calls back only after its platform
        // has handled the share.
        if (listener != null) listener.onComplete(this, 9, new HashMap<String, Object>());
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int type) { values.put("shareType", type); }
        public int getShareType() { Object v = values.get("shareType"); return v == null ? 0 : (Integer) v; }
        public void setTitle(String s) { values.put("title", s); }
        public String getTitle() { return (String) values.get("title"); }
        public void setText(String s) { values.put("text", s); }
        public String getText() { return (String) values.get("text"); }
        public void setUrl(String s) { values.put("url", s); }
        public String getUrl() { return (String) values.get("url"); }
        public void setImageUrl(String s) { values.put("imageUrl", s); }
        public String getImageUrl() { return (String) values.get("imageUrl"); }
        public void setImageData(android.graphics.Bitmap b) { values.put("imageData", b); }
        public void setTitleUrl(String s) { values.put("titleUrl", s); }
        public String getTitleUrl() { return (String) values.get("titleUrl"); }
        public void setComment(String s) { values.put("comment", s); }
        public void setSite(String s) { values.put("site", s); }
        public void setSiteUrl(String s) { values.put("siteUrl", s); }
        public String getSiteUrl() { return (String) values.get("siteUrl"); }
    }
}
