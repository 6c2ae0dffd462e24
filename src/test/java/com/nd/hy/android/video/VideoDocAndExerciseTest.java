/*
 * Drives a course player built from video_doc_and_exercise.xml through Robolectric loopers and a
 * shadow MediaPlayer. It checks that image pages follow the playing time, and that a due question
 * pauses playback until a quiz-result broadcast answers it. The player's cache key ties everything
 * together: ExerciseSession, DocVideoController and GestureListenerRegistry are looked up with it,
 * so the question list, the page document and the simulated buffer events all reach this one
 * player. The test sets the question source before start, lets one main-loop turn pass for the
 * plugins, and only then hands over the document and the content source. The second test checks
 * that stop cuts the quiz-result receiver off.
 */
package com.nd.hy.android.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.video.activity.ActivityPlayerHost;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDocPage;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.QuestionListHost;
import com.nd.hy.android.video.exercise.VideoQuestionReceiver;
import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course player configuration (video_doc_and_exercise.xml): the video's document pages follow
 * the playing time; an unanswered in-video question due before the position stops playback until
 * its answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDocAndExerciseTest {

    /**
     * Runs the main looper 20 times with a 20 ms sleep between runs, about 400 ms in all, so
     * results that background threads post back to the main thread get handled; a single idle()
     * would miss work posted after it returns.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Builds a three-page image document whose pages start at 0, 10 and 20 s, from (i - 1) * 10
     * for i = 1..3, so a position of 12 s lies in page 2's span.
     */
    private static Document slides() {
        Document doc = new Document("Slides");
        doc.setDocType(Document.Type.IMAGE);
        doc.setDocUri("/sdcard/slides/");
        for (int i = 1; i <= 3; i++) {
            VideoDocPage page = new VideoDocPage();
            page.setNumber(i);
            page.setPageUrl(i + ".png");
            page.setDuration((i - 1) * 10);
            doc.addPage(page);
        }
        return doc;
    }

    @Test
    public void slidesFollowTheVideoAndQuestionStopsIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7e000003);
        activity.setContentView(container);
        File file = File.createTempFile("lesson", ".mp4");
        new FileOutputStream(file).close();
        // Registers a 60000 ms length for this temp file's data source, so the shadow MediaPlayer
        // can prepare the empty file as a video; the Uri is built from the same absolute path the
        // Video gets below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        final Video video = new Video();
        video.setVideoUrl(file.getAbsolutePath());
        // The resume point is in milliseconds: 12000 ms is 12 s, past page 2's start at 10 s and
        // before the question at 30 s, so the question is not yet due when playback starts.
        video.setLastPosition(12000);

        PlayerListener player = new PlayerListener.Builder()
                .setVideoHost(new ActivityPlayerHost(activity))
                .setContainerId(container.getId())
                .setConfig(new VideoConfig.Builder().setConfigFile("video_doc_and_exercise.xml").build())
                .build();
        // This key links the player to the per-key exercise session, document controller and
        // gesture registry used below.
        final String key = player.getCacheKey();
        final VideoQuestion question = new VideoQuestion();
        question.setQuestionInTime(30);
        // The host answers setListener at once with a one-question list, so the session knows the
        // question at 30 s as soon as the player registers its listener.
        ExerciseSession.getOrCreate(key).setListener(new QuestionListHost() {
            @Override
            public void setListener(QuestionListListener listener) {
                QuestionList list = new QuestionList();
                list.addQuestion(question);
                listener.onQuestionListChanged(list);
            }
        });
        player.start();
        shadowOf(Looper.getMainLooper()).idle(); // the plugins load on the next main-loop turn
        // The reader delegate delivers the finished slides document synchronously, as soon as the
        // controller registers its listener.
        DocVideoController.getInstance(key).open2(new ReaderDelegate() {
            @Override
            public void setDocEventListener(DocLoadingListener listener) {
                listener.onDocLoadingComplete(slides());
            }
        });
        player.setContentLoader(new VideoContentSource() {
            @Override
            public void requestContent(ContentLoadingListener callback) {
                callback.onContentLoadingComplete(Arrays.asList(video));
            }
        });
        Loopers.idleUntil(() -> player.getVideoState() == VideoState.Playing); // the video check runs on io
        idle();
        assertEquals(VideoState.Playing, player.getVideoState());
        assertEquals(3, DocVideoController.getInstance(key).getPlaybackPosition());

        // 12 s into the video: the second slide (from 10 s) is shown.
        GestureListenerRegistry.get(key).onBufferEnd();
        idle();
        // The controller's getDuration value is expected to be 2: 12 s falls in page 2's span from
        // 10 s to 20 s, and the page button shows that page over the three pages as 2 / 3.
        assertEquals(2, DocVideoController.getInstance(key).getDuration());
        Button pageButton = (Button) container.findViewById(R.id.btn_page);
        assertEquals("2 / 3", pageButton.getText().toString());

        // Seeking past the question's time (30 s) stops the video on the question.
        player.seekTo(35000);
        Loopers.idleUntil(() -> player.getVideoState() == VideoState.Pause); // the stop may come after several loop turns (seen under load)
        assertEquals(VideoState.Pause, player.getVideoState());
        // The start-exercise button is the prompt put into the container; it must exist and be
        // visible while the video waits.
        View answer = container.findViewById(R.id.btn_start_exercise);
        assertNotNull("the question prompt is shown", answer);
        assertEquals(View.VISIBLE, answer.getVisibility());

        // The answer comes back as a local broadcast; the answered question lets the video go on.
        answer.performClick();
        // The result goes through LocalBroadcastManager as ACTION_VIDEO_QUIZ_RESULT with
        // quizHasDone true; the pending question is then expected to be marked answered and
        // playback to resume.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("ACTION_VIDEO_QUIZ_RESULT").putExtra("quizHasDone", true));
        idle();
        assertTrue(question.isIsAnswered());
        assertEquals(VideoState.Playing, player.getVideoState());
    }

    @Test
    public void stoppedPlayerNoLongerHearsQuizResults() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7e000003);
        activity.setContentView(container);
        PlayerListener player = new PlayerListener.Builder()
                .setVideoHost(new ActivityPlayerHost(activity))
                .setContainerId(container.getId())
                .setConfig(new VideoConfig.Builder().setConfigFile("video_doc_and_exercise.xml").build())
                .build();
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is fetched while the player still runs, so the test holds the very object
        // that stop() is expected to unregister.
        VideoQuestionReceiver receiver = ExerciseSession.getOrCreate(player.getCacheKey()).getReceiver();
        player.stop();

        VideoQuestion question = new VideoQuestion();
        // The receiver gets a fresh question only after stop, so only a delivered broadcast could
        // mark it answered; the assert below expects it to stay unanswered.
        receiver.setQuestion(question);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("ACTION_VIDEO_QUIZ_RESULT").putExtra("quizHasDone", true));
        idle();
        assertFalse("the stopped player's receiver is unregistered", question.isIsAnswered());
    }
}
