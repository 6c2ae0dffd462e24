/*
 * Shows the paper's summary as HTML in a dialog that only its cancel image closes. showForPaper
 * passes the summary through the argument bundle. onActivityCreated reads it back and dismisses
 * the dialog when the summary is null or empty. refreshViews renders the title and body both from
 * initView and after the summary is loaded.
 */
package com.nd.hy.android.exercise.exam.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class DefaultExamSummaryDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG;
    private String summary;
    private ImageView cancelImage;
    private TextView tipContent;
    private TextView titleText;

    static {
        TAG = "DefaultExamSummaryDialog";
    }

    public static DefaultExamSummaryDialog newInstance(String summary) {
        DefaultExamSummaryDialog dialog = new DefaultExamSummaryDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaperSummary", summary);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns false only for a null paper. Otherwise each call builds and shows a new dialog
     * instance under TAG.
     */
    public static boolean showForPaper(FragmentActivity activity, Paper paper) {
        if (paper == null) {
            return false;
        }

        DefaultExamSummaryDialog dialog = newInstance(paper.getSummary());
        FragmentManager mgr = activity.getSupportFragmentManager();
        if (!dialog.isVisible()) {
            dialog.show(mgr, TAG);
            // Together with setCanceledOnTouchOutside(false), this means neither Back nor an
            // outside tap can cancel the dialog.
            dialog.setCancelable(false);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExerciseConfirmDialog);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_exercise_summary, null);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        cancelImage = (ImageView) contentView.findViewById(R.id.img_cancle);
        tipContent = (TextView)contentView.findViewById(R.id.tv_tip_content);
        titleText = (TextView)contentView.findViewById(R.id.tv_exercise_summary_dialog_title);
        cancelImage.setOnClickListener(this);
        // summary may still be null here; refreshViews runs again in onActivityCreated once
        // summary is read from the arguments.
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle argus = getArguments();
        if (argus != null) {
            summary = (String) argus.getSerializable("BkeyPaperSummary");
        }

        // dismiss does not end this method, so refreshViews still runs with the missing summary.
        if (summary == null || summary.length() <= 0) {
            dismiss();
        }
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        // Only the cancel image has this listener, so any click dismisses the dialog.
        dismiss();
    }

    private void refreshViews() {
        titleText.setText(getString(R.string.exam_paper_summary));
        HtmlUtils.setHtmlText(tipContent, 0, summary, getActivity());
    }
}
