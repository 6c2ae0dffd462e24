/*
 * Bottom-sheet dialog offering to save a picture: tapping save runs the caller's SaveListener and
 * closes the dialog, while tapping cancel or the outer area just closes it. Views are looked up
 * once the base class creates the layout, then all three share this class as their click handler.
 */
package com.nd.android.bk.qa.view.photo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.bk.qa.R;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;

/**
 * 图片保存弹出框。
 *
 */
public class PhotoSaveFragmentDialog extends TrackAssistDialogFragment implements View.OnClickListener {
    LinearLayout shareRootLayout;
    TextView savePhotoView;
    TextView cancelView;

    private SaveListener saveListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_save_photo_dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views must be found before binding, or setOnClickListener would hit null fields.
        shareRootLayout = (LinearLayout) findView(R.id.ll_share_root);
        savePhotoView = (TextView) findView(R.id.tv_save_photo);
        cancelView = (TextView) findView(R.id.tv_cancel);
        bindClickListeners();
    }

    private void bindClickListeners() {
        shareRootLayout.setOnClickListener(this);
        savePhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is built, which is why it runs
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Bottom_dialog);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, tapping save neither saves nor dismisses, and the dialog stays
        // open.
        if (id == R.id.tv_save_photo) { // 保存图片
            if (saveListener != null) {
                saveListener.onSave();
                // Allowing state loss avoids an exception if the host's state was already saved
                // when the tap arrives.
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.ll_share_root || id == R.id.tv_cancel) { // 取消
            dismissAllowingStateLoss();
        }
    }

    /**
     * Set this before showing the dialog so the save action has something to call.
     */
    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * 保存接口
     */
    public interface SaveListener {
        void onSave();
    }
}
