/*
 * Non-cancelable loading dialog whose text is the string resource whose id is held in mStringId.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;
import com.up591.android.R;

/**
 * 裁剪图片的加载对话框
 */
public class CropImageLoadingDialogFragment extends TrackAssistDialogFragment {
    TextView loadingText;
    /**
     * mStringId must hold a valid string resource id by onBaseCreate; 0 or an unknown id makes
     * getString throw Resources.NotFoundException.
     */
    @Restore("keyString")
    private int mStringId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.RegisterDialog);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFade;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_crop_image_loding;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loadingText = (TextView) findView(R.id.stringValue);
        // Back presses and outside taps cannot close it, so it stays until code dismisses it.
        setCancelable(false);
        loadingText.setText(getResources().getString(mStringId));
    }
}
