/*
 * Stores and loads NetworkMonitorCell records in the SQLite table NETWORK_MONITOR_CELL through
 * greenDAO's AbstractDao. On writes, bindValues fills 1-based statement parameters in column
 * order. On reads, readEntity takes values from the cursor at offset plus a 0-based column index.
 * Four converter instances turn the list and object fields into TEXT and back, using the same
 * instance on both paths. The auto-incremented _id sits last at index 20 and is copied back onto
 * the entity after insert. Column order in createTable, the Property ordinals, bind indexes and
 * cursor indexes must all stay aligned, so adding or moving a column means editing every one of
 * them.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "NETWORK_MONITOR_CELL".
*/
public class NetworkMonitorCellDao extends AbstractDao<NetworkMonitorCell, Long> {

    /**
     * addColumn uses this constant without quotes, while createTable and dropTable spell the name
     * inline inside quotes, so the two spellings must stay identical.
     */
    public static final String TABLENAME = "NETWORK_MONITOR_CELL";

    /**
     * Properties of entity NetworkMonitorCell.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal, and it equals the column's position in createTable
         * and its cursor index. The statement parameter index is ordinal + 1. For example,
         * System_version has ordinal 0, binds at parameter 1 and is read from cursor offset + 0.
         */
        public final static Property System_version = new Property(0, String.class, "system_version", false, "SYSTEM_VERSION");
        public final static Property App_version = new Property(1, String.class, "app_version", false, "APP_VERSION");
        public final static Property Build_version = new Property(2, String.class, "build_version", false, "BUILD_VERSION");
        public final static Property Open_ip = new Property(3, String.class, "open_ip", false, "OPEN_IP");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Network_type = new Property(6, String.class, "network_type", false, "NETWORK_TYPE");
        public final static Property Hostname = new Property(7, String.class, "hostname", false, "HOSTNAME");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property Params = new Property(9, String.class, "params", false, "PARAMS");
        public final static Property Method = new Property(10, String.class, "method", false, "METHOD");
        /**
         * Primitive int and long properties map to INTEGER NOT NULL columns, so bindValues always
         * binds them and readEntity reads them without a null check. For example, Status_code at
         * ordinal 11 binds at parameter 12 and is read with getInt(offset + 11).
         */
        public final static Property Status_code = new Property(11, int.class, "status_code", false, "STATUS_CODE");
        public final static Property Size = new Property(12, long.class, "size", false, "SIZE");
        public final static Property Timestamp = new Property(13, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Elapsed = new Property(14, long.class, "elapsed", false, "ELAPSED");
        /**
         * The Java type of this field is a list of strings, but it is stored as one TEXT column
         * through stackConverter. The same holds for Network_info, Cost_total and Cost_detail with
         * their own converters.
         */
        public final static Property Stack = new Property(15, String.class, "stack", false, "STACK");
        public final static Property Headers = new Property(16, String.class, "headers", false, "HEADERS");
        public final static Property Network_info = new Property(17, String.class, "network_info", false, "NETWORK_INFO");
        public final static Property Cost_total = new Property(18, String.class, "cost_total", false, "COST_TOTAL");
        public final static Property Cost_detail = new Property(19, String.class, "cost_detail", false, "COST_DETAIL");
        /**
         * Id is the only property whose primary-key flag is true, and its column is named _id. It
         * is the boxed Long type so that an entity not yet inserted can carry null and let SQLite
         * assign the key.
         */
        public final static Property Id = new Property(20, Long.class, "id", true, "_id");
    };

    /**
     * Each converter is used in bindValues to produce the stored string and in readEntity to
     * rebuild the field, so the output of convertToDatabaseValue must be readable by
     * convertToEntityProperty on the same class.
     */
    private final StringConverter stackConverter = new StringConverter();
    private final NetworkInfoConvert network_infoConverter = new NetworkInfoConvert();
    private final CostTotalConvert cost_totalConverter = new CostTotalConvert();
    private final CostDetailConvert cost_detailConverter = new CostDetailConvert();

