/*
 * Runs no screen of its own. On creation it hands off to the device's video capture app, and in
 * its result it copies the returned video into the cache directory. It then saves the first frame
 * there as a JPEG and passes both paths in a VideoParams to the core's sendVideo. The activity
 * finishes after each result, whether it was sent, cancelled or failed.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
 * Plus-menu "video": records a short video (at most 10 s) and sends it with a picture of its first frame,
 * which the upload sends ahead of the video.
 */
public class RecordVideoActivity extends Activity {

    /**
     * Request code, used only to match the capture result in onActivityResult.
     */
    private static final int RECORD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The limit is in seconds and is left to the capture app to honour.
        record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(record, RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a result without a content address sends nothing and falls
        // through to finish.
        if (requestCode == RECORD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            VideoParams params = new VideoParams();
            // the camera app hands back a content address: its video is copied to a file that the upload reads
            File video = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(video)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The path is set only after the whole copy succeeded.
                params.path = video.getAbsolutePath();
                MediaMetadataRetriever frames = new MediaMetadataRetriever();
                // Frames are read from the original content address, not from the cache copy.
                frames.setDataSource(this, data.getData());
                // May return null when no frame can be decoded.
                Bitmap frame = frames.getFrameAtTime(0);
                // Frees the retriever's native resources once the single frame is taken.
                frames.release();
                // Without a frame the thumbnail stays null and the video is still sent.
                if (frame != null) {
                    // The picture shares the video's timestamp name, so 123.mp4 gives 123.jpg.
                    File thumbnail = new File(getCacheDir(), video.getName().replace(".mp4", ".jpg"));
                    try (OutputStream picture = new FileOutputStream(thumbnail)) {
                        // JPEG quality 80 on the 0 to 100 scale.
                        frame.compress(Bitmap.CompressFormat.JPEG, 80, picture);
                    }
                    params.thumbnail = thumbnail.getAbsolutePath();
                }
                CoreAccessor.getCore().sendVideo(params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
