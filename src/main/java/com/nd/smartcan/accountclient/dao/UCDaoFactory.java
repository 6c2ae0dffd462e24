/*
 * Singleton factory that chooses between online cache DAOs and local incremental-sync DAOs. Two
 * flags drive the choice: mIsLocal (default false) and mSynchronized (default true). The
 * no-argument factory methods pick the increment variants only when both are true. User and node
 * DAOs may come from an external NewDao set through setNewDao, with a fallback to the built-in
 * UcNewDao if it throws. Organization DAOs are always built from the two built-in classes. Each
 * call returns a new DAO instance.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 组织架构及用户信息:获取接口工厂
 */
public final class UCDaoFactory {

    private static final String TAG = "UCDaoFactory";

    /**
     * 单实例
     */
    private static UCDaoFactory mInstance;

    /**
     * 是否使用本地缓存数据模式, 默认在线模式
     */
    private boolean mIsLocal = false;

    /**
     * 是否使用更新方式, 默认更新模式
     */
    private boolean mSynchronized = true;

    /**
     * 内部接口类
     */
    public interface NewDao {

        /**
         * 获取用户接口
         * @param synchronize 是否采用更新方式
         * @return 用户接口
         */
        UserDao newUserDao(boolean synchronize);

        /**
         * 获取组织架构节点(按职位)接口
         * @param synchronize 是否采用更新方式
         * @return 组织架构节点接口
         */
        OrgNodeDao newOrgNodeDao(boolean synchronize);
    }

    /**
     * uc获取方式
     */
    public class UcNewDao implements NewDao {

        @Override
        public UserDao newUserDao(boolean synchronize) {
            UserDao userDao = null;

            // true picks the increment DAO, which reads synced local tables; false picks the
            // online cache DAO.
            if (synchronize) {
                userDao = new UserIncrementCacheDao();
            } else {
                userDao = new UserCacheDao();
            }

            return userDao;
        }

        @Override
        public OrgNodeDao newOrgNodeDao(boolean synchronize) {
            OrgNodeDao orgNodeDao = null;

            if (synchronize) {
                orgNodeDao = new OrgNodeIncrementCacheDao();
            } else {
                orgNodeDao = new OrgNodeCacheDao();
            }

            return orgNodeDao;
        }
    }

    /**
     * 默认实现
     */
    private NewDao mDefaultNewDao = new UcNewDao();

    /**
     * 外部实现方式
     */
    private NewDao mNewDao;

    /**
     * 获取单实例
     *
     * @return 工厂方法
     */
    public static UCDaoFactory getInstance() {
        // The second check inside the class lock stops a thread that waited on the lock from
        // creating another instance after the first thread finished.
        if (mInstance == null) {
            synchronized (UCDaoFactory.class) {
                if (mInstance == null) {
                    mInstance = new UCDaoFactory();
                }
            }
        }
        return mInstance;
    }

    private UCDaoFactory() {
    }

    /**
     * 用于指定本地缓存模式(或在线模式)
     *
     * @param local 本地缓存模式(或在线模式)
     * @return 工厂类
     */
    public UCDaoFactory withLocal(boolean local) {
        mIsLocal = local;
        // Each call files a warning report with an empty trace id, recording the new local-mode
        // value.
        UcExceptionReporterHelper.reportWarnException("",TAG, new Throwable("设置withLocal="+mIsLocal));
        return this;
    }

    /**
     * 用于指定组织架构数据同步模式
     *
     * @param synchronize 同步模式
     * @return 工厂类
     */
    public UCDaoFactory withSynchronized(boolean synchronize) {
        Logger.d(TAG, "withSynchronized = " + synchronize);
        // Returns this so settings can be chained, e.g.
        // getInstance().withLocal(true).withSynchronized(true).
        mSynchronized = synchronize;
        return this;
    }

    /**
     * 用于获取组织架构数据同步模式
     *
     * @return 组织架构数据同步模式
     */
    public boolean isSynchronized() {
        return mSynchronized;
    }

    /**
     * 获取组织架构信息接口
     * 返回OrganizationDao
     * <p/>（更新方式指定由withSynchronized，isSynchronized指定）
     */
    public OrganizationDao newOrganizationDao() {
        // Both flags must be true. local=true with sync=true yields the increment DAO; local=false
        // with sync=true yields the online cache DAO.
        boolean isUpdate = mIsLocal && mSynchronized;
        return newOrganizationDao(isUpdate);
    }

    /**
     * 获取组织架构信息接口
     *
     * @param synchronize 是否采用更新方式
     */
    public OrganizationDao newOrganizationDao(boolean synchronize) {
        OrganizationDao organizationDao = null;
        if (synchronize) {
            // A new instance is built on each call; nothing is cached by the factory.
            organizationDao = new OrganizationIncrementCacheDao();
        } else {
            organizationDao = new OrganizationCacheDao();
        }

        return organizationDao;
    }

    /**
     * 用于获取本地缓存模式(或在线模式)
     *
     * @return 获取本地缓存模式(或在线模式)
     */
    public boolean isLocal() {
        // Logs at debug level on every call.
        Logger.d(TAG, "isLocal=" + mIsLocal);
        return mIsLocal;
    }

    /**
     * 获取组织架构节点接口  <p/>（离线更新方式指定由withSynchronized，isSynchronized指定）
     */
    public OrgNodeDao newOrgNodeDao() {
        // Same rule as newOrganizationDao: increment variant only when both local mode and sync
        // mode are on.
        boolean isUpdate = mIsLocal && mSynchronized;
        return newOrgNodeDao(isUpdate);
    }

    /**
     * 获取组织架构节点接口(封装:外部实现异常时使用缺省实现)
     *
     * @param synchronize 是否采用更新方式
     */
    public OrgNodeDao newOrgNodeDao(boolean synchronize) {
        // 外部实现数据获取接口
        if (mNewDao != null) {
            try {
                // If the external factory throws, the error is logged and the default is used
                // instead. If it returns null, that null is returned unchanged.
                return mNewDao.newOrgNodeDao(synchronize);
            } catch (Exception e) {
                Logger.w(TAG, "mNewDao.newOrgNodeDao:" + e.getMessage());
            }
        }

        // Reached when no external factory is set or when it threw.
        return mDefaultNewDao.newOrgNodeDao(synchronize);
    }

    /**
     * 获取用户接口(封装:外部实现异常时使用缺省实现)
     */
    public UserDao newUserDao() {
        // Same both-flags rule as the other no-argument factory methods.
        boolean isUpdate = mIsLocal && mSynchronized;
        return newUserDao(isUpdate);
    }

    /**
     * 获取用户接口(封装:外部实现异常时使用缺省实现)
     *
     * @param synchronize 是否采用更新方式
     */
    public UserDao newUserDao(boolean synchronize) {
        // 外部实现数据获取接口
        if (mNewDao != null) {
            try {
                // Same fallback as newOrgNodeDao: an exception goes to the default, but a null
                // result is returned as-is.
                return mNewDao.newUserDao(synchronize);
            } catch (Exception e) {
                Logger.w(TAG, "mNewDao.newUserDao:" + e.getMessage());
            }
        }

        return mDefaultNewDao.newUserDao(synchronize);
    }

    /**
     * 设置外部实现模式
     *
     * @param newDao 外部实现
     */
    public void setNewDao(NewDao newDao) {
        // Passing null clears the external factory, so later calls use the built-in default.
        mNewDao = newDao;
    }

}
