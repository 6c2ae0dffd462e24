/*
 * Binds one page object to an IPageDelegate made by a process-wide factory and forwards the page's
 * start and stop signals to it. Command posting bypasses that delegate and goes straight to the
 * static CommandHandler. The factory must be set before a PageDelegate is built. An instance built
 * without it, or whose factory returns null, keeps a null delegate and silently ignores start and
 * stop.
 */
package com.nd.smartcan.frame.view;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.CommandHandler;
import com.nd.smartcan.frame.command.RetrieveDataCommand;
import com.nd.smartcan.frameimp.view.IPageDelegate;
import com.nd.smartcan.frameimp.view.IPageDelegateFactory;

import java.util.Map;

/**
 * 命令管理代理类
 */

public final class PageDelegate {

    /**
     * Shared by every instance but read only in the constructor, so replacing it affects only
     * pages built afterwards.
     */
    private static IPageDelegateFactory sPageDelegateFactory;
    private static String TAG = "PageDelegate";

    /**
     * 设置页面代理生产工厂
     */
    public static void setPageDelegateFactory(IPageDelegateFactory pageDelegateFactory) {
        sPageDelegateFactory = pageDelegateFactory;
    }

    @Deprecated
    public static void setIPageDelegate(IPageDelegate pageDelegate) {
        // Only logs a warning; the given delegate is discarded.
        Logger.w(TAG,"not support setIPageDelegate(IPageDelegate pageDelegate) method");
    }

    private IPageDelegate mPageDelegate;

    public PageDelegate(Object target) {
        if (sPageDelegateFactory == null) {
            Logger.e(TAG, "sPageDelegateFactory is null");
            return;
        }

        // A fresh delegate per page, so each page's start and stop state is kept apart.
        mPageDelegate = sPageDelegateFactory.newIPageDelegate();
        if (mPageDelegate == null) {
            Logger.e(TAG,"sPageDelegateFactory.newIPageDelegate() is null");
            return;
        }

        mPageDelegate.setTarget(target);
    }

    public void onStart() {
        // Null when construction bailed out early, making start and stop no-ops for this page.
        if(mPageDelegate==null){
            return;
        }
        mPageDelegate.onStart();
    }

    public void onStop() {
        if(mPageDelegate==null){
            return;
        }
        mPageDelegate.onStop();

    }

    /**
     * Does not touch mPageDelegate, so commands are still posted when the delegate is null.
     */
    public <T> void postCommand(Command<T> command, CommandCallback<T> commandCallback) {
        CommandHandler.postCommand(command, commandCallback);
    }

    public <T> void postCommand(RetrieveDataCommand<T> retrieveDataCommand,
                                T callbackTarget, Map<String, Object> params, boolean isCache) {
        CommandHandler.postCommand(retrieveDataCommand, callbackTarget, params, isCache);
    }

}
