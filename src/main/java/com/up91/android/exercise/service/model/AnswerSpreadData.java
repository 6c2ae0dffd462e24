/*
 * Holds one node of a catalog tree with answer statistics. Jackson fills the id, title, counts,
 * trial flag, child flag and Children from capitalised JSON keys, while the unannotated fields
 * hold display and tree state set through setters. getNodeLevelData copies a previewed node's
 * trial flag onto its direct nodes on every read, and isLastKnowledge and getNextKnowledgeTitle
 * both go through it, so they trigger that copy too. Equality and hash use catalogId alone, so
 * sets and maps treat two nodes with the same id as one.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class AnswerSpreadData implements Serializable {

    @JsonProperty("CatalogId")
    private int catalogId;

    @JsonProperty("Title")
    private String title;
    @JsonProperty("TotalCount")
    private int totalCount;


    @JsonProperty("AnswerCount")
    private int answerCount;
    @JsonProperty("AnswerRightCount")
    private int answerRightCount;
    @JsonProperty("TrialFlag")
    private int trialFlag;
    /**
     * The JSON key HasChild is stored as expandAble.
     */
    @JsonProperty("HasChild")
    private boolean expandAble;

    @JsonProperty("MarkCount")
    private int markcount;
    @JsonProperty("NoteCount")
    private int notecount;
    @JsonProperty("SmartErrorCount")
    private int smartErrorCount;

    /**
     * isPreview is not read from JSON; it is copied by clone and decides whether getNodeLevelData
     * overwrites the child trial flags.
     */
    private boolean isPreview;

    private boolean isLastNote;
    private boolean isFirstNote;
    private int bankId;

    private int answerModle;
    private boolean isExpanded;
    private int parentId;
    private int level;

    private int backgroupType;

    private boolean isloading;
    private String nextKnowledgeTitle;
    /**
     * 最顶层父节点catalogId
     */
    private int topParentId;

    private AnswerSpreadData nextNode;

    @JsonProperty("Children")
    private List<AnswerSpreadData> children;

    /**
     * nodeLevelData is separate from the JSON-filled children, and only nodeLevelData is checked
     * for leaves, so a node with JSON children but no nodeLevelData still counts as last.
     */
    private List<AnswerSpreadData> nodeLevelData;

    private String openTimeUnit;

    public boolean isFirstNote() {
        return isFirstNote;
    }

    public void setFirstNote(boolean isFirstNote) {
        this.isFirstNote = isFirstNote;
    }

    /**
     * Goes through getNodeLevelData, so on a preview node this call also rewrites the children's
     * trial flags.
     */
    public boolean isLastKnowledge() {//是否为最末级节点
        List<AnswerSpreadData> nodeLevelData = getNodeLevelData();
        return nodeLevelData == null || nodeLevelData.size() <= 0;
    }

    public int getSmartErrorCount() {
        // Writes the clamp back to the field, so a stored -1 becomes 0 for this and every later
        // read; the note and mark getters below do the same.
        if (this.smartErrorCount < 0) {
            this.smartErrorCount = 0;
        }
        return smartErrorCount;
    }

    public void setSmartErrorCount(int smartErrorCount) {
        this.smartErrorCount = smartErrorCount;
    }

    public int getNotecount() {
        if (this.notecount < 0) {
            this.notecount = 0;
        }
        return notecount;
    }

    public void setNotecount(int notecount) {
        this.notecount = notecount;
    }

    public int getMarkcount() {
        if (this.markcount < 0) {
            this.markcount = 0;
        }
        return markcount;
    }

    public void setMarkcount(int markcount) {
        this.markcount = markcount;
    }

    public AnswerSpreadData getNextNode() {
        return nextNode;
    }

    public void setNextNode(AnswerSpreadData nextNode) {
        this.nextNode = nextNode;
    }

    public boolean isLastNote() {
        return isLastNote;
    }

    public void setIsLastNote(boolean isLastNote) {
        this.isLastNote = isLastNote;
    }

    /**
     * Uses the raw counts without clamping; for example a total of 20 and 15 answered gives 5, and
     * the result is negative when answerCount exceeds totalCount.
     */
    public int getUnDoneCount() {
        return getTotalCount() - getAnswerCount();
    }

    public int getAnswerModle() {
        return answerModle;
    }

    public void setAnswerModle(int answerModle) {
        this.answerModle = answerModle;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public boolean isloading() {
        return isloading;
    }

    public void setIsloading(boolean isloading) {
        this.isloading = isloading;
    }

    public int getAnswerRightCount() {
        return answerRightCount;
    }

    public void setAnswerRightCount(int answerRightCount) {
        this.answerRightCount = answerRightCount;
    }

    public int getTopParentId() {
        return topParentId;
    }

    public void setTopParentId(int topParentId) {
        this.topParentId = topParentId;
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

    /**
     * Returns the first entry's title from nodeLevelData, or null when it is null or empty; the
     * nextKnowledgeTitle field is not consulted.
     */
    public String getNextKnowledgeTitle() {
        List<AnswerSpreadData> nodeLevelData = getNodeLevelData();
        if (nodeLevelData != null && nodeLevelData.size() > 0) {
            return nodeLevelData.get(0).getTitle();
        } else {
            return null;
        }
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


    public boolean isExpandAble() {
        return expandAble;
    }

    public void setExpandAble(boolean expandAble) {
        this.expandAble = expandAble;
    }


    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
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

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public int getBackgroupType() {
        return backgroupType;
    }

    public void setBackgroupType(int backgroupType) {
        this.backgroupType = backgroupType;
    }

    public List<AnswerSpreadData> getChildren() {
        return children;
    }

    public void setChildren(List<AnswerSpreadData> children) {
        this.children = children;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getTrialFlag() {
        return trialFlag;
    }

    public void setTrialFlag(int trialFlag) {
        this.trialFlag = trialFlag;
    }

    @Override
    public boolean equals(Object o) {
        // Only the class and catalogId are compared; titles and counts do not affect equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnswerSpreadData that = (AnswerSpreadData) o;

        if (catalogId != that.catalogId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return catalogId;
    }

    /**
     * Copies only the answered and right counts, leaving the title, totals and tree links
     * untouched.
     */
    public void updateData(AnswerSpreadData node) {
        setAnswerCount(node.getAnswerCount());
        setAnswerRightCount(node.getAnswerRightCount());
    }

    public void cloneData(AnswerSpreadData node) {
        clone(node);
    }

    /**
     * Copies nine fields; children, nodeLevelData, nextNode, level, parentId, the expand flags,
     * bankId and the mark, note and smart-error counts are not copied.
     */
    protected void clone(AnswerSpreadData other) {
        this.setCatalogId(other.getCatalogId());
        this.setTitle(other.getTitle());
        this.setTotalCount(other.getTotalCount());
        this.setAnswerCount(other.getAnswerCount());
        this.setAnswerRightCount(other.getAnswerRightCount());
        this.setTrialFlag(other.getTrialFlag());
        // Reads the other node's isPreview field directly, since this class has access to its
        // private fields.
        this.setPreview(other.isPreview);
        this.setTopParentId(other.getTopParentId());
        this.setOpenTimeUnit(other.getOpenTimeUnit());
    }

    public void setNodeLevelData(List<AnswerSpreadData> nodeLevelData) {
        this.nodeLevelData = nodeLevelData;
    }

    public List<AnswerSpreadData> getNodeLevelData() {
        if (nodeLevelData != null && !nodeLevelData.isEmpty()) {
            // Only direct entries are rewritten; a deeper level is synced only when its own
            // getNodeLevelData runs on a node that is itself in preview.
            if (isPreview()) {//如果当前节点为开放,则同步子节点开放属性
                for (AnswerSpreadData node : nodeLevelData) {
                    node.setTrialFlag(getTrialFlag());
                }
            }
        }
        return nodeLevelData;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public String getOpenTimeUnit() {
        return openTimeUnit;
    }

    public void setOpenTimeUnit(String openTimeUnit) {
        this.openTimeUnit = openTimeUnit;
    }
}
