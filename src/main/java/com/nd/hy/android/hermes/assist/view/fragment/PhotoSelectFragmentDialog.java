/*
 * A bottom sheet that lets the user take a photo or pick up to nine images through the TakePhoto
 * library, then passes the result to a ResultListener. The TakePhoto instance is created lazily
 * and wrapped by TakePhotoInvocationHandler, so its calls can go through invoke for a permission
 * check. When a permission request is pending, the call is stored and replayed from
 * onRequestPermissionsResult once it is granted. onCreate, onSaveInstanceState and
 * onActivityResult are forwarded to TakePhoto before the superclass runs. On success the image
 * paths are rewritten, the listener is called, and the sheet dismisses 200 ms later.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistDialogFragment;

import java.io.File;
import java.util.ArrayList;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class PhotoSelectFragmentDialog extends TrackAssistDialogFragment implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    LinearLayout rootLayout;
    TextView takePhotoView;
    TextView selectPhotoView;
    TextView cancelView;

    private CropOptions cropOptions;
    private TakePhoto takePhoto;
    private Uri imageUri;//原图保存的uri
    private InvokeParam pendingParam;
    private ResultListener listener;


    public interface ResultListener {
        void onResult(TResult result);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_photo_dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        rootLayout = findView(R.id.ll_share_root);
        takePhotoView = findView(R.id.tv_take_photo);
        selectPhotoView = findView(R.id.tv_select_photo);
        cancelView = findView(R.id.tv_cancle);

        initTakePhoto();
        bindClickListeners();
    }

    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // Requests a 1:1 crop and sets withOwnCrop to false.
        cropOptions = new CropOptions.Builder()
                .setAspectX(1)
                .setAspectY(1)
                .setWithOwnCrop(false)
                .create();
    }

    private void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        selectPhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getTakePhoto builds the instance on demand, so it exists and restores its state before
        // super.onCreate. onBaseCreate later reuses this same instance.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Bottom_dialog);
        this.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            // A fresh URI for each tap gives each capture its own timestamped file.
            imageUri = createImageUri();
            takePhoto.onPickFromCapture(imageUri);
        } else if (id == R.id.tv_select_photo) {
            imageUri = createImageUri();
            // Allows at most 9 images in one pick.
            takePhoto.onPickMultiple(9);
        } else if (id == R.id.ll_share_root
                || id == R.id.tv_cancle) {
            // Tapping the backdrop or cancel closes the sheet without a result.
            dismissAllowingStateLoss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Built once and cached. Wrapping the implementation lets this fragment's invoke check
            // permissions before the call proceeds.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void takeSuccess(TResult result) {
        if (result != null) {
            ArrayList<TImage> tImages = result.getImages();
            if (tImages != null && !tImages.isEmpty()) {
                for (TImage tImage : tImages) {
                    String path = tImage.getOriginalPath();
                    // Replaces the token with the primary external storage path, so
                    // external_storage_root/DCIM/a.jpg becomes storage/emulated/0/DCIM/a.jpg.
                    path = path.replace("external_storage_root", "storage/emulated/0");
                    tImage.setOriginalPath(path);
                }
            }
        }
        // The listener is called even when the result is null.
        if (listener != null) {
            listener.onResult(result);
        }
        Handler mHandler = new Handler();
        // Dismissal is posted to the current thread's looper to run 200 ms later, not done at
        // once.
        mHandler.postDelayed(() -> dismissAllowingStateLoss(), 200);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showToast(msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GRANTED replays the stored call on the proxy, and if that throws, the camera-and-storage
        // message is used. DENIED and the two ONLY_ cases each pick a message for the missing
        // permission.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String msg = null;
        switch (type) {
            case WAIT:
                break;
            case GRANTED:
                try {
                    pendingParam.getMethod().invoke(pendingParam.getProxy(), pendingParam.getArgs());
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "没有使用相机和SD卡的权限，请在权限管理中开启";
                }
                break;
            case DENIED:
                msg = "没有使用相机和SD卡的权限，请在权限管理中开启";
                break;
            case ONLY_CAMERA_DENIED:
                msg = "没有使用相机的权限，请在权限管理中开启";
                break;
            case ONLY_STORAGE_DENIED:
                msg = "没有使用SD卡的权限，请在权限管理中开启";
                break;
        }
        // Every outcome ends in takeFail with msg, which stays null for WAIT and for a replay that
        // succeeds.
        takeFail(null, msg);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Only a WAIT result stores the call for later replay; the type is returned to the proxy
        // in every case.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingParam = invokeParam;
        }
        return type;
    }

    private Uri createImageUri() {
        // For a clock value of 123 the file is temp/123.jpg under the external storage root; the
        // temp folder is created if missing.
        String imageFileName = "/temp/" + System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), imageFileName);
        File file2 = file.getParentFile();
        if (!file2.exists()) {
            file2.mkdirs();
        }
        return Uri.fromFile(file);
    }
}
