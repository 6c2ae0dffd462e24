/*
 * Recycler adapter for consumption details with a fixed layout: position 0 is a header (type 1),
 * position 1 a tag row (type 2), and every later position a detail row (type 3). Only detail rows
 * are bound with data, taken from the shared list and cast to ConsumptionDetail. The header height
 * comes from setHeaderHeight and is applied when the header holder is built.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.ConsumptionDetail;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.util.List;

/**
 * 消费明细适配器
 */
public class ConsumptionDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The entries at positions 0 and 1 are never read; from position 2 onward each one must be a
     * ConsumptionDetail, or bindItem's cast throws ClassCastException.
     */
    private List<Object> items;
    private String filterText;

    public void setFilterText(String filterText){
        this.filterText = filterText;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Stores the height that ConsumptionHeaderHolder reads in its constructor and requests a
     * redraw; onBindViewHolder does not apply the height.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        notifyDataSetChanged();
    }

    private int headerHeight;

    public ConsumptionDetailsAdapter(Context context, List<Object> statusList) {
        this.context = context;
        this.items = statusList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType, so only 1, 2 and 3 occur; any other value would
        // return a null holder.
        switch (viewType) {
            case 1:
                viewHolder = new ConsumptionHeaderHolder(inflater.inflate(R.layout.list_consumption_details_header, parent, false));
                break;
            case 2:
                viewHolder = new ConsumptionTagHolder(inflater.inflate(R.layout.list_consumption_details_tag, parent, false));
                break;
            case 3:
                viewHolder = new ConsumptionItemHolder(inflater.inflate(R.layout.list_consumption_details_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and tag rows have no per-position data, so only detail rows are bound.
        if (holder instanceof ConsumptionItemHolder) {
            bindItem(holder, position);
        }
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        ConsumptionItemHolder viewHolder = (ConsumptionItemHolder) holder;
        final ConsumptionDetail item = (ConsumptionDetail) this.items.get(position);

        // Position 2 is the first detail row, which sits right under the tag row with no top
        // padding; later rows get a 7dp top gap.
        if (position == 2) {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.rootLayout.setPadding(0, MixedUtils.dpToPx(context, 7), 0, 0);
        }

        viewHolder.titleView.setText(item.getResTitle() + " ");
        viewHolder.timeView.setText(item.getFormattedUpdateTime());

        viewHolder.moneyView.setText(item.getDisplayAmount());

        // A flow type of 0 is drawn in the dialog blue color; every other flow type uses the 54%
        // gray.
        if (item.getFlowType() == 0) {
            viewHolder.moneyView.setTextColor(ThemeManager.getThemeColor(R.attr.color_dialog_blue_text));
        } else {
            viewHolder.moneyView.setTextColor(ThemeManager.getThemeColor(R.attr.common_text_gray_54));
        }

        viewHolder.orderNumberView.setText(String.format(context.getString(R.string.order_number), item.getOrderId()));

        // A nonzero coupon id shows the block with the coupon title and the discounted amount;
        // zero hides it, so a recycled row never keeps a previous coupon.
        if (item.getUserCouponId() != 0) {
            viewHolder.titleTimeLayout.setVisibility(View.VISIBLE);
            viewHolder.couponTitleView.setText(item.getUserCouponTitle());
            viewHolder.couponPriceView.setText(String.format(context.getString(R.string.use_coupon_price), item.getDisplayAmountCoupon()));
        } else {
            viewHolder.titleTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of five entries gives types 1, 2, 3, 3, 3.
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 3;
        }
    }

    private class ConsumptionHeaderHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLayout;
        public ConsumptionHeaderHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_view_header);
            // The header's height is copied from the adapter at creation, so it uses whatever
            // value was set before the header was first built.
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = getHeaderHeight();
            headerLayout.setLayoutParams(params);
        }
    }

    private class ConsumptionTagHolder extends RecyclerView.ViewHolder{
        public ConsumptionTagHolder(View itemView) {
            super(itemView);
        }
    }

    private class ConsumptionItemHolder extends RecyclerView.ViewHolder {
        /*** 整个条目的根布局 ***/
        private LinearLayout rootLayout;

        /*** 标题 ***/
        private TextView titleView;

        /*** 时间 ***/
        private TextView timeView;

        /*** 金额 ***/
        private TextView moneyView;

        /*** 标题与时间的LinearLayout ***/
        private LinearLayout titleTimeLayout;

        /*** 优惠券标题 ***/
        private TextView couponTitleView;

        /*** 优惠券金额 ***/
        private TextView couponPriceView;

        /*** 订单号 ***/
        private TextView orderNumberView;


        public ConsumptionItemHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_consumption_details_root);
            titleView = (TextView) itemView.findViewById(R.id.tv_consumption_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_consumption_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_consumption_money);
            titleTimeLayout = (LinearLayout) itemView.findViewById(R.id.ll_consumption_title_and_time);
            couponTitleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            couponPriceView = (TextView) itemView.findViewById(R.id.tv_coupon_price);
            orderNumberView = (TextView) itemView.findViewById(R.id.tv_consumption_order_number);
        }
    }


}
