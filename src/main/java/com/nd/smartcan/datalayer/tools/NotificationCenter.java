/*
 * Maps each event name to a list of IActionInterface listeners and hands a parameter map to all
 * listeners of that name on a new background thread. Registering a name again appends another
 * listener rather than replacing the first, and remove drops every listener for a name at once.
 * postNotification does nothing until at least one register call has created the map.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.datalayer.interfaces.IActionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知中心：用来处理一对多的通知。
 */
public class NotificationCenter {

    private static volatile NotificationCenter mSelf;

    private Map<String, List<IActionInterface>> mNotificationMap;

    /**
     * 私有构造函数，通过 {@link #instance()} 获取单例。
     */
    private NotificationCenter() {

    }

    /**
     * 返回本类唯一实例
     *
     * @return 实例
     */
    public static NotificationCenter instance() {
        if (null == mSelf) {
            synchronized (NotificationCenter.class) {
                if (null == mSelf) {
                    mSelf = new NotificationCenter();
                }
            }
        }
        return mSelf;
    }

    /**
     * <pre>
     * 向通知中心注册
     * 一个通知事件名(pName)与一个 Listener 存储
     * 多次注册，会存储多个相同消息名的Listener,存储在链表中。
     * </pre>
     *
     * @param pName     通知事件名
     * @param pListener 通知响应接口
     */
    public void register(String pName, IActionInterface pListener) {
        // The map is created by the first register call, so remove and postNotification return
        // early before that.
        if (null == mNotificationMap) {
            mNotificationMap = new HashMap<String, List<IActionInterface>>();
        }
        List<IActionInterface> listenerList = mNotificationMap.get(pName);
        if (null == listenerList) {//如果没有这个通知事件的监听器则创建
            listenerList = new ArrayList<IActionInterface>();
            mNotificationMap.put(pName, listenerList);
        }
        // Duplicates are kept: registering the same listener twice for one name makes it run twice
        // per notification.
        listenerList.add(pListener);
    }

    /**
     * 删除
     *
     * @param pName 移除的通知事件
     */
    public void remove(String pName) {
        if (null == mNotificationMap) {
            return;
        }
        mNotificationMap.remove(pName);
    }

    /**
     * 发送通知(异步)
     *
     * @param pName  通知事件名
     * @param pParam 参数
     */
    public void postNotification(final String pName, final Map<String, Object> pParam) {
        if (null == mNotificationMap) {
            return;
        }
        // The listener list is looked up inside the new thread, not at call time, so a register or
        // remove for the same name that happens before the thread runs changes which listeners are
        // called. The caller returns at once, and listeners run off the calling thread, one after
        // another, in registration order.
        Thread theard = new Thread() {
            @Override
            public void run() {
                List<IActionInterface> listenerList = mNotificationMap.get(pName);
                if (null == listenerList || listenerList.size() == 0) {
                    return;
                }
                for (int i = 0; i < listenerList.size(); i++) {
                    listenerList.get(i).doAction(pParam);
                }
            }
        };
        theard.start();
    }
}
