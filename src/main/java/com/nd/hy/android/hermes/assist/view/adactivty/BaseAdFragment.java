/*
 * Base fragment for activity and advertisement web pages: subclasses supply loadPage and
 * onShareError, while this class builds MAC authorization headers, shares to WeChat Moments and
 * exposes JsBridge methods to page script. A share must start with shareToWechat, which picks the
 * platform and its listener, and then shareActivity, which sends the share. When a share
 * completes, the server is told through AdAppClient and the page is reloaded with the current url
 * and headers. JsBridge's jump stores a chat session in AssistSession, and onDestroy clears it
 * again.
 */
package com.nd.hy.android.hermes.assist.view.adactivty;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.xiaoneng.model.TrailParams;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.ObjectMapperUtils;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.StreamUtils;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistNetwork;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.RetrofitActionHandler;
import com.nd.hy.android.hermes.assist.model.ShareConfig;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.QiYuUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.frame.action.ActionExecutor;
import com.nd.hy.android.http.log.LogClient;
import com.nd.hy.android.http.log.account.AccountAdapter;
import com.nd.hy.android.http.log.util.LoginChecker;
import com.nd.hy.android.http.log.util.MethodCodes;
import com.nd.hy.android.http.log.util.Strings;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.qiyukf.unicorn.api.ConsultSource;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.JacksonConverter;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * Long clicks are not consumed by default; subclasses can override onLongClick to handle them.
 */
abstract public class BaseAdFragment extends AssistFragment implements View.OnLongClickListener{

    public void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    protected PageEventListener listener;

    @Restore("url")
    protected String url;
    @Restore("title")
    protected String title;
    @Restore("is_share_all")
    protected boolean isShareAll;
    protected TextView messageView;
    protected String activityId;
    protected ImageButton closeButton;
    protected ImageButton backButton;

    protected  Platform platform;
    protected ShareConfig shareConfig;
    protected Platform.ShareParams shareParams;
    
    /**
     * Null means the page was loaded without authorization; the share callbacks rebuild the
     * headers only when this is already non-null, so an unauthenticated page stays unauthenticated
     * after reloading.
     */
    Map<String, String> authHeaders = null;
    protected final String authHeaderName = "Authorization";
    /**
     * Host marker that isOiaUrl requires in a URL.
     */
    private final String authHost ="auth.example";

