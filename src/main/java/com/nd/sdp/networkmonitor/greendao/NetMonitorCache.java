/*
 * Static helpers over the shared DaoSession for stored network records: saving one, counting and
 * reading them (optionally only status 200), deleting by id, deleting records older than eight
 * days, and compacting the file. The write and maintenance helpers log and swallow every
 * exception, including one from a null session, while the two query methods let failures reach the
 * caller.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.content.Context;

import com.nd.apm.ApmLogger;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class NetMonitorCache {

    /**
     * 1000 * 60 * 60 * 24 * 8 is 691,200,000 ms, eight days, which still fits in int before
     * widening to long.
     */
    private static long MILLIS_DISTANCE = 1000 * 60 * 60 * 24 * 8; // 多长时间之后数据过期，过期数据直接清除

    private static String TAG = NetMonitorCache.class.getSimpleName();

    /**
     * 删除已经上传成功的数据
     */
    public static void clearAlreadyUpload(Context context, long dataId) {
        ApmLogger.logVerbose("NetMonitorCache->删除数据->" + dataId);
        try {
            // dataId is boxed to the Long key used by the DAO.
            GreenDaoManager.getInstance().getSession(context).getNetworkMonitorCellDao().deleteByKey(dataId);
        } catch (Exception e) {
            ApmLogger.logVerbose(null != e ? e.getMessage() : "");
        }
    }

    /**
     * 查询数据
     * @param context 上下文用于初始化GreenDao
     * @param limit 查询多少条
     * @param isQueryAll  是否查询所有
     * @return 查询的结果
     */
    public static List<NetworkMonitorCell> queryLimitData(Context context, int limit, boolean isQueryAll) throws Exception {

        // No ordering is set, so which rows fill the limit is left to SQLite.
        QueryBuilder<NetworkMonitorCell> builder = GreenDaoManager.getInstance()
                .getSession(context).getNetworkMonitorCellDao()
                .queryBuilder()
                .limit(limit);
        if (!isQueryAll) { // 如果不是查询所有
            //配置where条件
            builder.where(NetworkMonitorCellDao.Properties.Status_code.eq("200"));
        }
        List<NetworkMonitorCell> dataList = builder.list();
        ApmLogger.logVerbose("查询数据长度" + (null != dataList ? dataList.size() : 0));
        return dataList;
    }

    /**
     * 获得当前数据库的条目数量
     *
     * @param context   上下文
     * @param isQueryAll 是否查询所有
     * @return 数据长度
     */
    public static long getQuerySize(Context context, boolean isQueryAll) throws Exception {
        QueryBuilder<NetworkMonitorCell> builder = GreenDaoManager.getInstance()
                .getSession(context)
                .getNetworkMonitorCellDao()
                .queryBuilder();
        if (!isQueryAll) {
            builder.where(NetworkMonitorCellDao.Properties.Status_code.eq("200"));
        }

        // Applies the same status filter as queryLimitData, so the count matches what that method
        // would return without a limit.
        return builder.count();
    }

    /**
     * 向数据库保存数据
     *
     * @param context     上下文用于初始化GreenDao
     * @param monitorCell 缓存对象
     */
    public static void save(Context context, NetworkMonitorCell monitorCell) {
        try {
            GreenDaoManager.getInstance().getSession(context).getNetworkMonitorCellDao().insert(monitorCell);
        } catch (Exception e) {
            ApmLogger.logVerbose(null != e && null != e.getMessage() ? e.getMessage() : "");
        }
    }

    /**
     * 清理数据库碎片化空间
     */
    public static void vacuum(Context context) {
        try {
            // VACUUM rebuilds the database file to release free pages and fails if a transaction
            // is open.
            GreenDaoManager
                    .getInstance()
                    .getSession(context)
                    .getDatabase()
                    .execSQL("VACUUM");
        } catch (Exception e) {
            ApmLogger.logVerbose(null != e ? e.getMessage() : "");
        }
    }

    /**
     * 清除过期数据
     *
     * @param context 上下文用于获得数据库操作对象
     */
    public static void clearOutOfDate(Context context) {
        try {
            // Deletes rows whose timestamp is before now minus eight days: at now =
            // 1,000,000,000,000 the cutoff is 999,308,800,000. Entities cached in the session are
            // not detached, so they can outlive their rows.
            GreenDaoManager.getInstance().getSession(context).getNetworkMonitorCellDao()
                    .queryBuilder()
                    .where(NetworkMonitorCellDao.Properties.Timestamp.lt(System.currentTimeMillis() - MILLIS_DISTANCE))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            ApmLogger.logVerbose(null != e ? e.getMessage() : "");
        }
    }
}
