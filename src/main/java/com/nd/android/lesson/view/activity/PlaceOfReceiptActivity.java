/*
 * Edits or creates a delivery address made of name, phone, region and street detail. An existing
 * AddressInfo arrives serialized inside a bundle extra and prefills the form. The region comes
 * from a picker dialog that reports province, city and district through the listener callbacks.
 * Text watchers keep the save button enabled only while every part is filled. Saving checks the
 * phone, skips unchanged data, writes the form into AddressInfo and posts it on EventBus2 under
 * UPDATE_PLACE_OF_RECEIPT before closing.
 */
package com.nd.android.lesson.view.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.android.lesson.model.AddressInfo;
import com.nd.android.lesson.view.fragment.ModifyPlaceOfReceiptFragmentDialog;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.CustomEditText;

/**
 * 修改收货地址
 */
public class PlaceOfReceiptActivity extends SingleActivity implements View.OnClickListener,
        ModifyPlaceOfReceiptFragmentDialog.OnAddressSelectedListener {
    private ImageButton backButton;
    private TextView titleView;
    private CustomEditText consigneeName;
    private CustomEditText consigneeTel;
    private RelativeLayout areaLayout;
    private TextView areaView;
    private CustomEditText addressDetails;
    private TextView saveView;
    /**
     * Null for a new address; it is created on the first save, and otherwise edited in place
     * before it is posted.
     */
    private AddressInfo addressInfo;
    //省
    private String province;
    //市
    private String city;
    //区
    private String county;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place_of_receipt;
    }

    @Override
    protected void onBaseCreate(final Bundle savedInstanceState) {
        // The AddressInfo is read from a Bundle extra keyed ADDRESS_INFO, which itself holds the
        // object under the same key.
        Bundle addressBundle = getIntent().getBundleExtra("ADDRESS_INFO");
        if (addressBundle != null) {
            addressInfo = (AddressInfo) addressBundle.getSerializable("ADDRESS_INFO");
        }
        bindViews();
        bindListeners();
        titleView.setText(R.string.place_of_receipt);
        // Starts disabled; with an existing address, the watchers bound above re-enable it as
        // populateFields sets the texts.
        saveView.setEnabled(false);
        if (addressInfo != null) {
            populateFields();
            clearErrors();
        }
    }

    /**
     * 初始化控件内容
     */
    private void populateFields() {
        // The region parts are copied into the fields, so a save without opening the picker keeps
        // the stored region.
        province = addressInfo.getProvince();
        city = addressInfo.getCity();
        county = addressInfo.getCounty();
        consigneeName.getEditText().setText(addressInfo.getUserName());
        consigneeTel.getEditText().setText(addressInfo.getMobile());
        areaView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
        // The parts are joined with no separator, the same form that isChanged compares against.
        areaView.setText(addressInfo.getProvince()+addressInfo.getCity()+addressInfo.getCounty());
        // The detail text is set last: each setText fires its watcher, and only this final one
        // sees name, phone and area already filled, so the save button ends up enabled for a
        // complete address.
        addressDetails.getEditText().setText(addressInfo.getAddress());
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        consigneeName = (CustomEditText) findViewById(R.id.cet_consignee_name);
        consigneeTel = (CustomEditText) findViewById(R.id.cet_consignee_tel);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_consignee_area);
        areaView = (TextView) findViewById(R.id.tv_consignee_area);
        addressDetails = (CustomEditText) findViewById(R.id.cet_consignee_address_details);
        saveView = (TextView) findViewById(R.id.tv_save);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        addInputWatchers();
    }

    /**
     * 给输入添加监听用来保存按钮是否可点击
     */
    private void addInputWatchers() {
        // Three identical watchers. The area text is part of the check too, but it is re-evaluated
        // only when one of these three fields is edited.
        consigneeName.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * 监听输入的信息,输入的信息没有填写完整时禁用保存按钮
             */
            @Override
            public void afterTextChanged(Editable editable) {
                if (isInputIncomplete()) {
                    saveView.setEnabled(false);
                } else {
                    saveView.setEnabled(true);
                }
            }
        });
        consigneeTel.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputIncomplete()) {
                    saveView.setEnabled(false);
                } else {
                    saveView.setEnabled(true);
                }
            }
        });
        addressDetails.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputIncomplete()) {
                    saveView.setEnabled(false);
                } else {
                    saveView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
        } else if (id == R.id.rl_consignee_area) {
            showRegionDialog();
        } else if (id == R.id.tv_save) {
            // The phone is checked only on save, and only for length: e.g. 10 digits shows the
            // toast and keeps the form open.
            if (!isValidPhone(consigneeTel.getEditText().getText().toString())) {
                showToast(getString(R.string.please_input_right_tel_num));
            } else {
                save();
            }
        }
    }

    /**
     * 保存地址信息
     */
    private void save() {
        // If nothing changed, this returns without posting or closing, so the screen stays open.
        if (!isChanged()) {
            return;
        }
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }
        // Name and detail pass through AnswerTextHelper.normalize; the phone is stored as typed.
        addressInfo.setUserName(AnswerTextHelper.normalize(consigneeName.getEditText().getText().toString()));
        addressInfo.setMobile(consigneeTel.getEditText().getText().toString());
        addressInfo.setProvince(province);
        // An empty or null city or county is stored as an empty string; the province is stored as
        // is.
        addressInfo.setCity(TextUtils.isEmpty(city) ? "" : city);
        addressInfo.setCounty(TextUtils.isEmpty(county) ? "" : county);
        addressInfo.setAddress(AnswerTextHelper.normalize(addressDetails.getEditText().getText().toString()));
        // Listeners on UPDATE_PLACE_OF_RECEIPT receive this AddressInfo instance, whether it was
        // deserialized from the extra or created above.
        EventBus2.post("UPDATE_PLACE_OF_RECEIPT", addressInfo);
        finish();
    }

    /**
     * 检查收获地址信息是否被修改
     */
    private boolean isChanged() {
        // A new address always counts as changed.
        if (addressInfo == null) {
            return true;
        }
        // Compares against the concatenated region text shown in areaView; a district pick appends
        // a trailing space, so any pick made through the dialog makes this differ.
        String area = addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getCounty();
        if (addressInfo.getUserName().equals(consigneeName.getEditText().getText().toString())
                && addressInfo.getMobile().equals(consigneeTel.getEditText().getText().toString())
                && area.equals(areaView.getText().toString())
                && addressInfo.getAddress().equals(addressDetails.getEditText().getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * 显示地区选择对话框
     */
    private void showRegionDialog() {
        DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                ModifyPlaceOfReceiptFragmentDialog dialog = new ModifyPlaceOfReceiptFragmentDialog();
                Bundle bundle = new Bundle();
                // Preselection uses the stored address, not regions picked earlier on this screen;
                // a new address opens the dialog with an empty bundle.
                if (addressInfo != null) {
                    bundle.putString("province", addressInfo.getProvince());
                    bundle.putString("city", addressInfo.getCity());
                    bundle.putString("district", addressInfo.getCounty());
                }
                dialog.setArguments(bundle);
                return dialog;
            }
        }, "");
    }

    /**
     * 省被选择
     */
    @Override
    public void onProvinceSelected(String province) {
        this.province = province;
    }

    /**
     * 市被选择
     */
    @Override
    public void onCitySelected(String city) {
        this.city = city;
    }

    /**
     * 区被选择
     */
    @Override
    public void onDistrictSelected(String county) {
        this.county = county;
        // The area text is rebuilt only once the district arrives, using the province and city
        // stored by the earlier callbacks.
        areaView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
        areaView.setText(new StringBuilder(province).append(city).append(this.county).append(" ").toString());
    }

    /**
     * 判断手机号
     */
    public static boolean isValidPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Only the length is checked: "12345678901" passes, and neither the digits nor the prefix
        // are examined.
        return (phoneNumber.length() == 11) ? true : false;
    }

    /**
     * 判断输入的信息是否不完整
     */
    private boolean isInputIncomplete() {
        // An area view still showing its hint string means no region was chosen.
        if (consigneeName.getEditText().getText().length() <= 0
                || consigneeTel.getEditText().getText().length() <= 0
                || addressDetails.getEditText().getText().length() <= 0
                || getString(R.string.consignee_area_hint).equals(areaView.getText())) {// 错误情况
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除红色提示
     */
    private void clearErrors() {
        consigneeName.clearError();
        consigneeTel.clearError();
        addressDetails.clearError();
    }
}
