/*
 * Base activity driven by a RequestViewDelegate rather than an Rx delegate. The final onCreate
 * passes intent extras to RestoreUtil.loadState and calls afterCreate directly. It then restores
 * the delegate, registers its bus and calls dispatchWhenReady. onBaseCreate comes only through the
 * Callback2 hook, the reverse of the Rx bases. The bus is registered in onCreate and onRestart and
 * unregistered in onStop; resume dispatches pending requests, pause registers with the manager,
 * and executeRequest hands an Action to the delegate.
 */
package com.nd.hy.android.hermes.frame.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.PageManager;

import java.io.Serializable;

/**
 * Base Activity, With Action and RestoreUtil Support!
 *
 */
public abstract class HermesActivity extends FragmentActivity implements Callback2 {

    /**
     * Private: subclasses reach it only through executeRequest, or by overriding generateDelegate,
     * which the constructor calls before subclass fields are set.
     */
    private RequestViewDelegate delegate;

    protected RequestViewDelegate generateDelegate() {
        return new RequestViewDelegate(this, this);
    }

    @Override
    public void callback(Object o) {
        // A non-Bundle argument throws ClassCastException; null reaches onBaseCreate.
        dispatchCallback((Bundle) o);
    }

    public HermesActivity() {
        this.delegate = generateDelegate();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageManager.INSTANCE.registerActivity(this);
        beforeCreate(savedInstanceState);
        //加载Bundle其他参数
        RestoreUtil.loadState(getIntent().getExtras(), this);
        // afterCreate runs after the extras go through RestoreUtil.loadState, but before
        // delegate.restoreState and dispatchWhenReady.
        afterCreate(savedInstanceState);
        delegate.restoreState(savedInstanceState);
        // Registers for the first start. After each onStop, onRestart registers again: create →
        // register, stop → unregister, restart → register.
        delegate.registerBus();
        delegate.dispatchWhenReady(savedInstanceState);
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
        onBaseCreate(savedInstanceState);
    }

    /**
     * 创建后调用方法
     *
     * @param savedInstanceState
     */
    protected abstract void afterCreate(Bundle savedInstanceState);


    /**
     * 基础被创建
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.registerBus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    protected void onStop() {
        // Here super runs before the delegate on the way down as well, unlike in the Rx bases.
        super.onStop();
        delegate.unregisterBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.dispatchPendingRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause; dispatchPendingRequests in onResume is its counterpart.
        delegate.registerWithManager();
    }

    //-----------请求/响应管理-----------------------
    public static int genLoaderId() {
        // Ids come from RequestViewDelegate.nextRequestId, not from RxViewDelegate.nextId.
        return RequestViewDelegate.nextRequestId();
    }

    protected <Result extends Serializable> void executeRequest(Action<Result> action, RequestCallback<Result> callback) {
        // Result must be Serializable; the action and callback go to the delegate as given.
        delegate.submitAction(action, callback);
    }

    public Navigator nav() {
        return new Navigator(this);
    }

}
