/*
 * Builds a handed-in paper by hand on the fixture and passes it to ScoreActivity as the
 * "BkeyPaper" extra. Each test then reads the statistics TextViews. The tests cover the right,
 * wrong and unanswered counts, the "check all" navigation and the status pushed to the host. They
 * also cover keeping the counts across recreation and counting a group question once.
 */
package com.nd.up91.module.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.PaperFixture;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.strategy.DefaultViewImpl;
import com.nd.up91.module.exercise.type.QuestionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * J2: the score screen counts right, wrong and unanswered questions of the handed-in paper, and
 * "check all" reopens the paper in check mode through ExerciseManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ScoreActivityTest {

    /**
     * Reads the text of the TextView with the given id on the activity.
     */
    private static String text(ScoreActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountsAndChecksAllAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        PaperFixture fixture = new PaperFixture(1, 2, 3);
        ExerciseManager.INSTANCE.setExerciseScene(fixture, new DefaultViewImpl());
        // The same object that the fixture's getPaper would deliver, so it is filled here
        // directly.
        Paper paper = fixture.paper;
        for (int qid = 1; qid <= 3; qid++) {
            paper.addQuestionToList(PaperFixture.question(qid));
        }
        // Question 1 is answered with option 0, "A", which is right. Question 2 is answered with
        // option 1, "B", which is wrong. Question 3 is left unanswered, giving 1, 1 and 1.
        UserAnswer right = new UserAnswer(1, QuestionType.SINGLE_CHOICE);
        right.checkAnswer(0, true);
        UserAnswer wrong = new UserAnswer(2, QuestionType.SINGLE_CHOICE);
        wrong.checkAnswer(1, true);
        paper.addUserAnswerToList(right);
        paper.addUserAnswerToList(wrong);

        Intent intent = new Intent(app, ScoreActivity.class);
        intent.putExtra("BkeyPaper", paper);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();

        assertEquals("共3题", text(activity, R.id.tv_statistics_total));
        assertEquals("答对：1", text(activity, R.id.tv_statistics_right));
        assertEquals("答错：1", text(activity, R.id.tv_statistics_error));
        assertEquals("未答：1", text(activity, R.id.tv_statistics_undo));
        // For this paper, with one wrong answer, the check-wrong entry is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_exercise_check_wrong).getVisibility());

        activity.findViewById(R.id.tv_exercise_check_all).performClick();
        // The start is looked up on the application's shadow rather than on the activity's.
        Intent paperScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PaperActivity.class.getName(), paperScreen.getComponent().getClassName());
        assertEquals(PaperStatus.CHECK_PAPER, paperScreen.getSerializableExtra("BkeyExerciseStatus"));
        // The last status that the module passed to the host strategy is 2.
        assertEquals(Integer.valueOf(2), fixture.statuses.get(fixture.statuses.size() - 1));
    }

    /** A rotation recreates the score screen; it keeps showing the handed-in paper's counts. */
    @Test
    public void keepsScoreWhenRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        // Two questions, with only question 1 answered right, so the total is 2 and the right
        // count is 1.
        PaperFixture fixture = new PaperFixture(1, 2);
        ExerciseManager.INSTANCE.setExerciseScene(fixture, new DefaultViewImpl());
        Paper paper = fixture.paper;
        paper.addQuestionToList(PaperFixture.question(1));
        paper.addQuestionToList(PaperFixture.question(2));
        UserAnswer right = new UserAnswer(1, QuestionType.SINGLE_CHOICE);
        right.checkAnswer(0, true);
        paper.addUserAnswerToList(right);

        Intent intent = new Intent(app, ScoreActivity.class);
        intent.putExtra("BkeyPaper", paper);
        ActivityController<ScoreActivity> controller = Robolectric.buildActivity(ScoreActivity.class, intent).setup();
        // Destroys the activity and builds a new one; controller.get() then returns the new
        // instance.
        controller.recreate();
        ScoreActivity activity = controller.get();

        // The rebuilt screen stays open instead of finishing.
        assertFalse(activity.isFinishing());
        assertEquals("共2题", text(activity, R.id.tv_statistics_total));
        assertEquals("答对：1", text(activity, R.id.tv_statistics_right));
    }

    /** A group question whose sub-questions were all answered right counts as one right answer. */
    @Test
    public void countsAGroupByItsSubQuestions() {
        Application app = RuntimeEnvironment.getApplication();
        // Only ids 1 and 3 are in the paper; the group's sub-questions 41 and 42 appear only
        // inside question 3.
        PaperFixture fixture = new PaperFixture(1, 3);
        ExerciseManager.INSTANCE.setExerciseScene(fixture, new DefaultViewImpl());
        Paper paper = fixture.paper;
        paper.addQuestionToList(PaperFixture.question(1));
        Question group = new Question();
        group.setQid(3);
        group.setType(QuestionType.GROUP);
        group.setSubQuestions(Arrays.asList(PaperFixture.question(41), PaperFixture.question(42)));
        paper.addQuestionToList(group);
        // Both sub-questions get option 0, "A", which is their standard answer.
        for (int qid : new int[] {41, 42}) {
            UserAnswer right = new UserAnswer(qid, QuestionType.SINGLE_CHOICE);
            right.checkAnswer(0, true);
            paper.addUserAnswerToList(right);
        }

        Intent intent = new Intent(app, ScoreActivity.class);
        intent.putExtra("BkeyPaper", paper);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();

        // The group counts as a single right answer and question 1 as a single unanswered one, so
        // the counts are 1, 0 and 1.
        assertEquals("答对：1", text(activity, R.id.tv_statistics_right));
        assertEquals("答错：0", text(activity, R.id.tv_statistics_error));
        assertEquals("未答：1", text(activity, R.id.tv_statistics_undo));
    }
}
