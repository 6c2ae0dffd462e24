/*
 * Declares the lesson backend's REST calls as a Retrofit interface, where the annotations give
 * each call's HTTP verb, path and parameters, and AppClient builds the working implementations
 * bound to different hosts. Methods that return a plain type block the calling thread until the
 * body is decoded. Methods that return an Observable send the request only when subscribed. Braced
 * path segments are filled from @Path arguments, and every @Query argument is appended to the URL
 * under the name written in its annotation. Several endpoints are declared more than once, with
 * different parameter sets or return styles.
 */
package com.nd.android.lesson.service.api;

import com.nd.android.lesson.model.AdditionalCourseEvaluate;
import com.nd.android.lesson.model.AddressWrapper;
import com.nd.android.lesson.model.Agreement;
import com.nd.android.lesson.model.BookOrderWapper;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.ConsumptionDetails;
import com.nd.android.lesson.model.CouponCode;
import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.model.CourseBuyInfo;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.model.CourseEvaluates;
import com.nd.android.lesson.model.CourseIdWapper;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePackageElementVo;
import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.model.CourseTipVO;
import com.nd.android.lesson.model.CourseTotalEvaluate;
import com.nd.android.lesson.model.CourseVo;
import com.nd.android.lesson.model.EditPersonalInfo;
import com.nd.android.lesson.model.EnrolmentsCourses;
import com.nd.android.lesson.model.KValue;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.model.LiveCourseSchedulesTodayResp;
import com.nd.android.lesson.model.MyCoursesWithLiveInfo;
import com.nd.android.lesson.model.OcrSession;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.OrderInfoResponse;
import com.nd.android.lesson.model.OrderRelationGift;
import com.nd.android.lesson.model.PagerCard;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.model.SaveCourseEvaluate;
import com.nd.android.lesson.model.ShareResult;
import com.nd.android.lesson.model.StudyProgress;
import com.nd.android.lesson.model.UserPaperAnswerPicVO;
import com.nd.android.lesson.model.ValueOfUserId;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.model.AssisttantVo;
import com.nd.hy.android.hermes.assist.model.OcrPicResult;
import com.nd.hy.android.hermes.assist.model.PagerSimulateExam;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.model.UserSimulateCreateVO;
import com.nd.hy.android.hermes.assist.model.WrapStringValueString;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * Holds no state; the same method reaches a different base URL, token style and error handling
 * depending on which AppClient getter produced the proxy it is called on.
 */
public interface ApiService {

    /**
     * Query names are sent exactly as written, mixing camel case (pageIndex, specialId) and snake
     * case (page_size), so they must not be normalised; the enabled flag is sent as the text true
     * or false.
     */
    @GET("/carouselad/search")
    Observable<BaseEntry<Advertisement>> searchCarouselAds(@Query("type") int type,
                                                           @Query("pageIndex") int pageIndex,
                                                           @Query("page_size") int pageSize,
                                                           @Query("enabled") boolean enabled,
                                                           @Query("specialId") int specialId,
                                                           @Query("position") int position,
                                                           @Query("clientver") int clientver);

    /**
     * Builds exactly the same request as searchCarouselAds: same path, same seven query names in
     * the same order; only the Java method name differs.
     */
    @GET("/carouselad/search")
    Observable<BaseEntry<Advertisement>> searchCarouselAdvertisements(@Query("type") int type,
                                                                      @Query("pageIndex") int pageIndex,
                                                                      @Query("page_size") int pageSize,
                                                                      @Query("enabled") boolean enabled,
                                                                      @Query("specialId") int specialId,
                                                                      @Query("position") int position,
                                                                      @Query("clientver") int clientver);

    /**
     * Batch form: positions is an int array under one query name instead of a single position, and
     * the result wraps a List of advertisements rather than one.
     */
    @GET("/carouselad/searchbatch")
    Observable<BaseEntry<List<Advertisement>>> searchCarouselAdsBatch(@Query("type") int type,
                                                                      @Query("pageIndex") int pageIndex,
                                                                      @Query("page_size") int pageSize,
                                                                      @Query("enabled") boolean enabled,
                                                                      @Query("specialId") int specialId,
                                                                      @Query("positions") int [] positions,
                                                                      @Query("clientver") int clientver);

