/*
 * Checks that ExamManager.startExam, once setExamScene has been called, returns true and launches
 * ExamPaperActivity. The test reads the launch intent from Robolectric's started-activity queue
 * and checks that it carries the NEW_PAPER status and the given paper.
 */
package com.nd.hy.android.exercise.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.hy.android.exercise.exam.view.ExamPaperActivity;
import com.nd.up91.module.exercise.data.PaperStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Online exam job: once the host has set the exam scene, starting an exam opens the exam paper
 * screen with a new paper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ExamManagerTest {

    @Test
    public void startExamOpensExamPaperScreenWithNewPaper() {
        Application app = RuntimeEnvironment.getApplication();
        // Null strategies are enough here; startExam only has to build and start the intent.
        ExamManager.getInstance().setExamScene(null, null);
        ExamPaper paper = new ExamPaper();
        paper.setTitle("模拟考试");

        assertTrue(ExamManager.getInstance().startExam(app, paper));

        // The shadow application records started intents; this pops the one startExam sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExamPaperActivity.class.getName(), intent.getComponent().getClassName());
        // These extra keys are the same ones ExamPaperActivityTest puts into its launch intent.
        assertEquals(PaperStatus.NEW_PAPER, intent.getSerializableExtra("BkeyExerciseStatus"));
        assertEquals("模拟考试", ((ExamPaper) intent.getSerializableExtra("BkeyPaper")).getTitle());
    }
}
