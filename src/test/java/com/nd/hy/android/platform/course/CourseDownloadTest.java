/*
 * Runs the course download path from queue to files on disk under Robolectric. The static helpers
 * reset the DownloadManager singleton, bind DownloadService in the same process, start the course
 * study module, and poll until a task ends. The test queues a document and then a video through
 * CourseDownloadHelper, waits for each, and checks the resources recorded on the task and the
 * bytes written. Other tests in the package call these helpers too, and they rely on server()
 * having started the server first.
 */
package com.nd.hy.android.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.service.DownloadService;
import com.nd.hy.android.platform.course.data.json.JsonMapperFactory;
import com.nd.hy.android.platform.course.data.protocol.ApiConfig;
import com.nd.hy.android.platform.course.view.CourseStudyInitializer;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.client.Client;
import server.StandInServer;

/**
 * Course resource download: a document or a video put in the queue by CourseDownloadHelper is
 * turned into files by its type's handler (CourseApi on the stand-in server) and fetched by the
 * download service's threads into the download root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the course platform on its own, without the app's recording-download setup
public class CourseDownloadTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** The app's course data settings, as BeikaoPlatformHelper gives them. */
    static ApiConfig apiConfig() {
        // Gives an empty base URL, a null client and an interceptor that adds nothing; only the
        // object mapper carries real settings.
        return new ApiConfig() {
            @Override
            public String getBaseUrl() {
                return "";
            }

            @Override
            public Client getClient() {
                return null;
            }

            @Override
            public RequestInterceptor getRequestInterceptor() {
                return new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                    }
                };
            }

            @Override
            public ObjectMapper getObjectMapper() {
                // Jackson's naming strategy maps camelCase properties to snake_case JSON keys, for
                // example courseId to course_id.
                ObjectMapper mapper = JsonMapperFactory.create();
                mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
                return mapper;
            }
        };
    }

    /**
     * A fresh download manager for this test's application (it is a process singleton), the host
     * answering its service binding with the service's own binder, on a device with a mounted card.
     */
    static void initDownloads() throws Exception {
        // Clears the private static instance field by reflection, so the next DownloadManager use
        // creates a new manager for the current test's application.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The card is reported as mounted, with block counts registered for its directory, so code
        // that checks external storage finds it present and not empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Robolectric creates the service in process, and its binder is registered as the answer
        // to bindService for DownloadService, so binding gets this instance without a real service
        // start.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
    }

    /** Starts the course study module and its downloads as the app's start does. */
    static void initCourseStudy() throws Exception {
        // The download manager must be reset before CourseStudyInitializer runs, or the module
        // would attach to a manager left by an earlier test.
        initDownloads();
        Application app = RuntimeEnvironment.getApplication();
        CourseStudyInitializer.initialize(app, apiConfig());
        CourseStudyInitializer.initDownloads(app);
        // Runs whatever the two initializers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 200 rounds of 100 ms, about 20 s. Each round idles the main looper, then looks the
     * task up by type and id, and stops once it has completed or failed. After a timeout it
     * returns whatever the last lookup found, which may be null or a task still running, and the
     * callers assert on it.
     */
    static DownloadTask awaitFinished(ResourceType type, String id) throws InterruptedException {
        DownloadTask task = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            task = CourseDownloadHelper.findTask(type, id);
            if (task != null && (task.isCompleted() || task.isError())) {
                break;
            }
            Thread.sleep(100);
        }
        return task;
    }

    @Test
    public void documentPagesAndVideoWithSubtitleAreDownloaded() throws Exception {
        initCourseStudy();
        PlatformCourseInfo course = new PlatformCourseInfo();
        course.setCourseId("3");
        course.setTitle("会计基础");
        PlatformResource resource = new PlatformResource();
        resource.setResourceId("7");
        resource.setTitle("第一章 讲义");
        resource.setType(ResourceType.DOCUMENT);

        // The extra data is set before enqueue; ResourceListRowTest gives its task the same "42_3"
        // value.
        CourseDownloadHelper.setExtraData("42_3");
        CourseDownloadHelper.enqueue(course, resource, null);

        DownloadTask task = awaitFinished(ResourceType.DOCUMENT, "7");
        assertNotNull(task);
        // The message carries the status and error, so a failed download is reported with its
        // cause.
        assertTrue("task status " + task.getStatus() + " " + task.getError(), task.isCompleted());
        List<DownloadResource> files = task.getResources();
        // A single-page document yields two resources: the page picture first, then the entry
        // tagged "document".
        assertEquals(2, files.size());
        assertTrue(files.get(0).getUri().endsWith("/files/docs/7/image/1.jpg"));
        // the page's placeholder picture
        assertEquals("\u0089PNG", new String(Files.readAllBytes(new File(files.get(0).getLocalPath()).toPath()),
                StandardCharsets.ISO_8859_1).substring(0, 4));
        assertEquals("document", files.get(1).getExtraData());

        PlatformResource video = new PlatformResource();
        video.setResourceId("21");
        video.setTitle("第一节 导学");
        video.setType(ResourceType.VIDEO);
        // The same course and extra data are reused, so the video task sits beside the document
        // task.
        CourseDownloadHelper.enqueue(course, video, null);

        DownloadTask videoTask = awaitFinished(ResourceType.VIDEO, "21");
        assertTrue("task status " + videoTask.getStatus() + " " + videoTask.getError(), videoTask.isCompleted());
        List<DownloadResource> videoFiles = videoTask.getResources();
        // The video gives two resources: the video file, whose text is checked, then a subtitle
        // titled by its language.
        assertEquals(2, videoFiles.size());
        assertEquals("video", videoFiles.get(0).getExtraData());
        assertEquals("stand-in video data", new String(Files.readAllBytes(new File(videoFiles.get(0).getLocalPath()).toPath()),
                StandardCharsets.UTF_8));
        assertEquals("subtitle", videoFiles.get(1).getExtraData());
        assertEquals("中文", videoFiles.get(1).getTitle());
    }
}
