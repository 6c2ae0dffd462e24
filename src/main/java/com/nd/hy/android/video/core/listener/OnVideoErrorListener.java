package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

/**
 * Receives error reports to upload.
 */
public interface OnVideoErrorListener {

    void onVideoError(UploadErrorMessage errorMessage);
}
