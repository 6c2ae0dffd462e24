/*
 * One row of the course catalog list: a title, a payload of any type, its ItemType, an optional
 * list of child rows and an expanded flag. The constructor logs the title and the type name, so
 * passing a null type throws a NullPointerException there.
 */
package com.nd.hy.android.platform.course.view.common;

import android.util.Log;

import java.util.List;

public class CatalogListItem<T> {

    String title;

    T data;

    ItemType type;
    List<CatalogListItem> children;

    /**
     * Rows start expanded until setExpanded(false) is called.
     */
    boolean expanded = true;

    public CatalogListItem(ItemType type, T data, String title) {
        this.type = type;
        this.data = data;
        this.title = title;
        Log.d("CatalogListItem", title + " - " + type.name());
    }

    public ItemType getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setChildren(List<CatalogListItem> children) {
        this.children = children;
    }

    public List<CatalogListItem> getChildren() {
        return children;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
