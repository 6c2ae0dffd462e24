/*
 * Keeps a path table in the increment-cache database with one row per org node and logged-in
 * member, holding the node's org id and a "#"-separated chain of ancestor ids, so that descendant
 * lookups become a LIKE prefix match. The table schema is registered from a JSON description
 * through updateDB before rows are written. Every read, write and delete is scoped to the member
 * id taken from MemberWrapper at call time. query and getCount are the cursor-reading primitives,
 * and the node-specific helpers build selections on top of them. Stale-row pruning checks node ids
 * against the org node cache table, whose name is fetched lazily from OrgNodeIncrementCacheDao.
 */
package com.nd.smartcan.accountclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.accountclient.model.OrgNodeExtend;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.tools.MemberWrapper;

import java.util.ArrayList;
import java.util.List;

public final class OrgNodeExtendDao {
    private static final String TAG = "OrgNodeExtendDao";
    /**
     * Separator between ids in a path; OrgNodeIncrementCacheDao builds paths such as "#5#12#30"
     * for node 30 under node 12 in org 5.
     */
    protected static final String PATH_SPLIT = "#";
    public static final String TABLE_NAME = "com_nd_smartcan_accountclient_model_orgnode_extend";
    /**
     * Name of the org node cache table, filled on first use by getOrgNodeCacheTableName and then
     * reused.
     */
    private String mOrgNodeCacheTableName;
    /**
     * Table definition consumed by DbDict: the composite primary key node_id,_member_id gives each
     * member a separate copy of a node row, and the index on path serves the LIKE prefix scans.
     */
    private static final String DB_JSON = "[\n" +
            "  {\n" +
            "    \"table_name\": \"com_nd_smartcan_accountclient_model_orgnode_extend\",\n" +
            "    \"version\": 20160718,\n" +
            "    \"columns\": [\n" +
            "      [\n" +
            "        \"node_id\",\n" +
            "        \"number\",\n" +
            "        \"0\"\n" +
            "      ],\n" +
            "      [\n" +
            "        \"org_id\",\n" +
            "        \"number\",\n" +
            "        \"0\"\n" +
            "      ],\n" +
            "      [\n" +
            "        \"path\",\n" +
            "        \"varchar\",\n" +
            "        \"''\"\n" +
            "      ],\n" +
            "      [\n" +
            "        \"_member_id\",\n" +
            "        \"varchar\",\n" +
            "        \"'0'\"\n" +
            "      ],\n" +
            "      [\n" +
            "        \"primary key\",\n" +
            "        \"node_id,_member_id\",\n" +
            "        \"\"\n" +
            "      ]\n" +
            "    ],\n" +
            "    \"index\": [\n" +
            "      {\n" +
            "        \"name\": \"com_nd_smartcan_accountclient_model_orgnode_extend_path\",\n" +
            "        \"version\": 20160718,\n" +
            "        \"columns\": \"path\"\n" +
            "      }\n" +
            "    ]\n" +
            "  }\n" +
            "]\n";


    /**
     * 第一个字段为节点id， 第二个字段为其所在的部门id， 第三个字段为该节点的路径
     */
    private static final String[] COLUMNS = {"node_id", "org_id", "path"};

    /**
     * Creates or updates the table from DB_JSON; OrgNodeIncrementCacheDao calls it just before
     * rebuilding the paths.
     */
    public void updateDB() {
        DbDict.getInstance(UcApiHelper.getUcIncrementCacheDb()).updateTableDict(DB_JSON);
    }

    /**
     * Returns an empty list rather than null when the cursor is null or nothing matches; selection
     * and arguments are passed through unchanged.
     */
    public List<OrgNodeExtend> query(String selection, String[] selectionArgs) {
        List<OrgNodeExtend> data = new ArrayList<OrgNodeExtend>();
        ISQLiteDb incrementCacheDb = UcApiHelper.getUcIncrementCacheDb();
        Cursor cursor = incrementCacheDb.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes 0, 1 and 2 follow the order of COLUMNS, so reordering that
                    // array changes which value lands in which field.
                    data.add(new OrgNodeExtend(cursor.getLong(0), cursor.getLong(1), cursor.getString(2)));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return data;
    }

