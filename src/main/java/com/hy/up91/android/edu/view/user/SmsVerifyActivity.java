/*
 * Lets a user enter the SMS code sent to a mobile number, then creates the account and signs in
 * with that number and password. The mobile, password and operation type come from the launching
 * intent's bundle or from saved state. onClick sends the code through RegisterUserCommand for the
 * REGISTER type and through the register REST call for any other type, and either success path
 * ends in loginAfterRegister. The login outcome finishes the activity with result 1000 or 1001. A
 * 60-second SmsCountDownTimer hides the resend link while it runs and restarts after each
 * successful resend.
 */
package com.hy.up91.android.edu.view.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.action.RegisterUserCommand;
import com.hy.up91.android.edu.action.SendSmsCodeCommand;
import com.hy.up91.android.edu.view.base.EduBaseActivity;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.AccountCacheUtils;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DevInfo;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.frame.command.CommandCallback;
import com.up591.android.R;
import com.up91.android.exercise.util.StringUtils2;

public class SmsVerifyActivity extends EduBaseActivity implements TextWatcher, View.OnClickListener {

    TextView mobileText;

    EditText codeInput;

    Button registerButton;

    ProgressBarCircularIndeterminate progressBar;

    TextView resendText;

    TextView countdownText;

    ImageView backButton;

    /**
     * May stay null when the bundle has no sms_type; onClick then takes the non-REGISTER path.
     */
    private SMSOpType smsType;
    private SmsCountDownTimer countDownTimer;

    @Restore("register_mobile")
    private String mobile;

    @Restore("register_password")
    private String password;

