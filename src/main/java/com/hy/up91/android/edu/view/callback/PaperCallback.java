/*
 * Listener notified when a paper is added or removed.
 */
package com.hy.up91.android.edu.view.callback;

import com.up91.android.exercise.service.model.paper.Paper;

public interface PaperCallback {
    void onPaperAdded(Paper paper);
    void onPaperRemoved(Paper paper);
}
