/*
 * Full-screen about dialog that fills its views from AppConfig, the installed app's name and
 * version, and the server year, then wires its row clicks. onBaseCreate runs bindViews, initData
 * and bindListeners in that order, because the later two read the view fields the first assigns.
 * The weibo row shows AppConfig.pingUrl and opens a WeiboDialog when tapped. The weixin row shows
 * AppConfig.updateUrl and copies that same value to the clipboard, with a toast. Each row is
 * hidden when its value is empty.
 */
package com.hy.up91.android.edu.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

import java.util.Calendar;

/**
 * 功能：关于 dialog
 */
public class AboutDialog extends TrackAssistDialogFragment {
    RelativeLayout weiboLayout;
    RelativeLayout weixinLayout;
    TextView logoView;
    TextView companyView;
    TextView weiboNameView;
    TextView weixinNameView;
    ImageButton backButton;
    TextView headerTitle;
    ClipboardManager clipboardManager;
    View weixinDividerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the default dialog frame for the transparent full-screen style; setStyle only
        // takes effect before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceStateNullable) {
        bindViews();
        initData();
        bindListeners();
        // Runs after initData, so for product "p136" both rows stay hidden even when pingUrl or
        // updateUrl is non-empty.
        if ("p136".equals(AppConfig.productId)) {
            weiboLayout.setVisibility(View.GONE);
            weixinLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        companyView = (TextView) findView(R.id.tv_company);
        logoView = (TextView) findView(R.id.tv_logo);
        backButton = (ImageButton) findView(R.id.ib_left);
        headerTitle = (TextView) findView(R.id.tv_header_title);
        weiboLayout = (RelativeLayout) findView(R.id.rl_weibo);
        weixinLayout = (RelativeLayout) findView(R.id.rl_weixin);
        weiboNameView = (TextView) findView(R.id.tv_about_weibo_name);
        weixinNameView = (TextView) findView(R.id.tv_about_weixin_name);
        weixinDividerView = findView(R.id.v_divile_weixin_above);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    private void initData() {
        //设置Header头
        headerTitle.setText(getString(R.string.aboat_text));
        //剪切版
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        //设置微博名和微信名
        weiboNameView.setText(AppConfig.pingUrl);
        weixinNameView.setText(AppConfig.updateUrl);
        //设置版本的名称和版本号
        String appVersionName = getString(R.string.app_version, DeviceScreenUtils.getAppName((Context) getActivity()), "v" + DeviceScreenUtils.getVersionName(getActivity()));
        logoView.setText(appVersionName);
        //微博名或微信号为空时不显示
        if (TextUtils.isEmpty(AppConfig.pingUrl))
            weiboLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(AppConfig.updateUrl)) {
            weixinLayout.setVisibility(View.GONE);
        }
        //设置公司公示
        Calendar now = Calendar.getInstance();
        // The year comes from the session's server time, not the device clock, so a wrong phone
        // date does not change the year in the company line.
        now.setTimeInMillis(AssistSession.getInstance().getServerTime());
        int curYear = now.get(Calendar.YEAR);
        companyView.setText(AppContextHolder.getString(R.string.company, curYear));
    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微博
                new WeiboDialog().show(getActivity().getSupportFragmentManager(), "weibo_dialog");
            }
        });
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same AppConfig.updateUrl text that weixinNameView displays.
                clipboardManager.setText(AppConfig.updateUrl);
                Toast.makeText(getActivity(), getString(R.string.copy_successful), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_us;
    }
}
