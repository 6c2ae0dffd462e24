/*
 * Screen with a mobile field, a code field and two buttons: send SMS and bind. Both buttons first
 * check the number through mobile(), which shows a toast and returns null when the number is bad.
 * sendSms posts SendSmsCodeCommand and shows a toast for its result. bindMobile also needs a
 * non-empty code; it calls the app server's bindMobile on an IO thread, then on the main thread
 * shows HasBindDialog with the number or a toast with the error message.
 */
package com.hy.up91.android.edu.view.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.hy.up91.android.edu.action.SendSmsCodeCommand;
import com.hy.up91.android.edu.model.BindMobilBody;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.view.fragment.HasBindDialog;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.frame.command.CommandCallback;
import com.up591.android.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks a user who signed in through QQ or Weibo, with no bound mobile number, to bind one: the
 * account service sends an SMS code for the mobile (SMSOpType.UPDATEMOBILE), and the app server binds
 * the mobile with that code (POST /thirdaccounts/actions/bind_mobile). Once bound, HasBindDialog
 * tells the mobile and closes the screen.
 */
public class BindMobileActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText codeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.bind_mobile));
        mobileInput = findView(R.id.et_mobile);
        codeInput = findView(R.id.et_verify);
        findView(R.id.btn_get_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        findView(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMobile();
            }
        });
    }

    private String mobile() {
        String mobile = mobileInput.getText().toString().trim();
        // The number must be a 1 followed by exactly ten digits. A 10-digit number, or one with a
        // leading +, fails.
        if (!mobile.matches("1\\d{10}")) {
            showToast(getString(R.string.wrong_mobile));
            return null;
        }
        return mobile;
    }

    private void sendSms() {
        String mobile = mobile();
        if (mobile == null) {
            return;
        }
        new SendSmsCodeCommand(mobile, SMSOpType.UPDATEMOBILE).post(new CommandCallback() {
            @Override
            public void onSuccess(Object data) {
                showStringToast(R.string.sms_has_send);
            }

            @Override
            public void onFail(Exception e) {
                showStringToast(R.string.sms_send_fail);
            }
        });
    }

    private void bindMobile() {
        final String mobile = mobile();
        String code = codeInput.getText().toString().trim();
        // The mobile check comes first, so a bad number shows only the mobile toast even when the
        // code is empty.
        if (mobile == null) {
            return;
        }
        if (code.length() == 0) {
            showToast(getString(R.string.please_enter_verify_code));
            return;
        }
        AppClient.getRxApi().bindMobile(new BindMobilBody(mobile, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void result) {
                        // The fixed tag names the dialog in the fragment manager.
                        DialogHelper.showDialog(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                            @Override
                            public DialogFragment build() {
                                // mobile is final so this inner builder can read it.
                                return HasBindDialog.newInstance(mobile, true);
                            }
                        }, "HAS_BIND_DIALOG");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The throwable's own message is shown as it is, which may be null.
                        showToast(throwable.getMessage());
                    }
                });
    }
}
