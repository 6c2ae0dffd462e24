/*
 * Handles requests that WeChat sends through the share library's handler base class. A
 * show-message request that carries an app-extend payload has its extra info shown as a toast, and
 * a get-message request relaunches this app.
 */
package com.up591.android.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {


    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // A null message, a null payload or any other media type is ignored without feedback.
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) wxMediaMessage.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        // The package's own launch intent brings up the app's entry screen rather than a
        // particular activity.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

}
