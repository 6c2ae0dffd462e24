/*
 * Shows a single-button notice with an icon, an optional title, body text and a confirm label. All
 * four are passed to newInstance and held in plain fields. onBaseCreate binds and fills the views
 * and hides the title when it is empty. onResume sizes the window to the screen's shorter side
 * minus 32dp. Tapping the button calls the ConfirmListener if one is set and otherwise dismisses
 * the dialog. A confirm label equal to the go_login string makes the dialog uncancelable.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;

public class CommenNotifyDialog extends AssistDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private ImageView iconView;
    private boolean visible = false;//是否展示中

    private String titleText;
    private String contentText;
    private String confirmText;

    private int iconResId;

    private ConfirmListener listener;

    /**
     * Sets fields directly on the new instance; nothing is put into fragment arguments.
     */
    public static CommenNotifyDialog newInstance(@DrawableRes int iconResId,
                                                 String titleText, String contentText, String confirmText) {

        CommenNotifyDialog dialog = new CommenNotifyDialog();
        dialog.contentText = contentText;
        dialog.titleText = titleText;
        dialog.iconResId = iconResId;
        dialog.confirmText = confirmText;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_notify;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonsDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // visible is set before this early return, so it is true after resume even when no window
        // exists.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
        int width;

        // The shorter side is used so the width is the same in either orientation. For example, on
        // a 1080x1920 px screen at density 3 the width is 1080 - 96 = 984 px.
        if (screenSize[0] > screenSize[1]) {
            width = screenSize[1];
        } else {
            width = screenSize[0];
        }
        width = width - DensityUtil.dpToPx(getActivity(), 32.0F);//左右加起来指定间距
        // Only the width changes; the window keeps its current height.
        getDialog().getWindow().setLayout(width,
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        iconView = (ImageView) getView().findViewById(R.id.iv_notivy_icon);
        confirmButton = (Button) getView().findViewById(R.id.btn_ok);
        contentView = (TextView) getView().findViewById(R.id.tv_live_info_content);
        titleView = (TextView) getView().findViewById(R.id.tv_title_above);

        iconView.setImageResource(iconResId);

        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }
        // Without confirmText the button keeps its label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        contentView.setText(contentText);
        confirmButton.setOnClickListener(this);
        // Calling equals on the resource string tolerates a null confirmText. A match turns off
        // back-press and outside-touch cancel, so only the button closes the dialog.
        if (getString(R.string.go_login).equals(confirmText)) {
            setCancelable(false);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        // A set listener takes over the click completely: the dialog stays open unless the
        // listener's code closes it.
        if (listener != null) {
            listener.onConfirm();
            return;
        } else {
            dismissAllowingStateLoss();
        }
    }


    public interface ConfirmListener {
        void onConfirm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public enum DialogType {
        LIVE, COURSE_OPEN
    }
}
