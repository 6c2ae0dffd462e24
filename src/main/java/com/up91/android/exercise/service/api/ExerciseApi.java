/*
 * Declares the HTTP endpoints of the exercise service as a Retrofit interface: @Path fills the
 * {courseId} segment, @Query values are appended to the URL, and a @Body object is written as JSON
 * by the adapter's converter. Methods returning BaseEntry run synchronously and block the calling
 * thread, while those returning an rx Observable issue the request only on subscription. AppClient
 * binds the interface to the main service, and AdClient binds it again to three advertising hosts,
 * so the host a call reaches depends on the proxy it is made through. Callers then unwrap each
 * BaseEntry, as the repositories do with throwExceptionIfError followed by getData.
 */
package com.up91.android.exercise.service.api;

import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.up91.android.exercise.service.model.CollectResult;
import com.up91.android.exercise.service.model.ErrorQuestion;
import com.up91.android.exercise.service.model.LastSerialId;
import com.up91.android.exercise.service.model.MarkListEntry;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.NoteListResult;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.service.model.SaveCollectResult;
import com.up91.android.exercise.service.model.SaveMyNote;
import com.up91.android.exercise.service.model.SerialUserAnswer;
import com.up91.android.exercise.service.model.ServerTime;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.brush.BrushQuestion;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperRank;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionRequestBody;
import com.up91.android.exercise.service.model.question.SimpleQuestion;
import com.up91.android.exercise.service.model.race.RaceDetail;
import com.up91.android.exercise.service.model.race.RaceStatistics;
import com.up91.android.exercise.service.model.race.Rank;
import com.up91.android.exercise.service.model.request.RequestBrushAnswer;
import com.up91.android.exercise.service.model.request.RequestGradeSubject;
import com.up91.android.exercise.service.model.request.RequestPaperAnswer;
import com.up91.android.exercise.service.model.request.RequestRaceAnswer;
import com.up91.android.exercise.service.model.smart.RefreshProcess;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;
import com.up91.android.exercise.service.model.smart.SmartStatistics;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * Several paths are declared more than once. serial/build and errorQuestion/list each have three
 * forms, and paper/save and serial/useranswer each have two blocking forms.
 * graspQuestion/getSpread, user/getprogress, paper/detail, race/save, race/rank, race/statistics
 * and race/userracestatus each come as a blocking and an Observable variant. A query key absent
 * from a variant is simply missing from the URL. Primitive int and boolean parameters are always
 * sent, so a zero such as catalogId=0 reaches the server as a value, while a null object value
 * such as a null serialId is dropped from the query by Retrofit.
 */
public interface ExerciseApi {

    /**
     * 获取试题列表.
     *
     * @param courseId  courseId
     * @param raceId raceId
     */
    @GET("/v3/{courseId}/race/questionlist")
    BaseEntry<ExerciseSerial> getRaceQuestionList(
            @Path("courseId") int courseId,
            @Query("raceId") int raceId);

    /**
     * 获取其他人的笔记.
     *
     * @param courseId   courseId
     * @param questionId questionId
     * @param count      count
     */
    @GET("/v1/{courseId}/note/other/list")
    BaseEntry<List<Note>> getOtherNotes(@Path("courseId") int courseId,
                                        @Query("questionId") int questionId,
                                        @Query("count") int count);

    /**
     * 分页获取笔记列表.
     *
     * @param courseId   courseId
     * @param questionId questionId
     * @param pageIndex  pageIndex
     * @param pageSize   pageSize
     */
    @GET("/v3/{courseId}/note/list")
    BaseEntry<List<Note>> getNoteList(@Path("courseId") int courseId,
                                      @Query("questionId") int questionId,
                                      @Query("pageIndex") int pageIndex,
                                      @Query("pageSize") int pageSize);

