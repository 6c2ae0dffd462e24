package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.VideoParams;

/**
 * Plus-menu "video": records a short video (at most 10 s) and sends it.
 */
public class RecordVideoActivity extends Activity {

    private static final int RECORD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(record, RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECORD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            VideoParams params = new VideoParams();
            // the camera app hands back a content address: its video is copied to a file that the upload reads
            File video = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(video)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                params.path = video.getAbsolutePath();
                CoreAccessor.getCore().sendVideo(params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
