/*
 * Runs a live lesson screen. It fetches the live course detail, pulls the host, roomid and vcode
 * out of its live URL, initialises an RtComp with them and, once onInited returns a token, joins
 * the room through an RtSimpleImpl that renders the teacher video and the courseware doc view.
 * Room callbacks reach the UI through runOnUiThread or uiHandler, which refreshes the chat list
 * from the shared ChatMessageManager and hides the control bars after a delay. A preview user who
 * has not bought the lesson gets a countdown, started on join, that ends with a muted speaker and
 * a purchase overlay leading to CourseBuyActivity. An invitation to speak adds a floating mic
 * overlay, and exitLive then asks for confirmation before the room is left.
 */
package com.nd.android.lesson.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IDocCallBack;
import com.gensee.common.RoleType;
import com.gensee.common.ServiceType;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.IGSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.player.OnChatListener;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSVideoView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.lesson.R;
import com.nd.android.lesson.action.LiveCourseDetailQuery;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.chat.ChatMessageManager;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.live.ActivityTracker;
import com.nd.android.lesson.live.LiveChatMessage;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.support.ErrorReporter;
import com.nd.android.lesson.view.adapter.ChatRecordAdapter;
import com.nd.android.lesson.view.adapter.ExpressionAdapter;
import com.nd.android.lesson.view.fragment.ResourceMenuDialogFragment;
import com.nd.android.lesson.view.plugin.StudyProgressHelper;
import com.nd.android.lesson.view.widget.CustomGsDocView;
import com.nd.android.lesson.view.widget.FloatMicView;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.callback.OnMessageListener;
import com.nd.hy.android.hermes.assist.util.AudioRecordUtils;
import com.nd.hy.android.hermes.assist.util.BackgroundAudioManager;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.util.MyCountDownTimer;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.PermissionRefuseHandler;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.UUID;

/**
 * 类描述：直播播放页面
 */
