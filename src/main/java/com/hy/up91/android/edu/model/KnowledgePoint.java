/*
 * Represents one knowledge point with answer statistics, which can be linked into a tree in two
 * ways: childList nests child objects directly, while id and pid let a node refer to its parent by
 * number. level, expandState and hasChild are plain stored values that nothing here derives from
 * the list or the ids, so callers must keep them consistent.
 */
package com.hy.up91.android.edu.model;

import java.io.Serializable;
import java.util.List;

public class KnowledgePoint implements Serializable {
    private String name;
    /**
     * No relation between totalCount, rightCount and erorrCount is enforced; for example 10, 6 and
     * 3 is accepted even though 6 + 3 is not 10.
     */
    private int totalCount;
    private int rightCount;
    private int erorrCount;
    private List<KnowledgePoint> childList;

    private int level;
    private boolean expandState;
    private boolean hasChild;
    private long pid;
    private long id;

    public KnowledgePoint() {
    }

    /**
     * Sets every field except childList, which stays null until setChildList is called, so code
     * walking children must handle null.
     */
    public KnowledgePoint(String name, int totalCount, int rightCount,
                          int erorrCount, int level, boolean expandState, boolean hasChild, long pid, long id) {
        this.name = name;
        this.totalCount = totalCount;
        this.rightCount = rightCount;
        this.erorrCount = erorrCount;
        this.level = level;
        this.expandState = expandState;
        this.hasChild = hasChild;
        this.pid = pid;
        this.id = id;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getErorrCount() {
        return erorrCount;
    }

    public void setErorrCount(int erorrCount) {
        this.erorrCount = erorrCount;
    }

    public boolean isExpandState() {
        return expandState;
    }

    public void setExpandState(boolean expandState) {
        this.expandState = expandState;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<KnowledgePoint> getChildList() {
        return childList;
    }

    public void setChildList(List<KnowledgePoint> childList) {
        this.childList = childList;
    }
}
