/*
 * Lists the questions of one paper entry. A question group yields one row per sub-question; any
 * other question yields a single row showing itself. For each row, getView inflates a fresh layout
 * and gets the QuestionType2 handler for the question's type from QuestionTypeFactory. It loads
 * the exam scene's current paper and the notify callback into that handler, then has it render the
 * title, body and explanation into three frames. The adapter registers itself as the handler's
 * ViewCallback.
 */
package com.nd.hy.android.exercise.exam.view;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.type.QuestionType2;
import com.nd.up91.module.exercise.type.QuestionTypeFactory;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.callback.ViewCallback;

/**
 * 题组Adapter
 */
public class QuestionAdapter extends BaseAdapter implements ViewCallback {
    private FragmentActivity activity;
    private NotifyCallback callback;
    private Question rootQuestion;
    private int paperIndex;
    private int totalCount;

    @Override
    public Object getItem(int position) {
        return getQuestionAt(position);
    }

    public QuestionAdapter(FragmentActivity activity, NotifyCallback callback, Question rootQuestion, int paperIndex, int totalCount) {
        this.activity = activity;
        this.callback = callback;

        this.rootQuestion = rootQuestion;
        this.paperIndex = paperIndex;
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        // A group's count is its sub-question count, which can be zero. A plain question always
        // counts as one row.
        if (rootQuestion.isQuestionGroup()) {
            return rootQuestion.getSubQuestions().size();
        }
        return 1;
    }

    public Question getQuestionAt(int position){
        // For a non-group question the position is ignored and the root question itself is
        // returned.
        return rootQuestion.isQuestionGroup()? rootQuestion.getSubQuestions().get(position):rootQuestion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a new row layout is inflated on every call.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_paperbody, null);

        Question question = getQuestionAt(position);

        QuestionType2 questionType = QuestionTypeFactory.INSTANCE.getQuestionType(question.getType());
        questionType.loadPaper(activity, ExamManager.getInstance().getExamScene().getCurrentPaper(), callback);
        FrameLayout flTitleS = (FrameLayout) view.findViewById(R.id.fl_question_title);
        FrameLayout flBodyS = (FrameLayout) view.findViewById(R.id.fl_question_body);
        FrameLayout flExplainS = (FrameLayout) view.findViewById(R.id.fl_question_explain);

        // The summary gets the total count, this entry's index, the row position and the row
        // count. For example, it can render sub-question 1 of a 4-question group in entry 5 of 30.
        questionType.renderSummary(flTitleS, question, totalCount, paperIndex, position, getCount());
        questionType.renderBody(flBodyS, question);
        questionType.renderExplain(flExplainS, question);

        questionType.setViewCallback(this);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