    /**
     * count(*) yields a single row; the result stays 0 when the cursor is null or has no row.
     */
    public long getCount(String selection, String[] selectionArgs) {
        ISQLiteDb incrementCacheDb = UcApiHelper.getUcIncrementCacheDb();
        Cursor cursor = incrementCacheDb.query(TABLE_NAME, new String[]{"count(*)"}, selection, selectionArgs, null, null, null);
        long count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    count = cursor.getLong(0);
                }
            } finally {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return count;
    }

    /**
     * Counts descendants only, not the node itself, and returns 0 when the node has no path row.
     * For path "#5#12" the pattern "#5#12#%" matches "#5#12#30" and "#5#12#30#41", but not
     * "#5#120", because of the trailing separator.
     */
    public long getSubCount(long nodeId) {
        long count = 0;
        OrgNodeExtend orgNodeExtend = queryByNodeId(nodeId);
        if (orgNodeExtend != null) {
            String selection = "path like ? and _member_id=?";
            String[] selectionArgs = new String[]{orgNodeExtend.getPath() + PATH_SPLIT + "%", MemberWrapper.instance().getId()};
            count = getCount(selection, selectionArgs);
        }
        return count;
    }

    /**
     * Paths start with "#" plus the org id, so for org 5 the pattern "#5#%" matches every node
     * path stored for that org.
     */
    public long getSubCountByOrgId(long orgId) {
        long count = 0;
        String selection = "path like ? and _member_id=?";
        String[] selectionArgs = new String[]{PATH_SPLIT + orgId + PATH_SPLIT + "%", MemberWrapper.instance().getId()};
        count = getCount(selection, selectionArgs);
        return count;
    }

    /**
     * Gives the first row or null; with the composite primary key there is at most one row per
     * node for the current member.
     */
    public OrgNodeExtend queryByNodeId(long nodeId) {
        List<OrgNodeExtend> orgNodeExtends = query("node_id = ? and _member_id=?", new String[]{String.valueOf(nodeId), MemberWrapper.instance().getId()});
        if (orgNodeExtends != null && !orgNodeExtends.isEmpty()) {
            return orgNodeExtends.get(0);
        }
        return null;
    }

    public void update(long nodeId, long orgId, String path) {
        update(new OrgNodeExtend(nodeId, orgId, path));
    }

    /**
     * Changes only org_id and path of an existing row for the current member; if no such row
     * exists, SQLite updates nothing and no row is added.
     */
    public void update(OrgNodeExtend orgNodeExtend) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("org_id", orgNodeExtend.getOrgId());
        contentValues.put("path", orgNodeExtend.getPath());
        UcApiHelper.getUcIncrementCacheDb().update(TABLE_NAME, contentValues, "node_id = ? and _member_id=?",
                new String[]{String.valueOf(orgNodeExtend.getNodeId()), MemberWrapper.instance().getId()});
    }

    public void insert(long nodeId, long orgId, String path) {
        insert(new OrgNodeExtend(nodeId, orgId, path));
    }

    /**
     * CONFLICT_REPLACE makes this an upsert, because a row with the same node_id and member
     * replaces the old one.
     */
    public void insert(OrgNodeExtend orgNodeExtend) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("node_id", orgNodeExtend.getNodeId());
        contentValues.put("org_id", orgNodeExtend.getOrgId());
        contentValues.put("path", orgNodeExtend.getPath());
        contentValues.put("_member_id", MemberWrapper.instance().getId());
        UcApiHelper.getUcIncrementCacheDb().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the whole batch in one transaction. A null or empty list does nothing, and an
     * exception is logged instead of rethrown.
     */
    public void insert(List<OrgNodeExtend> orgNodeExtends) {
        if (orgNodeExtends != null && !orgNodeExtends.isEmpty()) {
            ISQLiteDb incrementCacheDb = UcApiHelper.getUcIncrementCacheDb();
            incrementCacheDb.beginTransaction();
            try {
                Logger.d(TAG, "start insert, size = " + orgNodeExtends.size());
                for (OrgNodeExtend orgNodeExtend : orgNodeExtends) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("node_id", orgNodeExtend.getNodeId());
                    contentValues.put("org_id", orgNodeExtend.getOrgId());
                    contentValues.put("path", orgNodeExtend.getPath());
                    contentValues.put("_member_id", MemberWrapper.instance().getId());
                    UcApiHelper.getUcIncrementCacheDb().insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Reached only if every insert returned normally; without it endTransaction rolls
                // the batch back.
                incrementCacheDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage() + "");
            } finally {
                incrementCacheDb.endTransaction();
                Logger.d(TAG, "end insert, size = " + orgNodeExtends.size());
            }
        }
    }

    /**
     * 删除所有该部门下的数据
     *
     * @param orgId
     */
    public void deleteByOrgId(long orgId) {
        // Removes every path row of the org for the current member.
        UcApiHelper.getUcIncrementCacheDb().delete(TABLE_NAME, "org_id = ?  and _member_id=?", new String[]{String.valueOf(orgId), MemberWrapper.instance().getId()});
    }

    /**
     * 删除不在部门节点缓存表中的数据
     *
     * @param orgId
     */
    public void deleteUnnecessaryByOrgId(long orgId) {
        // Deletes this org's rows for the current member whose node_id is no longer present in the
        // org node cache table, so nodes dropped on the server lose their path.
        StringBuilder selection = new StringBuilder();
        selection.append("org_id").append(" = ? ");
        selection.append(" and ");
        selection.append("node_id").append(" not in (select node_id from ").append(getOrgNodeCacheTableName()).append(") ");
        selection.append(" and ");
        selection.append("_member_id").append("=? ");
        UcApiHelper.getUcIncrementCacheDb().delete(TABLE_NAME, selection.toString(), new String[]{String.valueOf(orgId), MemberWrapper.instance().getId()});
    }

    /**
     * The name is looked up again whenever it is still empty.
     */
    private String getOrgNodeCacheTableName() {
        if (TextUtils.isEmpty(mOrgNodeCacheTableName))
            mOrgNodeCacheTableName = new OrgNodeIncrementCacheDao().getCacheTableName();
        return mOrgNodeCacheTableName;
    }

    /**
     * Removes the single path row of one node for the current member.
     */
    public void delete(long nodeId) {
        UcApiHelper.getUcIncrementCacheDb().delete(TABLE_NAME, "node_id = ?  and _member_id=?", new String[]{String.valueOf(nodeId), MemberWrapper.instance().getId()});
    }
}
