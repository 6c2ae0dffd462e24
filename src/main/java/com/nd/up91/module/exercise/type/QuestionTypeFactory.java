/*
 * Keeps one registry from question kinds to renderers; a lookup tries the registered renderer,
 * then the enum's default, and finally a fresh EmptyQuestionType.
 */
package com.nd.up91.module.exercise.type;

import java.util.HashMap;
import java.util.Map;

public enum QuestionTypeFactory {
    INSTANCE;

    private Map<QuestionType, QuestionType2> mQuestionTypeMap = new HashMap<QuestionType, QuestionType2>();

    public void setQuestionType(QuestionType questionType, QuestionType2 questionType2) {
        mQuestionTypeMap.put(questionType, questionType2);
    }

    public QuestionType2 getQuestionType(QuestionType questionType) {
        QuestionType2 t = mQuestionTypeMap.get(questionType);
        if (t == null) {
            t = questionType.getDefaultQuestionType();
        }

        if (t == null) {
            // Not stored, so each call that reaches here creates a new object.
            t = new EmptyQuestionType();
        }

        return t;
    }
}
