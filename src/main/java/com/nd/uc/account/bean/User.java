/*
 * Read-only view of a user account as returned by IOrgManager: user and passport ids, names and
 * login name, contact and profile strings, org id, int status, type, security level and state, a
 * creation Date, its tag list and two open-ended maps. Birthday and gender are plain strings, so
 * this type enforces no format on them. It is a separate type from the model User that CurrentUser
 * works with.
 */
package com.nd.uc.account.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用户对象
 */
public interface User {

    /**
     * 创建类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateType {
    }

    /**
     * @return 标签列表
     */
    List<? extends TagItem> getTagList();

    /**
     * User ID
     */
    long getUserId();

    /**
     * Passport ID
     */
    long getPassportId();

    /**
     * 用户名
     */
    String getUserName();

    /**
     * 昵称
     */
    String getNickName();

    /**
     * 邮箱
     */
    String getEmail();

    /**
     * 组织机构ID
     */
    long getOrgId();

    /**
     * 用户状态
     */
    int getStatus();

    /**
     * 手机号
     */
    String getMobile();

    /**
     * 头像Url
     */
    String getAvatarUrl();

    /**
     * 真实姓名
     */
    String getRealName();

    /**
     * 性别
     */
    String getGender();

    /**
     * 生日
     */
    String getBirthday();

    /**
     * 居住地址
     */
    String getAddress();

    /**
     * 国家
     */
    String getCountryCode();

    /**
     * 区域语言
     */
    String getLocale();

    /**
     * 人员类型
     */
    int getUserType();

    /**
     * 登录名
     */
    String getLoginName();

    /**
     * user描述
     */
    String getDescription();

    /**
     * 安全级别
     */
    int getSecurityLevel();

    /**
     * 签名
     */
    String getSignature();

    /**
     * 职务
     */
    String getPosition();

    /**
     * 部门
     */
    String getDepartment();

    /**
     * 用户创建时间
     */
    Date getCreateTime();

    /**
     * 用户状态位
     */
    int getState();

    /**
     * 返回User的扩展信息
     */
    Map<String, Object> getExtraAttributes();

    /**
     * Custom fields come as their own map, kept apart from getExtraAttributes.
     */
    Map<String, Object> getCustomFields();
}
