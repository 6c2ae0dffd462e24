package com.nd.up91.module.exercise.view.callback;

import android.os.Bundle;

import com.nd.up91.module.exercise.data.NotifyStatus;

/**
 * Receives the paper state changes; the bundle carries "BkeyPaper" and, where it applies,
 * "BkeyPaperPosition" or the answer.
 */
public interface NotifyCallback {
    void onNotify(NotifyStatus status, Bundle data);
}