    /**
     * Blocks the caller until the body is decoded into EnrolmentsCourses, so on Android it must
     * run off the main thread.
     */
    @GET("/enrolments")
    EnrolmentsCourses listEnrolmentCourses(@Query("page_size") int pageSize, @Query("page_no") int pageNo);

    /**
     * version travels as a query pair, so course 12 at version 3 requests
     * /courses/12/catalogs?version=3; getCourseChaptersAsync hits the same URL but takes an int
     * id.
     */
    @GET("/courses/{course_id}/catalogs")
    Chapter getCourseChapters(@Path("course_id") long courseId, @Query("version") int version);

    @GET("/courses/{course_id}/buy")
    CourseBuyInfo getCourseBuyInfo(@Path("course_id") long courseId, @Query("version") int version);

    /**
     * Returns a boxed Boolean decoded from the body; isCourseOpenAsync sends the same request as
     * an Observable.
     */
    @GET("/courses/{course_id}/open")
    Boolean isCourseOpen(@Path("course_id") long course_id);

    /**
     * A POST with no body parameter; only the path identifies the course being previewed.
     */
    @POST("/courses/{course_id}/actions/preview")
    BaseEntry previewCourse(@Path("course_id") long course_id);

    /**
     * The live course id is a String path segment, unlike the numeric course ids used elsewhere.
     */
    @GET("/livecourseschedules/{live_course_id}")
    LiveCourseDetail getLiveCourseDetail(@Path("live_course_id") String courseId);

    /**
     * The return type is a primitive int, so the response body has to decode to a plain number.
     */
    @GET("/accounts/balance")
    int getAccountBalance();

    /**
     * The request object is serialized to JSON by the converter AppClient installs;
     * createOrderAsync sends the same POST deferred.
     */
    @POST("/orders")
    OrderInfoResponse createOrder(@Body OrderInfoRequest orderRequest);

    /**
     * The GET /usercoupons methods differ only in which query pairs they send; a filter a method
     * does not declare is left out of the URL rather than sent with a default.
     */
    @GET("/usercoupons")
    Coupons listUsableCoupons(
            @Query("page_size") int page_size,
            @Query("page_no") int page_no,
            @Query("usable") int usable
    );

    @GET("/usercoupons")
    Coupons listCoupons(
            @Query("page_size") int page_size,
            @Query("page_no") int page_no
    );

    /**
     * Filters by status and is_late instead of usable; both are plain ints placed after the paging
     * pair.
     */
    @GET("/usercoupons")
    Coupons listCouponsByStatus(
            @Query("page_size") int page_size,
            @Query("page_no") int page_no,
            @Query("status") int status,
            @Query("is_late") int isLate
    );

    /**
     * Query pairs follow declaration order, e.g. page_size 20, page_no 1, usable 1, course 7,
     * price 100 gives ?page_size=20&page_no=1&usable=1&course_id=7&price=100.
     */
    @GET("/usercoupons")
    Coupons listUsableCouponsForCourse(
            @Query("page_size") int page_size,
            @Query("page_no") int page_no,
            @Query("usable") int usable,
            @Query("course_id") long courseId,
            @Query("price") int price
    );

    /**
     * Unlike the other coupon lookups it takes pay_price and a boolean is_mobile, sent as true or
     * false.
     */
    @GET("/usercoupons")
    Coupons listCouponsForPayment(
            @Query("page_size") int page_size,
            @Query("page_no") int page_no,
            @Query("course_id") long courseId,
            @Query("status") int status,
            @Query("pay_price") int payPrice,
            @Query("is_mobile") boolean isMobile
    );

