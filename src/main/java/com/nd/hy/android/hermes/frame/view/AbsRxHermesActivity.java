/*
 * FragmentActivity base that drives an RxViewDelegate through the lifecycle. Its final onCreate
 * runs beforeCreate, the delegate's restoreState, onBaseCreate and dispatchWhenReady, in that
 * order. afterCreate is reached only through the raw Callback2 hook, which casts its argument to
 * Bundle and calls dispatchCallback. Later lifecycle callbacks forward to the delegate, and nav
 * opens a Navigator.
 */
package com.nd.hy.android.hermes.frame.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.frame.base.PageManager;

/**
 * AbsRx Base Activity, with lifecycle-bound Rx support.
 *
 */
public abstract class AbsRxHermesActivity extends FragmentActivity implements com.nd.hy.android.hermes.frame.view.Callback2 {

    /**
     * Assigned in the constructor; generatePageDelegate runs there, before any subclass field
     * initializers.
     */
    protected RxViewDelegate pageDelegate;

    public AbsRxHermesActivity() {
        this.pageDelegate = generatePageDelegate();
    }

    @NonNull
    protected RxViewDelegate generatePageDelegate() {
        return new RxActivityDelegate(this, this);
    }

    @Override
    public void callback(Object o) {
        // The raw Callback2 receives an Object: a non-Bundle argument throws ClassCastException
        // here, while null passes through to afterCreate.
        dispatchCallback((Bundle) o);
    }

    /**
     * Final, so subclasses customize creation only through beforeCreate, onBaseCreate and
     * afterCreate. Unlike the compat base, there is no preCreate step before super.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageManager.INSTANCE.registerActivity(this);
        beforeCreate(savedInstanceState);

        //加载Bundle及其他参数
        pageDelegate.restoreState(getIntent().getExtras(),savedInstanceState);
        onBaseCreate(savedInstanceState);
        pageDelegate.dispatchWhenReady(savedInstanceState);
    }

    /**
     * 是否为固定方向，默认不是，重写该方法，将其设置为true，则考虑可能的Pad设备使用更大的屏幕
     *
     * @return true:已经固定设备，竖屏，横屏显示相同，false：竖屏，横屏显示不同
     */
    protected boolean isFixedOrientation() {
        return false;
    }

    /**
     * 在创建之前进行的操作
     *
     * @param savedInstanceState
     */
    protected void beforeCreate(Bundle savedInstanceState) {
        // When fixed, phones are locked to portrait and tablets to landscape; otherwise the
        // orientation is untouched.
        if (!isFixedOrientation()) {
            return;
        }
        if (!DeviceScreenUtils.isPad(this)) {
            // 非Pad
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Pad
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void dispatchCallback(Bundle savedInstanceState) {
        // This is the target of the callback hook; calling it directly also runs afterCreate.
        afterCreate(savedInstanceState);
    }

    /**
     * 基础被创建
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    /**
     * 创建后调用方法
     *
     * @param savedInstanceState
     */
    protected abstract void afterCreate(Bundle savedInstanceState);


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageDelegate.saveState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        pageDelegate.registerBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate hears pause and stop before super, the reverse of start and resume.
        pageDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        pageDelegate.unregisterBus();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onDestroy forwards to the delegate's onStop.
        pageDelegate.onStop();
        super.onDestroy();
    }

    public Navigator nav() {
        return new Navigator(this);
    }

}
