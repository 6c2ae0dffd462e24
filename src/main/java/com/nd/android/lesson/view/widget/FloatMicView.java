/*
 * Floating microphone indicator held in a WindowManager window: it animates a speaking icon, shows
 * how long the mic has been open, and can be dragged. A Runnable posted on a Handler for the
 * creating thread's looper ticks every 200 ms, cycling six icon frames and advancing a seconds
 * counter every fifth tick. Touch moves the window by rewriting the caller's LayoutParams and
 * calling updateViewLayout, so the view must already have been added to the window manager with
 * those params.
 */
package com.nd.android.lesson.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;

/**
 * 开启麦克风后的提示小控件
 */
public class FloatMicView extends RelativeLayout {
    private ImageView micIcon;
    private TextView timeText;
    private float rawX;
    private float rawY;
    /**
     * Grip point inside the view at ACTION_DOWN; subtracted on each move so the view stays in the
     * same place under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;
    /**
     * Params supplied by the caller, changed in place by updatePosition.
     */
    private WindowManager.LayoutParams layoutParams;
    private int[] speakingFrames = {
            R.drawable.bg_speaking_0,
            R.drawable.bg_speaking_1,
            R.drawable.bg_speaking_2,
            R.drawable.bg_speaking_3,
            R.drawable.bg_speaking_4,
            R.drawable.bg_speaking_5
    };
    private WindowManager windowManager;

    public FloatMicView(Context context, WindowManager.LayoutParams params) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_float_view, this, true);
        micIcon = ((ImageView) findViewById(R.id.iv_mic));
        timeText = ((TextView) findViewById(R.id.tv_mic_opened_time));
        windowManager = ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        layoutParams = params;
        // Starts the timer loop straight away. It reposts itself every 200 ms until the view is
        // detached from the window.
        timerTask.run();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //x,y坐标是这个view的内部坐标
        //rawX,rawY是移动到的位置的坐标
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // frame.top is treated as the status bar height and subtracted from raw y before
        // positioning.
        int statusBarHeight = frame.top;
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps only one loop running, since the constructor has already started
        // one.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(timerTask);
        super.onDetachedFromWindow();
    }

    private void updatePosition() {
        // Example: a finger at raw (300, 500) with a status bar of 60 and a grip of (20, 30)
        // places the window at (280, 410).
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        // times counts 200 ms ticks and count counts displayed seconds; both live inside the
        // Runnable and are never reset.
        int times = 0;
        int count = 0;

        @Override
        public void run() {
            // Frames cycle every six ticks, so one animation loop takes 1.2 s.
            micIcon.setImageResource(speakingFrames[(times) % speakingFrames.length]);
            // Every fifth tick, about once a second, the text is written and then count advances,
            // so the first text is 00:00; from 3600 on, hours are added, so 3725 shows 01:02:05
            // while 125 shows 02:05.
            if (times % 5 == 0) {
                String disText;
                if (count >= 3600) {
                    disText = String.format("%02d:%02d:%02d", count / 60 / 60, (count / 60) % 60, count % 60);
                } else {
                    disText = String.format("%02d:%02d", count / 60, count % 60);
                }
                timeText.setText(disText);
                count++;

            }
            times++;
            handler.postDelayed(this, 200);
        }
    };
}
