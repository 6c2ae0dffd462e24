/*
 * Shows a web page in an X5 WebView inside the advertisement screen, with a header holding a back
 * button, a title and a share menu. Setup configures the WebView, attaches script bridges and
 * clients, and loads the restored url, adding auth headers when CommonUtils says the URL needs
 * them. The WebViewClient routes navigations by scheme and reports page start, redirect and finish
 * to the inherited listener. Going back in history sets authPending, so the next page start
 * refreshes the Authorization header kept in extraHeaders. Image uploads requested by the page
 * pass through an external picker and return in onActivityResult.
 */
package com.nd.hy.android.hermes.assist.view.adactivty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.X5WebView;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.fragment.ShareFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class X5AdFragment extends BaseAdFragment implements View.OnClickListener, AdvertisementActivity.OnActivityListener {
    /**
     * Stays null unless the first URL needs a token. Once built, the same map is sent with every
     * later qualifying load, and its Authorization value can be replaced in onPageStarted.
     */
    Map<String, String> extraHeaders = null;
    private RelativeLayout adHeaderLayout;
    private ImageButton backButton3;
    private TextView titleView;
    private X5WebView webView;
    private ProgressBarCircularIndeterminate progressBar;
    /**
     * url is dereferenced throughout setup, so it must be non-null by the time onBaseCreate runs.
     */
    @Restore("url")
    private String url;
    @Restore("title")
    private String title;
    @Restore("is_share_all")
    private boolean isShareAll;
    private ImageButton menuButton;
    private WebSettings webSettings;
    /**
     * Pending upload callback from openFileChooser. It is set while the picker is open and cleared
     * once a result is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Upload callback from onShowFileChooser, which expects an array of URIs. It follows the same
     * set-then-clear rule as uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final int noneValue = -1;
    /**
     * Set just before a history goBack and cleared when a page finishes, so only the page started
     * by that back step renews the Authorization header.
     */
    private boolean authPending = false;
    private String aid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advertisement;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        findViews();
        backButton3.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        //使用软件渲染层
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings = webView.getSettings();
        // Cookies are cleared before any settings are applied or the first URL is loaded.
        clearCookies();
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        //设置支持使用javascript打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //开启file协议
        webSettings.setAllowFileAccess(true);
        //开启DOM(文档对象模型)storage功能
        webSettings.setDomStorageEnabled(true);
        //修改user-agent
        webSettings.setUserAgent(webSettings.getUserAgentString() + getUserAgentSuffix());
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setHorizontalScrollBarEnabled(false); //是否显示水平滚动条
            x5WebViewExtension.setVerticalScrollBarEnabled(false);//是否显示垂直滚动条
        }

        webView.setWebViewClient(webViewClient);


        // Page scripts reach this fragment as "platform" and a JsBridge bound to the host activity
        // as "JSBridge".
        webView.addJavascriptInterface(this, "platform");
        webView.addJavascriptInterface(new JsBridge(getActivity()), "JSBridge");
        webView.setWebChromeClient(webChromeClient);

        webView.setDownloadListener(downloadListener);

        //使用硬件渲染层
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        progressBar.show();
        // Headers are built only for URLs that qualify. Otherwise extraHeaders stays null and the
        // plain loadUrl branch runs.
        if (CommonUtils.needAddAccessToken2Url(url)) {
            extraHeaders = buildAuthHeaders(url);
        }
        try {
            if (extraHeaders != null && !extraHeaders.isEmpty()) {
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            // WebView 不可用时作为 RuntimeException 抛出
            String errorMessage = e.getMessage();
            // Only a WebView-unavailable failure is rethrown. Any other load exception is
            // swallowed and setup continues.
            if (errorMessage.contains("Failed to load WebView")) {
                throw new RuntimeException("webview can not use!");
            }
        }
        webView.requestFocus();
        // && binds tighter than ||, so the menu shows for a "/lucky/home" URL that also contains
        // "aid", or for any URL when isShareAll is set. With isShareAll and no aid query
        // parameter, aid and activityId end up null.
        if (url.contains("/lucky/home") && url.contains("aid") || isShareAll) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(this);

            Uri uri = Uri.parse(url);
            aid = uri.getQueryParameter("aid");
            activityId = aid;
        } else {
            menuButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null upload callback means the image picker was opened. Cookies are cleared again
        // when the fragment resumes from it.
        if (uploadMessage != null || uploadMessageAboveL != null) {
            clearCookies();
        }
    }

    private void findViews() {
        adHeaderLayout = (RelativeLayout) findView(R.id.ad_header);
        backButton3 = (ImageButton) findView(R.id.ib_left);
        titleView = (TextView) findView(R.id.tv_header_title);
        webView = (X5WebView) findView(R.id.wv_live);
        progressBar = (ProgressBarCircularIndeterminate) findView(R.id.pb_live);
        menuButton = (ImageButton) findView(R.id.iv_header_menu);
        // Made visible here by default. The end of onBaseCreate decides the final visibility.
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.icon_community_share));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.ib_left == vId) {
            openCouponPage();
        } else if (R.id.iv_header_menu == vId) {
            // Share-all pages open ShareFragment with the current url as "share_url". Other pages
            // share to WeChat and then share the activity.
            if (isShareAll) {
                ShareFragment fragment = new ShareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("share_url", url);
                fragment.setArguments(bundle);
                fragment.show(getChildFragmentManager(), ShareFragment.TAG);
            } else {
                shareToWechat();
                shareActivity();
            }
        }
    }

    @Override
    public void openCouponPage() {

        // The title comparison and the "ppt.101" check use the url the fragment was opened with,
        // not the page now showing. On the password screens the back button always finishes the
        // activity.
        if (webView.canGoBack() && !getString(R.string.forget_password).equals(title)
                && !getString(R.string.edit_password).equals(title)
                && !url.contains("ppt.101")) {
            authPending = true;
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    private final String authHeaderName2 = "Authorization";

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Downloads are not handled in the WebView. The URL is handed to whichever app handles
            // ACTION_VIEW.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.hide();
            listener.onPageFinished(url);
            // This clears the flag set by openCouponPage, so later page starts keep the current
            // header.
            authPending = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The "http" prefix check already matches "https". For example, "tel:123" goes to
            // dialPhone, and an app link posts APP_LINK_CLICK and closes the screen. Returning
            // true tells the WebView this code has handled the URL.
            if ((url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
                view.loadUrl(url);
                listener.onUrlLoading(url);
            } else if (url.startsWith("tel")) {
                dialPhone(url);
            } else if (isOiaUrl(url)) {
                EventBus2.post("APP_LINK_CLICK", new StringBuilder(url));
                getActivity().finish();
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // All four conditions must hold. The refresh happens only after a back step, only if
            // an Authorization entry already exists, and only for a qualifying URL. It regenerates
            // the header through buildAuthHeaders and overwrites that single entry.
            if (authPending && extraHeaders != null
                    && extraHeaders.containsKey(authHeaderName2)
                    && CommonUtils.needAddAccessToken2Url(url)) {
                extraHeaders.put(authHeaderName2, buildAuthHeaders(url).get(authHeaderName2)); // new Authorization header;
            }
            super.onPageStarted(view, url, favicon);
            listener.onPageStarted(url);

        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("--------", url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // This request-based overload takes only GET requests with an http or https scheme.
            // Other methods and schemes fall through to the default handling.
            String scheme = request.getUrl().getScheme().trim();
            String method = request.getMethod();
            request.getRequestHeaders();
            if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    && method.equalsIgnoreCase("get")) {
                HttpURLConnection httpURLConnection = null;
                URL mURL = null;
                try {
                    mURL = new URL(request.getUrl().toString());
                    httpURLConnection = (HttpURLConnection) UrlConnectionDelegate.openConnection(mURL.openConnection());


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 拼接自己的请求头
                if (extraHeaders != null && CommonUtils.needAddAccessToken2Url(request.getUrl().toString())) {
                    for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                        httpURLConnection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // 设置其他请求头
                httpURLConnection.setRequestProperty("Host", mURL.getHost());
                // The page is reloaded through the WebView with extraHeaders when the URL
                // qualifies, so auth headers ride along on in-page navigation.
                if (extraHeaders != null && CommonUtils.needAddAccessToken2Url(request.getUrl().toString())) {
                    view.loadUrl(request.getUrl().toString(), extraHeaders);
                } else {
                    view.loadUrl(request.getUrl().toString());
                }
                // The listener is told of the redirect before true is returned, the same as in the
                // string-based overload.
                listener.onUrlLoading(request.getUrl().toString());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String mTitle) {
            super.onReceivedTitle(view, mTitle);
            // 标题栏为空时使用网页标题
            if (!TextUtils.isEmpty(mTitle) && titleView != null && TextUtils.isEmpty(titleView.getText())) {
                titleView.setText(mTitle);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // This older callback takes a single Uri. It is stored here for onActivityResult to
            // complete.
            uploadMessage = valueCallback;
            launchFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            launchFileChooser();
            return true;
        }

        private void launchFileChooser() {


            // This opens an image picker with request code 100, which is the code onActivityResult
            // matches.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), 100);

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uploadMessage is checked first. When neither callback is pending, an error toast is
        // shown instead.
        if (requestCode == 100) {
            if (uploadMessage != null) {
                handleUpload(resultCode, data);

            } else if (uploadMessageAboveL != null) {
                handleUploadAboveL(resultCode, data);
            } else {
                showToast("发生错误");
            }
        }
    }

    private void handleUploadAboveL(int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK. Every path calls onReceiveValue exactly once, with null for a
        // cancel, missing data or an empty URI. For example, a cancelled pick delivers null, and
        // the field is then cleared.
        if (-1 == resultCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    uploadMessageAboveL.onReceiveValue(results);
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            } else {

                uploadMessageAboveL.onReceiveValue(null);
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }


    private void handleUpload(int resultCode, Intent data) {
        // This applies the same rules as handleUploadAboveL, but passes a single Uri instead of an
        // array.
        if (-1 == resultCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            } else {
                uploadMessage.onReceiveValue(null);
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = null;
    }

    @Override
    protected void loadPage(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    @Override
    protected void onShareError() {
        webView.reload();
    }
}
