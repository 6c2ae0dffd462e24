/*
 * Common base for exercise screens that host one fragment in fragment_container. Before creation
 * it keeps the screen on when the cached per-user setting asks for it. Subclasses implement
 * onBaseCreate and call addFragment, which adds a fragment only when the container is empty. Key
 * presses first force portrait orientation, and a back press in portrait becomes an EventBus2
 * "KEYCODE_BACK" event for the fragment side to handle.
 */
package com.up91.android.exercise.view.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.up91.android.exercise.R;

public abstract class ExerciseBaseActivity extends AssistActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exercise;
    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        // The cache key joins a fixed prefix with the user id and the session status, so each user
        // and status pair has its own setting. A missing entry leaves the screen timeout
        // unchanged.
        SettingInfo setting = PersonalInfoCache.getSetting("CACHE_IS_REMIDE_LIVE" + AssistModule.INSTANCE.getUserState().getUserId() + AssistSession.getInstance().getStatus());
        //如果不息屏值为true则 设置屏幕常亮
        if (setting != null && setting.isScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    /**
     * Ignores the fragment when the container already holds one, as after a restore, so a subclass
     * may call this on every onBaseCreate.
     */
    protected void addFragment(AssistFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * EventBus 接受返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, is consumed while the screen is not in portrait; it only
        // requests portrait. A back press is posted only once the screen is in portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            EventBus2.post("KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //ExerciseActivity  onTouchEvent not consume event
        // 需要在上层consume掉事件
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (VideoTrackerManager.isActivityPlaying(this)) {
            VideoTrackerManager.onConfigurationChanged(this, newConfig);
        }
    }
}