    /**
     * 获取分类下的收藏列表.
     */
    @GET("/v3/{courseId}/mark/list")
    BaseEntry<MarkListEntry> getMarkList(@Path("courseId") int courseId,
                                         @Query("markResult") int markResult,
                                         @Query("catalogId") int catalogId,
                                         @Query("pageIndex") int pageIndex,
                                         @Query("pageSize") int pageSize);

    /**
     * Requests a serial for a catalog with resultMode, markResult and count. serialId is the only
     * object parameter, so a null serialId is omitted from the query while the ints, zero
     * included, are always sent. buildSerialByBank and buildBrushQuestions reach the same path
     * with other filters, and buildBrushQuestions decodes the reply as BrushQuestion instead of
     * ExerciseSerial.
     */
    @GET("/v3/{courseId}/serial/build")
    BaseEntry<ExerciseSerial> buildSerial(@Path("courseId") int courseId,
                                          @Query("catalogId") int catalogId,
                                          @Query("resultMode") int resultMode,
                                          @Query("markResult") int markResult,
                                          @Query("serialId") String serialId,
                                          @Query("count") int count);

    /**
     * Unlike the /v3 endpoints, this path takes courseId as a query value rather than a path
     * segment. The Java parameter isPredictionExam travels under the query name doPredict as the
     * text true or false. observeRefreshQuestion calls the same path with an extra version value
     * and waits for a subscriber before sending.
     */
    @GET("/graspQuestion/getSpread")
    BaseEntry<RefreshQuestion> getRefreshQuestionSpread(@Query("courseId") int courseId,
                                                        @Query("parentCatalogId") int parentCatalogId,
                                                        @Query("depth") int depth,
                                                        @Query("bankId") int bankId,
                                                        @Query("doPredict") boolean isPredictionExam);

    /**
     * Selects the serial by bankId instead of catalogId and sends no markResult or count, so those
     * keys are absent from the URL. For example, bankId 7, resultMode 1 and a null serialId put
     * courseId in the path and only bankId=7 and resultMode=1 in the query.
     */
    @GET("/v3/{courseId}/serial/build")
    BaseEntry<ExerciseSerial> buildSerialByBank(@Path("courseId") int courseId,
                                                @Query("bankId") int bankId,
                                                @Query("resultMode") int resultMode,
                                                @Query("serialId") String serialId);


    /**
     * Takes no course id, so given the same arguments the request is identical for every course.
     * Its path is the only one here outside /v3 and /graspQuestion, and through AdClient it can be
     * sent to any of the advertising hosts. Booleans are written with String.valueOf, so enabled
     * appears as true or false.
     */
    @GET("/carouselad/search")
    BaseEntry<Advertisement> getCarouselAds(@Query("type") int type,
                                            @Query("pageIndex") int pageIndex,
                                            @Query("pageSize") int pageSize,
                                            @Query("enabled") boolean enabled,
                                            @Query("specialId") int specialId,
                                            @Query("position") int position,
                                            @Query("clientver")int clientver);


    /**
     * Mixes a JSON body with query values: paperId and version go into the URL, and only the
     * QuestionRequestBody is serialized. savePaperAnswer and submitPaperAnswer below post to
     * paper/save with the same arguments and differ only in decoding the reply as PaperStatistics
     * or RequestBooleanResult. getPaperStatistics sends a list under the key paperIds, while
     * getPaperDetail and observePaperDetail send a single int under that same key.
     */
    @POST("/v3/{courseId}/paper/useranswerspecial")
    BaseEntry<List<UserAnswer>> getSpecialPaperAnswers(@Path("courseId") int courseId,
                                                       @Query("paperId") int paperId,
                                                       @Body QuestionRequestBody params,
                                                       @Query("version") int version);


    /**
     * 上传用户答案
     *
     * @param courseId
     * @param answer
     * @return 答案信息
     */
    @POST("/v3/{courseId}/serial/savebatch")
    BaseEntry<List<UserAnswer>> saveBrushAnswers(@Path("courseId") int courseId,
                                                 @Query("version") int version,
                                                 @Body RequestBrushAnswer answer);

