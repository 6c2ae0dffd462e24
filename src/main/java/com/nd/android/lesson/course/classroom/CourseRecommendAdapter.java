/*
 * Fills a RecyclerView with recommended courses, each row showing title, subtitle, a package icon,
 * labels, sale status, price and up to four teacher avatars. The adapter keeps the list returned
 * by DetailItemUtil.copyList and creates every row from the same layout. Binding runs through
 * CourseViewHolder.bindData, which sets the title and subtitle first and then calls bindLabels,
 * bindSaleStatus, bindPrice and bindTeachers. bindSaleStatus must run before bindPrice, because
 * bindPrice reads the enabled state that bindSaleStatus leaves on the sale price view to pick its
 * colors.
 */
package com.nd.android.lesson.course.classroom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gensee.utils.StringUtil;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.model.Teacher;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

/**
 * getItemViewType reports the business type, but onCreateViewHolder ignores viewType and inflates
 * one layout for every type. The types therefore only keep recycled rows in separate pools.
 */
public class CourseRecommendAdapter extends RecyclerView.Adapter {

    /**
     * 列表
     */
    private List<SimpleCourseRecommended> courses;
    /**
     * Used to inflate rows, format status strings and build avatar image views.
     */
    private Context                       context;

    /* 列表点击listener */
    private OnItemClickListener itemClickListener;

