/*
 * Declares the HTTP endpoints the app calls as a Retrofit 1 interface, where annotations map each
 * method to a path, query or path parameters, form fields or a JSON body. Methods that return
 * BaseEntry directly are blocking calls that run on the caller's thread, and methods that return
 * an rx Observable send their request only when subscribed. BaseServiceImpl gets an implementation
 * through AppClient.INSTANCE.getRxApi(). The service classes usually unwrap the BaseEntry envelope
 * with getDataOrError inside a flatMap. A few endpoints near the end return bare values or Void
 * instead of a BaseEntry.
 */
package com.hy.up91.android.edu.service.api;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.model.BindEmailBody;
import com.hy.up91.android.edu.model.BindMobilBody;
import com.hy.up91.android.edu.model.ThirdLoginEntry;
import com.hy.up91.android.edu.select.special.SpecialGroup;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseJoinedStatus;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.hy.up91.android.edu.service.model.HistoryRecord;
import com.hy.up91.android.edu.service.model.Message;
import com.hy.up91.android.edu.service.model.RaceHonor;
import com.hy.up91.android.edu.service.model.module.ServerTime;
import com.hy.up91.android.edu.service.model.module.Simulate;
import com.hy.up91.android.edu.service.model.note.NoteQuestionList;
import com.hy.up91.android.edu.service.model.note.NoteWithCat;
import com.hy.up91.android.edu.service.model.race.FinishRaceList;
import com.hy.up91.android.edu.service.model.race.HasJoinBody;
import com.nd.android.lesson.model.EditPersonalInfo;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.hermes.assist.data.SimpleUserDimension;
import com.nd.hy.android.hermes.assist.model.AssisttantVo;
import com.nd.hy.android.hermes.assist.model.OnlineParamItems;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.service.model.paper.Papers;
import com.up91.android.exercise.service.model.race.Race;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * The strings in the annotations are the names sent on the wire, so spellings such as
 * containCouseDetail must stay as they are; renaming one changes the request that is sent.
 */
public interface EduApi {

    //课程列表
    @GET("/course/list")
    BaseEntry<List<Course>> getCourses(@Query("courseIds") List<Integer> skillIds);

    //课包课程列表
    @GET("/special/get")
    BaseEntry<CourseSpecial> getSpecial(@Query("specialId") int specialId, @Query("containCouseDetail") boolean containCourseDetail);

    /**
     * This is a blocking call. platCode is a long here but a String in joinCourses, so callers
     * pass different Java types under the same query name.
     */
    @GET("/user/loginstat")
    BaseEntry<Boolean> checkLoginStat(@Query("platCode") long platCode,
                                      @Query("platform") int platform,
                                      @Query("solutionType") int solutionType);

    /**
     * 课程报名状态
     */
    @POST("/course/hasjoined")
    BaseEntry<ArrayList<CourseJoinedStatus>> getJoinedStatus(@Body HasJoinBody body);

    /**
     * A GET that sends the List as the courseIds query parameter. It returns the same status shape
     * as the POST-based getJoinedStatus.
     */
    @GET("/course/join")
    BaseEntry<ArrayList<CourseJoinedStatus>> joinCourses(@Query("courseIds") List<Integer> courseIds, @Query("platCode") String platCode);

    /**
     * 保存用户基本个人信息
     */
    @POST("/user/saveinformation")
    BaseEntry saveInformation(@Body EditPersonalInfo editPersonalInfo);

    /**
     * 获取用户基本信息
     */
    @POST("/user/getinformation")
    BaseEntry<PersonalInfo> getInformation(@Body String userId, @Query("special_id") int special_id);

    /**
     * 保存头像图片链接
     */
    @FormUrlEncoded
    @POST("/user/saveimg")
    BaseEntry<String> saveImage(@Field("fileName") String fileName,
                                @Field("domain") String domain,
                                @Field("base64Img") String data);

