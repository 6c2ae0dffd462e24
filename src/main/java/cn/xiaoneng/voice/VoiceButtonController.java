/*
 * Implements press-and-hold voice recording on a chat button. ACTION_DOWN starts a VoiceRecorder
 * and a timer thread, which polls every 100 ms while state is recording and posts message codes to
 * the Handler. The Handler updates the level meter, shows a countdown in the last ten seconds,
 * shows or hides the recording dialog, and stops the recording. On release or cancel it stops the
 * recorder and, unless the finger slid more than 100 pixels upward, finishSend sends the file as a
 * voice message. The UI thread and the timer thread share plain fields such as state, recordStart
 * and tickCount.
 */
package cn.xiaoneng.voice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4xn.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.xiaoneng.model.VoiceParams;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.message2.MessageManager;
import cn.xiaoneng.uiutils.ToastHelper;
import cn.xiaoneng.uiview.FaceRelativeLayout;

import com.xiaoneng.xnchatui.R;

import java.io.File;

public class VoiceButtonController
{

    /**
     * Recreated on each accepted press; the Handler and updateLevel always act on the current
     * instance.
     */
    private VoiceRecorder recorder;
    private Thread timerThread;
    /**
     * Counts timer loop iterations since the press. On the second tick, about 100 ms in, the
     * dialog is shown if the file already holds data.
     */
    private int tickCount;

    /**
     * Y positions of the press and of the latest move, up or cancel event, in pixels. pressY -
     * releaseY > 100 means the finger moved up far enough to discard the recording.
     */
    private float pressY;
    private float releaseY;
    /**
     * Seconds recorded, as returned by VoiceRecorder.stopRecording; finishSend sends nothing for
     * values under one second.
     */
    private float duration;


    private File       audioFile;
    private Dialog     dialog;
    private TextView   levelText;
    private TextView   thirdLevelText;
    private TextView   hintText; //上滑取消
    private Button     button;
    private String     audioPath = null;
    /**
     * Set by the timer thread when it starts and cleared to 0 by resetTimer; elapsedSeconds treats
     * 0 as not started.
     */
    public  long       recordStart = 0;
    /**
     * Set to 1 when starting a recording throws; while it is set, move, up and cancel events leave
     * releaseY unchanged.
     */
    private int        errorFlag = 0;
    /**
     * Cleared on press, up and move; when it is true, finishSend returns after dismissing the
     * dialog without sending.
     */
    private boolean    cancelPending = false;
    private boolean    forceSend = false;
    Context    context;

    private String     placeholderText = null;
    private String     releaseHint = null;
    private String     slideHint = null;

    private ToastHelper toast;
    /**
     * Countdown images, indexed 0 to 9 by the handleSlide level as the last ten seconds pass.
     */
    private int[] levelIcons = {
            R.drawable.ll9, R.drawable.ll8, R.drawable.ll7, R.drawable.ll6, R.drawable.ll5, R.drawable.ll4,
            R.drawable.ll3, R.drawable.ll2, R.drawable.ll1, R.drawable.ll0};

    /**
     * Compared against stateRecording by the touch listener, the Handler and the timer loop; the
     * loop exits once the Handler sets it back to idle.
     */
    public int state = 0;

    private final int stateIdle      = 0;
    private final int stateRecording = 1;
    private final int stateSlide     = 2;
    private final int stateStop      = 3;
    private final int stateDone      = 4;
    private final int stateCancel    = 5;

