/*
 * Holds one implementation of each network API interface declared below, all passed in through the
 * constructor, and hands them out through getters so callers depend only on the interfaces. Every
 * interface method returns an RxJava Observable, so a call gives a stream the caller subscribes to
 * rather than a finished result. The holder keeps no other state and does no work of its own.
 */
package com.hy.up91.android.edu.service;

import com.hy.up91.android.edu.model.ThirdLoginEntry;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.Special;
import com.nd.android.lesson.model.CourseInfo;
import com.up91.android.exercise.service.model.RefreshQuestion;

import java.util.List;

/**
 * 封装Api接口
 */
public class ApiServiceHolder {

    CourseQuestionApi courseQuestionApi;
    BaseApi baseApi;
    LoginApi loginApi;
    RegisterApi registerApi;
    LoginStatusApi loginStatusApi;
    ThirdLoginApi thirdLoginApi;
    AccountCheckApi accountCheckApi;
    SpecialListApi specialListApi;
    CourseListApi courseListApi;

    /**
     * The arguments come in a different order from the fields: the account-check API is the last
     * argument, after the special-list and course-list APIs, so callers must pass it there. The
     * fields are package-visible and not final, so code in this package can also replace them
     * later.
     */
    public ApiServiceHolder(CourseQuestionApi courseQuestionApi, BaseApi baseApi, LoginApi loginApi, RegisterApi registerApi, LoginStatusApi loginStatusApi, ThirdLoginApi thirdLoginApi,SpecialListApi specialListApi,CourseListApi courseListApi,AccountCheckApi accountCheckApi) {
        this.courseQuestionApi = courseQuestionApi;
        this.baseApi = baseApi;
        this.loginApi = loginApi;
        this.registerApi = registerApi;
        this.loginStatusApi = loginStatusApi;
        this.thirdLoginApi = thirdLoginApi;
        this.accountCheckApi = accountCheckApi;
        this.specialListApi = specialListApi;
        this.courseListApi = courseListApi;
    }

    public CourseQuestionApi getCourseQuestionApi() {
        return courseQuestionApi;
    }

    public LoginApi getLoginApi() {
        return loginApi;
    }

    public RegisterApi getRegisterApi() {
        return registerApi;
    }

    public ThirdLoginApi getThirdLoginApi() {
        return thirdLoginApi;
    }

    public LoginStatusApi getLoginStatusApi() {
        return loginStatusApi;
    }

    public AccountCheckApi getAccountCheckApi() {
        return accountCheckApi;
    }

    /**
     * 系列列表
     */
    public SpecialListApi getSpecialListApi() {
        return specialListApi;
    }

    /**
     * 课程列表
     */
    public CourseListApi getCourseListApi() {
        return courseListApi;
    }

    public interface BaseApi {

    }

    public interface CourseQuestionApi {
        rx.Observable<CourseInfo> fetchCourseInfo(int courseId);

        /**
         * The course is passed as a whole object here, unlike fetchCourseInfo, which takes only
         * the numeric course id.
         */
        rx.Observable<RefreshQuestion> fetchRefreshQuestion(Course course, int difficulty, int start, int end);
    }

    public interface LoginApi {
        rx.Observable<Boolean> login(String userName, String pwd);
    }

    public interface RegisterApi {
        rx.Observable<Boolean> register(String userName, String pwd, String repeatPwd, String securityCode);
    }

    public interface ThirdLoginApi {
        rx.Observable<ThirdLoginEntry> thirdLogin(String expiresIn);
    }

    public interface LoginStatusApi {
        rx.Observable<Boolean> checkLoginStatus();
    }

    public interface AccountCheckApi {
        rx.Observable<Boolean> checkAccount(String account);
    }

    public interface SpecialListApi {
        /**
         * Paged: page and pageSize pick which slice of the special list comes back, and each
         * emission is one whole page as a list.
         */
        rx.Observable<List<Special>> fetchSpecials(int page , int pageSize);
    }

    public interface CourseListApi {
        rx.Observable<List<Course>> fetchCourses(int id);
    }
}