    /**
     * 查询某优惠卷使用范围
     *
     * @param couponId  优惠卷ID
     * @param pageSize
     * @param pageNo
     * @return
     */
    @GET("/coupons/{coupon_id}/courses")
    CourseRecommendedList getCouponCourses(@Path("coupon_id") int couponId, @Query("page_size") int pageSize,
                                           @Query("page_no") int pageNo);

    /**
     * 用优惠码换优惠券
     *
     * @param coupon_code 输入的优惠码
     * @return 优惠码信息
     */
    @POST("/usercoupons")
    Observable<CouponCode> changeCodeToCoupon(@Query("coupon_code") String coupon_code, @Body String b);

    /**
     * 获取单个订单
     * @param orderId id
     * @return
     */
    @GET("/orders/{order_id}")
    Observable<OrderInfoResponse> getOrder(@Path("order_id") String orderId,
                                      @Query("is_sync_status") boolean withStatus);


    /**
     * Observable lookup keyed by the String order id, the same id type getOrder takes.
     */
    @GET("/orders/{order_id}/relateprize")
    Observable<OrderRelationGift> getOrderRelationGift(@Path("order_id") String orderId);

    /**
     * Paged with the same page_size and page_no pair as the coupon lists.
     */
    @GET("/orders/flowhistorys")
    ConsumptionDetails getConsumptionDetails(@Query("page_size") int pageSize,
                                                  @Query("page_no") int pageNo);

    /**
     * The returned OcrSession belongs to the picture upload; getOcrPicResult later takes a
     * session_id query string.
     */
    @POST("/useranswers/actions/uploadpaperanswerpic")
    OcrSession uploadPaperAnswerPic(@Body UserPaperAnswerPicVO userPaperAnswerPicVO);

    /**
     * 课程评优
     * @param courseId        课程id
     * @param isSug           是否按有用度排序
     * @param pageSize        分页大小
     * @param pageNo          分页号
     * @return
     */
    @GET("/courses/{course_id}/evaluates")
    CourseEvaluates listCourseEvaluates(@Path("course_id") long courseId, @Query("page_size") int pageSize,
                                        @Query("page_no") int pageNo, @Query("isSug") boolean isSug);

    /**
     * Creates an evaluation from a SaveCourseEvaluate body, while updateCourseEvaluate below takes
     * a different body type, AdditionalCourseEvaluate, and puts the evaluate id in the path.
     */
    @POST("/evaluates")
    CourseEvaluate saveCourseEvaluate(@Body SaveCourseEvaluate saveCourseEvaluate);

    @PUT("/evaluates/{evaluate_id}")
    CourseEvaluate updateCourseEvaluate(@Path("evaluate_id") int evaluateId, @Body AdditionalCourseEvaluate additionalCourseEvaluate);

    /**
     * Blocking details lookup with a long id; getCourseDetailsAsync sends the same URL with an int
     * id.
     */
    @GET("/courses/{course_id}/details")
    CourseInfo getCourseDetails(@Path("course_id") long courseId, @Query("version") int version);

    /**
     * Declared to return String, so AppClient's StringBodyConverter hands back the raw response
     * text instead of parsing JSON.
     */
    @POST("/courses/resources/progresses")
    String submitStudyProgress(@Body StudyProgress studyProgress);

    /**
     * The Java parameter type is sent under the query name status.
     */
    @GET("/livecourseschedules/recent")
    ArrayList<LiveCourseSchedules> getRecentLiveCourseSchedules(@Query("status") int type);

    @GET("/useranswers/actions/paper_ocr_result")
    OcrPicResult getOcrPicResult(@Query("session_id") String sessionId);


    /**
     * A POST whose arguments all go in the query string; no request body is declared.
     */
    @POST("/coursepackages/actions/get_related_element")
    List<CoursePackageElementVo> getRelatedElement(@Query("element_type") int elementType, @Query("element_id") String elementId,
                                                   @Query("context_package_id") int contextPackageId);

    /**
     * Takes an int array of course ids under the single query name course_id.
     */
    @GET("/courses/actions/checkdiscountshare")
    List<ShareResult> checkDiscountShare(@Query("course_id") int[] courseIds);


