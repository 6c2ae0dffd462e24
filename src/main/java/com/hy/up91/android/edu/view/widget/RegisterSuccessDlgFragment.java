/*
 * Non-cancelable dialog that fills registration info into a template string, colors the inserted
 * part blue, and closes only through its confirm button. It calls the confirm listener first, if
 * one is set. The info and the listener are static fields, so every instance shares them and they
 * persist after the dialog closes.
 */
package com.hy.up91.android.edu.view.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.up591.android.R;

/**
 * 注册成功提示对话框
 */
public class RegisterSuccessDlgFragment extends DialogFragment implements View.OnClickListener {
    // 注册信息
    private static String registerContent;
    // 点击确定按钮回调接口
    private static OnConfirmListener confirmListener;

    private TextView contentView;
    private Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dlg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_success_dlg, container, false);

        contentView = (TextView) view.findViewById(R.id.register_dlg_content);
        confirmButton = (Button) view.findViewById(R.id.register_dlg_confirm);
        confirmButton.setOnClickListener(this);

        String sourceContent = getString(R.string.register_dlg_content);
        // Null info becomes an empty string, which leaves an empty colored span.
        String content = registerContent != null ? registerContent : "";
        String targetContent = String.format(sourceContent, content);

        SpannableStringBuilder builder = new SpannableStringBuilder(targetContent);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        // The span starts at the first % of the template and covers the inserted text. Example:
        // template "Account %s created" with "abc" gives start 8 and end 11. This holds only while
        // the placeholder is the first % in the template.
        int start = sourceContent.indexOf("%");
        int end = start + content.length();
        // 给填入的注册信息设置颜色
        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(builder);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_dlg_confirm) {
            // If no listener was set, tapping confirm only dismisses the dialog.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Neither an outside tap nor the back key closes the dialog, so onClick is the only exit.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }

    /**
     * 确定按钮回调接口
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
