/*
 * Read-only view of an organisation: numeric id, name and a free-form extras map, plus an empty
 * source-only annotation for person-join types.
 */
package com.nd.uc.account.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface Org {

    /**
     * 组织机构 ID
     */
    long getOrgId();

    /**
     * 组织机构名称
     */
    String getOrgName();

    /**
     * 组织机构的扩展信息
     */
    Map<String, Object> getExtras();

    /**
     * 人和组织机构关系类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PersonJoinType {
    }
}
