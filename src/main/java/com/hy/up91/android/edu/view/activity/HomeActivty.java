/*
 * Runs the app's main screen, where a bottom radio group picks which fragment fills the middle
 * content area, through a FragmentPagerAdapter whose positions are the button ids. Creation wires
 * the tab listeners and the special-change and invalid-token callbacks, then schedules delayed ad
 * loading and third-party login, binds push, acts on any pending push jump and fetches the coupon
 * count; onResume fetches the unread message count. Those two counts are shared fields that drive
 * the red dot on the mine tab and are pushed into a MyTabFragment when it is current. Methods
 * marked ReceiveEvents react to named bus events, several clearing their sticky event first. The
 * listeners added in onBaseCreate are removed again in onDestroy.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.vod.VodSite;
import com.hy.up91.android.edu.AppSession;
import com.hy.up91.android.edu.PushMsgHandler;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.support.SpecialRefresher;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.PushTagHelper;
import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.model.ThirdLoginEntry;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.auth.AuthProvider;
import com.hy.up91.android.edu.service.MessageNotifier;
import com.hy.up91.android.edu.service.model.LoginSolutionType;
import com.hy.up91.android.edu.service.model.Message;
import com.hy.up91.android.edu.support.LoginHelper2;
import com.hy.up91.android.edu.view.fragment.AdvertisementDialogFragment;
import com.hy.up91.android.edu.view.fragment.ClassroomTabFragment;
import com.hy.up91.android.edu.view.fragment.HasBindDialog;
import com.hy.up91.android.edu.view.fragment.LeftDrawerFragment;
import com.hy.up91.android.edu.view.fragment.MainWrapperFragment;
import com.hy.up91.android.edu.view.fragment.MyTabFragment;
import com.hy.up91.android.edu.view.user.BindMobileActivity;
import com.hy.up91.android.edu.view.user.GuideActivity;
import com.hy.up91.android.edu.view.widget.MyRadioButton;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.activity.CouponActivity;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.time.TimeCorrector;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.callback.PlainListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.ExceptionNotificationUtils;
import com.nd.hy.android.hermes.assist.util.MarketUtils;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.smartcan.accountclient.OnInvalidTokenListener;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.qiyukf.unicorn.api.QiyuTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.up591.android.R;
import com.up91.android.exercise.action.AdvertisementAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

/**
 * Serves as tab-change listener, special-change listener and count listener. MyTabFragment is
 * handed this activity as its count listener, and the two clear methods reset the shared counts.
 */
public class HomeActivty extends AssistActivity implements CompoundButton.OnCheckedChangeListener, LeftDrawerFragment.SpecialChangeListener, SpecialRecord.ChangeListener, MyTabFragment.CountListener, PlainListener {

    /**
     * Assigned in beforeCreate, so it exists before any restored fragments are pruned or any tab
     * is built.
     */
    FragmentManager fragmentManager;

    /**
     * The view ids of these buttons double as adapter positions, so checking a button and asking
     * the adapter for a fragment use the same number.
     */
    MyRadioButton homeTab;
    MyRadioButton classroomTab;
    MyRadioButton mineTab;
    MyRadioButton raceTab;

    RelativeLayout contentLayout;
    RadioGroup bottomRadioGroup;

    /**
     * Either count above zero lights the mine tab dot, and both go into a freshly built
     * MyTabFragment as arguments.
     */
    private int unreadMessageCount;
    private int couponCount;
    /**
     * Written both by getItem when a new fragment is built and by onCheckedChanged after the
     * adapter returns one; the count loaders read it to decide whether to push counts straight
     * into a MyTabFragment.
     */
    private Fragment currentFragment;

    /**
     * Never assigned in this class, so it stays 0 and goes as-is into both ad requests.
     */
    private int adState;

    /**
     * Push payload taken from the "umeng_message" extra; dealWithMessageCourseSelect and
     * handlePushActivityJump each remove the key they act on, so one push triggers one jump.
     */
    private Bundle launchBundle;
    private TextView notificationText;

    private HasBindDialog hasBindDialog;

    /**
     * Request parameters for the two ad loads; the banner request passes adPageIndex where the
     * splash request passes splashAdType.
     */
    private int messagePageIndex = 1;
    private int adPosition = 6;
    private int adPageSize = 10;
    private boolean adIsSplash = true;
    private int adPageIndex = 1;
    private int splashAdType = 9;

