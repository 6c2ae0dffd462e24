/*
 * Contract for reading organisation structure and people: fetch, page, search and count orgs,
 * members and users by org id and node id. Each method takes an options map, such as the one
 * QueryOptionsBuilder.getParams returns, and reports failure as NdUcSdkException. All but three
 * methods are marked @WorkerThread, meaning they are to be called off the main thread;
 * searchOrgMembers, searchUsers and fetchUsersByIds carry no such mark.
 * OrgManagerHolder.getOrgManager hands out the shared instance.
 */
package com.nd.uc.account.interfaces;

import android.support.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.OrgMember;
import com.nd.uc.account.bean.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public interface IOrgManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface TypeOrg {
    }


    /**
     * 获取指定Id的组织机构
     *
     * @param orgId   组织机构ID
     * @param options 查询参数
     * @throws NdUcSdkException 获取失败
     */
    @WorkerThread
    Org fetchOrg(long orgId, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 分页获取机构成员名单
     */
    @WorkerThread
    List<OrgMember> fetchOrgMembers(long orgId, long nodeId, int start, int limit, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 根据关键字搜索机构成员
     */
    List<OrgMember> searchOrgMembers(long orgId, long nodeId, String keyWords, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 获取机构成员详情
     */
    @WorkerThread
    OrgMember fetchOrgMember(long orgId, long memberId, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 根据关键字分页搜索用户
     */
    List<User> searchUsers(long orgId, long nodeId, String keyWords, int start, int limit, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 批量获取用户信息
     */
    List<User> fetchUsersByIds(List<Long> userIds, Map<String, Object> options) throws NdUcSdkException;

    /**
     * Counts orgs for an org id and node id; unlike countMembers, it is scoped to a node.
     */
    @WorkerThread
    int countOrgs(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException;

    @WorkerThread
    int countMembers(long orgId, Map<String, Object> options) throws NdUcSdkException;

    /**
     * Pages users with the same start and limit pair used by fetchOrgMembers and searchUsers.
     */
    @WorkerThread
    List<User> fetchUsers(long orgId, long nodeId, int start, int limit, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 获取指定Id的用户
     */
    @WorkerThread
    User fetchUser(long userId, Map<String, Object> options) throws NdUcSdkException;

    /**
     * Returns only user ids for the org and node, with no paging arguments.
     */
    @WorkerThread
    List<Long> fetchUserIds(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException;

    /**
     * Counts users under the given org and node, with the same scope as fetchUserIds.
     */
    @WorkerThread
    int countUsers(long orgId, long nodeId, Map<String, Object> options) throws NdUcSdkException;

}
