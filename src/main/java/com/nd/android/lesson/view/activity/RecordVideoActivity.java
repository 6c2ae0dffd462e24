/*
 * Plays a recorded lesson through the VOD SDK. The slide document and the teacher video share a
 * main area and a small window, chat and chapter lists sit in a pager, and swipes seek or change
 * volume and brightness. It also enforces an audition time limit and saves study progress. Startup
 * reads the course and resource from the intent extras, then either plays a local record file or
 * fetches the course detail, whose record URL feeds VodSite; VodSite's onVodObject then creates
 * the VODPlayer. Most player callbacks become messages that PlayerHandler turns into seek bar,
 * time label, playState and chapter updates, and EventBus2 named events link the screen to the
 * chat, chapter and dialog fragments in both directions. The resume point is kept in milliseconds
 * in TotalCache under playKey, and exitLive reports progress, releases the player and closes the
 * screen.
 */
package com.nd.android.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.gensee.common.ServiceType;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PageInfo;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.GSOLPlayer;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.pdu.IGSDocView;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodSite;
import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.android.bk.qa.view.list.QuestionListFragment;
import com.nd.android.lesson.R;
import com.nd.android.lesson.action.ChapterQuery;
import com.nd.android.lesson.action.LiveCourseDetailQuery;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.ChapterInfo;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.support.ErrorReporter;
import com.nd.android.lesson.view.adapter.FragmentListAdapter;
import com.nd.android.lesson.view.fragment.CourseCommunicationFragment;
import com.nd.android.lesson.view.fragment.DocChapterListFragment;
import com.nd.android.lesson.live.ActivityTracker;
import com.nd.android.lesson.view.fragment.NextResourceDialogFragment;
import com.nd.android.lesson.view.fragment.ResourceMenuDialogFragment;
import com.nd.android.lesson.view.plugin.NextResourceHelper;
import com.nd.android.lesson.view.plugin.StudyProgressHelper;
import com.nd.android.lesson.view.widget.CustomGsDocView;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.cache.TotalCache;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.BackgroundAudioManager;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.StoreUtil;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.nd.hy.android.video.core.system.Brightness;
import com.nd.hy.android.video.core.system.SystemVolumeController;
import com.nd.hy.android.video.format.DurationSpanBuilder;
import com.nd.hy.android.video.plugins.network.core.NetworkChangeMonitor;
import com.nd.hy.android.video.plugins.network.core.NetworkType;
import com.nd.hy.android.video.plugins.network.core.OnNetworkChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录播界面
 * 
 */
