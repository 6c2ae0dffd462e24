/*
 * Gathers everything shown after a question refresh. From JSON it takes predicted total and
 * predicted score, a show flag, correct and mastery rates, the bank list and answer trend data.
 * Advertisement, live course schedules, course info, purchase info and refresh process carry no
 * JSON names and are filled in through setters. The class only holds values: nothing here computes
 * a rate or score from another field.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.android.lesson.model.CourseBuyInfo;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class RefreshQuestion implements Serializable {

    /**
     * Has no JSON name, so it stays null unless setAdvertisement is called.
     */
    private Advertisement advertisement;

    /**
     * Has no JSON name and is filled through its setter.
     */
    private List<LiveCourseSchedules> liveCourseSchedules;

    /**
     * Predicted scores are floats, so fractional values are kept.
     */
    @JsonProperty("PredictTotalScore")
    private float predictTotalScore;

    /**
     * Held independently of the score fields, so scores can be present while this flag is false.
     */
    @JsonProperty("ShowPredict")
    private boolean showPredict;

    @JsonProperty("PredictScore")
    private float predictScore;

    /**
     * Stored as an int, unlike the float predicted scores.
     */
    @JsonProperty("CorrectRate")
    private int correctRate;

    /**
     * Mastery rate is an int, like the correct rate.
     */
    @JsonProperty("MasterRate")
    private int masterRate;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public List<LiveCourseSchedules> getLiveCourseSchedules() {
        return liveCourseSchedules;
    }

    public void setLiveCourseSchedules(List<LiveCourseSchedules> liveCourseSchedules) {
        this.liveCourseSchedules = liveCourseSchedules;
    }

    public float getPredictTotalScore() {
        return predictTotalScore;
    }

    public void setPredictTotalScore(float predictTotalScore) {
        this.predictTotalScore = predictTotalScore;
    }

    public boolean isShowPredict() {
        return showPredict;
    }

    public void setShowPredict(boolean showPredict) {
        this.showPredict = showPredict;
    }

    public float getPredictScore() {
        return predictScore;
    }

    public void setPredictScore(float predictScore) {
        this.predictScore = predictScore;
    }

    /**
     * 题库列表
     *
     * @return
     */
    public List<Bank> getBankList() {
        return bankList;
    }

    /**
     * 题库列表
     *
     * @param bankList
     */
    public void setBankList(List<Bank> bankList) {
        this.bankList = bankList;
    }

    /**
     * 获取答题走势
     */
    public AnswerSpreadData getAnswerSpreadData() {
        return answerSpreadData;
    }

    /**
     * 设置答题走势
     */
    public void setAnswerSpreadData(AnswerSpreadData answerSpreadData) {
        this.answerSpreadData = answerSpreadData;
    }

    /**
     * 题库下列表
     */
    @JsonProperty("BankList")
    private List<Bank> bankList;

    /**
     * 答题走势
     */
    @JsonProperty("AnswerSpreadData")
    private AnswerSpreadData answerSpreadData;

    /**
     * 获取答题正确率
     *
     * @return
     */
    public int getCorrectRate() {
        return correctRate;
    }

    /**
     * 设置答题正确率
     */
    public void setCorrectRate(int correctRate) {
        this.correctRate = correctRate;
    }

    /**
     * 获取掌握度
     *
     * @return
     */
    public int getMasterRate() {
        return masterRate;
    }

    /**
     * 设置掌握度
     */
    public void setMasterRate(int masterRate) {
        this.masterRate = masterRate;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setCourseBuyInfo(CourseBuyInfo courseBuyInfo) {
        this.courseBuyInfo = courseBuyInfo;
    }

    public CourseBuyInfo getCourseBuyInfo() {
        return courseBuyInfo;
    }

    //课程信息
    private CourseInfo courseInfo;

    public RefreshProcessInfo getRefreshProcess() {
        return refreshProcess;
    }

    public void setRefreshProcess(RefreshProcessInfo refreshProcess) {
        this.refreshProcess = refreshProcess;
    }

    /**
     * Has no JSON name and is filled only through setRefreshProcess.
     */
    private RefreshProcessInfo refreshProcess;

    //课程购买信息
    private CourseBuyInfo courseBuyInfo;

}
