/*
 * Binds each mock exam to a row showing its title, date, weekday, start and end time and an
 * HTML-formatted enrolment count. A detail link on the row opens MockDetailActivity for that exam
 * id. The list is held by reference and read at bind time, so callers change it and then call
 * notifyDataSetChanged. hideDivider, which is passed true in history mode, leaves the explanation
 * block untouched. Otherwise only the last row shows it.
 */
package com.up91.android.exercise.mock.current;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.detail.MockDetailActivity;

import java.util.List;

/**
 * 当前模考适配器
 */

public class ExamAdapter extends RecyclerView.Adapter<com.up91.android.exercise.mock.current.ExamAdapter.ExamViewHolder> {

    private List<SimulateExam> exams;
    private Context context;
    private boolean hideDivider;

    public ExamAdapter(List<SimulateExam> exams, Context context, boolean hideDivider) {
        this.exams = exams;
        this.context = context;
        this.hideDivider = hideDivider;
    }

    @Override
    public com.up91.android.exercise.mock.current.ExamAdapter.ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the row gets the RecyclerView's
        // layout params.
        return new com.up91.android.exercise.mock.current.ExamAdapter.ExamViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mock_exam, parent, false));
    }

    @Override
    public void onBindViewHolder(com.up91.android.exercise.mock.current.ExamAdapter.ExamViewHolder holder, int position) {
        holder.bindData(exams.get(position), position);
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    class ExamViewHolder extends BaseViewHolder<SimulateExam> {

        private TextView titleView;
        private TextView timeView;
        private TextView joinCountView;
        private TextView detailView;
        private LinearLayout explainLayout;

        public ExamViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View view) {
            titleView = (TextView) findView(itemView, R.id.tv_exam_title);
            timeView = (TextView) findView(itemView, R.id.tv_exam_time);
            detailView = (TextView) findView(itemView, R.id.tv_see_detail);
            joinCountView = (TextView) findView(itemView, R.id.tv_join_count);
            explainLayout = (LinearLayout) findView(itemView, R.id.ll_mock_exam_explain);
        }

        @Override
        public void bindData(SimulateExam data, int position) {
            titleView.setText(data.getTitle());
            // Each time is first formatted to a string by DateUtil and then re-parsed into the
            // given date pattern.
            String beginDay = TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "yyyy\u5e74MM\u6708dd\u65e5");
            String beginTime = TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "HH:mm");
            // Only the hour and minute of the end time are shown, with no date of their own.
            String endTime = TimeUtil.parseDate(DateUtil.format(data.getEndTime()), "HH:mm");
            // Inside the weekday name, the xing_qi string is replaced by the text_zhou string.
            String week = TimeUtil.getWeek(DateUtil.formatLong(data.getBeginTime())).replace(AppContextHolder.getString(R.string.xing_qi), AppContextHolder.getString(R.string.text_zhou));
            timeView.setText(AppContextHolder.formatString(R.string.mock_exam_tiem, beginDay, week, beginTime, endTime));
            // The count is formatted into the resource string and then parsed as HTML, so the
            // string resource can carry markup.
            joinCountView.setText(Html.fromHtml(String.format(AppContextHolder.getString(R.string.mock_exam_join_count), data.getEnrolmentCount())));
            // The listener is reset on every bind, so a recycled row opens the id of the exam it
            // now shows.
            detailView.setOnClickListener(view -> MockDetailActivity.start(detailView.getContext(), data.getId()));

            if (hideDivider) {
                return;
            }
            // Rows are recycled, so the visibility is set both ways. For example, with 3 exams
            // only position 2 shows the explanation.
            if (position == exams.size() - 1) {
                explainLayout.setVisibility(View.VISIBLE);
            } else {
                explainLayout.setVisibility(View.GONE);
            }
        }
    }
}
