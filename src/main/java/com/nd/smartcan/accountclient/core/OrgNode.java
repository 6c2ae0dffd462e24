package com.nd.smartcan.accountclient.core;

import android.support.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.dao.OrganizationCacheDao;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.utils.MapUtil;
import com.nd.smartcan.accountclient.utils.UserUtil;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organization node's entity.<br>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Deprecated
public final class OrgNode implements Serializable {
    
    private static final long serialVersionUID = 1815022662918060353L;

    /** Parent node id. */
    @JsonProperty(value = "parent_id")
    private long parentId;

    /** Node id. */
    @JsonProperty(value = "node_id")
    private long nodeId;

    /** Org id. */
    @JsonProperty(value = "org_id")
    private long orgId;

    /** Node name. */
    @JsonProperty(value = "node_name")
    private String nodeName;

    /**
     * @return the parentId
     */
    @JsonProperty(value = "parent_id")
    public long getParentId() {
        return parentId;
    }

    /**
     * @param parentId
     *            the parentId to set
     */
    @JsonProperty(value = "parent_id")
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * @return the nodeId
     */
    @JsonProperty(value = "node_id")
    public long getNodeId() {
        return nodeId;
    }

    /**
     * @param nodeId
     *            the nodeId to set
     */
    @JsonProperty(value = "node_id")
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * @return the orgId
     */
    @JsonProperty(value = "org_id")
    public long getOrgId() {
        return orgId;
    }

    /**
     * @param orgId
     *            the orgId to set
     */
    @JsonProperty(value = "org_id")
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /**
     * @return the nodeName
     */
    @JsonProperty(value = "node_name")
    public String getNodeName() {
        return nodeName;
    }

    /**
     * @param nodeName
     *            the nodeName to set
     */
    @JsonProperty(value = "node_name")
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * @return the nodeFullName
     */
    @JsonProperty(value = "node_full_name")
    public String getNodeFullName() {
        return nodeFullName;
    }

    /**
     * @param nodeFullName
     *            the nodeFullName to set
     */
    @JsonProperty(value = "node_full_name")
    public void setNodeFullName(String nodeFullName) {
        this.nodeFullName = nodeFullName;
    }

    @Deprecated
    @JsonIgnore
    public Map<String, Object> getOrgExinfo() {
        return getNodeExInfo();
    }

    @JsonIgnore
    public synchronized Map<String, Object> getNodeExInfo() {
        // Recreated if Jackson or a caller left the map null.
        if (null == nodeExInfo) {
            nodeExInfo = new HashMap<String, Object>();
        }
        // Filled lazily from the additional properties only while empty; keys are filtered with
        // mapsFilterOrg and their leading "org." is replaced by an empty string, so "org.x"
        // becomes "x". Once filled it is not refreshed.
        if(nodeExInfo.isEmpty()) {
            nodeExInfo.putAll(MapUtil.mapsReplaceFirstKeys(
                    MapUtil.mapsFilterOrg(additionalProperties), "org.", ""));
        }
        return nodeExInfo;
    }

    /** Node full name. */
    @JsonProperty(value = "node_full_name")
    private String nodeFullName;

    /** Node's ext-information. */
    @JsonProperty(value = "node_exinfo")
    private Map<String, Object> nodeExInfo = new HashMap<String, Object>();

    /** Node's additional-properties. */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Every JSON field without a matching property lands here and is written back out by the
        // any-getter.
        this.additionalProperties.put(name, value);
    }

    /**
     * Get parent-node entity.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return Parent-node entity
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public OrgNode getParentNode() throws DaoException {

        return UCDaoFactory.getInstance().newOrgNodeDao().get(orgId, parentId);
    }

    /**
     * Get direct-child node entities on the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The child nodes
     * @throws DaoException  if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<OrgNode> getSubOrgNodes(int offset, int limit) throws DaoException {
        // The organization's root node is queried with org id 0
        if (orgId == this.nodeId) {
            // A node whose id equals its org id is the organization root, and the list is queried
            // with org id 0 instead.
            return UCDaoFactory.getInstance().newOrgNodeDao().list(0, nodeId, offset, limit);
        }

        return UCDaoFactory.getInstance().newOrgNodeDao().list(orgId, nodeId, offset, limit);
    }

    /**
     * Get member entities on the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The members
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<User> getUsers(int offset, int limit) throws DaoException {
        return UCDaoFactory.getInstance().newUserDao().list(orgId, nodeId, offset, limit);
    }

    /**
     * Search node entities in the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param keyword
     *            Search keyword, cannot be <code>null</code>
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The child nodes
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<OrgNode> searchOrgNodes(String keyword, int offset, int limit)
            throws DaoException {
        // The search always passes org id 0 and scopes only by node id.
        return UCDaoFactory.getInstance().newOrgNodeDao().search(keyword, 0, nodeId, offset, limit);
    }

    /**
     * Search members in the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param keyword
     *            Search keyword, cannot be <code>null</code>
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The members
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<User> searchUsers(String keyword, int offset, int limit) throws DaoException {
        // 排序
        List<User> users = UCDaoFactory.getInstance().newUserDao().search(keyword, orgId, nodeId, offset, limit);
        // Results are reordered in place using the manager's sort weight before being returned;
        // the attribute filter is passed as null.
        UserUtil.sort(users, keyword, null, UCManager.getInstance().getSearchUserSortWeight());
        return users;
    }

    /**
     * Get owner organization.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return The organization
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public Organization getOrgnization() throws DaoException {
        return new OrganizationCacheDao().get(orgId);
    }

    /**
     * Get the amount of direct-child nodes in the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return The amount of sub nodes
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public long getSubNodeAmount() throws DaoException {
        return UCDaoFactory.getInstance().newOrgNodeDao().getSubNodeAmount(orgId, nodeId);
    }

    /**
     * Organizational-node's user amount
     */
    @JsonProperty(value = "user_amount")
    private long userAmount;

    @JsonProperty(value = "user_amount")
    public long getUserAmount() {
        return userAmount;
    }

    @JsonProperty(value = "user_amount")
    public void setUserAmount(long userAmount) {
        this.userAmount = userAmount;
    }

    /**
     * Get the amount of members in the node and sub-nodes.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return The amount of members
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public long getUserAmountForDao() throws DaoException {
        // Counts by node id alone, with org id 0, unlike getSubNodeAmount which passes both ids.
        return UCDaoFactory.getInstance().newOrgNodeDao().getUserAmount(0, nodeId);
    }

    /**
     * Get all parents node's id of node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return The list of parent ids
     * @throws ResourceException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<Long> getAllParentNodes() throws ResourceException {
        // Also scoped by node id with org id 0.
        return UCDaoFactory.getInstance().newOrgNodeDao().getAllParentNodes(0, nodeId);
    }
}
