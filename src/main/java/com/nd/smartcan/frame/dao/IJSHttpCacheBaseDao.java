package com.nd.smartcan.frame.dao;

/** Cached list/detail reads with JSON text results, for script bridges. */
public interface IJSHttpCacheBaseDao {
}
