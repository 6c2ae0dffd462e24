/*
 * Shows the summary of all evaluations for a course: the average score as text and as stars, and
 * the evaluation count. A null CourseTotalEvaluate returns before any view is changed, so the row
 * keeps whatever it showed before.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseTotalEvaluate;
import com.nd.android.lesson.view.widget.StarView;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 课程所有评论总结信息
 */
public class TotalEvaluateHolder extends BaseViewHolder<CourseTotalEvaluate> {

    private TextView totalScoreText;

    private StarView totalStarView;

    private TextView replyCountText;

    public TotalEvaluateHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        totalScoreText = (TextView) itemView.findViewById(R.id.tv_total_score);
        totalStarView = (StarView) itemView.findViewById(R.id.bsv_total_score);
        replyCountText = (TextView) itemView.findViewById(R.id.tv_replay_count);
    }

    @Override
    public void bindData(CourseTotalEvaluate data, int position) {

        if (data == null) {
            return;
        }

        // The average is turned into a string first and then placed into the format text, e.g. 4.5
        // appears as "4.5" inside it.
        totalScoreText.setText(
                String.format(AppContextHolder.getString(R.string.total_evaluate_score),
                        String.valueOf(data.getAvgEvaluateScore())));
        totalStarView.setScore(data.getAvgEvaluateScore());

        int evaluateCount = data.getEvaluateCount();
        // Negative counts are shown as zero, e.g. -1 displays 0, while zero and positive values
        // pass through unchanged.
        evaluateCount = evaluateCount < 0 ? 0 : evaluateCount;
        replyCountText.setText(
                String.format(AppContextHolder.getString(R.string.total_evaluate_count), evaluateCount));
    }
}
