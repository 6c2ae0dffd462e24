/*
 * Takes one photo of an answer sheet and turns it into recognised answers. onCreateContent opens
 * the camera, attaches a preview and wires the shutter button, and the picture callback hands the
 * JPEG bytes to discern. On a background task, discern writes the picture to the cache folder,
 * uploads it to the content service, registers its URL with the paper and fetches the recognition
 * result. On success the paper's answer cart opens and this screen closes; on failure the preview
 * restarts for another try.
 */
package com.hy.up91.android.edu.photograph;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.hy.up91.android.edu.view.widget.CameraPreview;
import com.nd.android.lesson.model.OcrSession;
import com.nd.android.lesson.model.UserPaperAnswerPicVO;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.model.OcrPicResult;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.frame.util.SafeAsyncTask;
import com.up591.android.R;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.view.activity.PaperOnLineAnswerCartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * 拍照录入: photographs the filled-in answer sheet of a scanned paper, hands the picture to the
 * answer-sheet recognition (upload, then the recognition result of that session) and opens the
 * paper's answer cart with the recognised answers.
 */
public class PhotographDiscernActivity extends BaseActivity {

    /**
     * Filled from the "SCAN_PAPER" and "COURSE_ID" extras that launch puts on the intent, so those
     * keys must match.
     */
    @Restore("SCAN_PAPER")
    private Paper mPaper;
    @Restore("COURSE_ID")
    private String mCourseId;

    /**
     * Null when the camera could not be opened or after onDestroy has released it; onException
     * checks it before restarting the preview.
     */
    private Camera camera;

    public static void launch(Context context, Paper paper, String courseId) {
        Intent intent = new Intent(context, PhotographDiscernActivity.class);
        intent.putExtra("SCAN_PAPER", paper);
        intent.putExtra("COURSE_ID", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph_discern;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setHeaderTitle("拍照录入");
        // Camera.open throws a RuntimeException when the camera is busy, and returns null when
        // there is no back-facing camera; both cases end in the toast and finish.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机");
            finish();
            return;
        }
        FrameLayout previewLayout = findView(R.id.fl_camera_preview);
        previewLayout.addView(new CameraPreview(this, camera));
        findView(R.id.btn_take_photo).setOnClickListener(v -> {
            // Disabled so a second tap cannot start another capture while one is running;
            // onException enables it again.
            v.setEnabled(false);
            camera.takePicture(null, null, (data, c) -> discern(data));
        });
    }

    /**
     * Keeps the picture in the cache folder, then uploads it for the paper and reads the session's
     * recognition result.
     */
    private void discern(final byte[] jpeg) {
        new SafeAsyncTask<OcrPicResult>() {
            @Override
            public OcrPicResult call() throws Exception {
                // One file name per paper id, so a retake for the same paper overwrites the
                // earlier picture.
                File picture = new File(getCacheDir(), "answer_sheet_" + mPaper.getPaperId() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    out.write(jpeg);
                }
                // uploaded to the content service as the question pictures are; the server reads it at its static URL
                String bucket = BaseConfig.isBeta ? "preproduction_content_logupload" : "uploadlog";
                String dir = bucket + "/answer_sheets/" + AssistSession.getInstance().getStartTime();
                String csSession = com.nd.android.bk.qa.view.service.AppClient.INSTANCE.getApi().getUploadSession(dir).getSession();
                // The session string from getUploadSession is passed as a UUID; if it is not in
                // UUID form, UUID.fromString throws and the task ends in onException.
                Dentry dentry = CSClient.uploadSync(bucket, picture.getAbsolutePath(), "/" + dir + "/" + picture.getName(),
                        "bk", 1, null, () -> UUID.fromString(csSession));
                String server = MAFUri.serverUrlSetting();
                // The public address is a static prefix plus the stored path. The prefix is the
                // account client's server setting when that is set, otherwise a fixed beta or
                // production address.
                String prefix = server != null ? server + "v0.1/static" : BaseConfig.isBeta ? "http://beta-content.example/v0.1/static" : "http://content.example/v0.1/static";
                UserPaperAnswerPicVO vo = new UserPaperAnswerPicVO();
                vo.setPaperId(mPaper.getPaperId());
                vo.setVersion(mPaper.getVersion());
                vo.setAnswerPicUrls(Collections.singletonList(prefix + dentry.getPath()));
                // Registering the picture returns an OCR session whose id is then used to read the
                // result, so these two calls must run in this order.
                OcrSession session = AppClient.INSTANCE.getApi().uploadPaperAnswerPic(vo);
                return AppClient.INSTANCE.getApi().getOcrPicResult(session.getSessionId());
            }

            @Override
            protected void onSuccess(OcrPicResult result) throws Exception {
                super.onSuccess(result);
                // Long.parseLong throws on a null or non-numeric course id.
                PaperOnLineAnswerCartActivity.start(PhotographDiscernActivity.this, mPaper,
                        Long.parseLong(mCourseId), result, null);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showToast("识别失败，请重新拍照");
                if (camera != null) {
                    // takePicture stops the preview, so it is restarted here before the button is
                    // enabled for a retake.
                    camera.startPreview();
                    findView(R.id.btn_take_photo).setEnabled(true);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // The field is cleared after release, so the failure handler cannot reach a released
            // camera.
            camera.release();
            camera = null;
        }
    }
}
