/*
 * Base fragment that inflates the layout from getViewLayout and passes the root view to
 * afterCreate once the host activity is created. It routes commands through a PageDelegate bound
 * to this fragment. The delegate is made during field initialisation, so the page delegate factory
 * must be set before the fragment is instantiated. Start and stop reach the delegate from onStart
 * and onStop, one pair per started period.
 */
package com.nd.smartcan.frame.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RetrieveDataCommand;

import java.util.Map;

public abstract class SmartCanFragment extends Fragment {
    protected LayoutInflater mInflater;
    private PageDelegate mPageDelegate = new PageDelegate(this);
    protected View mRoot;

    protected abstract void afterCreate(View view, Bundle bundle);

    protected abstract int getViewLayout();

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        // With a null parent the view is not attached, and the root element's layout_ attributes
        // are not applied.
        this.mRoot = inflater.inflate(getViewLayout(), (ViewGroup) null);
        return this.mRoot;
    }

    @Override // android.support.v4.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mRoot was set in onCreateView, which runs earlier, so afterCreate gets the inflated
        // root.
        afterCreate(this.mRoot, savedInstanceState);
    }

    protected <T> T findById(int id) {
        // Before onCreateView has run there is no root, so lookups return null. The cast is
        // unchecked, so a wrong T fails at the caller's assignment.
        if (this.mRoot == null) {
            return null;
        }
        return (T) this.mRoot.findViewById(id);
    }

    public <T> void postCommand(Command<T> command, CommandCallback<T> callback) {
        this.mPageDelegate.postCommand(command, callback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> command, T callbackTarget, Map<String, Object> params, boolean isCache) {
        this.mPageDelegate.postCommand(command, callbackTarget, params, isCache);
    }

    @Override // android.support.v4.app.Fragment
    public void onStart() {
        super.onStart();
        this.mPageDelegate.onStart();
    }

    @Override // android.support.v4.app.Fragment
    public void onStop() {
        super.onStop();
        this.mPageDelegate.onStop();
    }
}
