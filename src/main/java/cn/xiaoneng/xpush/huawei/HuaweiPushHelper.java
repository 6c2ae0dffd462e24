/*
 * Connects the app to the push SDK and to a configurable third-party push server. registerPush
 * asks the push SDK for a token. syncLogin and clearBadge first load the site configuration
 * through HttpRequester. Inside that callback they build a GET URL from the "xpushthirdpush" base
 * and the static user fields in XPushConfig, then send it with HttpClient. Both server calls are
 * asynchronous and happen only after the configuration arrives, so the base URL comes from
 * whatever configuration that callback delivers.
 */
package cn.xiaoneng.xpush.huawei;

import android.content.Context;

import cn.xiaoneng.http.HttpCallback;
import cn.xiaoneng.http.HttpClient;
import cn.xiaoneng.sitecfg.HttpRequester;
import cn.xiaoneng.sitecfg.ResponseListener;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.xpush.XPushConfig;
import cn.xiaoneng.xpush.manager.LastChatTimeStore;
import cn.xiaoneng.xpush.manager.SettingsStore;

import com.huawei.android.pushagent.api.PushManager;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiPushHelper {
    public static void registerPush(Context ct) {
        PushManager.requestToken(ct);
        Logger2.info("huaweipush", "huaweipush registerPush "+XPushConfig.unreadCount);
    }

    public static void syncLogin(final Context context) {
        HttpRequester.requestSiteConfig(context, XPushConfig.requestType, new ResponseListener() {
            @Override
            public void onConfigLoaded(String key, final Map<String,String> request) {
                String thirdurl="http://192.168.30.246/thirdpush";
                // A configured "xpushthirdpush" value replaces the built-in base; when the key is
                // absent the default stays.
                if(request.get("xpushthirdpush")!=null){
                    thirdurl=request.get("xpushthirdpush");
                }
                // With no stored message version the query carries msgversion=-1.
                final String msgversion=SettingsStore.getString(context, "msgversion",String.valueOf(-1));
                // Example: user "u1", client "c2", version "-1" and last chat time T give
                // base/login?userid=u1&clientid=c2&msgversion=-1, then the fixed device type and
                // lastchattime=T.
                final String contentUrl =thirdurl+"/login?userid="+ XPushConfig.userId
                        +"&clientid="+XPushConfig.clientId
                        + "&msgversion="+msgversion
                        + "&devicetype=huawei"
                        + "&lastchattime=" + LastChatTimeStore.getLastChatTime(context);
                // The anonymous callback is created and started at once through onStart(0), which
                // issues the GET and passes the callback itself so the reply reaches onResponse.
                new HttpCallback(){
                    @Override
                    public void onStart(int requestCode) {
                        Logger2.debug("登录返回","huaweipush contentUrl="+contentUrl);
                        HttpClient.getInstance().get(contentUrl, 100, this);
                    }

                    @Override
                    public void onResponse(int responseCode, int httpStatusCode, String responseString, InputStream is) {
                        Logger2.debug("登录返回","huaweipush responseString="+responseString);
                        try {
                            // Only an "expire" value of true changes state, by marking the stored
                            // login invalid through LastChatTimeStore. A false value leaves it
                            // unchanged. A reply that is not JSON or lacks "expire" throws, and
                            // the exception is only printed.
                            JSONObject requestJson = new JSONObject(responseString);
                            boolean expire = requestJson.getBoolean("expire");
                            if (expire) {
                                LastChatTimeStore.setLoginValid(context, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.onStart(0);
            }
        });
    }

    /**
     * Tells the server to reset the badge for one chat setting, using the same
     * configuration-then-request sequence as syncLogin.
     */
    public static void clearBadge(final Context context, final String settingId) {
        HttpRequester.requestSiteConfig(context, XPushConfig.requestType, new ResponseListener() {
            @Override
            public void onConfigLoaded(String key, final Map<String,String> request) {
                String thirdurl="http://192.168.30.246/thirdpush";
                if(request.get("xpushthirdpush")!=null){
                    thirdurl=request.get("xpushthirdpush");
                }
                // Example: user "u1" and settingId "s7" give base/badge?userid=u1&settingid=s7.
                final String contentUrl =thirdurl+"/badge?userid="+ XPushConfig.userId+ "&settingid="+settingId ;
                new HttpCallback(){
                    @Override
                    public void onStart(int requestCode) {
                        Logger2.debug("清零返回","huaweipush contentUrl="+contentUrl);
                        HttpClient.getInstance().get(contentUrl, 100, this);
                    }

                    @Override
                    public void onResponse(int responseCode, int httpStatusCode, String responseString, InputStream is) {
                        // The reply is only logged; no local count or state is changed here.
                        Logger2.debug("清零返回","huaweipush responseString="+responseString);
                    }
                }.onStart(0);
            }
        });
    }
}
