/*
 * Pages of SimpleCourseRecommended items with a total count, read from the items and count JSON
 * keys or assembled by two factories. Both factories start from an empty list attached up front,
 * so callers get a non-null list even for null or empty input, and totalCount is copied only once
 * the source has at least one item.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleCourseRecommendedList implements Serializable {

    @JsonProperty("items")
    private List<SimpleCourseRecommended> items;
    @JsonProperty("count")
    private int totalCount;

    public List<SimpleCourseRecommended> getItems() {
        return items;
    }

    public void setItems(List<SimpleCourseRecommended> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public static SimpleCourseRecommendedList genInstance(PagerCard card) {
        SimpleCourseRecommendedList result = new SimpleCourseRecommendedList();
        List<SimpleCourseRecommended> items = new ArrayList<>();
        // The list is attached before it is filled; the later items.add calls write into this same
        // list, so result sees them without a second setItems.
        result.setItems(items);
        if (card == null) {
            return result;
        }
        List<Card> courses = card.getItems();
        // A null or empty page exits here with totalCount still 0, even if the card reports a
        // nonzero total.
        if (courses == null || courses.isEmpty()) {
            return result;
        }
        result.setTotalCount(card.getTotalCount());
        for (Card cardCourse : courses) {
            items.add(SimpleCourseRecommended.fromCard(cardCourse));
        }

        return result;
    }

    /**
     * Builds each item through setters from a CourseRecommended, casting its id to int for both id
     * and businessId and fixing businessType to 6, matching SimpleCourseRecommended.fromCourseVo.
     */
    public static SimpleCourseRecommendedList getInstance(CourseRecommendedList courseRecommendedList) {
        SimpleCourseRecommendedList courseRecommendedAppList = new SimpleCourseRecommendedList();
        List<SimpleCourseRecommended> items = new ArrayList<>();
        courseRecommendedAppList.setItems(items);
        if (courseRecommendedList == null) {
            return courseRecommendedAppList;
        }
        List<CourseRecommended> courseRecommendedLists = courseRecommendedList.getItems();
        if (courseRecommendedLists == null || courseRecommendedLists.isEmpty()) {
            return courseRecommendedAppList;
        }
        for (CourseRecommended recommended : courseRecommendedLists) {
            SimpleCourseRecommended courseRecommendedApp = new SimpleCourseRecommended();
            courseRecommendedApp.setBusinessId((int)(recommended.getId()));
            courseRecommendedApp.setId((int)(recommended.getId()));
            courseRecommendedApp.setTitle(recommended.getTitle());
            courseRecommendedApp.setSubTitle(recommended.getSub_title());
            courseRecommendedApp.setShowEnrolmentCount(recommended.getShowEnrolmentCount());
            courseRecommendedApp.setHours(recommended.getHours());
            courseRecommendedApp.setEnrolmentCountLimit(recommended.getEnrolmentCountLimit());
            courseRecommendedApp.setPriceStrategy(recommended.getPriceStrategy());
            courseRecommendedApp.setLabels(recommended.getLabels());
            courseRecommendedApp.setBusinessType(6);
            courseRecommendedApp.setTeachers(recommended.getTeachers());
            courseRecommendedApp.setStatus(recommended.getStatus());
            courseRecommendedApp.setValidDate(recommended.getValidDate());
            courseRecommendedApp.setValidDays(recommended.getValidDays());
            items.add(courseRecommendedApp);
        }
        // Set after the loop, so a null or empty source keeps totalCount at 0; for example three
        // items with a reported total of 40 give a list of 3 and totalCount 40.
        courseRecommendedAppList.setTotalCount(courseRecommendedList.getTotalCount());
        return courseRecommendedAppList;
    }
}
