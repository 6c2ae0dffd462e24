/*
 * Converts beans from the account SDK package into this module's User, Organization and OrgNode
 * types. It also turns the SDK's NdUcSdkException into the DaoException or ResourceException used
 * elsewhere. Every single-item converter returns an object even for null input, giving an empty
 * target. The list converters return a new empty list for empty input and otherwise convert items
 * in order, so null items become empty objects. Values without a direct setter go into the
 * target's extension maps, and mapPutNotEmpty skips null values.
 */
package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;

import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.OrgMember;
import com.nd.uc.account.bean.TagItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实体转换类
 * <ul>
 *     <li>com.nd.uc.account.bean.User 转成 User</li>
 *     <li>com.nd.uc.account.bean.Org 转成 Organization</li>
 *     <li>com.nd.uc.account.bean.OrgMember 转成 OrgNode</li>
 *     <li>nd.uc.sdk.Exceptioin 转成 nd.smartcan.Exception</li>
 * </ul>
 * <p>
 */
public class ConvertUtil {
    /**
     * 将ucclient Sdk 的 User信息转换成 imp中 的user
     *
     * @param user sdk参数
     * @return imp 中的 user
     */
    public static User user2User(com.nd.uc.account.bean.User user) {
        // A null source gives a User with nothing set rather than null.
        User userEven = new User();
        if(user == null) {
            return userEven;
        }
        userEven.setUid(user.getUserId());
        userEven.setUserName(user.getUserName()); //用户名
        userEven.setNickName(user.getNickName()); //昵称
        userEven.setNickNameShort(user.getBirthday()); //缩略昵称
        userEven.setNickNameFull(user.getAddress()); //全称
        userEven.setMobile(user.getMobile()); //手机号
        userEven.setEmail(user.getEmail()); //邮箱
        userEven.setIsbindMobile(user.getUserType()); //是否绑定手机
        userEven.setIsbindEmail(user.getSecurityLevel()); //是否绑定邮箱

        Map<String, Object> extraInfoMap = userEven.getOrgExInfo();
        // Extra attributes are copied first, so any key with the same name set below from tags or
        // mapPutNotEmpty overwrites them.
        if (null != user.getExtraAttributes() && !user.getExtraAttributes().isEmpty()) {
            extraInfoMap.putAll(user.getExtraAttributes());
        }

        if (null != user.getCustomFields() && !user.getCustomFields().isEmpty()) {
            userEven.getRealmExInfo().putAll(user.getCustomFields());
        }

        // Only the first tag fills node_id, node_name, is_org and node_type, while the whole list
        // goes in node_item; each element read this way must be a TagItem or the cast throws
        // ClassCastException.
        if (null != user.getTagList() && !user.getTagList().isEmpty()) {
            extraInfoMap.put("node_id", ((TagItem) user.getTagList().get(0)).getId()); // UCUserInfo Tag  node_id
            extraInfoMap.put("node_name", ((TagItem) user.getTagList().get(0)).getName()); //UCUserInfo Tag node_name
            extraInfoMap.put("is_org", ((TagItem) user.getTagList().get(0)).isEnabled());
            extraInfoMap.put("node_type", ((TagItem) user.getTagList().get(0)).getCode());
            extraInfoMap.put("node_item", user.getTagList());
        }

        // These puts run in order, so a later key with the same name as an earlier one wins; null
        // getters leave their key absent, e.g. a null real name stores neither real_name nor
        // real_name_full.
        mapPutNotEmpty(extraInfoMap, "real_name", user.getRealName());  //真实姓名
        mapPutNotEmpty(extraInfoMap, "real_name_short", user.getAvatarUrl()); //真实简称
        mapPutNotEmpty(extraInfoMap, "real_name_full", user.getRealName());   //真实全称
        mapPutNotEmpty(extraInfoMap, "org_user_code", user.getCountryCode()); //标识
        mapPutNotEmpty(extraInfoMap, "org_id", user.getOrgId()); //机构id
        mapPutNotEmpty(extraInfoMap, "org_name", user.getEmail());  //机构名称
        mapPutNotEmpty(extraInfoMap, "org_full_name", user.getNickName());  //机构全名
        mapPutNotEmpty(extraInfoMap, "account_id", user.getOrgId());    //机构账号
        mapPutNotEmpty(extraInfoMap, "avatar_source", user.getStatus());   //头像原数据地址
        mapPutNotEmpty(extraInfoMap, "avatar_data", user.getMobile());
        mapPutNotEmpty(extraInfoMap, "country_code", user.getCountryCode());
        mapPutNotEmpty(extraInfoMap, "gender", user.getGender());
        mapPutNotEmpty(extraInfoMap, "birthday", user.getBirthday());  //生日
        mapPutNotEmpty(extraInfoMap, "identity_number", user.getDepartment());    //身份证
        mapPutNotEmpty(extraInfoMap, "passport", user.getPosition());    //护照
        mapPutNotEmpty(extraInfoMap, "telephone", user.getSignature());    //固定电话
        return userEven;
    }

    /**
     * 将ucclient 的结果的List<User>转换成 List<com.nd.smartcan.accountclient.core.User>
     *
     * @param sosList ucclient 的结果的List<User>
     * @return List<com.nd.smartcan.accountclient.core.User> 列表
     */
    public static List<User> users2Users(List<com.nd.uc.account.bean.User> sosList) {
        List<User> enList = new ArrayList<User>();
        // Returns a new empty list whenever CollectionUtils.isEmpty reports the input as empty, so
        // callers can iterate the result without a null check.
        if (CollectionUtils.isEmpty(sosList)) {
            return enList;
        }

        for (com.nd.uc.account.bean.User sosItem : sosList) {
            enList.add(user2User(sosItem));
        }
        return enList;
    }

