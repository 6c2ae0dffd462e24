/*
 * Shows a paper's summary as HTML in a dialog that cannot be cancelled, with a close image.
 * showSummary builds a new dialog from the paper's summary and shows it under TAG. The summary is
 * passed in the arguments and read in onActivityCreated, which dismisses the dialog when the
 * summary is null or empty and otherwise renders it into the content view.
 */
package com.nd.up91.module.exercise.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.utils.HtmlUtils;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

public class DefaultSummaryDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultSummaryDialog";

    private ImageView closeButton;
    private TextView contentView;

    private String summary;

    public static DefaultSummaryDialog newInstance(String summary) {
        DefaultSummaryDialog fragment = new DefaultSummaryDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaperSummary", summary);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns false only when there is no paper. The dialog is created fresh on each call, so
     * isVisible is false below and show always runs.
     */
    public static boolean showSummary(FragmentActivity activity, Paper paper) {
        if (paper == null) {
            return false;
        }

        DefaultSummaryDialog dialog = DefaultSummaryDialog.newInstance(paper.getSummary());

        FragmentManager fm = activity.getSupportFragmentManager();

        if (!dialog.isVisible()) {
            dialog.show(fm, TAG);
            // With cancelable false, neither back nor an outside touch closes the dialog; only the
            // close image does.
            dialog.setCancelable(false);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ExerciseConfirmDialog);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_exercise_summary, null);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        closeButton = (ImageView) view.findViewById(R.id.img_cancle);
        contentView = (TextView) view.findViewById(R.id.tv_tip_content);

        closeButton.setOnClickListener(this);

        // summary is not read from the arguments until onActivityCreated; the updateContent call
        // there renders the actual text.
        updateContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle args = getArguments();
        if (args != null) {
            summary = (String) args.getSerializable("BkeyPaperSummary");
        }

        // A missing or empty summary closes the dialog.
        if (summary == null || summary.length() <= 0) {
            dismiss();
        }

        updateContent();
    }

    @Override
    public void onClick(View view) {
        // The close image is the only view given this listener, so every click dismisses.
        int id = view.getId();
        dismiss();
    }

    private void updateContent() {
        HtmlUtils.setHtmlText(contentView, 0, summary, getActivity());
    }
}
