package com.nd.smartcan.frame.dao;

/** A cache DAO whose list and detail APIs are given by URI rather than by a fixed resource. */
public abstract class CacheDaoByUri<T> extends CacheDao<T> {

    public CacheDaoByUri() {
        super();
    }

    public CacheDaoByUri(String apiUri) {
        super(apiUri);
    }
}
