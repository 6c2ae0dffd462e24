/*
 * Wraps one database connection with a single NetworkMonitorCellDao whose config is copied from
 * the DaoMaster's map and given this session's identity scope.
 */
package com.nd.sdp.networkmonitor.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig networkMonitorCellDaoConfig;
    private final NetworkMonitorCellDao networkMonitorCellDao;

    /**
     * Cloning the config keeps this session's identity scope apart from other sessions built from
     * the same DaoMaster; the map must hold NetworkMonitorCellDao, which the DaoMaster constructor
     * registers.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // 获取网络监控数据表的配置
        this.networkMonitorCellDaoConfig = daoConfigMap.get(NetworkMonitorCellDao.class).clone();
        // 设置该session的 IdentityScope 设计类型（默认Session类型）
        this.networkMonitorCellDaoConfig.initIdentityScope(type);

        // 创建Dao对象
        this.networkMonitorCellDao = new NetworkMonitorCellDao(this.networkMonitorCellDaoConfig, this);
        // 注册
        this.registerDao(NetworkMonitorCell.class, this.networkMonitorCellDao);
    }

    /**
     * Drops cached entities, so later loads read fresh rows from the database.
     */
    public void clear() {
        this.networkMonitorCellDaoConfig.getIdentityScope().clear();
    }

    public NetworkMonitorCellDao getNetworkMonitorCellDao() {
        return this.networkMonitorCellDao;
    }
}
