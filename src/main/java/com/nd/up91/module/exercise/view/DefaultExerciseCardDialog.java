/*
 * Shows the answer card for a paper in a full-width dialog whose grid lets the user jump to a
 * question. The paper is passed in the fragment arguments under "BkeyPaper". initView binds the
 * views. onActivityCreated then reads the paper, builds the grid adapter, and hides the submit
 * button when the paper state reports check mode. Tapping a grid cell sends that cell's position
 * to ExerciseManager as the new paper position and closes the dialog; cancel and submit both just
 * dismiss.
 */
package com.nd.up91.module.exercise.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class DefaultExerciseCardDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultExerciseCardDialog";

    private TextView cancelButton;
    private TextView titleView;
    private TextView submitButton;
    private StickyGridHeadersGridView cardGrid;

    private Paper paper;
    private AnswerCardAdapter cardAdapter;

    /**
     * The context parameter is not used. The paper goes into the arguments, which the framework
     * keeps across fragment recreation, and setupCardList reads it back from there.
     */
    public static DefaultExerciseCardDialog newInstance(Context context, Paper paper) {
        DefaultExerciseCardDialog fragment = new DefaultExerciseCardDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeyPaper", paper);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogActivity);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_exercise_card, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window size is set here because the dialog window exists at this point: its width
        // fills the parent and its height wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Relies on initView having already bound cardGrid and submitButton, since setupCardList
        // writes to both.
        setupCardList();
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        submitButton = (TextView) contentView.findViewById(R.id.tv_commit);
        cardGrid = (StickyGridHeadersGridView) contentView.findViewById(R.id.gv_card_list);

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Cancel and submit take the same path: the view id is read but not used, and every click
     * dismisses.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        dismiss();
    }

    private void setupCardList() {
        Bundle args = getArguments();
        if (args != null) {
            paper = (Paper) args.getSerializable("BkeyPaper");

            // Expects a non-null paper once arguments exist. In check mode the submit button is
            // set to GONE, so it also gives up its layout space.
            if (paper.getState().isPaperCheck()) {
                submitButton.setVisibility(View.GONE);
            }
            // The adapter receives this dialog as well as the paper.
            cardAdapter = new AnswerCardAdapter(getActivity(), paper, this);
            cardGrid.setAdapter(cardAdapter);
            cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The raw grid position is passed on unchanged, so tapping the third cell
                    // sends 2.
                    ExerciseManager.INSTANCE.setPaperPosition(getActivity(), position);
                    cardAdapter = null;
                    dismiss();
                }
            });
        } else {
            // Without arguments there is no paper to show, so the dialog closes at once.
            cardAdapter = null;
            dismiss();
        }
    }
}