    /**异步接口********************************************************************************/
    @GET("/courses/{course_id}/catalogs")
    Observable<Chapter> getCourseChaptersAsync(@Path("course_id") int course_id, @Query("version") int version);

    /**
     * Same POST as createOrder, but nothing is sent until the Observable is subscribed.
     */
    @POST("/orders")
    Observable<OrderInfoResponse> createOrderAsync(@Body OrderInfoRequest orderRequest);

    @GET("/userpayaddresses")
    Observable<AddressWrapper> getPayAddressList();

    @POST("/evaluates")
    Observable<CourseEvaluate> saveCourseEvaluateAsync(@Body SaveCourseEvaluate saveCourseEvaluate);

    /**
     * The course id goes in the path and the user id in the query string.
     */
    @GET("/courses/{course_id}/evaluates/findbyuser")
    Observable<CourseEvaluate> findByUser(@Path("course_id") int courseId, @Query("user_id") long userId);

    /**
     * Sits among the asynchronous declarations but returns CourseTotalEvaluate directly, so it
     * blocks like the methods above.
     */
    @GET("/courses/{course_id}/totalevaluate")
    CourseTotalEvaluate getCourseTotalEvaluate(@Path("course_id") long courseId);

    /**
     * Void results carry no data; subscribers only learn whether the call completed or failed.
     */
    @DELETE("/evaluates/{evaluate_id}")
    Observable<Void> deleteCourseEvaluate(@Path("evaluate_id") int evaluateId);

    /**
     * A PUT with no body; the path alone marks the explanation as read.
     */
    @PUT("/evaluates/{evaluate_id}/actions/read_explain")
    Observable<Void> readExplain(@Path("evaluate_id") int evaluateId);

    @GET("/courses/{course_id}/details")
    Observable<CourseInfo> getCourseDetailsAsync(@Path("course_id") int courseId, @Query("version") int version);

    @GET("/courses/{course_id}/open")
    Observable<Boolean> isCourseOpenAsync(@Path("course_id") long courseId);

    /**
     * Both getPersonalInfo forms POST to /user/getinformation; this blocking one sends no
     * parameters, while getPersonalInfoAsync adds special_id.
     */
    @POST("/user/getinformation")
    BaseEntry<PersonalInfo> getPersonalInfo();

    @POST("/user/getinformation")
    Observable<BaseEntry<PersonalInfo>> getPersonalInfoAsync(@Query("special_id") int specialId);

    @GET("/users/uid")
    Observable<ValueOfUserId> getUserId();

    /**
     * A third use of /enrolments, filtered by course_type, with page_no declared before page_size,
     * the reverse of listEnrolmentCourses.
     */
    @GET("/enrolments")
    Observable<BookOrderWapper> getEnrolmentListWithCourseType(@Query("course_type") int courseType,
                                                               @Query("page_no") int pageNo,
                                                               @Query("page_size") int pageSize);

    /**
     * The two booleans are sent as true or false query pairs alongside the paging pair.
     */
    @GET("/enrolments")
    Observable<MyCoursesWithLiveInfo> getMyCoursesWithLiveInfo(@Query("page_no") int pageNo,
                                                               @Query("page_size") int pageSize,
                                                               @Query("show_teacher") boolean showTeacher,
                                                               @Query("show_live_time") boolean showLiveTime);

    @GET("/specials/livecourseschedules/today")
    Observable<LiveCourseSchedulesTodayResp> getSpecialLiveCourseSchedulesToday(@Query("special_id") int specialId);

    /**
     * Seven query pairs go out in declaration order, and pageSize comes before pageNo here.
     */
    @GET("/specials/livecourseschedules")
    Observable<List<LiveCourseSchedules>> getSpecialLiveCourseSchedules(@Query("special_id") int specialId,
                                                                        @Query("show_teacher") boolean showTeacher,
                                                                        @Query("view_all") boolean viewAll,
                                                                        @Query("page_size") int pageSize,
                                                                        @Query("page_no") int pageNo,
                                                                        @Query("include_full_today") boolean includeFullToday,
                                                                        @Query("show_recommend") boolean showRecommend);

