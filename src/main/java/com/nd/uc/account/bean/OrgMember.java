/*
 * Read-only view of one organisation member: ids, text fields, an extras map, creation time as a
 * long and an int status.
 */
package com.nd.uc.account.bean;

import java.util.Map;

public interface OrgMember {

    long getId();

    long getOrgId();

    String getName();

    String getCode();

    String getDescription();

    String getIcon();

    Map<String, Object> getExtras();

    String getUrl();

    /**
     * 创建时间
     */
    long getCreateTime();

    /**
     * 状态
     */
    int getStatus();
}
