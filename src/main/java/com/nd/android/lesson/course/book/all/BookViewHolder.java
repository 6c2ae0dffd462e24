/*
 * Binds one CourseRecommended to a book row: title, subtitle, cover, sale-status line and price.
 * bindData first resets the dimmed state and default colors, because a recycled row may still
 * carry them from a sold-out or stopped item. updateStatus may then dim the row and disable
 * salePriceView. updatePrice reads salePriceView.isEnabled() to choose between grey and price
 * colors, so updateStatus must run before updatePrice. The cover is loaded with Glide, darkened by
 * a theme color filter and given rounded corners.
 */
package com.nd.android.lesson.course.book.all;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gensee.utils.StringUtil;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.CourseRecommended;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 教材列表item
 */

public class BookViewHolder extends BaseViewHolder<CourseRecommended> {

    /**
     * These are the row views found in initView from itemView; every bind updates them in place.
     */
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private TextView saleStatusView;
    private TextView rmbView;
    private TextView orgPriceView;
    private TextView salePriceView;

    public BookViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View view) {
        titleView = (TextView) findView(itemView, R.id.tv_book_title);
        descView = (TextView) findView(itemView, R.id.tv_book_des);
        iconView = (ImageView) findView(itemView, R.id.iv_book_icon);
        saleStatusView = (TextView) findView(itemView, R.id.tv_sale_status);
        rmbView = (TextView) findView(itemView, R.id.tv_rmb);
        salePriceView = (TextView) findView(itemView, R.id.tv_sale_price);
        orgPriceView = (TextView) findView(itemView, R.id.tv_org_price);
    }

    @Override
    public void bindData(CourseRecommended data, int position) {
        titleView.setText(data.getTitle());
        descView.setText(data.getSub_title());
        // These resets undo the 0.6 alpha, the disabled price and the grey text that updateStatus
        // sets for sold-out or stopped items.
        iconView.setAlpha(1.0f);
        salePriceView.setEnabled(true);
        titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
        descView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_54_gray_16));
        // The order matters: updatePrice depends on the enabled state that updateStatus leaves on
        // salePriceView.
        updateStatus(data);
        updatePrice(data);

        List<Cover> covers = data.getCoverList();
        // With no cover, no image is loaded, and the placeholder replaces any image from an
        // earlier row.
        if (covers == null || covers.size() <= 0) {
            Glide.clear(iconView);
            iconView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_common_course));
            return;
        }
        // Only the first cover in the list is used.
        Cover cover = covers.get(0);
        if (cover != null) {
            loadCover(cover.getUrl());
        }

    }

    private void loadCover(String url) {
        // Glide loads the image with the application context, using the course icon as the
        // placeholder. Both the source and the transformed images are cached on disk. The image is
        // center-cropped, tinted with the theme's 40% black, and rounded with radius 4 and margin
        // 0 on all corners.
        Glide.with(AppContextHolder.getContext())
                .load(url)
                .centerCrop()
                .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_common_course))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .bitmapTransform(new jp.wasabeef.glide.transformations.ColorFilterTransformation(AppContextHolder.getContext(),
                                ThemeManager.getThemeColor(R.attr.common_trans_black_40)),
                        new RoundedCornersTransformation(AppContextHolder.getContext(), 4, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(iconView);
    }

    /**
     * 设置售卖状态文字
     */
    protected void updateStatus(CourseRecommended data) {
        // If no branch assigns a value, the status text is cleared by the final setText(null).
        CharSequence status = null;
        PriceStrategy priceStrategy = data.getPriceStrategy();
        IdNamePair saleStatus = PriceUtils.getSaleStatus(priceStrategy);
        int bookCount = data.getCanSaleBookCount();
        // Stock is checked first, so an item with zero or negative sellable count shows as sold
        // out whatever its sale status is, and the row is dimmed and its price disabled.
        if (bookCount <= 0) {
            status = AppContextHolder.getString(R.string.has_sold_out); //已经售完
            titleView.setTextColor(ThemeManager.getThemeColor(R.attr.black_54_gray_16));
            descView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            salePriceView.setEnabled(false);
            iconView.setAlpha(0.6f);
        } else if (saleStatus.getId() == 0 && priceStrategy != null) { //距开售x
            if (!StringUtil.isEmpty(saleStatus.getName()))
                status = PriceUtils.highlightTimeLabel(saleStatus, AppContextHolder.getString(R.string.away_from_start_sale_x, saleStatus.getName()));
        } else if (saleStatus.getId() == 1) { //已经停售
            status = AppContextHolder.getString(R.string.has_stop_sale);
            titleView.setTextColor(ThemeManager.getThemeColor(R.attr.black_54_gray_16));
            descView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            salePriceView.setEnabled(false);
            iconView.setAlpha(0.6f);
        } else if (saleStatus.getId() == 2) { // 正在销售
            /**一百之内显示剩余*/
            bookCount = data.getCanSaleBookCount();
            // Status 2 (on sale) shows the highlighted remaining count at 100 or fewer, for
            // example 37, and the enrolment count above that, for example at 150.
            if (bookCount <= 100) {
                status = PriceUtils.highlightRemainingCount(AppContextHolder.getString(R.string.surplus_x_set, bookCount));

            } else {
                status = AppContextHolder.getString(R.string.book_sale_count, data.getShowEnrolmentCount());
            }
        } else {
            bookCount = data.getCanSaleBookCount();
            // Status 3 with a price strategy combines the count text with a highlighted countdown
            // to the end of sale, using the same 100 threshold.
            if (priceStrategy != null && saleStatus.getId() == 3) {
                /**一百之内显示剩余*/
                if (bookCount <= 100) {
                    status = PriceUtils.highlightTimeLabel(
                            saleStatus,
                            PriceUtils.highlightRemainingCount(
                                    AppContextHolder.getString(R.string.surplus_x_set_away_from_sale_stop, bookCount, saleStatus.getName())));
                } else {
                    status = PriceUtils.highlightTimeLabel(saleStatus,
                            AppContextHolder.getString(R.string.course_sale_count_away_from_sale_stop, data.getShowEnrolmentCount(), saleStatus.getName()));
                }
            } else {
                /**一百之内显示剩余*/
                if (bookCount <= 100) {
                    status = AppContextHolder.getString(R.string.surplus_x_set, bookCount);
                } else {
                    status = AppContextHolder.getString(R.string.book_sale_count, data.getShowEnrolmentCount());
                }
            }
        }
        saleStatusView.setText(status);
    }

    /**
     * Sets the price line from the price strategy: free, custom text, or a formatted sale price
     * with a struck-through original price. The chosen colors respect the enabled state that
     * updateStatus left on salePriceView.
     */
    protected void updatePrice(CourseRecommended data) {
        PriceStrategy priceStrategy = data.getPriceStrategy();
        // The currency label and the original price start hidden; only the numeric branches below
        // show them again.
        rmbView.setVisibility(View.GONE);
        orgPriceView.setVisibility(View.GONE);
        // With no price strategy the item shows as free in the price color, even on a dimmed row.
        if (priceStrategy == null) {
            salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
            salePriceView.setText("免费");
            return;
        }
        //自定义价格
        String customPrice = priceStrategy.getCustomPrice();
        // Custom price text takes the place of the numeric prices. The original price view stays
        // hidden.
        if (!StringUtil.isEmpty(customPrice)) {
            salePriceView.setText(customPrice);
            // A row disabled by updateStatus gets grey instead of the price color.
            int themeAttr = salePriceView.isEnabled() ? R.attr.course_price : R.attr.common_black_38_gray_38;
            salePriceView.setTextColor(ThemeManager.getThemeColor(themeAttr));
            rmbView.setTextColor(ThemeManager.getThemeColor(themeAttr));
            return;
        }

        int salePrice = priceStrategy.getSalePrice(); //销售价
        int originPrice = priceStrategy.getOriginalPrice();
        // The original price is shown only when it is above the sale price, for example a sale
        // price of 80 against an original of 100. setFlags replaces all paint flags with
        // strike-through plus anti-alias.
        if (salePrice < originPrice) {
            orgPriceView.setVisibility(View.VISIBLE);
            orgPriceView.setText(CommonUtils.getFormatPrice(originPrice));
            orgPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            orgPriceView.setVisibility(View.GONE);
        }

        // A sale price of zero or less shows as free.
        if (salePrice > 0) {
            String rmb = PriceUtils.formatPrice(priceStrategy);
            // When the formatted text contains this marker, the final character of the text is
            // drawn at 12sp so it is smaller than the amount.
            if (rmb.contains("起")) {
                SpannableString spannableString = new SpannableString(rmb);
                spannableString.setSpan(new AbsoluteSizeSpan(CommonUtils.sp2px(AppContextHolder.getContext(), 12.0f)), rmb.length() - 1, rmb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                salePriceView.setText(spannableString);
            } else {
                salePriceView.setText(rmb);
            }
            rmbView.setVisibility(View.VISIBLE);
            // Dimmed rows keep the grey colors already set by updateStatus.
            if (!salePriceView.isEnabled()) {
                return;
            }
            salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
            rmbView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
        } else {
            salePriceView.setText("免费");
            // On a dimmed row the free label is grey rather than the price color.
            if (!salePriceView.isEnabled()) {
                salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_38));
                return;
            }
            salePriceView.setTextColor(ThemeManager.getThemeColor(R.attr.course_price));
        }
    }
}
