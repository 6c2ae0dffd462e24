package com.nd.up91.module.exercise.strategy;

import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import java.util.List;

/**
 * Where the exercise module gets and submits its data; the host implements it.
 */
public interface IDataStrategy {
    void getPaper(ExerciseCallback<Paper> callback);

    void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback);

    void getQuestionByQid(int qid, ExerciseCallback<Question> callback);

    void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback);

    /**
     * 0 start, 1 continue, 2 check, 3 check wrong answers.
     */
    void setPaperStatus(int status);
}
