/*
 * Loads the personal info through PersonalInfoAction, caches it with PersonalInfoCache, and fills
 * the text fields and the avatar. Tapping the avatar opens the system image picker; the returned
 * bitmap goes into CutAvatarView and the crop overlay appears. The done button renders the crop
 * view, cuts out the centred square, writes it as a PNG to the cache directory, and sends the file
 * path through UserTokenAction behind a loading dialog. On success the overlay hides and loadInfo
 * runs again, so the displayed avatar comes from the refreshed info.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hy.up91.android.edu.action.PersonalInfoAction;
import com.hy.up91.android.edu.action.UserTokenAction;
import com.hy.up91.android.edu.view.fragment.CropImageLoadingDialogFragment;
import com.hy.up91.android.edu.view.widget.CutAvatarView;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up591.android.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 个人信息: the signed-in user's personal info (PersonalInfoAction), and the avatar: a picked image is
 * cut to the circle of CutAvatarView and uploaded (UserTokenAction) under CropImageLoadingDialogFragment.
 */
public class PersonalInfoActivity extends BaseActivity {

    /**
     * The request code that onActivityResult matches.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageView avatarView;
    private View cropLayout;
    private CutAvatarView cutAvatarView;
    /**
     * Kept in a field so both upload callbacks can dismiss the dialog this upload showed.
     */
    private CropImageLoadingDialogFragment loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        initHeader();
        setHeaderTitle(getString(R.string.personal_info));
        avatarView = findView(R.id.iv_avatar);
        cropLayout = findView(R.id.fl_crop);
        cutAvatarView = findView(R.id.cav_crop);
        avatarView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_PICK_IMAGE));
        findView(R.id.btn_crop_done).setOnClickListener(v -> uploadAvatar());
        loadInfo();
    }

    private void loadInfo() {
        executeRequest(new PersonalInfoAction(), new RequestCallback<PersonalInfo>() {
            @Override
            public void onSuccess(PersonalInfo info) {
                // A null result leaves both the screen and the cache unchanged.
                if (info == null) {
                    return;
                }
                PersonalInfoCache.savePersonalInfo(info);
                ((TextView) findView(R.id.tv_nick_name)).setText(info.getNickName());
                ((TextView) findView(R.id.tv_real_name)).setText(info.getRealName());
                ((TextView) findView(R.id.tv_mobile)).setText(info.getMobile());
                ((TextView) findView(R.id.tv_email)).setText(info.getEmail());
                // Without an image URL, the avatar view keeps whatever it shows now.
                if (info.getImageUrl() != null) {
                    Glide.with(PersonalInfoActivity.this).load(info.getImageUrl()).into(avatarView);
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick, and a result with no URI are all ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // getBitmap decodes the full picked image; if it fails, the user gets a toast and the
            // overlay stays hidden.
            cutAvatarView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
        } catch (Exception e) {
            showToast(getString(R.string.avatar_load_fail));
            return;
        }
        cropLayout.setVisibility(View.VISIBLE);
        // Posted so it runs after layout, when width and height hold the measured size instead of
        // 0.
        cutAvatarView.post(() -> cutAvatarView.setCropSize(cutAvatarView.getWidth(), cutAvatarView.getHeight()));
    }

    /** Cuts the square around the crop circle out of what the crop view shows, and uploads it. */
    private void uploadAvatar() {
        int w = cutAvatarView.getWidth(), h = cutAvatarView.getHeight();
        // The crop side is the smaller view dimension minus a 23dp margin on each side. For a
        // 1080x1500 px view where dpToPx(23) is 69, side = 1080 - 138 = 942.
        int side = Math.min(w, h) - 2 * CutAvatarView.dpToPx(this, 23);
        // A view too small for the margins, or not yet laid out, gives a side of zero or less and
        // the method does nothing.
        if (side <= 0) {
            return;
        }
        // Draws the view as currently shown, including its present image position, into an
        // offscreen bitmap.
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cutAvatarView.draw(new Canvas(shown));
        // Cuts the centred square: in the example, the offsets are (1080-942)/2 = 69 and
        // (1500-942)/2 = 279.
        Bitmap avatar = Bitmap.createBitmap(shown, (w - side) / 2, (h - side) / 2, side, side);
        // The file name is fixed, so each upload overwrites the previous file.
        File file = new File(getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            showToast(getString(R.string.avatar_load_fail));
            return;
        }
        loadingDialog = new CropImageLoadingDialogFragment();
        Bundle args = new Bundle();
        // The dialog reads the string resource id of its message under "keyString".
        args.putInt("keyString", R.string.avatar_uploading);
        loadingDialog.setArguments(args);
        loadingDialog.show(getSupportFragmentManager(), "crop_loading");
        executeRequest(new UserTokenAction(file.getPath()), new RequestCallback<String>() {
            @Override
            public void onSuccess(String avatarUrl) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity has saved its state.
                loadingDialog.dismissAllowingStateLoss();
                cropLayout.setVisibility(View.GONE);
                // The returned URL is not used; the info is reloaded instead.
                loadInfo();
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                // The crop overlay stays visible so the user can try again.
                loadingDialog.dismissAllowingStateLoss();
                showToast(messageProvider.getMessage());
            }
        });
    }
}
