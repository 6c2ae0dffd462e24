/*
 * Base activity that routes its lifecycle through an RxViewDelegate. The constructor builds the
 * delegate. onCreate runs the preCreate, beforeCreate and onBaseCreate hooks around the delegate's
 * restoreState and dispatchWhenReady calls, and each later lifecycle callback forwards to a
 * matching delegate method. afterCreate is reached only through callback, the Callback2 hook that
 * is handed to the delegate. Observables passed through bind or transformer are tied to the
 * delegate, so with the default RxActivityDelegate they end when onStop emits STOP. Small helpers
 * cast view and fragment lookups to the caller's type and open a Navigator.
 */
package com.nd.hy.android.hermes.frame.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.frame.base.PageManager;

import rx.Observable;

/**
 * AbsRx Base Activity, with lifecycle-bound Rx support.
 *
 */
public abstract class AbsRxCompatActivity extends AppCompatActivity implements Callback2<Bundle> {

    /**
     * Built once in the constructor; every lifecycle override below forwards to it.
     */
    protected RxViewDelegate mRxPageDelegate;

    /**
     * generatePageDelegate runs inside the constructor, before a subclass's own field
     * initializers, so an override must not read subclass fields.
     */
    public AbsRxCompatActivity() {
        this.mRxPageDelegate = generatePageDelegate();
    }

    protected RxViewDelegate generatePageDelegate() {
        // The activity is both the delegate's root target and its Callback2, which is the only
        // path from the delegate to afterCreate.
        return new RxActivityDelegate(this, this);
    }

    @Deprecated
    public static int genLoaderId() {
        return RxViewDelegate.nextId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so overrides act ahead of the framework's create work; it is
        // empty by default.
        preCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        PageManager.INSTANCE.registerActivity(this);
        // The order is fixed: the orientation hook runs first. Then the delegate restores from the
        // intent extras (null when the intent carries none) and from savedInstanceState (null on
        // first launch). onBaseCreate runs next, and only after it dispatchWhenReady.
        beforeCreate(savedInstanceState);
        //加载Bundle其他参数
        mRxPageDelegate.restoreState(getIntent().getExtras(), savedInstanceState);
        onBaseCreate(savedInstanceState);
        mRxPageDelegate.dispatchWhenReady(savedInstanceState);
    }

    protected void preCreate(Bundle savedInstanceState) {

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
        // With the default false the method returns at once and the requested orientation is left
        // alone. When it is true, phones are locked to portrait and tablets, as judged by
        // DeviceScreenUtils.isPad, to landscape.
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

    @Override
    public void callback(Bundle savedInstanceState) {
        // onCreate never calls afterCreate directly; it runs only when the delegate invokes this
        // callback.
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
        // The delegate writes after super, into the same bundle the framework has already filled.
        mRxPageDelegate.saveState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with unregisterBus in onStop; with RxActivityDelegate this also emits START.
        mRxPageDelegate.registerBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRxPageDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the delegate is told before super, the reverse of the order in onResume.
        mRxPageDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // With RxActivityDelegate this emits STOP, which ends the observables composed through
        // bind or transformer.
        mRxPageDelegate.unregisterBus();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // onDestroy maps to the delegate's onStop, which in RxActivityDelegate emits DESTROY.
        mRxPageDelegate.onStop();
        super.onDestroy();
    }

    public Navigator nav() {
        // Each call returns a fresh Navigator, so target and extras must be set on the same
        // instance that calls start.
        return new Navigator(this);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    protected <T> T findViewById(int id, Class<T> clazz) {
        // The cast is unchecked: a wrong T fails with ClassCastException where the caller assigns
        // the result, not here.
        return (T) findViewById(id);
    }

    /**
     * Same unchecked cast, with T inferred from the assignment target.
     */
    protected <T> T findViewCall(int id) {
        return (T) findViewById(id);
    }

    protected <T extends Fragment> T findFragmentById(int id) {
        // A missing id or tag gives null from the support fragment manager; a wrong T fails at the
        // caller's assignment.
        return (T) getSupportFragmentManager().findFragmentById(id);
    }

    protected <T extends Fragment> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    //------------------------------以下为Rx---------------------------------
    protected <T> Observable<T> bind(final Observable<T> source) {
        // The returned observable is the source composed with the delegate's lifecycle
        // transformer; only subscriptions to the returned one are bound.
        return mRxPageDelegate.composeObservable(source);
    }

    public <T> Observable.Transformer<T, T> transformer() {
        // The same binding as bind, in a form for compose(); RxActivityDelegate builds a new
        // transformer on each call.
        return mRxPageDelegate.getTransformer();
    }

    /**
     * applyIoSchedulers works on an io thread and answers on the main thread; the others work on
     * the scheduler their names match.
     */
    public <T> Observable.Transformer<T, T> applyIoSchedulers() {
        return mRxPageDelegate.transformMainThread();
    }

    public <T> Observable.Transformer<T, T> applyComputationSchedulers() {
        return mRxPageDelegate.transformComputation();
    }

    public <T> Observable.Transformer<T, T> applyTrampolineSchedulers() {
        return mRxPageDelegate.transformTrampoline();
    }

    public <T> Observable.Transformer<T, T> applyNewThreadSchedulers() {
        return mRxPageDelegate.transformNewThread();
    }
}