    /**
     * Builds the DAO without a session, so it has no DaoSession to attach entities to.
     */
    public NetworkMonitorCellDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor but also passes the DaoSession to AbstractDao.
     */
    public NetworkMonitorCellDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of columns here fixes each column's index. _id comes last at index 20, so
        // readKey and the id bind at parameter 21 depend on this order.
        db.execSQL("CREATE TABLE " + constraint + "\"NETWORK_MONITOR_CELL\" (" + //
                "\"SYSTEM_VERSION\" TEXT," + // 0: system_version
                "\"APP_VERSION\" TEXT," + // 1: app_version
                "\"BUILD_VERSION\" TEXT," + // 2: build_version
                "\"OPEN_IP\" TEXT," + // 3: open_ip
                "\"UID\" TEXT," + // 4: uid
                "\"TYPE\" TEXT," + // 5: type
                "\"NETWORK_TYPE\" TEXT," + // 6: network_type
                "\"HOSTNAME\" TEXT," + // 7: hostname
                "\"URL\" TEXT," + // 8: url
                "\"PARAMS\" TEXT," + // 9: params
                "\"METHOD\" TEXT," + // 10: method
                "\"STATUS_CODE\" INTEGER NOT NULL ," + // 11: status_code
                "\"SIZE\" INTEGER NOT NULL ," + // 12: size
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 13: timestamp
                "\"ELAPSED\" INTEGER NOT NULL ," + // 14: elapsed
                "\"STACK\" TEXT," + // 15: stack
                "\"HEADERS\" TEXT," + // 16: headers
                "\"NETWORK_INFO\" TEXT," + // 17: network_info
                "\"COST_TOTAL\" TEXT," + // 18: cost_total
                "\"COST_DETAIL\" TEXT," + // 19: cost_detail
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 20: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes execSQL fail instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NETWORK_MONITOR_CELL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NetworkMonitorCell entity) {
        // Null reference fields are skipped rather than bound explicitly. Clearing first makes
        // every skipped parameter NULL instead of keeping the value bound for the previous entity
        // when greenDAO reuses the statement.
        stmt.clearBindings();
 
        // Each nullable String column follows the same pattern: bind at ordinal + 1 when non-null,
        // otherwise leave the parameter NULL after clearBindings.
        String system_version = entity.getSystem_version();
        if (system_version != null) {
            stmt.bindString(1, system_version);
        }
 
        String app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindString(2, app_version);
        }
 
        String build_version = entity.getBuild_version();
        if (build_version != null) {
            stmt.bindString(3, build_version);
        }
 
        String open_ip = entity.getOpen_ip();
        if (open_ip != null) {
            stmt.bindString(4, open_ip);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(7, network_type);
        }
 
