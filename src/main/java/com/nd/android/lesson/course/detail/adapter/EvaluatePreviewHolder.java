/*
 * Shows the evaluation preview on the detail page: the total count and the first evaluation of a
 * CourseDetail, laid out like a single evaluation row. Tapping the total row posts
 * "JUMP_TO_EVALUATIONS" on EventBus2, and initView pulls the separator under the entry to the left
 * edge. Strings and colours come from the Context passed in at construction, while the avatar is
 * loaded through Glide with the application context.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseDetail;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.view.widget.StarView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class EvaluatePreviewHolder extends BaseViewHolder<CourseDetail> {

    /**
     * Supplies the strings, colours and date formatting used in bindData.
     */
    private Context context;

    private TextView countText;

    private RelativeLayout totalLayout;

    private ImageView avatarImage;

    private TextView nickNameText;

    private TextView dateText;

    private StarView scoreView;

    private TextView contentText;

    private RelativeLayout additionalLayout;

    private TextView additionalText;

    private TextView replyText;

    private View bottomLine;

    public EvaluatePreviewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        countText = (TextView) itemView.findViewById(R.id.tv_count);
        totalLayout = (RelativeLayout) itemView.findViewById(R.id.rl_total);
        // Attached once, this listener posts only an event string and passes no data from the
        // bound item.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus2.post("JUMP_TO_EVALUATIONS");
            }
        });

        avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nickNameText = (TextView) itemView.findViewById(R.id.tv_name);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
        scoreView = (StarView) itemView.findViewById(R.id.sv_score);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        additionalLayout = (RelativeLayout) itemView.findViewById(R.id.rl_additonal_evaluate);
        additionalText = (TextView) itemView.findViewById(R.id.tv_additional_evaluate);
        replyText = (TextView) itemView.findViewById(R.id.tv_reply_content);
        bottomLine = itemView.findViewById(R.id.v_bottom_line);
        //去除底部分隔线的左边距
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
        lp.leftMargin = 0;
        bottomLine.setLayoutParams(lp);
    }

    @Override
    public void bindData(CourseDetail data, int position) {

        // Requires at least one evaluation in the list: only the first is shown, and get(0) on an
        // empty list throws an IndexOutOfBoundsException.
        CourseEvaluate item = data.getCourseEvaluate().getItems().get(0);
        // The count is the separate total from getCount, not the list size, e.g. a total of 25
        // with one item in the list still shows 25.
        countText.setText(
                String.format(context.getString(R.string.total_evaluate_count_x), data.getCourseEvaluate().getCount()));
        if (item.isHasAddition()) {
            additionalLayout.setVisibility(View.VISIBLE);
            additionalText.setVisibility(View.VISIBLE);
            additionalText
                    .setText(context.getString(R.string.additional_comment_tag, item.getAdditionalContent()));
        } else {
            additionalLayout.setVisibility(View.GONE);
        }

        if (item.isHasExplain()) {
            replyText.setVisibility(View.VISIBLE);
            String adminContent = context.getString(R.string.admin_reply_content) + item.getExplainContent();
            SpannableStringBuilder ssb = new SpannableStringBuilder(adminContent);
            // Colours the first six characters of the prefixed reply, as EvaluateHolder does, but
            // reads the colour through this holder's context.
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyText.setText(ssb);
        } else {
            replyText.setVisibility(View.GONE);
        }

        loadAvatar(item);
        nickNameText.setText(item.getNickName());
        // Same zero-then-score sequence as EvaluateHolder.
        scoreView.setScore(0.0F);
        scoreView.setScore(item.getScore());
        dateText.setText(TimeUtil.formatDate(context, DateUtil.formatLong(item.getCreateTime())));
        contentText.setText(item.getContent());
    }

    /**
     * Unlike EvaluateHolder, applies the theme colour filter before the circle crop. The
     * placeholder and the disk caching are the same.
     */
    protected void loadAvatar(CourseEvaluate data) {

        Glide.with(AppContextHolder.getContext())
            .load(data.getAvatarPath())
            .centerCrop()
            .crossFade()
            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
            .bitmapTransform(
                new jp.wasabeef.glide.transformations.ColorFilterTransformation(AppContextHolder.getContext(),
                    ThemeManager.getThemeColor(R.attr.common_trans_black_40)),
                new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(avatarImage);
    }
}
