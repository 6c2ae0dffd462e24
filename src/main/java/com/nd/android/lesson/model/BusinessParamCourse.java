/*
 * Holds a course's business parameters: total hours, validity type, validity date and days, and
 * the teacher list. Jackson can fill them through the annotated fields, or the hand-written parse
 * can fill them by reading the same keys with org.json.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务参数 课程
 */

public class BusinessParamCourse implements Serializable {
    /**
     * validType is mapped to valid_type and validDate to valid_date, for Jackson and parse
     * alike.
     */
    @JsonProperty("hours")
    private int hours;//课程总课时

    @JsonProperty("valid_type")
    private int validType;  // 课程有效期类型

    @JsonProperty("valid_date")
    private String validDate;
    @JsonProperty("valid_days")
    private int validDays;
    @JsonProperty("teachers")
    private List<Teacher> teachers;//课程老师列表

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    /**
     * Returns null for empty input. Otherwise it returns a course that may be only partly filled,
     * because a JSONException is printed and every field set before the failure is kept.
     */
    public static BusinessParamCourse parse(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        BusinessParamCourse course = new BusinessParamCourse();
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            // teachers is read before any other key, so if it is missing, every field keeps its
            // default.
            String jsonString = jsonObject.getString("teachers");
            // optInt gives 0 for absent keys, but getString throws, so valid_date is required
            // while the int keys are optional.
            course.hours = jsonObject.optInt("hours");
            course.validType = jsonObject.optInt("valid_type");
            course.validDate = jsonObject.getString("valid_date");
            course.validDays = jsonObject.optInt("valid_days");
            // The teachers value is taken as text and parsed again as a JSON array.
            JSONArray teacherArray = new JSONArray(jsonString);
            List<Teacher> teachers = new ArrayList<Teacher>();
            for(int i=0;i<teacherArray.length();i++){
                Teacher teacher = new Teacher();
                JSONObject teacherJs = teacherArray.getJSONObject(i);
                // Each teacher needs id, name, introduce and logo_url. If any is missing the call
                // throws, and course.teachers stays null because the list is assigned only after
                // the loop ends.
                teacher.setId(teacherJs.getInt("id"));
                teacher.setName(teacherJs.getString("name"));
                teacher.setIntroduce(teacherJs.getString("introduce"));
                teacher.setLogo(teacherJs.getString("logo_url"));
                teachers.add(teacher);
            }
            course.teachers = teachers;



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }


}
