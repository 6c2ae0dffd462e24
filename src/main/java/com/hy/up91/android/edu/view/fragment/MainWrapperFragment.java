/*
 * Hosts the home screen: it shows a MainV2Fragment child, keeps the header title in step with the
 * current special, and starts the background work the home page needs. initialize restores the
 * cached course and handles any pending link. It then syncs server time, registers receivers and
 * loads the reminder setting, live schedules and personal info, in that order. The personal-info
 * answer drives the dimension guide and then the customer-service chat setup. App-link events and
 * camera scans both end in openLastCourse or handleScanResult. The listeners, receivers and
 * lifecycle callbacks registered in initialize are removed again in onDestroy.
 */
package com.hy.up91.android.edu.view.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.TrailParams;
import cn.xiaoneng.uiapi.SdkListener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.hy.up91.android.edu.ActivityLifecycleHandler;
import com.hy.up91.android.edu.PendingLaunch;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.dimension.DimensionActivity;
import com.hy.up91.android.edu.select.CourseSelectListener;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.select.special.SpecialSelectFragment;
import com.hy.up91.android.edu.service.RecentLiveCourseRemindService;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.impl.SpecialServiceImpl;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.hy.up91.android.edu.service.model.Special;
import com.hy.up91.android.edu.service.model.module.ServerTime;
import com.hy.up91.android.edu.support.CurrentSpecialSyncer;
import com.hy.up91.android.edu.support.SpecialRefresher;
import com.hy.up91.android.edu.support.UserIdLoader;
import com.hy.up91.android.edu.view.activity.ScanActivity;
import com.hy.up91.android.edu.view.activity.SelectEnteringTypeActivity;
import com.hy.up91.android.edu.view.activity.ShowScanTextActivity;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.hy.up91.android.edu.view.main.v2.MainV2Fragment;
import com.nd.android.bk.qa.view.detail.QuestionDetailActivity;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.download.DownloadPaths;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.service.api.facade.LiveScheduleApi;
import com.nd.android.lesson.service.api.facade.PersonalInfoApi;
import com.nd.android.lesson.view.activity.CourseTransferActivity;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.data.Dimension;
import com.nd.hy.android.hermes.assist.data.UserDimension;
import com.nd.hy.android.hermes.assist.model.QiYuExData;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.AccountCacheUtils;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.DevInfo;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.QiYuUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.up591.android.R;
import com.up91.android.exercise.mock.detail.MockDetailActivity;
import com.up91.android.exercise.service.model.paper.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as click handler for the scan and switch buttons, as SpecialRecord listener for title
 * updates and as CourseSelectListener so currentCourse follows every selection.
 */
public class MainWrapperFragment extends EduBaseFragment implements View.OnClickListener, SpecialRecord.ChangeListener, CourseSelectListener {

    private TextView titleView;
    private RelativeLayout homeHeaderLayout;
    private ImageView switchSpecialView;
    private ImageButton scanButton;
    private ProgressBarCircularIndeterminate progressBar;

    /**
     * Set from the cache in initialize and by onCourseSelected; loadCourse reselects the loaded
     * course with this id, and openSpecialForCourse skips work when the link target already
     * matches it.
     */
    private Course currentCourse;
    /**
     * Target id parsed from the pending link; the async callbacks in openSpecialForCourse read
     * this field when they run, so a later link that overwrites it changes which course they look
     * for.
     */
    private long courseId;

    /**
     * Recreated on every showHomeFragment call and swapped into the container.
     */
    private Fragment homeFragment;

    private ActivityLifecycleHandler lifecycleCallbacks;
    private TimeSetReceiver timeSetReceiver;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Id of the loader that loadLiveSchedules restarts; initialize assigns it before the first
     * loadLiveSchedules call, so repeated calls replace one loader instead of adding new ones.
     */
    private int loaderId;

    /**
     * Per-user, per-special key for the cached SettingInfo; null until loadRemindState builds it,
     * and reused by onResume to re-read the same setting.
     */
    private String cacheKey;
    private SettingInfo settingInfo;
    private List<LeftDrawerFragment.DrawerItem> drawerItems;

    private final String fragmentTag = "MainWrapperFragment";
    private final String mainTag = "main";
    private final String refreshTag = "refresh";
    private String currentTag = mainTag;

    /**
     * Page number passed to LiveScheduleApi.syncLiveSchedules; nothing shown changes it from 1.
     */
    private int pageIndex = 1;
    /**
     * Defaults to true, so reminders are scheduled when no cached setting exists; onResume
     * compares the cached flag against this value to detect a change.
     */
    private boolean remindEnabled = true;

    private FragmentManager fragmentManager;

    private PersonalInfo personalInfo;

    /**
     * Guards loadPersonalInfo against overlapping requests; both the success and the error
     * callback reset it.
     */
    private boolean loadingPersonalInfo;

    /**
     * Holds the last time the dimension guide was shown, read by checkDimensionGuide.
     */
    private SharedPreferencesUtil prefs = new SharedPreferencesUtil(AppContextHolder.getContext());

    /**
     * True only while the selector opened by showSpecialSelect is up; while set, a personal-info
     * answer skips the dimension guide, and the SPECIAL_SELECT_PAGE_CLOSE handler clears it and
     * runs the deferred check.
     */
    private boolean specialSelectShowing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_wrapper;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // Listeners are added before anything below can trigger a course or special change, so
        // this fragment sees those changes; onDestroy removes both.
        CourseSelector.INSTANCE.addListener(this);
        SpecialRecord.INSTANCE.addListener(this);

        //注册Activity全局生命周期监听回调
        registerLifecycleCallbacks();

        // Views must be bound before the course load and the click wiring, because their callbacks
        // touch progressBar, titleView and the buttons.
        bindViews();
        bindClickListeners();

