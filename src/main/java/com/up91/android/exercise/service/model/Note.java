/*
 * Holds one note on a question, filled by Jackson from the server's keys and stored as an
 * ActiveAndroid row through the Column fields. courseId, uid and noteType carry no JsonProperty
 * name, unlike the fields that come from server keys, and they stay at their defaults until set.
 * The creation time is kept as the server's text and parsed into a Date each time it is read.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A question note (note/list, note/other/list), also kept in the local DB.
 */
public class Note extends Model implements Serializable {
    @Column
    @JsonProperty("NoteId")
    private int noteId;
    @Column
    @JsonProperty("QuestionId")
    private int questionId;
    @Column
    private int courseId;
    @Column
    private String uid;
    /**
     * A long, while the note and question ids are ints.
     */
    @Column
    @JsonProperty("UserId")
    private long userId;
    @Column
    @JsonProperty("NickName")
    private String nickName;
    @Column
    @JsonProperty("SmallAvartar")
    private String smallAvartar;
    @Column
    @JsonProperty("Content")
    private String content;
    /**
     * Raw server text; the setter takes this text, while the getter returns it parsed.
     */
    @Column
    @JsonProperty("CreateTime")
    private String createTimeDate;
    @Column
    @JsonProperty("DigCount")
    private int digCount;
    @Column
    @JsonProperty("HasUserDigg")
    private boolean hasUserDigg;
    @Column
    private String noteType;

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSmallAvartar() {
        return smallAvartar;
    }

    public void setSmallAvartar(String smallAvartar) {
        this.smallAvartar = smallAvartar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The server time (CreateTime) as a date. */
    public java.util.Date getCreateTimeDate() {
        // Parsed again on every call from the stored string, so a change through the setter shows
        // up on the next read.
        return com.nd.hy.android.hermes.assist.util.TimeUtil.parseServerTime(createTimeDate);
    }

    public void setCreateTimeDate(String createTimeDate) {
        this.createTimeDate = createTimeDate;
    }

    public int getDigCount() {
        return digCount;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public boolean isHasUserDigg() {
        return hasUserDigg;
    }

    public void setHasUserDigg(boolean hasUserDigg) {
        this.hasUserDigg = hasUserDigg;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

}
