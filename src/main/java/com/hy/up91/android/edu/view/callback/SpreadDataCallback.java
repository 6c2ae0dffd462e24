/*
 * Listener receiving either error-question knowledge data or answer-spread data, through one
 * method each.
 */
package com.hy.up91.android.edu.view.callback;

import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;

public interface SpreadDataCallback {
    void onErrorKnowledge(ErrowQuestionKnowledge knowledge);
    void onAnswerSpread(AnswerSpreadData spreadData);
}
