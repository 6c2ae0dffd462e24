/*
 * Serializable tree node for a knowledge catalog, read from JSON keys HasChild, CatalogId, Title,
 * TotalCount, Children and Spread, plus list state such as level, parent, type and expanded flags
 * that carry no JSON names. Equality and hashing use catalogId alone, so two nodes with the same
 * id match in sets and maps whatever their titles or children. A list passed to setNodeLevelData
 * drives getNextKnowledgeTitle and isLastKnowledge. It must be set before those calls, or the node
 * reports itself as last with no next title.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class ErrowQuestionKnowledge implements Serializable {

    /**
     * Returns the title of the first entry of nodeLevelData, so a list [A, B] yields A's title. It
     * returns null when the list is null or empty.
     */
    public String getNextKnowledgeTitle() {

        List<ErrowQuestionKnowledge> data = getNodeLevelData();

        if (data != null && data.size() > 0) {
            return data.get(0).getTitle();
        } else {
            return null;
        }
    }

    /**
     * True when nodeLevelData is null or empty. If the list is non-empty but its first title is
     * null, getNextKnowledgeTitle still returns null while this returns false, so callers should
     * not treat the two checks as the same test.
     */
    public boolean isLastKnowledge() {

        List<ErrowQuestionKnowledge> data = getNodeLevelData();

        if (data == null || data.size() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * 数据克隆
     *
     * @param knowledge
     */
    public void cloneData(ErrowQuestionKnowledge knowledge) {
        // Copies only catalog id, type and title from the argument. Children, spread, counts and
        // expand state stay as they were, and a null argument throws NullPointerException.
        this.setCatalogId(knowledge.getCatalogId());
        this.setType(knowledge.getType());
        this.setTitle(knowledge.getTitle());
    }

    private int type;
    private int topParentId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLastNode() {
        return isLastNode;
    }

    public void setIsLastNode(boolean isLastNode) {
        this.isLastNode = isLastNode;
    }

    /**
     * Stored flag set by callers, separate from isLastKnowledge, which is computed from
     * nodeLevelData.
     */
    private boolean isLastNode;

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

    private int backgroupType;
    private int parentId;
    private int level;
    /**
     * HasChild from the server says whether the node can expand; isExpanded below is the separate
     * open or closed state.
     */
    @JsonProperty("HasChild")
    private boolean expandAble;
    @JsonProperty("CatalogId")
    private int catalogId;
    @JsonProperty("Title")
    private String title;
    @JsonProperty("TotalCount")
    private int totalCount;
    private boolean isExpanded;
    @JsonProperty("Children")
    private List<ErrowQuestionKnowledge> children;

    public List<Spread> getSpread() {
        return spread;
    }

    public void setSpread(List<Spread> spread) {
        this.spread = spread;
    }

    @JsonProperty("Spread")
    private List<Spread> spread;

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<ErrowQuestionKnowledge> getChildren() {
        return children;
    }

    public void setChildren(List<ErrowQuestionKnowledge> children) {
        this.children = children;
    }

    /**
     * 更新数据
     *
     * @param knowledge
     */
    public void updateData(ErrowQuestionKnowledge knowledge) {
        // Replaces only the spread list, taking the argument's list reference rather than a copy.
        this.setSpread(knowledge.getSpread());
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ErrowQuestionKnowledge that = (ErrowQuestionKnowledge) o;

        if (catalogId != that.catalogId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns catalogId itself, which matches equals because both depend on that one field.
        return catalogId;
    }

    public void setNodeLevelData(List<ErrowQuestionKnowledge> data) {
        nodeLevelData = data;
    }

    public List<ErrowQuestionKnowledge> getNodeLevelData() {
        return nodeLevelData;
    }

    /**
     * Not mapped from JSON; stays null until setNodeLevelData is called.
     */
    private List<ErrowQuestionKnowledge> nodeLevelData;

}