    /**
     * 上传用户答案
     *
     * @param courseId
     * @param answer
     * @return 答案信息
     */
    @POST("/v3/{courseId}/serial/save")
    BaseEntry<UserAnswer> saveSerialAnswer(@Path("courseId") int courseId,
                                           @Query("version") int version,
                                           @Body SerialUserAnswer answer);

    /**
     * 刷题, 获取试题详情.
     *
     * @param courseId   courseId
     * @param catalogId  catalogId
     * @param serialId
     */
    @GET("/v3/{courseId}/serial/build")
    BaseEntry<BrushQuestion> buildBrushQuestions(@Path("courseId") int courseId,
                                                 @Query("catalogId") int catalogId,
                                                 @Query("serialId") String serialId,
                                                 @Query("bankId") int bankId,
                                                 @Query("resultMode") int resultMode,
                                                 @Query("count") int count);


    /**
     * 题库纠错.
     *
     * @param courseId    courseId
     * @param questionId  questionId
     * @param description description
     * @param feedbacks   feedbacks
     */
    @GET("/v3/{courseId}/feedback/saveerrorquestion")
    BaseEntry<Object> reportErrorQuestion(@Path("courseId") int courseId,
                                          @Query("questionId") int questionId,
                                          @Query("description") String description,
                                          @Query("feedbacks") List<Integer> feedbacks);

    /**
     * 对笔记点赞.
     *
     * @param courseId   courseId
     * @param questionId questionId
     * @param noteUserId noteUserId
     * @param cancelable 是否对笔记取消赞
     */
    @GET("/v3/{courseId}/note/digg")
    BaseEntry<RequestIntResult> diggNote(@Path("courseId") int courseId,
                                         @Query("questionId") int questionId,
                                         @Query("noteUserId") String noteUserId,
                                         @Query("cancelable") boolean cancelable);

    /**
     * 保存试题笔记.
     *
     * @param courseId  courseId
     * @param savaNote 笔记
     */
    @POST("/v3/{courseId}/note/save")
    BaseEntry<RequestIntResult> saveNote(@Path("courseId") int courseId, @Body SaveMyNote savaNote);

    /**
     * 可变试卷单题提交
     *
     * @param courseId
     * @param answer
     */
    @POST("/v3/{courseId}/paper/save")
    BaseEntry<PaperStatistics> savePaperAnswer(@Path("courseId") int courseId,
                                               @Body RequestPaperAnswer answer,
                                               @Query("version") int version);

    /**
     * 上传用户答案.
     *
     * @param courseId  courseId
     * @param requestAnswer requestAnswer
     */
    @POST("/v3/{courseId}/race/save")
    BaseEntry<RequestBooleanResult> saveRaceAnswer(@Path("courseId") int courseId,
                                                   @Body RequestRaceAnswer requestAnswer);

    /**
     * SmartStatisticsRepository calls this with the course id from the user state; a null serialId
     * leaves the query empty. Of the two serial/useranswer methods that follow, only
     * getSerialUserAnswers also sends a type value, so getSerialUserAnswersByIds asks for the same
     * resource without any type key.
     */
    @GET("/v3/{courseId}/serial/statlist")
    BaseEntry<SmartStatistics> getSmartStatistics(@Path("courseId") int courseId,
                                                  @Query("serialId") String serialId);

    /**
     * 获取用户答案
     *
     * @param courseId
     * @param serialKey
     */
    @GET("/v3/{courseId}/serial/useranswer")
    BaseEntry<List<UserAnswer>> getSerialUserAnswers(@Path("courseId") int courseId,
                                                     @Query("serialId") String serialKey,
                                                     @Query("type") int type,
                                                     @Query("questionIds") List<Integer> questionIdList,
                                                     @Query("showScore") boolean showScore,
                                                     @Query("version") int version);

