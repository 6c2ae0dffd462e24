// Stand-in for ShareSDK's WeChat handler (not served by a registry): the activity WeChat calls
// back into; with no WeChat here nothing is delivered to the two hooks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
