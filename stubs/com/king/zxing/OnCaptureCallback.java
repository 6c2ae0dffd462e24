// Stand-in for ZXingLite (com.king.zxing), a QR-code scanner library no registry serves: only
// what the app calls.
package com.king.zxing;

/** Receives each decoded code; returning true keeps the scan going. */
public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
