/*
 * Screen for entering a redeem code. The header's right button is reused to open the rules page. A
 * text watcher enables the redeem button only while the input is non-empty. redeem sends the
 * trimmed code and shows a spinner until the response arrives. On success it toasts the server's
 * message or a default one and posts REDEEM_SUCCESS on EventBus2; on failure it toasts the error
 * message.
 */
package com.nd.android.lesson.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CouponCode;
import com.nd.android.lesson.view.base.LsnBaseActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RedeemedCodeActivity extends LsnBaseActivity implements TextWatcher, View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private TextView rulesButton;
    private Button redeemButton;
    private EditText codeInput;
    private ProgressBarCircularIndeterminate progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redeemed_code;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        rulesButton.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        // The shared header action button btn_commit is made visible and relabelled as the rules
        // entry.
        rulesButton = (TextView) findViewById(R.id.btn_commit);
        redeemButton = (Button) findViewById(R.id.btn_redeem);
        codeInput = (EditText) findViewById(R.id.et_redeemed_code);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);
        rulesButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.redeemed_code));
        rulesButton.setText(getString(R.string.redeemed_rules));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
        } else if (id == R.id.btn_commit) {
            startActivity(new Intent(this, RedeemedRulesActivity.class));
        } else if (id == R.id.btn_redeem) {
            // Whitespace is trimmed before sending.
            redeem(codeInput.getText().toString().trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length is taken before trimming, so input of only spaces enables the button, and redeem
        // then sends an empty string.
        if (codeInput.getText().toString().length() <= 0) {
            redeemButton.setEnabled(false);
        } else {
            redeemButton.setEnabled(true);
        }
    }

    public void redeem(String redeemCode) {
        progressBar.show();
        // The fetch runs on the io scheduler, and both callbacks run on the main thread, where the
        // views are touched.
        isAppInForeground()
                .getSource()
                .fetchCouponCode(redeemCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CouponCode>() {
                    @Override
                    public void call(CouponCode couponCode) {
                        progressBar.hide();

                        // A missing or empty spin word falls back to the default success text; the
                        // event is posted either way, and the screen stays open.
                        if (couponCode == null || StringUtils.isEmpty(couponCode.getSpinWord())) {
                            showToast(getResources().getString(R.string.redeemed_success));
                        } else {
                            showToast(couponCode.getSpinWord());
                        }
                        EventBus2.post("REDEEM_SUCCESS");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        progressBar.hide();
                        // A failure only hides the spinner and toasts the message; the input is
                        // kept, so the user can retry.
                        showToast(error.getMessage());
                    }
                });
    }

}
