/*
 * Compound input widget that inflates a label, an EditText and a clear icon into this horizontal
 * LinearLayout and styles all three from CustomEditText attributes. A TextWatcher on the EditText
 * removes any character missing from the optional allowed-character string. It also shows the
 * clear icon only while text remains. Clicking the icon empties the field, and clicking the label
 * moves focus to it. Public accessors expose the inner EditText and its text; the null-guarded
 * ones log or show a Toast instead of failing.
 */
package com.nd.hy.android.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义输入框 用于:
 * 1、限制可输入字符
 * 2、标签文字和提示文字同时存在
 * 3、清除按钮
 * 4、密文显示
 *
 */
public class CustomEditText extends LinearLayout implements View.OnClickListener {

    private TextView labelView; // 标题
    protected EditText editText; // 真正的输入框
    private ImageView iconView; // 删除
    private String digits; // 可输入字符
    private final String logTag = CustomEditText.class.getSimpleName();

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById calls in initViews need this to
        // run first.
        LayoutInflater.from(context).inflate(R.layout.widget_custom_edit, this, true);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        if(typedArray != null) {
            applyAttributes(typedArray);
            typedArray.recycle();
        }
    }

    private void initViews() {
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        labelView = (TextView) findViewById(R.id.tv_cet_label);
        editText = (EditText) findViewById(R.id.et_cet_edit);
        iconView = (ImageView) findViewById(R.id.iv_cet_icon);

        // This view itself is the icon's click handler; see onClick.
        iconView.setOnClickListener(this);

        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Setting empty text also fires the watcher, which hides the icon again for a length of 0.
        editText.setText("");
        iconView.setVisibility(GONE);
    }

    /**
     * Edit attributes install the TextWatcher, so the filter exists only when a styled-attributes
     * array was obtained.
     */
    private void applyAttributes(TypedArray typedArray) {
        applyLabelAttributes(typedArray);
        applyEditAttributes(typedArray);
        applyDeleteIcon(typedArray);
    }

    private void applyDeleteIcon(TypedArray typedArray) {
        iconView.setImageDrawable(typedArray.getDrawable(R.styleable.CustomEditText_Cet_ImageDelete));
    }

    private void applyLabelAttributes(TypedArray typedArray) {
        // The same Cet_DrawPadding value, default 12 px, spaces both the label's icon and the edit
        // field's icon.
        setLabelDrawable(
                typedArray.getDrawable(R.styleable.CustomEditText_Cet_ImageLeft), typedArray.getDimension(R.styleable.CustomEditText_Cet_DrawPadding, 12));
        applyLabelPadding(typedArray);
        labelView.setText(typedArray.getText(R.styleable.CustomEditText_Cet_Text));
        // Read as a plain float and applied in sp; any value of 0 or less, including the -1
        // default, keeps the layout's size.
        float textSize =  typedArray.getFloat(R.styleable.CustomEditText_Cet_TextViewSize, -1);
        if(textSize > 0) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        labelView.setTextColor(typedArray.getColor(R.styleable.CustomEditText_Cet_TextColor, 0xff00ffff));
    }

    private void applyLabelPadding(TypedArray typedArray) {
        // Horizontal padding goes on both left and right, vertical on top and bottom; defaults are
        // 8 and 6 px.
        int labelPadding = (int)typedArray.getDimension(R.styleable.CustomEditText_Cet_LabelPadding, 8);
        int labelVPadding = (int)typedArray.getDimension(R.styleable.CustomEditText_Cet_LabelVerticalPadding, 6);
        labelView.setPadding(labelPadding, labelVPadding, labelPadding, labelVPadding);
    }

    private void applyEditAttributes(TypedArray typedArray) {
        editText.setHint(typedArray.getText(R.styleable.CustomEditText_Cet_TextHint));
        editText.setHintTextColor(typedArray.getColor(R.styleable.CustomEditText_Cet_HintTextColor, 0xff00ffff));
        editText.setTextColor(typedArray.getColor(R.styleable.CustomEditText_Cet_EditTextColor, 0xffffffff));
        editText.setBackgroundDrawable(typedArray.getDrawable(R.styleable.CustomEditText_Cet_BackGround));
        // The Cet_ImageRight drawable is placed in the left compound slot.
        editText.setCompoundDrawablesWithIntrinsicBounds(typedArray.getDrawable(R.styleable.CustomEditText_Cet_ImageRight), null, null, null);
        editText.setCompoundDrawablePadding((int)typedArray.getDimension(R.styleable.CustomEditText_Cet_DrawPadding, 12));
        // Setting the attribute to false leaves the layout's transformation unchanged rather than
        // clearing one.
        if(typedArray.getBoolean(R.styleable.CustomEditText_Cet_Password, false)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        float labelSize =  typedArray.getFloat(R.styleable.CustomEditText_Cet_EditTextSize, -1);
        if(labelSize > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);
        }
        // 限制输入字符
        digits = typedArray.getString(R.styleable.CustomEditText_Cet_Digists);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String contents = s.toString();
                // A null allowed-character string means no filtering; only the icon is updated.
                if(digits != null) {
                    StringBuffer sb = new StringBuffer();
                    for(int i = 0; i < contents.length(); i++) {
                        // Keeps each character found in digits, in order; e.g. digits "0123456789"
                        // and input "12a3" keep "123".
                        if(digits.indexOf(contents.charAt(i)) >= 0) {
                            sb.append(contents.charAt(i));
                        }
                    }
                    // Text is reset only when something was removed, which stops endless re-entry:
                    // setText fires this watcher again, but the filtered text then passes
                    // unchanged.
                    if(sb.length() < contents.length()) {
                        editText.setText(sb.toString());
                        // Puts the cursor at the end, since replacing the text would otherwise
                        // move it; e.g. after "12a3" becomes "123", it sits at 3.
                        editText.setSelection(sb.length());
                    }
                    setDeleteIconVisibility(sb.length());
                } else {
                    setDeleteIconVisibility(contents.length());
                }
            }
        });
    }

    private void setLabelDrawable(Drawable drawable, float padding) {
        labelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        labelView.setCompoundDrawablePadding((int) padding);
    }

    /**
     * 显示隐藏删除按钮
     */
    private void setDeleteIconVisibility(int length) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
        iconView.setVisibility(length > 0 ? VISIBLE : GONE);
    }

    /**
     * 获取输入框用来修改属性/设置监听器等
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置输入框的文本内容
     */
    public void setText(String text) {
        // The inflated layout always supplies editText, so this null branch and the ones below
        // only matter if the field is reassigned.
        if (editText != null) {
            editText.setText(text);
        } else {
            Log.w(logTag, "mEtContent is null");
        }
    }

    /**
     * 获得输入框的文本内容
     *
     * @return 非空
     */
    public String getContentText() {
        // Returns the untrimmed text, unlike getEditTextInput.
        return editText.getText().toString();
    }

    public void setEditTextTag(int tag){
        if (editText == null){
            Toast.makeText(getContext(), "mEditText is null", Toast.LENGTH_SHORT).show();
        }else {
            editText.setTag(tag);
        }
    }
    /**
     * 获取输入框输入的文本 若输入框为null时，将Toast提示
     *
     * @return 非空
     */
    public String getEditTextInput(){
        if (editText == null){
            Toast.makeText(getContext(), "mEditText is null", Toast.LENGTH_SHORT).show();
            return "";
        }else {
            // Surrounding whitespace is trimmed; an all-space field returns "".
            return editText.getText().toString().trim();
        }
    }

    /**
     * 为输入框设置FocusChange监听器
     * */
    public void setEditTextFocusChangedListener(android.view.View.OnFocusChangeListener focusChangeListener){
        if (editText == null){
            Toast.makeText(getContext(), "mEditText is null", Toast.LENGTH_SHORT).show();
        }else {
            editText.setOnFocusChangeListener(focusChangeListener);
        }
    }
}
