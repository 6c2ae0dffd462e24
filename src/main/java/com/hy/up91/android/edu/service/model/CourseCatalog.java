/*
 * Stores one node of a course's catalog tree as an ActiveAndroid table row, filled from JSON whose
 * short keys (TC, DC, OC and so on) map to readable field names. The server counts are combined
 * into derived figures: new, right and wrong question counts and a correct percentage. childList
 * and expandStata are plain fields without @Column, so the in-memory tree and the display flag
 * they hold are not saved with the row. equals and hashCode key a node on bank, catalog, course,
 * user and name.
 */
package com.hy.up91.android.edu.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@Table(name = "CourseCatalog")
public class CourseCatalog extends Model implements Serializable {
    @Column
    @JsonProperty("Id")
    private int catalogId;
    @Column
    @JsonProperty("Title")
    private String name;
    @Column
    @JsonProperty("TC")
    private int totalCount;
    @Column
    @JsonProperty("DC")
    private int doneCount;
    @Column
    @JsonProperty("OC")
    private int objectiveCount;
    @Column
    @JsonProperty("DOC")
    private int doneObjectiveCount;
    @Column
    @JsonProperty("DOCC")
    private int doneObjectiveCorrectCount;
    @Column
    @JsonProperty("DSCC")
    private int doneSubjectiveCorrectCount;
    @Column
    @JsonProperty("HasChildren")
    private boolean hasChildren;
    @Column
    private int courseId;
    @Column
    private int bankId;
    @Column
    private int depth;
    @Column
    private long userId;
    @Column
    private int groupId;
    @Column
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<CourseCatalog> getChildList() {
        return childList;
    }

    public void setChildList(List<CourseCatalog> childList) {
        this.childList = childList;
    }

    private boolean expandStata;

    public boolean isExpandStata() {
        return expandStata;
    }

    public void setExpandStata(boolean expandStata) {
        this.expandStata = expandStata;
    }

    private List<CourseCatalog> childList;

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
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

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getObjectiveCount() {
        return objectiveCount;
    }

    public void setObjectiveCount(int objectiveCount) {
        this.objectiveCount = objectiveCount;
    }

    public int getDoneObjectiveCount() {
        return doneObjectiveCount;
    }

    public void setDoneObjectiveCount(int doneObjectiveCount) {
        this.doneObjectiveCount = doneObjectiveCount;
    }


    /**
     * Counts questions not yet done; e.g. TC 20 and DC 8 give 12. Nothing clamps the result, so a
     * DC above TC yields a negative number.
     */
    public int getNewCount() {
        return totalCount - doneCount;
    }

    /**
     * Reads the two correct-count fields directly, not through their deprecated getters; e.g. 4
     * objective plus 3 subjective correct gives 7.
     */
    public int getRightCount() {
        return doneObjectiveCorrectCount + doneSubjectiveCorrectCount;
    }

    /**
     * Done minus right; with DC 10 and the 7 right from the example above, this gives 3 wrong.
     */
    public int getWrongCount() {
        return getDoneCount() - getRightCount();
    }

    /**
     * A zero doneCount returns 0 rather than letting the float division yield NaN or Infinity.
     * E.g. 6 right of 8 done gives 6*100f/8 = 75.0; the 100f makes the division float so the
     * fraction isn't truncated.
     */
    public float getCorrectInPercent() {
        if (0 == doneCount)
            return 0;
        return getRightCount() * 100f / doneCount;
    }

    @Deprecated
    public int getDoneObjectiveCorrectCount() {
        return doneObjectiveCorrectCount;
    }

    public void setDoneObjectiveCorrectCount(int doneObjectiveCorrectCount) {
        this.doneObjectiveCorrectCount = doneObjectiveCorrectCount;
    }

    @Deprecated
    public int getDoneSubjectiveCorrectCount() {
        return doneSubjectiveCorrectCount;
    }

    public void setDoneSubjectiveCorrectCount(int doneSubjectiveCorrectCount) {
        this.doneSubjectiveCorrectCount = doneSubjectiveCorrectCount;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CourseCatalog that = (CourseCatalog) o;

        // Compares the int ids first and name last; name must be non-null here and in hashCode,
        // since both dereference it without a check.
        if (bankId != that.bankId) return false;
        if (catalogId != that.catalogId) return false;
        if (courseId != that.courseId) return false;
        if (userId != that.userId) return false;
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + courseId;
        result = 31 * result + bankId;
        // The long userId is folded into an int by XOR-ing its high and low 32 bits. depth,
        // groupId, the counts and updateTime stay out of the hash, just as they stay out of
        // equals.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + catalogId;
        result = 31 * result + name.hashCode();
        return result;
    }
}