public class RecordVideoActivity extends SingleActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        OnDocViewEventListener,
        GSOLPlayer.OnOLPlayListener,
        VodSite.OnVodListener,
        OnNetworkChangeListener {

    private String TAG = RecordVideoActivity.class.getSimpleName();
    // 点播对象
    private VodSite vodSite = new VodSite(RecordVideoActivity.this);
    // 点播播放器
    private VODPlayer player;

    /**
     * Document view the player draws slides into; switchVideoView moves it between
     * gs_view_controller and gs_view_controller_small.
     */
    private CustomGsDocView docView;
    /**
     * Teacher video view; initViews parks it hidden in rl_gs_container until the first NOTIFY
     * makes switchVideoView move it into one of the two controllers.
     */
    private GSVideoView videoView;

    /**
     * Main display container; after each swap it holds either docView or videoView.
     */
    private RelativeLayout gs_view_controller;
    /**
     * Small window container holding whichever view is not in gs_view_controller; several methods
     * test its first child to learn which view is currently small.
     */
    private RelativeLayout gs_view_controller_small;
    private ProgressBar iv_loading;
    private ImageView btn_back;
    private ImageView iv_full_screen, iv_video_menu;
    private ImageView iv_video_play_status;
    /**
     * Its max and progress are in milliseconds: the NOTIFY handler sets the max from the
     * millisecond duration, and seek swipes write target seconds multiplied by 1000 into it.
     */
    private SeekBar seekBar;

    private TextView tv_play_time;
    private RelativeLayout rl_video_display_area, rl_live_video_title_bar, rl_live_video_bottom_bar; // 控制整个显示区
    private RelativeLayout rl_gs_container;
    private RelativeLayout rl_view_small;
    private TextView tv_header_title;
    private ImageView iv_hidden_teacher_video; // 是否隐藏视频图标

    // fullscreen
    private TextView tv_video_play_time, tv_video_total_time;

    private View view_bottom_shadow;

    private LinearLayout ll_study_complete, ll_study_next;

    private TextView tv_rate; // 播放速度按钮
    private PersonalInfo personalInfo;
    private String nickName; // 昵称

    private ServiceType serviceType = ServiceType.ST_TRAINING;
    private String domain;// 点播域名
    private String vodNumber;// 点播ID,区分点播场次
    private String vodPassword;// 观看密码
    private String vodId;// 点播对象id
    /**
     * The NOTIFY handler first stores the millisecond duration from onInit here, then divides it
     * by 1000, so everywhere else it is whole seconds; for example 605400 ms becomes 605.
     */
    private int durationSeconds; // 播放总时长
    /**
     * Last reported position in whole seconds, derived in the POSITION/SEEK handler; the end test,
     * onStop, onResume and exitLive all compare it with durationSeconds - 2.
     */
    private int positionSeconds; // 播放进度
    /**
     * Target in seconds computed by seekByDelta during a horizontal swipe and clamped to
     * 0..durationSeconds; it stays -1 until the first swipe.
     */
    private int seekTargetPosition = -1; // 快进目标位置
    /**
     * Remind setting loaded in initViews; showMobileNetworkTip skips the mobile data prompt when
     * its isAllowSeeVideo is true.
     */
    private SettingInfo settingInfo;

    /**
     * Enabled in portrait and disabled in landscape by updateOrientationLayout; onStop disables it
     * and sets it to null, and the next orientation update creates a new one.
     */
    private RotationListener orientationListener;

    /**
     * Set to 1 and 0 by the pause and resume messages, to 2 by the end of playback and back to 0
     * by videoReplay; the play button's click handler branches on it.
     */
    private int playState = 0; // Player State 播放器状态 0-playing 1-pausing 2-end
    /**
     * True when the lesson resource has not been bought. It limits playback to the preview length,
     * hides the menu and study buttons and the chapter arrows, and is cleared by unlockAudition
     * after a purchase.
     */
    private boolean auditionMode;

    /**
     * Read from the LOCAL_PATH_VOD_ID extra; initViews appends record.xml to it before handing it
     * to playVod, so it must end with a path separator.
     */
    private String localVodPath; // 本地文件路径，有则播放本地文件，无则重新获取点播信息

    private String resourceId; // 资源id

    private int resourceType; // 资源类型

    /**
     * Taken from the lesson resource or from MAIN_ID in the download task's JSON, and passed on in
     * the study progress report.
     */
    private long mainId;

    private long durationMs; // 毫秒

    private long currentPoint; // 断点位置

    /**
     * Restored under IS_HOT_RES. When true, the progress report uses position 0, exitLive stores a
     * resume point of 0, the menu's buy option is enabled and the next button is not shown.
     */
    @Restore("IS_HOT_RES")
    private boolean isHot;

    /**
     * Restored under IS_OFF_LINE, the same key playDownloadedResource puts into the bundle; it
     * selects the downloaded file path for the next resource and is passed to
     * InitParam.setDownload.
     */
    @Restore("IS_OFF_LINE")
    boolean isOffLine;

    /**
     * When true, initChapterPager shows the question tab and adds the question list as the third
     * page.
     */
    @Restore("QUESTION_ENABLE")
    private boolean isQuestionAble;

    /**
     * Becomes true at the end of the NOTIFY handler; before that, updatePlayerProgress only stores
     * the requested position for NOTIFY to seek to. videoReplay resets it to false.
     */
    private boolean playbackStarted;
    /**
     * While true, POSITION messages leave the seek bar alone so the drag is not overwritten; only
     * a SEEK message or videoReplay sets it back to false.
     */
    private boolean seeking = false; // 用户正在拖动进度条
    /**
     * Set when playing a local record file; showMobileNetworkTip never prompts then.
     */
    private boolean localPlayback; // 是否离线播放
    private int finishedFlag; // 完成标识. 0:未完成. 1:完成.
    /**
     * Volume and its maximum captured by showVolumeBar when a volume swipe starts; changeVolume
     * offsets from these rather than from the live volume.
     */
    private int startVolume; // 起始声音
    private int maxVolumeAtStart; // 起始最大音量

    /**
     * Key of the form userId_courseId_resourceId under which TotalCache keeps the resume position
     * in milliseconds.
     */
    private String playKey;
    private long vodStartTime;

    /**
     * Touch state for onTouchEvent: the start point, the summed horizontal and vertical distances,
     * and the screen size sampled on the first move; screenWidth 0 means no gesture is in
     * progress.
     */
    private int touchStartX, touchStartY, horizontalDelta, verticalDelta, screenWidth, screenHeight;

    /**
     * Message codes for PlayerHandler. Each SDK callback posts one of them, and obj carries a
     * millisecond position, a page value, a level or an error code depending on the code.
     */
    private static final int NOTIFY = 1, STOP = 2, POSITION = 3, VIDEOSIZE = 4, PAGESIZE = 5, SEEK = 6,
            AUDIOLEVEL = 7, ERROR = 8, CLOSE_CACHE_DIALOG = 9, OPEN_CACHE_DIALOG = 10,
            NOTIFY_CHAT_UPDATE = 11, SHOW_AUDITION_POP = 12;

    /**
     * The swipe mode is chosen on the first qualifying move and stays until ACTION_UP resets it to
     * NONE, so one gesture cannot switch from seeking to volume or brightness halfway.
     */
    private static final int GESTURE_MODE_NONE = 0;
    private static final int GESTURE_MODE_SEEK = 1;
    private static final int GESTURE_MODE_VOLUME = 2;
    private static final int GESTURE_MODE_BRIGHTNESS = 3;
    private int gestureMode = GESTURE_MODE_NONE;

    /**
     * Delayed message that hides the title and bottom bars 4 s after they are shown;
     * toggleControls posts it when showing the bars and removes it when hiding them.
     */
    private static final int HIDE_CONTROLLER = 100;
    /**
     * Created in initViews before playback starts, because every player callback that updates
     * views posts to it.
     */
    private PlayerHandler playerHandler;
    private SystemVolumeController systemVolumeHelper;

    /**
     * Seek preview popup shown during a horizontal swipe; while it is visible, toggleControls does
     * not hide the bars.
     */
    private LinearLayout l_cache_seek_time;

    private RelativeLayout l_volume;
    private ProgressBar progress_volume;

    private RelativeLayout l_brightness;
    private ProgressBar bar_brightness;
    /**
     * Brightness when the vertical swipe began; changeBrightness offsets from it.
     */
    private int startBrightness;

    private TextView tv_cache_seek_time;

    /**
     * switchVideoView flips this after every swap, so true means the document is currently in the
     * main area and the video in the small window.
     */
    private boolean viewsSwapped;

    // 文档章节列表与聊天列表
    private List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
    /**
     * Chat messages received since playback started or since the last seek or replay; the whole
     * list is posted to the chat fragment on each change. The chapters list above is rebuilt from
     * scratch by every onDocInfo call.
     */
    private List<ChatMsg> chats = new ArrayList<ChatMsg>();

    // 试听
    public int previewSeconds = 15; // 试听时长，单位分钟
    /**
     * While true, onTouchEvent consumes every event, taps on the small window and on the small
     * document do nothing, and toggleControls keeps the bottom bar hidden.
     */
    private boolean fullTouchLocked; // 试听结束后锁定操作
    /**
     * Index into chapters of the page being shown; set by PAGESIZE matches and by the arrow
     * buttons, -1 until the first match.
     */
    private int currentChapterIndex = -1; // 当前章节索引

    private RelativeLayout rl_control_area;

    private RadioGroup rg_switch_tab;
    private ViewPager vp_record;

    /**
     * 控制左箭头 fullscreen mode左箭头
     */
    private ImageView iv_last_section;

    /**
     * Paired with iv_last_section; updateChapterArrows decides which of the two is visible.
     */
    private ImageView iv_next_section;

    // audition
    private RelativeLayout rl_audition_middle, rl_audition_bottom;

    private TextView tv_preview_duration, tv_preview_end_des;

    private Button btn_promptly_open, btn_open_course;

    private PlatformCourseInfo platformCourseInfo;

    private PlatformResource platformResource;

    /**
     * Starts the platform player for downloaded resources that this activity does not play itself.
     */
    private PlayerLauncher platformPlayer;

    /**
     * Static, so it is shared by every instance of this activity. It is set when the course detail
     * request succeeds, supplies the k values to initVodSite and is attached to error reports.
     */
    private static LiveCourseDetail liveCourseDetail;
    /**
     * Last type seen by onChange; it starts null, so the first mobile report also triggers the
     * prompt.
     */
    private NetworkType networkType;

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every view registered in bindListeners sends its taps here.
        int id = v.getId();
        if (R.id.rl_view_small == id) {
            // After the audition ends, taps on the small window no longer swap the views.
            if (!fullTouchLocked) {
                switchVideoView();
            }
        } else if (R.id.btn_back == id) {
            // In landscape the back arrow only returns to portrait; the screen closes only when
            // back is pressed in portrait.
            if (isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            onBackPressed();
        } else if (R.id.iv_full_screen == id) {
            if (isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (R.id.iv_video_menu == id) {
            // The dialog is built lazily by DialogHelper under a fixed tag; its buy entry follows
            // isHot.
            DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    ResourceMenuDialogFragment dialog = ResourceMenuDialogFragment.newInstance(null, platformResource, platformCourseInfo, isOffLine);
                    dialog.setBuyEnabled(isHot);
                    return dialog;
                }
            }, "ResourceMenuDialogFragment");

        } else if (R.id.rl_video_display_area == id) {
            toggleControls();
        } else if (R.id.iv_video_play_status == id) {
            // The player's pause callback then sends CLOSE_CACHE_DIALOG, which sets playState to 1
            // and swaps the icon; the click itself changes neither.
            if (playState == 0) {
                player.pause();
            } else if (playState == 1) {
                // On mobile data showMobileNetworkTip pauses and asks first, returning true; in
                // that case resuming is left to the dialog's continue button.
                if (showMobileNetworkTip() == false) {
                    player.resume();
                }
            } else if (playState == 2) { // replay
                videoReplay();
            }
        } else if (R.id.iv_hidden_teacher_video == id) {
            toggleVideoDisplay();
        } else if (R.id.rl_network_connet_fail == id) { // 网络失败重新获取
            getRecordVideoParam();
        } else if (R.id.ll_study_complete == id) { // 学习进度完成
            // Marking the lesson complete updates the buttons at once and reports progress; with
            // finishedFlag 1 the report sends the finished state whatever the position.
            finishedFlag = 1;
            updateStudyButtons();
            saveStudyProgress();
        } else if (R.id.ll_study_next == id) { // 下一节
            jumpNextLessonResource();
        } else if (R.id.tv_rate == id) { // 倍速
            changePlaybackSpeed();
        } else if (R.id.iv_last_section == id || R.id.iv_next_section == id) {
            if (R.id.iv_last_section == id) {
                // Step the index and clamp it to 0..size-1; for example, with 5 chapters, pressing
                // next at index 4 stays at 4. updateChapterArrows shows the arrows only when there
                // is more than one chapter.
                currentChapterIndex--;
            } else {
                currentChapterIndex++;
            }
            if (currentChapterIndex < 0) {
                currentChapterIndex = 0;
            } else if (currentChapterIndex > chapters.size() - 1) {
                currentChapterIndex = chapters.size() - 1;
            }
            // The fragment highlights the chapter, then the player seeks to that chapter's page
            // timestamp, which updatePlayerProgress treats as milliseconds.
            EventBus2.post("UPDATE_SELECTION_CHAPTER", Integer.valueOf(currentChapterIndex));
            updatePlayerProgress(chapters.get(currentChapterIndex).getPageTimeStamp());
        } else if (R.id.btn_promptly_open == id || R.id.btn_open_course == id) {
            // The purchase uses the catalog id of the current lesson resource; openCourse starts
            // the buy screen for result 1001.
            openCourse(((LessonResource) platformResource.getExData().get(LessonResource.TAG, LessonResource.class)).getCatalogId());
        }
    }

    /**
     * Cycles the speed by the button's current label: 1x goes to 1.2x with SPEED_125, 1.2x goes to
     * 1.5x with SPEED_150, and 1.5x goes back to 1x with SPEED_NORMAL. Any other label leaves the
     * speed and the text unchanged.
     */
    private void changePlaybackSpeed() {
        // Before onVodObject has created the player, the button does nothing.
        if (player == null) {
            return;
        }

        String rate = (String) tv_rate.getText();
        if (rate.equals("1x")) {
            player.setSpeed(PlaySpeed.SPEED_125, null);
            rate = "1.2x";
        } else if (rate.equals("1.2x")) {
            player.setSpeed(PlaySpeed.SPEED_150, null);
            rate = "1.5x";
        } else if (rate.equals("1.5x")) {
            player.setSpeed(PlaySpeed.SPEED_NORMAL, null);
            rate = "1x";
        }
        tv_rate.setText(rate);
    }

    private boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    // 隐藏显示老师视频
    private void toggleVideoDisplay() {
        // Hiding the teacher video swaps the icon and shows the video-closed background in the
        // display area; showing it restores the normal background and the small window.
        if (videoView.getVisibility() == View.VISIBLE) {
            iv_hidden_teacher_video.setImageResource(R.drawable.selector_player_video_close);
            // 隐藏老师视频,显示白板
            videoView.setVisibility(View.GONE);
            rl_video_display_area.setBackgroundResource(R.drawable.video_close_bg);

            // 隐藏/显示老师视频窗口
            if (gs_view_controller_small.getChildAt(0) != null && gs_view_controller_small.getChildAt(0) instanceof GSVideoView) {
                rl_view_small.setVisibility(View.GONE);
            } else {
                rl_view_small.setVisibility(View.VISIBLE);
            }
        } else {
            iv_hidden_teacher_video.setImageResource(R.drawable.selector_player_video_open);
            // 显示老师视频
            videoView.setVisibility(View.VISIBLE);
            rl_video_display_area.setBackgroundResource(R.drawable.video_bg);
            rl_view_small.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the same vod from the beginning at normal speed; it also runs on the VIDEO_REPLAY
     * event. It clears playbackStarted and saves 0 to TotalCache, so the coming NOTIFY starts from
     * the beginning unless a later save replaces that point.
     */
    @ReceiveEvents(name = "VIDEO_REPLAY")
    private void videoReplay() {
        player.setSpeed(PlaySpeed.SPEED_NORMAL, null);
        tv_rate.setText("1x");

        playbackStarted = false;
        playState = 0;
        seeking = false;
        // Calling play again with the stored vodId leads to another onInit and therefore another
        // NOTIFY.
        player.play(vodId, this, "", false);
        // 清空上次的观看进度
        TotalCache.saveTotal(playKey, Integer.valueOf(0));
        // 切换视图
        viewsSwapped = !viewsSwapped;
        // viewsSwapped was flipped just above, so the switchVideoView call in the coming NOTIFY
        // reproduces the current arrangement instead of swapping it. The chat list is emptied
        // because playback restarts.
        chats.clear();
        notifyChatUpdate();
    }

    /**
     * Moves to the next resource of the course; it also runs on the VIDEO_NEXT_RESOURCE event.
     * Offline it looks up the next downloaded platform resource and takes its lesson data; online
     * it looks up only the next lesson resource, so nextPlatformResource stays null.
     */
    @ReceiveEvents(name = "VIDEO_NEXT_RESOURCE")
    private void jumpNextLessonResource() {

        PlatformResource nextPlatformResource = null;
        LessonResource lessonResource = null;
        if (isOffLine) {
            nextPlatformResource = NextResourceHelper.getNextPlatformResource(platformResource,
                    Long.valueOf(platformCourseInfo.getCourseId()));
            if (nextPlatformResource == null) {
                showToast(getString(R.string.res_not_download));
                return;
            }
            lessonResource = (LessonResource) nextPlatformResource.getExData().get(LessonResource.TAG);
        } else {
            lessonResource = NextResourceHelper.getNextLessonResource(platformResource);
            if (lessonResource == null) {
                return;
            }
        }

        if (lessonResource != null) {
            final LessonResource nextLessonResource = lessonResource;
            final PlatformResource finalPlatformResource = nextPlatformResource;
            // Bought resources go on to the network checks; unbought ones get a dialog that either
            // opens the course purchase or reopens the resource menu.
            if (lessonResource.isHasBuy()) {
                // 离线课程与无网状态下判断是否已下载
                if (!CommonUtils.isNetworkConnected(this)) {
                    // Without a network only a completed download can be played. Online lookups
                    // have no platform resource, so the task stays null and the check fails.
                    DownloadTask task = null;
                    if (finalPlatformResource != null) {
                        task = CourseDownloadHelper.findTask(finalPlatformResource.getType(), finalPlatformResource.getResourceId());
                    }

                    if ((task == null) || !task.isCompleted()) {
                        ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.no_net_and_no_res));
                        DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                            @Override
                            public DialogFragment build() {
                                return ResourceMenuDialogFragment.newInstance(null, platformResource, platformCourseInfo, isOffLine);
                            }
                        }, "ResourceMenuDialogFragment");
                        return;
                    }
                }

                // checkNetworkBeforePlay returns true only when playback may start now. When it
                // shows the mobile data dialog or plays a download itself it returns false, and
                // this method does nothing more.
                if (checkNetworkBeforePlay(getSupportFragmentManager(), finalPlatformResource, nextLessonResource)) {
                    // Clearing the consent flag makes the next player ask again before using
                    // mobile data.
                    AssistFlags.isLogEnabled = false;
                    if (isOffLine) {

                        playDownloadedResource(nextLessonResource);
                    } else {
                        // The sticky event hands the next lesson to its subscriber, then exitLive
                        // saves progress and closes this screen.
                        EventBus2.postSticky("EVENT_ON_OPEN_RESOURCE", lessonResource);
                        exitLive();
                    }
                }
            } else {
                final CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                        AppContextHolder.getString(R.string.reminder),
                        AppContextHolder.getString(R.string.next_resource_is_not_buy),
                        AppContextHolder.getString(R.string.cancel),
                        AppContextHolder.getString(R.string.open_now));
                dialog.setCallback(new com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment.ButtonCallback() {
                    @Override
                    public void onRightBtnCallBack() {
                        long courseId = nextLessonResource.getCatalogId();
                        NextResourceHelper.startCourseBuy(RecordVideoActivity.this, courseId);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnCallBack() {
                        dialog.dismiss();

                        DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                            @Override
                            public DialogFragment build() {
                                return ResourceMenuDialogFragment.newInstance(null, platformResource, platformCourseInfo, isOffLine);
                            }
                        }, "ResourceMenuDialogFragment");
                    }
                });
                dialog.show(getSupportFragmentManager(), "CommonDialogFragment");
            }
        }
    }

    /**
     * Opens a downloaded lesson. It checks that the task is complete and that every file still
     * exists, then either relaunches this activity on the local record or hands the task to
     * PlayerLauncher, and finally closes this screen.
     */
    private void playDownloadedResource(LessonResource nextLessonResource) {
        DownloadTask task = CourseDownloadHelper.findTask(nextLessonResource.convertType(), nextLessonResource.getResourceId() + "");
        //文件是否都存在
        if (task != null && task.getStatus() != null && task.getStatus() == DownloadStatus.STATUS_COMPLETED) {
            List<DownloadResource> list = task.getResources();

            if (list == null) {
                showToast(getString(R.string.resource_removed));
                return;
            }

            // Any missing file stops the method here; the task is switched to wifi only before the
            // user is told the resource was removed.
            for (DownloadResource resource : list) {
                if (!StoreUtil.fileIsExists(resource.getLocalPath())) {
                    DownloadManager.getInstance().setTaskWifiOnly(task.getTaskId(), true);
                    showToast(getString(R.string.resource_removed));
                    return;
                }
            }
            DownloadResource currentResource = list.get(0);
            // The first resource's extra data marks record downloads that this activity plays
            // itself from the local path.
            boolean downloadGensee = !TextUtils.isEmpty(currentResource.getExtraData()) && currentResource.getExtraData().equals("gensee_record");
            if (downloadGensee) {
                //播放本地文件
                try {
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    // The repository's extra data is a JSON object that holds the course info and
                    // the resource as JSON strings; the download helper's object mapper reads them
                    // back to build the intent extras.
                    JSONObject jsonObject = new JSONObject(currentResource.getRepository().getExtraData());
                    PlatformCourseInfo cloudatlasCourseInfo = CourseDownloadHelper.getObjectMapper().readValue(
                            jsonObject.getString("repoExtraDataPlatformCourseInfo"), PlatformCourseInfo.class);
                    PlatformResource cloudatlasResource = CourseDownloadHelper.getObjectMapper().readValue(
                            jsonObject.getString("repoExtraDataPlatformResource"), PlatformResource.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PLATFORM_COURSE", cloudatlasCourseInfo);
                    bundle.putSerializable("PLATFORM_RESOURCE", cloudatlasResource);
                    bundle.putBoolean("IS_OFF_LINE", isOffLine);
                    bundle.putInt("IS_FINISHED", nextLessonResource.getIsFinished());
                    // The path given here is the directory that initViews later suffixes with
                    // record.xml.
                    bundle.putString("LOCAL_PATH_VOD_ID", list.get(0).getLocalPath());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    // Parse failures are only logged, so no new screen starts, while exitLive
                    // below still closes this one.
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // For other downloads, the finished flag is written into the first repository's
                // JSON extra data and saved before the task is handed to the player.
                try {
                    ResourceRepository resourceRepository = task.getRepositories().get(0);
                    String extraData = resourceRepository.getExtraData();
                    JSONObject jsonObject = new JSONObject(extraData);
                    jsonObject.put("IS_FINISHED", nextLessonResource.getIsFinished());
                    resourceRepository.setExtraData(jsonObject.toString());
                    resourceRepository.save();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                platformPlayer.play(new PlayerLauncher.PlayRequestBuilder()
                        .setDownloadTask(task)
                        .setLaunchActivity(true)
                        .build());
            }

            exitLive();

        } else {
            showToast(getString(R.string.res_not_download));
        }
    }

    /**
     * Decides whether the next resource may open now. Offline it plays the download itself and
     * returns false. A completed download, a connection that is not mobile, or the allow-video
     * setting returns true; otherwise it shows a mobile data dialog and returns false, and the
     * dialog's continue button opens the resource on its own.
     */
    private boolean checkNetworkBeforePlay(FragmentManager fragmentManager, PlatformResource resource,
                                           final LessonResource lessonResource) {
        if (isOffLine) {
            playDownloadedResource(lessonResource);
            return false;
        }
        if (resource != null) {
            DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
            if ((task != null) && task.isCompleted()) {
                return true;
            }
        }

        SettingInfo settingInfo = com.nd.hy.android.hermes.assist.cache.PersonalInfoCache.getRemindSetting();
        if (!CommonUtils.isMobile(AppContextHolder.getContext())
                || settingInfo.isAllowSeeVideo()) {
            return true;
        } else {

            DialogHelper.show(fragmentManager, new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(
                            AppContextHolder.getString(R.string.net_tip),
                            AppContextHolder.getString(R.string.see_video_net_notify_content),
                            AppContextHolder.getString(R.string.cancel),
                            AppContextHolder.getString(R.string.continue_play));
                    commonDialogFragment.setCallback(new com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment.ButtonCallback() {
                        @Override
                        public void onRightBtnCallBack() {
                            // Continue records consent in AssistFlags.isLogEnabled, which
                            // showMobileNetworkTip checks, then opens the resource and closes this
                            // screen.
                            AssistFlags.isLogEnabled = true;
                            EventBus2.postSticky("EVENT_ON_OPEN_RESOURCE", lessonResource);
                            exitLive();
                        }

                        @Override
                        public void onLeftBtnCallBack() {

                        }
                    });
                    return commonDialogFragment;
                }
            }, "DOWNLOAD_DIALOG");
        }

        return false;
    }

    // 播放进度监听
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 在用户拖动滑动条时执行相关动作
        seeking = true;
    }

    /**
     * Releasing the bar seeks to its progress, which is in milliseconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 在用户停止拖动滑动条时执行相关动作
        if (player != null) {
            seekToBarPosition(seekBar);
        }
    }

    private void seekToBarPosition(SeekBar seekBar) {
        int pos = seekBar.getProgress();
        Log.i(TAG, "onStopTrackingTouch pos = " + pos);
        updatePlayerProgress(pos);
    }

    // 初始化
    @Override
    public void onInit(int error, boolean audioOnly, int duration, List<DocInfo> docInfoList) {
        // Player callbacks only post messages, and PlayerHandler does the view work on the thread
        // that created it. The millisecond duration travels in the bundle and the document list in
        // obj.
        Message msg = new Message();
        msg.what = NOTIFY;
        msg.obj = docInfoList;
        Bundle bundle = new Bundle();
        bundle.putInt("DURATION", duration);
        msg.setData(bundle);
        playerHandler.sendMessage(msg);
    }

    // 停止
    @Override
    public void onPlayStop() {
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.STOP, 0));
    }

    // 暂停
    @Override
    public void onPlayPause() {
        // Pause and resume are reported as CLOSE_CACHE_DIALOG and OPEN_CACHE_DIALOG; the handler
        // sets playState to 1 or 0 and swaps the play icon.
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.CLOSE_CACHE_DIALOG, 0));
    }

    // 继续播放
    @Override
    public void onPlayResume() {
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.OPEN_CACHE_DIALOG, 0));
    }

    // 播放进度回调
    @Override
    public void onPosition(int postion) {
        // Positions are in milliseconds. In audition mode, reaching previewSeconds minutes turns
        // the message into SHOW_AUDITION_POP; with the default 15 the limit is 15*60*1000 = 900000
        // ms.
        int message = POSITION;
        if (auditionMode) {
            if (postion >= previewSeconds * 60 * 1000) {
                Log.i(TAG, "试听时间到:" + (postion / 1000) + "s");
                message = SHOW_AUDITION_POP;
            }
        }
        playerHandler.sendMessage(playerHandler.obtainMessage(message,
                postion));
    }

    @Override
    public void onVideoSize(int w, int h, int rotation) {
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.VIDEOSIZE, 0));
    }

    // 翻页回调
    @Override
    public void onPageSize(int page, int pageWidth, int pageHeight) {
        // The page value is forwarded, and the handler matches it against the chapters' page
        // timestamps.
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.PAGESIZE, page));
    }

    // 播放事件
    @Override
    public void onSeek(int postion) {
        Log.i(TAG, "onSeek pos = " + postion);
        // SEEK shares its handler code with POSITION, but it updates the bar even during a drag
        // and also ends the drag state.
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.SEEK, postion));
    }

    // 声音实时增益值
    @Override
    public void onAudioLevel(int level) {
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.AUDIOLEVEL, level));
    }

    // 缓冲 当前视频缓冲状态状态
    @Override
    public void onCaching(final boolean start) {
        // Shows the loading spinner while buffering; the view change is made through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    iv_loading.setVisibility(View.VISIBLE);
                } else {
                    iv_loading.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onLayoutSet(int v, int d) {

    }

    @Override
    public void onVideoStart() {

    }

    // 播放异常
    @Override
    public void onError(int error) {
        // The error code goes to the handler, which maps it to a message, shows it and reports it.
        playerHandler.sendMessage(playerHandler.obtainMessage(
                RecordVideoActivity.ERROR, error));
    }

    @Override
    public void onChat(final List<ChatMsg> newChats) {
        // Null or empty batches are ignored. Other batches are appended inside runOnUiThread, so
        // the list is only changed on the UI thread, and then pushed to the chat fragment.
        if ((newChats != null) && (newChats.size() > 0)) {
            Log.i(TAG, "onChat: " + newChats.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chats.addAll(newChats);
                    notifyChatUpdate();
                }
            });
        }
    }

    @Override
    public void onDocInfo(List<DocInfo> docInfo) { // 获取文档信息
        Log.d(TAG, String.valueOf(docInfo));
        // Rebuilds the chapter list with one entry per document page, carrying the document fields
        // with that page's timestamp and title. The list is cleared even for an empty result, but
        // the update event is posted only when documents arrived.
        chapters.clear();
        if ((docInfo != null) && (docInfo.size() > 0)) {
            for (DocInfo d : docInfo) {
                List<PageInfo> pageInfo = d.getPages();
                if ((pageInfo != null) && (pageInfo.size() > 0)) {
                    for (PageInfo page : pageInfo) {
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.setDocId(d.getDocId());    // 文档id
                        chapterInfo.setDocName(d.getDocName());  // 文档外部名称
                        chapterInfo.setDocPageNum(d.getPageNum());    // 文档页码
                        chapterInfo.setDocType(d.getType());   // 类型
                        chapterInfo.setPageTimeStamp(page.getTimeStamp());  // 时间戳
                        chapterInfo.setPageTitle(page.getTitle());  // 页码标题
                        chapters.add(chapterInfo);
                    }
                }
            }
            // 去除数字标题和重复的章节名称
            playerHandler.removeDuplicateChapters(chapters);
            // 章节更新刷新
            EventBus2.post("UPDATE_DOC_CHAPTER", chapters);
        }
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> msgs) {

    }

    @Override
    public void onChatCensor(String type, String id) {

    }

    // 通知聊天刷新数据
    private void notifyChatUpdate() {
        EventBus2.post("UPDATE_CHAT_LIST", this.chats);
    }

    /**
     * Seeks to a millisecond position; it also runs on the UPDATE_PLAYER_PROGRESS event. Positions
     * within 2 s of the end are pulled back to duration - 2000 ms, so with 600 s, 599500 becomes
     * 598000; once playback has ended, a click there is ignored.
     */
    @ReceiveEvents(name = "UPDATE_PLAYER_PROGRESS")
    private void updatePlayerProgress(int pos) {
        if (player != null) {
            if (pos >= (durationSeconds * 1000 - 2000)) {
                // 播放完成后，点击最后进度无效
                if (2 == playState) {
                    return;
                }
                pos = durationSeconds * 1000 - 2000;
            }
            // 点击进度，首次播放
            if (playState == 0 && !playbackStarted) {
                // Before the first NOTIFY there is nothing to seek yet, so the position is stored
                // and NOTIFY seeks to it.
                TotalCache.saveTotal(playKey, Integer.valueOf(pos));
                return;
            }
            if (2 == playState) {
                // After the end, a seek restarts playback and then stores the target, replacing
                // the 0 that videoReplay just saved, so the next NOTIFY jumps to it.
                videoReplay();
                TotalCache.saveTotal(playKey, Integer.valueOf(pos));
            } else { // 继续播放
                Log.i(TAG, "seekTo position:" + pos);
                player.seekTo(pos);
            }

            // The chat list is emptied on every seek, so messages received before the jump do not
            // stay in the list.
            chats.clear();
            notifyChatUpdate();

        }
    }

    /**
     * A double tap toggles the document's display: any show mode other than 1 switches to the fill
     * view, and mode 1 switches back to the adapt view.
     */
    @Override
    public boolean onDoubleClicked(IGSDocView view) {

        if (view.getShowMode() != 1) {
            docView.showFillView();
        } else {
            docView.showAdaptView();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A single tap on the document first dismisses the guide. If the document is the small view it
     * swaps the views, unless touches are locked after an audition; otherwise it shows or hides
     * the bars.
     */
    @Override
    public boolean onSingleClicked(IGSDocView view) {
        if (guide_layout.getVisibility() == View.VISIBLE) {
            hideGuide();
        } else {
            if (gs_view_controller_small.getChildAt(0) instanceof GSDocViewGx) {
                // 文档视图隐藏顶部部分和底部播放控制
                if (fullTouchLocked) {
                    return true;
                }
                switchVideoView();
            } else { // 显示/隐藏视频区
                toggleControls();
            }

        }
        return true;
    }

    @Override
    public boolean onEndHDirection(IGSDocView view, int flag, int postion) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video;
    }

    /**
     * The screen needs extras with both the platform course and the platform resource; if any of
     * them is missing it finishes at once.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        } else {
            // 增加屏幕常亮状态
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        platformCourseInfo = (PlatformCourseInfo) bundle.getSerializable("PLATFORM_COURSE");

        if (platformCourseInfo == null) {
            finish();
            return;
        }

        platformResource = (PlatformResource) bundle.getSerializable("PLATFORM_RESOURCE");

        if (platformResource == null) {
            finish();
            return;
        }

        localVodPath = bundle.getString("LOCAL_PATH_VOD_ID");
        resourceId = platformResource.getResourceId();
        // The IS_FINISHED extra is only a fallback. If the resource carries lesson data, all the
        // values below come from it, including finishedFlag and audition mode; otherwise some are
        // read from a matching download task, and audition mode stays off.
        finishedFlag = bundle.getInt("IS_FINISHED");

        // 课时信息，无则从下载任务中读取
        if (platformResource.getExData().get(LessonResource.TAG, LessonResource.class) != null) {
            LessonResource curLessonResource = (LessonResource) platformResource.getExData()
                    .get(LessonResource.TAG, LessonResource.class);
            mainId = curLessonResource.getMainId();
            currentPoint = curLessonResource.getCurrentPoint();
            resourceType = curLessonResource.getResourceType();
            finishedFlag = curLessonResource.getIsFinished();
            durationMs = curLessonResource.getDuration();
            auditionMode = !curLessonResource.isHasBuy();

        } else {
            // This path reads MAIN_ID, CURRENT_POINT, RESOURCE_TYPE and DURATION from the JSON
            // extra data of the first repository; a JSON error leaves the values read so far and
            // zero for the rest.
            DownloadTask downloadTask = CourseDownloadHelper.findTask(platformResource.getType(), platformResource.getResourceId());
            if (downloadTask != null && !downloadTask.getRepositories().isEmpty()) {
                ResourceRepository resourceRepository = downloadTask.getRepositories().get(0);
                String extraData = resourceRepository.getExtraData();
                try {
                    JSONObject jsonObject = new JSONObject(extraData);
                    mainId = jsonObject.getLong("MAIN_ID");
                    currentPoint = jsonObject.getLong("CURRENT_POINT");
                    resourceType = jsonObject.getInt("RESOURCE_TYPE");
                    durationMs = jsonObject.getLong("DURATION");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The resume key is per user, course and resource, so the same lesson resumes separately
        // for each user.
        playKey = AssistModule.INSTANCE.getUserState().getUserId() + "_" + platformCourseInfo.getCourseId() + "_" + resourceId;
        initViews();

        // The online preview length is loaded before the labels are filled, so both texts show the
        // same previewSeconds value.
        if (auditionMode) {
            loadPreviewDuration();
            // 试听
            rl_audition_bottom.setVisibility(View.VISIBLE);
            tv_preview_duration.setText(getString(R.string.audition_des_bottom, previewSeconds));
            tv_preview_end_des.setText(getString(R.string.audition_des_middle, previewSeconds));
        }

        if (auditionMode) {
            iv_video_menu.setVisibility(View.GONE);
        }

    }

    // 使用在线参数设置
    private void loadPreviewDuration() {
        // The online parameter previewRecordDuration overrides the preview length only when it
        // parses to a value from 1 to 30; anything else, including a parse error, keeps the
        // current value (15 by default).
        String paramValue = OnlineParamUtils.getParamValueWithParamName("previewRecordDuration");
        // 试听时长取值范围1-30
        if (!TextUtils.isEmpty(paramValue)) {
            try {
                int previewDuration = Integer.valueOf(paramValue.trim());
                if ((1 <= previewDuration) && (previewDuration <= 30)) {
                    previewSeconds = previewDuration;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 初始化视图

    private void initViews() {
        BackgroundAudioManager.muteAudioFocus(this, true);
        ActivityTracker.track(this);

        // Both SDK views are created in code; switchVideoView later places them into the layout
        // containers.
        docView = new CustomGsDocView(this);

        videoView = new GSVideoView(this);

        docView.showAdaptView();
        rl_video_display_area = (RelativeLayout) findViewById(R.id.rl_video_display_area);
        gs_view_controller = (RelativeLayout) findViewById(R.id.rl_controller);
        gs_view_controller_small = (RelativeLayout) findViewById(R.id.rl_controller_small);
        iv_loading = (ProgressBar) findViewById(R.id.iv_loading);

        // 顶部标题栏
        btn_back = (ImageView) findViewById(R.id.btn_back);
        iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        iv_video_menu = (ImageView) findViewById(R.id.iv_video_menu);
        // 底部控制栏
        seekBar = (SeekBar) findViewById(R.id.seekbarpalyviedo);
        iv_video_play_status = (ImageView) findViewById(R.id.iv_video_play_status);
        tv_play_time = (TextView) findViewById(R.id.tv_play_time);
        rl_live_video_title_bar = (RelativeLayout) findViewById(R.id.rl_live_video_title_bar);
        rl_live_video_bottom_bar = (RelativeLayout) findViewById(R.id.rl_live_video_bottom_bar);

        iv_hidden_teacher_video = (ImageView) findViewById(R.id.iv_hidden_teacher_video);

        rl_gs_container = (RelativeLayout) findViewById(R.id.rl_gs_container);

        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        rl_view_small = (RelativeLayout) findViewById(R.id.rl_view_small);

        // FullScreen mode
        tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
        tv_video_total_time = (TextView) findViewById(R.id.tv_video_total_time);
        view_bottom_shadow = findViewById(R.id.view_bottom_shadow);

        ll_study_complete = (LinearLayout) findViewById(R.id.ll_study_complete);
        ll_study_next = (LinearLayout) findViewById(R.id.ll_study_next);
        tv_rate = (TextView) findViewById(R.id.tv_rate);

        guide_layout = (RelativeLayout) findViewById(R.id.rl_video_guide);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);

        l_volume = (RelativeLayout) findViewById(R.id.rl_video_volume);
        l_brightness = (RelativeLayout) findViewById(R.id.rl_video_brigthness);
        progress_volume = (ProgressBar) findViewById(R.id.pb_volume);
        // The volume bar uses the system volume range, and the brightness bar the range Brightness
        // exposes, so progress values map directly.
        systemVolumeHelper = new SystemVolumeController(AppContextHolder.getContext());
        progress_volume.setMax(systemVolumeHelper.getMaxVolume());

        bar_brightness = (ProgressBar) findViewById(R.id.pb_brightness);
        bar_brightness.setMax(Brightness.INSTANCE.getMaxValue());
        // 标题
        tv_header_title.setText(platformResource.getTitle());

        // 滑动快进
        l_cache_seek_time = (LinearLayout) findViewById(R.id.ll_video_seek);

        tv_cache_seek_time = (TextView) findViewById(R.id.tv_time);

        rg_switch_tab = (RadioGroup) findViewById(R.id.rg_switch_tab);
        vp_record = (ViewPager) findViewById(R.id.vp_record);
        //左箭头
        iv_last_section = (ImageView) findViewById(R.id.iv_last_section);
        iv_next_section = (ImageView) findViewById(R.id.iv_next_section);

        //控制器
        rl_control_area = (RelativeLayout) findViewById(R.id.rl_control_area);
        // 试听
        rl_audition_middle = (RelativeLayout) findViewById(R.id.rl_audition_middle);
        rl_audition_bottom = (RelativeLayout) findViewById(R.id.rl_audition_bottom);
        tv_preview_duration = (TextView) findViewById(R.id.tv_preview_duration);
        tv_preview_end_des = (TextView) findViewById(R.id.tv_preview_end_des);
        btn_promptly_open = (Button) findViewById(R.id.btn_promptly_open);
        btn_open_course = (Button) findViewById(R.id.btn_open_course);

        // The pager needs platformCourseInfo and isQuestionAble, both of which are set before
        // initViews runs.
        initChapterPager();

        // 平台服务功能组件
        platformPlayer = new PlayerLauncher(this);

        // Listeners are bound only after every view has been found; the seek bar and play controls
        // start disabled until NOTIFY.
        bindListeners();
        orientationListener = new RotationListener(this);

        // The layout depends on orientation; durationSeconds is still 0 here, so no guide is shown
        // yet.
        updateOrientationLayout();

        // 初始化视频部分
        rl_gs_container.addView(videoView);
        // The video view waits hidden in rl_gs_container; the first NOTIFY moves it into the small
        // window.
        videoView.setVisibility(View.GONE);

        // The handler must exist before playback starts because every player callback posts to it;
        // the first HIDE_CONTROLLER toggles the bars 4 s after start.
        playerHandler = new PlayerHandler(this);
        playerHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);

        settingInfo = com.nd.hy.android.hermes.assist.cache.PersonalInfoCache.getRemindSetting();

        // With no local path the record parameters are fetched from the server; with one, the
        // record.xml file under that directory is played directly.
        if (TextUtils.isEmpty(localVodPath)) {
            getRecordVideoParam();
        } else {
            localPlayback = true;
            localVodPath = localVodPath + "record.xml";
            playVod(localVodPath);
        }

    }

    /**
     * Runs player events on the thread that created it. It holds the activity only weakly, so
     * pending messages do not keep a closed screen alive, and it drops messages once the activity
     * is gone.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<RecordVideoActivity> activityRef;

        public PlayerHandler(RecordVideoActivity activity) {
            activityRef = new WeakReference<RecordVideoActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // 此处可以更新UI
            RecordVideoActivity recordVideoActivity = activityRef.get();
            if (recordVideoActivity != null) {
                switch (msg.what) {
                    // 初始化完成，开始播放
                    case RecordVideoActivity.NOTIFY:
                        // NOTIFY means playback is ready, so the spinner goes and the controls are
                        // enabled.
                        recordVideoActivity.iv_loading.setVisibility(View.GONE);
                        recordVideoActivity.seekBar.setEnabled(true);
                        recordVideoActivity.iv_video_play_status.setEnabled(true);
                        recordVideoActivity.iv_hidden_teacher_video.setEnabled(true);

                        // 播放时长 毫秒
                        recordVideoActivity.durationSeconds = msg.getData().getInt("DURATION");

                        // The bar's range is the millisecond duration, and the next step turns
                        // durationSeconds into seconds; for example 605400 ms gives a max of
                        // 605400 and a duration of 605 s.
                        recordVideoActivity.seekBar.setMax(recordVideoActivity.durationSeconds);
                        // 播放时长
                        recordVideoActivity.durationSeconds = (recordVideoActivity.durationSeconds / 1000);

                        recordVideoActivity.tv_play_time.setText(String.format(recordVideoActivity.getString(R.string.video_play_time), recordVideoActivity.formatTime(0),
                                recordVideoActivity.formatTime(recordVideoActivity.durationSeconds)));
                        recordVideoActivity.iv_video_play_status.setImageResource(R.drawable.bg_video_pause);
                        // 视频和文档的切换
                        recordVideoActivity.switchVideoView();
                        // 本地历史记录存取
                        int lastProgress = TotalCache.getTotal(recordVideoActivity.playKey);
                        if (lastProgress > 0) {// 从不等于0开始
                            // The stored millisecond resume point, from an earlier exit or an
                            // early click, is applied to both the bar and the player.
                            recordVideoActivity.seekBar.setProgress(lastProgress);
                            recordVideoActivity.player.seekTo(lastProgress);
                        }
                        Log.i(recordVideoActivity.TAG, recordVideoActivity.playKey + "_" + lastProgress + "!get");
                        recordVideoActivity.tv_video_total_time.setText("" + recordVideoActivity.formatTime(recordVideoActivity.durationSeconds));

                        // 指引用户
                        recordVideoActivity.showGuideIfNeeded();
                        // From here on, updatePlayerProgress seeks instead of only storing the
                        // position.
                        recordVideoActivity.playbackStarted = true;

                        break;
                    // POSITION is skipped while the user drags the bar; otherwise it falls through
                    // to the SEEK code, since there is no break.
                    case RecordVideoActivity.POSITION:
                        // 拖拽过程，去掉进度显示
                        if (recordVideoActivity.seeking) {
                            break;
                        }
                    case RecordVideoActivity.SEEK:
                        // 拖拽后，广播显示进度，复位拖拽状态
                        recordVideoActivity.seeking = false;
                        // obj is the millisecond position. The bar takes it as is and
                        // positionSeconds becomes whole seconds, so 123456 gives 123.
                        recordVideoActivity.positionSeconds = (int) msg.obj;
                        recordVideoActivity.seekBar.setProgress(recordVideoActivity.positionSeconds);
                        recordVideoActivity.positionSeconds = recordVideoActivity.positionSeconds / 1000;// 转换成秒
                        // 进度大于等于总时间之前的2秒便视为播放结束
                        // 播放完成，保存进度
                        if (recordVideoActivity.positionSeconds >= recordVideoActivity.durationSeconds - 2) {
                            Log.i(recordVideoActivity.TAG, recordVideoActivity.positionSeconds + "-" + recordVideoActivity.durationSeconds);
                            // 播放结束
                            recordVideoActivity.finishedFlag = 1;
                            recordVideoActivity.updateStudyButtons();
                            recordVideoActivity.saveStudyProgress();

                            recordVideoActivity.seekBar.setEnabled(false);

                            recordVideoActivity.showNextResourceDialog();
                            recordVideoActivity.iv_video_play_status.setImageResource(R.drawable.video_replay_selector);
                            recordVideoActivity.playState = 2;

                        } else {
                            // Once the position is away from the end again, a bar that was
                            // disabled at the end is enabled.
                            if (!recordVideoActivity.seekBar.isEnabled()) {
                                recordVideoActivity.seekBar.setEnabled(true);
                            }

                            // 拖拽后，若播放暂停，则恢复播放的图标
                            if ((msg.what == RecordVideoActivity.SEEK)
                                    && (1 == recordVideoActivity.playState)) {
                                recordVideoActivity.iv_video_play_status.setImageResource(R.drawable.bg_video_play);
                                recordVideoActivity.player.pause();
                            }
                        }

                        Log.d(RecordVideoActivity.class.getSimpleName(), "anyposition:" + recordVideoActivity.positionSeconds);
                        // Portrait shows current and total time in tv_play_time; landscape shows
                        // the current time alone in tv_video_play_time beside the total label.
                        recordVideoActivity.tv_play_time.setText(String.format(recordVideoActivity.getString(R.string.video_play_time),
                                recordVideoActivity.formatTime(recordVideoActivity.positionSeconds), recordVideoActivity.formatTime(recordVideoActivity.durationSeconds)));
                        recordVideoActivity.tv_video_play_time.setText("" + recordVideoActivity.formatTime(recordVideoActivity.positionSeconds));
                        break;
                    // 实时文档
                    case RecordVideoActivity.PAGESIZE:
                        // Finds the first chapter whose page timestamp equals the reported value
                        // and selects it in the fragment and in the arrows; if none matches, the
                        // selection is unchanged.
                        int stamp = (int) msg.obj;
                        int size = recordVideoActivity.chapters.size();
                        for (int i = 0; i < size; i++) {
                            if (recordVideoActivity.chapters.get(i).getPageTimeStamp() == stamp) {
                                recordVideoActivity.currentChapterIndex = i;
                                EventBus2.post("UPDATE_SELECTION_CHAPTER", Integer.valueOf(i));
                                recordVideoActivity.updateChapterArrows();
                                break;
                            }
                        }
                        break;
                    // 声音
                    case RecordVideoActivity.AUDIOLEVEL:
                    case RecordVideoActivity.VIDEOSIZE:
                        break;
                    // 播放异常
                    case RecordVideoActivity.ERROR:
                        // Error codes 1 to 5 and 12 map to specific messages and any other code to
                        // the unknown-error text; the code is also reported, with the course
                        // detail attached when one is loaded.
                        int error = (int) msg.obj;
                        int msgInt = R.string.unknow_errow;
                        switch (error) {
                            case 1:
                                msgInt = R.string.record_play_fail;
                                break;
                            case 2:
                                msgInt = R.string.record_pause_fail;
                                break;
                            case 3:
                                msgInt = R.string.record_resume_fail;
                                break;
                            case 4:
                                msgInt = R.string.record_stop_fail;
                                break;
                            case 5:
                                msgInt = R.string.record_progress_change_fail;
                                break;
                            case 12:
                                msgInt = R.string.record_is_full_retry_later;
                                break;
                            default:
                                break;
                        }
                        ToastUtils.showToastRes(msgInt);
                        String extraLessonInfo = liveCourseDetail != null ? liveCourseDetail.toString() : "";
                        ErrorReporter.reportError("RECORD_" + error + "", AppContextHolder.getString(msgInt),
                                extraLessonInfo);
                        break;
                    // 暂停
                    case RecordVideoActivity.CLOSE_CACHE_DIALOG:
                        recordVideoActivity.playState = 1;
                        recordVideoActivity.iv_video_play_status.setImageResource(R.drawable.bg_video_play);
                        break;
                    // 继续播放
                    case RecordVideoActivity.OPEN_CACHE_DIALOG:
                        recordVideoActivity.playState = 0;
                        recordVideoActivity.iv_video_play_status.setImageResource(R.drawable.bg_video_pause);
                        break;
                    case NOTIFY_CHAT_UPDATE:
                        recordVideoActivity.notifyChatUpdate();
                        break;
                    case SHOW_AUDITION_POP: // 试听课
                        // When the preview time is up, playback pauses, the bottom hint gives way
                        // to the middle purchase panel, only the title bar stays, and touches lock
                        // until unlockAudition.
                        recordVideoActivity.player.pause();
                        recordVideoActivity.rl_audition_bottom.setVisibility(View.GONE);
                        recordVideoActivity.rl_audition_middle.setVisibility(View.VISIBLE);
                        recordVideoActivity.rl_live_video_bottom_bar.setVisibility(View.GONE);
                        recordVideoActivity.rl_live_video_title_bar.setVisibility(View.VISIBLE);
                        recordVideoActivity.fullTouchLocked = true;
                        break;
                    // 顶部标题和底部控制栏延时隐藏
                    case HIDE_CONTROLLER:
                        // The delayed hide is done through toggleControls.
                        recordVideoActivity.toggleControls();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

        /**
         * 去除数字形式的章节名称和相邻的重复章节
         */
        public void removeDuplicateChapters(List<ChapterInfo> list) {
            // Two passes use iterators so items can be removed while walking the list. The first
            // drops titles made only of digits, and the second drops an entry whose title equals
            // the one kept just before it: 1, Intro, Intro, 2, Summary, Intro becomes Intro,
            // Summary, Intro. The second pass starts from an empty title, so leading entries with
            // empty titles are dropped too.
            if ((list != null) && (list.size() > 0)) {
                //去除数字形式
                Iterator<ChapterInfo> ite = list.iterator();
                while (ite.hasNext()) {
                    ChapterInfo adde = ite.next();
                    if (isNumeric(adde.getPageTitle())) {
                        ite.remove();
                    }
                }
                //去除重复数据
                if (list.size() > 0) {
                    String title = "";
                    Iterator<ChapterInfo> it = list.iterator();
                    while (it.hasNext()) {
                        ChapterInfo se = it.next();
                        if (se.getPageTitle().equals(title)) {
                            it.remove();
                        } else {
                            title = se.getPageTitle();
                        }
                    }
                }
            }
        }

        /**
         * Null or empty is not numeric; otherwise the whole string must be digits 0-9, so 12
         * matches while 1.2 and 12a do not.
         */
        private boolean isNumeric(String str) {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (!isNum.matches()) {
                return false;
            }
            return true;
        }
    }

    private FragmentListAdapter chapterPagerAdapter;

    /**
     * The page order must match onCheckedChanged and onPageSelected: 0 is the communication page,
     * 1 the document chapters, and 2 the questions when enabled.
     */
    private void initChapterPager() {
        List<Fragment> fragmets = new ArrayList<Fragment>();

        CourseCommunicationFragment courseDetailCommunicationFragment = new CourseCommunicationFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("COURSE_ID", platformCourseInfo.getCourseId());
        courseDetailCommunicationFragment.setArguments(bundle2);

        fragmets.add(courseDetailCommunicationFragment);

        DocChapterListFragment mDocChapterFragment = new DocChapterListFragment();
        fragmets.add(mDocChapterFragment);

        if (isQuestionAble) {
            findView(R.id.rb_teacher_answer).setVisibility(View.VISIBLE);
            QuestionListFragment questionListFragment = QuestionListFragment.newInstance(Integer.valueOf(platformCourseInfo.getCourseId()),
                    Integer.valueOf(platformResource.getCatalogId()));
            fragmets.add(questionListFragment);
        }

        chapterPagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmets);
        vp_record.setAdapter(chapterPagerAdapter);

    }

    private void bindListeners() {
        btn_back.setOnClickListener(this);
        iv_video_menu.setOnClickListener(this);
        rl_view_small.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        docView.setOnDocViewClickedListener(this);
        rl_video_display_area.setOnClickListener(this);
        iv_hidden_teacher_video.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        iv_video_play_status.setOnClickListener(this);
        ll_study_complete.setOnClickListener(this);
        ll_study_next.setOnClickListener(this);

        // 初始化播放操作按钮不可用
        seekBar.setEnabled(false);
        iv_video_play_status.setEnabled(false);
        iv_hidden_teacher_video.setEnabled(false);
        // Registers for network type changes; onDestroy removes the listener.
        NetworkChangeMonitor.getInstance().addListener(this);
        tv_rate.setOnClickListener(this);

        rg_switch_tab.setOnCheckedChangeListener(this);
        vp_record.setOnPageChangeListener(this);

        iv_last_section.setOnClickListener(this);
        iv_next_section.setOnClickListener(this);

        // Audition
        btn_promptly_open.setOnClickListener(this);
        btn_open_course.setOnClickListener(this);

    }

    /**
     * Builds the SDK request from the record URL parts and the course detail. It may run only
     * after liveCourseDetail is set, which getRecordVideoParam ensures by calling it from
     * onSuccess; results return through onVodObject or onVodErr.
     */
    private void initVodSite() {
        InitParam initParam = new InitParam();

        initParam.setDomain(domain);

        initParam.setNumber(vodNumber);

        // 登录账号，密码
        initParam.setLoginAccount("");
        initParam.setLoginPwd("");

        // 观看密码
        initParam.setVodPwd(vodPassword);

        // The user id is 1000000000 plus the session start time; a start time of 5 would give
        // 1000000005.
        long uid = AssistSession.getInstance().getStartTime();
        initParam.setUserId(1000000000 + uid);
        initParam.setServiceType(serviceType);

        // 昵称为空时使用用户id
        if (StringUtils.isEmpty(nickName)) {
            nickName = String.valueOf(AssistSession.getInstance().getStartTime());
        }
        initParam.setNickName(nickName);

        initParam.setDownload(isOffLine);

        initParam.setK(liveCourseDetail.getkValues());
        vodSite.setVodListener(this);

        vodSite.getVodObject(initParam);
    }

    /**
     * Leaving the screen during playback pauses the player and records that, so onResume can
     * resume it; within 2 s of the end nothing is paused. The rotation listener is dropped here
     * and rebuilt by the next orientation update.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            if ((playState == 0) && (positionSeconds < (durationSeconds - 2))) {
                player.pause();
                pausedByStop = true;
            }

        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

    }

    /**
     * Swaps the document and the teacher video between the main and small containers, first
     * detaching both from every container. The view in the small window gets setZOrderMediaOverlay
     * so that its surface draws above the main one.
     */
    private void switchVideoView() {
        rl_gs_container.removeAllViews();
        gs_view_controller.removeAllViews();
        gs_view_controller_small.removeAllViews();
        if (viewsSwapped) {
            gs_view_controller.addView(videoView);
            gs_view_controller_small.addView(docView);
            videoView.setZOrderOnTop(false);
            docView.setZOrderMediaOverlay(true);
        } else {
            // A hidden video in the small window would leave it empty, so the small window is
            // hidden.
            if (View.GONE == videoView.getVisibility()) {
                rl_view_small.setVisibility(View.GONE);
            }
            gs_view_controller.addView(docView);
            gs_view_controller_small.addView(videoView);
            docView.setZOrderOnTop(false);
            videoView.setZOrderMediaOverlay(true);

        }
        viewsSwapped = !viewsSwapped;
    }

    // 根据屏幕横竖屏，调整布局
    private void updateOrientationLayout() {
        // Called from initViews and on every configuration change.
        if (orientationListener == null) {
            orientationListener = new RotationListener(this);
        }

        if (rl_video_display_area == null) {
            return;
        }
        if (!isLandscape()) {
            // Portrait enables the rotation listener so that turning the device upright can
            // release the orientation lock.
            orientationListener.enable();

            //  根据布局设置视频窗口 start
            ViewGroup.LayoutParams lp = rl_video_display_area.getLayoutParams();
            // In portrait the display area is 16:9 from the screen width; 1080 px wide gives
            // 1080*9/16 = 607 px high.
            lp.height = MixedUtils.getScreenDimention(this)[0] * 9 / 16;
            rl_video_display_area.setLayoutParams(lp);
            //  根据布局设置视频窗口 end

            iv_full_screen.setVisibility(View.VISIBLE);
            tv_video_play_time.setVisibility(View.GONE);
            tv_video_total_time.setVisibility(View.GONE);
            tv_play_time.setVisibility(View.VISIBLE);
            tv_rate.setVisibility(View.GONE);

        } else {

            // land
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Landscape locks the orientation request and stops the listener.
            orientationListener.disable();

            ViewGroup.LayoutParams lp = rl_video_display_area.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rl_video_display_area.setLayoutParams(lp);

            // update views
            iv_full_screen.setVisibility(View.GONE);
            tv_video_play_time.setVisibility(View.VISIBLE);
            tv_video_total_time.setVisibility(View.VISIBLE);
            tv_play_time.setVisibility(View.GONE);
            tv_rate.setVisibility(View.VISIBLE);
            // The guide is offered only after NOTIFY has set the duration.
            if (durationSeconds != 0) {
                showGuideIfNeeded();
            }
        }

        updateStudyButtons();
    }

    /**
     * Study buttons appear only in landscape. Complete shows unless in audition; once the lesson
     * is finished on a resource that is not the last, it gives way to next, which is not shown for
     * audition or hot resources. Otherwise complete stays enabled only while unfinished.
     */
    private void updateStudyButtons() {
        if (!isLandscape()) {
            ll_study_complete.setVisibility(View.GONE);
            ll_study_next.setVisibility(View.GONE);
        } else {
            if (!auditionMode) {
                ll_study_complete.setVisibility(View.VISIBLE);
            }

            if ((finishedFlag == 1) && (!NextResourceHelper.isLastResource(platformResource))) {
                ll_study_complete.setVisibility(View.GONE);
                if (!auditionMode && !isHot) {
                    ll_study_next.setVisibility(View.VISIBLE);
                }
            } else {
                ll_study_complete.setEnabled(finishedFlag == 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        updateOrientationLayout();
    }

    /**
     * The spinner shows only for state 3, and every state is also posted as DEAL_RECORD_ERROR.
     * Callers pass 0 for no network, 3 while loading, 1 for a failed or empty detail request and 2
     * for a VodSite error.
     */
    private void updateLoadingState(int state) {
        if (3 != state) {
            iv_loading.setVisibility(View.GONE);
        } else {
            iv_loading.setVisibility(View.VISIBLE);
        }
        EventBus2.post("DEAL_RECORD_ERROR", Integer.valueOf(state));
    }

    /**
     * Fetches the course detail for the resource and starts VodSite from its record URL; it also
     * runs on GET_RECORD_VIDEO_PARAM. The request asks for a cache refresh only when no cached
     * nickname is found.
     */
    @ReceiveEvents(name = "GET_RECORD_VIDEO_PARAM")
    private void getRecordVideoParam() {
        if (!CommonUtils.isNetworkConnected(this)) { // 网络异常
            showToast(getString(R.string.network_connet_fail));
            updateLoadingState(0);
        } else { // 显示等待图标
            updateLoadingState(3);
            // 获取昵称，从用户中心数据获取
            boolean needUpdateCache = true;
            personalInfo = PersonalInfoCache.getPersonalInfo();
            if (personalInfo != null) {
                // 如果个人信息获取不到nickName不走缓存
                String nickName = personalInfo.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    RecordVideoActivity.this.nickName = nickName;
                    needUpdateCache = false;
                }
            }
            executeRequest(new LiveCourseDetailQuery(resourceId, needUpdateCache), new RequestCallback<LiveCourseDetail>() {
                @Override
                public void onSuccess(LiveCourseDetail result) {
                    if (result != null) {
                        liveCourseDetail = result;
                        if (StringUtils.isEmpty(nickName)) {
                            nickName = result.getNickName();
                        }

                        String res = result.getRecordUrl();
                        if (!TextUtils.isEmpty(res)) {
                            // The URL host becomes the domain, and its id and token query
                            // parameters become the vod number and password. A null result or an
                            // empty record URL falls through to state 1.
                            domain = Uri.parse(res).getHost();
                            vodNumber = Uri.parse(res).getQueryParameter("id");
                            vodPassword = Uri.parse(res).getQueryParameter("token");
                            initVodSite();
                            return;
                        }
                    }
                    updateLoadingState(1);
                }

                @Override
                public void onFail(RequestCallback.MessageProvider err) {
                    showToast(err.getMessage());
                    updateLoadingState(1);
                }
            });
        }
    }

    @Override
    public void onVodDetail(VodObject trainingVodObject) {
        Log.i(TAG, "onVodDetail " + trainingVodObject);
        if (trainingVodObject != null) {
            trainingVodObject.getDuration();
            trainingVodObject.getEndTime();
            // Only the start time is kept from the detail.
            vodStartTime = trainingVodObject.getStartTime();
            trainingVodObject.getStorage();
        }
    }

    @Override
    public void onChatHistory(String vodId, List<ChatMsg> msgList, int msgTime, boolean replayFinished) {
        Log.i(TAG, "onChatHistory ");
    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> msgList, int msgTime, boolean replayFinished) {
        Log.i(TAG, "onQaHistory ");
    }

    @Override
    public void onVodErr(final int error) {
        // Shows the mapped message, which is empty for unlisted codes, sets loading state 2 and
        // reports the code with the course detail when one is loaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errString = getVodErrorMessage(error);
                showToast(errString);
                updateLoadingState(2);
                String extraLessonInfo = liveCourseDetail != null ? liveCourseDetail.toString() : "";
                ErrorReporter.reportError("RECORD_" + error, errString,
                        extraLessonInfo);
            }
        });
    }

    @Override
    public void onVodObject(final String vodId) {
        Log.i(TAG, "onVodObject vodId = " + vodId);
        // playVod attaches the views to a new player, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVod(vodId);
            }
        });
    }

    /**
     * Creates and starts the player only once; later calls are ignored while a player exists. It
     * is used both for a server vodId and for a local record path, and the SDK then reports
     * through onInit and the other listener methods.
     */
    private void playVod(String vodId) {
        if (player == null) {
            this.vodId = vodId;
            player = new VODPlayer();
            player.setGSVideoView(videoView);
            player.setGSDocViewGx(docView);
            player.play(vodId, this, "", false);
            NetworkChangeMonitor.getInstance().init(this);
        }
    }

    // 退出
    @Override
    public void onBackPressed() {
        // Back first closes the guide, then leaves landscape, and exits only from portrait.
        if (guide_layout != null && guide_layout.getVisibility() == View.VISIBLE) {
            hideGuide();
            return;
        }
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        exitLive();
    }

    /**
     * Reports progress in seconds; audition and hot resources report position 0. The finished
     * value is 1 when the position is past 80% of the duration or finishedFlag is 1: 481 of 600 s
     * gives 1, while 480 gives 0 unless already finished.
     */
    private void saveStudyProgress() {
        if (platformCourseInfo == null) {
            return;
        }
        boolean finished = auditionMode || isHot;
        if (finished) {
            positionSeconds = 0;
        }
        StudyProgressHelper.INSTANCE.updateStudyProgress(Long.valueOf(platformCourseInfo.getCourseId()), resourceType, mainId, platformResource.getTitle(), positionSeconds,
                ((positionSeconds > durationSeconds * 0.8) || finishedFlag == 1) ? 1 : 0, Long.valueOf(platformResource.getResourceId()));
    }

    /**
     * Closes the screen; it also runs on CLOSE_LIVE_VIDEO. It reports progress, stops and releases
     * the player, and stores the bar's millisecond progress as the resume point. It calls
     * super.onBackPressed because this class's own onBackPressed leads back here.
     */
    @ReceiveEvents(name = "CLOSE_LIVE_VIDEO")
    private void exitLive() {
        saveStudyProgress();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Log.i(TAG, playKey + "_" + seekBar.getProgress() + "!save");
            // Near the end, in audition, or for hot resources, 0 is stored so that the next open
            // starts over; with 600 s, a position of 599 counts as the end.
            if ((positionSeconds > (durationSeconds - 2)) || auditionMode || isHot) {
                TotalCache.saveTotal(playKey, Integer.valueOf(0));
            } else {
                TotalCache.saveTotal(playKey, Integer.valueOf(seekBar.getProgress()));
            }
        }
        super.onBackPressed();
    }

    private boolean pausedByStop;

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // Only a pause made by onStop is undone, and not within 2 s of the end.
            if (pausedByStop && (positionSeconds < (durationSeconds - 2))) {
                player.resume();
            }

        }
        pausedByStop = false;
    }

    /**
     * Shows the title bar, the shadow and, unless touches are locked, the bottom bar, and
     * schedules a hide 4 s later; otherwise it hides them and cancels the pending hide. While the
     * seek popup is visible the bars are not hidden, and in that case the arrows are not
     * refreshed.
     */
    private void toggleControls() {
        if (View.GONE == rl_live_video_title_bar.getVisibility()) {
            rl_control_area.setBackgroundColor(getResources().getColor(R.color.black_20));
            view_bottom_shadow.setVisibility(View.VISIBLE);
            rl_live_video_title_bar.setVisibility(View.VISIBLE);
            if (!fullTouchLocked) {
                rl_live_video_bottom_bar.setVisibility(View.VISIBLE);
            }
            playerHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);
        } else {
            rl_control_area.setBackgroundColor(getResources().getColor(R.color.tran));
            if (l_cache_seek_time.getVisibility() == View.VISIBLE) {
                return;
            }
            playerHandler.removeMessages(HIDE_CONTROLLER);
            rl_live_video_title_bar.setVisibility(View.GONE);
            rl_live_video_bottom_bar.setVisibility(View.GONE);
            view_bottom_shadow.setVisibility(View.GONE);
        }

        updateChapterArrows();

    }

    /**
     * Arrows appear only with the bars visible, outside audition mode and with more than one
     * chapter. The first chapter shows only next, the last only previous and the others both;
     * index -1 hides both.
     */
    private void updateChapterArrows() {
        //隐藏居左箭头
        if (rl_live_video_title_bar.getVisibility() == View.VISIBLE) {
            if (!auditionMode) {
                if ((chapters != null) && (chapters.size() > 1)) {
                    if (currentChapterIndex == 0) {
                        iv_last_section.setVisibility(View.GONE);
                        iv_next_section.setVisibility(View.VISIBLE);
                    } else if ((chapters.size() - 1) == currentChapterIndex) {
                        //若是最后一个章节
                        iv_last_section.setVisibility(View.VISIBLE);
                        iv_next_section.setVisibility(View.GONE);
                    } else {
                        if ((currentChapterIndex > 0) && (currentChapterIndex < chapters.size())) {
                            iv_last_section.setVisibility(View.VISIBLE);
                            iv_next_section.setVisibility(View.VISIBLE);
                        } else {
                            iv_last_section.setVisibility(View.GONE);
                            iv_next_section.setVisibility(View.GONE);
                        }

                    }
                }
            } else {
                iv_last_section.setVisibility(View.GONE);
                iv_next_section.setVisibility(View.GONE);
            }
        } else {
            iv_last_section.setVisibility(View.GONE);
            iv_next_section.setVisibility(View.GONE);
        }
    }

    /**
     * Handles swipes on the screen. The first move samples the start point and screen size, and
     * later moves are classified by the larger axis. Horizontal swipes seek, and in landscape
     * vertical swipes change volume on the right third or brightness on the left third; ACTION_UP
     * commits or hides the result and resets all touch state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fullTouchLocked) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 指引页或加载中不处理手势
                if ((guide_layout != null && guide_layout.getVisibility() == View.VISIBLE) ||
                        (iv_loading != null && iv_loading.getVisibility() == View.VISIBLE)) {
                    break;
                }
                // screenWidth 0 means the gesture has just begun; ACTION_UP sets it back to 0.
                if (screenWidth == 0) {
                    touchStartX = (int) ev.getX();
                    touchStartY = (int) ev.getY();
                    int[] screenDimention = MixedUtils.getScreenDimention(RecordVideoActivity.this);
                    screenWidth = screenDimention[0];
                    screenHeight = screenDimention[1];

                } else {
                    // Horizontal moves never update touchStart, so stepX is the distance from
                    // where the gesture began; vertical moves reset it below, which makes stepY a
                    // per-move step.
                    int stepX = (int) ev.getX() - touchStartX;
                    int stepY = (int) ev.getY() - touchStartY;

                    // x > y：水平方向事件
                    if (Math.abs(stepX) > Math.abs(stepY)) {
                        // Seeking starts only when no volume or brightness swipe owns the gesture.
                        if (gestureMode != GESTURE_MODE_BRIGHTNESS
                                && gestureMode != GESTURE_MODE_VOLUME
                                && positionSeconds <= durationSeconds) {// 未在调节音量或亮度时才进入快进模式
                            if (gestureMode == GESTURE_MODE_NONE) {
                                gestureMode = GESTURE_MODE_SEEK;
                                showSeekPreview();
                            }
                            if (gestureMode == GESTURE_MODE_SEEK) {
                                horizontalDelta = horizontalDelta + stepX;
                            }
                            // Nothing is previewed until the summed distance reaches 50 px.
                            if (Math.abs(horizontalDelta) < 50) {
                                break;
                            }
                            // The target is computed from stepX, the total distance since the
                            // gesture began, not from the summed value.
                            seekByDelta(stepX);
                        }

                    } else {// 垂直方向事件
                        // Volume and brightness gestures work only in landscape.
                        if (!isLandscape()) {
                            break;
                        }
                        // Both directions pick the mode the same way: starting in the right third
                        // means volume and the left third brightness, while the middle third picks
                        // neither.
                        if (stepY > 0) {
                            if (touchStartX > (screenWidth * 2 / 3)) {
                                if (gestureMode == GESTURE_MODE_NONE) {
                                    gestureMode = GESTURE_MODE_VOLUME;
                                    showVolumeBar();
                                }
                            } else if (touchStartX < screenWidth / 3) {
                                if (gestureMode == GESTURE_MODE_NONE) {
                                    gestureMode = GESTURE_MODE_BRIGHTNESS;
                                    showBrightnessBar();
                                }
                            }
                        } else {
                            // 右半屏
                            // 调大声音
                            if (touchStartX > (screenWidth * 2 / 3)) {
                                if (gestureMode == GESTURE_MODE_NONE) {
                                    gestureMode = GESTURE_MODE_VOLUME;
                                    showVolumeBar();
                                }
                            } else if (touchStartX < screenWidth / 3) {
                                if (gestureMode == GESTURE_MODE_NONE) {
                                    gestureMode = GESTURE_MODE_BRIGHTNESS;
                                    showBrightnessBar();
                                }

                            }
                        }
                        touchStartX = (int) ev.getX();
                        touchStartY = (int) ev.getY();

                        // 累计垂直滑动距离
                        verticalDelta = verticalDelta + stepY;
                        // verticalDelta sums the per-move steps, so the change follows the whole
                        // swipe from its start; below 50 px nothing changes.
                        if (Math.abs(verticalDelta) < 50) {
                            break;
                        }

                        if (gestureMode == GESTURE_MODE_VOLUME) {
                            // 更改音量
                            changeVolume(verticalDelta);
                        } else if (gestureMode == GESTURE_MODE_BRIGHTNESS) {
                            // 更改亮度
                            changeBrightness(verticalDelta);

                        }

                    }

                }
                break;
            case MotionEvent.ACTION_UP:

                if (guide_layout != null && guide_layout.getVisibility() == View.VISIBLE) {
                    hideGuide();
                    break;
                }
                // Ending a seek swipe hides the popup and seeks to the bar position that
                // seekByDelta wrote.
                if (gestureMode == GESTURE_MODE_SEEK) {
                    hideVolumeBar();

                } else if (gestureMode == GESTURE_MODE_VOLUME) {
                    hideVolumeLayout();
                } else if (gestureMode == GESTURE_MODE_BRIGHTNESS) {
                    hideBrightnessLayout();
                }
                horizontalDelta = 0;
                verticalDelta = 0;
                touchStartX = 0;
                touchStartY = 0;
                gestureMode = GESTURE_MODE_NONE;
                screenWidth = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hides the seek popup and commits the seek from the bar's millisecond progress.
     */
    private void hideVolumeBar() {
        l_cache_seek_time.setVisibility(View.GONE);
        seekToBarPosition(seekBar);
    }

    // 显示左右popview进度信息
    private void showSeekPreview() {
        if ((rl_live_video_title_bar != null)
                && (View.GONE == rl_live_video_title_bar.getVisibility())) {
            playerHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 4000);
        }
        if (l_cache_seek_time != null) {
            l_cache_seek_time.setVisibility(View.VISIBLE);
        }
        // The popup starts at the current position, since no offset has been applied yet.
        updateTimeText(positionSeconds, positionSeconds);
    }

    private void showVolumeBar() {
        // Captures the starting volume and range so that changeVolume scales from them for the
        // whole swipe.
        maxVolumeAtStart = systemVolumeHelper.getMaxVolume();
        startVolume = systemVolumeHelper.getVolume();
        progress_volume.setProgress(startVolume);
        l_volume.setVisibility(View.VISIBLE);
    }

    private void showBrightnessBar() {
        startBrightness = Brightness.INSTANCE.getBrightness(this);
        if (bar_brightness != null) {
            bar_brightness.setProgress(startBrightness);
        }
        if (l_brightness != null) {
            l_brightness.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the swipe distance to brightness: screen height minus 112 dp spans the whole brightness
     * range, and upward (negative) distance raises it. The result is clamped to Brightness's min
     * and max before it is applied.
     */
    private void changeBrightness(int verticalDelta) {
        // 往下滑应当减小亮度,负值
        float temp = (float) -1 * verticalDelta * Brightness.INSTANCE.getMaxValue() / ((float) screenHeight - MixedUtils.dpToPx(this, 112));

        int endBrightness = (int) (startBrightness + temp);
        endBrightness = Math.min(
                Math.max(endBrightness, Brightness.INSTANCE.getMinValue()),
                Brightness.INSTANCE.getMaxValue());
        Brightness.INSTANCE.setBrightness(this, endBrightness);
        bar_brightness.setProgress(endBrightness);

    }

    /**
     * Uses the same mapping for volume. With a max of 15, a usable height of 744 px and a 372 px
     * upward swipe (verticalDelta -372), 372*15/744 = 7.5 is added, so a start of 5 becomes 12.5
     * and is set as 12; results are clamped to 0..max.
     */
    private void changeVolume(int verticalDelta) {
        // 往下滑应当减小音量,负值
        float temp = (float) -1 * verticalDelta * maxVolumeAtStart / (screenHeight - MixedUtils.dpToPx(this, 112f));
        float endVolume = startVolume + temp;
        int mMaxVolume = systemVolumeHelper.getMaxVolume();
        if (endVolume < 0) {
            endVolume = 0;
        } else if (endVolume > mMaxVolume) {
            endVolume = mMaxVolume;
        }
        systemVolumeHelper.setVolume((int) endVolume);
        progress_volume.setProgress((int) endVolume);
    }

    // 快进显示时间
    private void seekByDelta(int delta) {
        // The offset is computed in integers as distance × duration / (4 × bar width) seconds, so
        // dragging four bar widths spans the whole video. For example 200 px on an 800 px bar for
        // 3600 s gives 200*3600/3200 = 225 s. The target is clamped to 0..duration and written to
        // the bar in milliseconds for the seek on release.
        int offSetLength = Math.abs(delta);

        float percentOfDuration = offSetLength * durationSeconds / (seekBar.getWidth() * 4);

        // 根据滑动偏移量计算快进目标时间
        seekTargetPosition = (int) (positionSeconds + percentOfDuration
                * (delta > 0 ? 1 : -1));

        if (seekTargetPosition > durationSeconds) {
            seekTargetPosition = durationSeconds;
        }
        if (seekTargetPosition < 0) {
            seekTargetPosition = 0;
        }

        updateTimeText(positionSeconds, seekTargetPosition);
        seekBar.setProgress(seekTargetPosition * 1000);

    }

    /**
     * The enabled state of the popup text marks forward seeks (target at or past current) apart
     * from backward ones; the text reads target / total.
     */
    private void updateTimeText(int cur, int target) {
        if (tv_cache_seek_time == null) {
            return;
        }
        tv_cache_seek_time.setEnabled((target >= cur) ? true : false);
        SpannableStringBuilder sb = DurationSpanBuilder.build(this,
                formatTime(target),
                formatTime(durationSeconds), " / ");
        tv_cache_seek_time.setText(sb);
    }

    private void hideVolumeLayout() {
        if (l_volume == null) {
            return;
        }
        l_volume.setVisibility(View.GONE);

    }

    private void hideBrightnessLayout() {
        if (l_brightness == null) {
            return;
        }
        l_brightness.setVisibility(View.GONE);
    }

    /**
     * 1001 is both the request code openCourse uses and the result code checked here. On it, the
     * chapters are reloaded, which ends audition mode on success, and playback resumes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            reloadChapters();
            player.resume();

        }

    }

    /**
     * On success the fresh chapter is stored for the course before audition mode is lifted; on
     * failure only a toast appears and audition stays on.
     */
    private void reloadChapters() {
        final Long courseId = Long.valueOf(platformCourseInfo.getCourseId());
        executeRequest(new ChapterQuery(courseId), new RequestCallback<Chapter>() {
            @Override
            public void onSuccess(Chapter chapter) {
                LessonStorage.saveChapter(chapter, courseId);
                unlockAudition();

            }

            @Override
            public void onFail(RequestCallback.MessageProvider err) {
                showToast(err.getMessage());
            }
        });
    }

    /**
     * Leaves audition mode: clears the touch lock, hides both purchase panels and shows the menu
     * again.
     */
    private void unlockAudition() {
        auditionMode = false;
        fullTouchLocked = false;
        rl_audition_middle.setVisibility(View.GONE);
        rl_audition_bottom.setVisibility(View.GONE);
        iv_video_menu.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the click to both analytics trackers, builds a pay request from the course's CourseInfo
     * and its stored chapter, and opens the buy screen for result 1001 with the audition flag set.
     */
    public void openCourse(long buyCourseID) {
        MobclickAgent.onEvent(this, "AUDITION_OPEN_COURSE_CLICK");
        CloudAtlas.trackEvent("AUDITION_OPEN_COURSE_CLICK", null);
        CourseInfo curCourseInfo = (CourseInfo) platformCourseInfo.getExData().get(CourseInfo.TAG);
        Chapter curChapter = LessonStorage.queryChapter(curCourseInfo.getCourseId());

        CoursePayInfo coursePayInfo = new CoursePayInfo();
        coursePayInfo.setPriceStrategy(curCourseInfo.getPriceStrategy());
        coursePayInfo.setType(curCourseInfo.getType());
        coursePayInfo.setBuyChapterIds(curCourseInfo.getBuyChapterIds());
        coursePayInfo.setCourseId(curCourseInfo.getCourseId());
        coursePayInfo.setChapters(curChapter.getFeeCollectChapterList());
        coursePayInfo.setCourseTitle(platformCourseInfo.getTitle());
        coursePayInfo.setProductType(curCourseInfo.getProductType());
        // The cover URL and the package flag are set only when their sources are present.
        if (curCourseInfo.getCovers() != null && !curCourseInfo.getCovers().isEmpty()) {
            coursePayInfo.setCourseUrl(curCourseInfo.getCovers().get(0).getUrl());
        }
        if (curCourseInfo.getPriceStrategy() != null) {
            coursePayInfo.setHasPackage(curCourseInfo.getPriceStrategy().isHasPackage());
        }

        coursePayInfo.setCurrentBuyId(buyCourseID);

        Intent intent = new Intent(AppContextHolder.getContext(), CourseBuyActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("COURSE_PAY_INFO", coursePayInfo);
        mBundle.putBoolean("IS_OPEN_AUDITION_COURSE", true);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 1001);

    }

    /**
     * An inner class, so that it can reach orientationListener and the activity's orientation
     * request.
     */
    public class RotationListener extends OrientationEventListener {

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // -1 is OrientationEventListener's unknown orientation, reported when the device lies
            // flat.
            if (rotation == -1) {
                return;
            }
            // Within 20 degrees of upright, the orientation request goes back to sensor-driven and
            // the listener stops; 350 or 10 qualifies, 30 does not.
            if (((rotation > 340) || (rotation < 20)) && orientationListener != null) {
                orientationListener.disable();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

        }
    }

    @Override
    protected void onDestroy() {
        NetworkChangeMonitor.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 移动网络播放提示
     *
     * @return 是否已暂停并弹出提示
     */
    private boolean showMobileNetworkTip() {
        // There is no prompt when video on mobile data is allowed, consent was already given, no
        // player exists, a local file plays, or the connection is wifi. Otherwise playback pauses,
        // and the dialog's continue button records consent and resumes.
        if (settingInfo.isAllowSeeVideo() || AssistFlags.isLogEnabled
                || player == null || localPlayback || CommonUtils.isWifi(this)) {
            return false;
        }
        player.pause();
        DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(
                        AppContextHolder.getString(R.string.net_tip),
                        AppContextHolder.getString(R.string.see_video_net_notify_content),
                        AppContextHolder.getString(R.string.cancel),
                        AppContextHolder.getString(R.string.continue_play));
                commonDialogFragment.setCallback(new com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment.ButtonCallback() {
                    @Override
                    public void onRightBtnCallBack() {
                        AssistFlags.isLogEnabled = true;
                        player.resume();
                    }

                    @Override
                    public void onLeftBtnCallBack() {
                    }
                });
                return commonDialogFragment;
            }
        }, "DOWNLOAD_DIALOG");

        return true;
    }

    @Override
    public void onChange(NetworkType networkType) {
        // Prompts only on a change to mobile, not on repeated mobile reports.
        if (networkType == NetworkType.TypeMobile && this.networkType != networkType) {
            showMobileNetworkTip();
        }
        this.networkType = networkType;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs and pages stay in step both ways: checking a tab moves the pager here, and
        // onPageSelected checks the matching tab.
        if (R.id.rb_left == checkedId) {
            vp_record.setCurrentItem(0);
        } else if (R.id.rb_right == checkedId) {
            vp_record.setCurrentItem(1);
        } else if (R.id.rb_teacher_answer == checkedId) {
            vp_record.setCurrentItem(2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                rg_switch_tab.check(R.id.rb_left);
                break;
            case 1:
                rg_switch_tab.check(R.id.rb_right);
                break;
            case 2:
                rg_switch_tab.check(R.id.rb_teacher_answer);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    private RelativeLayout guide_layout;
    private RelativeLayout rl_left, rl_right;

    /**
     * Shows the gesture guide once per user for each orientation, remembered in the gs_video_guide
     * cache. The check runs 2 s later and reads the orientation at that moment, so a rotation in
     * between decides which guide appears; the landscape guide also shows the left and right
     * hints.
     */
    private void showGuideIfNeeded() { // 手势提示
        // 根据用户id记录横竖屏手势提示是否已显示
        final String lKey = AssistModule.INSTANCE.getUserState().getUserId() + "_landscape";
        final String pKey = AssistModule.INSTANCE.getUserState().getUserId() + "_portrait";
        final ObjectCache<String, Boolean> oc = new ObjectCache<>(AppContextHolder.getContext(),
                "gs_video_guide", Boolean.class);
        guide_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLandscape() && !oc.get(lKey, false)) {
                    oc.put(lKey, true);
                    rl_left.setVisibility(View.VISIBLE);
                    rl_right.setVisibility(View.VISIBLE);
                    guide_layout.setVisibility(View.VISIBLE);
                } else if (!isLandscape() && !oc.get(pKey, false)) {
                    oc.put(pKey, true);
                    guide_layout.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }

    private void hideGuide() {

        guide_layout.setVisibility(View.GONE);
    }

    /**
     * The next resource dialog is offered only in landscape.
     */
    private void showNextResourceDialog() {
        if (!isLandscape()) {
            return;
        }

        DialogHelper.show(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return NextResourceDialogFragment.newInstance(platformCourseInfo, platformResource);
            }
        }, "NextResourceDialogFragment");

    }

    /**
     * Formats whole seconds as HH:MM:SS with two-digit fields; 3725 gives 01:02:05, and hours are
     * not capped at 24.
     */
    private String formatTime(int totalSeconds) {
        return String.format("%02d", totalSeconds / 3600) +
                ":" +
                String.format("%02d", totalSeconds % 3600 / 60) +
                ":" +
                String.format("%02d", totalSeconds % 60);
    }

    /**
     * Maps the listed VodSite error codes to fixed messages; any other code yields an empty
     * string.
     */
    private String getVodErrorMessage(int error) {
        String msg = "";

        switch (error) {
            // Vod Errors
            case -201:
                msg = "请先调用getVodObject";
                break;
            case 14:
                msg = "调用getVodObject失败";
                break;
            case 15:
                msg = "点播编号不存在或点播不存在";
                break;
            case 16:
                msg = "点播密码错误";
                break;
            case 17:
                msg = "登录帐号或登录密码错误";
                break;
            case -101:
                msg = "超时";
                break;
            case -104:
                msg = "无网络请检查网络连接";
                break;
            case -107:
                msg = "请检查参数";
                break;
            case 18:
                msg = "不支持移动设备";
                break;
            case -106:
                msg = "请检查填写的serviceType";
                break;
            case -105:
                msg = "数据过期";
                break;
            case -103:
                msg = "站点不可用";
                break;
            case -100:
                msg = "domain 不正确";
                break;
            default:
                break;
        }
        return msg;
    }

}
