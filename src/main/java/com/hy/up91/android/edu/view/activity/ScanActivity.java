/*
 * Runs a camera scan through CaptureHelper and hands the decoded text back to whoever started it.
 * A fragment starts it with launchForResult under request code 1000. CaptureHelper is built once
 * in initViews and then driven by each lifecycle callback and by touch events. The first decoded
 * result is returned with result code 1001 under the "scan_result" extra, and the screen closes.
 * The AssistSession scan-active flag is set on each resume and cleared one second after
 * destruction.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageButton;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

public class ScanActivity extends BaseActivity implements OnCaptureCallback {

    private CaptureHelper captureHelper;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private ImageButton useHelpButton;

    private final String tag = "ScanActivity";

    /**
     * The fragment's onActivityResult sees request code 1000 and, after a successful scan, result
     * code 1001.
     */
    public static void launchForResult(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ScanActivity.class), 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        initViews();
        setHeaderTitle("扫一扫");
    }

    protected void initViews() {

        useHelpButton = findView(R.id.ib_use_help);
        useHelpButton.setOnClickListener(view -> UseHelpActivity.launch(this));

        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);

        // captureHelper must be assigned here, because onResume, onPause, onDestroy and
        // onTouchEvent all call it without a null check.
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        captureHelper.setOnCaptureCallback(this);
        captureHelper.onCreate();

        // Because continuousScan is false, the helper stops after one decode instead of delivering
        // repeated results.
        captureHelper.playBeep(true)
                .vibrate(false).continuousScan(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AssistSession.getInstance().setScanActive(true);
        captureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureHelper.onDestroy();
        // The flag is cleared through the button's view handler 1000 ms later, so it stays true
        // for one second after the screen is destroyed.
        useHelpButton.postDelayed(() -> AssistSession.getInstance().setScanActive(false), 1000);
    }

    @Override
    public boolean onResultCallback(String result) {
        // finish() follows immediately, so only the first decoded string reaches the caller.
        setResult(1001, new Intent().putExtra("scan_result", result));
        finish();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The helper sees every touch first, and the default handling still runs afterwards.
        captureHelper.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
