package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.hy.up91.android.edu.view.user.AucLoginActivity;
import com.nd.sdp.android.account.component.LoginHelper;
import com.up591.android.R;

/**
 * 账号登录: the login screen hosted in AucLoginActivity. Account and password go to the host's
 * login; the captcha dialog of BaseLoginFragment shows the identify code the account service asks
 * for, and its submit signs in again with the code typed.
 */
public class AccountLoginFragment extends BaseLoginFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        findView(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryAction();
            }
        });
        findView(R.id.tv_go_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondaryAction();
            }
        });
        findView(R.id.btn_qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AucLoginActivity) getActivity()).qqLogin();
            }
        });
    }

    /**
     * Shows the identify-code image (URL or encoded bitmap); null closes the dialog.
     */
    public void showVerifyImage(String verifyUrl) {
        showVerifyCode(verifyUrl);
    }

    @Override
    protected void onVerifyCodeSubmit() {
        if (validateInput(verifyCodeInput, 4) && !isActivityUnavailable()) {
            ((AucLoginActivity) getActivity()).login(verifyCodeInput.getText().toString().trim());
        }
    }

    @Override
    protected void onVerifyCodeRefresh() {
        LoginHelper.getInstance().reShowIdentifyCode();
    }
}
