/*
 * Base Activity that registers itself with the activity stack helper during creation, unless
 * suppressStack is set, and applies the status-bar theme. It then sets the subclass layout and
 * stamps the active time. On resume it refreshes server time, reports to two analytics agents, and
 * queries exception notifications when the app was last found in the background or the stack is
 * suppressed. onStop records whether the app is still in the foreground and dismisses the
 * notification dialog if it is not. It also forces a debounced logout on the invalid-token event
 * and pins resources to a default configuration so the system font scale has no effect.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.analytics.AnalyticsHelper;
import com.nd.hy.android.hermes.assist.model.TextValue;
import com.nd.hy.android.hermes.assist.util.ExceptionNotificationUtils;
import com.nd.hy.android.hermes.assist.util.StackManagerUtil;
import com.nd.hy.android.hermes.assist.util.UCServerTimeUpdateUitls;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.view.HermesActivity;
import com.nd.smartcan.accountclient.UCManager;

import java.util.List;

public abstract class AssistActivity extends HermesActivity {

    /**
     * Time of the last forced logout in milliseconds. It starts at 0, so the first invalid-token
     * event always passes the 3000 ms check.
     */
    private long lastInvalidTokenTime = 0L;
    private long lastActiveTime = 0L;

    /**
     * afterCreate calls this on every create, and AssistSingleFragmentActivity overrides it to
     * also set up its content layout.
     */
    public void updateLastActiveTime() {
        this.lastActiveTime = System.currentTimeMillis();
    }
    /**
     * Read in beforeCreate, so a subclass must set it in a field initializer or constructor. When
     * true, the Activity is kept off the stack, ignores invalid-token events and queries
     * notifications on every resume.
     */
    protected boolean suppressStack = false;
    /**
     * Starts true so the first onResume skips the notification query; onStop overwrites it with
     * the live foreground check.
     */
    private boolean isForeground=true;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Log.d("AssistActivity", "afterCreate");
    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);

        // Registration depends on suppressStack at this moment only; changing it later does not
        // add or remove the Activity.
        if (!suppressStack) {
            StackManagerUtil.pushAssistActivity(this);
        }
        if(useStatusBar()){
            ThemeManager.applyTheme(this);
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // AssistSingleFragmentActivity replaces this whole method, so its getLayoutId of 0 never
        // reaches setContentView.
        setContentView(getLayoutId());
        updateLastActiveTime();

    }

    @Override
    protected void onResume() {
        super.onResume();

        UCServerTimeUpdateUitls.updateUCServerTime();

        AnalyticsHelper.onResume(this);
        CloudAtlas.onResume(this);

        // Example: the user leaves the app, onStop sets isForeground false, and the next onResume
        // queries with suppressStack false. isForeground stays false until the next stop, so each
        // resume in between queries again.
        if (!isForeground || suppressStack) {
            ExceptionNotificationUtils.queryExceptionNotifications(this, suppressStack);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
        CloudAtlas.onPause(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop; when the process is no longer at foreground importance the
        // notification dialog is dismissed.
        isForeground=isAppInForeground();
        if(!isForeground)
        {
            ExceptionNotificationUtils.dismissDialogNotification();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /**
     * 启动某个Activity
     *
     * @param clazz
     */
    protected void launchActivity(Class<?> clazz) {
        // Launches without extras and without finishing this Activity.
        newLauncher()
                .setTargetClass(clazz)
                .launch();
    }

    /**
     * @param clazz
     * @param bundle
     * @param enableFinish 启动之前，把当前Activity finish 掉
     */
    protected void launchActivityWithBundle(Class<?> clazz, Bundle bundle, boolean enableFinish) {
        // A null bundle is allowed, because ActivityLauncher skips putExtras for it.
        ActivityLauncher launcher = newLauncher()
                .setTargetClass(clazz)
                .setExtras(bundle);

        if (enableFinish) {
            launcher.enableFinish().launch();
        } else {
            launcher.launch();
        }
    }

    /**
     * Both launch helpers get their launcher here, so a subclass can override this to change how
     * every launch is built.
     */
    protected ActivityLauncher newLauncher() {
        return new ActivityLauncher(this);
    }

    /**
     * Toast一个CharSequence
     *
     * @param msg
     */
    protected void showToast(CharSequence msg) {
        // Null or empty messages are dropped silently.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    /**
     * Toast一个String Resource
     *
     * @param msgResId
     */
    protected void showStringToast(@StringRes int msgResId) {
        // An empty resource string leads to no toast, since showToast drops it.
        showToast(AppContextHolder.getString(msgResId));
    }

    /**
     * 如果access token过期，则重新登录
     *
     */
    @ReceiveEvents(name = "UC/AUTH_INVALID_TOKEN")
    public void tokenInvalid(TextValue textValue) {
        EventBus2.clearEvents(
                new String[]{}
        );
        // Debounce example: with lastInvalidTokenTime at 10000 ms, an event at 12000 ms is ignored
        // (2000 < 3000) and one at 13000 ms forces logout. The timestamp is per instance, so each
        // subscribed Activity debounces on its own.
        if ((System.currentTimeMillis() - lastInvalidTokenTime >= 3000L) && !suppressStack) {
            UCManager.getInstance().logoutForce();
            // The window is measured from when logoutForce returns, not from when the event
            // arrived.
            lastInvalidTokenTime = System.currentTimeMillis();
            // A null payload falls back to the access token timeout string. A payload with empty
            // text shows no toast at all.
            if (textValue == null) {
                showStringToast(R.string.access_token_timeout);
            } else {
                showToast(textValue.getText());
            }
            // The user-state handler receives this Activity after the logout and the toast.
            AssistModule.INSTANCE.getUserState().onTokenInvalid(this);
        } else {
            return;
        }
    }

    /**
     * Finds a view by id and returns it as the requested View type.
     *
     * @param id
     * @return
     */
    public final <E extends View> E findView(int id) {
        try {
            // Returns null when no view has the id, as findViewById does.
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("AssistActivity", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }


    //避免改大字体后之前用sp作为单位的控件也会相应变大的问题
    @Override
    public Resources getResources() {
        // Every call resets the shared Resources to a default Configuration, whose fontScale is 1,
        // so sp sizes ignore the system font setting. Each resource lookup pays for this update.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    //避免改大字体后之前用sp作为单位的控件也会相应变大的问题(新加配置变化时调用)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a font scale other than exactly 1 triggers the reset; super still receives the
        // unmodified newConfig.
        if (newConfig.fontScale != 1) {//防止修改系统设置有时配置会失效的问题
            getResources();
        }
        super.onConfigurationChanged(newConfig);

    }

    /**
     * 是否显示UC与账户体系框架的状态栏
     *
     * @return true为显示,false为隐藏
     */
    protected boolean useStatusBar() {
        // Return false to skip ThemeManager.applyTheme in beforeCreate.
        return true;
    }

    /**
     * 判断当前应用程序处于前台还是后台状态
     */
    private boolean isAppInForeground() {

        // Foreground means a running process whose name equals this app's process name and whose
        // importance is IMPORTANCE_FOREGROUND. Any other importance, or no matching process,
        // returns false.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(getApplicationInfo().processName)) {
                Log.d("AssistActivity", "EntryActivity isRunningForeGround");
                return true;
            }
        }
        Log.d("AssistActivity", "EntryActivity isRunningBackGround");
        return false;
    }
}
