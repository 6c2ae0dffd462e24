/*
 * Holds one target object, registers it with EventBus as an annotated receiver in onStart and
 * unregisters it in onStop; call setTarget first.
 */
package com.nd.smartcan.frameimp.view;

import com.nd.android.commons.bus.EventBus;

public class PageDelegateImp implements IPageDelegate {

    private Object mTarget;

    @Override
    public void setTarget(Object target) {
        mTarget = target;
    }

    @Override
    public void onStart() {
        EventBus.registerAnnotatedReceiver(mTarget);
    }

    @Override
    public void onStop() {
        EventBus.unregisterAnnotatedReceiver(mTarget);
    }
}
