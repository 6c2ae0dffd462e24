/*
 * Fills the Q&A preview card with the total question count and up to two questions from a
 * PagerEvaluate page. The first evaluation is stored in currentEvaluate. A tap on the total row,
 * wired once in initView, then opens the question list for that evaluation's course, so the click
 * relies on bindData having run first. Each answer line is prefixed with the replier's name, and
 * its layout is made visible only when the question has an explanation with a non-empty plain-text
 * reply.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.bk.qa.view.list.QuestionListActivity;
import com.nd.android.bk.qa.view.model.Evaluate;
import com.nd.android.bk.qa.view.model.PagerEvaluate;
import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.util.List;

public class QuestionHolder extends BaseViewHolder<PagerEvaluate> {

    private TextView countView;
    private TextView questionTitleView;
    private TextView answerView;
    private TextView questionTitle2View;
    private TextView answer2View;
    private RelativeLayout totalLayout;
    private LinearLayout answerLayout;
    private LinearLayout secondQuestionLayout;
    private LinearLayout secondAnswerLayout;
    /**
     * 列表中的第一条答疑记录
     */
    private Evaluate currentEvaluate;

    public QuestionHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        countView = (TextView) itemView.findViewById(R.id.tv_count);
        totalLayout = (RelativeLayout) itemView.findViewById(R.id.rl_total);
        totalLayout.setOnClickListener((view) -> {
            QuestionListActivity.launchForCourse(itemView.getContext(), currentEvaluate.getCourseId());
        });
        answerLayout = (LinearLayout) itemView.findViewById(R.id.ll_answer);
        questionTitleView = (TextView) itemView.findViewById(R.id.tv_question_title);
        questionTitle2View = (TextView) itemView.findViewById(R.id.tv_question_title_2);
        answerView = (TextView) itemView.findViewById(R.id.tv_answer);
        answer2View = (TextView) itemView.findViewById(R.id.tv_answer_2);
        secondQuestionLayout = (LinearLayout) itemView.findViewById(R.id.ll_question_two);
        secondAnswerLayout = (LinearLayout) itemView.findViewById(R.id.ll_answer_2);
    }

    @Override
    public void bindData(PagerEvaluate pagerEvaluate, int position) {
        // Expects at least one entry; only the first two are ever read.
        List<Evaluate> evaluateList = pagerEvaluate.getEvaluateList();
        currentEvaluate = evaluateList.get(0);
        countView.setText(AppContextHolder.getString(R.string.total_question_count_x, pagerEvaluate.getCount()));
        questionTitleView.setText(currentEvaluate.getTitle());
        if(currentEvaluate.isHasExplain() && !StringUtils.isEmpty(currentEvaluate.getReplyWithoutHtml())) {
            answerLayout.setVisibility(View.VISIBLE);
        }
        // The text is set even when the layout is not made visible, in the form "<name>: <reply>",
        // using the plain reply without HTML.
        answerView.setText(currentEvaluate.getReplyUserName() + ": "  + currentEvaluate.getReplyWithoutHtml());
        // A second question is shown only when the page holds two or more evaluations; further
        // entries are not displayed.
        if (evaluateList.size() > 1) {
            Evaluate secondEvaluate = evaluateList.get(1);
            secondQuestionLayout.setVisibility(View.VISIBLE);
            questionTitle2View.setText(secondEvaluate.getTitle());
            answer2View.setText(secondEvaluate.getReplyUserName() + ": " + secondEvaluate.getReplyWithoutHtml());
            if(secondEvaluate.isHasExplain() && !StringUtils.isEmpty(secondEvaluate.getReplyWithoutHtml())) {
                secondAnswerLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
