/*
 * Read-only view of a tag: id, name, code and an enabled flag.
 */
package com.nd.uc.account.bean;

/**
 * 标签
 */
public interface TagItem {

    long getId();

    String getName();

    String getCode();

    boolean isEnabled();
}
