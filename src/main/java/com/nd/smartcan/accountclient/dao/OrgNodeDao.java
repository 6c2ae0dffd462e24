/*
 * Declares reads over one organisation's node tree, each keyed by organisation id and node id,
 * plus a trigger that resyncs that organisation.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

/**
 * The organisation tree: nodes, their children, counts and ancestors.
 */
public interface OrgNodeDao {

    OrgNode get(long orgId, long nodeId) throws DaoException;

    List<OrgNode> list(long orgId, long nodeId, int count, int offset) throws DaoException;

    /**
     * Takes offset before count, the reverse of the order list uses.
     */
    List<OrgNode> search(String nodeName, long orgId, long rootId, int offset, int count) throws DaoException;

    long getSubNodeAmount(long orgId, long nodeId) throws DaoException;

    long getUserAmount(long orgId, long nodeId) throws DaoException;

    /**
     * Throws ResourceException, not DaoException, so callers need a separate catch for it.
     */
    List<Long> getAllParentNodes(long orgId, long nodeId) throws ResourceException;

    void triggerSynchronize(long orgId) throws DaoException;
}
