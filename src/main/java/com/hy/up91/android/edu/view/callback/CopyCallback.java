package com.hy.up91.android.edu.view.callback;

/**
 * Told when the user asks to copy the public account name (AttentionPNFragment's copy button).
 */
public interface CopyCallback {
    void onCopy();
}