        syncCurrentSpecial();
        // With a cached course, courses are fetched without locating (no success dialog) and any
        // pending link is opened; without one, special mode with no special chosen opens the
        // selector first.
        currentCourse = UserStudyRecord.getCurrentCourse();
        if (currentCourse != null) {
            loadCourse(false);

            //处理待打开的链接目标
            openLastCourse();
        } else {
            // 课程为空时，显示专业选择页
            if (AppConfig.isSpecialMode && SpecialRecord.INSTANCE.getCurrentSpecial() == null) {
                showSpecialSelect();
            }
        }
        // The home child fragment is shown on every path, whether or not a course exists.
        showHomeFragment(getDefaultTag());

        loaderId = genLoaderId();

        // 同步服务器时间
        syncServerTime();

        registerNetworkReceiver();
        registerTimeSetReceiver();
        // Runs before loadLiveSchedules and startDownloads so that remindEnabled and settingInfo
        // already hold the cached values when those two read them.
        loadRemindState();
        loadLiveSchedules();
        loadPersonalInfo();

        syncLessonData();

        // Download setup sits last and inside its own catch, so a RuntimeException there is
        // printed and does not stop the rest of initialize.
        try {
            DownloadPaths.initDownloadDirs();
            startDownloads();
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 打开待处理链接指向的目标页面
     */
    private void openLastCourse() {
        // Dispatches the stored link by type: 1 opens course transfer, 0 finds the course's
        // special, 2 opens a book, 3 opens a question; e.g. type 1 with id "42" starts
        // CourseTransferActivity for course 42. A non-numeric id makes Long.valueOf throw, and the
        // catch below clears the pending launch so it is not retried.
        try {
            if (PendingLaunch.getInstance().hasPendingLaunch()) {
                int openType=PendingLaunch.getInstance().getLaunchType();
                String id =PendingLaunch.getInstance().getLaunchId();
                // An empty id cannot be dispatched, so the link is dropped instead of being kept
                // for the next call.
                if(StringUtils.isEmpty(id)){
                    PendingLaunch.getInstance().clear();
                    return;
                }
                // Stored in the field rather than a local because openSpecialForCourse and its
                // callbacks read it.
                this.courseId =Long.valueOf(id);
                // 1: 课程, 0: 专业下的课程, 2: 书籍, 3: 问答
                if(openType==1){
                    CourseTransferActivity.start(getContext(), courseId, "");
                }
                else if (openType==0){
                    openSpecialForCourse();
                }else if(openType==2){
                    BookDetailActivity.start(getActivity(), courseId, "");
                }else if(openType==2){
                    MockDetailActivity.start(getActivity(), Integer.parseInt(id));
                }else if(openType==3){
                    QuestionDetailActivity.startWithQuestionId(getActivity(), (int)this.courseId);
                }
                // Cleared after dispatch, including for an unmatched type, so the same link is not
                // reopened on the next call.
                PendingLaunch.getInstance().clear();

            }
        } catch (Exception e) {
            PendingLaunch.getInstance().clear();
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Refreshes cached state each time the page returns: reloads personal info only when none is
     * cached and the user is registered, and reloads live schedules only when the cached remind
     * flag differs from remindEnabled, e.g. true before and false now leads loadLiveSchedules to
     * cancel the alarms.
     */
    @Override
    public void onResume() {
        super.onResume();
       // When AssistSession reports ready, none of the refresh below runs.
       if(AssistSession.getInstance().isReady()){
           return;
       }
        // 缓存中无记录时，首次请求并缓存
        personalInfo = PersonalInfoCache.getPersonalInfo();
        if (personalInfo == null && !AssistModule.INSTANCE.isNoneRegisterState() ) {
            loadPersonalInfo();
        }

        // Overwrites the settingInfo loaded in initialize; startDownloads read the earlier value
        // and is not run again here.
        settingInfo = com.nd.hy.android.hermes.assist.cache.PersonalInfoCache.getSetting(cacheKey);
        if (settingInfo != null && remindEnabled != settingInfo.isRemind()) {
            remindEnabled = settingInfo.isRemind();
            loadLiveSchedules();
        }
    }

    private void bindClickListeners() {
        switchSpecialView.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    private void bindViews() {
        titleView = (TextView) findView(R.id.tv_header_title);
        homeHeaderLayout = (RelativeLayout) findView(R.id.rl_home_header);
        switchSpecialView = (ImageView) findView(R.id.iv_switch_special);
        // Outside special mode the switch button keeps the visibility from the layout.
        if(AppConfig.isSpecialMode){
            switchSpecialView.setVisibility(View.VISIBLE);
        }
        homeHeaderLayout = (RelativeLayout) findView(R.id.rl_home_header);
        scanButton = (ImageButton) findView(R.id.ib_scan);
        progressBar = (ProgressBarCircularIndeterminate) findView(R.id.pb_progress);

        // Sets the starting title; later changes arrive through onSpecialChanged.
        if (SpecialRecord.INSTANCE.getCurrentSpecial() != null) {
            titleView.setText(SpecialRecord.INSTANCE.getCurrentSpecial().getTitle());
        }
    }

    /**
     * Each call builds a fresh MainV2Fragment and replaces the container content under the given
     * tag; commitAllowingStateLoss lets the replace go through even after state was saved, at the
     * cost of that change not surviving a restore.
     */
    private void showHomeFragment(String tag) {
        Log.e(fragmentTag, "tag " + tag);
        if(drawerItems != null && drawerItems.contains(homeFragment)){
            drawerItems.remove(homeFragment);
        }
        homeFragment = new MainV2Fragment();

        // The child fragment manager is looked up once and kept for later calls.
        if(fragmentManager == null){
            fragmentManager = getChildFragmentManager();
        }

        fragmentManager.beginTransaction().replace(R.id.fm_fragment_container, homeFragment, tag).commitAllowingStateLoss();
    }

    /**
     * Turns every connectivity broadcast into an IS_NET_WORK_AVAILABLE event; the event carries no
     * connection state, so receivers must check connectivity themselves.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus2.postEvent("IS_NET_WORK_AVAILABLE");
        }
    }

    /**
     * The key joins a fixed prefix, the user id and the session status (the special id, as
     * loadCourse reads it), e.g. user 1001 with status 7 gives the prefix followed by "10017", so
     * each user and special has its own remind setting.
     */
    private void loadRemindState() {
        cacheKey = "CACHE_IS_REMIDE_LIVE"
                + AssistModule.INSTANCE.getUserState().getUserId() + AssistSession.getInstance().getStatus();
        settingInfo = com.nd.hy.android.hermes.assist.cache.PersonalInfoCache.getSetting(cacheKey);
        if (settingInfo != null) {
            remindEnabled = settingInfo.isRemind();
        }
    }

    private void loadPersonalInfo() {
        //当手机没有连接网络时候,则不去访问接口
        // (nor while a load is under way: onResume finds nothing cached until the first one answers,
        // and each answer may ask the survey)
        if(!CommonUtils.isNetworkConnected(AppContextHolder.getContext()) || loadingPersonalInfo){
            return;
        }
        loadingPersonalInfo = true;
        // Fetches on an io thread; throwRuntimeExceptionIfError turns a failed entry into an error
        // so the error callback resets the guard. The record is cached inside flatMap on the io
        // thread and saved again on the main thread once the result arrives.
        PersonalInfoApi.getPersonalInfo()
                .flatMap(listEntry -> {
                    listEntry.throwRuntimeExceptionIfError();
                    PersonalInfo personalInfo = listEntry.getData();

                    PersonalInfoCache.savePersonalInfo(personalInfo);
                    return Observable.just(personalInfo);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(personalInfo -> {
                    loadingPersonalInfo = false;
                    // 判断用户是否需要维度填写向导
                    if (!specialSelectShowing) {
                        checkDimensionGuide(personalInfo);
                    }
                    PersonalInfoCache.savePersonalInfo(personalInfo);

                    // A cached user id of 0 means none has been fetched yet; the chat setup reads
                    // that id, so it waits for fetchUserId to finish first.
                    if (UserIdLoader.getCachedUserId() == 0L) {
                        UserIdLoader.fetchUserId(()->{
                            //初始化客服
                            initCustomerService();
                        });
                    } else {
                        //初始化客服
                        initCustomerService();
                    }

                }, throwable -> {
                    loadingPersonalInfo = false;
                });
    }

    /**
     * 初始化客服
     */
    private void initCustomerService(){
        // The online parameter "css" picks the chat service: "xn" sets up that chat and stops;
        // "qy" sets up the other and falls through to the check below. Any other value also falls
        // through: if that service is already initialized its user info is sent, otherwise the
        // "xn" chat is set up.
        String css = OnlineParamUtils.getParamValueWithParamName("css");
        if("qy".equals(css)){
            initQiYu();
        } else if("xn".equals(css)){
            initXiaoNengChat();
            return;
        }

        if(QiYuUtils.isInit()){
            setQiYuUserInfo();
        } else {
            initXiaoNengChat();
        }
    }

    /**
     * 检查维度填写状态
     */
    private void checkDimensionGuide(PersonalInfo personalInfo) {
        // Only users with no dimensions are prompted, and at most once per 24 hours (86,400,000
        // ms): a stored time of 0 or older than that opens the guide, e.g. shown 25 hours ago
        // means it opens again. This method only reads the time; it does not write it.
        if (personalInfo.getUserDimensions().isEmpty()) {
            long time = prefs.getLong("KEY_SHOW_TIME_" + AssistModule.INSTANCE.getUserState().getUserId(), 0);
            if (time == 0 || System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
                DimensionActivity.Companion.start(getActivity(), personalInfo.getDimensionWapper(), false);
            }
        }
    }

    private void showSpecialSelect() {
        // The flag is set before showing so a personal-info answer arriving while the selector is
        // open does not stack the guide on top of it.
        specialSelectShowing = true;
        SpecialSelectFragment.instance.show(this.getChildFragmentManager());
    }

    private void startDownloads() {
        // Notification and silent mode are both set to the opposite of the allow-download setting;
        // with no cached setting both are turned on.
        if (settingInfo != null) {
            DownloadManager.getInstance().setNotificationEnabled(!settingInfo.isAllowDownloadRes());
            DownloadManager.getInstance().setSilentMode(!settingInfo.isAllowDownloadRes());
        } else {
            DownloadManager.getInstance().setNotificationEnabled(true);
            DownloadManager.getInstance().setSilentMode(true);
        }

        // defer makes resumePausedDownloads run at subscription time on the io thread; the empty
        // subscribe only triggers that work and ignores the result.
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                resumePausedDownloads();
                return Observable.just(null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void resumePausedDownloads() {
        // Downloads are resumed only on Wi-Fi; on other networks the paused tasks stay paused.
        if (!CommonUtils.isWifi(AppContextHolder.getContext())) {
            return;
        }

        // Selects tasks paused by shutdown whose extraData starts with the current user id; in SQL
        // LIKE the underscore matches any single character, so "1001_%" matches "1001" followed by
        // at least one more character.
        String where = "status = '"
                + DownloadStatus.STATUS_PAUSE_FOR_SHUTDOWN.name() + "' and "
                + "extraData LIKE '"
                + AssistModule.INSTANCE.getUserState().getUserId() + "_%'";
        List<DownloadTask> result = TaskDao.queryTasks(where, new Object[0]);
        if (result == null || result.isEmpty()) {
            return;
        }

        // Debug output is switched off for the bulk resume and switched on afterwards, so it ends
        // enabled whatever it was before.
        DownloadManager.getInstance().setDebugEnabled(false);
        for (DownloadTask task : result) {
            DownloadManager.getInstance().resumeTask(task.getTaskId());
        }
        DownloadManager.getInstance().setDebugEnabled(true);
    }

    /**
     * 初始化小能客服
     */
    private void initXiaoNengChat(){
        //初始化小能客服sdk
        SdkManager2.getInstance().setSdkListener(new ChatEventListener());
        // The SDK listener is attached before the SDK is initialized and logged in.
        CounselChatUtils.initXNSDK(AppContextHolder.getContext(), AppConfig.appVariant, AppConfig.appFlavor);

        // The login nickname is name_clientVersion_brand_systemVersion with dots removed from both
        // versions, e.g. "Ann", app "3.2.1" and OS "9.0" give "Ann_321_<brand>_90"; the account
        // user name stands in when no cached nickname exists.
        StringBuffer authNickname = new StringBuffer();
        String clientVersion = DeviceScreenUtils.getVersionName(AppContextHolder.getContext());
        String systemVersion = android.os.Build.VERSION.RELEASE;
        clientVersion = clientVersion.replace(".","");
        systemVersion = systemVersion.replace(".", "");
        authNickname.append(PersonalInfoCache.getPersonalInfo() != null && !TextUtils.isEmpty(PersonalInfoCache.getPersonalInfo().getNickName()) ? PersonalInfoCache.getPersonalInfo().getNickName() : AssistModule.INSTANCE.getUserState().getUserName()).append("_").append(clientVersion).append("_").append(android.os.Build.BRAND).append("_").append(systemVersion);
        long uid = UserIdLoader.getCachedUserId();
        // A user id of 0 (not yet fetched) is sent as null rather than "0".
        CounselChatUtils.loginXNSDK(uid != 0 ? String.valueOf(uid) : null, authNickname.toString());

        // Reports the home page title and the configured site URL as the current trail.
        TrailParams paramsGoodsInfo = new TrailParams();
        paramsGoodsInfo.ttl = getString(R.string.home_page);
        paramsGoodsInfo.url = AppConfig.keWebsite;
        CounselChatUtils.startAction(paramsGoodsInfo);
    }

    /**
     * 初始化七鱼客服
     */
    private void initQiYu(){

        // Runs after loadPersonalInfo has saved the record to PersonalInfoCache; the first call
        // initializes the SDK with the avatar URL, later calls only update its options.
        if(!QiYuUtils.isInit()){
            //初始化七鱼
            QiYuUtils.init(PersonalInfoCache.getPersonalInfo().getImageUrl());

        }else{
            QiYuUtils.updateOptions(PersonalInfoCache.getPersonalInfo().getImageUrl());
        }
    }

    /**
     * 设置七鱼客服用户信息
     */
    private void setQiYuUserInfo(){
        // Collects key/value entries for the chat service and sends them as one JSON string via
        // Gson. The first three have no index or label; uid, account, sex and version take indices
        // 1 to 4, and dimension entries continue from 5.
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());
        PersonalInfo personalInfo = PersonalInfoCache.getPersonalInfo();
        List<QiYuExData> qiyuInfos = new ArrayList<>();

        QiYuExData nickName = new QiYuExData();
        nickName.key = "real_name";
        nickName.value = personalInfo.getNickName();
        qiyuInfos.add(nickName);

        QiYuExData mail = new QiYuExData();
        mail.key = "email";
        mail.value = personalInfo.getEmail();
        qiyuInfos.add(mail);

        QiYuExData avatar = new QiYuExData();
        avatar.key = "avatar";
        avatar.value = personalInfo.getImageUrl();
        qiyuInfos.add(avatar);



        QiYuExData userid = new QiYuExData();
        userid.index = 1;
        userid.key = "uid";
        userid.label = "用户id";
        userid.value = String.valueOf(UserIdLoader.getCachedUserId());
        qiyuInfos.add(userid);

        QiYuExData account = new QiYuExData();
        account.index = 2;
        account.key = "account";
        account.label = "帐号";
        // Unregistered (guest) users have no cached account, so the device id is reported instead.
        if( AssistModule.INSTANCE.isNoneRegisterState() ){
            account.value = DevInfo.getDeviceId(AppContextHolder.getContext());
        }else{
            account.value = AccountCacheUtils.getCacheAccount();
        }
        qiyuInfos.add(account);

        QiYuExData sex = new QiYuExData();
        sex.index = 3;
        sex.key ="sex";
        sex.label ="性别";
        sex.value = sexLabel(personalInfo.getSex());
        qiyuInfos.add(sex);

        QiYuExData version = new QiYuExData();
        version.index = 4;
        version.key ="version";
        version.label ="当前版本";
        version.value = DeviceScreenUtils.getVersionName(AppContextHolder.getContext());
        qiyuInfos.add(version);


        List<UserDimension> userDimensions = personalInfo.getUserDimensions();

        // For each dimension, every user dimension with the same id adds one entry, e.g.
        // dimensions ids 3 and 8 with a user dimension of id 8 add one entry at index 5, keyed and
        // labeled by dimension 8's desc and valued with the user's desc.
        if (userDimensions != null && !userDimensions.isEmpty()) {
            List<Dimension> dimensions = personalInfo.getDimensions();

            int index = 4;
            for(Dimension dimension :dimensions){
                int id = dimension.getId();
                for(UserDimension dim:userDimensions){
                    if(dim.getId().intValue()==id){
                        QiYuExData info = new QiYuExData();
                         index++;
                        info.index = index;
                        info.key =dimension.getDesc();
                        info.label =dimension.getDesc();
                        info.value =dim.getDesc();
                        qiyuInfos.add(info);
                    }
                }
            }
        }


        Gson gson = new Gson();
        String sobotUserInfo = gson.toJson(qiyuInfos);

        userInfo.data = sobotUserInfo;
        Unicorn.setUserInfo(userInfo);
    }



    /**
     * 注册Activity全局生命周期监听回调
     */
    private void registerLifecycleCallbacks() {
        // Registered on the Application, so it receives callbacks for every activity, not only the
        // host; onDestroy unregisters it.
        lifecycleCallbacks = new ActivityLifecycleHandler(getActivity());
        getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onClick(View v) {
        // Scan requires a registered user, then camera permission; a granted request opens
        // ScanActivity, whose result comes back to onActivityResult.
        if (v.getId() == R.id.ib_scan) {
            // 扫描

            if (AssistModule.INSTANCE.isNoneRegisterState()) {
                CommonUtils.showLogonOrRegisterDialog(MainWrapperFragment.this.getChildFragmentManager());
                return;
            }

            SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA,
                new CheckRequestPermissionListener() {
                    @Override
                    public void onPermissionOk(Permission permission) {
                        ScanActivity.launchForResult(MainWrapperFragment.this);
                    }

                    @Override
                    public void onPermissionDenied(Permission permission) {
                        showToast("没有使用相机的权限，请在权限管理中开启");
                    }

                });
        } else {
            //切换专业
            SpecialSelectFragment.instance.show(this.getChildFragmentManager());
        }
    }

    /**
     * 选择目标课程所属的专业和课程
     */
    private void openSpecialForCourse() {
        // Does nothing when the link points at the course already current.
        if(this.currentCourse!=null){
            if(currentCourse.getCourseId()==this.courseId){
                return;
            }
        }

        final String entityName = Special.class.getSimpleName();
        // The second observeOn is the one that applies to the subscriber, so the callback below
        // runs on an io thread.
        AppClient.getRxApi().getCoursePackagesAsync(0, 20)
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<com.hy.up91.android.edu.base.BaseEntry<CoursePackage>>() {
                    @Override
                    public void call(com.hy.up91.android.edu.base.BaseEntry<CoursePackage> entry) {
                        CoursePackage coursePackage = entry.getDataOrError();
                        if (coursePackage == null) {
                            return;
                        }
                        List<Special> specials = new ArrayList<>();
                        // Outside special mode only the first special whose package id equals the
                        // configured special id is kept; in special mode all specials are kept,
                        // filtered first when the service supports it.
                        if(!AppConfig.isSpecialMode){
                            for(Special special : coursePackage.getSpecials()){
                                if(special.getPackageId() == AppConfig.getSpecialId()){
                                    specials.add(special);
                                    break;
                                }
                            }
                        } else {
                            if(SpecialServiceImpl.isSupported()){
                                SpecialServiceImpl.filterSpecials(coursePackage);
                            }
                            specials.addAll(coursePackage.getSpecials());
                        }
                        if (specials == null || specials.isEmpty()) {
                            return;
                        }
                        // The map just marks whether a match was found: the first special whose
                        // course list contains courseId is stored and both loops stop, e.g. with
                        // courseId 42 and specials [1,5] and [42,7], the second one wins.
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (Special special :specials) {
                            ArrayList<Integer> courses = special.getCourses();
                            if (courses == null || courses.isEmpty()) {
                                continue;
                            }

                            for (Integer courseId : courses) {
                                if (courseId == MainWrapperFragment.this.courseId) {
                                    map.put(entityName, special);
                                    break;
                                }
                            }

                            if (map.containsKey(entityName)) {
                                break;
                            }
                        }

                        // 未找到所属专业
                        if (!map.containsKey(entityName)) {
                            return;
                        }

                        final Special special = (Special) map.get(Special.class.getSimpleName());
                        // Loads the matched special with its courses; the last course with the
                        // target id is chosen, and only then are the special stored, the course
                        // selected without locating, the config reloaded and a refresh requested.
                        // Errors in either request are ignored and leave the selection unchanged.
                        AppClient.getRxApi().getSpecialWithCourses(special.getPackageId(), true, true, AppConfig.productId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(entry1 -> {
                                CourseSpecial courseSpecial = entry1.getDataOrError();
                                if (courseSpecial == null) {
                                    return;
                                }
                                List<Course> courses = courseSpecial.getCourses();
                                if (courses != null && !courses.isEmpty()) {
                                    Course temp = null;
                                    for (Course course : courses) {
                                        if (course.getCourseId() == courseId) {
                                           temp = course;
                                        }
                                    }

                                    if (temp != null) {
                                        SimpleSpecial simpleSpecial = new SimpleSpecial(special.getPackageId(), special.getTitle());
                                        SpecialRecord.INSTANCE.setCurrentSpecial(simpleSpecial);
                                        CourseSelector.INSTANCE.selectCourse(temp, false);
                                        AppConfig.loadCurrentSpecial();
                                        SpecialRefresher.refresh();
                                    }
                                }
                            }, throwable -> {

                            });
                    }
                }, throwable -> {

                });
    }

    @Override
    public void onCourseSelected(Course course) {
        currentCourse = course;
    }

    @Override
    public void onSpecialChanged() {
        // Updates the header, refreshes special data and reports the new special to the server, in
        // that order.
        titleView.setText(SpecialRecord.INSTANCE.getCurrentSpecial().getTitle());
        SpecialRefresher.refresh();
        syncCurrentSpecial();
    }

    private void loadCourse(final boolean locate) {
        // The session status doubles as the special id; 0 means no special is set, so no request
        // is made.
        int specialId = AssistSession.getInstance().getStatus();
        if (specialId == 0) {
            return;
        }
        getService()
                .getCourseListApi()
                .fetchCourses(specialId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(courses -> {
                    // 课程加载完成后关闭等待框
                    progressBar.hide();

                    // The locate flag is passed through to selectCourse and also decides whether
                    // the success dialog is shown.
                    for (Course course : courses) {
                        // When a current course is set, the loaded course that matches its id is
                        // selected again.
                        if (currentCourse != null && course.getCourseId() == currentCourse.getCourseId()) {
                            CourseSelector.INSTANCE.selectCourse(course, locate);
                        }
                    }
                    // Posted after the loop whether or not any course matched.
                    EventBus2.postEvent("course_init_success");

                    if (locate) {
                        showOpenSuccessDialog();
                    }
                }, throwable -> {
                    progressBar.hide();
                    showToast(throwable.getMessage());
                });
    }

    private void syncCurrentSpecial() {
        // Nothing is reported when no special has been chosen.
        SimpleSpecial special = SpecialRecord.INSTANCE.getCurrentSpecial();
        if (special != null) {
            CurrentSpecialSyncer.instance.sync(special.getId());
        }
    }

    /**
     * 同步服务器时间
     */
    private void syncServerTime() {
        //当手机没有连接网络时候,则不去访问接口
        if(!CommonUtils.isNetworkConnected(getActivity())){
            // Offline, the previous time offset is kept.
            return;
        }

        // defer delays the API call until subscription, so the blocking request runs on the io
        // thread instead of the caller's.
        Observable.defer(new Func0<Observable<BaseEntry<ServerTime>>>() {
            @Override
            public Observable<BaseEntry<ServerTime>> call() {
                return Observable.just(AppClient.INSTANCE.getApi().getServerTime());

            }
        }).flatMap(new Func1<BaseEntry<ServerTime>, Observable<ServerTime>>() {
            @Override
            public Observable<ServerTime> call(BaseEntry<ServerTime> serverTimeBaseEntry) {
                serverTimeBaseEntry.throwRuntimeExceptionIfError();
                return Observable.just(serverTimeBaseEntry.getData());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ServerTime>() {
            @Override
            public void call(ServerTime time) {
                if (time == null) {
                    return;
                }

                // Stores server minus local time as the base offset, e.g. server 10:00:05 against
                // local 10:00:00 gives +5000 ms; a failed request leaves the old offset in place.
                AssistSession.getInstance().setBaseTime(TimeUtil.parseServerTime(time.getServerTime()).getTime() - System.currentTimeMillis());

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }

    /**
     * Keeps one count per user under key "XN" plus the user id; commit writes synchronously before
     * returning.
     */
    public void saveUnreadCount(int unreadCount) {
        SharedPreferences preferences = AppContextHolder.getContext().getSharedPreferences("XN_CACHE", Context.MODE_PRIVATE);
        String key = "XN" + AssistModule.INSTANCE.getUserState().getUserId();
        preferences.edit().putInt(key, unreadCount).commit();
    }

    /**
     * A manual clock change invalidates the stored offset, which is computed against the local
     * clock, so the server time is fetched again.
     */
    private class TimeSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncServerTime();
        }
    }

    /**
     * Loads the ringtone once at construction; remote chat messages play it, and unread notices
     * are posted as events and stored per user.
     */
    private class ChatEventListener implements SdkListener {
        Ringtone ringtone;

        public ChatEventListener(){
            ringtone = CounselChatUtils.initRingtone(AppContextHolder.getContext());
        }

        @Override
        public void onClickContent(int type, String content) {

        }

        @Override
        public void onClickMatched(String text, String type) {

        }

        @Override
        public void onUnreadMessage(String dateTime, String dialogId, String userName, int dialogStatus) {
            // The dialogStatus value is both posted and saved as the unread count.
            EventBus2.postEvent("XN_UNREAD_MSG", dialogStatus);
            saveUnreadCount(dialogStatus);
        }

        @Override
        public void onChatMessage(boolean isLocal, String errorType, String code, String msg, long guid,
                      boolean resend, int dialogID, String extrasError) {
            if (!isLocal) {
                ringtone.play();
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d(MainWrapperFragment.class.getSimpleName(), "警告！发生错误（" + errorCode + "）！");
        }

        @Override
        public void onClickGoods(int code, int borderPersonType, String userid, String userName,
                      String dateTime, String content, String contentAttr, String orderInfo) {

        }
    }

    /**
     * 注册网络监听
     */
    private void registerNetworkReceiver() {
        // Registered on the host activity, so onDestroy must unregister it through the same
        // activity.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, intentFilter);

    }

    /**
     * Forwards NEW_COURSE_CREATE_TIME_CACHE events as a sticky IS_NET_WORK_AVAILABLE event.
     */
    @ReceiveEvents(name = "NEW_COURSE_CREATE_TIME_CACHE")
    private void isNetWorkAvailable(boolean isNetWorkAvailable) {
        EventBus2.postStickyEvent("IS_NET_WORK_AVAILABLE");
    }

    /**
     * 注册系统时间改变监听广播
     */
    private void registerTimeSetReceiver() {
        // Listens only for ACTION_TIME_CHANGED, so time zone changes do not trigger a re-sync.
        timeSetReceiver = new TimeSetReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeSetReceiver, intentFilter);
    }

    /**
     * 同步直播课程
     */
    private void syncLessonData() {
        // The sync runs on SafeAsyncTask2's background thread and returns null; no result is
        // passed back to this fragment.
        new SafeAsyncTask2() {
            @Override
            public String call() throws Exception {
                return syncSchedules();
            }

            private String syncSchedules() throws Exception {
                LiveScheduleApi.syncLiveSchedules(pageIndex);
                return null;
            }
        }.execute();
    }

    private void loadLiveSchedules() {

        // Limits rows to the current user's uid; restartLoader discards any earlier loader with
        // loaderId and delivers a fresh result. A null or empty result changes no alarms.
        String selection = WhereBuilder.buildWhereClause("uid");
        String[] selectionArgs = {"" + AssistModule.INSTANCE.getUserState().getUserId()} ;

        getActivity().getSupportLoaderManager().restartLoader(loaderId, null,
                new ModelLoader<>(LiveCourseSchedules.class, new ResultCallback<List<LiveCourseSchedules>>() {
                    @Override
                    public void onResult(List<LiveCourseSchedules> liveCourseSchedules) {
                        if (liveCourseSchedules != null && liveCourseSchedules.size() > 0) {
                            if (remindEnabled) {
                                scheduleLiveAlarms(liveCourseSchedules);
                            } else {
                                cancelLiveAlarms(liveCourseSchedules);
                            }
                        }
                    }
                }).setSelection(selection, selectionArgs)
        );
    }

    /**
     * 调用服务定时弹出课程提醒
     */
    private void scheduleLiveAlarms(List<LiveCourseSchedules> lives) {
        if (lives != null && lives.size() > 0) {
            // With no scheduler given, the list is walked synchronously on the calling thread;
            // schedules already marked as set are skipped.
            Observable.from(lives).subscribe(new Action1<LiveCourseSchedules>() {
                @Override
                public void call(LiveCourseSchedules liveCourseSchedules) {

                    if (liveCourseSchedules.isSetAlarm()) {
                        return;
                    }

                    //封装提醒时间，开播前5分钟提醒
                    long serverTime = AssistSession.getInstance().getServerTime();
                    long autoAlarmTime = 300000L;
                    long beginTime = DateUtil.formatLong(liveCourseSchedules.getBeginTime());
                    long interval = beginTime - serverTime;
                    if (interval < autoAlarmTime) {
                        return;
                    }

                    long remindTime = (interval - autoAlarmTime) + System.currentTimeMillis();

                    AlarmManager am = (AlarmManager) AppContextHolder.getContext()
                            .getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(AppContextHolder.getContext(),
                            RecentLiveCourseRemindService.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("RECENT_LIVE_COURSE_REMIND",
                            String.valueOf(liveCourseSchedules.getLiveId()));
                    intent.putExtras(bundle);

                    intent.setAction(AppContextHolder.getContext().getPackageName()
                            + ".recent_course_live_remind");

                    // The live id is the request code, so each live has its own PendingIntent and
                    // FLAG_UPDATE_CURRENT refreshes its extras on reuse; RTC does not wake a
                    // sleeping device.
                    am.set(AlarmManager.RTC, remindTime, PendingIntent.getService(
                            AppContextHolder.getContext(),
                            liveCourseSchedules.getLiveId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

                    // Marks the schedule so a later pass over the same objects skips it; this
                    // method does not call save().
                    liveCourseSchedules.setIsSetAlarm(true);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    /**
     * 取消当前课程提醒
     */
    private void cancelLiveAlarms(List<LiveCourseSchedules> lives) {

        // Rebuilds the same service component, action and request code as scheduleLiveAlarms, so
        // the PendingIntent matches the stored one and cancel removes it; extras play no part in
        // that match.
        if (lives != null && lives.size() > 0) {
            int size = lives.size();
            for (int i = 0; i < size; i++) {
                AlarmManager am = (AlarmManager) AppContextHolder.getContext()
                        .getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(getActivity(), RecentLiveCourseRemindService.class);
                Bundle bundle = new Bundle();
                bundle.putString("RECENT_LIVE_COURSE_REMIND",
                        String.valueOf(lives.get(i).getLiveId()));

                intent.putExtras(bundle);
                intent.setAction(AppContextHolder.getContext().getPackageName()
                        + ".recent_course_live_remind");

                am.cancel(PendingIntent.getService(AppContextHolder.getContext(),
                        lives.get(i).getLiveId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

                // The flag is reset and saved so a later enable schedules the alarm again.
                lives.get(i).setIsSetAlarm(false);
                lives.get(i).save();
            }
            // Also stops the reminder service in case a reminder is already running.
            getActivity().stopService(new Intent(getActivity(), RecentLiveCourseRemindService.class));
        }
    }

    private String getDefaultTag(){
        return mainTag;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the activity check so they are dropped even when the
        // fragment is detached; receivers and callbacks need the activity and are skipped without
        // it.
        CourseSelector.INSTANCE.removeListener(this);
        SpecialRecord.INSTANCE.removeListener(this);

        if(getActivity() == null) {
            return;
        }

        // Each reference is nulled after unregistering, so a second pass through onDestroy does
        // not unregister again.
        if (timeSetReceiver != null) {
            getActivity().unregisterReceiver(timeSetReceiver);
            timeSetReceiver = null;
        }

        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (lifecycleCallbacks != null) {
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        super.onDestroy();
    }

    @ReceiveEvents(name = {"COURSE_OPEN_SUCCESS"})
    private void afterOpenCourse() {
        // Clears the event it just received; the same pattern is used by the other
        // @ReceiveEvents handlers below.
        EventBus2.clearStickyEvents(new String[]{"COURSE_OPEN_SUCCESS"});
        // Shows the spinner and reloads with locate true, which reselects the course with locating
        // and ends with the success dialog.
        progressBar.show();
        loadCourse(true);
    }

    @ReceiveEvents(name = {"SPECIAL_SELECT_PAGE_CLOSE"})
    private void onSpecialSelectPageColsed() {
        EventBus2.clearStickyEvents(new String[]{"SPECIAL_SELECT_PAGE_CLOSE"});
        // Acts only if the selector was opened through showSpecialSelect; the guide check deferred
        // at that time now runs with the cached personal info.
        if (specialSelectShowing) {
            specialSelectShowing = false;
            PersonalInfo personalInfo = PersonalInfoCache.getPersonalInfo();
            if (personalInfo != null) {
                checkDimensionGuide(personalInfo);
            }
        }
    }

    @ReceiveEvents(name = {"COURSE_BRUSH_OPEN_SUCCESS"})
    private void brushOpenedAfter() {
        EventBus2.clearStickyEvents(new String[]{"COURSE_BRUSH_OPEN_SUCCESS"});
        // Shares the whole open-success flow with afterOpenCourse.
        afterOpenCourse();
    }

    private void showOpenSuccessDialog() {
        // The dialog is posted through a view with a 500 ms delay, so it opens on the main thread
        // after the current UI work.
        switchSpecialView.postDelayed(() -> DialogHelper.show(getActivity().getSupportFragmentManager(), () -> CommenNotifyDialog.newInstance(ThemeManager.getThemeResourceId(R.attr.ic_pay_success),
                AppContextHolder.getString(R.string.bank_open_success), AppContextHolder.getString(R.string.please_plan_study_time), ""), ""), 500);
    }

    @ReceiveEvents(name = {"APP_LINK_CLICK"})
    private void appLinkClick(StringBuilder schemePathBuilder) {
        EventBus2.clearStickyEvents(new String[]{"APP_LINK_CLICK"});
        // Accepted links are spaced at least 2000 ms apart, e.g. after one accepted at t=0 a link
        // at 1500 ms is dropped and one at 2500 ms is handled; the time is recorded only after the
        // path is known to be non-empty.
        if (lastLinkClickTime != 0 && (System.currentTimeMillis() - lastLinkClickTime) < 2000) {
            return;
        }
        String schemePath = schemePathBuilder.toString();
        if (StringUtils.isEmpty(schemePath)) {
            return;
        }

        lastLinkClickTime = System.currentTimeMillis();
        // The link is stored in PendingLaunch and dispatched at once by the same path used at
        // start-up.
        PendingLaunch.getInstance().setLaunchUri(Uri.parse(schemePath));
        openLastCourse();
    }

    /**
     * Time of the last accepted link; 0 means none yet.
     */
    private long lastLinkClickTime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Reads the text returned by ScanActivity under "scan_result"; an empty result is
            // ignored.
            CharSequence result = data.getCharSequenceExtra("scan_result");
            String scanLink = result.toString();
            if (StringUtils.isEmpty(scanLink)) {
                return;
            }

            Log.d(fragmentTag, scanLink);
            handleScanResult(scanLink);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(String result) {

        // The whole string must match an http or https URL with a dotted host, e.g. "hello" fails
        // and is shown as plain text. Matching URLs carrying a question-bank scheme_path go to the
        // question-bank handler; any other URL is opened with ACTION_VIEW.
        Pattern pattern = Pattern.compile("(http|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
        Matcher matcher = pattern.matcher(result);
        if (matcher.matches()) {
            Uri uri = Uri.parse(result);
            String schemePath = uri.getQueryParameter("scheme_path");
            if (!StringUtils.isEmpty(schemePath) && schemePath.startsWith("oia.studyhub.example/applink/questionbank")) {
                handleQuestionBankLink(schemePath, uri);
            } else {
                openUri(uri);
            }
        } else {
            ShowScanTextActivity.start(getActivity(), result);
        }
    }

    private void openUri(Uri uri) {
        // ACTION_VIEW lets the system pick the app that opens the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    }

    /**
     * 处理题库面板链接
     */
    private void handleQuestionBankLink(String schemePath, Uri shortUri) {
        Uri uri = Uri.parse("http://" + schemePath);
        String version = uri.getQueryParameter("v");
        // Extracts ids from the path template, e.g. "/applink/questionbank/12/paper/34/typein"
        // gives courseId "12" and paperId "34"; without both, the original scanned URL is opened.
        Map<String, String> params = CommonUtils.getPathParameters(uri.getPath(), "/applink/questionbank/${courseId}/paper/${paperId}/typein");
        if (params.containsKey("courseId") && params.containsKey("paperId")) {
            openPaperPreview(version, params.get("courseId"), params.get("paperId"));
        } else {
            openUri(shortUri);
        }
    }


    private void openPaperPreview(final String version, final String courseId, String paperId) {
        progressBar.show();
        try {
        // Non-numeric ids, or a missing version (null), make Integer.valueOf throw
        // NumberFormatException before any request, and the catch only hides the spinner.
        com.up91.android.exercise.service.api.AppClient.INSTANCE.getApi().observePaperDetail(Integer.valueOf(courseId), Integer.valueOf(paperId),
                Integer.valueOf(version))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(listEntry -> {

                    progressBar.hide();
                    // A finished or detached activity gets nothing launched; the spinner is hidden
                    // first either way.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // A failed entry throws here, and RxJava passes that to the error callback,
                    // which toasts the message.
                    listEntry.throwRuntimeExceptionIfError();
                    List<Paper> papers = listEntry.getData();
                    if (papers != null && !papers.isEmpty()) {
                        // Only the first paper is used; it gets the link's version and course id
                        // and builds its question ids before the entry-type page opens.
                        Paper paper = papers.get(0);
                        paper.setVersion(Integer.parseInt(version));
                        paper.genQuestionIds();
                        paper.setCourseId(Integer.parseInt(courseId));
                        SelectEnteringTypeActivity.launch(getActivity(), paper, courseId);
                    } else {
                        showToast("抱歉！该试卷已被删除");
                    }

                }, (throwable) -> {
                    showToast(throwable.getMessage());
                    progressBar.hide();
                });
        } catch (NumberFormatException e) {
            progressBar.hide();
        }
    }

    /**
     * Maps 1 to male and 2 to female; any other value, including 0, gives the undisclosed label.
     */
    private String sexLabel(int sex){
        if(sex == 1){
            return "男";
        } else if(sex == 2){
            return "女";
        }
        return "保密";
    }

}
