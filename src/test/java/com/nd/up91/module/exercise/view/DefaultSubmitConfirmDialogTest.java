/*
 * Opens PaperActivity over a three-question fixture and answers one question. It then asks
 * ExerciseManager for the submit dialog and locates it among the activity's fragments. The test
 * checks the dialog's message, presses its right button and reads the ScoreActivity intent that
 * follows.
 */
package com.nd.up91.module.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.PaperFixture;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.strategy.DefaultViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J3: asking to hand in shows the default submit confirmation with the unanswered count;
 * confirming submits through the host's data strategy and opens the score screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DefaultSubmitConfirmDialogTest {

    @Test
    public void confirmSubmitsPaperAndOpensScore() {
        Application app = RuntimeEnvironment.getApplication();
        PaperFixture fixture = new PaperFixture(21, 22, 23);
        // The scene must be set on the singleton before the activity is built, because the screen
        // obtains its data through it.
        ExerciseManager.INSTANCE.setExerciseScene(fixture, new DefaultViewImpl());
        Intent intent = new Intent(app, PaperActivity.class);
        // NEW_PAPER under this key makes the screen start a fresh attempt.
        intent.putExtra("BkeyExerciseStatus", PaperStatus.NEW_PAPER);
        PaperActivity activity = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
        // Runs posted main-thread work so loading has finished before the current paper is read.
        shadowOf(Looper.getMainLooper()).idle();
        Paper paper = ExerciseManager.INSTANCE.getExerciseScene().getCurrentPaper();
        UserAnswer answer = paper.getUserAnswerByQid(21);
        // Checks option 0, which the score intent later shows as answer "A".
        answer.checkAnswer(0, true);

        ExerciseManager.INSTANCE.showCommitExerciseDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // Scans every fragment instead of using a tag; if several matched, the last one would win.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DefaultSubmitConfirmDialog) {
                dialog = (DialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        TextView content = dialog.getView().findViewById(R.id.tv_dialog_content);
        // Three questions with one answered leaves 2 unanswered.
        assertEquals("您还有 2 道题未作答，确定交卷吗？", content.getText().toString());

        // The right button confirms; the idle below lets the submit and the screen start run.
        dialog.getView().findViewById(R.id.tv_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        // The paper travels as a serializable extra under "BkeyPaper", and question 21 still
        // carries the chosen answer.
        assertEquals("A", ((Paper) score.getSerializableExtra("BkeyPaper")).getUserAnswerByQid(21).getAnswer());
    }
}
