/*
 * Base for login screens hosted by AucLoginActivity; the primary, secondary and tertiary actions
 * and login-solution switches are passed to that activity. onBaseCreate builds a verification-code
 * dialog once, and subclasses show it through showVerifyCode. Its submit, cancel and image taps
 * call onVerifyCodeSubmit, dismissVerifyDialog and onVerifyCodeRefresh. validateInput checks
 * account, password and code fields and toasts the problem it finds.
 */
package com.hy.up91.android.edu.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hy.up91.android.edu.service.model.LoginSolutionType;
import com.hy.up91.android.edu.view.user.AucLoginActivity;
import com.nd.hy.android.commons.util.code.BitmapCodec;
import com.nd.hy.android.hermes.assist.view.base.RxBaseFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

public abstract class BaseLoginFragment extends RxBaseFragment {


    private Dialog verifyDialog;

    private View dialogView;

    private ImageView verifyCodeImage;

    /**
     * 提交按钮
     */
    private TextView submitButton;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    protected EditText verifyCodeInput;

    /**
     * Replaces an insertion that is exactly one space with an empty string, dropping it; returning
     * null keeps any other input unchanged, so pasted text such as "a b" stays as typed.
     */
    private InputFilter spaceFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        }
    };

    private AucLoginActivity getLoginActivity() {
        // The host must be an AucLoginActivity or this cast throws ClassCastException; a detached
        // fragment gets null, which onPrimaryAction and onSecondaryAction check for.
        return (AucLoginActivity) getActivity();
    }

    protected void onPrimaryAction() {
        AucLoginActivity activity = getLoginActivity();
        if (activity != null) {
            activity.onPrimaryAction();
        }
    }

    protected void onSecondaryAction() {
        AucLoginActivity activity = getLoginActivity();
        if (activity != null) {
            activity.onSecondaryAction();
        }
    }

    protected abstract void onVerifyCodeSubmit();

    protected abstract void onVerifyCodeRefresh();

    protected boolean isActivityUnavailable() {
        return (getActivity() == null || getActivity().isFinishing());
    }

    protected void switchLoginSolution(LoginSolutionType type) {
        // Returns early while the activity is missing or finishing, so a late callback does not
        // switch solutions on a closing screen.
        if (isActivityUnavailable()) {
            return;
        }
        AucLoginActivity activity = getLoginActivity();
        activity.switchLoginSolution(type);
    }

    protected void onTertiaryAction() {
        AucLoginActivity activity = getLoginActivity();
        activity.onTertiaryAction();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceStateNullable) {

        initVerifyDialog();
    }

    /**
     * 初始化验证码对话框
     */
    private void initVerifyDialog() {
        // Inflated with a null parent because the view becomes the Dialog's content; the listeners
        // are attached once here and reused each time the dialog is shown.
        dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.verify_code_dlg, null);
        verifyDialog = new Dialog(getActivity(), R.style.banktype_dlg);
        verifyDialog.setContentView(dialogView);
        verifyCodeInput = (EditText) dialogView.findViewById(R.id.register_input_verify_code);
        // setFilters replaces any filters from the layout, so spaceFilter is the only one in
        // effect.
        verifyCodeInput.setFilters(new InputFilter[]{spaceFilter});
        verifyCodeImage = (ImageView) dialogView.findViewById(R.id.iv_verify_code);
        submitButton = (TextView) dialogView.findViewById(R.id.btn_submit);
        cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVerifyDialog();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onVerifyCodeSubmit runs before dismissVerifyDialog because dismissing clears
                // verifyCodeInput; a subclass must read the code synchronously inside
                // onVerifyCodeSubmit.
                onVerifyCodeSubmit();
                dismissVerifyDialog();
            }
        });

        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyCodeRefresh();
            }
        });
    }


    /**
     * 隐藏验证码对话框
     */
    protected void dismissVerifyDialog() {

        verifyDialog.dismiss();
        // Clearing after the dismiss means the next showing starts with an empty field.
        verifyCodeInput.setText("");
    }

    /**
     * 显示验证码
     */
    protected void showVerifyCode(String code) {

        // An empty or null code clears the input and hides the dialog if it is showing, rather
        // than showing a blank image.
        if (TextUtils.isEmpty(code)) {
            verifyCodeInput.setText("");
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
        } else {
            // Makes the image tappable again so a tap can request a new code through
            // onVerifyCodeRefresh.
            setVerifyCodeEnabled(true);
            // Any value containing "http" is loaded as a URL with no caching, so each refresh
            // fetches a fresh image; otherwise it is treated as encoded bitmap data.
            if (code.contains("http")) {
                Glide.with(AppContextHolder.getContext())
                        .load(code)
                        .placeholder(R.drawable.ic_pic_none_light)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(verifyCodeImage);


            } else {
                // Non-URL codes are decoded with BitmapCodec and set directly, without a
                // placeholder.
                Bitmap bitmap = BitmapCodec.decodeBitmap(code);
                verifyCodeImage.setImageBitmap(bitmap);
            }

            verifyCodeInput.setText("");
            verifyDialog.show();
        }
    }

    /**
     * 设置验证码图片是否可以点击
     */
    protected void setVerifyCodeEnabled(boolean enabled) {
        verifyCodeImage.setEnabled(enabled);
    }

    /**
     * 校验输入
     *
     * @param type      1账号校验；2密码校验；4验证码校验
     */
    protected boolean validateInput(EditText editText, int type) {

        boolean ret;
        // The input is trimmed first, so an all-space entry counts as empty. Type 1 needs length 4
        // to 50, so "abc" (3) toasts wrong_account_length; type 2 needs 1 to 50; type 4 needs any
        // text. Any other type returns false without a toast.
        String input = editText.getText().toString().trim();
        switch (type) {
            case 1:
                if (input.length() > 0) {
                    if (input.length() >= 4 && input.length() <= 50) {
                        ret = true;
                    } else {
                        showToast((CharSequence) getString(R.string.wrong_account_length));
                        ret = false;
                    }
                } else {
                    showToast((CharSequence) getString(R.string.please_enter_account));
                    ret = false;
                }
                break;
            case 2:
                if (input.length() > 0) {
                    if (input.length() >= 1 && input.length() <= 50) {
                        ret = true;
                    } else {
                        showToast((CharSequence) getString(R.string.wrong_password_length));
                        ret = false;
                    }
                } else {
                    showToast((CharSequence) getString(R.string.please_enter_password));
                    ret = false;
                }
                break;
            case 4:
                if (input.length() == 0) {
                    showToast((CharSequence) getString(R.string.please_enter_verify_code));
                    ret = false;
                } else {
                    ret = true;
                }
                break;
            default:
                ret = false;
        }
        return ret;
    }
}
