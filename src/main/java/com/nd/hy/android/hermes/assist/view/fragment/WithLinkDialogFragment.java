/*
 * Shows a confirm-style dialog with a title, a rich-text body whose links are recolored and drawn
 * without underline, and up to two buttons. newInstance sets the texts directly on the instance,
 * and onBaseCreate binds them to the layout. A button with empty text is hidden, and the divider
 * shows only when both buttons are visible. Clicks first dismiss the dialog, then notify the
 * optional WithLinkCallback and post string events on EventBus2. A DIALOG_DISMISS event is posted
 * on every dismissal.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

/**
 * 带链接的提示信息弹窗
 */

public class WithLinkDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private String title;
    private Spanned content;
    private String positiveText;
    private String negativeText;
    /**
     * When true, the content view gets no click listener, so onContentClickCallBack cannot fire.
     */
    private boolean contentClickDisabled;

    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;
    private View dividerView;

    private WithLinkCallback callback;

    /**
     * Read in onBaseCreate, so setNotCancelable must be called before the view is created to take
     * effect.
     */
    private boolean notCancelable;

    public void setNotCancelable(boolean notCancelable) {
        this.notCancelable = notCancelable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_dialog;
    }

    /**
     * Values go into plain fields rather than the arguments bundle; negativeText is the left
     * button and positiveText the right.
     */
    public static WithLinkDialogFragment newInstance(String title, Spanned content, boolean contentClickDisabled, String negativeText, String positiveText) {
        WithLinkDialogFragment fragment = new WithLinkDialogFragment();
        fragment.title = title;
        fragment.content = content;
        fragment.negativeText = negativeText;
        fragment.positiveText = positiveText;
        fragment.contentClickDisabled = contentClickDisabled;
        return fragment;
    }

    public void setCallback(WithLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {

            int[] deviceSize = DeviceScreenUtils.getScreenSize(getActivity());
            // The width is the shorter screen side minus 32dp, so the dialog fits in either
            // orientation, and the current height is kept. Example: on a 1080x1920 screen where
            // 32dp is 96px, the width becomes 984px.
            getDialog().getWindow().setLayout(deviceSize[0] < deviceSize[1] ? deviceSize[0] - DensityUtil.dpToPx(getActivity(), 32.0F) : deviceSize[1] - DensityUtil.dpToPx(getActivity(), 32.0F), getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setCancelable(!notCancelable);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
        titleView.setText(title);
        contentView.setText(content);
        // When content is Spanned, this replaces the text set on the previous line with the
        // restyled copy; otherwise the plain text stays.
        applyLinkStyle(content,contentView);
        positiveView = (TextView) getView().findViewById(R.id.tv_positive);
        negativeView = (TextView) getView().findViewById(R.id.tv_negative);
        dividerView = getView().findViewById(R.id.line);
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
        // The divider separates the two buttons, so it hides as soon as either one is gone.
        if (View.GONE == negativeView.getVisibility() || View.GONE == positiveView.getVisibility()) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
        if (!contentClickDisabled) {
            contentView.setOnClickListener(this);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CommonsDialog);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before any callback, so the dialog is already closing when callers
        // react.
        dismissAllowingStateLoss();
        int viewId = view.getId();
        if (viewId == R.id.tv_positive) {
            if (null != this.callback) {
                this.callback.onRightBtnCallBack();
            }
            // The right and left buttons also broadcast click events; a content click only calls
            // the callback.
            EventBus2.post("DIALOG_RIGHT_CLICK");
        } else if (viewId == R.id.tv_negative) {
            if (null != this.callback) {
                this.callback.onLeftBtnCallBack();
            }
            EventBus2.post("DIALOG_LEFT_CLICK");
        } else {
            if (null != this.callback) {
                this.callback.onContentClickCallBack();
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted for every dismissal, whether from a button, content click or cancel, in addition
        // to any click event.
        EventBus2.post("DIALOG_DISMISS");
    }

    public interface WithLinkCallback {
        void onRightBtnCallBack();
        void onLeftBtnCallBack();
        void onContentClickCallBack();
    }

    /**
     * 设置链接颜色并去掉链接下划线
     */
    public void applyLinkStyle(CharSequence text, TextView textView) {
        // Only Spanned text is handled. Each URLSpan range gets a fresh URLSpan with the same URL,
        // a theme link color, and a span that turns the underline off.
        if (text instanceof Spanned) {
            Spanned spans = (Spanned) text;
            //得到text文本的长度
            int length = text.length();
            //得到原始文本中的超级链接
            URLSpan[] urls = spans.getSpans(0, length, URLSpan.class);
            //创建span
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            //必须先清除text的span，否则若文本中本身带有span，则重复了
            style.clearSpans();
            //替换url
            for (URLSpan url : urls) {
                URLSpan urlSpan = new URLSpan(url.getURL());
                NoUnderLineSpan NoUnderLineSpan = new NoUnderLineSpan();

                // Start and end come from the original spans object, which clearSpans on the
                // builder leaves intact, so the ranges still match the copied text.
                style.setSpan(urlSpan, spans.getSpanStart(url), spans
                                .getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan( new ForegroundColorSpan( ThemeManager.getThemeColor(R.attr.color_msg_content_link) ),
                        spans.getSpanStart(url), spans
                                .getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(NoUnderLineSpan, spans.getSpanStart(url), spans
                                .getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }


    /**
     * Subclasses UnderlineSpan only to override drawing: it sets the underline flag to false
     * without calling super, clearing the underline that URLSpan would draw.
     */
    class NoUnderLineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            /* 去掉下划线 */
            ds.setUnderlineText(false);
        }
    }

}
