package com.nd.smartcan.frame.dao;

/** REST calls by URI with JSON text in and out, for script bridges. */
public interface IJSHttpBaseDao {
    String getTraceId();
}
