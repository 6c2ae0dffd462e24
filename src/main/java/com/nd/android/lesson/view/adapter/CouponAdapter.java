/*
 * Renders a list of Coupon items in one row layout, styling each row gray and disabled, blue and
 * disabled, or blue and tappable. The tappable style reports the coupon to OnCouponClickListener.
 * The choice depends on the coupon's status, its expiry and start-time flags and, when onlyUsable
 * is set, its usable flag. Every branch sets the expired icon, the use label's visibility, the
 * color style and whether the row is enabled. Prices are drawn with a font loaded from the
 * time.otf asset.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Coupon;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.util.List;

/**
 * 优惠券列表的 Adapter
 */
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据
     */
    private List<Object> items;

    /**
     * 优惠券点击监听
     */
    private OnCouponClickListener listener;

    /**
     * One inflater is created from the context in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    private boolean onlyUsable = false;

    /**
     * Items are declared as Object, but every item is cast to Coupon on bind.
     */
    public CouponAdapter(Context context, List<Object> items, OnCouponClickListener listener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    public boolean getOnlyUsable() { return onlyUsable; }

    /**
     * Only stores the flag; rows pick it up on their next bind.
     */
    public void setOnlyUsable(boolean onlyUsable) { this.onlyUsable = onlyUsable; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row is a CouponViewHolder.
        return new CouponViewHolder(inflater.inflate(R.layout.list_coupon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CouponViewHolder) {
            bindCoupon(holder, position);
        }
    }

    /**
     * 绑定优惠券数据
     *
     * @param holder ViewHolder
     * @param position 条目位置
     */
    private void bindCoupon(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        final Coupon coupon = (Coupon) items.get(position);

        couponViewHolder.titleView.setText(coupon.getTitle());
        // The expiry line fills a format string resource with the begin and end times exactly as
        // the coupon gives them.
        couponViewHolder.expiryView.setText(String.format(context.getResources().getString(R.string.coupon_expired_data),
                coupon.getBeginTime(), coupon.getEndTime()));
        // The limit line is shown unless the coupon's limit text equals the coupon_no_limit_price
        // string. INVISIBLE rather than GONE keeps its space in the layout.
        if (!context.getResources().getString(R.string.coupon_no_limit_price).equals(coupon.getShowLimitPrice())) {
            couponViewHolder.limitPriceView.setVisibility(View.VISIBLE);
            couponViewHolder.limitPriceView.setText(String.format(context.getResources().getString(R.string.coupon_limit_price),
                    coupon.getShowLimitPrice()));
        } else {
            couponViewHolder.limitPriceView.setVisibility(View.INVISIBLE);
        }
        // The remark follows the same rule: it is shown after the limit prefix with a trailing
        // space, and otherwise stays invisible while keeping its space.
        if (!TextUtils.isEmpty(coupon.getRemark())) {
            couponViewHolder.rangeView.setVisibility(View.VISIBLE);
            couponViewHolder.rangeView.setText(context.getResources().getString(R.string.limit) + coupon.getRemark() + " ");
        } else {
            couponViewHolder.rangeView.setVisibility(View.INVISIBLE);
        }
        couponViewHolder.priceView.setText(coupon.getShowPrice());
        // This is called on every bind, so the font asset is loaded each time a row is bound.
        applyTimeFont(couponViewHolder.priceView);

        // Branches are tried in order, so an expired coupon is grayed even when usable. The
        // onlyUsable check comes before the start-time check, so with onlyUsable on, a started
        // coupon with usable 0 is still grayed and disabled.
        if (coupon.getStatus() == 0) {
            if (coupon.isExpired()) {
                couponViewHolder.expiredIcon.setVisibility(View.VISIBLE);
                couponViewHolder.useView.setVisibility(View.GONE);
                applyGrayStyle(couponViewHolder);
                // Disabled roots ignore taps, so a click listener left on a reused row from an
                // earlier binding does not fire.
                couponViewHolder.rootLayout.setEnabled(false);
            } else if (getOnlyUsable() && coupon.getUsable() == 0) {
                couponViewHolder.expiredIcon.setVisibility(View.GONE);
                couponViewHolder.useView.setVisibility(View.GONE);
                applyGrayStyle(couponViewHolder);
                couponViewHolder.rootLayout.setEnabled(false);
            } else if (coupon.isTimeArrive()) {
                couponViewHolder.expiredIcon.setVisibility(View.GONE);
                couponViewHolder.useView.setVisibility(View.VISIBLE);
                applyBlueStyle(couponViewHolder);
                couponViewHolder.useView.setText(context.getResources().getString(R.string.use_coupon));
                couponViewHolder.useView.setTextColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
                Drawable rightDrawable = context.getResources().getDrawable(ThemeManager.getThemeResourceId(R.attr.icon_right_arrow_blue));
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                couponViewHolder.useView.setCompoundDrawables(null, null, rightDrawable, null);
                couponViewHolder.rootLayout.setEnabled(true);
                couponViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCouponSelected(coupon);
                    }
                });
                // With onlyUsable on, the use label is hidden again here, but the row stays
                // enabled and tappable.
                if (getOnlyUsable()) {
                    couponViewHolder.useView.setVisibility(View.GONE);
                } else {
                    couponViewHolder.useView.setVisibility(View.VISIBLE);
                }
            } else if (!coupon.isTimeArrive()) {
                couponViewHolder.expiredIcon.setVisibility(View.GONE);
                couponViewHolder.useView.setVisibility(View.GONE);
                applyBlueStyle(couponViewHolder);
                couponViewHolder.rootLayout.setEnabled(false);
            }
        } else {
            // Any status other than 0 shows the has_used label in gray with the arrow removed, and
            // the row is disabled.
            couponViewHolder.expiredIcon.setVisibility(View.GONE);
            couponViewHolder.useView.setVisibility(View.VISIBLE);
            applyGrayStyle(couponViewHolder);
            couponViewHolder.useView.setText(context.getResources().getString(R.string.has_used));
            couponViewHolder.useView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_title_font));
            couponViewHolder.useView.setCompoundDrawables(null, null, null, null);
            couponViewHolder.rootLayout.setEnabled(false);
        }
    }

    /**
     * The gray and blue styles set the same four views, backgrounds from theme attributes plus the
     * price and currency tag colors, so switching a reused row between them leaves nothing behind.
     */
    private void applyGrayStyle(CouponViewHolder couponViewHolder) {
        couponViewHolder.leftLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.icon_coupon_left_gray));
        couponViewHolder.rightLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.icon_coupon_right_gray));
        couponViewHolder.priceView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_title_font));
        couponViewHolder.rmbTag.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_title_font));
    }

    private void applyBlueStyle(CouponViewHolder couponViewHolder) {
        couponViewHolder.leftLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.icon_coupon_left_blue));
        couponViewHolder.rightLayout.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.icon_coupon_right_blue));
        couponViewHolder.rmbTag.setTextColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
        couponViewHolder.priceView.setTextColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
    }

    /**
     * Creates a new Typeface from the asset on each call and applies it to the given view.
     */
    public void applyTimeFont(TextView timeTextView) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "time.otf");
        timeTextView.setTypeface(typeface);
        timeTextView.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 优惠券点击事件监听声明
     */
    public interface OnCouponClickListener {
        /**
         * 优惠券被选择
         * @param coupon 被选择的优惠券
         */
        void onCouponSelected(Coupon coupon);
    }

    /**
     * 优惠券 ViewHolder
     */
    private class CouponViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        private TextView titleView;

        private TextView expiryView;

        private TextView rangeView;

        private TextView priceView;

        private TextView useView;

        private ImageView expiredIcon;

        private LinearLayout leftLayout;

        private FrameLayout rightLayout;

        private TextView rmbTag;

        private TextView limitPriceView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_coupon_root);
            titleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            expiryView = (TextView) itemView.findViewById(R.id.tv_coupon_expiry_date);
            rangeView = (TextView) itemView.findViewById(R.id.tv_coupon_range_of_use);
            expiredIcon = (ImageView) itemView.findViewById(R.id.iv_expired);
            useView = (TextView) itemView.findViewById(R.id.tv_coupon_use);
            priceView = (TextView) itemView.findViewById(R.id.tv_coupon_price);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon_left);
            rightLayout = (FrameLayout) itemView.findViewById(R.id.fl_coupon_right_money);
            rmbTag = (TextView) itemView.findViewById(R.id.tv_rmb_tag);
            limitPriceView = (TextView) itemView.findViewById(R.id.tv_limit_price);
        }
    }
}
