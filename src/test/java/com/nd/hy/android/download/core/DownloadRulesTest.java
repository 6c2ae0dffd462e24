/*
 * Checks what DownloadManager and TaskDao do with duplicate, paused and reset tasks. freshManager
 * rebuilds the singleton for each test's application. queue adds a task with one VIDEO repository
 * and a duplicate checker. The test stores two completed resources on the task, one tied to the
 * repository and one not, resets the task and inspects what TaskDao reads back.
 */
package com.nd.hy.android.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The task rules downloads rest on: a task that duplicates a stored one gives back the stored one,
 * a task queued without starting waits paused, and a reset task drops the resources its repositories
 * made (so they are made again) while other resources start over.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Before
    public void freshManager() throws Exception {
        // The manager is a process singleton; each test has its own application.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The key only becomes the description. The filter clause is fixed to description 'VIDEO_21'
     * and isDuplicate always answers true, so every call here matches the first stored task.
     */
    private static DownloadTask queue(String key) {
        return DownloadManager.getInstance().addTask(DownloadTaskBuilder.create()
                .setTitle("第一节")
                .setDescription(key)
                .addRepository("VIDEO", "21", "{}")
                .setStartImmediately(false)
                .setDuplicateChecker(new DownloadTaskBuilder.DuplicateTaskChecker() {
                    @Override
                    public String getFilterClause() {
                        return "description = 'VIDEO_21'";
                    }

                    @Override
                    public boolean isDuplicate(DownloadTask source, DownloadTask target) {
                        return true;
                    }
                }));
    }

    @Test
    public void duplicatesGiveTheStoredTaskAndResetRemakesRepositoryResources() {
        DownloadTask first = queue("VIDEO_21");
        DownloadTask second = queue("VIDEO_21");
        assertEquals(first.getTaskId(), second.getTaskId());
        // findTasksByExtraData(null) still finds one task, so the second add stored nothing new.
        assertEquals(1, TaskDao.findTasksByExtraData(null).size());
        // setStartImmediately(false) leaves the stored task in STATUS_PAUSE.
        assertEquals(DownloadStatus.STATUS_PAUSE, TaskDao.findTask(first.getTaskId()).getStatus());

        ResourceRepository repository = first.getRepositories().get(0);
        // A resource tied to the repository: after the reset it is expected to be gone.
        DownloadResource made = new DownloadResource("http://127.0.0.1/v.mp4", null, 10, "video");
        made.setRepository(repository);
        made.setDownloadTask(first);
        made.setStatus(DownloadStatus.STATUS_COMPLETED);
        made.save();
        // A resource with no repository, marked finished with a path and 100 progress; the reset
        // must keep it but clear that state.
        DownloadResource own = new DownloadResource("http://127.0.0.1/cover.jpg", null, 5, "image");
        own.setDownloadTask(first);
        own.setLocalPath("/tmp/cover.jpg");
        own.setProgress(100);
        own.setStatus(DownloadStatus.STATUS_COMPLETED);
        own.save();
        // Marking the repository consumed lets the test show that the reset clears the flag, so
        // the repository makes its resources again.
        repository.setConsume(true);
        repository.save();

        TaskDao.resetTask(first.getTaskId());

        DownloadTask reset = TaskDao.findTask(first.getTaskId());
        assertEquals(DownloadStatus.STATUS_UNDEFINED, reset.getStatus());
        assertFalse(reset.getRepositories().get(0).isConsume());
        // Of the two resources, only the "image" one is left, with status, local path and progress
        // reset.
        assertEquals(1, reset.getResources().size());
        DownloadResource left = reset.getResources().get(0);
        assertEquals("image", left.getExtraData());
        assertEquals(DownloadStatus.STATUS_UNDEFINED, left.getStatus());
        assertTrue(left.getLocalPath() == null && left.getProgress() == 0);
    }
}