    /**
     * Returns null when the account adapter gives no MAC data, so callers must allow a null map.
     */
    @Nullable
    protected Map<String, String> buildAuthHeaders(String url) {
        URI uri = URI.create(url);
        String authPath = uri.getAuthority();
        // The path part signed below is taken from the full URL relative to its authority.
        String backPath = Strings.substringAfter(authPath, uri.toString());
        AccountAdapter adapter = new AccountAdapter();
        String method = "GET";

        // The MAC is always computed for a GET request, whatever request the page later makes.
        String accessMacJson = adapter.calculateMac(MethodCodes.methodCode(method), authPath, backPath, false);
        if (TextUtils.isEmpty(accessMacJson)) {
            return null;
        }
        String result ="";
        try {
            JSONObject jsonObject = new JSONObject(accessMacJson);
            // The header value is assembled as MAC id, nonce and mac taken from the adapter's
            // JSON; a missing key gives an empty quoted value.
            result = " MAC id=\"" + jsonObject.optString("access_token") + "\",nonce=\"" + jsonObject.optString("nonce") + "\",mac=\"" + jsonObject.optString("mac")+"\"";
        } catch (JSONException e) {
            // On a parse failure, result stays empty and a map holding an empty Authorization
            // value is still returned.
            e.printStackTrace();
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put(authHeaderName, result);
        return headerParams;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * 加载页面
     */
    abstract protected void loadPage(String url, Map<String, String> headers);

    /**
     * Must run before shareActivity, since it sets the platform that shareActivity shares through;
     * when the client app is missing, it shows a toast and returns before the listener is set.
     */
    protected void shareToWechat() {
        platform = ShareSDK.getPlatform("WechatMoments");
        if (!platform.isClientValid()) {
            showToast(getString(R.string.not_install_app));
            return;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // The POST is built inside defer, so it is created at subscription on the io
                // scheduler, and the results are delivered on the main thread.
                Observable.defer(new Func0() {
                    @Override
                    public Object call() {
                        return loadShare();
                    }

                    public Observable<ActivityShareResult> loadShare() {
                        return AdAppClient.INSTANCE.getApi().postShare(activityId);
                    }

                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onShareSuccess((ActivityShareResult) o);
                    }

                    // A successful response first shows the server's message, if any, then reloads
                    // the page so it can reflect the share.
                    public void onShareSuccess(ActivityShareResult model) {
                        if (model != null && !TextUtils.isEmpty(model.getMessage())) {
                            showToast(model.getMessage());
                        }

                        if (authHeaders != null) {
                            authHeaders = buildAuthHeaders(url);
                        }

                        loadPage(url, authHeaders);
                    }

                },new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onShareFailure((Throwable) o);
                    }
                    // A failed share report still reloads the page before the error message is
                    // shown.
                    public void onShareFailure(Throwable throwable) {
                        if (authHeaders != null) {
                            authHeaders = buildAuthHeaders(url);
                        }
                        loadPage(url, authHeaders);
                        showToast(throwable.getMessage());
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A platform error is handed to the subclass; a cancelled share does nothing.
                onShareError();
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
    }

    /**
     * Relies on platform having been set by shareToWechat; the share URL is built from the
     * activity id and the session status.
     */
    protected void shareActivity() {
        shareConfig = new ShareConfig();
        shareConfig.setShareTitle(title);

        int status = AssistSession.getInstance().getStatus();

        //拼接调出页url
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://static.example/platform/activities/")
                .append(activityId)
                .append("/" +status)
                .append(".html");

        Log.i( AdvertisementActivity.class.getSimpleName(),"share after url:" + buffer.toString());
        shareConfig.setShareUrl(buffer.toString());

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        // This second call replaces the text type, so the share is sent as a web page.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareConfig.getShareTitle());
        sp.setUrl(shareConfig.getShareUrl());
        // The launcher icon is used as the share thumbnail.
        sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        shareParams = sp;
        //执行分享
        platform.share(shareParams);
    }

    abstract protected void onShareError();

    /**
     * Posts the coupon event and then closes the host activity.
     */
    private void openCouponPage() {
        EventBus2.post("OPEN_COUPON_PAGE");
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空chatSession
        AssistSession.getInstance().setChatSession((TrailParams) null);
    }

    /**
     * Methods marked JavascriptInterface are callable from page script; the outer fragment
     * supplies the activity, toasts and navigation.
     */
    public class JsBridge extends com.nd.hy.android.web.bridge.BaseJsBridge {

        private Context context;
        public JsBridge(Context context) {
            this.context = context;
        }
        /**
         * Time of the last counsel-chat jump; 0 means none has happened yet.
         */
        private long lastJumpTime;

        /**
         * 点客服列表跳转，第一个参数:咨询id，第二个参数:快递内容
         */
        @JavascriptInterface
        public void jump(String courseId, String experessInfo) {
            // Drops repeated calls within three seconds; for example, a jump at 0 ms blocks a
            // second call at 2000 ms but allows one at 3000 ms.
            if (lastJumpTime != 0 && System.currentTimeMillis() - lastJumpTime < 3 * 1000){
                return;
            }
            Log.d(AdvertisementActivity.class.getSimpleName(), "courseId = " + courseId + "--- experessInfo = " + experessInfo);

            //七鱼聊天
            if(QiYuUtils.isInit()){
                StringBuilder info = new StringBuilder("查询快递：\n");
                info.append(experessInfo);
                ConsultSource source=new ConsultSource("", info.toString(), "custom info string");
                QiYuUtils.startChat(getActivity(), source);
                return;
            }

            //客服聊天
            Long lastTime;
            try {
                lastTime = Long.valueOf(courseId);
            } catch (NumberFormatException e) {
                Log.w(AdvertisementActivity.class.getSimpleName(), "invalid courseId: " + courseId);
                lastTime = 0L;
            }
            // The page title becomes the chat title, and the express info is passed as the order
            // id.
            TrailParams params = new TrailParams();
            params.ttl = title;
            params.orderId = experessInfo;
            AssistSession.getInstance().setChatSession(params);
            // courseId is parsed before the chat session is stored; a null or non-numeric value
            // counts as 0, so the chat opens without a course.
            AssistSession.getInstance().setLastTime(lastTime);
            CounselChatUtils.toCounselChat(getActivity());
            // Recorded only after the chat has been opened.
            lastJumpTime = System.currentTimeMillis();
        }

        /**
         * 领取优惠券页
         */
        @JavascriptInterface
        public void jumpCouponPage() {
            openCouponPage();
        }

        @JavascriptInterface
        public void goLogin() {
            // 登录注册页
            CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
        }

        /**
         * 跳转应用市场
         */
        @JavascriptInterface
        public void openMarkets() {
            // Opens this app's market listing; any failure to start it, such as no market app,
            // falls through to the toast.
            try {
                Uri uri = Uri.parse("market://details?id=" + com.nd.hy.android.hermes.frame.base.AppContextProvider.getContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                showToast("您的手机没有安装Android应用市场");
                e.printStackTrace();
            }
        }

        /**
         * 跳转应用市场
         */
        @JavascriptInterface
        public void openMarket() {
            try {
                Uri uri = Uri.parse("market://details?id=" + com.nd.hy.android.hermes.frame.base.AppContextProvider.getContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {
                showToast("您的手机没有安装Android应用市场");
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void toast(String message) {
            // Null or empty messages are ignored.
            if (StringUtils.isEmpty(message)) {
                return;
            }
            // This exact message also posts the agreement-collect event before the toast.
            if( message.equals("保存成功")){
                EventBus2.post("AGREEMENT_INFO_COLLECT_SUCCESS");
            }
            showToast(message);
        }

        @JavascriptInterface
        public void close() {
            getActivity().finish();
        }
    }

    /**
     * The string is parsed as-is, so it must already be a full dial URI such as tel: followed by
     * the number.
     */
    protected void dialPhone( String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse(phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * True only for a non-empty URL that contains both the fixed marker string and authHost.
     */
    protected boolean isOiaUrl(String url){
        return !StringUtils.isEmpty(url) && url.contains("comndup91overall") && url.contains(authHost);
    }

    /**
     * 清除Cookie
     */
    protected void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted for later requests while both session and persistent cookies are
        // removed.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    /**
     * user-agent追加部分
     * 格式:;appclient/包名/v版本名/versionCode/userId
     */
    protected String getUserAgentSuffix() {
        // Users who are not logged in are reported with id 0.
        long userId = LoginChecker.isUserLoggedIn() ? AssistModule.INSTANCE.getUserState().getUserId() : 0L;
        StringBuilder ua = new StringBuilder();
        Context context = com.nd.hy.android.hermes.frame.base.AppContextProvider.getContext();
        String packageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        int versionCode = 0;
        String versionName = "";
        // If the package lookup fails, the version name stays empty and the code stays 0, giving
        // ;appclient/pkg//0/id.
        try {
            info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = "v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, package com.x, version 1.2, code 12 and user 5 give
        // ;appclient/com.x/v1.2/12/5.
        ua.append(";appclient/").append(packageName).append("/").append(versionName).append("/").append(versionCode).append("/").append(userId);
        return ua.toString();
    }

    /**
     * Response body of the share POST; only the message field is mapped.
     */
    private static class ActivityShareResult implements Serializable {

        @JsonProperty("message")
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Single-element enum holding the Retrofit service; the static block builds it once, when the
     * class is first used.
     */
    protected enum AdAppClient {
        INSTANCE;

        public interface ApiService {
            @POST("/activities/{activity_id}/share")
            Observable<ActivityShareResult> postShare(@Path("activity_id") String activityId);
        }

        private static ApiService api;
        private static RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
            }
        };

        static {
            final LogClient httpClient = AssistNetwork.getInstance().getLogClient();

            // Requests go through the shared log client to BaseConfig.ENDPOINT, and full request
            // and response logging goes to LogAdapter.
            api = new RestAdapter.Builder()
                    .setEndpoint(BaseConfig.ENDPOINT)
                    .setClient(httpClient)
                    .setLog(new LogAdapter())
                    .setConverter(new JacksonBodyConverter(ObjectMapperUtils.getMapperInstance()))
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build()
                    .create(ApiService.class);

            // Installs a global exception handler on ActionExecutor as a side effect of loading
            // this class.
            ActionExecutor.setExceptionHandler(new RetrofitActionHandler());
        }

        public ApiService getApi() {
            return api;
        }

        /**
         * Returns the raw body text when a String result is asked for and uses Jackson for every
         * other type; a read error becomes a ConversionException.
         */
        private static class JacksonBodyConverter extends JacksonConverter {

            private JacksonBodyConverter(ObjectMapper mapper) {
                super(mapper);
            }

            @Override
            public Object fromBody(TypedInput body, Type type) throws ConversionException {
                // 字符串类型直接读出响应体
                if (type.equals(String.class)) {
                    try {
                        return StreamUtils.readString(body.in());
                    } catch (IOException e) {
                        throw new ConversionException(e);
                    }
                }
                return super.fromBody(body, type);
            }
        }

        private static class LogAdapter implements RestAdapter.Log {
            @Override
            public void log(String message) {
                // All Retrofit log lines are written at debug level under one tag.
                Log.d("ad-lesson", message);
            }
        }
    }

}
