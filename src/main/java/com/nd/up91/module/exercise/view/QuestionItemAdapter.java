/*
 * Lists the question shown on one pager page: a group question gives one row per sub-question, and
 * any other question gives a single row for itself. Each row inflates a new layout and gets a
 * renderer from QuestionTypeFactory by question type. The renderer loads the current paper from
 * ExerciseManager's scene, fills the title, body and explanation frames, and takes this adapter as
 * its view callback.
 */
package com.nd.up91.module.exercise.view;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.type.QuestionType2;
import com.nd.up91.module.exercise.type.QuestionTypeFactory;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.callback.ViewCallback;

/**
 * 试题界面adapter
 */
public class QuestionItemAdapter extends BaseAdapter implements ViewCallback {

    private FragmentActivity activity;
    private NotifyCallback callback;
    private Question question;
    /**
     * This is the page's position in the pager, distinct from the row position that getView
     * receives; both are passed to renderSummary.
     */
    private int position;   //当前页的位置
    private int totalCount; //试卷总页数

    @Override
    public Object getItem(int position) {
        return getQuestion(position);
    }

    public QuestionItemAdapter(FragmentActivity activity, NotifyCallback callback, Question question, int position, int totalCount) {
        this.activity = activity;
        this.callback = callback;
        this.question = question;
        this.position = position;
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        // A group question has one row per sub-question; any other question has exactly one row.
        if (question.isQuestionGroup())
        {
            return question.getSubQuestions().size();
        }
        else
        {
            return 1;
        }
    }

    public Question getQuestion(int position) {
        if (question.isQuestionGroup())
        {
            return question.getSubQuestions().get(position);
        }
        else
        {
            return question;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view is not reused, so every call inflates and renders a fresh row.
        View paperView = LayoutInflater.from(activity).inflate(R.layout.list_item_paperbody, null);
        Question question = getQuestion(position);

        // 对应试题类型
        QuestionType2 questionType = QuestionTypeFactory.INSTANCE.getQuestionType(question.getType());
        // The paper and notify callback are loaded into the renderer before any render call.
        questionType.loadPaper(activity, ExerciseManager.INSTANCE.getExerciseScene().getCurrentPaper(), callback);

        FrameLayout questionTitle = (FrameLayout) paperView.findViewById(R.id.fl_question_title);
        FrameLayout questionBody = (FrameLayout) paperView.findViewById(R.id.fl_question_body);
        FrameLayout questionExplain = (FrameLayout) paperView.findViewById(R.id.fl_question_explain);

        // 渲染试题界面UI
        questionType.renderSummary(questionTitle, question, totalCount, this.position, position, getCount());
        questionType.renderBody(questionBody, question);
        questionType.renderExplain(questionExplain, question);
        questionType.setViewCallback(this);


        return paperView;
    }
}
