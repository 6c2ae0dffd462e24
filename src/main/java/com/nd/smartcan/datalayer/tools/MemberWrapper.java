/*
 * Forwards login state and user id queries to an IMember implementation that callers install with
 * setImplement, and answers "not logged in" and id "0" until one is set. It also keeps a list of
 * LoginListener callbacks, and notifyLogin runs them one after another. A listener that throws is
 * logged and skipped so the rest still run. One instance is created lazily by instance() and
 * shared through a volatile field, so every caller sees the same implementation and listener list.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IMember;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK和当前登录用户相关的一些功能封装和转发
 */
public class MemberWrapper {

    /**
     * 用户行为监听器，用来进行登录之后的事情执行
     */
    public interface LoginListener {
        /**
         * 登录之后需要执行的事项
         */
        void doAction();
    }

    /**
     * Volatile so the double-checked creation in instance() hands a fully constructed object to
     * other threads.
     */
    private static volatile MemberWrapper mInstance;

    /**
     * 用户实现类接口，由上层业务设置实现，用来处理有关用户的一些功能（登录等）
     */
    private IMember mImpl;

    /**
     * 保存加入成功登陆接口
     */
    private List<LoginListener> mLoginListenerList;

    /**
     * 构造方法
     */
    private MemberWrapper() {
    }

    /**
     * 获得实例
     *
     * @return 实例
     */
    public static MemberWrapper instance() {
        // The outer null check avoids locking once the instance exists; the inner check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (null == mInstance) {
            synchronized (MemberWrapper.class) {
                if (null == mInstance) {
                    mInstance = new MemberWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置Member实现类的入口
     *
     * @param pImpl 实现Member接口的类
     */
    public void setImplement(IMember pImpl) {
        // Replaces any earlier implementation; passing null puts isLogin, memberSeq and getId back
        // on their not-logged-in defaults.
        mImpl = pImpl;
    }

    /**
     * 查询当前是否有用户已经登录，未设置实现类时返回false
     *
     * @return true 已登录，false 未登录
     */
    public boolean isLogin() {
        if (null == mImpl) {
            Logger.i(getClass(), "No member implement found, assume not login");
            return false;
        }
        return mImpl.isLogin();
    }

    /**
     * 获取当前用户的唯一id
     *
     * @return 用户id，未设置实现类时返回"0"
     */
    public String memberSeq() {
        if (null == mImpl) {
            Logger.i(getClass(), "No member implement found, assume not login");
            return "0";
        }
        return mImpl.memberSeq();
    }

    /**
     * Description：返回当前用户 id
     *
     * @return 用户Id，未设置实现类时返回"0"
     */
    public String getId(){
        if(mImpl == null){
            return "0";
        }else {
            return mImpl.getId();
        }
    }

    /**
     * 添加登录监听器
     *
     * @param pListener 监听器，如果为null则不添加
     */
    public void addLoginListener(LoginListener pListener) {
        if (null == pListener) {
            return;
        }
        synchronized (pListener) {
            // The list is created on the first add. A copy-on-write list lets notifyLogin iterate
            // while listeners are added or removed without a ConcurrentModificationException.
            if (null == mLoginListenerList) {
                mLoginListenerList = new CopyOnWriteArrayList<>();
            }
            mLoginListenerList.add(pListener);
        }
    }

    /**
     * 移除用户行为监听器
     *
     * @param pListener 监听器，如果为null则不移除
     */
    public void removeLoginListener(LoginListener pListener) {
        // Returns early when nothing was ever added, because the list is still null until the
        // first add.
        if (null == pListener || null == mLoginListenerList) {
            return;
        }

        if (mLoginListenerList.contains(pListener)) {
            synchronized (pListener) {
                mLoginListenerList.remove(pListener);
            }
        }
    }

    /**
     * 触发Login消息并执行需要执行的事件
     */
    public void notifyLogin() {
        if (null == mLoginListenerList || mLoginListenerList.size() <= 0) {
            return;
        }

        // Iterates a snapshot of the list, so a listener added while this loop runs is not called
        // until the next notifyLogin.
        for (LoginListener listener : mLoginListenerList) {
            try {
                listener.doAction();
            } catch (Exception e) {
                Logger.e(getClass(), "catch Exception :" + e.getMessage());
            }
        }
    }
}