    /**
     * 绑定条目
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from
        // createItemViewHolder.
        bindItemViewHolder(((BaseViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 设置监听器
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // The CourseViewHolder constructor reads this field once, so only rows created after the
        // call get a click handler.
        this.itemClickListener = itemClickListener;
    }

    public CourseRecommendAdapter(Context context, List<SimpleCourseRecommended> courses) {
        // setCourses runs before context is assigned, which works only because setCourses never
        // touches context.
        setCourses(courses);
        this.context = context;
    }

    public void setCourses(List<SimpleCourseRecommended> courses) {
        // Stores the list returned by DetailItemUtil.copyList and asks the RecyclerView to rebind
        // every row.
        this.courses = DetailItemUtil.copyList(courses);
        notifyDataSetChanged();
    }

    /**
     * 课程列表条目builder
     */
    public BaseViewHolder<SimpleCourseRecommended> createItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item_lesson, parent, false);
        return new CourseViewHolder(inflate);
    }

    /**
     * 以业务类型作为条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // Indexes the list directly, so it relies on getItemCount having reported a non-null list.
        return courses.get(position).getBusinessType();
    }

    /**
     * 绑定条目数据
     */
    public void bindItemViewHolder(BaseViewHolder holder, final int position) {
        holder.bindData(courses.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView never asks getItemViewType or
        // bindItemViewHolder for a position.
        return courses == null ? 0 : courses.size();
    }

    private class CourseViewHolder extends BaseViewHolder<SimpleCourseRecommended> {

        private TextView         titleView;
        private TextView         descView;
        private LinearLayout     labelContainer;
        private TextView         liveLabelView;
        private TextView         customLabelView;
        private TextView         saleStatusView;
        private LinearLayout     priceContainer;
        private TextView         originalPriceView;
        private TextView         salePriceView;
        private TextView         rmbView;
        private RelativeLayout   bottomContainer;
        private LinearLayout     avatarContainer;
        private TextView         packagesIconView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            if (CourseRecommendAdapter.this.itemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal
                        // is still pending layout, and that value is passed on unchanged.
                        CourseRecommendAdapter.this.itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Looks up the row's views. The price and label containers are made visible here once, and
         * no bind method hides them again.
         */
        @Override
        protected void initView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_course_name);
            descView = (TextView) itemView.findViewById(R.id.tv_course_des);
            labelContainer = (LinearLayout) itemView.findViewById(R.id.ll_label);
            liveLabelView = (TextView) itemView.findViewById(R.id.tv_lable_live);
            customLabelView = (TextView) itemView.findViewById(R.id.tv_label_custom);
            descView = (TextView) itemView.findViewById(R.id.tv_course_des);
            saleStatusView = (TextView) itemView.findViewById(R.id.tv_sale_status);
            priceContainer = (LinearLayout) itemView.findViewById(R.id.ll_course_price);
            originalPriceView = (TextView) itemView.findViewById(R.id.tv_org_price);
            salePriceView = (TextView) itemView.findViewById(R.id.tv_sale_price);
            rmbView = (TextView) itemView.findViewById(R.id.tv_rmb);
            bottomContainer = (RelativeLayout) itemView.findViewById(R.id.rl_bottom_contain);
            priceContainer.setVisibility(View.VISIBLE);
            labelContainer.setVisibility(View.VISIBLE);
            avatarContainer = (LinearLayout) itemView.findViewById(R.id.ll_avatar_content);
            packagesIconView = (TextView) itemView.findViewById(R.id.tv_course_packages_icon);
        }

        @Override
        public void bindData(SimpleCourseRecommended data, int position) {
            titleView.setText(data.getTitle());
            // The title color is reset on every bind because bindSaleStatus greys it for sold-out
            // or stopped courses, and a recycled row would otherwise keep that grey.
            titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));

            final String subTitle = data.getSubTitle();
            // An empty subtitle hides the description line entirely rather than leaving an empty
            // gap.
            if (StringUtil.isEmpty(subTitle)) {
                descView.setVisibility(View.GONE);
            }
            else {
                descView.setText(subTitle);
                descView.setVisibility(View.VISIBLE);
            }
            // 8: 课程包
            if (data.getBusinessType() == 8) {
                packagesIconView.setVisibility(View.VISIBLE);
            }
            else {
                packagesIconView.setVisibility(View.GONE);
            }
            // The order matters: bindSaleStatus sets salePriceView's enabled flag and grey colors,
            // and bindPrice then reads that flag.
            bindLabels(data);
            bindSaleStatus(data);
            bindPrice(data);
            bindTeachers(data.getTeachers());
        }

        /**
         * 绑定销售状态
         */
        protected void bindSaleStatus(SimpleCourseRecommended data) {
            final PriceStrategy priceStrategy = data.getPriceStrategy();
            // The status id drives the branches below. Per the inline notes, 0 is before sale, 1
            // is stopped, 2 is on sale and 3 is nearing the stop. The result is dereferenced
            // without a null check.
            IdNamePair saleStatus = PriceUtils.getSaleStatus(priceStrategy);
            CharSequence statusString = null;
            // Sold out is tested first, so a remaining count of 0 or less wins over any sale
            // status. It greys the title and price and disables the sale price view.
            if (data.getRemainingCount() <= 0) {//售完
                statusString = context.getString(
                                                          R.string.course_leanning_count_sale_out,
                                                          data.getShowEnrolmentCount());
                titleView.setTextColor(ThemeManager.getThemeColor(R.attr.black_54_gray_16));
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                salePriceView.setEnabled(false);
            }
            else if (saleStatus.getId() == 0 && priceStrategy != null) {//距离开售
                salePriceView.setEnabled(false);
                if (!StringUtil.isEmpty(saleStatus.getName())) {
                    statusString = PriceUtils.highlightTimeLabel(saleStatus, context.getString(
                            R.string.away_from_start_sale_x, saleStatus.getName()));
                }
            }
            else if (saleStatus.getId() == 1) { //停售
                statusString = context.getString(
                                                          R.string.course_leanning_count_sale_stop,
                                                          data.getShowEnrolmentCount());
                titleView.setTextColor(ThemeManager.getThemeColor(R.attr.black_54_gray_16));
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                salePriceView.setEnabled(false);
            }
            else if (saleStatus.getId() == 2) {//在售
                salePriceView.setEnabled(true);
                final int remainingCount = data.getRemainingCount();
                // Fewer than 100 places shows a highlighted places-left text, otherwise the
                // enrolment count: 99 gives the places text and 100 gives the count.
                if (remainingCount < 100) {
                    statusString = PriceUtils.highlightRemainingCount(context.getString(
                            R.string.surplus_x_place, remainingCount));
                }
                else {
                    statusString = context.getString(
                                                               R.string.course_leanning_count,
                                                               data.getShowEnrolmentCount());
                }
            }
            else {
                // Covers id 3 with a strategy plus every other case, for example id 0 with a null
                // strategy, and always keeps the price enabled.
                salePriceView.setEnabled(true);
                final int remainingCount = data.getRemainingCount();
                if (priceStrategy != null && saleStatus.getId() == 3) {//距离停售
                    if (remainingCount < 100) {
                        // The remaining count is highlighted first, and then the time label is
                        // highlighted on that already-spanned text.
                        statusString = PriceUtils.highlightTimeLabel(saleStatus,
                                PriceUtils.highlightRemainingCount(context.getString(
                                        R.string.surplus_x_place_away_from_sale_stop, remainingCount,
                                        saleStatus.getName())));
                    }
                    else {
                        statusString = PriceUtils.highlightTimeLabel(saleStatus, context.getString(
                                R.string.course_leanning_count_away_from_sale_stop,
                                data.getShowEnrolmentCount(), saleStatus.getName()));
                    }
                }
                else {
                    if (remainingCount < 100) {
                        statusString = PriceUtils.highlightRemainingCount(
                                context.getString(R.string.surplus_x_place, remainingCount));
                    }
                    else {
                        statusString = context.getString(
                                R.string.course_leanning_count, data.getShowEnrolmentCount());
                    }
                }
            }
            // When no branch built a string, statusString is null and the view is cleared, so a
            // recycled row never shows stale text.
            saleStatusView.setText(statusString);
        }

        /**
         * 绑定价格
         */
        protected void bindPrice(SimpleCourseRecommended data) {
            final PriceStrategy priceStrategy = data.getPriceStrategy();

            // The yuan sign and struck-through original price start hidden, and only the
            // list-price path below shows them again.
            rmbView.setVisibility(View.GONE);
            originalPriceView.setVisibility(View.GONE);
            // No price strategy means free, shown in the normal price color whatever enabled state
            // bindSaleStatus left.
            if (priceStrategy == null) {
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
                salePriceView.setText("免费");
                return;
            }
            final String customPrice = priceStrategy.getCustomPrice();
            // A custom price replaces all numeric formatting and takes the greyed color when the
            // sale price view is disabled. The yuan sign stays hidden but is recolored.
            if (!StringUtil.isEmpty(customPrice)) {//展示自定义价格
                salePriceView.setText(customPrice);
                int priceColor = salePriceView.isEnabled() ? R.attr.course_price
                                                           : R.attr.common_black_38_gray_38;
                salePriceView.setTextColor(ThemeManager.getThemeColor(priceColor));
                rmbView.setTextColor(ThemeManager.getThemeColor(priceColor));
                return;
            }
            // Prices are integers divided by 100, so an original price of 12900 becomes the string
            // "129.0" before CommonUtils.subZeroAndDot formats it.
            final int maxPrice = priceStrategy.getMaxPrice();
            final int originalPrice = priceStrategy.getOriginalPrice();
            if (maxPrice < originalPrice) { //划线价
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.setText(
                        AppContextHolder.getString(R.string.original_price_format,
                                CommonUtils.subZeroAndDot(originalPrice / 100.0f + "")));
                // setFlags replaces the paint's flags with strike-through plus anti-aliasing.
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            else {
                originalPriceView.setVisibility(View.GONE);
            }
            // A maximum price above zero is shown as a paid price. Zero or a negative value falls
            // through to the free text.
            if (maxPrice > 0) {//售价(起)
                String text = PriceUtils.formatPrice(priceStrategy);

                if (text.contains("起")) {
                    SpannableString spannableString = new SpannableString(text);
                    // Both spans cover only the last character of the text, so for a 5-character
                    // text the range is [4, 5), shown at 12sp and bold.
                    spannableString.setSpan(new AbsoluteSizeSpan(
                            CommonUtils.sp2px(AppContextHolder.getContext(), 12.0F)),
                                            text.length() - 1, text.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                                            text.length() - 1, text.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    salePriceView.setText(spannableString);
                }
                else {
                    salePriceView.setText(text);
                }

                rmbView.setVisibility(View.VISIBLE);
                // A disabled view keeps the grey colors bindSaleStatus applied, so the price color
                // is set only when the course is sellable.
                if (!salePriceView.isEnabled()) {
                    return;
                }
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
                rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
            }
            else { //免费
                salePriceView.setText("免费");
                // A disabled free course gets a light grey, while an enabled one gets the price
                // color.
                if (!salePriceView.isEnabled()) {
                    salePriceView.setTextColor(
                            ThemeManager.getThemeColor(R.attr.common_black_38_gray_38));
                    return;
                }
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
            }
        }

        /**
         * 绑定标签
         */
        protected void bindLabels(SimpleCourseRecommended data) {
            String labelStr = data.getLabels();

            // Both labels start hidden so a recycled row shows no leftover label when the new
            // course has none.
            liveLabelView.setVisibility(View.GONE);
            customLabelView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(labelStr)) {
                return;
            }
            if (labelStr.contains(",")) { //逗号分隔的2个标签
                // Only the first two parts are used. String.split drops trailing empty parts, so
                // "a," gives one part and neither label is shown.
                String[] split = labelStr.split(",");
                if (split.length > 1) {
                    liveLabelView.setVisibility(View.VISIBLE);
                    customLabelView.setVisibility(View.VISIBLE);
                    liveLabelView.setText(split[0]);
                    customLabelView.setText(split[1]);
                }
            }
            else {
                // A single label without a comma goes into the custom label view, and the live
                // label view stays hidden.
                customLabelView.setVisibility(View.VISIBLE);
                customLabelView.setText(labelStr);
            }
        }

        /**
         * 绑定老师列表
         */
        protected void bindTeachers(List<Teacher> teachers) {
            // Clears avatars from the previous binding before rebuilding them, since the container
            // is reused when rows are recycled.
            avatarContainer.removeAllViews();
            if (teachers == null) {
                return;
            }
            for (int i = 0; i < teachers.size(); i++) {
                // At most four image views are added. The fourth slot shows the "more" icon
                // instead of a logo, so with exactly four teachers only three logos appear.
                if (i >= 4) {
                    break;
                }
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Each avatar is a 28dp square with a 5dp right margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MixedUtils.dpToPx(
                        context, 28.0F), MixedUtils.dpToPx(context, 28.0F));
                params.rightMargin = MixedUtils.dpToPx(context, 5.0F);
                imageView.setLayoutParams(params);

                // 第4个位置显示"更多"图标
                if (i == 3) {
                    imageView.setImageResource(
                            ThemeManager.getThemeResourceId(R.attr.ic_teacher_more));
                }
                else {
                    // Glide loads with the application context, crops the logo to a circle, tints
                    // it with a translucent black filter and caches both source and result on
                    // disk.
                    Glide.with(AppContextHolder.getContext())
                            .load(teachers.get(i).getLogo())
                            .centerCrop()
                            .crossFade()
                            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                            .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()),
                                             new ColorFilterTransformation(AppContextHolder.getContext(),
                                                            ThemeManager.getThemeColor(R.attr.common_trans_black_40)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
                avatarContainer.addView(imageView);
            }
        }
    }
}
