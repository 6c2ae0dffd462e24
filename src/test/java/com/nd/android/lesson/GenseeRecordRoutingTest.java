/*
 * Checks GenseeRecordTaskFactory's routing on database-backed rows. A DownloadTask whose
 * repository extra has gensee_record true gets a RepositoryDownloadTask, and one with false gets
 * some other task. A resource whose last constructor argument is the gensee_record marker gets a
 * GenseeRecordResourceTask, and one with "{}" does not.
 */
package com.nd.android.lesson;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.nd.android.lesson.download.GenseeRecordResourceTask;
import com.nd.android.lesson.download.GenseeRecordTaskFactory;
import com.nd.android.lesson.download.RepositoryDownloadTask;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The task factory the app's start registers sends live recordings (repositories and resources
 * marked "gensee_record") to the Gensee tasks and every other download to the course defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class GenseeRecordRoutingTest {

    @Test
    public void recordingsGoToTheGenseeTasks() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        Loopers.idleUntil(() -> app.backgroundInitDone);
        // ActiveAndroid must be initialised before taskWith saves its rows.
        ActiveAndroid.initialize(app);
        GenseeRecordTaskFactory factory = new GenseeRecordTaskFactory(true, "wm");

        // Only the JSON flag differs between these two tasks, so the flag alone decides which task
        // type comes back.
        assertTrue(factory.createTask(app, taskWith("{\"gensee_record\":true}"), null) instanceof RepositoryDownloadTask);
        assertFalse(factory.createTask(app, taskWith("{\"gensee_record\":false}"), null) instanceof RepositoryDownloadTask);

        assertTrue(factory.createResourceTask(new DownloadResource("v1", "record", 0, "gensee_record"))
                instanceof GenseeRecordResourceTask);
        assertFalse(factory.createResourceTask(new DownloadResource("v2", "video", 0, "{}"))
                instanceof GenseeRecordResourceTask);
    }

    /**
     * Saves a task titled live and one repository with id 9001 and the given extra, linked to it;
     * the task is saved before the repository that refers to it.
     */
    private static DownloadTask taskWith(String repositoryExtra) {
        DownloadTask task = new DownloadTask();
        task.setTitle("live");
        task.save();
        ResourceRepository repository = new ResourceRepository("9001", repositoryExtra);
        repository.setDownloadTask(task);
        repository.save();
        return task;
    }
}
