/*
 * Binds a CourseInfo to a book summary row: the first cover image, the title, an optional
 * subtitle, a count with a unit suffix, and a sale block whose rows depend on the sale status from
 * PriceUtils and the sellable stock. initView caches the views once. bindData fills them on every
 * bind and then calls updateSaleInfo, and loadCover passes the cover URL to Glide. The sale block
 * checks its conditions in a fixed order, so the status id and the stock count together decide
 * which hint, if any, is shown.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BookInfoHolder extends BaseViewHolder<CourseInfo> {

    private ImageView coverImage;

    private TextView titleText;

    private TextView subTitleText;

    private TextView signCountText;

    private TextView awayFromStopSaleHint;

    private TextView awayFromStopSaleText;

    private TextView remainPlacesText;

    private RelativeLayout saleStatusLayout;

    private RelativeLayout remainLayout;

    private RelativeLayout saleInfoLayout;

    public BookInfoHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        coverImage = findView(itemView, R.id.iv_book_icon);
        titleText = findView(itemView, R.id.tv_book_title);
        subTitleText = findView(itemView, R.id.tv_book_sub_title);
        signCountText = findView(itemView, R.id.tv_sign_count);
        awayFromStopSaleText = findView(itemView, R.id.tv_away_from_stop_sale);
        awayFromStopSaleHint = findView(itemView, R.id.tv_away_from_stop_sale_str);
        remainPlacesText = findView(itemView, R.id.tv_remain_places);
        saleStatusLayout = findView(itemView, R.id.rl_sale_status);
        remainLayout = findView(itemView, R.id.rl_remain);
        saleInfoLayout = findView(itemView, R.id.rl_sale_info);
    }

    @Override
    public void bindData(CourseInfo data, int position) {

        // Takes the first cover; an empty cover list or a null first entry only skips the image.
        Cover cover = data.getCovers().isEmpty() ? null : data.getCovers().get(0);

        if (cover != null) {
            loadCover(cover.getUrl());
        }

        titleText.setText(data.getTitle());

        // Both branches set visibility, so a null or empty subtitle hides the row and any other
        // text shows it again, whatever the previous item left.
        if (TextUtils.isEmpty(data.getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(data.getSubTitle());
        }

        // String.valueOf turns the count into text before the unit suffix is appended, e.g. 12
        // becomes "12 件".
        signCountText.setText(String.valueOf(data.getShowEnrolmentCount()) + " 件");
        updateSaleInfo(data);
    }

    /**
     * Conditions are checked in order. Id 0 wins even with no stock. Otherwise id 1, or stock of
     * zero or less, hides the sale info layout. Then id 3 shows the stop-sale hint, and any other
     * id hides the status row. For example, id 3 with stock 0 hides the sale info, while id 3 with
     * stock 5 shows the stop-sale hint followed by the status name.
     */
    protected void updateSaleInfo(CourseInfo data) {
        // Both rows start visible, so each bind decides from a known state and the branches below
        // only hide what does not apply.
        saleStatusLayout.setVisibility(View.VISIBLE);
        remainLayout.setVisibility(View.VISIBLE);
        final IdNamePair saleStatus = PriceUtils.getSaleStatus(data.getPriceStrategy());

        if (saleStatus.getId() == 0) {
            saleStatusLayout.setVisibility(View.VISIBLE);
            awayFromStopSaleHint.setText(AppContextHolder.getString(R.string.away_from_start_sale));
            awayFromStopSaleText.setText(saleStatus.getName());
        } else if (saleStatus.getId() == 1 || data.getCanSaleBookCount() <= 0) {
            saleInfoLayout.setVisibility(View.GONE);
        } else if (saleStatus.getId() == 3) {
            saleStatusLayout.setVisibility(View.VISIBLE);
            awayFromStopSaleHint.setText(AppContextHolder.getString(R.string.away_from_stop_sale));
            awayFromStopSaleText.setText(saleStatus.getName());
        } else {
            saleStatusLayout.setVisibility(View.GONE);
        }

        // The remaining count reuses the sellable stock: 100 or fewer shows the row and 101 hides
        // it. Zero and negative values also show it, formatted into the remaining-count string.
        int remainPlaces = data.getCanSaleBookCount();

        if (remainPlaces <= 100) {
            remainLayout.setVisibility(View.VISIBLE);
            remainPlacesText.setText(
                String.format(AppContextHolder.getString(R.string.remain_book_x_count), remainPlaces));
        } else {
            remainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A null or empty URL loads nothing. Otherwise Glide crops the image to fill the view, shows
     * the theme's course icon while loading, caches on disk and fades in. It then applies the
     * theme colour filter, followed by 4-pixel rounded corners on all sides with no margin.
     */
    private void loadCover(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Glide.with(AppContextHolder.getContext())
            .load(url)
            .centerCrop()
            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_common_course))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .crossFade()
            .bitmapTransform(
                new jp.wasabeef.glide.transformations.ColorFilterTransformation(AppContextHolder.getContext(),
                    ThemeManager.getThemeColor(R.attr.common_trans_black_40)),
                new RoundedCornersTransformation(AppContextHolder.getContext(),
                    4, 0, RoundedCornersTransformation.CornerType.ALL))
            .into(coverImage);
    }

}
