/*
 * Asks the user to rate the app, offering a cancel option and an encourage option. Cancel logs an
 * analytics event named by the entry plus a _CANCEL suffix, records the choice through MarketUtils
 * and dismisses. Encourage logs the bare entry name, then opens the app's store page when an app
 * store is installed or shows a fallback dialog otherwise, and dismisses in both cases.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.util.MarketUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

public class MarketEvaluateDialog extends AssistDialogFragment {

    private TextView cancelView;
    private TextView encourageView;

    /**
     * Filled through the Restore annotation under the key ENTRY. It forms both analytics event
     * names, so an entry of X logs X or X_CANCEL.
     */
    @Restore("ENTRY")
    private String mEntry;
    private boolean jumped = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonsDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_market_evaluate;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews() {
        cancelView = findView(R.id.tv_cancel);
        encourageView = findView(R.id.tv_go_encourage);

        cancelView.setOnClickListener(v -> {
            MobclickAgent.onEvent(getActivity(), mEntry + "_CANCEL");
            MarketUtils.updateEvaluateRecord(true);
            dismissAllowingStateLoss();
        });

        encourageView.setOnClickListener(v -> {
            jumpToAppStore();

        });
    }

    private void jumpToAppStore() {
        MobclickAgent.onEvent(getActivity(), mEntry);
        if (MarketUtils.hasInstallAppStore(AppContextHolder.getContext())) {
            MarketUtils.launchAppDetail(getActivity());
            jumped = true;
        } else {
            // The fallback dialog goes on the activity's fragment manager, so it remains after
            // this dialog is dismissed below.
            MarketUtils.showUnableJumpDialog(getActivity().getSupportFragmentManager());
        }

        dismissAllowingStateLoss();
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

}