    /**
     * The special id fills the path, while paging, live_type and order_type go in the query
     * string.
     */
    @GET("/specials/{special_id}/cards")
    Observable<PagerCard> getCards(@Path("special_id") int special_id,@Query("page_no") int pageNo,
                                                    @Query("page_size") int pageSize,@Query("live_type") int liveType,@Query("order_type") int orderType);

    /**
     * load_covers is sent as a true or false query pair after the paging and type filters.
     */
    @GET("/specials/{special_id}/courses")
    Observable<CourseRecommendedList> getRecommendCourse(@Path("special_id") int special_id,
                                                         @Query("page_no") int pageNo,
                                                         @Query("page_size") int pageSize,
                                                         @Query("app_type") int appType,
                                                         @Query("course_type") int courseType,
                                                         @Query("load_covers") boolean loadCovers);

    @GET("/coursepackages/{package_id}/elements")
    Observable<List<CourseVo>> getPackageElements(@Path("package_id") int packageId);

    /**
     * The course id is a String path segment here, not a number.
     */
    @GET("/assistants/courses/{course_id}")
    Observable<AssisttantVo> getLessonCourseAssistant(@Path("course_id") String course_id);

    /**
     * The Integer result is the decoded body itself, with no wrapper type around it.
     */
    @GET("/usercoupons/get_near_expired_count")
    Observable<Integer> getUserCouponCountLatestExpired();

    //获取考试类型
    @GET("/special/getExamType")
    Observable<BaseEntry<List<String>>> getExamTypeForSpecial(@Query("specialId") int specialId);

    /**
     * Returns a plain List of exams for one course; getSimulateExamDetail fetches one exam by its
     * own int id.
     */
    @GET("/courses/{course_id}/simulate_exams")
    Observable<List<SimulateExam>> getSimulateExam(@Path("course_id") long courseId);

    @GET("/simulate_exams/{simulate_id}")
    Observable<SimulateExam> getSimulateExamDetail(@Path("simulate_id") int simulateId);

    /**
     * 获取用户交卷Id
     * @return 答案单session Id
     */
    @GET("/answersheet/session")
    WrapStringValueString getAnswerSheetSessionId();

    /**
     * 获取课程个人购买协议信息
     * @param classType
     * @return
     */
    @GET("/courses/{course_id}/agreement")
    Observable<Agreement> getCourseInclude(@Path("course_id") int classType);


    @POST("/usersimulates")
    Observable<Void> createUserSimulateExam(@Body UserSimulateCreateVO vo);

    /**
     * A PUT with no body; the simulate id in the path is the only input.
     */
    @PUT("/simulate_exams/{simulate_id}/actions/enter")
    Observable<Void> signUpSimulate(@Path("simulate_id") int sId);

    /**
     * Returns BaseEntry with no type argument, so its payload is untyped.
     */
    @POST("/user/saveinformation")
    Observable<BaseEntry> savePersonalInfo(@Body EditPersonalInfo personalInfo);

    /**
     * kvalues K值问题
     * @param scheduleId 直撒课id
     * @return KValue
     */
    @GET("/kvalues")
    KValue getKValue(@Query("schedule_id") int scheduleId);

    @GET("/coursetips")
    Observable<List<CourseTipVO>> getCourseTips(@Query("special_id")int specialId);

    /**
     * Paged with page_no before page_size, the long course id going in the path.
     */
    @GET("/courses/{course_id}/user_simulate_exams")
    Observable<PagerSimulateExam> getUserSimulateListAsync(@Path("course_id") long courseId, @Query("page_no") int pageNo,
                                                           @Query("page_size") int pageSize);

    /**
     * Posts the course id wrapper as a JSON body and expects a Boolean decoded from the response.
     */
    @POST("/courses/actions/discountshare")
    Observable<Boolean> discountShare(@Body CourseIdWapper courseIdWapper);
}