    /**
     * 将sdk 的 Org 信息转换成 imp中 的 Organization
     *
     * @param org sdk 的 org对象
     * @return imp  org 对象
     */
    public static Organization org2Organization(Org org) {
        Organization organization = new Organization();
        if (null != org) {
            organization.setOrgId(org.getOrgId());
            organization.setOrgName(org.getOrgName());

            // Extras are copied only when present and non-empty; with none, the organization keeps
            // just its id and name.
            if (null != org.getExtras() && !org.getExtras().isEmpty()) {
                organization.getOrgExinfo().putAll(org.getExtras());
            }
        }
        return organization;
    }

    /**
     * 将 sdk Org 的List 转成 imp Organization List
     *
     * @param sosList sdk 参数
     * @return imp 参数
     */
    public static List<Organization> orgs2Organizations(List<Org> sosList) {
        List<Organization> enList = new ArrayList<Organization>();
        if (CollectionUtils.isEmpty(sosList)) {
            return enList;
        }

        for (Org sosItem : sosList) {
            enList.add(org2Organization(sosItem));
        }
        return enList;
    }

    /**
     * 将sdk OrgMember 转换成 imp OrgNode
     *
     * @param node sdk OrgMember
     * @return imp OrgNode
     */
    public static OrgNode node2OrgNode(OrgMember node) {
        OrgNode enNode = new OrgNode();
        if (null != node) {
            enNode.setOrgId(node.getOrgId());
            enNode.setNodeId(node.getId());
            enNode.setNodeName(node.getName());
            enNode.setParentId(node.getOrgId());

            // Extras go into both the org and node extension maps, and the puts of seq and
            // node_type after them overwrite any extras under those names in the node map.
            if (null != node.getExtras() && !node.getExtras().isEmpty()) {
                enNode.getOrgExinfo().putAll(node.getExtras());
                enNode.getNodeExInfo().putAll(node.getExtras());
            }
            enNode.setAdditionalProperty("node_name_short", node.getCode());
            enNode.setAdditionalProperty("node_name_full", node.getDescription());
            enNode.getNodeExInfo().put("seq", node.getUrl());
            enNode.getNodeExInfo().put("node_type", node.getIcon());
            enNode.setUserAmount(node.getStatus());
        }

        return enNode;
    }

    /**
     * 将  sdk OrgMember 转成 imp OrgNode
     *
     * @param sosList sdk OrgMember List
     * @return imp OrgNode List
     */
    public static List<OrgNode> nodes2OrgNodes(List<OrgMember> sosList) {
        List<OrgNode> enList = new ArrayList<OrgNode>();
        if (CollectionUtils.isEmpty(sosList)) {
            return enList;
        }

        for (OrgMember sosItem : sosList) {
            enList.add(node2OrgNode(sosItem));
        }
        return enList;
    }

    /**
     * UcException 转成  DaoException
     *
     * @param ucEx UcException
     * @return DaoException
     */
    public static DaoException ndUcException2DaoException(NdUcSdkException ucEx) {
        // A null exception yields DaoException(0, "") rather than null.
        if (ucEx == null) {
            return new DaoException(0, "");
        }

        Throwable cause = ucEx.getCause();
        // A DaoException cause is returned as is and a ResourceException cause is wrapped; in any
        // other case the result has status 1000, and the SDK's error code and message are kept in
        // ExtraErrorInfo.
        if (cause instanceof DaoException) {
            return (DaoException) cause;
        } else if (cause instanceof ResourceException) {
            return new DaoException((ResourceException) cause);
        } else {
            DaoException daoException = new DaoException(1000, ucEx.getMessage());
            daoException.setExtraErrorInfo(
                     new ExtraErrorInfo(ucEx.getErrorCode(), ucEx.getMessage(), "", "", "", null));
            return daoException;
        }
    }

    /**
     * UcException 转成  ResourceException
     *
     * @param ucEx UcException
     * @return ResourceException
     */
    public static ResourceException ndUcException2ResourceException(NdUcSdkException ucEx) {
        // A null exception yields a ResourceException with a null argument rather than null.
        if (ucEx == null) {
            return new ResourceException(null);
        }

        Throwable cause = ucEx.getCause();
        // A ResourceException cause is returned unchanged, and a DaoException cause is rebuilt
        // from its status and extra error info; in any other case the result has a null status,
        // with the SDK's error code and message in ExtraErrorInfo.
        if (cause instanceof ResourceException) {
            return (ResourceException) cause;
        } else if (cause instanceof DaoException) {
            DaoException daoException = (DaoException) cause;
            ResourceException resourceException = new ResourceException(daoException.getStatus());
            resourceException.setExtraErrorInfo(daoException.getExtraErrorInfo());
            return resourceException;
        } else {
            ResourceException resourceException = new ResourceException(null);
            resourceException.setExtraErrorInfo(
                     new ExtraErrorInfo(ucEx.getErrorCode(), ucEx.getMessage(), "", "", "", null));
            return resourceException;
        }
    }

    /**
     * Map Put方法的封装~!~!
     *
     * @param map 对象
     * @param key key
     * @param obj object
     */
    private static void mapPutNotEmpty(Map<String, Object> map, String key, Object obj) {
        // Nothing is stored for a null map, a null or empty key, or a null value; only the key is
        // checked for emptiness, so ("gender", null) leaves the map unchanged while ("gender", "")
        // stores "".
        if (null == map || TextUtils.isEmpty(key) || null == obj) {
            return;
        }

        map.put(key, obj);
    }
}
