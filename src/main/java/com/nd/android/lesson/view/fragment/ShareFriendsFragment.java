/*
 * Shares a course link to WeChat Moments through ShareSDK. The share config comes from the hosting
 * activity's intent, and the share button is found in the activity's layout. A click first
 * prepares the platform and its listener, then builds the web-page share parameters and shares. On
 * a completed share, the code waits 50 ms, shows a toast, sets the activity result to 1000 and
 * finishes the activity; errors and cancels are ignored.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.model.ShareConfig;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.HashMap;

/**
 * 分享给朋友fragment
 */
public class ShareFriendsFragment extends TrackAssistFragment implements View.OnClickListener {
    Button shareButton;

    /**
     * Used as the activity's result code in onShareSuccess, not as a request code.
     */
    private final int shareRequestCode = 1000;

    private Platform.ShareParams shareParams;
    private Platform platform;
    private ShareConfig shareConfig;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_friends;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The extra may be missing, in which case shareConfig is null and shareContent returns
        // before sharing.
        shareConfig = (ShareConfig) getActivity().getIntent().getSerializableExtra("COURSE_SHARE_CONFIG");
        bindViews();
    }

    private void bindViews() {
        // Looked up on the activity rather than this fragment's own view, so the button must exist
        // in the activity layout.
        shareButton = (Button) getActivity().findViewById(R.id.btn_promptly_share);
        shareButton.setOnClickListener(this);
    }

    private void shareContent() {
        if(shareConfig == null){return;}
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        // This second call replaces the text type set just above, so the share goes out as a web
        // page.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareConfig.getShareTitle());
        sp.setUrl(shareConfig.getShareUrl());
        sp.setImageUrl(shareConfig.getShareImgSrc());
        shareParams = sp;
        platform.share(shareParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_promptly_share) {
            // initPlatform must run first because shareContent calls share on the platform it
            // assigns.
            initPlatform();
            shareContent();
        }
    }

    private void initPlatform() {
        platform = ShareSDK.getPlatform("WechatMoments");
        // When the client check fails, a toast is shown and no listener is attached.
        if (!platform.isClientValid()) {
            showToast(AppContextHolder.getString(R.string.not_install_app));
            return;
        }

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action,
                                   HashMap<String, Object> stringObjectHashMap) {

                // View.postDelayed runs onShareSuccess on the UI thread, 50 ms after the share
                // reports completion.
                shareButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShareSuccess();
                    }
                }, 50L);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // do nothing
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // do nothing
            }
        });
    }

    private void onShareSuccess() {
        // The fragment may have been detached during the delay; without this check getActivity
        // could be null below.
        if (!isAdded()) {
            return;
        }
        showToast(AppContextHolder.getString(R.string.share_success));
        getActivity().setResult(shareRequestCode);
        getActivity().finish();
    }
}
