/*
 * Shows a bottom-sheet share dialog whose grid items send one course or app link to a social
 * platform through ShareSDK, or copy the link to the clipboard. newInstance packs the title,
 * content and an optional course URL into the arguments. onBaseCreate binds the views, turns those
 * arguments into the shareParams field, and wires the click listeners. Every later share path
 * reads shareParams, so it must be built before any item click. When BaseConfig.shareTitle is
 * empty, the dialog closes at once and opens the advertisement page instead.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.model.ShareModel;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.view.adapter.ShareAdapter;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class ShareFragment extends AssistDialogFragment implements View.OnClickListener
{
    public static final String TAG = ShareFragment.class.getSimpleName();

    private ShareCallback callback;
    private Platform.ShareParams shareParams;
    /**
     * Fixed image attached to every ShareModel built in setupShareParams, whatever arguments were
     * passed.
     */
    private final String imageUrl = "http://cdn.share-images.example/s/p/4/bed92cdb74bb43e5982b69c199543901.png";
    /**
     * Page opened when sharing is not configured; openAdvertisement also compares its url against
     * this field to set is_share_all.
     */
    private final String siteUrl = "http://www.share-site.example/";


    TextView cancelView;
    GridView shareGrid;
    LinearLayout rootLayout;
    private PlatformActionListener platformListener;

    /**
     * The share_title and share_content keys are always stored, even when null. Because
     * setupShareParams checks containsKey, a null title or content still replaces the BaseConfig
     * default. share_url is stored only after placeholder substitution, so without it the default
     * share URL is used.
     */
    public static ShareFragment newInstance(String title, String content, String courseId) {
        String linkUrl = OnlineParamUtils.getParamValueWithParamName("course_h5_url");
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("share_title",title);
        bundle.putString("share_content",content);
        // Example: a template ending in /c/${courseId} with courseId 42 becomes /c/42. A template
        // with no placeholder is dropped entirely rather than shared unchanged.
        if(!TextUtils.isEmpty(linkUrl)&&linkUrl.contains("${courseId}")){
            linkUrl=linkUrl.replace("${courseId}",courseId);
            bundle.putString("share_url",linkUrl);
        }
        fragment.setArguments(bundle);
        return fragment;

    }

    public void setCallback(ShareCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_recommend_share;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Bottom_dialog);
        setCancelable(true);
    }

    @Override
    protected void onBaseCreate( Bundle savedInstanceState ) {
        // Views must be found first, because setupShareParams sets the adapter on shareGrid and
        // bindListeners uses all three views.
        bindViews();
        setupShareParams(getArguments());
        bindListeners();
        // An empty configured title means sharing is unsupported: the user gets a toast, then the
        // app list page, and the dialog is dismissed.
        if (StringUtils.isEmpty(BaseConfig.shareTitle)) {
            //不支持分享时，提示并跳转到更多应用页面
            showToast(AppContextHolder.getString(R.string.un_support_share_go_download));
            openAdvertisement(AppContextHolder.getString(R.string.more_beikao_apps),siteUrl);
            dismissAllowingStateLoss();
        }
    }

    protected void openAdvertisement(String title,String url) {
        Intent intent = new Intent(getContext(), AdvertisementActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        // is_share_all is true only for the fixed site page, so other callers passing a different
        // url get false.
        intent.putExtra("is_share_all",url.equals(siteUrl));
        startActivity(intent);
    }

    private void bindViews() {
        cancelView = (TextView) findView(R.id.tv_recommend_share_cancle);
        shareGrid = (GridView) findView(R.id.gv_recommend_share);
        rootLayout = (LinearLayout) findView(R.id.ll_share_root);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        // Taps on the cancel text and on the outer root layout both reach onClick, so each counts
        // as a cancel.
        rootLayout.setOnClickListener(this);
        shareGrid.setOnItemClickListener(new ShareItemClickListener());
    }

    /**
     * Each value starts from BaseConfig and is overridden by any matching argument key. The merged
     * values are passed through setShareContent into the shareParams field.
     */
    private void setupShareParams(Bundle bundle) {
        ShareAdapter adapter = new ShareAdapter(getActivity());
        shareGrid.setAdapter(adapter);
        String title = BaseConfig.shareTitle;
        // This local shadows the siteUrl field; only the share URL changes here, not the
        // advertisement page.
        String siteUrl = BaseConfig.shareUrl;
        String content = BaseConfig.shareContent;
        boolean hasBundle = bundle != null;
        if (hasBundle) {
            if (bundle.containsKey("share_title")) { //课程名称
                title = bundle.getString("share_title");
            }
            if (bundle.containsKey("share_url")) { //分享的url
                siteUrl = bundle.getString("share_url");
            }
            if (bundle.containsKey("share_content")) {  //课程简介内容
                content = bundle.getString("share_content");
            }
        }

        ShareModel shareModel = new ShareModel(
                title, content, siteUrl, imageUrl);
        setShareContent(shareModel);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }


    @Override
    public void onClick(View v) {
        // The callback is optional; dismissal happens either way.
        if(callback!=null){
            callback.onCancel();
        }
        dismissAllowingStateLoss();
    }

    private class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 5 skips the network check. Every other position needs a connection,
            // otherwise only a toast is shown. The dialog is dismissed in both cases, right after
            // the share call returns.
            if (!CommonUtils.isNetworkConnected(getActivity()) && position != 5) {
                showToast(getResources().getString(R.string.please_check_your_network));
            } else {
                shareToPlatform(position);
            }
            dismiss();
        }
    }

    private void shareToPlatform(int position) {
        // Positions 2 and 3 get their own params with title links. Position 4 copies the URL
        // instead of sharing. All others share shareParams directly on the platform named by
        // getPlatformName.
        if (position == 2) {
            shareToQQ();
        } else if (position == 3) {
            shareToQZone();
        } else if (position == 4) {
            copyShareUrl();
        } else {
            Platform platform = ShareSDK.getPlatform(getPlatformName(position));
            // If the target app is not installed, a toast is shown and nothing is shared.
            if (!platform.isClientValid()) {
                showToast(getString(R.string.not_install_app));
                return;
            }
            // The listener is attached only when one exists; shareToQQ and shareToQZone attach it
            // unconditionally.
            if (platformListener != null) {
                platform.setPlatformActionListener(platformListener);
            }
            platform.share(this.shareParams);
        }
    }

    /**
     * 设置分享内容
     */
    public void setShareContent(ShareModel shareModel) {
        // A null model leaves the previous shareParams in place. The second setShareType call
        // overwrites the first, so the stored type is 4.
        if (null != shareModel) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(1);
            shareParams.setShareType(4);
            shareParams.setTitle(shareModel.getTitle());
            shareParams.setText(shareModel.getContent());
            shareParams.setUrl(shareModel.getUrl());
            shareParams.setImageUrl(shareModel.getImageUrl());
            this.shareParams = shareParams;
        }
    }

    /**
     * 分享到QZone
     */
    private void shareToQZone() {
        // Copies the stored params into a new set. The URL serves as both title link and site
        // link, and the title doubles as the site name. This needs shareParams to be non-null.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        sp.setComment("我对此分享内容的评论");
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());

        Platform platform = ShareSDK.getPlatform("QZone");
        if (!platform.isClientValid()) {
            showToast(getString(R.string.not_install_app));
            return;
        }
        platform.setPlatformActionListener(platformListener);
        platform.share(sp);
    }

    /**
     * 分享到qq好友
     */
    private void shareToQQ() {
        // Builds the same field mapping as shareToQZone, but targets the platform named by
        // QQ.NAME.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        sp.setComment("我对此分享内容的评论");
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (!platform.isClientValid()) {
            showToast(getString(R.string.not_install_app));
            return;
        }
        platform.setPlatformActionListener(platformListener);
        platform.share(sp);
    }

    private void copyShareUrl() {
        ClipboardManager cm = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the share URL as a raw Uri clip labelled share_url; no toast confirms the copy.
        ClipData mClipData = ClipData.newRawUri("share_url", Uri.parse(shareParams.getUrl()));
        cm.setPrimaryClip(mClipData);
    }

    private String getPlatformName(int position) {
        // Positions 0 to 4 map to fixed platform names, and any other position yields an empty
        // string. shareToPlatform reaches this only for positions other than 2, 3 and 4, so those
        // three names are not used on that path.
        String platformName = "";
        switch (position) {
            case 0:
                platformName = "Wechat";
                break;
            case 1:
                platformName = "WechatMoments";
                break;
            case 2:
                platformName = "QQ";
                break;
            case 3:
                platformName = "QZone";
                break;
            case 4:
                platformName = "ShortMessage";
                break;
            default:
                break;

        }
        return platformName;
    }

    /**
     * Receives only cancel events, from the cancel text or the root layout; completed shares are
     * not reported here.
     */
    public interface ShareCallback {
        void onCancel();
    }
}
