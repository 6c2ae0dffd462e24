package com.nd.smartcan.accountclient.core;

import android.support.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.dao.OrgNodeIncrementCacheDao;
import com.nd.smartcan.accountclient.dao.OrganizationIncrementCacheDao;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UserIncrementCacheDao;
import com.nd.smartcan.accountclient.utils.UserUtil;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organization's entity.<br>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"org_id", "org_name", "org_exinfo"})
@Deprecated
public final class Organization implements Serializable {
    
    private static final long serialVersionUID = -3002472587346708442L;

    /** Organization id. */
    @JsonProperty(value = "org_id")
    private long orgId;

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
     * @return the mstrOrgName
     */
    @JsonProperty(value = "org_name")
    public String getOrgName() {
        return mstrOrgName;
    }

    /**
     * @param mstrOrgName
     *            the mstrOrgName to set
     */
    @JsonProperty(value = "org_name")
    public void setOrgName(String mstrOrgName) {
        this.mstrOrgName = mstrOrgName;
    }

    /**
     * @return the orgExinfo
     */
    @JsonProperty(value = "org_exinfo")
    public Map<String, Object> getOrgExinfo() {
        return orgExinfo;
    }

    /** Organization name. */
    @JsonProperty(value = "org_name")
    private String mstrOrgName;

    /** Organization's ext-infomation. */
    @JsonProperty(value = "org_exinfo")
    private Map<String, Object> orgExinfo = new HashMap<String, Object>();

    /** Organization's additional-properties. */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Get direct-child node entities on the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown
     *
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The child nodes
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<OrgNode> getSubOrgNodes(int offset, int limit) throws DaoException {

        // Node id 0 lists the nodes directly under the organization.
        return UCDaoFactory.getInstance().newOrgNodeDao().list(orgId, 0, offset, limit);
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

        // Node id 0 lists members of the organization as a whole.
        return UCDaoFactory.getInstance().newUserDao().list(orgId, 0, offset, limit);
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
     *            The max of records return
     * @return The child nodes
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<OrgNode> searchOrgNodes(String keyword, int offset, int limit)
            throws DaoException {

        return UCDaoFactory.getInstance().newOrgNodeDao().search(keyword, this.orgId, 0, offset,
                limit);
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

        return searchUsers(keyword, null, offset, limit);
    }

    /**
     * Search members in the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param keyword
     *            Search keyword, cannot be <code>null</code>
     * @param filters
     *            Attribute filter
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @return The members
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<User> searchUsers(String keyword, ATTFilter[] filters, int offset,
            int limit) throws DaoException {

        return searchUsers(keyword, filters, offset, limit, null);
    }

    /**
     * Search members in the node.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param keyword
     *            Search keyword, cannot be <code>null</code>
     * @param filters
     *            Attribute filter
     * @param offset
     *            Fetch records from here
     * @param limit
     *            The max of records to return
     * @param params
     *            Extra query parameters
     * @return The members
     * @throws DaoException if I/O error occurs
     */
    @SuppressWarnings("nls")
    @JsonIgnore
    @WorkerThread
    public List<User> searchUsers(String keyword, ATTFilter[] filters, int offset,
            int limit, Map<String, String> params) throws DaoException {
        // An empty string means no attribute filter when both null and empty arrays are passed.
        String strattfilter = "";
        if (null != filters) {
            if (0 < filters.length) {
                // Filter values are joined with "|", for example three filters a, b, c give
                // "a|b|c"; the capacity is only a size hint.
                StringBuilder sb = new StringBuilder(7 * filters.length);
                sb.append(filters[0].getValue());
                for (int i = 1; i < filters.length; i++) {
                    sb.append("|").append(filters[i].getValue());
                }
                strattfilter = sb.toString();
            }
        }

        List<User> queryUserResult = null;
        // Searches the whole organization with node id 0; params may be null.
        queryUserResult = UCDaoFactory.getInstance().newUserDao().search(keyword, strattfilter, orgId, 0, offset, limit, params);

        // 对返回的数据进行排序
        UserUtil.sort(queryUserResult, keyword, strattfilter, UCManager.getInstance().getSearchUserSortWeight());
        return queryUserResult;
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

        return UCDaoFactory.getInstance().newOrganizationDao().getSubNodeAmount(orgId);
    }

    /**
     * Get the amount of members in the node and sub-nodes.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return The amount of memebers
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public long getUserAmount() throws DaoException {

        return UCDaoFactory.getInstance().newOrganizationDao().getUserAmount(orgId);
    }

    /**
     * Trigger `Cache` to synchronize `Organization data`.<br> Will do nothing, if `Cache` is not in LOCAL.<br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public void triggerSynchronize() throws DaoException {

        // Does nothing unless the dao factory is in local mode.
        if (UCDaoFactory.getInstance().isLocal()) {

            new OrganizationIncrementCacheDao().triggerSynchronize(orgId);
            // After syncing, the factory's synchronized flag is set from a fresh check rather than
            // assumed true.
            UCDaoFactory.getInstance().withSynchronized(hadSynchronize());
        }
    }

    /**
     * Check out whether did `Cache` synchronize `Organization data` once in one organization.<br>
     * <br>
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @return <code>true</code> means did, otherwise means did not.
     */
    @SuppressWarnings("nls")
    @JsonIgnore
    @WorkerThread
    public boolean hadSynchronize() {
        // check whether have synchronized the organizations and users
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("org_id", this.orgId);
        // Only true once both org nodes and users have been synchronized for this org id.
        return new OrgNodeIncrementCacheDao().hadSynchronize(params)
                && new UserIncrementCacheDao().hadSynchronize(params);
    }

    /**
     * Switch {@link com.nd.smartcan.frame.dao.IBaseDao#setLocal(boolean) LOCAL}.<br> This method must be called in other thread. If it's called in UI thread,
     * an exception<br> {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br> be thrown.
     *
     * @param b
     *            {@link com.nd.smartcan.frame.dao.IBaseDao#setLocal(boolean)}
     */
    @JsonIgnore
    public void setLocal(boolean b) {
        // Switches local mode for the whole dao factory, not just this organization.
        UCDaoFactory.getInstance().withLocal(b);
        if (b) {
            // Turning local mode on also refreshes the synchronized flag for this organization;
            // turning it off leaves the flag as it was.
            UCDaoFactory.getInstance().withSynchronized(hadSynchronize());
        }
    }

    /**
     * Get all user in organization mOrgId.<br >
     * This method must be called in other thread. If it's called in UI thread, an exception<br>
     * {@link android.os.NetworkOnMainThreadException android.os.NetworkOnMainThreadException} will<br>
     * be thrown.
     *
     * @param off
     *            Fetch records from here
     * @param lim
     *            The max of records return
     * @param isRecursion
     *            is Recursion to fetch user
     * @return The users
     * @throws DaoException if I/O error occurs
     */
    @JsonIgnore
    @WorkerThread
    public List<User> getAllUsers(int off, int lim, boolean isRecursion) throws DaoException {

        return UCDaoFactory.getInstance().newUserDao().listAll(orgId, off, lim, isRecursion);
    }
}