    /**
     * Passed to setResult for the caller's onActivityResult: success after login, failure on login
     * cancel or error.
     */
    private final int successResultCode = 1000;
    private final int failResultCode = 1001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_verify;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views must be bound and the arguments restored before the mobile number is shown and the
        // timer starts writing to countdownText.
        initViews();
        restoreArguments(savedInstanceState);
        initTitleAndMobile();
        bindListeners();
        startCountDown();
    }

    private void initViews() {
        mobileText = (TextView) findView(R.id.tv_mobile_number);
        codeInput = (EditText) findView(R.id.et_verify);
        registerButton = (Button) findView(R.id.btn_register);
        progressBar = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
        resendText = (TextView) findView(R.id.tv_reget_sms);
        countdownText = (TextView) findView(R.id.tv_time_tip);
        backButton = (ImageView) findView(R.id.btn_back);
    }

    private void initTitleAndMobile() {
        setTitle(getString(R.string.sms_verify));
        mobileText.setText(mobile);
    }

    private void startCountDown() {
        // The instance is reused, and start() on it counts down again from the full 60 seconds
        // with a tick every second.
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        }
        countDownTimer.start();
    }

    private void restoreArguments(Bundle savedInstanceState) {
        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getIntent().getBundleExtra("register_mobile_intent");
        } else {
            bundle = savedInstanceState;
        }
        // Both keys must be present or nothing is read, and the fields keep their current values.
        if (bundle != null && bundle.containsKey("register_mobile") && bundle.containsKey("register_password")) {
            mobile = bundle.getString("register_mobile");
            password = bundle.getString("register_password");
            smsType = (SMSOpType) bundle.getSerializable("sms_type");
        }
    }

    private void bindListeners() {
        registerButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reget_sms) {
            //获取验证码
            codeInput.setText("");
            resendSms();
        } else if (id == R.id.btn_register) {
            //注册
            String inputCode = codeInput.getText().toString().trim();
            // A code of only spaces enables the button in afterTextChanged but is rejected here
            // after trim.
            if (TextUtils.isEmpty(inputCode)) {
                return;
            }
            // Example: with smsType null the comparison is false, so the code goes to verifyCode.
            if (smsType == SMSOpType.REGISTER) {
                registerWithSmsCode(inputCode);
            } else {
                verifyCode(inputCode);
            }
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    private void verifyCode(String verifyCode) {
        if (!CommonUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.no_network_tip));
            return;
        }
        progressBar.showProgress();

        // The device password and the user's password are both encrypted through the UCManager
        // proxy before they are sent with the code.
        String devicePwd = DevInfo.getDevicePassword(AppContextHolder.getAppContext());

        String encryptedDevicePassword = UCManager.getInstance().getUCManagerProxy().encrypt(devicePwd);
        String encryptedPassword = UCManager.getInstance().getUCManagerProxy().encrypt(password);
        // The request runs on the io scheduler and its result arrives on the main thread, so both
        // callbacks can touch views.
        getService().getRegisterApi().register(mobile, verifyCode, encryptedDevicePassword, encryptedPassword)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean result) {
                        progressBar.hideProgress();
                        // Only a non-null true counts; null or false shows the failure toast.
                        if (result != null && result) {
                            loginAfterRegister();
                        } else {
                            showToast("注册失败，请稍后重试");
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }

                    public void handleError(Throwable throwable) {
                        progressBar.hideProgress();
                        showToast(throwable.getMessage());
                    }
                });
    }

    private void registerWithSmsCode(String verifyCode) {
        if (!CommonUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.no_network_tip));
            return;
        }
        progressBar.showProgress();

        RegisterUserCommand command = new RegisterUserCommand(mobile, password, verifyCode);
        command.post(new CommandCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success the spinner stays up; finishWithResultCode hides it once login
                // completes.
                onUserRegistered((User) data);
            }

            public void onUserRegistered(User registerUser) {
                loginAfterRegister();
            }


            @Override
            public void onFail(Exception ex) {
                progressBar.hideProgress();
                // The message is shown only for an AccountException, and not when it looks like an
                // e-mail address; any other failure just hides the spinner.
                if (ex != null && ex instanceof AccountException) {
                    ExtraErrorInfo extraErrorInfo = ((AccountException) ex).getErrorInfo();
                    if (extraErrorInfo != null && !StringUtils2.isEmail(extraErrorInfo.getMessage())) {
                        showToast(extraErrorInfo.getMessage());
                    }
                }

            }
        });
    }

    private void loginAfterRegister() {
        // The session gets the credentials before the account login starts.
        AssistSession.getInstance().setSessionInfo(mobile, password, null);

        // Logs in with the same mobile and password. Success caches the number and finishes with
        // 1000, while a cancel or failure finishes with 1001.
        UCManager.getInstance().login(mobile, password, AppConfig.sdkDir, new LoginCallback() {
            @Override
            public void onSuccess(CurrentUser user) {
                showToast(getString(R.string.regist_success));
                cacheAccount(mobile);
                finishWithResultCode(successResultCode);
            }

            @Override
            public void onCanceled() {
                finishWithResultCode(failResultCode);
            }

            @Override
            public void onFailed(AccountException e) {
                e.printStackTrace();
                finishWithResultCode(failResultCode);
            }
        });
    }

    private void cacheAccount(String account){
        AccountCacheUtils.save(account);
    }

    private void finishWithResultCode(int resultCode) {
        // Calling onFinish directly cancels the timer and swaps the countdown back to the resend
        // link, so no tick writes to views after finish.
        countDownTimer.onFinish();
        progressBar.hideProgress();
        setResult(resultCode);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character, spaces included, enables the button; trimming is left to onClick.
        if (codeInput.getText().toString().length() <= 0) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    private void resendSms() {
        progressBar.showProgress();
        SendSmsCodeCommand sendSmsCommand = new SendSmsCodeCommand(mobile, smsType);
        sendSmsCommand.post(new CommandCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSmsSent((Boolean) data);
            }

            public void handleSmsSent(Boolean result) {
                progressBar.hideProgress();
                // After a confirmed send, the resend link gives way to the countdown and the timer
                // restarts; a false or null result only hides the spinner.
                if (result != null && result) {
                    SmsVerifyActivity.this.showStringToast(R.string.sms_has_send);
                    resendText.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    startCountDown();
                }
            }

            @Override
            public void onFail(Exception ex) {
                progressBar.hideProgress();
                // An AccountException without a showable message falls back to the generic
                // send-failure text; other exception types show nothing.
                if (ex != null && ex instanceof AccountException) {
                    ExtraErrorInfo extraErrorInfo = ((AccountException) ex).getErrorInfo();
                    if (extraErrorInfo != null && !StringUtils2.isEmail(extraErrorInfo.getMessage())) {
                        showToast(extraErrorInfo.getMessage());
                    } else {
                        SmsVerifyActivity.this.showStringToast(R.string.sms_send_fail);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no later tick updates the views of a destroyed activity; the timer
        // already exists because onBaseCreate created it.
        countDownTimer.onFinish();
        super.onDestroy();
    }

    private class SmsCountDownTimer extends CountDownTimer {

        private long remainingSeconds;

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows 59.
            remainingSeconds = millisUntilFinished / 1000;
            countdownText.setText(String.format(getString(R.string.after_time_resend_sms), String.valueOf(remainingSeconds)));
        }

        @Override
        public void onFinish() {
            // Cancels through the outer field, which holds this same instance, so the stop also
            // works when finishWithResultCode or onDestroy call onFinish directly.
            countDownTimer.cancel();
            resendText.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }
    }
}