        String hostname = entity.getHostname();
        if (hostname != null) {
            stmt.bindString(8, hostname);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(10, params);
        }
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(11, method);
        }
        // Primitive getters cannot return null, so these four columns are bound unconditionally,
        // which matches their NOT NULL constraints.
        stmt.bindLong(12, entity.getStatus_code());
        stmt.bindLong(13, entity.getSize());
        stmt.bindLong(14, entity.getTimestamp());
        stmt.bindLong(15, entity.getElapsed());
 
        List<String> stack = entity.getStack();
        if (stack != null) {
            // The list is serialized to a single string before binding. A null list leaves column
            // 16 NULL, and an empty list is still passed to the converter.
            stmt.bindString(16, stackConverter.convertToDatabaseValue(stack));
        }
 
        String headers = entity.getHeaders();
        if (headers != null) {
            stmt.bindString(17, headers);
        }
 
        List<OperatorInfo> network_info = entity.getNetwork_info();
        if (network_info != null) {
            stmt.bindString(18, network_infoConverter.convertToDatabaseValue(network_info));
        }
 
        CostTotal cost_total = entity.getCost_total();
        if (cost_total != null) {
            stmt.bindString(19, cost_totalConverter.convertToDatabaseValue(cost_total));
        }
 
        List<CostDetail> cost_detail = entity.getCost_detail();
        if (cost_detail != null) {
            stmt.bindString(20, cost_detailConverter.convertToDatabaseValue(cost_detail));
        }
 
        // When id is null, parameter 21 stays NULL. SQLite then assigns a new rowid to the INTEGER
        // PRIMARY KEY AUTOINCREMENT column, and updateKeyAfterInsert later writes it back onto the
        // entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(21, id);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement, with identical indexes
     * and null handling. Any change to one overload must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NetworkMonitorCell entity) {
        stmt.clearBindings();
 
        String system_version = entity.getSystem_version();
        if (system_version != null) {
            stmt.bindString(1, system_version);
        }
 
        String app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindString(2, app_version);
        }
 
        String build_version = entity.getBuild_version();
        if (build_version != null) {
            stmt.bindString(3, build_version);
        }
 
        String open_ip = entity.getOpen_ip();
        if (open_ip != null) {
            stmt.bindString(4, open_ip);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(7, network_type);
        }
 
        String hostname = entity.getHostname();
        if (hostname != null) {
            stmt.bindString(8, hostname);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(10, params);
        }
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(11, method);
        }
        stmt.bindLong(12, entity.getStatus_code());
        stmt.bindLong(13, entity.getSize());
        stmt.bindLong(14, entity.getTimestamp());
        stmt.bindLong(15, entity.getElapsed());
 
        List<String> stack = entity.getStack();
        if (stack != null) {
            stmt.bindString(16, stackConverter.convertToDatabaseValue(stack));
        }
 
        String headers = entity.getHeaders();
        if (headers != null) {
            stmt.bindString(17, headers);
        }
 
        List<OperatorInfo> network_info = entity.getNetwork_info();
        if (network_info != null) {
            stmt.bindString(18, network_infoConverter.convertToDatabaseValue(network_info));
        }
 
        CostTotal cost_total = entity.getCost_total();
        if (cost_total != null) {
            stmt.bindString(19, cost_totalConverter.convertToDatabaseValue(cost_total));
        }
 
        List<CostDetail> cost_detail = entity.getCost_detail();
        if (cost_detail != null) {
            stmt.bindString(20, cost_detailConverter.convertToDatabaseValue(cost_detail));
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(21, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the last column, so it is read at offset + 20. A NULL there yields a null key
        // rather than 0.
        return cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20);
    }    

    /** @inheritdoc */
    @Override
    public NetworkMonitorCell readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of this table's first column, so the same code works
        // whether the table's columns start the row or follow other columns. Every argument
        // follows the constructor's parameter order, which matches the column order.
        NetworkMonitorCell entity = new NetworkMonitorCell( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // system_version
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // app_version
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // build_version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // open_ip
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // network_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // hostname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // params
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // method
            cursor.getInt(offset + 11), // status_code
            cursor.getLong(offset + 12), // size
            cursor.getLong(offset + 13), // timestamp
            cursor.getLong(offset + 14), // elapsed
            cursor.isNull(offset + 15) ? null : stackConverter.convertToEntityProperty(cursor.getString(offset + 15)), // stack
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // headers
            cursor.isNull(offset + 17) ? null : network_infoConverter.convertToEntityProperty(cursor.getString(offset + 17)), // network_info
            cursor.isNull(offset + 18) ? null : cost_totalConverter.convertToEntityProperty(cursor.getString(offset + 18)), // cost_total
            cursor.isNull(offset + 19) ? null : cost_detailConverter.convertToEntityProperty(cursor.getString(offset + 19)), // cost_detail
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // id
        );
        // The returned entity is always newly created and carries the row's id when _id is
        // non-NULL.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NetworkMonitorCell entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same indexes and null
        // rules as the constructor-based readEntity. Fields whose column is NULL are set to null,
        // not left unchanged.
        entity.setSystem_version(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setApp_version(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBuild_version(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOpen_ip(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNetwork_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHostname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setParams(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMethod(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus_code(cursor.getInt(offset + 11));
        entity.setSize(cursor.getLong(offset + 12));
        entity.setTimestamp(cursor.getLong(offset + 13));
        entity.setElapsed(cursor.getLong(offset + 14));
        entity.setStack(cursor.isNull(offset + 15) ? null : stackConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setHeaders(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNetwork_info(cursor.isNull(offset + 17) ? null : network_infoConverter.convertToEntityProperty(cursor.getString(offset + 17)));
        entity.setCost_total(cursor.isNull(offset + 18) ? null : cost_totalConverter.convertToEntityProperty(cursor.getString(offset + 18)));
        entity.setCost_detail(cursor.isNull(offset + 19) ? null : cost_detailConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        // The id is refreshed from the row as well, so after this call the entity's key matches
        // the cursor row.
        entity.setId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NetworkMonitorCell entity, long rowId) {
        // Storing the new rowid on the entity lets later update, delete and hasKey calls find the
        // inserted row. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NetworkMonitorCell entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NetworkMonitorCell entity) {
        // A key is present exactly when id is non-null. Unlike getKey, this method dereferences
        // the entity, so the caller must pass a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated and refreshed
        // in place, not only inserted and deleted.
        return true;
    }
    
    public static void addColumn(org.greenrobot.greendao.database.Database database, String fieldName, String fieldType) {
        // fieldName and fieldType are joined into the statement text as given, so fieldType must
        // be a SQLite column type such as TEXT. A column added this way is not listed in
        // Properties and is never bound or read by bindValues or readEntity.
        database.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN " + fieldName + " " + fieldType);
    }
}
