/*
 * A dialog that collects a name, an ID number, a phone number and an optional QQ number. After
 * setup, text watchers on the three required fields keep the confirm button enabled only while all
 * three hold text. A confirm click runs validateInput, which checks the fields in a fixed order
 * and stops at the first failure with a toast. The back button posts two bus events and closes the
 * dialog whatever was typed.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.commons.ui.CustomEditText;

/**
 * 协议采集诚信页面
 */
public class ProtocalInfoCollectDlgFragment extends AssistDialogFragment implements View.OnClickListener{

    private TextView titleView;
    private ImageView backButton;

    /**
     * Only the name, ID and phone fields are watched, so qqEdit never affects the confirm button's
     * state; it is checked only in validateInput.
     */
    private CustomEditText nameEdit;
    private CustomEditText idNumberEdit;
    private CustomEditText phoneEdit;
    private CustomEditText qqEdit;

    private Button confirmButton;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_protocal_collect;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // bindViews must run first because the next two steps dereference the view fields it
        // assigns.
        bindViews();
        bindClickListeners();
        addTextWatchers();
    }

    private void bindViews(){
        backButton = (ImageView) findView(R.id.btn_back);
        titleView = (TextView) findView(R.id.tv_header_title);
        nameEdit = (CustomEditText) findView(R.id.cet_idcart_name);
        idNumberEdit = (CustomEditText) findView(R.id.cet_idcart_number);
        phoneEdit = (CustomEditText) findView(R.id.cet_phone_number);
        qqEdit = (CustomEditText) findView(R.id.cet_qq);
        confirmButton = (Button) findView(R.id.btn_confirm);
        titleView.setText(R.string.protocal_info_collect);
    }

    private void bindClickListeners(){
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void addTextWatchers() {
        // Each of the three watchers reacts only in afterTextChanged, so the button state is
        // recomputed once per edit, after the text is final.
        nameEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton();
            }
        });


        idNumberEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton();
            }
        });
        phoneEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton();
            }
        });

    }


    private void updateConfirmButton() {
        // Only emptiness is tested here, not format. For example, name "a", ID "" and phone "1"
        // give false, and filling the ID gives true.
        boolean shouldEnable = nameEdit.getContentText().length() > 0 && idNumberEdit.getContentText().length() >0 && phoneEdit.getContentText().length() > 0;
        confirmButton.setEnabled(shouldEnable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style. Because setStyle runs in onCreate, it takes effect
        // before the dialog is built. setCancelable(true) lets the dialog be dismissed without
        // either button.
        setStyle(0, R.style.transparent_full_screen);
        setCancelable(true);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        // The back path posts both events before dismissing. dismissAllowingStateLoss lets it
        // close even after the host has saved its state.
        if(v.getId() == R.id.btn_back){
            EventBus2.postEvent("PAY_SUCCESS");
            EventBus2.postEvent("COURSE_OPEN_SUCCESS");
            dismissAllowingStateLoss();
            return;
        }

        // Only the back and confirm buttons have this listener, so reaching here means confirm was
        // clicked.
        validateInput();

    }

    /**
     * Fields are checked as name, ID, phone, then QQ, and the first failing check returns false.
     * Later fields are then not examined, so at most one toast appears per click.
     */
    public boolean validateInput() {
        String name= nameEdit.getContentText();
        String phoneNum = phoneEdit.getContentText();
        String idNum = idNumberEdit.getContentText();
        String qqNum = qqEdit.getContentText();
        boolean isValid = true;

        if(!CommonUtils.isIDcartName(name)){
            isValid = false;
            showToast("");
            return isValid;
        }


        if(!CommonUtils.isIDCartNum(idNum)){
            isValid = false;
            showToast("");
            return isValid;
        }

        if(!CommonUtils.isMobilePhone(phoneNum)){
            isValid = false;
            showToast("请检查手机号码是否正确");
            return isValid;
        }

        // QQ is optional: empty text skips the check, while any non-empty text must pass isQQ.
        if(qqNum.length() > 0 && !CommonUtils.isQQ(qqNum)){
            isValid = false;
            showToast("请检查QQ是否正确");
            return isValid;
        }

        return isValid;

    }
}
