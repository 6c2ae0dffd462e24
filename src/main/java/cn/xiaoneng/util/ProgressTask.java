/*
 * Sends simulated progress to a Handler as empty messages with what 0 through 100. It sleeps 100
 * ms before each of steps 0 to 69 (7 s) and 300 ms before each of steps 70 to 100 (9.3 s), so a
 * full run takes about 16.3 s.
 */
package cn.xiaoneng.util;

import android.os.Handler;
import android.os.SystemClock;

public class ProgressTask implements Runnable {

    private Handler handler;
    private boolean cancelled;
    private boolean failed;

    public ProgressTask(Handler handler) {
        super();
        this.cancelled = false;
        this.failed = false;
        this.handler = null;
        this.handler = handler;
    }

    private void onStart() {
    }

    private void onFinish() {
    }

    @Override
    public void run() {
        onStart();
        if (!this.cancelled) {
            reportProgress();
        }
        onFinish();
    }

    private void reportProgress() {
        try {
            int i = 0;
            if (!this.cancelled && !this.failed) {
                while (i <= 100) {
                    // This condition equals 0 <= i < 70.
                    if ((i > 0) && (i < 70) || (i == 0)) {
                        SystemClock.sleep(100);
                    } else {
                        SystemClock.sleep(300);
                    }
                    if (!this.cancelled) {
                        handler.sendEmptyMessage(i);
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as one from a null handler, marks the task failed and ends
            // reporting.
            failed = true;
        }
    }
}
