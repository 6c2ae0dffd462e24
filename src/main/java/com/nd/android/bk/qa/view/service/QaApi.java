package com.nd.android.bk.qa.view.service;

import com.nd.android.bk.qa.view.model.CourseEvaluateVo;
import com.nd.android.bk.qa.view.model.Evaluate;
import com.nd.android.bk.qa.view.model.InteractModel;
import com.nd.android.bk.qa.view.model.PagerEvaluate;
import com.nd.android.bk.qa.view.model.QuestionSearchVO;
import com.nd.hy.android.hermes.assist.model.WrapStringValueString;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * 此类描述的是：Qa平台的server
 */
public interface QaApi {
    /**
     * 获取用户提问的问题列表
     *
     * @return
     */
    @GET("/users/questions")
    Observable<PagerEvaluate> getUserQuestions(@Query("page_no") int pageNo, @Query("page_size") int pageSize);

    /**
     * 根据课程ID获取评论列表
     *
     * @param courseId
     * @param pageNo
     * @param pageSize
     * @param isSug
     * @param interactType
     * @return
     */
    @GET("/courses/{course_id}/evaluates")
    Observable<PagerEvaluate> getCourseEvaluates(@Path("course_id") int courseId,
                                                   @Query("page_no") int pageNo, @Query("page_size") int pageSize,
                                                   @Query("is_sug") boolean isSug, @Query("interact_type") int interactType);

    /**
     * 根据课程ID,过滤特图ID获取评论列表
     *
     * @param courseId
     * @param pageNo
     * @param pageSize
     * @param isSug
     * @param interactType
     * @return
     */
    @GET("/courses/{course_id}/evaluates")
    Observable<PagerEvaluate> getCourseEvaluatesByCatalog(@Path("course_id") int courseId,
                                        @Query("page_no") int pageNo, @Query("page_size") int pageSize,
                                        @Query("is_sug") boolean isSug, @Query("interact_type") int interactType,
                                        @Query("catalog_id") int catalog_id);
    /**
     * 搜索问题接口
     *
     * @param courseId
     * @param title
     * @return
     */
    @GET("/questions")
    Observable<List<QuestionSearchVO>> searchQuestions(@Query("course_id") int courseId, @Query("title") String title);

    /**
     * 根据评论ID获取评论详细
     *
     * @param interactId
     * @return
     */
    @GET("/evaluates/{interact_id}")
    Observable<Evaluate> getEvaluate(@Path("interact_id") int interactId);

    /**
     * 获取课程评论总数
     *
     * @param courseId
     * @param interactType
     * @return
     */
    @GET("/courses/{course_id}/totalevaluate")
    Observable<CourseEvaluateVo> getCourseEvaluateTotal(@Path("course_id") int courseId, @Query("interact_type") int interactType);

    /**
     * 取消点赞
     *
     * @param interactId
     * @return
     */
    @DELETE("/questions/{interact_id}/actions/cancellike")
    Observable<Void> cancelLike(@Path("interact_id") int interactId);

    /**
     * 提交发布问题（包含提问和回答）
     *
     * @param model
     * @return
     */
    @POST("/questions")
    Observable<Evaluate> createQuestion(@Body InteractModel model);

    /**
     * 删除问题或回答（回答id）
     *
     * @param questionId
     * @return
     */
    @DELETE("/questions/{question_id}")
    Observable<Void> deleteQuestion(@Path("question_id") int questionId);

    /**
     * 点赞接口
     *
     * @param interactId
     * @return
     */
    @POST("/questions/{interact_id}/actions/like")
    Observable<Void> likeQuestion(@Path("interact_id") int interactId);

    /**
     * 同步获取课程评论列表
     *
     * @param courseId
     * @param pageNo
     * @param pageSize
     * @param isSug
     * @param interactType
     * @return
     */
    @GET("/courses/{course_id}/evaluates")
    PagerEvaluate getCourseEvaluatesNow(@Path("course_id") int courseId, @Query("page_no") int pageNo, @Query("page_size") int pageSize, @Query("is_sug") boolean isSug, @Query("interact_type") int interactType);

    /**
     * 获取六维token
     *
     * @param dmoain
     * @return
     */

    @GET("/upload/session")
        WrapStringValueString getUploadSession(@Query("path") String dmoain);
}
