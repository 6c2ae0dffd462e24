/*
 * Dialog that offers register or login. Its layout supplies two buttons bound in onBaseCreate, and
 * a click routes to the user state, either the login-or-register flow or plain login, before
 * dismissing the dialog. Like BaseDialogFragment, it is untitled, animates from the bottom and is
 * stretched on resume to the screen width minus 32 dp.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.R;

public class Jump2LoginOrRegisterDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    Button registerButton;
    Button loginButton;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_jump2_login_or_register;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable is not called here, so the DialogFragment default of cancelable applies.
        setStyle(STYLE_NO_TITLE, R.style.CommonsDialog);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
            getDialog().getWindow().setLayout(screenSize[0] - DensityUtil.dpToPx(getActivity(), 32.0F), getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        bindButtons();
    }

    private void bindButtons() {
        // Uses getView directly, so the view must already exist when onBaseCreate runs.
        registerButton = (Button) getView().findViewById(R.id.btn_register_at_once);
        loginButton = (Button) getView().findViewById(R.id.btn_login);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every id other than the register button, including the login button, goes to plain
        // login.
        if (view.getId() == R.id.btn_register_at_once) {
            AssistModule.INSTANCE.getUserState().goLoginOrRegister(true);
        } else {
            AssistModule.INSTANCE.getUserState().goLogin();
        }
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
