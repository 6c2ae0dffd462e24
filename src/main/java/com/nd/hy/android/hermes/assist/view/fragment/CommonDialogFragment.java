/*
 * Shows a two-button confirm dialog with a title, a plain or styled body and left/right labels. A
 * button whose label is empty is hidden, and the divider shows only when both buttons are visible.
 * Text fields and the cancel flag are written in onSaveInstanceState and read back in onCreate, so
 * they survive recreation; the ButtonCallback is not saved. Each click dismisses the dialog, calls
 * the callback and posts a left- or right-click event on EventBus2, and every dismissal also posts
 * a dismiss event. onResume sizes the window to the screen's shorter side less 32dp.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;

public class CommonDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;
    private View divider;

    private String title;
    private String content;
    private Spanned spannedContent;

    private String negativeText;
    private String positiveText;

    /**
     * Read in onBaseCreate, where it is applied through setCancelable. It is also saved and
     * restored with the text fields.
     */
    public void setNotCancelable(boolean notCancelable) {
        this.notCancelable = notCancelable;
    }

    private boolean notCancelable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_dialog;
    }

    private ButtonCallback callback;

    /**
     * Plain content takes priority in onBaseCreate: any non-empty string is shown instead of
     * spanned text.
     */
    public static CommonDialogFragment newInstance(String title, String content,
                                                   String negativeText,
                                                   String positiveText) {

        CommonDialogFragment dialogFragment = new CommonDialogFragment();
        dialogFragment.title = title;
        dialogFragment.content = content;
        dialogFragment.negativeText = negativeText;
        dialogFragment.positiveText = positiveText;
        return dialogFragment;
    }

    /**
     * 用于spannable片段更新的弹出框
     */
    public static CommonDialogFragment newInstance(String title, Spanned spanned,
                                                   String negativeText,
                                                   String positiveText) {

        // content stays null here, so onBaseCreate falls through to the spanned body.
        CommonDialogFragment dialogFragment = new CommonDialogFragment();
        dialogFragment.title = title;
        dialogFragment.spannedContent = spanned;
        dialogFragment.negativeText = negativeText;
        dialogFragment.positiveText = positiveText;
        return dialogFragment;
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null) {
            return;
        }

        int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
        int width;

        // The shorter side minus 32dp keeps the width equal in both orientations. For example,
        // 720x1280 px at density 2 gives 720 - 64 = 656 px.
        if (screenSize[0] < screenSize[1]) {
            width = screenSize[0] - DensityUtil.dpToPx(getActivity(), 32.0F);//左右加起来指定间距
        } else {
            width = screenSize[1] - DensityUtil.dpToPx(getActivity(), 32.0F);
        }
        getDialog().getWindow().setLayout(width,
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Applies the flag saved by setNotCancelable or restored in onCreate.
        setCancelable(!notCancelable);

        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);

        titleView.setText(title);
        // Empty or null content falls back to spannedContent; if both are absent the body is set
        // to null and shows no text.
        if (StringUtils.isEmpty(content)) {
            contentView.setText(spannedContent);
        } else {
            contentView.setText(content);
        }

        positiveView = (TextView) getView().findViewById(R.id.tv_positive);
        negativeView = (TextView) getView().findViewById(R.id.tv_negative);
        divider = getView().findViewById(R.id.line);

        negativeView.setText(negativeText);
        positiveView.setText(positiveText);
        if (TextUtils.isEmpty(negativeText)) {
            negativeView.setVisibility(View.GONE);
        } else {
            negativeView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveView.setVisibility(View.GONE);
        } else {
            positiveView.setVisibility(View.VISIBLE);
        }
        // The divider separates the two buttons, so it shows only when both labels are present.
        if ((View.GONE == negativeView.getVisibility()) || (View.GONE == positiveView.getVisibility())) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();

        // Any clicked view other than tv_positive counts as the left button; only tv_positive and
        // tv_negative are given this listener.
        if (v.getId() == R.id.tv_positive) {
            if (callback != null) {
                callback.onRightBtnCallBack();
            }
            // The event is posted whether or not a callback is set.
            EventBus2.post("DIALOG_RIGHT_CLICK");
        } else {
            if (callback != null) {
                callback.onLeftBtnCallBack();
            }
            EventBus2.post("DIALOG_LEFT_CLICK");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonsDialog);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            CharSequence spanned = savedInstanceState.getCharSequence("spannedContent");
            // The restored CharSequence is wrapped in a SpannedString to fit the Spanned field; a
            // missing value stays null.
            spannedContent = spanned == null ? null : new SpannedString(spanned);
            negativeText = savedInstanceState.getString("negativeText");
            positiveText = savedInstanceState.getString("positiveText");
            notCancelable = savedInstanceState.getBoolean("notCancelable");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putCharSequence("spannedContent", spannedContent);
        outState.putString("negativeText", negativeText);
        outState.putString("positiveText", positiveText);
        outState.putBoolean("notCancelable", notCancelable);
    }

    public interface ButtonCallback {
        void onLeftBtnCallBack();

        void onRightBtnCallBack();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether it comes from a button or from a cancel.
        EventBus2.post("DIALOG_DISMISS");
    }
}
