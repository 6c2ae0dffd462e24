package com.nd.smartcan.datalayer.db;

/** Which module and database file a cache keeps its data in. */
public interface IDbInfo {
    String getModuleName();

    String getDbName();
}
