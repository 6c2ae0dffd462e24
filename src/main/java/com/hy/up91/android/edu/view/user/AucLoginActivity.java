/*
 * Login activity that adds AccountLoginFragment and exposes public action methods for it: account
 * login, QQ, registration and back. Account login checks the typed fields and hands off to the
 * LoginHelper singleton, whose callbacks (success, failure, captcha, loading) land here.
 * Third-party login calls the account client on a new thread and posts each outcome back with
 * runOnUiThread. Both success paths store the login solution type in AuthProvider and then call
 * onLoggedIn. QQAuthHelper is created in onCreate, receives browser broadcasts and activity
 * results, and is unregistered and released in onDestroy.
 */
package com.hy.up91.android.edu.view.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.hy.up91.android.edu.service.model.LoginSolutionType;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.fragment.AccountLoginFragment;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.sdp.android.account.component.LoginCallback;
import com.nd.sdp.android.account.component.LoginHelper;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.up591.android.R;

/**
 * 登录页: hosts the login screen (AccountLoginFragment, on BaseLoginFragment with its captcha dialog);
 * account and password through the account component (LoginHelper, UC login); QQ and Weibo
 * authorisations come back through thirdPartyLogin. Extras: IS_INNER_LOGIN (opened from inside the
 * app: go back on success), login_account (prefilled account), NEED_GO_REGISTER (show the way to
 * registration).
 */
public class AucLoginActivity extends AppCompatActivity implements LoginCallback {

    /**
     * The tag lets loginScreen find the same fragment again later.
     */
    private static final String LOGIN_SCREEN = "login_screen";

    private ProgressBar progressBar;

    private boolean innerLogin;

    private QQAuthHelper qqAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auc_login);
        setTitle(R.string.login);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The screen is added only on first creation. After recreation the fragment manager
        // restores it, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_login_container, new AccountLoginFragment(), LOGIN_SCREEN).commit();
        }

        innerLogin = getIntent().getBooleanExtra("IS_INNER_LOGIN", false);
        qqAuthHelper = new QQAuthHelper(this);
        // the QQ web login (QQWAPLoginActivity) broadcasts its result here
        registerReceiver(qqAuthHelper, new IntentFilter("com.91up.auth.BROWSER"));
        // The callback is set again on each create, so LoginHelper reports to the newest instance
        // of this activity.
        LoginHelper.getInstance().setCallback(this);
    }

    /** The login screen's views are there once it has started with this screen. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        String account = intent.getStringExtra("login_account");
        if (!TextUtils.isEmpty(account)) {
            ((EditText) findViewById(R.id.et_account)).setText(account);
        }
        // The default is true, so the register link stays visible unless the caller passes false.
        if (!intent.getBooleanExtra("NEED_GO_REGISTER", true)) {
            findViewById(R.id.tv_go_register).setVisibility(View.GONE);
        }
    }

    public void qqLogin() {
        qqAuthHelper.login();
    }

    private AccountLoginFragment loginScreen() {
        return (AccountLoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_SCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the helper, which decides whether it concerns QQ.
        qqAuthHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(qqAuthHelper);
        qqAuthHelper.release();
        super.onDestroy();
    }

    /**
     * 登录
     */
    public void onPrimaryAction() {
        // A null code means no identify code is sent.
        login(null);
    }

    /**
     * Signs in with the account and password typed, and the identify code when the account
     * service has asked for one.
     */
    public void login(String code) {
        String account = ((EditText) findViewById(R.id.et_account)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
        // The checks run on trimmed text and stop at the first problem. For example, a 3-character
        // account gets wrong_account_length, and the password is checked only after the account
        // passes.
        if (account.length() == 0) {
            showToast(getString(R.string.please_enter_account));
            return;
        }
        if (account.length() < 4 || account.length() > 50) {
            showToast(getString(R.string.wrong_account_length));
            return;
        }
        if (password.length() == 0) {
            showToast(getString(R.string.please_enter_password));
            return;
        }
        // The outcome arrives through onLoginSecessfully, onLoginFailed or showVerifyImageView.
        LoginHelper.getInstance().login(account, password, code);
    }

    /**
     * 去注册
     */
    public void onSecondaryAction() {
        Intent intent = new Intent(this, MobileRegisterActivity.class);
        // Registration is told whether the login was opened from inside the app.
        intent.putExtra("IS_INNER_REGISTER", innerLogin);
        startActivity(intent);
    }

    /**
     * 返回引导页
     */
    public void onTertiaryAction() {
        finish();
    }

    public void switchLoginSolution(LoginSolutionType type) {
        // The enum's ordinal is stored, so reordering LoginSolutionType changes what the stored
        // values mean.
        AuthProvider.INSTANCE.setLoginSolutionType(type.ordinal());
    }

    /**
     * QQ / Weibo authorisation done: signs in to the account service with the third-party token.
     *
     * @param type "qq" or "sinawb"
     */
    public void thirdPartyLogin(final String openId, final String appId, final String type, final String token) {
        setLoadingIndicator(true);
        // The account call runs on a new thread. Its callbacks touch views, so each one is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UCManager.getInstance().loginThirdPlatform(type, openId, token, appId, AppConfig.appKey,
                        new com.nd.smartcan.accountclient.LoginCallback() {
                            @Override
                            public void onSuccess(CurrentUser currentUser) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any type other than "qq" is recorded as WEIBO.
                                        switchLoginSolution("qq".equals(type) ? LoginSolutionType.QQ : LoginSolutionType.WEIBO);
                                        onLoggedIn();
                                    }
                                });
                            }

                            @Override
                            public void onCanceled() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancelling only hides the indicator and shows no
                                        // message.
                                        setLoadingIndicator(false);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(final AccountException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null error code is passed. An empty exception message
                                        // falls back to the login_failed text.
                                        onLoginFailed(null, e.getMessage());
                                    }
                                });
                            }
                        });
            }
        }).start();
    }

    @Override
    public void onLoginSecessfully() {
        switchLoginSolution(LoginSolutionType.ACCOUNT);
        onLoggedIn();
    }

    private void onLoggedIn() {
        setLoadingIndicator(false);
        if (!innerLogin) {
            // Unless IS_INNER_LOGIN was set, the post-sign-in splash is started before finishing.
            // An inner login simply returns to its caller.
            startActivity(SplashActivity.afterSignIn(this));
        }
        finish();
    }

    @Override
    public void onLoginFailed(String errorCode, String errorMsg) {
        setLoadingIndicator(false);
        showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_failed) : errorMsg);
    }

    @Override
    public void showVerifyImageView(String verifyUrl) {
        AccountLoginFragment screen = loginScreen();
        // The screen may be gone or detached by the time the account service asks for a captcha.
        if (screen != null && screen.isAdded()) {
            screen.showVerifyImage(verifyUrl);
        }
    }

    @Override
    public void setLoadingIndicator(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
