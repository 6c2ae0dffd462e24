/*
 * Flat, serializable course summary for recommendation lists, bound to snake_case JSON keys and
 * also built by hand from two other shapes. fromCard copies a Card's fields, gathers its price
 * fields into a new PriceStrategy and pulls hours, validity and teachers from the card's parsed
 * business parameter; fromCourseVo copies a CourseVo field by field. getRemainingCount derives
 * free places from the two enrolment fields, however the object was filled.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SimpleCourseRecommended implements Serializable {

    @JsonProperty("title")
    private String title;
    @JsonProperty("sub_title")
    private String sub_title;
    @JsonProperty("hours")
    private int hours;
    @JsonProperty("enrolment_count")
    private int showEnrolmentCount;
    @JsonProperty("enrolment_count_limit")
    private int enrolmentCountLimit;
    private PriceStrategy priceStrategy;
    @JsonProperty("status")
    private int status;
    @JsonProperty("business_type")
    private int businessType;
    @JsonProperty("id")
    private int id;
    @JsonProperty("business_id")
    private int businessId;
    @JsonProperty("labels")
    private String labels;
    @JsonProperty("teachers")
    private List<Teacher> teachers;
    @JsonProperty("valid_days")
    private int validDays;
    @JsonProperty("valid_date")
    private String validDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public void setSubTitle(String subTitle) {
        this.sub_title = subTitle;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getShowEnrolmentCount() {
        return showEnrolmentCount;
    }

    public void setShowEnrolmentCount(int showEnrolmentCount) {
        this.showEnrolmentCount = showEnrolmentCount;
    }

    public void setEnrolmentCountLimit(int enrolmentCountLimit) {
        this.enrolmentCountLimit = enrolmentCountLimit;
    }

    public PriceStrategy getPriceStrategy() {
        return priceStrategy;
    }

    public void setPriceStrategy(PriceStrategy priceStrategy) {
        this.priceStrategy = priceStrategy;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    /**
     * Limit minus count, with no floor: limit 50 and count 20 give 30, while count 55 against
     * limit 50, or an unset limit of 0 with count 5, gives a negative result.
     */
    public int getRemainingCount() {
        return enrolmentCountLimit - showEnrolmentCount;
    }

    /**
     * Maps a Card field by field: buy count becomes the enrolment count, buy-count limit the
     * enrolment limit, business tags the labels. Prices and sale begin and end times go into a
     * freshly built PriceStrategy, so each result gets its own price object.
     */
    public static SimpleCourseRecommended fromCard(Card card) {
        SimpleCourseRecommended result = new SimpleCourseRecommended();
        result.title = card.getTitle();
        result.sub_title = card.getSub_title();
        result.showEnrolmentCount = card.getBuyCount();
        result.status = card.getStatus();
        result.businessId = card.getBusinessId();
        result.id = card.getId();
        result.businessType = card.getBusinessType();
        result.labels = card.getBusinessTags();
        result.enrolmentCountLimit = card.getBuyCountLimit();

        PriceStrategy priceStrategy = new PriceStrategy();
        priceStrategy.setCustomPrice(card.getCustomPrice());
        priceStrategy.setMaxPrice(card.getMaxPrice());
        priceStrategy.setMinPrice(card.getMinPrice());
        priceStrategy.setSaleBeginDate(card.getSaleBeginTime());
        priceStrategy.setSaleEndDate(card.getSaleEndTime());
        priceStrategy.setOriginalPrice(card.getOriginalPrice());
        result.priceStrategy = priceStrategy;

        // When parse returns null, hours and validDays stay 0 and validDate and teachers stay
        // null; the rest of the result is still returned.
        BusinessParamCourse businessParamCourse = BusinessParamCourse.parse(card.getBusinessParam());
        if (businessParamCourse != null) {
            result.hours = businessParamCourse.getHours();
            result.validDate = businessParamCourse.getValidDate();
            result.validDays = businessParamCourse.getValidDays();
            result.teachers = businessParamCourse.getTeachers();
        }
        return result;
    }

    /**
     * Copies a CourseVo field by field; its id is cast to int and stored as both id and
     * businessId, so both getters return the same number.
     */
    public static SimpleCourseRecommended fromCourseVo(CourseVo courseVo) {
        SimpleCourseRecommended course = new SimpleCourseRecommended();
        course.title = courseVo.getTitle();
        course.sub_title = courseVo.getSub_title();
        course.showEnrolmentCount = courseVo.getEnrolmentCount();
        course.status = courseVo.getStatus();
        course.id = (int) courseVo.getId();
        course.businessId = (int) courseVo.getId();
        // Business type is fixed to 6 here, the same constant
        // SimpleCourseRecommendedList.getInstance sets, instead of coming from the source.
        course.businessType = 6;
        course.labels = courseVo.getLabels();
        course.enrolmentCountLimit = courseVo.getEnrolmentCountLimit();
        course.priceStrategy = courseVo.getPriceStrategy();
        course.hours = courseVo.getHours();
        course.validDate = courseVo.getValidDate();
        course.validDays = courseVo.getValidDays();
        course.teachers = courseVo.getTeachers();
        return course;
    }
}
