/*
 * Shows one course evaluation: avatar, nickname, score stars, formatted date and text, plus an
 * optional additional comment and an optional admin reply. initView caches the views. bindData
 * sets the visibility of both optional sections in each branch, so a recycled row does not keep
 * the previous item's state, and then loads the avatar through Glide.
 */
package com.nd.android.lesson.course.detail.adapter;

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
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.view.widget.StarView;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 单个评论的信息
 */
public class EvaluateHolder extends BaseViewHolder<CourseEvaluate> {

    private ImageView avatarImage;

    private TextView nickNameText;

    private TextView dateText;

    private StarView scoreView;

    private TextView contentText;

    private RelativeLayout additionalLayout;

    private TextView additionalText;

    private TextView replyText;

    private View bottomLine;

    public EvaluateHolder(View view) {
        super(view);
    }

    @Override
    protected void initView(View itemView) {
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nickNameText = (TextView) itemView.findViewById(R.id.tv_name);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
        scoreView = (StarView) itemView.findViewById(R.id.sv_score);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        additionalLayout = (RelativeLayout) itemView.findViewById(R.id.rl_additonal_evaluate);
        additionalText = (TextView) itemView.findViewById(R.id.tv_additional_evaluate);
        replyText = (TextView) itemView.findViewById(R.id.tv_reply_content);
        bottomLine = itemView.findViewById(R.id.v_bottom_line);
    }

    @Override
    public void bindData(CourseEvaluate data, int position) {

        // The additional text comes from a format string that takes the additional content as its
        // argument.
        if (data.isHasAddition()) {
            additionalLayout.setVisibility(View.VISIBLE);
            additionalText.setVisibility(View.VISIBLE);
            additionalText.setText(AppContextHolder
                    .getString(R.string.additional_comment_tag, data.getAdditionalContent()));
        } else {
            // Hiding the outer layout is enough. The inner text keeps its last visibility and is
            // set visible again on the next item that has an addition.
            additionalLayout.setVisibility(View.GONE);
        }

        if (data.isHasExplain()) {
            replyText.setVisibility(View.VISIBLE);
            String adminContent = AppContextHolder.getString(R.string.admin_reply_content)
                    + data.getExplainContent();
            SpannableStringBuilder ssb = new SpannableStringBuilder(adminContent);
            // The span colours characters 0 to 6 of the combined string, which begins with the
            // admin reply prefix, so only the start of the text takes the primary colour.
            ssb.setSpan(new ForegroundColorSpan(AppContextHolder.getColor(R.color.primary_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyText.setText(ssb);
        } else {
            replyText.setVisibility(View.GONE);
        }

        loadAvatar(data);
        nickNameText.setText(data.getNickName());

        // The score is set to zero first and then to the item's score, so each bind passes through
        // a reset value before the real one.
        scoreView.setScore(0.0F);
        scoreView.setScore(data.getScore());
        // createTime goes through DateUtil.formatLong and then TimeUtil.formatDate with the
        // application context to produce the shown text.
        dateText.setText(TimeUtil.formatDate(AppContextHolder.getContext(), DateUtil.formatLong(data.getCreateTime())));
        contentText.setText(data.getContent());
    }

    /**
     * Crops the avatar to a circle, shows the theme's teacher icon while loading, and caches on
     * disk with DiskCacheStrategy.ALL. It is protected, so a subclass can override it.
     */
    protected void loadAvatar(CourseEvaluate data) {
        Glide.with(AppContextHolder.getContext())
            .load(data.getAvatarPath())
            .centerCrop()
            .crossFade()
            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(avatarImage);
    }

}
