// Stand-in for TakePhoto's implementation (the TakePhoto library is not served by any registry):
// starts the system camera or gallery and turns the result into a TResult (a gallery's content:// answer
// is copied through the content resolver to a file, as the upload takes files).
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_CAPTURE = 1003;
    public static final int REQUEST_PICK = 1005;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private int limit = 1;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera gets a content Uri from the app's FileProvider, as file Uris may not leave the app.
        Uri target = outPutUri;
        if ("file".equals(outPutUri.getScheme())) {
            target = FileProvider.getUriForFile(fragment.getContext(),
                    fragment.getContext().getPackageName() + ".fileProvider", new java.io.File(outPutUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        // Opens the system picker, so any gallery app answers, while the library shows its own
        // album screen for multiple picks; the system picker sets no upper count.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) outPutUri = savedInstanceState.getParcelable("outPutUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            if (requestCode == REQUEST_CAPTURE) {
                images.add(TImage.of(outPutUri.getPath()));
            } else if (data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Items past limit are silently dropped, because the system picker lets the
                    // user choose any number; with limit 3 and five chosen, only the first three
                    // are kept.
                    for (int i = 0; i < clip.getItemCount() && images.size() < limit; i++) {
                        images.add(TImage.of(path(clip.getItemAt(i).getUri())));
                    }
                } else if (data.getData() != null) {
                    images.add(TImage.of(path(data.getData())));
                }
            }
        } catch (IOException e) {
            listener.takeFail(TResult.of(images), e.getMessage());
            return;
        }
        if (images.isEmpty()) listener.takeFail(TResult.of(images), "no image");
        else listener.takeSuccess(TResult.of(images));
    }

    /** The picked file's path: a content:// picture is first copied to a file in the app's cache. */
    private String path(Uri uri) throws IOException {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return uri.getPath();
        File file = new File(fragment.getContext().getCacheDir(), "gallery_" + uri.getLastPathSegment());
        try (InputStream in = fragment.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
