/*
 * Answer-picture record for a paper: a paper id, a version number and a list of picture URL
 * strings, each bound to its snake_case JSON key.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class UserPaperAnswerPicVO implements Serializable {

    @JsonProperty("paper_id")
    private int paperId;
    @JsonProperty("version")
    private int version;
    /**
     * Left null, not empty, when the key is missing from the JSON or the setter is never called.
     */
    @JsonProperty("answer_pic_urls")
    private List<String> answerPicUrls;

    public List<String> getAnswerPicUrls() {
        return answerPicUrls;
    }

    public void setAnswerPicUrls(List<String> answerPicUrls) {
        this.answerPicUrls = answerPicUrls;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
