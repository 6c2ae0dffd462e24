/*
 * Where the exam screens get their data. Exam info and server time come first, then the paper and
 * question bodies by id, and finally the submitted result and the finish call. Results come back
 * through ExerciseCallback, except stored answers, which are returned directly.
 */
package com.nd.hy.android.exercise.exam.strategy;

import android.os.Bundle;

import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.data.OnlineExamInfo;
import com.nd.hy.android.exercise.exam.data.ServerTime;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import java.util.List;

/**
 * Where the exam screens get and submit their data; the host implements it.
 */
public interface IExamDataStrategy {
    /**
     * Every method that takes an ExerciseCallback returns its result through that callback, not as
     * a return value.
     */
    void getExaminfo(Bundle argus, ExerciseCallback<OnlineExamInfo> callback);

    void getServiceTime(Bundle argus, ExerciseCallback<ServerTime> callback);

    void getPaper(ExerciseCallback<ExamPaper> callback);

    /**
     * Loads several questions in one call, while getQuestionByQid loads a single one by id.
     */
    void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback);

    void getQuestionByQid(int qid, ExerciseCallback<Question> callback);

    void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback);

    /**
     * 0 start, 1 continue, 2 check, 3 check wrong answers.
     */
    void setPaperStatus(int status);

    <T> void finishExam(ExerciseCallback<T> callback);

    /**
     * Returns directly instead of through a callback, unlike the other data methods.
     */
    List<UserAnswer> getExamAnswerFromDb(String examId);
}