    /**
     * 课包列表
     *
     * @param pageSize  页面大小
     * @param pageIndex 页号
     */
    @GET("/special/list")
    BaseEntry<CoursePackage> getCoursePackages(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Blocking variant of the message list. getMessagesAsync hits the same path with identical
     * parameters, so any change to a query name here must be mirrored there.
     */
    @GET("/message/list")
    BaseEntry<Message> getMessages(@Query("terminal") int terminal, @Query("specialId") int specialId, @Query("readStatus") int status, @Query("msgType") int msgType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);


    /**
     * Observable twin of getMessages: the request goes out on subscription, not when the method is
     * called.
     */
    @GET("/message/list")
    Observable<BaseEntry<Message>> getMessagesAsync(@Query("terminal") int terminal, @Query("specialId") int specialId, @Query("readStatus") int status, @Query("msgType") int msgType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 标记消息已读
     *
     * @param msgId 消息id
     */
    @GET("/message/read")
    BaseEntry<Boolean> markMessageRead(@Query("terminal") int terminal, @Query("msgId") int msgId);

    /**
     * courseId fills the {courseId} path segment. The begin and end times go out as plain strings,
     * so the caller has to format them.
     */
    @GET("/{courseId}/race/rangelist")
    BaseEntry<List<Race>> getRangeRaces(@Path("courseId") int courseId, @Query("beginTime") String beginTime, @Query("endTime") String endTime, @Query("isExceptSimulate") boolean isExceptSimulate);

    /**
     * 当前时间
     */
    @GET("/race/servertime")
    BaseEntry<ServerTime> getServerTime();

    /**
     * 查询参与的赛事己完成考试类型的赛事列表
     */
    @GET("/{courseId}/race/finishlist")
    BaseEntry<FinishRaceList> getFinishedRaceList(@Path("courseId") int courseId, @Query("beginTime") String beginTime, @Query("endTime") String endTime, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("isSortTime") boolean isSortTime, @Query("isExceptSimulate") boolean isExceptSimulate);

    /**
     * 查询我的赛事
     */
    @GET("/{courseId}/race/mylist")
    BaseEntry<FinishRaceList> getFinishedRaces(@Path("courseId") int courseId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("isExceptSimulate") boolean isExceptSimulate, @Query("isSortTime") boolean isSortTime);

    /**
     * 用户科目排名信息
     */
    @GET("/{courseId}/race/honor")
    BaseEntry<RaceHonor> getRaceHonor(@Path("courseId") int courseId);

    /**
     * 笔记拍讯
     */
    @GET("/{courseId}/note/notesearch")
    BaseEntry<NoteWithCat> getNoteSearch(@Path("courseId") int courseId, @Query("catalogId") int catalogId,
                                         @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                         @Query("ismydigg") boolean ismydigg, @Query("forall") boolean forall);

    /**
     * Takes the same path and query parameters as getNoteSearch but calls the notesearchids
     * endpoint, which returns a NoteQuestionList.
     */
    @GET("/{courseId}/note/notesearchids")
    BaseEntry<NoteQuestionList> getNoteQuestionIds(@Path("courseId") int courseId, @Query("catalogId") int catalogId,
                                                   @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                                   @Query("ismydigg") boolean ismydigg, @Query("forall") boolean forall);

    /**
     * Blocking fetch of the module list for one course, chosen by path segment.
     */
    @GET("/{courseId}/course/module/list")
    BaseEntry<ArrayList<Simulate>> getModules(@Path("courseId") int courseId);

    /**
     * 获取试卷分类
     */
    @GET("/{courseId}/mark/catalogstat/list")
    BaseEntry<ArrayList<CollectCataloge>> getCatalogStats(@Path("courseId") int courseId, @Query("pCatalogId") int pCatalogId, @Query("markResult") int markResult);

    /**
     * 拍讯历史记录
     */
    @GET("/{courseId}/question/history")
    BaseEntry<HistoryRecord> getQuestionHistory(@Path("courseId") int courseId,
                                                @Query("pageIndex") int pageIndex,
                                                @Query("pageSize") int pageSize);

    /**
     * 根据课程id获取刷题
     *
     * @param courseId            课程id
     * @param parentCatalogsParam 父分类id
     * @param depth               深度
     */
    @GET("/errorQuestion/getSpread")
    Observable<BaseEntry<ErrowQuestionKnowledge>> getSpreadQuestions(@Query("courseId") int courseId, @Query("parentCatalogId") int parentCatalogsParam, @Query("depth") int depth);

    /**
     * 专项练习进度
     */
    @GET("/{courseId}/paper/list")
    Observable<BaseEntry<Papers>> getPapers(@Path("courseId") int courseId,
                                     @Query("areaId") int area,
                                     @Query("year") int year,
                                     @Query("bankId") int bankId,
                                     @Query("pageIndex") int pageIndex,
                                     @Query("pageSize") int pageSize,
                                     @Query("showScore") boolean isReturnScore,
                                     @Query("paperStatus") int paperStatus);

    /**
     * CourseServiceImpl.fetchCourses calls this Observable form of /special/get. It passes the
     * package position as specialId, true for both flags and AppConfig.productId as clientId.
     */
    @GET("/special/get")
    Observable<BaseEntry<CourseSpecial>> getSpecialWithCourses(@Query("specialId") int postion, @Query("containCouseDetail") boolean containCourseDetail, @Query("includeFeeCourse") boolean includeFeeCourse, @Query("clientId") String clientId);

    /**
     * 是否需要二次验证
     */
    @GET("/user/ucsecondauth")
    Observable<BaseEntry<Boolean>> getSecondAuth();

    /**
     * 课包列表
     *
     * @param pageSize  页面大小
     * @param pageIndex 页号
     */
    @GET("/special/list")
    Observable<BaseEntry<CoursePackage>> getCoursePackagesAsync(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * The list comes back without a BaseEntry envelope, so callers have no getDataOrError step to
     * apply.
     */
    @GET("/home/sitemap")
    Observable<List<SpecialGroup>> getSpecialGroups(@Query("client_id") String clientId);

    /**
     * A POST whose only input is the account query parameter, with no body. The reply is a bare
     * Boolean.
     */
    @POST("/users/actions/check_account_exist")
    Observable<Boolean> checkAccountExist(@Query("account") String account);

    /**
     * Observable<Void> carries no data, so a subscriber sees success only as normal completion and
     * failure as onError.
     */
    @POST("/thirdaccounts/actions/bind_email")
    Observable<Void> bindEmail(@Body BindEmailBody body);

    /**
     * Follows the same body-only, Void-result pattern as bindEmail, but sends a BindMobilBody.
     */
    @POST("/thirdaccounts/actions/bind_mobile")
    Observable<Void> bindMobile(@Body BindMobilBody body);

    /**
     * 验证手机是否已经注册uc
     *
     * @param sign md5
     */
    @GET("/user/verifymobile")
    Observable<BaseEntry<Boolean>> verifyMobile(@Query("mobile") String mobile, @Query("sign") String sign);

    /**
     * 绑定uc应用
     */
    @GET("/user/updateucbind")
    Observable<BaseEntry<Boolean>> updateUcBind(@Query("mobile") String mobile, @Query("smscode") String smscode, @Query("ucOldEncrypPwd") String pwdOld, @Query("ucNewEncrypPwd") String pwd, @Query("signName") String sign);

    /**
     * uc注册
     */
    @GET("/user/ucreg")
    Observable<BaseEntry<Boolean>> registerUc(@Query("usercode") String account, @Query("password") String password, @Query("signName") String sign);

    /**
     * Looks up online parameters for a client id and key, wrapped in BaseEntry.
     */
    @GET("/onlineparam/list")
    Observable<BaseEntry<OnlineParamItems>> getOnlineParams(@Query("clientId") String clientId, @Query("key") String key);

    /**
     * ThirdLoginServiceImpl always sends withdetail=true.
     */
    @GET("/user/thirdlogin")
    Observable<BaseEntry<ThirdLoginEntry>> getThirdLogin(@Query("thirdAccountType") String thirdAccountType, @Query("withdetail") boolean withdetail);

    /**
     * Posts the whole dimension list as one JSON array body, with no result value.
     */
    @POST("/user/savedimension")
    Observable<Void> saveDimensions(@Body List<SimpleUserDimension> dimensions);

    /**
     * Returns a bare AssisttantVo for a special id placed in the path.
     */
    @GET("/assistants/specials/{special_id}")
    Observable<AssisttantVo> getAssistantBySpecial(@Path("special_id") int specialId);

    /**
     * Same result type as getAssistantBySpecial, but the path segment is a String id.
     */
    @GET("/assistants/{id}")
    Observable<AssisttantVo> getAssistant(@Path("id") String id);
}
