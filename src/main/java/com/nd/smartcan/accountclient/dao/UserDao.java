/*
 * Declares user directory reads: paged listing and search under an organisation node, single and
 * batch lookups by uid and realm, a node change for a user, and an organisation resync.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

/**
 * The user directory: users by id, by organisation node, and search.
 */
public interface UserDao {

    List<User> list(long orgId, long nodeId, int pageSize, int pageNum) throws DaoException;

    List<User> search(String key, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException;

    List<User> search(String key, String filter, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException;

    /**
     * Each search overload adds one input to the one before it: first a filter, then a map of
     * filter options.
     */
    List<User> search(String key, String filter, long orgId, long nodeId, int pageSize, int pageNum, Map<String, String> filterOption) throws DaoException;

    /**
     * Searches by key alone and pages by count and page instead of pageSize and pageNum.
     */
    List<User> search(String key, int count, int page) throws DaoException;

    User get(long uid, String realm) throws DaoException;

    User get(long uid, String realm, boolean forceNet) throws DaoException;

    List<User> getUserInfo(long[] uids, String realm) throws DaoException;

    /**
     * Delivers its result through the listener and declares no exception, unlike the other
     * lookups.
     */
    void getUserInfo(long uid, String realm, boolean forceNetWork, IDataRetrieveListener<User> listener);

    List<User> listAll(long orgId, int pageSize, int pageNum, boolean isForceOnline) throws DaoException;

    User setCurrentNode(long userId, long orgId, long nodeId) throws DaoException;

    User getUserDetailFromCache(long uid, String realm);

    void triggerSynchronize(long orgId) throws DaoException;
}