    private String pageTopNotification;

    /**
     * Paging values for the message request; nothing here changes them, so every fetch asks for
     * the same first page of 20.
     */
    private int lastMessageId = -1;
    private int messageOffset = 0;
    private int messagePageSize = 20;
    private final int defaultTab = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        // Runs before onBaseCreate; on a restore the manager already holds the fragments saved
        // with the state, and all but MainWrapperFragment are dropped so the tabs rebuild them.
        super.beforeCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        //防止数据被重载
        if (null != savedInstanceState) {
            removeNonMainFragments();
        }
    }

    /**
     * Tolerates a null or empty list. Each removal is its own transaction, and
     * commitAllowingStateLoss lets it commit even where a plain commit would throw because state
     * has already been saved.
     */
    private void removeNonMainFragments() {

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && !(fragment instanceof MainWrapperFragment)) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // initViews must come first: every later step reads the views it looks up, and would fail
        // on a null field otherwise.
        initViews();
        setCrashReportUser();
        // Listeners are bound before selectHomeTab, so checking the home button already goes
        // through onCheckedChanged; initFirstFragment then asks for the same id again, and
        // FragmentPagerAdapter finds that fragment by its tag instead of building a second one.
        bindTabListeners();
        SpecialRecord.INSTANCE.addListener(this);
        UCManager.getInstance().registerInvalidTokenListener(invalidTokenListener);
        selectHomeTab();
        initFirstFragment();

        // Skipped on a restore, where the chosen special and course come back with the saved state
        // instead of being refreshed.
        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            // the special just chosen on the first-time choice, or the chosen one of a user signed in
            // with no current course: its first course becomes current
            if (bundle != null && bundle.getSerializable("COURSE_SPECIAL_") != null
                    || UserStudyRecord.getCurrentCourse() == null) {
                SpecialRefresher.refresh();
            }
        }

        // Read after the tabs exist, because the course_init_success handler and the push jump use
        // it to check tabs.
        this.launchBundle = this.getIntent().getBundleExtra("umeng_message");

        scheduleStartupTasks();
        scheduleThirdPartyLogin();
        initPush();
        loadCouponCount();
        ExceptionNotificationUtils.showDialogNotification(this);
        // The page-top notification text decides visibility: empty hides the bar, anything else is
        // shown as given.
        MarketUtils.openApp();
        pageTopNotification = ExceptionNotificationUtils.getPageTopNotification();
        if (StringUtils.isEmpty(pageTopNotification)) {
            notificationText.setVisibility(View.GONE);
        } else {
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(pageTopNotification);
        }
    }

    private void handleThirdPartyLogin(String type) {

        // The request runs on the io scheduler and its result is handled on the main thread, where
        // dialogs and activities can be started.
        AppClient.getRxApi().getThirdLogin(type, true)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntry<ThirdLoginEntry>>() {
                    @Override
                    public void call(BaseEntry<ThirdLoginEntry> loginHelper) {
                        handleLoginEntry(loginHelper);
                    }

                    public void handleLoginEntry(BaseEntry<ThirdLoginEntry> loginHelper) {
                        // An error entry throws here; RxJava routes an exception thrown in the
                        // success action to the error action below, which toasts the message.
                        loginHelper.throwRuntimeExceptionIfError();
                        ThirdLoginEntry entry = loginHelper.getData();
                        if (entry == null) return;
                        String mobile = entry.getMobile();
                        String email = entry.getEmail();
                        // The email is stored as conversation id whether or not the account is
                        // bound.
                        AssistSession.getInstance().setConversationId(email);
                        // A bound account shows the already-bound dialog with the mobile when one
                        // exists, else the email, and the flag tells the dialog which of the two
                        // it got; an unbound account goes to the bind-mobile screen.
                        if (entry.isBind()) {
                            if (!StringUtils.isEmpty(mobile)) {
                                showHasBindDialog(mobile, true);
                            } else {
                                showHasBindDialog(email, false);
                            }
                        } else {
                            launchActivity(BindMobileActivity.class);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleLoginError(throwable);
                    }

                    public void handleLoginError(Throwable error) {
                        showToast(error.getMessage());
                    }
                });
    }

    private void scheduleThirdPartyLogin() {
        // The login solution is applied on every start, even in the non-registered state that
        // returns just after.
        Integer result = AuthProvider.INSTANCE.getLoginSolutionType();

        LoginHelper2.applyLoginSolution(result);

        if (AssistModule.INSTANCE.isNoneRegisterState()) {
            return;
        }
        // Only the QQ and Weibo solutions map to a request type; any other value leaves the type
        // empty and no request is made.
        String type = "";
        if (result == LoginSolutionType.QQ.ordinal()) {
            type = "qq";
        }
        if (result == LoginSolutionType.WEIBO.ordinal()) {
            type = "sinawb";
        }
        if (StringUtils.isEmpty(type)) {
            return;
        }
        final String type2 = type;

        // The request starts one second later on the main thread through the content layout's
        // handler, after the first frame has been set up.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleThirdPartyLogin(type2);
            }
        }, 1000);
    }

    private void scheduleStartupTasks() {
        // Both ad loads wait one second, so they start after the screen and its first fragment are
        // in place.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
                loadSplashAd();
            }
        }, 1000); // 这里延迟1秒执行
    }

    private void initViews() {
        homeTab = (MyRadioButton) findView(R.id.radio_refresh_question);
        classroomTab = (MyRadioButton) findView(R.id.radio_classroom);
        mineTab = (MyRadioButton) findView(R.id.radio_mine);
        raceTab = (MyRadioButton) findView(R.id.radio_race);

        contentLayout = (RelativeLayout) findView(R.id.rl_middle_content);
        notificationText = (TextView) findView(R.id.tv_notification);

        bottomRadioGroup = (RadioGroup) findView(R.id.bottom_radio_group);

        // For an ended session the home button takes a themed icon and the classroom tab is
        // hidden. setBounds is required because setCompoundDrawables draws with the drawable's own
        // bounds, which are empty until set.
        if (AssistSession.getInstance().isEnded()) {
            int res = ThemeManager.getThemeResourceId(R.attr.ic_home_bank_selector);
            Drawable mine = getResources().getDrawable(res);
            mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
            homeTab.setCompoundDrawables(null, mine, null, null);
            classroomTab.setVisibility(View.GONE);
        }

    }

    private void setCrashReportUser() {

        // With no api version configured the crash reporter gets no user id.
        if (TextUtils.isEmpty(AppConfig.apiVersion)) {
            return;
        }

        String userIdStr = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());

        if (!TextUtils.isEmpty(userIdStr)) {
            // A failure to set the id is reported to the crash reporter as a caught exception
            // carrying that id.
            try {
                CrashReport.setUserId(userIdStr);
            } catch (Exception e) {
                CrashReport.postCatchedException(new RuntimeException("set userId  fail : " + userIdStr));
            }
        }
    }

    /**
     * Runs on the course_init_success event. It acts only when the push carried a positive custom
     * action and a positive courseId, and removes courseId so later events do nothing. Example:
     * push course 12, current course 12, logged in: goes on to the activity jump; current course
     * 30 and logged in: stops. A user who is not logged in always goes on.
     */
    @ReceiveEvents(name = "course_init_success")
    private void dealWithMessageCourseSelect() {
        if (launchBundle == null) {
            return;
        }
        int activityId = launchBundle.getInt("MESSAGE_PUSH_CUSTOM_ACTION", -1);
        if (activityId > 0 && launchBundle.getInt("courseId", -1) > 0) {
            int courseId = launchBundle.getInt("courseId");
            launchBundle.remove("courseId");
            boolean hasLogin = AssistModule.INSTANCE.getUserState().isLogin();
            if (courseId != AssistModule.INSTANCE.getUserState().getCourseId() && hasLogin) {
                return;
            }

            handlePushActivityJump();
        }
    }

    /**
     * The dot is set only while the mine tab is visible and still labelled with the mine string.
     */
    public void refreshMineTabDot(boolean isShow) {//红点标记
        if (mineTab != null && mineTab.getVisibility() == View.VISIBLE && getString(R.string.mine).equals(mineTab.getText()))
            mineTab.setShowPoint(isShow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the session reports ready, the tracker, time correction, theme check and message
        // fetch are all skipped.
        if (AssistSession.getInstance().isReady()) {
            return;
        }
        QiyuTracker.onResume(this, "首页");


        TimeCorrector.getCurrentTimeMillis(this);

        // After a theme change the mine tab is checked again, and the flag is cleared so it
        // happens once.
        if (ThemeManager.getPreferences().getBoolean("RecentThemeChange")) {
            mineTab.setChecked(true);
            ThemeManager.getPreferences().saveBoolean("RecentThemeChange", false);
        }

        loadMessageCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QiyuTracker.onPause(this, "首页");
    }

    private void loadMessageCount() {
        // No request when the session status is 0, when offline, or when AppSession reports a
        // login.
        if (AssistSession.getInstance().getStatus() == 0 ||
                !CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            return;
        }
        if (AppSession.getInstance().isLoggedIn()) {
            return;
        }
        // observeOn and subscribeOn can come in either order: the request still runs on io and the
        // result arrives on the main thread.
        AppClient.getRxApi().getMessagesAsync(
                2, AssistSession.getInstance().getStatus(),
                messagePageIndex, lastMessageId, messageOffset, messagePageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe((Action1<BaseEntry<Message>>) entry -> {
                    if (entry == null || entry.getData() == null) {
                        return;
                    }
                    Message data = entry.getData();
                    int localCount = 0;
                    boolean hasNotification = false;
                    List<Message.MessageItem> items;
                    // The first recent "*vip" item is stripped of its marker, shown as a dialog
                    // and not counted; later "*vip" items are counted. Example: three matching
                    // items, the first a recent "*vip" one, give a dialog and a count of 2.
                    if ((items = data.getItems()) != null && data.getItems().size() > 0) {
                        for (Message.MessageItem item : data.getItems()) {
                            // only messages of these types, or carrying the current data id, are counted
                            if (item.getMsgType() != 5 && item.getMsgType() != 1
                                    && AppConfig.getSpecialId() != item.getData()
                                    && item.getMsgType() != 2) {
                                continue;
                            }
                            String content = item.getContent();
                            if (!hasNotification && content.contains("*vip") && !MessageNotifier.isOlderThanSevenDays(item.getCreateTime())) {
                                item.setContent(content.replace("*vip", ""));
                                MessageNotifier.showMessageDialog(this, item);
                                hasNotification = true;
                                continue;
                            }
                            localCount++;
                        }
                    }
                    // The new count replaces the old one. It reaches a current MyTabFragment only
                    // when above zero, while the dot is refreshed either way.
                    unreadMessageCount = localCount;
                    if (unreadMessageCount > 0) {
                        if (currentFragment instanceof MyTabFragment) {
                            ((MyTabFragment) currentFragment).setMessageCount(localCount);
                        }
                    }

                    //主页红点标记
                    refreshMineTabDot(hasUnreadBadge());
                }, throwable -> {
                });
    }


    /**
     * True while either count is positive; the dot reflects both sources together.
     */
    private boolean hasUnreadBadge() {
        return unreadMessageCount > 0 || couponCount > 0;
    }

    private void bindTabListeners() {
        homeTab.setOnCheckedChangeListener(this);
        classroomTab.setOnCheckedChangeListener(this);
        mineTab.setOnCheckedChangeListener(this);
        raceTab.setOnCheckedChangeListener(this);
    }

    private void initFirstFragment() {
        // Starts from the home button, or the race button when that one is checked.
        int defaultTabId = homeTab.getId();

        if (raceTab.isChecked()) {
            defaultTabId = raceTab.getId();
        }

        // The tab id is passed as the position. FragmentPagerAdapter uses only the fragment
        // argument of setPrimaryItem, so 0 there has no effect, and finishUpdate commits the
        // pending add or attach.
        Fragment firstFragment = (Fragment) pagerAdapter.instantiateItem(contentLayout, defaultTabId);
        pagerAdapter.setPrimaryItem(contentLayout, 0, firstFragment);
        pagerAdapter.finishUpdate(contentLayout);
    }

    /**
     * Elapsed-realtime stamp of the last back press that showed the exit toast.
     */
    long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // A second press within 2000 ms exits. Example: a press at 10000 ms shows the toast; one
        // at 11500 ms exits, since 11500 is not above 12000; one at 13000 ms would only toast
        // again.
        if (currentTimeMillis > lastBackPressTime + 2000) {
            showToast(getString(R.string.click_agin_exit_app));
            lastBackPressTime = currentTimeMillis;
        } else {
            // On exit the chat SDK logs out and the app is terminated; an exception from terminate
            // is printed and ignored.
            super.onBackPressed();
            CounselChatUtils.logoutXNSDK();
            try {
                HermesApp.terminate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onBaseCreate and releases the video site before the
        // base teardown.
        UCManager.getInstance().unregisterInvalidTokenListener(invalidTokenListener);
        SpecialRecord.INSTANCE.removeListener(this);
        VodSite.release();
        super.onDestroy();
    }


    /**
     * An invalid token sends the user to the guide screen; the new-task and single-top flags let
     * it start from a callback and not stack a second copy.
     */
    private OnInvalidTokenListener invalidTokenListener = new OnInvalidTokenListener() {
        @Override
        public void onInvalidToken() {
            Intent intent = new Intent(HomeActivty.this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };

    @ReceiveEvents(name = "ADD_MORE_COURSE")
    private void switTab() {
        // The sticky event is cleared so a later registration does not switch tabs again; checking
        // through the group fires onCheckedChanged.
        EventBus2.clearStickyEvents("ADD_MORE_COURSE");
        bottomRadioGroup.check(classroomTab.getId());
    }

    // item positions are the ids of the bottom radio buttons
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int tabId) {
            // Called by the adapter only when no fragment is stored under that id's tag; it also
            // sets currentFragment itself.
            if (tabId == R.id.radio_refresh_question) {
                currentFragment = new MainWrapperFragment();
                // The home fragment receives the push payload as its arguments.
                currentFragment.setArguments(HomeActivty.this.getIntent().getBundleExtra("umeng_message"));
            } else if (tabId == R.id.radio_classroom) {
                MobclickAgent.onEvent(HomeActivty.this, "LESSON_BOTTOM_TAB");
                currentFragment = new ClassroomTabFragment();
            } else if (tabId == R.id.radio_mine) {
                currentFragment = new MyTabFragment();
                // Counts go in as arguments only when one is positive, under the keys
                // "message_count" and "corpon_count".
                if (unreadMessageCount > 0 || couponCount > 0) {
                    Bundle args = new Bundle();
                    args.putInt("message_count", unreadMessageCount);
                    args.putInt("corpon_count", couponCount);
                    currentFragment.setArguments(args);
                }
                ((MyTabFragment) currentFragment).setCountListener(HomeActivty.this);
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            // Four, one for each bottom button.
            return 4;
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both the unchecked and the newly checked button call this; only the checked one builds
        // or reattaches its fragment and makes it primary.
        if (isChecked) {
            currentFragment = (Fragment) pagerAdapter.instantiateItem(contentLayout, compoundButton.getId());
            pagerAdapter.setPrimaryItem(contentLayout, 0, currentFragment);
            pagerAdapter.finishUpdate(contentLayout);
        }
    }

    private void selectHomeTab() {
        // Makes the home button visible before checking it, so the home fragment is the first one
        // shown.
        homeTab.setVisibility(View.VISIBLE);
        homeTab.setChecked(true);
    }

    private void loadBannerAd() {
        // On success it stops when the activity is finishing or the result has no items; otherwise
        // it waits for the ad's loaded callback, detaches that listener and shows the dialog.
        executeRequest(new AdvertisementAction(adPosition, adState, adPageSize, adIsSplash, adPageIndex), new RequestCallback<Advertisement>() {
            @Override
            public void onSuccess(Advertisement data) {
                if (isFinishing()) {
                    return;
                }
                if (data == null) {
                    return;
                }
                List<Advertisement.AdvertisementItem> items = data.getItems();
                if (items == null || items.size() <= 0) {
                    return;
                }
                data.setiLoadAdListener(new AdvertisementListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onAdLoaded(Advertisement advertisement) {
                        if (isFinishing()) {
                            return;
                        }
                        advertisement.setiLoadAdListener(null);
                        showAdDialog(advertisement);

                    }
                });

            }

            // A failed request shows nothing.
            @Override
            public void onFail(RequestCallback.MessageProvider obj) {
            }
        });
    }

    private void showAdDialog(final Advertisement advertisement) {
        if (advertisement == null) {
            return;
        }
        if (advertisement.getItems() == null || advertisement.getItems().size() <= 0) {
            return;
        }
        long userid = AssistModule.INSTANCE.getUserState().getUserId();
        // Per-user cache under the "AD_BANNER" name, keyed by user id; loadSplashAd uses the same
        // name with a string key.
        ObjectCache<Long, Advertisement> objectCache = new ObjectCache<Long, Advertisement>(HomeActivty.this, "AD_BANNER", Advertisement.class);
        Advertisement advertisementCache = objectCache.get(userid);
        // With the same item count, each cached item whose id is in the new ad is removed; if none
        // remain the ad was already seen and no dialog opens. Example: cached ids 3 and 7, new ids
        // 3 and 7: nothing shown; new ids 3 and 9: 7 remains and the dialog opens.
        if (advertisementCache != null && advertisementCache.getItems().size() == advertisement.getItems().size()) {
            List<Advertisement.AdvertisementItem> items = advertisementCache.getItems();
            if (items != null && items.size() > 0) {
                List<Advertisement.AdvertisementItem> aditem = advertisement.getItems();

                List<Integer> ids = new ArrayList<>();
                if (aditem != null && aditem.size() > 0) {
                    for (Advertisement.AdvertisementItem item : aditem) {
                        ids.add(item.getId());
                    }

                    Iterator<Advertisement.AdvertisementItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        Advertisement.AdvertisementItem advertisementItem = iterator.next();
                        if (ids.contains(advertisementItem.getId())) {
                            iterator.remove();
                        }
                    }

                    if (items == null || items.size() <= 0) {
                        return;
                    }

                }
            }

        }

        // The new ad is cached before the dialog, so the same set of ids is not shown again to
        // this user.
        objectCache.put(userid, advertisement);

        // The cache is updated even when the activity is finishing and the dialog is skipped.
        if (isFinishing()) {
            return;
        }

        DialogHelper.showDialog(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

            @Override
            public DialogFragment build() {
                AdvertisementDialogFragment dialogFragment = new AdvertisementDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("advertisement", advertisement);
                dialogFragment.setArguments(args);
                return dialogFragment;
            }
        }, "");
    }


    private void initPush() {
        // the signed-in user's device is bound on the push server; pushes about a bank go by the
        // current course
        try {
            SdpPushCompatSDK.bindUserID();
        } catch (Throwable t) {
            Log.w("HomeActivty", "push bind failed", t);
        }
        // Push tag bankId carries the current course id.
        PushTagHelper.addTag("bankId", String.valueOf(AssistModule.INSTANCE.getUserState().getCourseId()));
        // The handler is set up before handlePushJump reads the jump type and data from it.
        PushMsgHandler.getInstance().init(this);
        handlePushJump();
    }

    private void handlePushJump() {
        PushMsgHandler.JumpType jumpType = PushMsgHandler.getInstance().getJumpType();
        // No pending jump type means nothing to do.
        if (jumpType == null) return;
        HashMap<String, String> jumpData = PushMsgHandler.getInstance().getJumpData();

        switch (jumpType) {
            case BANK:
                // The bankId value must be a decimal integer string, or Integer.valueOf throws.
                // When it equals the current course nothing opens; otherwise the special list
                // opens as a dialog so the user can switch.
                int bankId = Integer.valueOf(jumpData.get("bankId"));
                if (AssistModule.INSTANCE.getUserState().getCourseId() == bankId) {
                    return;
                }
                DialogHelper.showDialog(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

                    @Override
                    public DialogFragment build() {
                        return new LeftDrawerFragment();
                    }
                }, "special_list_dialog");

                break;
            case COURSE:
            case LIVE:
                // Course and live pushes share one path; courseId must parse as a long, and the
                // jump goes through jump2CourseDetails.
                String courseId = jumpData.get("courseId");
                String courseTitle = jumpData.get("courseTitle");
                CourseJumpInfo jumpInfo = new CourseJumpInfo(Long.valueOf(courseId).longValue(), courseTitle, null);
                jump2CourseDetails(jumpInfo);
                break;
            case H5: {
                String title = jumpData.get("adTitle");
                String link = jumpData.get("url");
                // Only the exact string "true" opens the link outside the app.
                boolean isThirdWebView = "true".equals(jumpData.get("isThird"));
                openAdLink(title, link, isThirdWebView);
                break;
            }
            default:
                break;

        }
    }

    private void handlePushActivityJump() {
        if (launchBundle == null) {
            return;
        }
        int activityId = launchBundle.getInt("MESSAGE_PUSH_CUSTOM_ACTION", -1);
        // Needs a positive custom action and a positive activityId; the id is removed so the jump
        // happens once.
        if (activityId > 0 && launchBundle.getInt("activityId", -1) > 0) {
            activityId = launchBundle.getInt("activityId");
            launchBundle.remove("activityId");
            Class<?> declaredClass = null;
            boolean hasLogin = AssistModule.INSTANCE.getUserState().isLogin();

            // A user who is not logged in always goes to the guide screen, whatever the id.
            if (!hasLogin) {
                declaredClass = GuideActivity.class;
            } else {
                // Ids 1, 4 and 5 check a visible tab, which switches the fragment through
                // onCheckedChanged; ids 6 to 9 open a screen; any other id does nothing. Example:
                // id 7 opens the collection screen.
                switch (activityId) {
                    case 1:
                        if (homeTab.getVisibility() == View.VISIBLE)
                            homeTab.setChecked(true);
                        break;
                    case 4:
                        if (classroomTab.getVisibility() == View.VISIBLE)
                            classroomTab.setChecked(true);
                        break;
                    case 5:
                        if (mineTab.getVisibility() == View.VISIBLE)
                            mineTab.setChecked(true);
                        break;
                    case 6:
                        declaredClass = MyErrowQuestionActivity.class;
                        break;
                    case 7:
                        declaredClass = MyCollectionActivity.class;
                        break;
                    case 8:
                        declaredClass = MyMsgActivity.class;
                        break;
                    case 9:
                        declaredClass = SettingActivity.class;
                        break;
                }
            }

            if (declaredClass != null) {
                Intent intent = new Intent(this, declaredClass);
                startActivity(intent);
            }

            // The payload extra is removed from the intent, while the field keeps its own
            // reference to the bundle.
            this.getIntent().removeExtra("umeng_message");
        }
    }

    private void loadSplashAd() {
        final ObjectCache<String, Advertisement> objectCache = new ObjectCache<>(HomeActivty.this, "AD_BANNER", Advertisement.class);
        executeRequest(new AdvertisementAction(adPosition, adState, adPageSize, adIsSplash, splashAdType), new RequestCallback<Advertisement>() {
            @Override
            public void onSuccess(Advertisement data) {
                // Each successful response first clears the stored splash ad, so an empty response
                // leaves none; a failed request keeps the old entry.
                objectCache.put("splash_ad_url", null);
                if (data == null) {
                    return;
                }
                List<Advertisement.AdvertisementItem> items = data.getItems();
                if (items == null || items.size() <= 0) {
                    return;
                }
                data.setiLoadAdListener(new AdvertisementListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onAdLoaded(Advertisement advertisement) {
                        // Only an ad whose loaded callback fires is stored for later use.
                        objectCache.put("splash_ad_url", advertisement);

                    }
                });

            }

            @Override
            public void onFail(RequestCallback.MessageProvider obj) {
            }
        });
    }

    @ReceiveEvents(name = "JUMP_COURSE_DETAIL")
    private void jump2CourseDetails(CourseJumpInfo jumpInfo) {
        // Clears the sticky event and opens the course; handlePushJump also calls this directly.
        EventBus2.clearStickyEvents("JUMP_COURSE_DETAIL");
        openCourse(jumpInfo.getCourseId(), jumpInfo.getTitle());
    }

    private void openCourse(final long courseId, final String courseTitle) {
        // Enrolled courses open the study screen with the id narrowed to int; others open the
        // detail page. A null answer does nothing, and a failure is toasted.
        executeRequest(new CourseEnrollmentCheck(courseId), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data == null) {
                    return;
                }
                if (data) {
                    CourseStudyActivity.launch(HomeActivty.this, (int) courseId, false);
                } else {
                    CourseDetailActivityV2.start(HomeActivty.this, courseId, courseTitle);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider obj) {
                showToast(obj.getMessage());
            }
        });
    }

    private void openAdLink(String title, String link, boolean isThirdWebView) {
        // External links go to whatever handles the view intent; others open in
        // AdvertisementActivity with title and url extras.
        if (isThirdWebView) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AdvertisementActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", link);
            startActivity(intent);
        }
    }

    @ReceiveEvents(name = "FROM_SPLASH_AD")
    private void jump2AdActivity(Advertisement.AdvertisementItem item) {
        // The sticky event is cleared before the null check, so even an empty event is consumed.
        EventBus2.clearStickyEvents("FROM_SPLASH_AD");
        if (item == null) {
            return;
        }
        String link = item.getLinkUrl();
        boolean isThridWebView = item.isThirdWebView();
        openAdLink(item.getTitle(), link, isThridWebView);

    }

    @Override
    public void onSpecialChanged() {
        List<Fragment> fragments = fragmentManager.getFragments();
        // With fewer than two fragments nothing is refreshed; otherwise every MyTabFragment held
        // by the manager reloads its data.
        if (fragments.size() < 2) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof MyTabFragment) {
                ((MyTabFragment) fragment).refreshData();
            }
        }
    }

    @ReceiveEvents(name = "OPEN_COUPON_PAGE")
    private void goConponPage() {
        // Cleared first so the coupon screen opens once per event.
        EventBus2.clearStickyEvents("OPEN_COUPON_PAGE");
        launchActivity(CouponActivity.class);
    }

    private void showHasBindDialog(final String account, final boolean isMobile) {
        DialogHelper.showDialog(getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

            @Override
            public DialogFragment build() {
                // The built dialog is also kept in a field, under the tag "HAS_BIND_DIALOG".
                hasBindDialog = HasBindDialog.newInstance(account, isMobile);
                return hasBindDialog;
            }
        }, "HAS_BIND_DIALOG");

    }

    private void loadCouponCount() {
        // Offline starts skip the request and leave the count at its previous value.
        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            return;
        }
        com.nd.android.lesson.service.api.AppClient.INSTANCE.getRxApi().getUserCouponCountLatestExpired().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        handleCouponCount(integer);
                    }

                    public void handleCouponCount(Integer entry) {
                        // The count is unboxed into the field, then the dot is refreshed; a
                        // positive count is also pushed into a current MyTabFragment.
                        couponCount = entry;
                        //主页红点标记
                        refreshMineTabDot(hasUnreadBadge());

                        if (couponCount > 0) {
                            if (currentFragment instanceof MyTabFragment) {
                                ((MyTabFragment) currentFragment).setCouponCount(couponCount);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleCouponError(throwable);
                    }

                    public void handleCouponError(Throwable error) {
                        // Failures are only logged, and the count stays unchanged.
                        Log.w("HomeActivty", error.getMessage());
                    }
                });
    }

    @Override
    public void clearCouponCount() {
        // Each clear resets one count and refreshes the dot from both, so the dot stays while the
        // other count is positive.
        couponCount = 0;
        refreshMineTabDot(hasUnreadBadge());
    }

    @Override
    public void clearMessageCount() {
        unreadMessageCount = 0;
        refreshMineTabDot(hasUnreadBadge());
    }

    @ReceiveEvents(name = "APP_LINK_CLICK")
    private void appLinkClick(StringBuilder params) {
        // The parameters are not read; when the home fragment is current nothing happens,
        // otherwise the home tab is checked.
        if (currentFragment instanceof MainWrapperFragment) {
            return;
        }

        bottomRadioGroup.check(homeTab.getId());
    }

    @ReceiveEvents(name = "END_BRUSH_QUESTION")
    private void onEndBrushQuestion() {
        EventBus2.clearStickyEvents("END_BRUSH_QUESTION");
        Log.d("HomeActivty", "结束刷题，判断是否弹出应用市场好评对话框");
        // The rating dialog appears only when MarketUtils allows it and its one-week open count is
        // exactly 7.
        if (MarketUtils.needShow() && MarketUtils.getTimesOpenAppInOneWeek() == 7) {
            MarketUtils.showDialog(getSupportFragmentManager(), "ENTRY_END_REFRESH");
        }
    }

}
