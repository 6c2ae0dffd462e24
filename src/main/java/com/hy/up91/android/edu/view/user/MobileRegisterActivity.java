/*
 * Checks a mobile number and password on the device, then asks SendSmsCodeCommand for a
 * register-type SMS code. Only when that succeeds does it open SmsVerifyActivity for a result,
 * passing the number, the password and SMSOpType.REGISTER in one bundle under
 * "register_mobile_intent". When that page returns REGISTERED_AND_SIGNED_IN, this page closes.
 * Before closing, it opens the screen from SplashActivity.afterSignIn unless the IS_INNER_REGISTER
 * extra is true. sendSms reads the two fields that onCreate binds.
 */
package com.hy.up91.android.edu.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hy.up91.android.edu.action.SendSmsCodeCommand;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.frame.command.CommandCallback;
import com.up591.android.R;

/**
 * 手机注册页: takes the mobile number and a password, has the account service send an SMS code,
 * then hands both on to the SMS verification page, which registers and signs in.
 * Extra IS_INNER_REGISTER: opened from inside the app.
 */
public class MobileRegisterActivity extends AppCompatActivity {

    /** SmsVerifyActivity's result code when the user has registered and signed in. */
    private static final int REGISTERED_AND_SIGNED_IN = 1000;

    private EditText mobileInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_register);
        setTitle(R.string.register);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        passwordInput = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_get_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
    }

    private void sendSms() {
        final String mobile = mobileInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        // The trimmed number must be exactly 11 digits starting with 1: "13800138000" passes,
        // while "1380013800" (10 digits) or "+8613800138000" fails.
        if (!mobile.matches("1\\d{10}")) {
            showToast(getString(R.string.wrong_mobile));
            return;
        }
        // Length is counted after trimming and must be 6 to 50 inclusive, so "  abc12 " counts 5
        // and is rejected.
        if (password.length() < 6 || password.length() > 50) {
            showToast(getString(R.string.wrong_password_length));
            return;
        }
        // The callback captures the final mobile and password. On failure the exception message is
        // toasted and the user stays here to retry.
        new SendSmsCodeCommand(mobile, SMSOpType.REGISTER).post(new CommandCallback() {
            @Override
            public void onSuccess(Object data) {
                Bundle bundle = new Bundle();
                bundle.putString("register_mobile", mobile);
                bundle.putString("register_password", password);
                bundle.putSerializable("sms_type", SMSOpType.REGISTER);
                Intent intent = new Intent(MobileRegisterActivity.this, SmsVerifyActivity.class);
                intent.putExtra("register_mobile_intent", bundle);
                // Request code 0 is never checked in onActivityResult; only the result code
                // decides what happens.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onFail(Exception e) {
                showToast(e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a plain back press on the verify page, leaves this page
        // open so the input can be corrected.
        if (resultCode == REGISTERED_AND_SIGNED_IN) {
            // The flag defaults to false, so a page opened without the extra goes on to home or
            // course package; with it set, finishing alone returns to the screen beneath.
            if (!getIntent().getBooleanExtra("IS_INNER_REGISTER", false)) {
                startActivity(SplashActivity.afterSignIn(this));
            }
            finish();
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
