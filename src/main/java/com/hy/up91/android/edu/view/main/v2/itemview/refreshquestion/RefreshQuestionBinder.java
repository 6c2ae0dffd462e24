/*
 * Contract for a component that receives refresh-question summary data along with its header row
 * and reports whether it holds data.
 */
package com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion;

import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.RefreshQuestion;

public interface RefreshQuestionBinder {
    void bind(RefreshQuestion question, AnswerSpreadData header);

    boolean hasData();
}
