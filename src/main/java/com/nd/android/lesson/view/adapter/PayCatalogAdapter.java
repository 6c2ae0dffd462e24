/*
 * Builds the course payment list: one row per Chapter with its title and price, then a summary
 * row. The summary holds the total, the coupon line, the balance switch and deduction, and the
 * Alipay and WeChat choices; with totalOnly set, the list is only that summary row. The caller
 * supplies amounts and flags through setters that only store values, so they show on the next
 * bind, while setLocked stores its flag and rebinds at once. Coupon-row taps go to the
 * CouponRefreshable and balance switch changes go to the supplied listener. The chosen payment
 * method is kept in aliSelected and reported by getAliSelected.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.coupon.CouponRefreshable;
import com.nd.android.lesson.model.Chapter;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;

import java.util.List;

/**
 * 这是课程支付界面中章节价格列表与支付合计的 Adapter
 *
 */
public class PayCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 余额开关事件
     */
    private CompoundButton.OnCheckedChangeListener balanceCheckListener;

    /**
     * 是否使用优惠券
     */
    private boolean useCoupon = true;

    /**
     * 优惠券监听
     */
    private CouponRefreshable payListener;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 优惠券数额
     */
    private int couponAmount;

    /**
     * 章节数据
     */
    private List<Chapter> chapters;

    /**
     * 用户余额抵扣
     */
    private int balanceDeduction;

    /**
     * 是否只需要显示需要支付合计
     */
    private boolean totalOnly;

    /**
     * 支付宝选择
     */
    private boolean aliSelected = true;

    /**
     * 锁定时不能切换支付方式和余额开关
     */
    private boolean locked = false;

    /**
     * 是否使用余额抵扣
     */
    private boolean balanceUsed = true;

    /**
     * The chapters list is kept by reference, and the balance deduction starts at 0, so its row
     * stays hidden until set.
     */
    public PayCatalogAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
        balanceDeduction = 0;
    }

    /**
     * May stay null; the coupon tap handler checks for that.
     */
    public void setPayListener(CouponRefreshable payListener) {
        this.payListener = payListener;
    }

    /**
     * The same listener is attached to the switch on every bind of the summary row.
     */
    public void setBalanceCheckListener(CompoundButton.OnCheckedChangeListener balanceCheckListener) {
        this.balanceCheckListener = balanceCheckListener;
    }

    /**
     * True means Alipay and false means WeChat. It starts true and changes only through
     * payment-row taps while unlocked.
     */
    public boolean getAliSelected() {
        return aliSelected;
    }

    /**
     * Affects both getItemCount and which holder onCreateViewHolder makes; no refresh is made
     * here.
     */
    public void setTotalOnly(boolean totalOnly) {
        this.totalOnly = totalOnly;
    }

    /**
     * An amount above 0 shows the coupon row with that amount, and 0 or less hides it, unless
     * useCoupon is false.
     */
    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setBalanceUsed(boolean balanceUsed) {
        this.balanceUsed = balanceUsed;
    }

    /**
     * When false, the coupon line reads no_use_coupon whatever couponAmount is.
     */
    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public boolean getUseCoupon() { return useCoupon; }

    public void setBalanceDeduction(int balanceDeduction) {
        this.balanceDeduction = balanceDeduction;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the position (see getItemViewType). With 3 chapters, positions 0 to 2
        // get chapter rows and position 3 gets the summary; with totalOnly, every type gets the
        // summary layout.
        if (viewType >= chapters.size() || totalOnly) {
            return new TotalPayViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.course_catalog_total_pay, parent, false));
        }

        return new PayItemViewHolder(LayoutInflater.from(context).
                inflate(R.layout.course_pay_catlog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the same test as onCreateViewHolder, so the cast matches the holder created for
        // this position.
        if (position >= chapters.size() || totalOnly) {
            final TotalPayViewHolder totalPayViewHolder = (TotalPayViewHolder) holder;

            // The spacer is hidden only in totalOnly mode and is never set visible again here.
            if (totalOnly) {
                totalPayViewHolder.spaceView.setVisibility(View.GONE);
            }

            // The total is the plain sum of chapter prices, with no coupon or balance taken off;
            // prices 100 and 250 show as getFormatPrice(350).
            int total = 0;
            for (Chapter chapter : chapters) {
                total += chapter.getPrice();
            }
            // With coupons turned off, only the text changes; the arrow and coupon row keep the
            // visibility from the last bind.
            if (!getUseCoupon()) {
                totalPayViewHolder.couponView.setText(context.getString(R.string.no_use_coupon));
            } else if (couponAmount > 0) {
                totalPayViewHolder.moreCouponsIcon.setVisibility(View.VISIBLE);
                totalPayViewHolder.couponRoot.setVisibility(View.VISIBLE);
                totalPayViewHolder.couponView.setText(CommonUtils.getFormatPrice(couponAmount));
            } else {
                totalPayViewHolder.moreCouponsIcon.setVisibility(View.GONE);
                totalPayViewHolder.couponView.setText(context.getString(R.string.has_no_usable_coupon));
                totalPayViewHolder.couponRoot.setVisibility(View.GONE);
            }
            totalPayViewHolder.totalPriceView.setText(CommonUtils.getFormatPrice(total));
            // Tapping the coupon row asks the payListener to refresh, if one is set.
            totalPayViewHolder.couponRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payListener != null) {
                        payListener.refresh();
                    }
                }
            });

            // The switch shows whether the balance is used (the caller's state, so a rebind changes
            // nothing and only the user's toggles reach the caller). While locked, it cannot change.
            totalPayViewHolder.balanceSwitch.setChecked(balanceUsed);
            totalPayViewHolder.balanceSwitch.setOnCheckedChangeListener(balanceCheckListener);
            // Locking disables the switch, and setLocked rebinds so the change shows at once.
            totalPayViewHolder.balanceSwitch.setEnabled(!locked);
            // The deduction row appears only for a positive amount.
            if (balanceDeduction > 0) {
                totalPayViewHolder.balanceRow.setVisibility(View.VISIBLE);
                totalPayViewHolder.balanceView.setText(CommonUtils.getFormatPrice(balanceDeduction));
            } else {
                totalPayViewHolder.balanceRow.setVisibility(View.GONE);
            }

            // The WeChat row appears only when the user state has a non-empty WeChat account name.
            String wechatName = AssistModule.INSTANCE.getUserState().getWechatAccount();
            if (wechatName == null || TextUtils.isEmpty(wechatName)) {
                totalPayViewHolder.wechatPayRow.setVisibility(View.GONE);
            } else {
                totalPayViewHolder.wechatPayRow.setVisibility(View.VISIBLE);
            }

            // Check marks are drawn from aliSelected on every bind, so a rebind restores the
            // current choice.
            updatePayChecks(totalPayViewHolder);
            totalPayViewHolder.aliPayRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While locked, taps on either payment row are ignored and aliSelected keeps
                    // its value.
                    if (locked) {
                        return;
                    }
                    aliSelected = true;
                    updatePayChecks(totalPayViewHolder);
                }
            });
            totalPayViewHolder.wechatPayRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked) {
                        return;
                    }
                    aliSelected = false;
                    updatePayChecks(totalPayViewHolder);
                }
            });
        } else {
            // Positions below chapters.size() index directly into chapters.
            PayItemViewHolder payItemViewHolder = (PayItemViewHolder) holder;
            payItemViewHolder.titleView.setText(chapters.get(position).getTitle());
            payItemViewHolder.priceView.setText(CommonUtils.getFormatPrice(chapters.get(position).getPrice()));
        }
    }

    /**
     * Exactly one of the two check marks is selected at any time.
     */
    private void updatePayChecks(TotalPayViewHolder totalPayViewHolder) {
        totalPayViewHolder.aliCheck.setSelected(aliSelected);
        totalPayViewHolder.wechatCheck.setSelected(!aliSelected);
    }

    /**
     * Adds one row for the summary, or shows only the summary in totalOnly mode.
     */
    @Override
    public int getItemCount() {
        if (totalOnly)
            return 1;
        else
            return chapters.size() + 1;
    }

    /**
     * Rebinds every row so the switch and the payment rows follow the new lock state.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyDataSetChanged();
    }

    /**
     * 根据位置信息来决定 item 的 ViewType
     * @param position 当前的位置, 以便获取固定的 ViewType
     * @return ViewType 值
     */
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. onCreateViewHolder relies on
        // this to tell the summary from chapter rows by comparing the type with chapters.size().
        return position;
    }

    /**
     * 章节目录 ViewHolder
     */
    private static class PayItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * 章节标题
         */
        private TextView titleView;

        /**
         * 收费
         */
        private TextView priceView;

        /**
         * 构造方法
         *
         * @param itemView 界面View
         */
        public PayItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_chapter_price);
        }
    }

    /**
     * 最终底部合计的 ViewHolder
     */
    private static class TotalPayViewHolder extends RecyclerView.ViewHolder{

        private TextView totalPriceView;

        private RelativeLayout couponRoot;

        private RelativeLayout aliPayRow;

        private RelativeLayout wechatPayRow;

        private TextView couponView;

        private ImageView moreCouponsIcon;

        private ImageView aliCheck;

        private ImageView wechatCheck;

        private SwitchCompat balanceSwitch;

        private TextView balanceView;

        private View spaceView;

        private RelativeLayout balanceRow;

        public TotalPayViewHolder(View itemView) {
            super(itemView);
            totalPriceView = (TextView) itemView.findViewById(R.id.tv_total_price);
            couponRoot = (RelativeLayout) itemView.findViewById(R.id.rl_coupon_root);
            aliPayRow = (RelativeLayout) itemView.findViewById(R.id.rl_ali_pay);
            wechatPayRow = (RelativeLayout) itemView.findViewById(R.id.rl_wechat_pay);
            couponView = (TextView) itemView.findViewById(R.id.tv_coupon);
            moreCouponsIcon = (ImageView) itemView.findViewById(R.id.iv_check_more_coupons);
            aliCheck = (ImageView) itemView.findViewById(R.id.iv_ali_check);
            wechatCheck = (ImageView) itemView.findViewById(R.id.iv_wechat_check);
            balanceSwitch = (SwitchCompat)itemView.findViewById(R.id.tb_user_balance);
            balanceView = (TextView)itemView.findViewById(R.id.tv_balance);
            spaceView = itemView.findViewById(R.id.v_space);
            balanceRow = (RelativeLayout)itemView.findViewById(R.id.rl_balance);
        }
    }
}
