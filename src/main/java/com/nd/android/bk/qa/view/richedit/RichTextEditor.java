package com.nd.android.bk.qa.view.richedit;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.bk.qa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical editor of text and images: text goes into edit fields, each inserted image sits
 * between two of them. getEditData gives the content as segments in order.
 */
public class RichTextEditor extends LinearLayout {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    /** One piece of the content: text (type 1) or an image URL (type 2). */
    public static class EditorSegment {
        public int type;
        public String content;

        public EditorSegment(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    private TextWatcher txtWatcher;
    private OnFocusChangeListener listener;
    private EditText lastFocusEdit;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        resetContent();
    }

    public void setTxtWatcher(TextWatcher txtWatcher) {
        this.txtWatcher = txtWatcher;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).addTextChangedListener(txtWatcher);
            }
        }
    }

    public void setListener(OnFocusChangeListener listener) {
        this.listener = listener;
    }

    /** Clears the editor down to one empty text field, which tells what goes in it. */
    public void resetContent() {
        removeAllViews();
        lastFocusEdit = addEdit(0, "");
        lastFocusEdit.setHint(R.string.bk_question_content_hint);
    }

    /** Inserts the image after the field being edited, followed by a new empty text field. */
    public void insertImage(String url) {
        int index = lastFocusEdit == null ? getChildCount() : indexOfChild(lastFocusEdit) + 1;
        ImageView imageView = new ImageView(getContext());
        imageView.setTag(R.id.tag_image_url, url); // the plain tag is the image loader's (Glide's)
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(imageView, index);
        RichEditorConfig.ImageLoader loader = RichEditorConfig.getInstance().getImageLoader();
        if (loader != null) {
            loader.loadImage(url, imageView, index);
        }
        lastFocusEdit = addEdit(index + 1, "");
        lastFocusEdit.requestFocus();
    }

    public List<EditorSegment> getEditData() {
        List<EditorSegment> segments = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                segments.add(new EditorSegment(TYPE_TEXT, ((EditText) child).getText().toString()));
            } else if (child instanceof ImageView && child.getTag(R.id.tag_image_url) != null) {
                segments.add(new EditorSegment(TYPE_IMAGE, child.getTag(R.id.tag_image_url).toString()));
            }
        }
        return segments;
    }

    private EditText addEdit(int index, String text) {
        EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setText(text);
        edit.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (txtWatcher != null) {
            edit.addTextChangedListener(txtWatcher);
        }
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusEdit = (EditText) v;
            }
            if (listener != null) {
                listener.onFocusChange(v, hasFocus);
            }
        });
        addView(edit, index);
        return edit;
    }
}
