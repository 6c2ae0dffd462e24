/*
 * Serves one fixed paper to the exercise screens in tests by implementing the host data strategy.
 * Every call answers at once through the callback's onSuccess on the caller's thread, and each
 * question is built fresh from its id. Every paper status the module sets is recorded so a test
 * can read the last one.
 */
package com.nd.up91.module.exercise;

import com.nd.up91.module.exercise.data.Answer;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.strategy.IDataStrategy;
import com.nd.up91.module.exercise.type.QuestionType;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test data: a host data strategy that serves one paper of single choice questions. */
public class PaperFixture implements IDataStrategy {
    /**
     * getPaper hands out this same instance, so a test can add questions and answers here that the
     * screen then sees.
     */
    public final Paper paper = new Paper();
    /**
     * Keeps the statuses in call order, so the last element is the most recent one.
     */
    public final List<Integer> statuses = new ArrayList<>();

    public PaperFixture(Integer... qids) {
        paper.setTitle("单元练习");
        paper.setQuestionIds(Arrays.asList(qids));
    }

    /**
     * Every question differs only in its id. For example, question(11) has the body "第11题：1+1=?".
     * Its standard answer "A" checks index 0, which is the option "2".
     */
    public static Question question(int qid) {
        Question question = new Question();
        question.setQid(qid);
        question.setType(QuestionType.SINGLE_CHOICE);
        question.setBody("第" + qid + "题：1+1=?");
        question.setOptions(Arrays.asList("2", "3"));
        Answer std = new Answer("A");
        std.setChecks(new ArrayList<>(Arrays.asList(0)));
        question.setStdAnswer(std);
        question.setExplan("1+1=2");
        return question;
    }

    public void getPaper(ExerciseCallback<Paper> callback) {
        callback.onSuccess(paper);
    }

    /**
     * Builds the list in the order of the given ids. An empty list yields an empty result.
     */
    public void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback) {
        List<Question> questions = new ArrayList<>();
        for (Integer qid : qids) {
            questions.add(question(qid));
        }
        callback.onSuccess(questions);
    }

    public void getQuestionByQid(int qid, ExerciseCallback<Question> callback) {
        callback.onSuccess(question(qid));
    }

    public void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback) {
        // Reports success without keeping the submitted paper.
        callback.onSuccess(true);
    }

    public void setPaperStatus(int status) {
        statuses.add(status);
    }
}
