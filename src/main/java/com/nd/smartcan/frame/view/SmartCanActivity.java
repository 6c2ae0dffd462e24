package com.nd.smartcan.frame.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RetrieveDataCommand;

import java.util.Map;

/**
 * The delegate is created when the field initializes, which is before onCreate. The factory must
 * be set before this activity is instantiated.
 */
public abstract class SmartCanActivity extends FragmentActivity {
    private PageDelegate mPageDelegate = new PageDelegate(this);

    protected abstract void afterCreate(Bundle bundle);

    protected abstract void onBaseCreate(Bundle bundle);

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start is signalled here and in onRestart, not in onStart. Each later onStop is then
        // paired with one start; onDestroy stops once more for an activity finished during create.
        this.mPageDelegate.onStart();
        // onCreate is final, so subclasses set up in onBaseCreate, then afterCreate, in that
        // order.
        onBaseCreate(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        this.mPageDelegate.onStart();
    }

    protected <T> T findView(int id) {
        // This is an unchecked cast. A wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    public <T> void postCommand(Command<T> command, CommandCallback<T> callback) {
        this.mPageDelegate.postCommand(command, callback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> command, T callbackTarget, Map<String, Object> params, boolean isCache) {
        this.mPageDelegate.postCommand(command, callbackTarget, params, isCache);
    }

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected void onStop() {
        super.onStop();
        this.mPageDelegate.onStop();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // A finish() during create skips onStop, so the start made in onCreate is undone here too.
        this.mPageDelegate.onStop();
    }
}