    /**
     * 获取用户答案
     *
     * @param courseId
     * @param serialKey
     */
    @GET("/v3/{courseId}/serial/useranswer")
    BaseEntry<List<UserAnswer>> getSerialUserAnswersByIds(@Path("courseId") int courseId,
                                                          @Query("serialId") String serialKey,
                                                          @Query("questionIds") List<Integer> ids,
                                                          @Query("showScore") boolean showScore,
                                                          @Query("version") int version);

    /**
     * 获取模拟试卷成绩
     *
     * @param courseId
     * @return 试卷统计结果
     */
    @GET("/v3/{courseId}/paper/statistics")
    BaseEntry<ArrayList<PaperStatistics>> getPaperStatistics(@Path("courseId") int courseId,
                                                             @Query("paperIds") ArrayList<Integer> paperIds);

    /**
     * 刷题, 获取试题详情.
     *
     * @param courseId     courseId
     * @param questionIds
     */
    @GET("/v3/{courseId}/question/list")
    BaseEntry<List<Question>> getQuestionList(@Path("courseId") int courseId,
                                              @Query("questionIds") List<Integer> questionIds);

    /**
     * 提交用户选择考试方向.
     */
    @POST("/v3/serial/gradesubject")
    BaseEntry<Void> gradeSubject(@Body RequestGradeSubject gradeSubject);

    /**
     * Hits the same endpoint as getProgressInfo below, with courseId in the query rather than the
     * path. Nothing is sent until the returned Observable is subscribed.
     */
    @GET("/v3/user/getprogress")
    Observable<BaseEntry<RefreshProcessInfo>> observeProgressInfo(@Query("courseId") int courseId);

    /**
     * This is the Observable twin of getRefreshQuestionSpread; the only difference in the request
     * is the extra version query value.
     */
    @GET("/graspQuestion/getSpread")
    Observable<BaseEntry<RefreshQuestion>> observeRefreshQuestion(@Query("courseId") int courseId,
                                                           @Query("parentCatalogId") int parentCatalogId,
                                                           @Query("depth") int depth,
                                                           @Query("bankId") int bankId,
                                                           @Query("doPredict") boolean isPredictionExam,
                                                           @Query("version") int version);

    /**
     * POSTs to the same question/list path that getQuestionList reads with GET, but passes its
     * selection as a QuestionRequestBody instead of query ids and adds forSheet to the URL.
     * courseId is a long here; its decimal text fills the path exactly as an int would.
     */
    @POST("/v3/{courseId}/question/list")
    Observable<BaseEntry<List<SimpleQuestion>>> observeQuestionList(@Path("courseId") long courseId,
                                                             @Body QuestionRequestBody body,
                                                             @Query("forSheet") boolean forSheet);


    /**
     * Has no path or query values, so the request carries only the serialized RefreshProcess, and
     * the reply's data is decoded as a Boolean.
     */
    @POST("/v3/user/saveprocess")
    Observable<BaseEntry<Boolean>> saveRefreshProcess(@Body RefreshProcess body);

    /**
     * This is the blocking counterpart of observeProgressInfo. Several race calls below come in
     * pairs on one path: getRaceRank and observeRaceRank both send raceId and top, and
     * getUserRaceState pairs with observeUserRaceState, as getRaceStatistics does with
     * observeRaceStatistics. A Java parameter named examlineId is sent under whatever key its
     * annotation gives, raceId in most of them and id in observeRaceDetail. The three
     * errorQuestion/list methods send type and catalogId, type only, or catalogId only.
     */
    @GET("/v3/user/getprogress")
    BaseEntry<RefreshProcessInfo> getProgressInfo(@Query("courseId") int courseId);

    /**
     * 竞赛排名.
     *
     * @param courseId courseId
     * @param raceId   raceId
     * @param top      top
     * @return 排名列表
     */
    @GET("/v3/{courseId}/race/rank")
    BaseEntry<List<Rank>> getRaceRank(@Path("courseId") int courseId,
                                      @Query("raceId") int raceId,
                                      @Query("top") int top);

