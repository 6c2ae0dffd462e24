/*
 * Carries a single user review of a course chapter: the author's text and score, the lecturer's
 * reply and its read state, follow-up content, attached audio, and like and view counts. Jackson
 * reads and writes it through the snake_case keys on the fields, and it is Serializable so the
 * whole record can be handed between components. Each getter and setter only reads or writes its
 * field, with no checks or conversion.
 */
package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 评价
 */
public class Evaluate implements Serializable {
    /**
     * 标题
      */
    @JsonProperty("title")
    private String title;
    /**
     * 内容
      */
    @JsonProperty("content")
    private String content;
    /**
     * 回复用户头像
      */
    @JsonProperty("reply_user_avatar_path")
    private String replyUserAvatar;
    /**
     * 回复用户昵称
      */
    @JsonProperty("reply_user_nick_name")
    private String replyUserName;
    /**
     * 用户昵称
      */
    @JsonProperty("nick_name")
    private String nickName;
    /**
     * 用户头像
      */
    @JsonProperty("avatar_path")
    private String avatarPath;
    /**
     * 追加内容
      */
    @JsonProperty("additional_content")
    private String additionalContent;
    /**
     * 是否有图片
      */
    @JsonProperty("has_photo")
    private boolean hasPhoto;
    /**
     * 是否有解释
      */
    @JsonProperty("has_explain")
    private boolean hasExplain;
    /**
     * 是否有追加
      */
    @JsonProperty("has_addition")
    private boolean hasAddition;
    /**
     * 主键
     */
    @JsonProperty("id")
    private int id;
    /**
     * 浏览次数
     */
    @JsonProperty("view_count")
    private int viewCount;
    /**
     * 点赞次数
     */
    @JsonProperty("like_count")
    private int likeCount;
    /**
     * 当前用户是否赞过
     */
    @JsonProperty("current_user_like")
    private boolean crrentUserLike;
    /**
     * 章id
     */
    @JsonProperty("catalog_id")
    private int catalogId;

    /**
     * 课程id
     */
    @JsonProperty("course_id")
    private int courseId;

    /**
     * 章节名称
     */
    @JsonProperty("catalog_name")
    private String catalogName;

    /**
     * 课程名称
     */
    @JsonProperty("course_title")
    private String courseTitle;

    /**
     * 是否可见
     */
    @JsonProperty("visible")
    private int visible;
    /**
     * 用户评分
     */
    @JsonProperty("score")
    private int score;

    /**
     * 是否转发
     */
    @JsonProperty("is_forwarded")
    private int isForwarded;
    /**
     * 讲师解释
     */
    @JsonProperty("explain_content")
    private String explainContent;
    /**
     * 讲师解释阅读状态
     */
    @JsonProperty("explain_read_status")
    private int explainReadStatus;
    /**
     * 音频信息
     */
    @JsonProperty("audio_list")
    private List<AudioVo> audioList;

    /**
     * 创建时间
     */
    @JsonProperty("create_time")
    private String createTime;
    /**
     * 更新时间
     */
    @JsonProperty("update_time")
    private String updateTime;

    /**
     * 解释时间
     */
    @JsonProperty("explain_time")
    private String explainTime;

    /**
     * 用户id
     */
    @JsonProperty("user_id")
    private long userId;

    /**
     * 不含html的回复内容
     */
    @JsonProperty("reply_without_html")
    private String replyWithoutHtml;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Content may contain HTML markup; a separate plain-text copy of the reply is kept in
     * replyWithoutHtml.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The getter name is isHasPhoto, but Jackson pairs it with the annotated field, so the JSON
     * key stays has_photo and not hasPhoto.
     */
    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * Kept as a raw int from explain_read_status; no code here turns it into named states.
     */
    public int getExplainReadStatus() {
        return explainReadStatus;
    }

    public void setExplainReadStatus(int explainReadStatus) {
        this.explainReadStatus = explainReadStatus;
    }

    /**
     * The rating value is stored as an int with no range check, so any number in the JSON is
     * accepted.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * All timestamps (create, update, explain) stay as the server's strings and are never parsed,
     * so comparing or formatting them is left to callers.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isHasExplain() {
        return hasExplain;
    }

    public void setHasExplain(boolean hasExplain) {
        this.hasExplain = hasExplain;
    }

    public boolean isHasAddition() {
        return hasAddition;
    }

    public void setHasAddition(boolean hasAddition) {
        this.hasAddition = hasAddition;
    }

    /**
     * The review id is an int while userId is a long, so the two must not be swapped or cast
     * without care.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * Visibility arrives as an int, not a boolean; callers compare the number themselves.
     */
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExplainTime() {
        return explainTime;
    }

    public void setExplainTime(String explainTime) {
        this.explainTime = explainTime;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    /**
     * Forwarding is likewise an int flag from is_forwarded, despite the boolean-sounding name.
     */
    public int getIsForwarded() {
        return isForwarded;
    }

    public void setIsForwarded(int isForwarded) {
        this.isForwarded = isForwarded;
    }

    public String getExplainContent() {
        return explainContent;
    }

    public void setExplainContent(String explainContent) {
        this.explainContent = explainContent;
    }

    /**
     * Returns the stored list itself, so callers that change it change this object. It is null
     * when the JSON had no audio_list.
     */
    public List<AudioVo> getAudioList() {
        return audioList;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show up
     * here.
     */
    public void setAudioList(List<AudioVo> audioList) {
        this.audioList = audioList;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Backed by the key reply_user_avatar_path, a path value and not image data.
     */
    public String getReplyUserAvatar() {
        return replyUserAvatar;
    }

    public void setReplyUserAvatar(String replyUserAvatar) {
        this.replyUserAvatar = replyUserAvatar;
    }

    /**
     * Reply author fields describe whoever answered the review. nickName and avatarPath describe
     * the reviewer.
     */
    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Follow-up text appended after the first review; hasAddition is a separate flag and is not
     * derived from this field.
     */
    public String getAdditionalContent() {
        return additionalContent;
    }

    public void setAdditionalContent(String additionalContent) {
        this.additionalContent = additionalContent;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Plain-text form of the reply, meant for places where markup cannot be rendered.
     */
    public String getReplyWithoutHtml() {
        return replyWithoutHtml;
    }

    public void setReplyWithoutHtml(String replyWithoutHtml) {
        this.replyWithoutHtml = replyWithoutHtml;
    }

    /**
     * The misspelled accessor name still maps to current_user_like, because Jackson takes the key
     * from the annotated field.
     */
    public boolean isCrrentUserLike() {
        return crrentUserLike;
    }

    public void setCrrentUserLike(boolean crrentUserLike) {
        this.crrentUserLike = crrentUserLike;
    }
}
