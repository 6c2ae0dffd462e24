/*
 * Derives request values from a list of ErrorQuestion objects. The serial id is taken from the
 * first entry that has one, and the question ids of all entries are merged into one list. Both
 * getters recompute from errorQuestionList on every call, so setErrorQuestionList has to run
 * first.
 */
package com.up91.android.exercise.service.model.request;

import android.text.TextUtils;

import com.up91.android.exercise.service.model.ErrorQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestErrorQuestion implements Serializable {
    private List<ErrorQuestion> errorQuestionList;
    private List<Integer> questionIds;
    private String serialId;

    public List<ErrorQuestion> getErrorQuestionList() {
        return errorQuestionList;
    }

    public void setErrorQuestionList(List<ErrorQuestion> errorQuestionList) {
        this.errorQuestionList = errorQuestionList;
    }

    /**
     * Returns "" when the list is null, empty or holds no non-empty serial id; entries with null,
     * "" and "A" give "A".
     */
    public String getSerialId() {
        serialId = "";
        if (errorQuestionList != null && errorQuestionList.size() > 0) {
            for (ErrorQuestion errorQuestion : errorQuestionList) {
                if (!TextUtils.isEmpty(errorQuestion.getSerialId())) {
                    serialId = errorQuestion.getSerialId();
                    break;
                }
            }
        }
        return serialId;
    }

    /**
     * The same list object is cleared and refilled on each call, so a list returned earlier
     * changes as well. Duplicate ids across entries are kept: [1,2] and [2] give [1,2,2].
     */
    public List<Integer> getQuestionIds() {
        if (questionIds == null) {
            questionIds = new ArrayList<Integer>();
        } else {
            questionIds.clear();
        }

        if (errorQuestionList != null && errorQuestionList.size() > 0) {
            for (ErrorQuestion e : errorQuestionList) {
                if (e.getQuestionId() == null || e.getQuestionId().size() <= 0) continue;
                questionIds.addAll(e.getQuestionId());
            }
        }
        return questionIds;
    }
}