    /**
     * 分页获取其他笔记.
     *
     * @param courseId   courseId
     * @param questionId questionId
     * @param pageIndex  pageIndex
     * @param pageSize   pageSize
     */
    @GET("/v3/{courseId}/note/GetOtherNotePagingList")
    BaseEntry<NoteListResult> getOtherNotePage(@Path("courseId") int courseId,
                                               @Query("questionId") int questionId,
                                               @Query("pageIndex") int pageIndex,
                                               @Query("pageSize") int pageSize);

    /**
     * 提交模拟试卷
     *
     * @param courseId
     */
    @POST("/v3/{courseId}/paper/save")
    BaseEntry<RequestBooleanResult> submitPaperAnswer(@Path("courseId") int courseId,
                                                      @Body RequestPaperAnswer answer,
                                                      @Query("version") int version);

    /**
     * 获取收藏结果
     *
     * @param courseId
     * @param markQuestionList
     */
    @GET("/v3/{courseId}/mark/result")
    BaseEntry<List<CollectResult>> getCollectResults(@Path("courseId") int courseId,
                                                     @Query("questionIds") List<Integer> markQuestionList);

    /**
     * 获取竞赛详情.
     *
     * @param courseId   courseId
     * @param examlineId examlineId
     */
    @GET("/v3/{courseId}/race/detail")
    Observable<BaseEntry<RaceDetail>> observeRaceDetail(@Path("courseId") int courseId,
                                                 @Query("id") int examlineId);

    /**
     * 上传用户答案。
     *
     * @param courseId  courseId
     * @param requestAnswer requestAnswer
     */
    @POST("/v3/{courseId}/race/save")
    Observable<BaseEntry<RequestBooleanResult>> observeSaveRaceAnswer(@Path("courseId") int courseId,
                                                               @Body RequestRaceAnswer requestAnswer);

    /**
     * 开始竞赛.
     *
     * @param courseId   courseId
     * @param examlineId examlineId
     */
    @GET("/v3/{courseId}/race/start")
    BaseEntry<RequestBooleanResult> startRace(@Path("courseId") int courseId,
                                              @Query("raceId") int examlineId);

    /**
     * 提交收藏题目
     *
     * @param courseId
     * @param markList
     */
    @POST("/v3/{courseId}/mark/savebatch")
    BaseEntry<RequestIntResult> saveCollects(@Path("courseId") int courseId,
                                             @Body List<SaveCollectResult> markList);

    /**
     * 竞赛排名
     *
     * @param courseId
     * @param examlineId
     */
    @GET("/v3/{courseId}/race/rank")
    Observable<BaseEntry<List<Rank>>> observeRaceRank(@Path("courseId") int courseId,
                                              @Query("raceId") int examlineId,
                                              @Query("top") int top);

    /**
     * 结束竞赛.
     *
     * @param courseId   courseId
     * @param examlineId examlineId
     */
    @GET("/v3/{courseId}/race/end")
    BaseEntry<RequestBooleanResult> endRace(@Path("courseId") int courseId,
                                            @Query("raceId") int examlineId);

    /**
     * 获取错题列表
     *
     * @param courseId
     * @param catalogId
     */
    @GET("/v3/{courseId}/errorQuestion/list")
    BaseEntry<List<ErrorQuestion>> getErrorQuestions(@Query("type") int type,
                                                     @Query("catalogId") int catalogId,
                                                     @Path("courseId") int courseId);


    /**
     * 删除收藏试题
     *
     * @param courseId
     * @param questionIdList
     */
    @GET("/v3/{courseId}/mark/remove")
    BaseEntry<RequestIntResult> removeMarks(@Path("courseId") int courseId,
                                            @Query("questionIds") List<Integer> questionIdList);

    /**
     * 查看用户答案.
     *
     * @param courseId  courseId
     * @param examlineId examlineId
     */
    @GET("/v3/{courseId}/race/answerdetail")
    BaseEntry<List<UserAnswer>> getRaceAnswerDetail(@Path("courseId") int courseId,
                                                    @Query("raceId") int examlineId);

