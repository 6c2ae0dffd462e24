/*
 * Confirms leaving or submitting an exercise, with its behaviour chosen by a CommitDialogType
 * passed in the arguments. onBaseCreate reads the arguments and lays out one of two forms. For
 * timed-out commits it shows a single button, turns off cancelling by an outside touch and
 * swallows the back key with a toast; otherwise it shows two buttons. The positive button finishes
 * the activity for QUIT, or posts a sticky COMMIT_USER_ANSWER event carrying the type for the two
 * commit kinds, and every handled click then dismisses the dialog.
 */
package com.up91.android.exercise.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.view.exercise.CommitDialogType;

public class CommitDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View divider;
    private String title;
    private String content;
    private CommitDialogType dialogType;

    /**
     * Packs the type, title and content into arguments, which readArguments unpacks in
     * onBaseCreate.
     */
    public static DialogFragment newInstance(CommitDialogType dialogType, String title, String content) {
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_TYPE", dialogType);
        args.putString("DIALOG_TITLE", title);
        args.putString("DIALOG_CONTENT", content);
        DialogFragment dialog = new CommitDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }


    private void readArguments() {
        Bundle args = getArguments();
        dialogType = (CommitDialogType) args.getSerializable("DIALOG_TYPE");
        title = args.getString("DIALOG_TITLE");
        content = args.getString("DIALOG_CONTENT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommitExerciseDlg);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Width margin in dp, converted to pixels below.
        int widthMargin = 48;
        int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
        // The dialog width is the screen width minus 48dp, for example 1080 - 144 = 936 px where
        // 48dp is 144 px; the current height is kept.
        getDialog().getWindow().setLayout(screenSize[0] - DensityUtil.dip2px(getActivity(), widthMargin), getDialog().getWindow().getAttributes().height);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_commit;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        readArguments();
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
        titleView.setText(R.string.tip_title);
        contentView.setText(content);
        positiveButton = (TextView) getView().findViewById(R.id.tv_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (TextView) getView().findViewById(R.id.tv_negative);
        divider = getView().findViewById(R.id.line);

        // Timed-out commits leave only the positive button, so the user cannot back out of the
        // submit.
        if (dialogType.isTimeOutCommit()) {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            positiveButton.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.dialog_bottom_rect_bg));
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() { //监听返回键
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Both the down and up events of a back press return true, so the dialog never
                    // closes; the toast shows only on the down event, once per press.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            showToast(getResources().getString(R.string.click_positive_commit));
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // The normal form shows the negative button and the divider, and only here gets a
            // click listener for the negative button.
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
            positiveButton.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.dialog_bottom_right_rect_bg));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_positive) {
            // The positive button finishes the activity for QUIT and posts the commit event for
            // the two commit types; other types only dismiss.
            if (dialogType == CommitDialogType.QUIT) {
                getActivity().finish();
            } else if (dialogType == CommitDialogType.CLICK_COMMIT) {
                //点击提交按钮时逻辑处理
                EventBus2.postSticky("COMMIT_USER_ANSWER", CommitDialogType.CLICK_COMMIT);
            } else if (dialogType == CommitDialogType.TIME_OUT_USER_COMMIT) {
                //用户作答时间超时逻辑处理
                EventBus2.postSticky("COMMIT_USER_ANSWER", CommitDialogType.TIME_OUT_USER_COMMIT);
            }
        }
        // Runs for every click that reaches this listener, so the negative button simply closes
        // the dialog.
        dismissAllowingStateLoss();
    }
}
