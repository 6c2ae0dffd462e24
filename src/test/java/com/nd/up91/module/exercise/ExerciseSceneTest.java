/*
 * Exercises the exercise module's entry points on SDK 35 with a plain Application. RecordingData
 * logs every status the manager passes to setPaperStatus and answers getPaper with an empty Paper.
 * Its other calls do nothing. The first test checks that startExercise and checkExercise each
 * report a status and start PaperActivity with the matching PaperStatus extra. The second builds a
 * scene with no strategies and expects getRemotePaper to fail with the exercise_init_invalid
 * string.
 */
package com.nd.up91.module.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.strategy.DefaultViewImpl;
import com.nd.up91.module.exercise.strategy.IDataStrategy;
import com.nd.up91.module.exercise.view.PaperActivity;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J5: the scene facade the host sets through ExerciseManager: starting an exercise tells the data
 * strategy and opens the paper screen; a scene without a data strategy fails its fetch at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ExerciseSceneTest {

    static class RecordingData implements IDataStrategy {
        /**
         * Statuses in the order setPaperStatus received them.
         */
        final List<Integer> statuses = new ArrayList<>();

        public void getPaper(ExerciseCallback<Paper> callback) {
            // Answers at once on the calling thread, with no network.
            callback.onSuccess(new Paper());
        }

        public void getQuestionByQids(List<Integer> qids, ExerciseCallback<List<Question>> callback) {
        }

        public void getQuestionByQid(int qid, ExerciseCallback<Question> callback) {
        }

        public void submitPaperResult(Paper paper, ExerciseCallback<Boolean> callback) {
        }

        public void setPaperStatus(int status) {
            statuses.add(status);
        }
    }

    @Test
    public void startExerciseSetsStatusAndOpensPaperScreen() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingData data = new RecordingData();
        ExerciseManager.INSTANCE.setExerciseScene(data, new DefaultViewImpl());

        assertTrue(ExerciseManager.INSTANCE.startExercise(app));
        // getNextStartedActivity returns and removes the oldest started intent, so the later call
        // sees the one from checkExercise.
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(PaperActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(PaperStatus.NEW_PAPER, first.getSerializableExtra("BkeyExerciseStatus"));

        assertTrue(ExerciseManager.INSTANCE.checkExercise(app));
        Intent second = shadowOf(app).getNextStartedActivity();
        assertEquals(PaperStatus.CHECK_PAPER, second.getSerializableExtra("BkeyExerciseStatus"));
        // The strategy receives 0 from startExercise and then 2 from checkExercise, in that order.
        assertEquals(List.of(0, 2), data.statuses);
    }

    @Test
    public void sceneWithoutDataStrategyFailsFetchWithMessage() {
        Application app = RuntimeEnvironment.getApplication();
        final String[] failure = new String[1];
        // Both strategies are null, so the fetch has no data source and should fail at once.
        new ExerciseScene(null, null).getRemotePaper(app, new ExerciseCallback<Paper>() {
            public void onSuccess(Paper data) {
            }

            public void onFail(String message) {
                failure[0] = message;
            }
        });
        // The message is checked against the string resource and against its literal text, so
        // changing either one fails the test.
        assertEquals(app.getString(com.nd.hy.android.exercise.R.string.exercise_init_invalid), failure[0]);
        assertEquals("练习初始化失败，请重试", failure[0]);
    }
}