public class LiveVideoActivity extends SingleActivity implements View.OnClickListener, IChatCallBack,
        RtComp.Callback, OnChatListener, OnTaskRet, ExpressionAdapter.OnExpressionClickListener {

    private RelativeLayout changeLayout;
    private RelativeLayout docViewContainer;
    private ImageView hiddenTeacherVideo;
    private ImageView fullScreenHidden;
    private ImageView playerArrow;
    private RelativeLayout gsContainer;
    private RelativeLayout controllerSmall;
    private RelativeLayout auditionMiddle;
    private RelativeLayout auditionBottom;
    private TextView previewDurationText;
    private TextView previewEndDesText;
    private Button promptlyOpenButton;
    private Button openCourseButton;
    /**
     * Flipped on every switchLayout call and true exactly when the doc view sits in
     * docViewContainer and the video in controllerSmall. It starts false and initViews calls
     * switchLayout once, so after setup it is true with the doc in the main area.
     */
    private boolean docInMainContainer = false;
    private ChatRecordAdapter chatAdapter;
    private ExpressionAdapter emojiAdapter;
    /**
     * Set by onRoomJoin and cleared in onRelease. exitLive treats null as "never in a room" and
     * falls back to a plain back press instead of leaving through rtSimple.
     */
    private UserInfo joinedUser;
    /**
     * Sign delivered by onInited and passed straight to joinWithParam; onRelease sets it back to
     * null.
     */
    private String joinToken;
    private String liveDomain;
    private String roomId;
    private String roomPwd;
    /**
     * Built in initGensee as "domain=<host>_roomId=<id>" and used here only to tag the reconnect
     * error report.
     */
    private String roomKey;
    private String nickName;
    private PersonalInfo personalInfo;
    /**
     * Set by the first onDocPageReady callback and never reset. onDestroy uploads study progress
     * only when it is true, so a session that never showed a courseware page records nothing.
     */
    private boolean docPageReady;
    /**
     * Follows onChatEnable. While false, a sent chat is only appended to the local list and
     * nothing goes to the room.
     */
    private boolean chatEnabled = true;
    private RtSimpleImpl rtSimple;
    /**
     * True only after onRoomJoin reports code 0. Until then, tapping the chat box hides the
     * keyboard and shows the on_join_room toast instead of opening input.
     */
    private boolean joined = false;
    private CommenNotifyDialog noticeDialog;
    private LiveCourseDetail liveDetail;
    private String logTag = "LiveVideoActivity";
    /**
     * Passed unchanged into InitParam in initGensee.
     */
    private ServiceType serviceType = ServiceType.ST_TRAINING;
    /**
     * 试听时长（分钟）
     */
    private int previewMinutes = 10;

    /**
     * Non-null only while the mic overlay is attached. showFloatWindow sets it together with
     * windowManager and removeFloatWindow clears both; exitLive uses it to decide whether a
     * confirmation dialog comes first.
     */
    private FloatMicView floatWindow = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams floatParams = null;
    private AutoRotateListener orientationListener;
    /**
     * Filled on a background thread by checkRecordEnable, which onResume calls while this is
     * false. The mic open and close callbacks return at once while it is false.
     */
    private boolean micEnabled = false;
    private MyCountDownTimer countDownTimer;
    /**
     * Fallback duration for the preview timer. If the preview window has already passed when the
     * countdown starts, the timer is still started with this value and runs for 1000 ms.
     */
    private long countdownSeconds = 1L;

    private CustomGsDocView docView;
    /**
     * Restored under PLATFORM_COURSE. It gives the course id for the progress upload and the
     * CourseInfo extra data for the purchase page.
     */
    @Restore("PLATFORM_COURSE")
    PlatformCourseInfo courseInfo;

    private RelativeLayout liveVideoLayout;
    private RelativeLayout titleBar;
    private RelativeLayout bottomBar;
    /**
     * When true, initLive hides the resource menu button, as it does in preview mode.
     */
    @Restore("FROM_MAIN_PAGE")
    boolean fromMainPage;

    private ImageView fullScreenButton;
    private ListView chatList;
    private LinearLayout chatLayout;
    /**
     * Computed in onBaseCreate. When true it adds the trial suffix to the nickname in initGensee
     * and starts the countdown after a successful join.
     */
    @Restore
    private boolean isPreview;
    private TextView sendText;
    private ChatEditText chatEditText;
    private RelativeLayout chatInputLayout;
    @Restore
    private LessonResource lessonResource;
    @Restore
    private String liveVideoId;
    @Restore
    private String liveVideoTitle;
    private ImageView expressionButton;
    private GridView expressionGrid;
    private View shadowView;
    private ImageView backButton;
    private TextView headerTitle;
    private ProgressBar loadingBar;
    /**
     * 直播对象
     */
    @Restore("PLATFORM_RESOURCE")
    PlatformResource resource;

    private ImageView menuButton;
    private ImageView noChatImage;
    private RelativeLayout networkFailLayout;
    private TextView videoConnectFailText;
    private TextView loadFailText;
    private TextView loadFailRetryText;
    private ImageView networkFailImage;
    /**
     * Built in code rather than found in the layout, so that switchLayout can move the same
     * instance between docViewContainer and controllerSmall.
     */
    private GSVideoView videoView;

    /**
     * 0：刷新聊天列表；100：隐藏标题栏和底部栏
     */
    public Handler uiHandler = new Handler() {
        // Created on the main thread with the activity, so callbacks from other threads post
        // message 0 here instead of touching the list. Message 0 also scrolls to the newest row
        // and drops the empty-chat image once the adapter has any item.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                chatAdapter.refresh();
                if (chatAdapter.getCount() > 0) {
                    noChatImage.setVisibility(View.GONE);
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }
            } else if (100 == msg.what) {
                titleBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                fullScreenHidden.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_video;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        // Started without extras, the activity closes before any field derived from resource is
        // read.
        if (null == getIntent().getExtras()) {
            finish();
            return;
        }

        // Keeps the display awake for the whole live session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lesson data sits in the resource's extra map under LessonResource.TAG. For example, a
        // lesson not bought with preview allowed gives isPreview true; a bought lesson gives false
        // whatever its preview flag.
        lessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG);
        isPreview = !lessonResource.isHasBuy() && lessonResource.isAllowPreview();
        liveVideoId = resource.getResourceId();
        liveVideoTitle = resource.getTitle();

        initLive();
    }

    /**
     * The order matters. rtSimple must exist before initListeners, which registers the doc
     * callback on rtSimple.getRtSdk(), and the views must be bound before listeners are attached
     * to them. loadLiveDetail only starts an asynchronous request, and the video and doc views are
     * handed to rtSimple afterwards.
     */
    private void initLive() {
        initRtSimple();

        initViews();

        initListeners();
        loadLiveDetail();
        videoView.setRenderMode(GSVideoView.RenderMode.RM_FILL_XY);
        rtSimple.setVideoView(videoView);
        rtSimple.setGSDocViewGx(docView);
        rtSimple.getRtSdk().setChatCallback(this);

        // Preview users and entries from the main page get no resource menu.
        if (isPreview || fromMainPage) {
            menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * 试听倒计时
     */
    private void startPreviewCountdown() {
        // An online parameter may replace the default of 10 minutes, but only with a whole number
        // from 1 to 30. For example, "15" gives 15 and "45" or "0" keep the current value; "abc"
        // makes Integer.valueOf throw NumberFormatException, which is caught and logged.
        String previewDurationString = OnlineParamUtils.getParamValueWithParamName("previewLiveDuration");
        if (!TextUtils.isEmpty(previewDurationString)) {
            try {
                int duration = Integer.valueOf(previewDurationString.trim());
                if (duration > 0 && duration <= 30) {
                    previewMinutes = duration;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Both texts take the final minute count, so the banner and the end overlay always agree
        // with the timer.
        previewDurationText.setText(getString(R.string.audition_des_bottom, previewMinutes));
        previewEndDesText.setText(getString(R.string.audition_des_middle, previewMinutes));
        // 获取课程开播时间戳
        long startTime = DateUtil.formatLong(liveDetail.getBeginTime());
        // 获取当前的时间戳
        long currentTime = AssistSession.getInstance().getServerTime();
        // 获取直播允许结束时间（毫秒）
        long endTime = startTime + previewMinutes * 60 * 1000;
        // The preview window starts at the scheduled start time, not at the user's join. With 10
        // minutes and a join 3 minutes after the start, endTime minus currentTime is 420,000 ms,
        // so 420 s remain. A join 12 minutes in gives a negative value: the bottom banner stays
        // hidden and countdownSeconds keeps its previous value.
        long residueTime = (endTime - currentTime) / 1000;
        if (residueTime > 0) {
            countdownSeconds = residueTime;
            auditionBottom.setVisibility(View.VISIBLE);
        }
        countDownTimer = new MyCountDownTimer();
        // countdownSeconds is in seconds and the timer takes milliseconds, hence the factor of
        // 1000.
        countDownTimer.setMillisInFuture(countdownSeconds * 1000);
        //设置倒计时模式
        countDownTimer.setTimeMode(0);
        countDownTimer.setiCountDownTimeListener(new OnMessageListener() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onCancel() {
                // Runs when the countdown finishes. The timer is paused before the screen switches
                // to the ended-preview state.
                Log.d(logTag, "计时结束");
                countDownTimer.pauseTimer();
                onPreviewEnd();
            }
        });
        // 倒计时开始
        countDownTimer.startTimer();
    }

    /**
     * Switches to the ended-preview state: the purchase overlay covers the player, chat input
     * disappears and the speaker is closed. onResume checks auditionMiddle's visibility so the
     * speaker stays closed afterwards, and onClick and toggleControlBars also respect that
     * overlay.
     */
    private void onPreviewEnd() {
        auditionBottom.setVisibility(View.GONE);
        auditionMiddle.setVisibility(View.VISIBLE);
        auditionMiddle.setBackgroundResource(R.color.black_87);
        chatInputLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        if (null != rtSimple.getRtSdk()) {
            rtSimple.getRtSdk().audioCloseSpeaker(null);
        }
    }

    /**
     * Called after a successful join. A grant needs no action. On denial, the guide dialog appears
     * only when shouldRationale() is false; otherwise the denial is silent.
     */
    private void requestAudioPermission() {
        SoulPermission.getInstance().checkAndRequestPermission(
                Manifest.permission.RECORD_AUDIO, new CheckRequestPermissionListener() {
                    @Override
                    public void onPermissionOk(Permission permission) {

                    }

                    @Override
                    public void onPermissionDenied(Permission permission) {
                        String permissionGuideText = AppContextHolder.getFormattedString(
                                R.string.permision_notify_modle,
                                AppContextHolder.getString(R.string.need_mac_permission));
                        if (!permission.shouldRationale()) {
                            PermissionRefuseHandler.showNotifyDialog(
                                    LiveVideoActivity.this.getSupportFragmentManager(), permissionGuideText);
                        }
                    }
                });
    }

    private void initRtSimple() {
        // Anonymous RtSimpleImpl subclass that routes room events into this activity. UI work
        // inside these callbacks is wrapped in runOnUiThread or showMessage.
        rtSimple = new RtSimpleImpl() {
            @Override
            public Context onGetContext() {
                return LiveVideoActivity.this.getBaseContext();
            }

            @Override
            public void onAudioMicOpened() {
                // Mic events are ignored until checkRecordEnable has found recording usable.
                if (!micEnabled) {
                    return;
                }
                LiveVideoActivity.this.onInvitedToSpeak();
            }

            @Override
            public void onAudioMicClosed() {
                if (!micEnabled) {
                    return;
                }
                LiveVideoActivity.this.showMessage(LiveVideoActivity.this.getString(R.string.speaking_over));
                LiveVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LiveVideoActivity.this.removeFloatWindow();
                    }
                });
            }

            @Override
            public void onRoomJoin(final int code, UserInfo info, boolean flag) {
                super.onRoomJoin(code, info, flag);
                joinedUser = info;
                LiveVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = "";
                        // Codes 0, -1 and 2 to 5 have messages. Any other code leaves errorMsg
                        // empty, so showMessage shows nothing, but the code is still reported and
                        // the room is left. For example, code 6 is reported as "LIVE_6" with an
                        // empty message and followed by leave(false).
                        switch (code) {
                            case 0:
                                joined = true;
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_ok);
                                // The emoji button is wired only here, so the emoji panel cannot
                                // open before the user is in the room.
                                expressionButton.setOnClickListener(LiveVideoActivity.this);
                                /**
                                 * 播放试听倒计时
                                 */
                                if (isPreview) {
                                    LiveVideoActivity.this.startPreviewCountdown();
                                }
                                LiveVideoActivity.this.requestAudioPermission();
                                break;
                            case -1:
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_error_get_param);
                                break;
                            case 2:
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_error_locked);
                                break;
                            case 3:
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_error_host);
                                break;
                            case 4:
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_error_license);
                                break;
                            case 5:
                                errorMsg = LiveVideoActivity.this.getResources().getString(R.string.jr_error_codec);
                                break;
                        }
                        if (0 != code) {
                            LiveVideoActivity.this.showMessage(errorMsg);
                            ErrorReporter.reportError("LIVE_" + code, errorMsg, liveDetail.toString());
                            leave(false);
                        } else if (LiveVideoActivity.this.isFinishing()) {
                            leave(false);
                        }
                    }
                });

            }

            @Override
            protected void onRelease(final int code) {
                LiveVideoActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // The join sign is no longer valid once the room is released.
                        joinToken = null;
                        switch (code) {
                            case 1:
                                // Code 1 also drops the mic overlay, since the user is no longer
                                // in the room to speak.
                                LiveVideoActivity.this.removeFloatWindow();
                                LiveVideoActivity.this.showMessage(LiveVideoActivity.this.getString(R.string.kicked_out_live));
                                break;
                            case 2:
                                LiveVideoActivity.this.showMessage(LiveVideoActivity.this.getString(R.string.live_time_out));
                                break;
                            case 3:
                                LiveVideoActivity.this.showMessage(LiveVideoActivity.this.getString(R.string.live_is_closed));
                                break;
                            default:
                                break;
                        }
                        // If the activity is already finishing, joinedUser is left as is and
                        // finish is not called again.
                        if (LiveVideoActivity.this.isFinishing()) {
                            return;
                        }
                        joinedUser = null;
                        LiveVideoActivity.this.finish();
                    }
                });

            }

            @Override
            protected void onVideoStart() {

            }

            @Override
            protected void onVideoEnd() {

            }

            @Override
            public void onRoomReconnecting() {
                super.onRoomReconnecting();
                String errorMsg = LiveVideoActivity.this.getResources().getString(R.string.room_reconnect);
                LiveVideoActivity.this.showMessage(errorMsg);
                // Reconnects are only toasted and reported, tagged with roomKey; the session state
                // is not changed.
                MobclickAgent.reportError(AppContextHolder.getContext(), "rtSdkError：onRoomReconnecting:" + errorMsg + "_" + roomKey);
            }

            @Override
            public void onJoin(boolean joined) {

            }

        };
        // Video starts off, matching videoView being GONE in initViews. toggleTeacherVideo calls
        // displayVideo to turn it on.
        rtSimple.unDisplayVideo();
    }

    /**
     * Reached from onAudioMicOpened. It toasts the invitation, adds a system chat line naming the
     * user, refreshes the list through message 0 and then schedules the overlay on docView.
     */
    private void onInvitedToSpeak() {
        showMessage(getString(R.string.invite_speaking));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 插入系统聊天消息：xxx开启语音
                 */
                LiveChatMessage chatMessage = new LiveChatMessage();
                // voice_invited is formatted with the user's nickname; the sender is the
                // system_msg string and the host flag is false, so it shows as a non-host line.
                chatMessage.setRichText(String.format(getString(R.string.voice_invited), nickName));
                chatMessage.setSender(getString(R.string.system_msg));
                chatMessage.setHost(false);
                chatMessage.setTime(Calendar.getInstance().getTimeInMillis());
                ChatMessageManager.getInstance().addMessage(chatMessage);
                uiHandler.sendEmptyMessage(0);
                //悬浮窗功能
                if(!isFinishing() && docView!=null){
                    // The floating window is shown 3 s after the invitation. On Android M and
                    // later, a guide dialog is raised instead when the app cannot draw overlays.
                    docView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(LiveVideoActivity.this!=null&&!LiveVideoActivity.this.isFinishing()){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if(!Settings.canDrawOverlays(LiveVideoActivity.this)) {
                                        String permissionGuideText = AppContextHolder.getFormattedString(
                                                R.string.permision_notify_modle,
                                                AppContextHolder.getString(R.string.float_window_permission));
                                        PermissionRefuseHandler.showNotifyDialog(LiveVideoActivity.this,
                                                LiveVideoActivity.this.getSupportFragmentManager(), permissionGuideText);
                                        return;
                                    }
                                }
                                showFloatWindow();
                            }
                        }
                    },3000);
                }
            }
        });
    }

    /**
     * 悬浮窗
     */
    private void showFloatWindow() {
        // Uses the application context's WindowManager, so removeFloatWindow must remove through
        // this same stored instance. On API 26 and later, apps must use TYPE_APPLICATION_OVERLAY
        // for such windows; earlier releases get TYPE_SYSTEM_ALERT.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        floatParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the overlay never takes keyboard input away from the activity
        // underneath.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.gravity = Gravity.TOP | Gravity.LEFT;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int temp = 0;
        // The vertical start position depends on orientation: 210dp from the top in portrait, 56dp
        // (50 + 6) in landscape.
        if (Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation) {
            temp = MixedUtils.dpToPx(this, 210);
        } else {
            temp = MixedUtils.dpToPx(this, 50 + 6);
        }
        if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            // The overlay starts near the right edge: on a 1080-pixel-wide display, x is 1080
            // minus the pixel size of 70dp. If the metrics report zero size, it falls back to the
            // top-left corner.
            floatParams.x = metrics.widthPixels - DensityUtil.dpToPx(AppContextHolder.getContext(), 70);//设置窗口初始停靠位置
            floatParams.y = temp;
        } else {
            floatParams.x = 0;
            floatParams.y = 0;
        }
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatWindow = new FloatMicView(this, floatParams);
        windowManager.addView(floatWindow, floatParams);
    }

    private void removeFloatWindow() {
        // The guard makes repeat calls a no-op, since onAudioMicClosed, onRelease and onDestroy
        // all call this.
        if (windowManager != null && floatWindow != null) {
            windowManager.removeViewImmediate(floatWindow);
            windowManager = null;
            floatWindow = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops sensor callbacks while the screen is not visible. updateOrientationLayout enables
        // them again in portrait.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Result codes: 0 no network, 1 detail request failed, 2 room error, 3 loading. States 0 and 1
     * hide the chat and show the retry layout, whose click calls loadLiveDetail again. State 2
     * shows the no-video image and message instead. The spinner is hidden first, so only state 3
     * leaves it visible.
     */
    private void showLoadState(int resultId) {
        loadingBar.setVisibility(View.GONE);
        if (resultId == 0) {
            chatList.setVisibility(View.GONE);
            noChatImage.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
            networkFailImage.setImageResource(R.drawable.icon_network_connet_fail);
            loadFailText.setText(getString(R.string.no_network));
            loadFailRetryText.setText(getString(R.string.click_screen_agin));
            chatLayout.setVisibility(View.GONE);
        } else if (1 == resultId) {
            chatList.setVisibility(View.GONE);
            noChatImage.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
            networkFailImage.setImageResource(R.drawable.icon_load_fail);
            loadFailText.setText(getString(R.string.data_load_fail));
            loadFailRetryText.setText(getString(R.string.click_screen_agin));
            chatLayout.setVisibility(View.GONE);
        } else if (2 == resultId) {
            chatList.setVisibility(View.GONE);
            videoConnectFailText.setVisibility(View.VISIBLE);
            noChatImage.setVisibility(View.VISIBLE);
            noChatImage.setImageResource(R.drawable.ic_no_video_resource);
            chatLayout.setVisibility(View.GONE);
        } else if (3 == resultId) {
            chatList.setVisibility(View.VISIBLE);
            noChatImage.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取直播视频资源信息
     */
    private void loadLiveDetail() {
        // An offline start goes straight to state 0 without sending the request.
        if (!CommonUtils.isNetworkConnected(this)) {
            String errorMsg = getString(R.string.network_connet_fail);
            showMessage(errorMsg);
            showLoadState(0);
            return;
        }
        showLoadState(3);
        // The request is anonymous unless the cached profile has a nickname. Without one, the
        // nickname comes from the server response in onSuccess.
        boolean isAnonymous = true;
        personalInfo = PersonalInfoCache.getPersonalInfo();
        if (null != personalInfo && !TextUtils.isEmpty(personalInfo.getNickName())) {
            nickName = personalInfo.getNickName();
            isAnonymous = false;
        }
        executeRequest(
                new LiveCourseDetailQuery(liveVideoId, isAnonymous),
                new RequestCallback<LiveCourseDetail>() {
                    @Override
                    public void onSuccess(LiveCourseDetail data) {
                        // A null body is ignored, so the loading state set above stays on screen.
                        if (null != data) {
                            liveDetail = data;
                            showLivePlanDialog(data);
                            String liveUrl = data.getLiveUrl();
                            if (!TextUtils.isEmpty(liveUrl)) {
                                // The room coordinates come from the live URL. For a URL with host
                                // h and query roomid=R&vcode=V, liveDomain is h, roomId is R and
                                // roomPwd is V. An empty URL skips initGensee, so no room is
                                // joined.
                                liveDomain = Uri.parse(liveUrl).getHost();
                                roomId = Uri.parse(liveUrl).getQueryParameter("roomid");
                                roomPwd = Uri.parse(liveUrl).getQueryParameter("vcode");
                                if (TextUtils.isEmpty(nickName)) {
                                    nickName = data.getNickName();
                                }
                                initGensee();
                            }
                        }
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        showMessage(error.getMessage());
                        showLoadState(1);
                    }
                });
    }

    private void showLivePlanDialog(final LiveCourseDetail detail) {
        if (null == detail) {
            return;
        }
        // The schedule dialog is shown only before the start time; once the live has begun,
        // nothing is shown.
        if (isLiveStarted(detail)) {
            return;
        }
        DialogHelper.show(
                this.getSupportFragmentManager(),
                new DialogHelper.DialogBuilder<DialogFragment>() {
                    @Override
                    public DialogFragment build() {
                        String beginTime = TimeUtil.parseDate(DateUtil.format(detail.getBeginTime()), "HH:mm");
                        String beginDate = TimeUtil.parseDate(DateUtil.format(detail.getBeginTime()), "MM月dd日");
                        String weekDay = TimeUtil.getWeek(DateUtil.formatLong(detail.getBeginTime()));
                        // The end time is the begin time plus the duration in minutes. For
                        // example, a 19:00 start with duration 90 shows 20:30.
                        String endTime = TimeUtil.longConvertString(DateUtil.formatLong(detail.getBeginTime()) + detail.getDuration() * 60 * 1000, "HH:mm");
                        String liveInfo = new StringBuffer().append(beginDate).
                                append(" (").append(weekDay).append(") ").
                                append(String.format(getString(R.string.live_info), beginTime, endTime)).toString();
                        noticeDialog = CommenNotifyDialog.newInstance(
                                ThemeManager.getThemeResourceId(R.attr.ic_live_tip_land),
                                AppContextHolder.getString(R.string.live_plan), liveInfo, "");
                        return noticeDialog;
                    }
                }, "");
    }

    /**
     * 判断直播是否已开始
     */
    private boolean isLiveStarted(LiveCourseDetail liveCourseDetail) {
        // Uses server time, not the device clock. A begin time equal to now still counts as not
        // started.
        long nowTime = AssistSession.getInstance().getServerTime();
        long beginTime = DateUtil.formatLong(liveCourseDetail.getBeginTime());
        return nowTime - beginTime > 0;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //Audio获得audio focus，挂断或者短音频播放停顿时，后台音乐可恢复播放
        BackgroundAudioManager.muteAudioFocus(this, true);
        // View binding happens after rtSimple is created but before any listener is attached in
        // initListeners.
        ActivityTracker.track(this);
        menuButton = (ImageView) findViewById(R.id.iv_video_menu);//视频播放下载资源
        docView = (CustomGsDocView) findViewById(R.id.docView);//课件
        liveVideoLayout = (RelativeLayout) findViewById(R.id.rl_live_video);
        titleBar = (RelativeLayout) findViewById(R.id.rl_live_video_title_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_live_video_bottom_bar);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        chatList = (ListView) findViewById(R.id.lv_chat);
        chatLayout = (LinearLayout) findViewById(R.id.ll_chat_layout);
        sendText = (TextView) findViewById(R.id.tv_send);
        chatEditText = (ChatEditText) findViewById(R.id.et_chat_text);
        chatInputLayout = (RelativeLayout) findViewById(R.id.rl_chat_input);
        chatEditText.setEnabled(true);
        expressionButton = (ImageView) findViewById(R.id.iv_send_expression);
        expressionGrid = (GridView) findViewById(R.id.chat_grid_view);
        shadowView = findViewById(R.id.view_shadow);
        backButton = (ImageView) findViewById(R.id.btn_back);
        headerTitle = (TextView) findViewById(R.id.tv_header_title);
        loadingBar = (ProgressBar) findViewById(R.id.iv_loading);
        noChatImage = (ImageView) findViewById(R.id.iv_no_chat_data);
        networkFailLayout = (RelativeLayout) findViewById(R.id.rl_network_connet_fail);
        videoConnectFailText = (TextView) findViewById(R.id.tv_video_connect_fail);
        loadFailText = (TextView) findViewById(R.id.tv_load_fail);
        loadFailRetryText = (TextView) findViewById(R.id.tv_load_fail_retry);
        networkFailImage = (ImageView) findViewById(R.id.iv_network_connet_fail);

        changeLayout = (RelativeLayout) findViewById(R.id.rl_change);//切换布局
        videoView = new GSVideoView(this);//视频
        docViewContainer = (RelativeLayout) findViewById(R.id.rl_docView_container);
        hiddenTeacherVideo = (ImageView) findViewById(R.id.iv_hidden_teacher_video);//隐藏老师视频
        fullScreenHidden = (ImageView) findViewById(R.id.iv_full_screen_hidden);
        playerArrow = (ImageView) findViewById(R.id.iv_player_arrow);
        controllerSmall = (RelativeLayout) findViewById(R.id.rl_controller_small);
        gsContainer = (RelativeLayout) findViewById(R.id.rl_gs_container);

        auditionMiddle = (RelativeLayout) findViewById(R.id.rl_audition_middle);//试听布局
        auditionBottom = (RelativeLayout) findViewById(R.id.rl_audition_bottom);
        previewDurationText = (TextView) findViewById(R.id.tv_preview_duration);
        previewEndDesText = (TextView) findViewById(R.id.tv_preview_end_des);
        promptlyOpenButton = (Button) findViewById(R.id.btn_promptly_open);
        openCourseButton = (Button) findViewById(R.id.btn_open_course);

        // Hidden until the user turns the teacher video on with toggleTeacherVideo.
        videoView.setVisibility(View.GONE);

        // Must exist before updateOrientationLayout, which enables or disables it.
        orientationListener = new AutoRotateListener(this);

        updateOrientationLayout();

        docView.showFillView();
        chatAdapter = new ChatRecordAdapter(this);
        chatList.setAdapter(chatAdapter);

        loadingBar.setVisibility(View.VISIBLE);
        // First auto-hide of the control bars, four seconds after the screen opens.
        uiHandler.sendEmptyMessageDelayed(100, 4 * 1000);
        loadFailText.setTextColor(getResources().getColor(R.color.gray_38));
        loadFailRetryText.setTextColor(getResources().getColor(R.color.gray_16));
        noChatImage.setVisibility(View.GONE);
        // Places the doc view and the video into their containers for the first time and sets
        // docInMainContainer to true.
        switchLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null rtSimple means onBaseCreate returned early, so the whole live setup is built here
        // instead.
        if (null == rtSimple) {
            initLive();
        }
        // While the mic state is unknown it is checked again on every resume. Once enabled, an
        // overlay that onPause hid is shown again.
        if (!micEnabled) {
            checkRecordEnable();
        } else {
            if (floatWindow != null && floatWindow.getVisibility() == View.GONE) {
                floatWindow.setVisibility(View.VISIBLE);
            }
        }
        //更新直播视频布局
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation && liveVideoLayout != null) {
            // Keeps a 16:9 player in portrait from the first value of getScreenDimention. For
            // example, 1080 gives 1080 * 9 / 16 = 607 pixels after integer division.
            ViewGroup.LayoutParams params = liveVideoLayout.getLayoutParams();
            params.height = MixedUtils.getScreenDimention(this)[0] * 9 / 16;
            liveVideoLayout.setLayoutParams(params);
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation && fullScreenHidden != null) {
            fullScreenHidden.setVisibility(View.VISIBLE);
        }
        //开启扬声器
        if (null != rtSimple.getRtSdk() && auditionMiddle.getVisibility() != View.VISIBLE) {
            // The speaker is reopened on every resume, pairing with onPause closing it, except
            // once the preview has ended.
            rtSimple.getRtSdk().audioOpenSpeaker(null);
        }
    }

    private void checkRecordEnable() {
        // getRecordEnable runs off the main thread. If it throws, micEnabled keeps its value and
        // the check repeats on the next resume while it is still false.
        new Thread() {
            @Override
            public void run() {
                try {
                    micEnabled = AudioRecordUtils.getRecordEnable();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The overlay is hidden rather than removed while the activity is in the background;
        // onResume shows it again.
        if (floatWindow != null && floatWindow.getVisibility() == View.VISIBLE) {
            floatWindow.setVisibility(View.GONE);
        }
        if (null != rtSimple.getRtSdk()) {
            rtSimple.getRtSdk().audioCloseSpeaker(null);
        }
    }

    /**
     * 直播事件监听
     */
    private void initListeners() {
        // Of the doc callbacks, only onDocPageReady does anything; the others are empty.
        rtSimple.getRtSdk().setDocCallback(new IDocCallBack() {
            @Override
            public void onDocRemoveAnno(int docId, int pageId, long annoId) {

            }

            @Override
            public void onDocRename(int docId, String name) {

            }

            @Override
            public void onDocGotoPage(int docId, int pageId, int step) {

            }

            @Override
            public void onDocPageSize(int width, int height) {

            }

            @Override
            public void onDocOpened(PduDoc doc) {

            }

            @Override
            public void onDocJoinConfirm(boolean ok) {

            }

            @Override
            public void onDocGotoAnimation(int docId, int pageId, int step) {

            }

            @Override
            public void onDocClosed(int docId) {

            }

            @Override
            public void onDocSavedOnServer(int docId, boolean ok, boolean all) {

            }

            @Override
            public void onDocUploadStatus(int docId, int status) {

            }

            @Override
            public void onDocReceiveAnno(int docId, int pageId, AbsAnno anno) {

            }

            @Override
            public void onPageChanged(int docId, int pageId, int width, int height) {

            }

            @Override
            public void onDocPageReady(int id, PduPage page, byte[] data) {
                // The flag is set at once; showing the doc view and dropping the spinner go
                // through runOnUiThread.
                docPageReady = true;
                LiveVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (View.GONE == docView.getVisibility()) {
                            docView.setVisibility(View.VISIBLE);
                        }
                        loadingBar.setVisibility(View.GONE);
                    }
                });

            }
        });
        docView.setOnDocViewClickedListener(new OnDocViewEventListener() {

            @Override
            public boolean onSingleClicked(IGSDocView view) {
                // A single tap on the courseware shows or hides the control bars, the same as
                // tapping the player area.
                toggleControlBars();
                return true;
            }

            @Override
            public boolean onEndHDirection(IGSDocView view, int flag, int position) {
                return false;
            }

            @Override
            public boolean onDoubleClicked(IGSDocView view) {
                // A double tap alternates the display: show mode 1 switches to the adapt view, any
                // other mode to the fill view.
                if (view.getShowMode() != 1) {
                    view.showFillView();
                } else {
                    view.showAdaptView();
                }
                return true;
            }
        });

        chatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button appears only while the input has text. A text of spaces still
                // shows it, and the send handler rejects it.
                if (TextUtils.isEmpty(s.toString())) {
                    sendText.setVisibility(View.GONE);
                } else {
                    sendText.setVisibility(View.VISIBLE);
                    sendText.setEnabled(true);
                }
            }
        });
        // All these views share onClick, which dispatches on the view id.
        fullScreenButton.setOnClickListener(this);
        sendText.setOnClickListener(this);
        chatEditText.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        liveVideoLayout.setOnClickListener(this);
        networkFailLayout.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        hiddenTeacherVideo.setOnClickListener(this);
        fullScreenHidden.setOnClickListener(this);
        promptlyOpenButton.setOnClickListener(this);
        openCourseButton.setOnClickListener(this);
    }

    /**
     * 设置直播服务
     */
    private void initGensee() {
        // The room nickname gets a trial suffix in preview mode; the nickName field itself is
        // unchanged.
        String nickname = nickName;
        if (isPreview) {
            nickname += "(试)";
        }
        // For example, host h and room R give "domain=h_roomId=R".
        roomKey = "domain=" + liveDomain + "_roomId=" + roomId;
        headerTitle.setText(liveVideoTitle);

        RtComp comp = new RtComp(this, this);
        InitParam param = new InitParam();
        param.setDomain(liveDomain);
        param.setNumber(roomId);
        // The account id is offset by 1,000,000,000 before it becomes the room user id. For
        // example, user 42 joins as 1000000042.
        param.setUserId(AssistModule.INSTANCE.getUserState().getUserId() + 1000 * 1000 * 1000);
        param.setNickName(nickname);
        param.setJoinPwd(roomPwd);
        param.setServiceType(serviceType);
        param.setK(liveDetail.getkValues());

        // Results return to this activity's RtComp.Callback methods, onInited and onErr.
        comp.initWithGensee(param);
    }

    @Override
    public void onInited(String sign) {
        // Joining follows init: the sign is stored and used straight away, with an empty first
        // argument.
        joinToken = sign;
        rtSimple.joinWithParam("", joinToken);
    }

    @Override
    public void onErr(int errCode) {
        String errorMsg = "";
        // Known init errors map to fixed strings. Any other code is put into the error_code
        // format; for example, -105 gives that string with -105. The message is only reported,
        // never toasted.
        switch (errCode) {
            case -104:
                errorMsg = getResources().getString(R.string.error_un_net);
                break;
            case 0:
                errorMsg = getResources().getString(R.string.error_number_un_exist);
                break;
            case -100:
                errorMsg = getResources().getString(R.string.error_domain);
                break;
            case -106:
                errorMsg = getResources().getString(R.string.error_service);
                break;
            case -107:
                errorMsg = getResources().getString(R.string.error_param);
                break;
            case 4:
                errorMsg = getResources().getString(R.string.error_token);
                break;
            case -101:
                errorMsg = getResources().getString(R.string.error_time_out);
                break;
            default:
                errorMsg = String.format(getResources().getString(R.string.error_code), errCode);
                break;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error state 2 replaces the chat area with the no-video image and message.
                showLoadState(2);
            }
        });
        ErrorReporter.reportError("LIVE_" + errCode, errorMsg, liveDetail.toString());
    }

    @Override
    public void onChatJoinConfirm(boolean ok) {
        Log.d(logTag, "onChatJoinConfirm");
    }

    @Override
    public void onChatCensor(long userId, String msgId) {

    }

    @Override
    public void onChatMessage(ChatMsg msg) {
        // Incoming chat of either kind takes the same path as public chat.
        onChatWithPublic(msg);
    }

    @Override
    public void onChatWithPublic(ChatMsg chatMsg) {
        // Turns a room message into a LiveChatMessage stamped with the local clock, appends it to
        // the shared manager and posts message 0 so the list refreshes on the main thread. onClick
        // also calls this to echo the user's own sent message.
        LiveChatMessage chatMessage = new LiveChatMessage();
        chatMessage.setContent(chatMsg.getContent());
        chatMessage.setRichText(chatMsg.getRichText());
        chatMessage.setSender(chatMsg.getSender());
        chatMessage.setHost(RoleType.isHost(chatMsg.getSenderRole()));
        chatMessage.setTime(Calendar.getInstance().getTimeInMillis());
        ChatMessageManager.getInstance().addMessage(chatMessage);

        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onChatWithPerson(ChatMsg msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is paused so its end callback cannot run onPreviewEnd on a destroyed screen.
        if (null != countDownTimer) {
            countDownTimer.pauseTimer();
        }
        removeFloatWindow();
        // The manager is shared, so it is cleared here to start the next live session with an
        // empty list.
        ChatMessageManager.getInstance().clear();
        if (docPageReady && lessonResource != null && courseInfo != null) {
            keepVideoProgress();
        }
    }

    /**
     * 上传课程的播放进度
     */
    private void keepVideoProgress() {
        // courseId and mainId are parsed with Long.valueOf, which throws NumberFormatException for
        // non-numeric text. The 0L and 1 arguments are fixed values sent on every upload.
        StudyProgressHelper.INSTANCE.updateStudyProgress(
                Long.valueOf(courseInfo.getCourseId()),
                lessonResource.getResourceType(),
                Long.valueOf(lessonResource.getMainId()),
                lessonResource.getTitle(),
                0L, 1, lessonResource.getResourceId());
    }

    @Override
    public void onChatEnable(boolean enable) {
        // Read when the next message is sent, so a change takes effect from then on.
        chatEnabled = enable;
    }

    @Override
    public void onChatcensor(String type, String id) {

    }

    @Override
    public void onBackPressed() {
        // Back first returns to portrait and only exits from portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时按返回
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitLive();
        }
    }

    private void leaveRoom() {
        // Leaves the room without finishing the activity. Within this class, finish() is reached
        // from onRelease, or through super.onBackPressed when no room was joined.
        rtSimple.leave(false);
    }

    /**
     * 显示提示信息
     */
    private void showMessage(final String message) {
        // Empty messages are dropped. Posting to the UI thread lets room callbacks on other
        // threads call this directly.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes arrive here instead of restarting the activity, so the layout is
        // adjusted in place.
        updateOrientationLayout();
    }

    private void updateOrientationLayout() {
        // Portrait restores the 16:9 player and the chat, and re-enables AutoRotateListener so the
        // sensor can take over again once the device is upright.
        if (!isLandscape()) {
            orientationListener.enable();
            fullScreenHidden.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = liveVideoLayout.getLayoutParams();
            params.height = MixedUtils.getScreenDimention(this)[0] * 9 / 16;
            liveVideoLayout.setLayoutParams(params);
            chatLayout.setVisibility(View.VISIBLE);
            fullScreenButton.setVisibility(View.VISIBLE);
            hiddenTeacherVideo.setVisibility(View.VISIBLE);
            // If either bar is up, both are shown again with a fresh four-second timer; if both
            // were hidden, they stay hidden.
            if (bottomBar.getVisibility() == View.VISIBLE || titleBar.getVisibility() == View.VISIBLE) {
                uiHandler.removeMessages(100);
                titleBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessageDelayed(100, 4 * 1000);
            }
        } else {
            // Landscape locks the orientation so the sensor cannot flip back to portrait by
            // itself. Portrait returns only through the back key or the full-screen button;
            // AutoRotateListener then hands control back to the sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationListener.disable();
            fullScreenHidden.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = liveVideoLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            liveVideoLayout.setLayoutParams(params);
            chatLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            fullScreenButton.setVisibility(View.GONE);
            hiddenTeacherVideo.setVisibility(View.GONE);
            fullScreenHidden.setVisibility(View.VISIBLE);
            if (titleBar.getVisibility() == View.VISIBLE) {
                uiHandler.removeMessages(100);
                uiHandler.sendEmptyMessageDelayed(100, 4 * 1000);
            }
        }
    }

    private boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The full-screen button requests the opposite fixed orientation; the layout follows in
        // onConfigurationChanged.
        if (R.id.iv_full_screen == vId) {
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (R.id.tv_send == vId) {
            // Input made only of spaces counts as empty and only shows the chat_null_tip toast.
            if (TextUtils.isEmpty(chatEditText.getText().toString().trim())) {
                String errorMsg = getResources().getString(R.string.chat_null_tip);
                showMessage(errorMsg);
                return;
            }
            String content = chatEditText.getChatText().trim();
            String txt = chatEditText.getRichText();
            // With chat disabled for this user, the message appears only in the local list and
            // nothing is sent.
            if (!chatEnabled) {
                LiveChatMessage chatMessage = new LiveChatMessage();
                chatMessage.setContent(content);
                chatMessage.setRichText(txt);
                chatMessage.setSender(nickName);
                chatMessage.setHost(false);
                chatMessage.setTime(Calendar.getInstance().getTimeInMillis());
                ChatMessageManager.getInstance().addMessage(chatMessage);
                uiHandler.sendEmptyMessage(0);
            } else {
                // Each outgoing message gets a random UUID. It goes to the room with this activity
                // as the task callback, whose onTaskRet refreshes the list, and is echoed locally
                // at once.
                String chatId = UUID.randomUUID().toString();
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setId(chatId);
                chatMsg.setChatMsgType(0);
                chatMsg.setContent(content);
                chatMsg.setRichText(txt);
                chatMsg.setSenderId(AssistModule.INSTANCE.getUserState().getUserId());
                chatMsg.setSender(nickName);
                rtSimple.getRtSdk().chatWithPublic(chatMsg, this);
                onChatWithPublic(chatMsg);
            }
            // After a send, the input is cleared and the keyboard, emoji grid and shadow are
            // closed.
            chatEditText.setText("");
            hideInputPanel();
        } else if (R.id.iv_send_expression == vId) {
            toggleExpressionPanel();
        } else if (R.id.et_chat_text == vId) {
            // Before a successful join, tapping the input closes the keyboard again and explains
            // that the room is not joined yet.
            if (joined) {
                chatEditText.setCursorVisible(true);
                expressionGrid.setVisibility(View.GONE);
                expressionButton.setImageResource(R.drawable.send_expression_bg);
                shadowView.setVisibility(View.VISIBLE);
            } else {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String txt = getString(R.string.on_join_room);
                showMessage(txt);
            }
        } else if (R.id.view_shadow == vId) {
            hideInputPanel();
        } else if (R.id.btn_back == vId) {
            onBackPressed();
        } else if (R.id.iv_video_menu == vId) {
            //下载资源
            DialogHelper.show(this.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    // Opens the resource menu for the current live resource and course.
                    return ResourceMenuDialogFragment.newInstance(null, resource, courseInfo, false);
                }
            }, "ResourceMenuDialogFragment");
        } else if (R.id.rl_live_video == vId) {
            toggleControlBars();
        } else if (R.id.rl_network_connet_fail == vId || R.id.rl_load_fail == vId) {
            // 直播加载失败，重新加载
            loadLiveDetail();
        } else if (R.id.rl_change == vId) {
            // Swapping video and courseware is blocked while the ended-preview overlay is shown.
            if (auditionMiddle.getVisibility() != View.VISIBLE) {
                switchLayout();
            }
        } else if (R.id.iv_hidden_teacher_video == vId || R.id.iv_full_screen_hidden == vId) {
            toggleTeacherVideo();
        } else if (R.id.btn_promptly_open == vId || R.id.btn_open_course == vId) {
            // The lesson's catalog id is passed as the id to buy.
            openAuditionCourse(lessonResource.getCatalogId());
        }
    }

    public void openAuditionCourse(long currentBuyId) {
        // The click is recorded in analytics before the purchase page opens.
        MobclickAgent.onEvent(this, "AUDITION_OPEN_COURSE_CLICK");
        CloudAtlas.endPage("AUDITION_OPEN_COURSE_CLICK");
        // The course's own CourseInfo comes from the restored platform course's extra map; the
        // field of the same name is reached as this.courseInfo.
        CourseInfo courseInfo = (CourseInfo) this.courseInfo.getExData().get(CourseInfo.TAG);
        Chapter chapter = LessonStorage.queryChapter(courseInfo.getCourseId());
        CoursePayInfo coursePayInfo = new CoursePayInfo();
        coursePayInfo.setPriceStrategy(courseInfo.getPriceStrategy());
        coursePayInfo.setType(courseInfo.getType());
        coursePayInfo.setBuyChapterIds(courseInfo.getBuyChapterIds());
        coursePayInfo.setCourseId(courseInfo.getCourseId());
        // Only the fee-collecting chapters from the stored chapter list are offered for purchase.
        coursePayInfo.setChapters(chapter.getFeeCollectChapterList());
        coursePayInfo.setCourseTitle(this.courseInfo.getTitle());
        coursePayInfo.setProductType(courseInfo.getProductType());
        // The first cover image, when the course has one, is used as the course picture on the
        // purchase page.
        if (courseInfo.getCovers() != null && !courseInfo.getCovers().isEmpty()) {
            coursePayInfo.setCourseUrl(courseInfo.getCovers().get(0).getUrl());
        }
        // With no price strategy, hasPackage keeps CoursePayInfo's default.
        if (courseInfo.getPriceStrategy() != null) {
            coursePayInfo.setHasPackage(courseInfo.getPriceStrategy().isHasPackage());
        }
        //前往立即购买的共享资源id
        coursePayInfo.setCurrentBuyId(currentBuyId);
        Intent courseBuyIntent = new Intent(AppContextHolder.getContext(),
                CourseBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("COURSE_PAY_INFO", coursePayInfo);
        //试听入口标识
        bundle.putBoolean("IS_OPEN_AUDITION_COURSE", true);
        // The extras carry the pay info and a flag marking entry from the preview screen.
        courseBuyIntent.putExtras(bundle);

        //从课程购买页返回，直播默认关闭
        startActivityForResult(courseBuyIntent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with 1001. A purchase page returning
        // 1001 refreshes course progress, announces the opened resource and closes the live
        // screen.
        if (resultCode == 1001) {
            //更新课程的学习进度
            EventBus2.post("UPDATE_COURSE_PROGRESS");
            EventBus2.post("LIVING_RECOURSE_OPENED", resource);

            exitLive();
        }
    }

    private void toggleTeacherVideo() {
        // Toggles the teacher video and swaps the matching icons and player background.
        if (View.VISIBLE == videoView.getVisibility()) {
            rtSimple.unDisplayVideo();
            hiddenTeacherVideo.setImageResource(R.drawable.selector_player_video_close);
            fullScreenHidden.setImageResource(R.drawable.selector_player_video_close);
            videoView.setVisibility(View.GONE);
            liveVideoLayout.setBackgroundResource(R.drawable.video_close_bg);
            // When the video is hidden, the swap button stays only if the small container does not
            // hold the video, so the courseware can still be brought back to the main area; with
            // the hidden video in the small slot there is nothing to swap to.
            if (null == controllerSmall.getChildAt(0) || !(controllerSmall.getChildAt(0) instanceof GSVideoView)) {
                changeLayout.setVisibility(View.VISIBLE);
            } else {
                changeLayout.setVisibility(View.GONE);
            }
        } else {
            rtSimple.displayVideo();
            hiddenTeacherVideo.setImageResource(R.drawable.selector_player_video_open);
            fullScreenHidden.setImageResource(R.drawable.selector_player_video_open);
            videoView.setVisibility(View.VISIBLE);
            liveVideoLayout.setBackgroundResource(R.drawable.video_bg);
            changeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换布局
     */
    private void switchLayout() {
        // Both containers are emptied first because a view that still has a parent cannot be added
        // to another.
        controllerSmall.removeAllViews();
        docView.showFillView();
        docViewContainer.removeAllViews();
        // Video goes to the main area and the doc to the small one. The small view gets
        // media-overlay z-order so its surface draws above the full-size one.
        if (docInMainContainer) {//播放视频
            docViewContainer.addView(videoView);
            controllerSmall.addView(docView);
            videoView.setZOrderOnTop(false);
            docView.setZOrderMediaOverlay(true);
        } else {
            // With the video off, moving the doc to the main area leaves nothing useful to swap
            // to, so the swap button is hidden.
            if (View.GONE == videoView.getVisibility()) {
                changeLayout.setVisibility(View.GONE);
            }
            docViewContainer.addView(docView);
            controllerSmall.addView(videoView);
            docView.setZOrderOnTop(false);
            videoView.setZOrderMediaOverlay(true);
        }
        // Recorded after the swap, so the flag always describes the current placement.
        docInMainContainer = !docInMainContainer;
    }

    /**
     * 关闭表情布局
     */
    private void hideInputPanel() {
        chatEditText.setCursorVisible(false);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        expressionButton.setImageResource(R.drawable.send_expression_bg);
        expressionGrid.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
    }

    /**
     * Also runs when a CLOSE_LIVE_VIDEO event is posted on the event bus. While the mic overlay
     * exists, the user must confirm first; otherwise the room is left at once.
     */
    @ReceiveEvents(name = "CLOSE_LIVE_VIDEO")
    private void exitLive() {
        if (null != floatWindow) {
            // The overlay is hidden while the dialog is up; the DIALOG_DISMISS handler shows it
            // again.
            floatWindow.setVisibility(View.GONE);
            DialogHelper.show(this.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    final CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                            getString(R.string.reminder),
                            getString(R.string.are_you_sure_over_speading),
                            getString(R.string.cancel), getString(R.string.mack_sure));
                    dialog.setCallback(new CommonDialogFragment.ButtonCallback() {
                        @Override
                        public void onLeftBtnCallBack() {
                            dialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onRightBtnCallBack() {
                            // Confirming without ever joining a room just performs the activity's
                            // default back behaviour.
                            if (null == joinedUser) {
                                LiveVideoActivity.super.onBackPressed();
                                return;
                            }
                            LiveVideoActivity.this.leaveRoom();
                        }
                    });
                    return dialog;
                }
            }, "CommonDialogFragment");
        } else {
            if (null == joinedUser) {
                LiveVideoActivity.super.onBackPressed();
                return;
            }
            LiveVideoActivity.this.leaveRoom();
        }
    }

    /**
     * 弹框消失后，小悬浮窗口重新显示
     */
    @ReceiveEvents(name = "DIALOG_DISMISS")
    private void dialogDismiss() {
        // Runs on the DIALOG_DISMISS event and restores the overlay hidden by exitLive.
        if (null != floatWindow) {
            floatWindow.setVisibility(View.VISIBLE);
        }
    }

    private void toggleExpressionPanel() {
        // The shadow is shown in both branches, so a tap outside closes the panel through
        // hideInputPanel.
        shadowView.setVisibility(View.VISIBLE);
        if (View.GONE == expressionGrid.getVisibility()) {
            expressionGrid.setVisibility(View.VISIBLE);
            expressionButton.setImageResource(R.drawable.keboard_bg);
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 2);
            }
            // The emoji adapter is created once, on first opening, and reused after that.
            if (null == emojiAdapter) {
                emojiAdapter = new ExpressionAdapter(expressionGrid.getContext(), this);
                expressionGrid.setAdapter(emojiAdapter);
            }
            emojiAdapter.notifyDataSetChanged();
        } else if (View.VISIBLE == expressionGrid.getVisibility()) {
            // Closing the grid brings the soft keyboard back, so the user returns to typing.
            expressionGrid.setVisibility(View.GONE);
            expressionButton.setImageResource(R.drawable.send_expression_bg);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onTaskRet(boolean success, int code, String errMsg) {
        // The list is refreshed whatever the send result, so the echoed message appears even if
        // the send failed.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onExpressionClick(String key, Drawable drawable) {
        // The emoji key is inserted at the cursor, and the input later gives it back in
        // getRichText.
        chatEditText.insertAvatar(key, 0);
    }

    private void toggleControlBars() {
        // Shows or hides both bars, with layout-specific buttons, on taps on the player or the
        // courseware.
        if (View.GONE == titleBar.getVisibility()) {
            titleBar.setVisibility(View.VISIBLE);
            // After the preview has ended, only the title bar comes back and no auto-hide timer is
            // queued.
            if (auditionMiddle.getVisibility() == View.VISIBLE) {
                return;
            }
            bottomBar.setVisibility(View.VISIBLE);
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                // 竖屏
                fullScreenButton.setVisibility(View.VISIBLE);
                hiddenTeacherVideo.setVisibility(View.VISIBLE);
                fullScreenHidden.setVisibility(View.GONE);
            } else {// 横屏
                fullScreenButton.setVisibility(View.GONE);
                hiddenTeacherVideo.setVisibility(View.GONE);
                fullScreenHidden.setVisibility(View.VISIBLE);
            }
            // Unlike updateOrientationLayout, any pending hide message is not removed first.
            uiHandler.sendEmptyMessageDelayed(100, 4 * 1000);
        } else {
            uiHandler.removeMessages(100);
            titleBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMute(boolean mute) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPublish(boolean publish) {

    }

    @Override
    public void onReconnection() {

    }

    @Override
    public void onRoomMute(boolean mute) {

    }

    @Override
    public void onStuPriChat(boolean enable) {

    }

    /**
     * Enabled only in portrait by updateOrientationLayout. It frees a locked orientation once the
     * device is held upright again.
     */
    public class AutoRotateListener extends OrientationEventListener {
        public AutoRotateListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.i("rotation", "orientation:" + orientation);
            // A device lying flat reports no angle, so nothing is decided.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return; //手机平放时，检测不到有效的角度
            }
            //只检测竖屏角度的改变
            if (orientation > 340 || orientation < 20) { //设置竖屏
                // Near upright (above 340 or below 20 degrees) the listener disables itself and
                // hands orientation back to the sensor. For example, 350 frees the lock and 90 is
                // ignored.
                if (orientationListener != null) {
                    orientationListener.disable();
                    //设置为ActivityInfo.SCREEN_ORIENTATION_SENSOR，横竖屏根据物理感应进行切换
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    return;
                }
            }
        }
    }
}