    /**
     * Takes the button and toast helper from the layout. Any exception, such as a null layout, is
     * printed and leaves the button without a touch listener.
     */
    public VoiceButtonController(Context ctx, FaceRelativeLayout layout)
    {
        try
        {
            context = ctx;
            button = layout.voiceButton;
            toast = layout.toastHelper;
            setupTouch();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Does nothing when the layout supplied no button. Every path of the listener returns true, so
     * the button consumes all of its touch events.
     */
    public void setupTouch()
    {
        if (button == null)
        {
            return;
        }
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    if (toast == null)
                    {
                        toast = new ToastHelper();
                    }
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            // If the other party has left the current session, the press only
                            // shows a toast and records nothing.
                            if (SdkManager2.getInstance().getCurrentSession().hasLeft)
                            {
                                toast.showToast(v.getContext(), v.getResources().getString(R.string.xn_leave));
                                return true;
                            }

                            // Android 6.0  security
                            String[] permissions = new String[] {
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            // Requests permissions with request code 200. Per the inline note, a
                            // result of 1 means they are not granted; the press is then consumed
                            // without recording.
                            int result = SdkManager2.getInstance().requestPermissions((Activity) context, 200, permissions);
                            if (result == 1)   //1表示未开启
                            {
                                // Before API 23 there is no runtime prompt, so the toast is always
                                // shown. From API 23 on, the toast appears only when the system
                                // would not show a rationale for RECORD_AUDIO.
                                if (Build.VERSION.SDK_INT < 23)
                                {
                                    toast.showToast(context, context.getResources().getString(R.string.xn_toast_authority));
                                }
                                else{
                                    //如果拒绝过一次，再次弹出权限，告诉用户应该开启权限
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[1])) {
                                        //设置问弹出toast提示用户
                                        toast.showToast(context, context.getResources().getString(R.string.xn_toast_authority));
                                    }
                                }

                                return true;
                            }
                                cancelPending = false;
                                forceSend = false;
                                tickCount = 0;
                                MessageManager.getInstance().chatListener.onRecordStart();
                                // A dialog left over from an earlier press is dismissed and the
                                // button restored before a new one is created.
                                if (dialog != null && dialog.isShowing())
                                {
                                    dialog.dismiss();
                                    button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                                    button.setBackgroundResource(R.drawable.record1);
                                }
                                errorFlag = 0;
                                // A further ACTION_DOWN while still recording does not start a
                                // second recorder.
                                if (state != stateRecording)
                                {
                                    try
                                    {
                                        createDialog();

                                        // The name is the current time in milliseconds followed by
                                        // "as". Because it has no dot, VoiceRecorder appends .amr,
                                        // so for example 123as becomes 123as.amr.
                                        String filename = (System.currentTimeMillis() + "as");
                                        recorder = new VoiceRecorder(filename, context);
                                        // state must be recording before startTimer, because the
                                        // timer loop only runs while it holds.
                                        state = stateRecording;
                                        duration = 0;
                                        audioPath = recorder.startRecording();
                                        // A null or blank path means storage was not mounted, the
                                        // directory could not be created, or startRecording threw.
                                        // The press then ends with the permission toast.
                                        if (audioPath == null || audioPath.trim().length() == 0)
                                        {
                                            button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                                            state = 0;
                                            toast.showToast(context,context.getResources().getString(R.string.xn_toast_authority));
                                            resetUi();
                                            return true;
                                        }
                                        audioFile = new File(audioPath);

                                        audioFile.setWritable(Boolean.TRUE.booleanValue());
                                        // The recorder is configured on its own thread, while the
                                        // timer thread measures elapsed time from its own start.
                                        startTimer();

                                        // pressY is the reference point for the upward-slide test
                                        // in the move handling and the Handler.
                                        pressY = event.getY();
                                    } catch (Exception ex)
                                    {
                                        errorFlag = 1;
                                        resetUi();
                                        toast.showToast(context, context.getResources().getString(R.string.xn_toast_authority));
                                    }
                                }
                            break;
                        case MotionEvent.ACTION_UP:
                            cancelPending = false;
                            if (errorFlag == 0)
                            {

                                releaseY = event.getY();
                            }
                            // The Handler decides whether to send or discard from the final
                            // releaseY.
                            sendMessage(handleStop, 2);
                            button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                            button.setBackgroundResource(R.drawable.record1);
                            break;
                        // Other actions reset the UI only when no recording is running. Because
                        // every case ends in break, default sitting before the MOVE and CANCEL
                        // labels does not change how they match.
                        default:
                            if (state != stateRecording)
                            {
                                cancelPending = false;
                                resetUi();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            cancelPending = false;
                            if (errorFlag == 0)
                            {
                                releaseY = event.getY();
                                // More than 100 pixels above the press point, releaseHint replaces
                                // levelText. Otherwise slideHint is shown in levelText again.
                                if (pressY - releaseY > 100)
                                {
                                    levelText.setVisibility(View.GONE);
                                    hintText.setText(releaseHint);
                                    hintText.setVisibility(View.VISIBLE);
                                }
                                else if (pressY - releaseY <= 100)
                                {
                                    hintText.setVisibility(View.GONE);
                                    levelText.setText(slideHint);
                                    levelText.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // Cancel posts the same stop as up, so a recording is still sent unless
                        // the finger had slid up.
                        case MotionEvent.ACTION_CANCEL:
                            if (errorFlag == 0)
                            {
                                releaseY = event.getY();
                            }
                            sendMessage(handleStop, 3);
                            button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                            button.setBackgroundResource(R.drawable.record1);
                            break;
                    }

                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Dismisses the dialog and stops the recorder. It changes neither state nor the timer thread.
     */
    public void resetUi()
    {
        try
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                button.setBackgroundResource(R.drawable.record1);
            }
            if (recorder != null)
            {
                recorder.stopRecording();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the full-screen dialog, which cannot be cancelled by touch or back, without showing
     * it; the showTrash message shows it later. Also loads the two hint strings used by the move
     * handling and the level updates.
     */
    private void createDialog()
    {
        try
        {
            dialog = new Dialog(context, R.style.DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.xn_dialog_myvioce);
            levelText = (TextView) dialog.findViewById(R.id.dialog_img);
            hintText = (TextView) dialog.findViewById(R.id.dialog_img2);
            thirdLevelText = (TextView) dialog.findViewById(R.id.dialog_img3);

            releaseHint = context.getResources().getString(R.string.xn_releasetotalk);
            slideHint = context.getResources().getString(R.string.xn_fingerslip_totalk);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void showDialog() {
        try
        {
            if (dialog != null && !dialog.isShowing())
            {
                dialog.show();
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Maps the recorder's peak amplitude to one of seven meter backgrounds. Values of 10 or below,
     * or exactly on a boundary such as 1000 or 3200, keep the previous background. For example,
     * 4000 falls between 3200 and 5000 and selects sy5.
     */
    private void updateLevel()
    {
        try
        {
            double ratio = recorder.getAmplitude();

            levelText.setText(slideHint);
            if (ratio > 10 && ratio < 1000) {
                levelText.setBackgroundResource(R.drawable.sy7);

            } else if (ratio > 1000 && ratio < 3200) {
                levelText.setBackgroundResource(R.drawable.sy6);

            } else if (ratio > 3200 && ratio < 5000) {
                levelText.setBackgroundResource(R.drawable.sy5);

            } else if (ratio > 5000 && ratio < 8000) {
                levelText.setBackgroundResource(R.drawable.sy4);

            } else if (ratio > 8000 && ratio < 14000) {
                levelText.setBackgroundResource(R.drawable.sy3);

            } else if (ratio > 14000 && ratio < 20000) {
                levelText.setBackgroundResource(R.drawable.sy2);

            } else if (ratio > 20000) {
                levelText.setBackgroundResource(R.drawable.sy1);

            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Last countdown index drawn, so handleSlide only changes the background when the index moves.
     */
    int lastLevel = -1;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the controller. Posts from the timer thread are handled there, and all view changes go
     * through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try
            {
                switch (msg.what)
                {
                    case handleStop:
                        // Only the first stop during a recording stops the recorder. Later stop
                        // messages still run the file check and the button reset.
                        if (state == stateRecording)
                        {
                            state = stateIdle;
                            // Interrupts and joins the recorder setup thread before calling stop,
                            // so stop never overlaps the MediaRecorder configuration.
                            recorder.stopThread();
                            duration = recorder.stopRecording();
                            resetTimer();
                            if (pressY - releaseY > 100 && !forceSend)
                            {
                            } else
                            {
                                finishSend();
                            }
                        }
                        // An absent or empty file after stopping is treated as a permission
                        // problem and queues the permission toast.
                        if (!audioFile.exists() || audioFile.length() == 0)
                        {
                            VoiceButtonController.this.sendMessage(showAuthority,7);
                        }
                        button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                        button.setBackgroundResource(R.drawable.record1);
                        break;
                    case handleLevel:
                        updateLevel();
                        break;
                    case handleSlide:
                        // Counts down over the last ten seconds. At 52.4 s elapsed, cd = 60 - 52 =
                        // 8 and level = 2. The clamp keeps the index within levelIcons' range of 0
                        // to 9.
                        int cd = 60 - (int) elapsedSeconds();
                        int level = 10 - cd;
                        if (level < 0)
                        {
                            level = 0;
                        }
                        if (level > 9)
                        {
                            level = 9;
                        }


                        if (lastLevel != level)
                        {
                            lastLevel = level;
                            levelText.setText(slideHint);

                            levelText.setBackgroundResource(levelIcons[level]);
                        }
                        break;
                    case showTrash:
                        button.setText(context.getResources().getString(R.string.xn_sdk_loosestop));
                        button.setBackgroundResource(R.drawable.record2);
                        showDialog();
                        break;
                    case hideTrash:
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
                        button.setBackgroundResource(R.drawable.record1);
                        break;
                    case showAuthority:
                        // Sleeps 200 ms on the handler's thread before the toast, holding up its
                        // other messages for that time.
                        SystemClock.sleep(200);
                        toast.showToast(context,context.getResources().getString(R.string.xn_toast_authority));
                        break;
                    default:
                        break;

                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Message codes passed to sendMessage and switched on in the Handler.
     */
    static final int hideTrash = 4;
    static final int showTrash = 3;

    static final int handleLevel = 1;
    static final int handleSlide = 2;
    static final int handleStop = 0;
    static final int showAuthority = 5;

    // maximum recording length in seconds
    static final int recordTime = 60;


    /**
     * A thread is created only when the field is null. resetTimer clears the field after each
     * handled stop, so every recording gets a fresh Thread, which Java lets start only once.
     */
    private void startTimer()
    {
        try
        {
            if (timerThread == null)
            {
                timerThread = new Thread(timerTask);
            }
            timerThread.start();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void resetTimer() {
        try
        {
            recordStart = 0;
            timerThread = null;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 before recordStart is set or after resetTimer clears it. For example, 12,345 ms
     * after the start it returns 12.345.
     */
    private float elapsedSeconds()
    {
        try
        {
            if (recordStart <= 0)
            {
                return -1;
            } else
            {
                return (System.currentTimeMillis() - recordStart) / 1000.0f;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }


    /**
     * Under one second, the dialog stays up with thirdLevelText shown and nothing is sent. A
     * recording of at least one second is sent only when it is not cancelled and the file holds
     * more than 500 bytes.
     */
    private void finishSend()
    {
        if (duration < 1.0F)
        {
            levelText.setVisibility(View.GONE);
            thirdLevelText.setVisibility(View.VISIBLE);
            state = stateIdle;
        }
        else if (duration >= 1.0F)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            if (cancelPending)
            {
                return;
            }

            if (!audioFile.exists() || audioFile.length() <= 500L)
            {
                return;
            }

            VoiceParams msg = new VoiceParams();
            msg.path = audioPath;
            // Rounds to the nearest second and caps the result at 60: 2.6 s sends 3, and 61.2 s
            // sends 60.
            int ival = (int)(duration + .5F);
            msg.length = ival > 60 ? 60 : ival;
            CoreAccessor.getCore().sendVoice(msg);
        }
    }

    /**
     * Runs on its own thread. It stamps recordStart, then every 100 ms posts a level update before
     * 50 s, the countdown from 50 s to 60 s, and a stop from 60 s on, until the Handler ends the
     * recording state. It then waits 350 ms and posts hideTrash to close the dialog.
     */
    private Runnable timerTask = new Runnable() {
        public void run() {
            try
            {
                recordStart = System.currentTimeMillis();

                while (state == stateRecording)
                {
                    float elapsed = elapsedSeconds();

                    if (elapsed < recordTime - 10) {
                        sendMessage(handleLevel, 4);
                    } else if (elapsed >= recordTime - 10 && elapsed < recordTime) {
                        sendMessage(handleSlide, 5);
                    } else if (elapsed >= recordTime || elapsed < 0) {
                        sendMessage(handleStop, 6);

                    }
                    tickCount += 1;
                    // Fires at most once per recording, since tickCount is reset on each press. If
                    // the file is still empty at that tick, this path does not show the dialog.
                    if (tickCount == 2 && audioFile.exists() && audioFile.length() != 0)
                    {
                        sendMessage(showTrash, 8);
                    }
                    Thread.sleep(100);
                }
                Thread.sleep(350);
                sendMessage(hideTrash, 9);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * which only labels the call site and is not sent. Once release has set handler to null, every
     * message is dropped.
     */
    private void sendMessage(int what, int which) {
        if (handler == null)
        {
            return;
        }

        handler.sendEmptyMessage(what);
    }

    /**
     * Clears queued messages and drops the handler, so later posts from the timer thread do
     * nothing.
     */
    public void release() {
        if (handler == null)
        {
            return;
        }

        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
