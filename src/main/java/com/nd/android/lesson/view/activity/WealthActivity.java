/*
 * Drives the wealth screen, which shows a coupon count and an account balance and has rows that
 * open the redeem-code, coupon and consumption-detail screens. onBaseCreate looks up the views and
 * wires the clicks. onResume either fetches from the network or repaints values restored into the
 * fields. loadData sends two independent requests, one for the coupon page and one for the
 * balance, and they share one progress bar. PAY_SUCCESS and REDEEM_SUCCESS events run loadData
 * again so both figures refresh.
 */
package com.nd.android.lesson.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CouponsQuery;
import com.nd.android.lesson.action.IntegerResultAction;
import com.nd.android.lesson.model.Coupon;
import com.nd.android.lesson.model.Coupons;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.up91.module.exercise.utils.ClickFilter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 财富
 */
public class WealthActivity extends SingleActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout redeemedCodeLayout;
    private RelativeLayout couponLayout;
    private ImageView redDot;
    private TextView couponCountView;
    private RelativeLayout balanceLayout;
    private TextView balanceView;

    private ProgressBarCircularIndeterminate progressBar;

    /**
     * These four paging and filter values go unchanged into CouponsQuery, so only the first page
     * of ten is requested, and only its total count is displayed.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    private int couponType = 0;
    private int couponStatus = 0;

    /**
     * Holds the balance already formatted in yuan, not cents; it is passed to
     * ConsumptionDetailsActivity under the "BALANCE" extra.
     */
    @Restore
    private String balance = "0";

    @Restore
    private ArrayList<Coupon> dataList = new ArrayList<>();

    /**
     * Also serves as the "already loaded" marker in onResume, so a user whose coupon total is
     * really zero triggers a fresh request on every resume.
     */
    @Restore
    private int totalCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wealth;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero count means nothing usable has been loaded yet, so the data is fetched; otherwise
        // the restored count and balance are only written back into the views.
        if (totalCount == 0)
            loadData();
        else {
            couponCountView.setText(String.format(getString(R.string.coupon_count), totalCount));
            balanceView.setText(balance);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        redeemedCodeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        redeemedCodeLayout = (RelativeLayout) findViewById(R.id.rl_wealth_redeemed_code);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_wealth_coupon);
        redDot = (ImageView) findViewById(R.id.iv_red_dot);
        couponCountView = (TextView) findViewById(R.id.coupon_count);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_wealth_balance);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);

        titleView.setText(getString(R.string.wealth));
        // When the session reports isEnded the coupon row is hidden, so its click handler cannot
        // be reached.
        if (AssistSession.getInstance().isEnded()) {
            couponLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated taps are dropped before any navigation happens.
        if (ClickFilter.isFastClick()) return;

        Intent intent = null;

        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
            return;
        } else if (id == R.id.rl_wealth_redeemed_code) intent = new Intent(this, RedeemedCodeActivity.class);
        else if (id == R.id.rl_wealth_coupon) intent = new Intent(this, CouponActivity.class);
        else if (id == R.id.rl_wealth_balance) {
            intent = new Intent(this, ConsumptionDetailsActivity.class);
            intent.putExtra("BALANCE", balance);
        }

        // Only the four views bound in bindListeners reach onClick; the back button returns early,
        // and each of the other three sets intent.
        startActivity(intent);
    }

    private void loadData() {

        // Without a network this returns silently: no spinner is shown and the fields keep their
        // previous values.
        if (!CommonUtils.isNetworkConnected(this)) return;

        // Both requests show and hide the same bar, so whichever request finishes first hides it
        // while the other may still be running.
        progressBar.show();
        //请求
        executeRequest(new CouponsQuery(pageSize, pageIndex, couponType, couponStatus), new RequestCallback<Coupons>() {
            @Override
            public void onSuccess(Coupons coupons) {
                progressBar.hide();

                // An empty page resets totalCount to 0; a null page leaves totalCount and dataList
                // untouched, so the label shows the previous count (0 on first load).
                if (coupons != null && coupons.getItems().size() == 0) {
                    totalCount = 0;
                } else if (coupons != null) {
                    totalCount = coupons.getTotalCount();
                    dataList.addAll(coupons.getItems());
                }

                couponCountView.setText(String.format(getString(R.string.coupon_count), totalCount));
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                progressBar.hide();
            }
        });


        progressBar.show();

        // 获取余额，以分为单位
        executeRequest(new IntegerResultAction(), new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                progressBar.hide();
                if (result != null) {
                    NumberFormat format = new DecimalFormat("##.##");
                    // Multiplying by 1.0 forces floating division so cents survive, e.g. 12345
                    // becomes 123.45 and formats as "123.45", and 1000 becomes "10" because zero
                    // fractions are dropped. The pattern has no grouping, so 1234567 gives
                    // "12345.67".
                    balance = format.format(result * 1.0 / 100);
                    balanceView.setText(balance);
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                progressBar.hide();
            }
        });
    }

    /**
     * A completed payment reloads both the coupon count and the balance.
     */
    @ReceiveEvents(name = "PAY_SUCCESS")
    private void reLoadDataFromRemote() {
        loadData();
    }

    @ReceiveEvents(name = "REDEEM_SUCCESS")
    private void reLoadDataFromRemoteAfterRedeemSuccess() {
        loadData();
    }
}
