/*
 * Opens the system gallery picker as soon as it starts and, when a picture comes back, sends its
 * file path to the core as both the picture and its thumbnail. The activity has no layout and
 * finishes after any result, whether picked or cancelled. pathOf turns the returned address into a
 * file path: directly for file addresses, and through the media store's data column for others.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.PictureParams;

/**
 * Plus-menu "picture": lets the user pick a picture from the gallery and sends it.
 */
public class ShowAlbumActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = pathOf(data.getData());
            if (path != null) {
                PictureParams params = new PictureParams();
                params.path = path;
                params.thumbPath = path;
                CoreAccessor.getCore().sendPicture(params);
            }
        }
        // Finishes on every result, so a cancelled pick returns straight to the chat.
        finish();
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Gives null when the query finds no row, and then nothing is sent; the cursor is
            // closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