    /**
     * 我会了
     *
     * @param courseId
     * @param questionId
     */
    @GET("/v3/errorQuestion/iWill")
    BaseEntry<RequestBooleanResult> setErrorQuestionState(@Query("courseId") int courseId,
                                                          @Query("questionId") int questionId,
                                                          @Query("state") int state);

    /**
     * 获取上次做过的试卷Id
     */
    @GET("/v3/{courseId}/serial/lastserialid")
    BaseEntry<List<LastSerialId>> getLastSerialIds(@Path("courseId") int courseId,
                                                   @Query("questionIds") List<Integer> questionIds);

    /**
     * 竞赛详情页
     */
    @GET("/v3/{courseId}/race/statistics")
    BaseEntry<RaceStatistics> getRaceStatistics(@Path("courseId") int courseId,
                                                @Query("raceId") int raceId);

    /**
     * 获取模拟试卷
     *
     * @param courseId
     * @return 试卷详情
     */
    @GET("/v3/{courseId}/paper/detail")
    Observable<BaseEntry<List<Paper>>> observePaperDetail(@Path("courseId") int courseId,
                                                   @Query("paperIds") int paperId,
                                                   @Query("version") int version);

    /**
     * 获取可变试卷考试排名
     *
     * @param courseId
     * @return 排名列表
     */
    @GET("/v3/{courseId}/paper/rank")
    BaseEntry<List<PaperRank>> getPaperRank(@Path("courseId") int courseId,
                                            @Query("paperId") int paperId,
                                            @Query("count") int count);

    /**
     * 竞赛统计
     */
    @GET("/v3/{courseId}/race/statistics")
    Observable<BaseEntry<RaceStatistics>> observeRaceStatistics(@Path("courseId") int courseId,
                                                       @Query("raceId") int examlineId);

    /**
     * 获取竞赛我的排名.
     *
     * @return 排名成绩信息
     */
    @GET("/v3/{courseId}/race/myrank")
    BaseEntry<Rank> getMyRank(@Path("courseId") int courseId,
                              @Query("raceId") int raceId);

    /**
     * 获得用户竟赛状态
     *
     * @param courseId
     * @param examlineId
     */
    @GET("/v3/{courseId}/race/userracestatus")
    BaseEntry<UserRaceState> getUserRaceState(@Path("courseId") int courseId,
                                              @Query("raceId") int examlineId);

    /**
     * 获得用户竟赛状态
     *
     * @param courseId
     * @param examlineId
     */
    @GET("/v3/{courseId}/race/userracestatus")
    Observable<BaseEntry<UserRaceState>> observeUserRaceState(@Path("courseId") int courseId,
                                                      @Query("raceId") int examlineId);

    /**
     * 获取错题列表.
     *
     * @param type     类型
     * @param courseId 课程Id
     */
    @GET("/v3/{courseId}/errorQuestion/list")
    BaseEntry<List<ErrorQuestion>> getErrorQuestionsByType(@Query("type") int type,
                                                   @Path("courseId") int courseId);


    /**
     * 获取错题列表
     *
     * @param catalogId 分类Id
     * @param courseId  课程Id
     */
    @GET("/v3/{courseId}/errorQuestion/list")
    BaseEntry<List<ErrorQuestion>> getErrorQuestionsByCatalog(@Query("catalogId") int catalogId,
                                                   @Path("courseId") int courseId);

    /**
     * 获取模拟试卷
     *
     * @param courseId
     * @return 试卷详情
     */
    @GET("/v3/{courseId}/paper/detail")
    BaseEntry<List<Paper>> getPaperDetail(@Path("courseId") int courseId,
                                                   @Query("paperIds") int paperId);

    /**
     * 获取服务器时间.
     *
     * @return 服务器时间
     */
    @GET("/v3/race/servertime")
    BaseEntry<ServerTime> getServerTime();
}
