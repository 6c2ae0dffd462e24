package com.nd.smartcan.datalayer.cache;

/** A cache keeps a paged list or a single detail record. */
public enum CacheMode {
    listCache,
    detailCache
}
