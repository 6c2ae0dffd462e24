/*
 * Thread that, when run, builds a LoaderManager2 away from the caller's thread and sends it to the
 * handler as the obj of a message with the given what. The constructor sets its priority to the
 * maximum.
 */
package com.nd.pluto.apm.sync;

import android.os.Handler;
import android.os.Message;

import com.nd.pluto.apm.LoaderManager2;

/**
 * 消息线程
 */
public class MessageThread extends Thread {
    private Handler handler;
    private int messageWhat;

    public MessageThread(int messageWhat, Handler handler) {
        setPriority(Thread.MAX_PRIORITY);
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        super.run();

        LoaderManager2 loaderManager = new LoaderManager2(); //加载Manager类
        Message msg = handler.obtainMessage(messageWhat, loaderManager);//通知
        handler.sendMessage(msg);
    }
}
