package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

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
            params.path = data.getData().getPath();
            CoreAccessor.getCore().sendVideo(params);
        }
        finish();
    }
}
