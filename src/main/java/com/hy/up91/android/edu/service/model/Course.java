/*
 * Holds one course both as a persisted row (@Column fields) and as a Jackson-mapped JSON object,
 * with the JSON key of each field set by @JsonProperty. Most members are plain accessors.
 * setHasShared also rescales sourcePrice, and equals and hashCode key a course on the parent's
 * equality plus courseId and packageId. The static isOpenOfCurrentCourse reads the course held by
 * UserStudyRecord and reports whether its statu value marks it as open.
 */
package com.hy.up91.android.edu.service.model;

import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.nd.hy.android.hermes.assist.data.UserModel;

import java.io.Serializable;

/**
 * The int constants name course status codes; of them, only the values 2 and 3 are tested in this
 * class, by isOpenOfCurrentCourse.
 */
public class Course extends UserModel implements Serializable {

    /** 没有参加的免费课程 */
    public static final int NO_JOIN_FREE = 1;
    /** 没有参加的收费课程 */
    public static final int NO_JOIN_FEE = 2;
    /** 过期的收费课程 */
    public static final int HAS_PAST_DUE_FEE = 3;
    /** 参加的收费课程 */
    public static final int HAS_JOINED_FEE = 4;
    /** 参加的免费课程 */
    public static final int HAS_JOINED_FREE = 0;

    /**
     * statu is the value read by isOpenOfCurrentCourse; its JSON key is the lower-case "statu",
     * unlike the capitalised keys of the other fields.
     */
    @Column
    @JsonProperty(value = "statu")
    private int statu;

    @Column
    @JsonProperty(value = "Id")
    private int courseId;

    @Column
    private boolean hasShared;

    @Column
    @JsonProperty(value = "SubjectId")
    private int subjectId;

    @Column
    @JsonProperty(value = "SubjectName")
    private String subjectName;

    @Column
    @JsonProperty(value = "OrganId")
    private int organId;

    @Column
    @JsonProperty(value = "OrganTitle")
    private String organTitle;

    @Column
    @JsonProperty(value = "Title")
    private String title;

    @Column
    @JsonProperty(value = "Logo")
    private String logoUrl;

    @Column
    @JsonProperty(value = "CourseStatus")
    private int courseStatus;

    @Column
    @JsonProperty(value = "CourseType")
    private int courseType;

    @Column
    @JsonProperty(value = "CourseTarget")
    private String courseTarget;

    @Column
    @JsonProperty(value = "Summary")
    private String summary;

    @Column
    @JsonProperty(value = "Forgroups")
    private String forgroups;

    @Column
    @JsonProperty(value = "QQ")
    private String qq;

    @Column
    @JsonProperty(value = "IsRecommended")
    private boolean isRecommended;

    @Column
    @JsonProperty(value = "EnrolmentCount")
    private int enrolmentCount;

    @Column
    @JsonProperty(value = "EvaluateCount")
    private int evaluateCount;
    @Column
    @JsonProperty(value = "PriceUnit")
    private String priceUnit;

    /**
     * 原价
     */
    @Column
    @JsonProperty(value = "SourcePrice")
    private float sourcePrice;

    @Column
    @JsonProperty(value = "UnitId")
    private int unitId;

    /**
     * disPrice is left untouched by setHasShared; only sourcePrice is rescaled when the shared
     * flag flips.
     */
    @Column
    @JsonProperty(value = "DisPrice")
    private float disPrice;
    @Column
    @JsonProperty(value = "QuestionBankType")
    private int bankType;

    @JsonProperty(value = "AvgEvaluateScore")
    @Column
    private float avgEvaluateScore;

    /** 课程组id */
    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    /**
     * packageId is declared after its accessors; it takes part in equals and hashCode alongside
     * courseId.
     */
    @Column
    @JsonProperty(value = "packageId")
    private int packageId;

    @Column
    @JsonProperty(value = "DiscountSupport")
    private boolean discountSupport;

    @Column
    private long updateTime;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganTitle() {
        return organTitle;
    }

    public void setOrganTitle(String organTitle) {
        this.organTitle = organTitle;
    }

    public String getCourseTarget() {
        return courseTarget;
    }

    public void setCourseTarget(String courseTarget) {
        this.courseTarget = courseTarget;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getEnrolmentCount() {
        return enrolmentCount;
    }

    public void setEnrolmentCount(int enrolmentCount) {
        this.enrolmentCount = enrolmentCount;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public String getForgroups() {
        return forgroups;
    }

    public void setForgroups(String forgroups) {
        this.forgroups = forgroups;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public float getSourcePrice() {
        return sourcePrice;
    }

    public void setSourcePrice(float sourcePrice) {
        this.sourcePrice = sourcePrice;
    }

    public float getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(float disPrice) {
        this.disPrice = disPrice;
    }

    public float getAvgEvaluateScore() {
        return avgEvaluateScore;
    }

    public void setAvgEvaluateScore(float avgEvaluateScore) {
        this.avgEvaluateScore = avgEvaluateScore;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public boolean isHasShared() {
        return hasShared;
    }

    /**
     * Besides setting the flag, this halves sourcePrice when the flag changes from not shared to
     * shared, and doubles it back when it changes from shared to not shared; e.g. 100 becomes 50.
     */
    public void setHasShared(boolean hasShared) {
        // Both branches compare the new value with the current field, so repeating the same value
        // leaves sourcePrice unchanged; e.g. calling setHasShared(true) twice halves 100 only
        // once, to 50.
        if (hasShared && !this.hasShared) {
            this.sourcePrice = sourcePrice / 2;
        } else if (!hasShared && this.hasShared) {
            this.sourcePrice = sourcePrice * 2;
        }
        // The field is assigned last because both branches above must read its old value.
        this.hasShared = hasShared;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the exact same runtime class, equal parent state via super.equals, and
        // matching courseId and packageId; titles, prices and the other fields are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Course course = (Course) o;

        // courseId is compared before packageId; both are ints, so no null checks are needed.
        if (courseId != course.courseId) return false;
        return packageId == course.packageId;

    }

    @Override
    public int hashCode() {
        // Combines the same three parts as equals, so equal courses hash equally; e.g. with parent
        // hash h, courseId 5 and packageId 2 the result is 31*(31*h+5)+2 = 961*h+157.
        int result = super.hashCode();
        result = 31 * result + courseId;
        result = 31 * result + packageId;
        return result;
    }

    /**
     * 判断当前课程是否开放
     */
    public static boolean isOpenOfCurrentCourse() {
        // Returns true when no current course is set. Otherwise it returns false only for statu 3
        // or 2, the values of HAS_PAST_DUE_FEE and NO_JOIN_FEE, and true for any other value,
        // including 0, 1 and 4.
        Course course = UserStudyRecord.getCurrentCourse();
        if (course==null) return true;
        int courseStatus = course.getStatu();
        if ( courseStatus== 3
            || courseStatus == 2){
            return false;
        }else{
            return true;
        }
    }
    public boolean isDiscountSupport() {
        return discountSupport;
    }

    public void setDiscountSupport(boolean discountSupport) {
        this.discountSupport = discountSupport;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }
}
