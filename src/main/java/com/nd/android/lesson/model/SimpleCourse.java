/*
 * Course summary bound by Jackson from JSON keys on private fields, with one setter and one getter
 * per field. Identity comes as three longs, validity as a type, a date string and a day count, and
 * enrolment as four separate counts, none of them derived from another here. Covers and teachers
 * resolve to the package-level Cover and Teacher types.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SimpleCourse implements Serializable {

    /**
     * Equals "SimpleCourse", taken from the class when it loads; being static, it is not
     * serialized by Jackson, and getTAG returns the same value.
     */
    public static final String TAG = SimpleCourse.class.getSimpleName();

    @JsonProperty("id")
    private long id;

    @JsonProperty("unit_id")
    private long unitId;

    @JsonProperty("cloud_unit_id")
    private long cloudUnitId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("live_type")
    private int liveType;

    /**
     * validType, validDate and validDays are independent fields; nothing here picks one of them
     * based on validType.
     */
    @JsonProperty("valid_type")
    private int validType;

    @JsonProperty("valid_date")
    private String validDate;

    @JsonProperty("valid_days")
    private int validDays;

    @JsonProperty("app_type")
    private int appType;

    @JsonProperty("app_type_name")
    private String appTypeName;

    /**
     * enrolmentCount, showEnrolmentCount, enrolmentCountLimit and enrolmentCountAppend are kept as
     * received. No sum or limit check happens in this class, so any display count built from them
     * must be computed by the caller.
     */
    @JsonProperty("enrolment_count_limit")
    private int enrolmentCountLimit;

    @JsonProperty("enrolment_count_append")
    private int enrolmentCountAppend;

    /**
     * Cover here is the package-level type, the same one MyBook uses, not the
     * EnrolmentsCourse.CourseCovers that MyCourseItem holds.
     */
    @JsonProperty("covers")
    private List<Cover> covers;

    /**
     * details and info are two separate Strings with no formatting applied.
     */
    @JsonProperty("details")
    private String details;

    @JsonProperty("info")
    private String info;

    /**
     * status and sort are ints stored as given; nothing here orders courses by sort.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("sort")
    private int sort;

    @JsonProperty("hours")
    private int hours;

    @JsonProperty("enrolment_count")
    private int enrolmentCount;

    @JsonProperty("show_enrolment_count")
    private int showEnrolmentCount;

    /**
     * Teacher resolves to the package-level class; MyCourseItem.Teacher would have to be qualified
     * to be used here.
     */
    @JsonProperty("teachers")
    private List<Teacher> teachers;

    /**
     * productType stays 0 when product_type is absent, like every other int field here.
     */
    @JsonProperty("product_type")
    private int productType;

    public void setId(long id) {
        this.id = id;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public void setCloudUnitId(long cloudUnitId) {
        this.cloudUnitId = cloudUnitId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public void setEnrolmentCountLimit(int enrolmentCountLimit) {
        this.enrolmentCountLimit = enrolmentCountLimit;
    }

    public void setEnrolmentCountAppend(int enrolmentCountAppend) {
        this.enrolmentCountAppend = enrolmentCountAppend;
    }

    public void setCovers(List<Cover> covers) {
        this.covers = covers;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setEnrolmentCount(int enrolmentCount) {
        this.enrolmentCount = enrolmentCount;
    }

    public void setShowEnrolmentCount(int showEnrolmentCount) {
        this.showEnrolmentCount = showEnrolmentCount;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    public static String getTAG() {
        return TAG;
    }

    public long getId() {
        return id;
    }

    public long getUnitId() {
        return unitId;
    }

    public long getCloudUnitId() {
        return cloudUnitId;
    }

    public String getTitle() {
        return title;
    }

    public int getLiveType() {
        return liveType;
    }

    public int getValidType() {
        return validType;
    }

    public String getValidDate() {
        return validDate;
    }

    public int getValidDays() {
        return validDays;
    }

    public int getAppType() {
        return appType;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public int getEnrolmentCountLimit() {
        return enrolmentCountLimit;
    }

    public int getEnrolmentCountAppend() {
        return enrolmentCountAppend;
    }

    public List<Cover> getCovers() {
        return covers;
    }

    public String getDetails() {
        return details;
    }

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public int getSort() {
        return sort;
    }

    public int getHours() {
        return hours;
    }

    public int getEnrolmentCount() {
        return enrolmentCount;
    }

    public int getShowEnrolmentCount() {
        return showEnrolmentCount;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }
}
