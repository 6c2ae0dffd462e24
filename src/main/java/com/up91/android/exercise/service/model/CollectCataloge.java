/*
 * Holds one node of the saved-question catalog tree. Jackson fills the id, title, question count
 * and child flag from JSON, and the other fields keep tree-display state set through setters.
 * Child lists live in two fields, children and nodeLevelData, and the leaf check and next-title
 * lookup read only nodeLevelData. Unlike AnswerSpreadData, getNodeLevelData here has no side
 * effects and equals is not overridden, so nodes compare by identity.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 试题收藏目录
 */
public class CollectCataloge implements Serializable {

    @JsonProperty("CatalogId")
    private int catalogId;
    @JsonProperty("CatalogTitle")
    private String title;
    /**
     * The JSON key TotalCount is stored as count.
     */
    @JsonProperty("TotalCount")
    private int count;
    /**
     * The JSON key HasChild is stored as expandAble.
     */
    @JsonProperty("HasChild")
    private boolean expandAble;
    private boolean isExpanded;
    private int parentId;
    private int level;

    private int markResult;

    private int backgroupType;

    private String nextKnowledgeTitle;
    private int topParentId;

    private List<CollectCataloge> children;
    private List<CollectCataloge> nodeLevelData;

    /**
     * Returns the first nodeLevelData entry's title, or null when that list is null or empty.
     */
    public String getNextKnowledgeTitle() {
        List<CollectCataloge> nodeLevelData = getNodeLevelData();
        if (nodeLevelData != null && nodeLevelData.size() > 0) {
            return nodeLevelData.get(0).getTitle();
        } else {
            return null;
        }
    }

    /**
     * Copies only the id and title; count, level, parent, flags and both child lists keep their
     * current values.
     */
    public void cloneData(CollectCataloge nodeList) {
        this.setCatalogId(nodeList.getCatalogId());
        this.setTitle(nodeList.getTitle());
    }

    /**
     * True when nodeLevelData is null or empty; the children field is not checked.
     */
    public boolean isLastKnowledge() {
        List<CollectCataloge> nodeLevelData = getNodeLevelData();
        return nodeLevelData == null || nodeLevelData.size() <= 0;
    }

    public int getMarkResult() {
        return markResult;
    }

    public void setMarkResult(int markResult) {
        this.markResult = markResult;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTopParentId() {
        return topParentId;
    }

    public void setTopParentId(int topParentId) {
        this.topParentId = topParentId;
    }

    public int getBackgroupType() {
        return backgroupType;
    }

    public void setBackgroupType(int backgroupType) {
        this.backgroupType = backgroupType;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpandAble() {
        return expandAble;
    }

    public void setExpandAble(boolean expandAble) {
        this.expandAble = expandAble;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public List<CollectCataloge> getChildren() {
        return children;
    }

    public void setChildren(List<CollectCataloge> children) {
        this.children = children;
    }

    public List<CollectCataloge> getNodeLevelData() {
        return nodeLevelData;
    }

    public void setNodeLevelData(List<CollectCataloge> nodeLevelData) {
        this.nodeLevelData = nodeLevelData;
    }
}
