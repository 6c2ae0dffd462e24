/*
 * Runs the live and recorded classes under Robolectric against StandInServer, each test signed in
 * by signIn and signed out by signOut. Results arrive from background threads, so waitFor polls a
 * condition while idling the main looper. Entry tests call LiveEnterHelper with a bare
 * FragmentActivity as host. They wait for its listener and read the Intent the host started. The
 * player tests build the started activity from that Intent and drive it by visible text through
 * Walk. enterRecordedClass supplies that Intent for both recorded-class tests. The last test
 * checks that one GenseeRecordRepositoryHandler, shared by two threads, ends both builds.
 */
package com.nd.android.lesson.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSVideoView;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.download.GenseeRecordRepositoryHandler;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.view.activity.LiveVideoActivity;
import com.nd.android.lesson.view.activity.RecordVideoActivity;
import com.nd.android.lesson.view.widget.CustomGsDocView;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.frame.AppDelegate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The live and recorded class: the live schedule list, entering a live class into the live
 * room and chatting there, and playing a recorded class, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /**
     * Polls up to 1500 rounds of idle plus a 20 ms sleep, about 30 seconds, and returns without
     * failing on timeout, so every caller asserts the outcome itself.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        // One last idle runs work posted by the final check, even when the condition held on the
        // first try.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() throws Exception {
        StandInServer.start();
        // The AppDelegate is created before UCManager is initialised and set to the product
        // environment, and accountSdkReady follows; login comes only after all of them.
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        // Holds the CurrentUser, "canceled" or the AccountException, so the assertion message
        // shows which callback ran.
        AtomicReference<Object> result = new AtomicReference<>();
        UCManager.getInstance().login("zhangsan", "secret123", new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { result.set(currentUser); }
            @Override public void onCanceled() { result.set("canceled"); }
            @Override public void onFailed(AccountException e) { result.set(e); }
        });
        waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof CurrentUser);
    }

    @After
    public void signOut() {
        UCManager.getInstance().logoutForce();
        // Releasing the instance makes the next signIn initialise a fresh UCManager.
        UCManager.releaseInstance();
    }

    /** The schedule list loads from the server; tapping the lesson that is on opens its live room. */
    @Test
    public void liveListLoadsAndOpensTheLessonOnNow() {
        LiveListActvity activity = Robolectric.buildActivity(LiveListActvity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_live);
        // The adapter is set and filled asynchronously; at least five rows means the schedule list
        // has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 5);
        LiveListAdapter adapter = (LiveListAdapter) list.getAdapter();
        // Stays -1 unless a schedule with live id 9003 is found; the assertion needs a row above
        // 0, so a match at row 0 fails as well.
        int liveRow = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object value = adapter.getItem(i).getValue();
            // Adapter rows hold values of several kinds, and only LiveCourseSchedules carry a live
            // id.
            if (value instanceof LiveCourseSchedules && ((LiveCourseSchedules) value).getLiveId() == 9003) {
                liveRow = i;
            }
        }
        assertTrue("the lesson on now is listed", liveRow > 0);

        // Lays the window out at 1080 by 4000 so the list binds rows down to liveRow; a row not
        // laid out has no view holder to click.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(liveRow);
        assertEquals("Live 1: VAT", ((TextView) row.itemView.findViewById(R.id.tv_chapter_name)).getText().toString());
        row.itemView.performClick();

        // Peeking leaves the Intent in place for the getNextStartedActivity call below to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a live room is opened", started);
        assertEquals(LiveVideoActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Entering a course's live class joins its live room; a chat message written there is shown. */
    @Test
    public void enteredLiveClassJoinsTheRoomAndShowsChat() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Course 303 opens its live room directly; onFinish means the helper has started the
        // room's activity.
        LiveEnterHelper.openLiveRoomDefault(host, 303, new LiveEnterHelper.LiveEnterListener() {
            @Override public void onFinish() { outcome.set("finished"); }
            @Override public void onError(String info) { outcome.set("error " + info); }
        });
        waitFor(() -> outcome.get() != null);
        assertEquals("finished", outcome.get());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), started.getComponent().getClassName());

        LiveVideoActivity live = Robolectric.buildActivity(LiveVideoActivity.class, started).setup().get();
        ChatEditText input = live.findViewById(R.id.et_chat_text);
        View shadowView = live.findViewById(R.id.view_shadow);
        // once the room is joined, tapping the chat input opens it
        waitFor(() -> {
            input.performClick();
            return shadowView.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, shadowView.getVisibility());

        // the user types into the focused input
        input.requestFocus();
        // The shadow activity's current focus is set too, so getCurrentFocus() returns the input.
        shadowOf(live).setCurrentFocus(input);
        input.setText("Is VAT due monthly?");
        live.findViewById(R.id.tv_send).performClick();
        ListView chat = live.findViewById(R.id.lv_chat);
        // The chat already shows one row, so the sent message is the second, at index 1; the input
        // is expected empty after sending.
        waitFor(() -> chat.getAdapter().getCount() == 2);
        assertEquals(2, chat.getAdapter().getCount());
        View row = chat.getAdapter().getView(1, null, chat);
        assertEquals("Is VAT due monthly?",
                ((TextView) row.findViewById(R.id.tv_chat_content)).getText().toString());
        assertEquals("", input.getText().toString());
        // 全屏 turns the screen sideways
        Walk.touch(live, "全屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
    }

    /** A recorded class entered from the course plays: the recording's length is shown and its clock runs. */
    @Test
    public void recordedClassPlaysTheLessonRecording() {
        Intent started = enterRecordedClass();
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());

        // The controller is kept for the configuration change near the end of the test.
        ActivityController<RecordVideoActivity> screen = Robolectric.buildActivity(RecordVideoActivity.class, started).setup();
        RecordVideoActivity record = screen.get();
        SeekBar bar = record.findViewById(R.id.seekbarpalyviedo);
        // the player's thread reports the length, then starts the clock on the main looper
        waitFor(() -> bar.getMax() == 30 * 60 * 1000
                && org.robolectric.util.ReflectionHelpers.<Boolean>getField(org.robolectric.util.ReflectionHelpers.getField(record, "player"), "playing"));
        TextView time = record.findViewById(R.id.tv_play_time);
        assertEquals("00:00:00/00:30:00", time.getText().toString());

        // Advancing the main looper three seconds runs the clock's posted ticks: progress reaches
        // at least 2000 ms and the label reads 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the clock runs", bar.getProgress() >= 2000);
        assertEquals("00:00:03/00:30:00", time.getText().toString());

        // 老师视频 shows the teacher's video in the small window, which a finger swaps with the document
        Walk.touch(record, "老师视频");
        View small = record.findViewById(R.id.rl_view_small);
        assertTrue(small.isShown());
        ViewGroup smallVideo = record.findViewById(R.id.rl_controller_small);
        assertTrue(smallVideo.getChildAt(0) instanceof GSVideoView);
        // A finger on the small window swaps its child from the teacher's GSVideoView to the
        // document view.
        Walk.finger(small);
        assertTrue(smallVideo.getChildAt(0) instanceof CustomGsDocView);
        // 目录 opens the recording's catalog; 全屏 turns the screen sideways
        Walk.touch(record, "目录");
        assertNotNull(record.getSupportFragmentManager().findFragmentByTag("ResourceMenuDialogFragment"));
        Walk.touch(record, "全屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, record.getRequestedOrientation());

        // turned sideways it offers 学习完成, which marks the recording studied (a hot course's offers no 下一节)
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Walk.touch(record, "学习完成");
        List<JSONObject> posted = StandInServer.start().stored("progresses");
        // Waits for the newest stored progress to be finished, then checks it names the recording;
        // afterwards 学习完成 must no longer be shown.
        waitFor(() -> !posted.isEmpty() && posted.get(posted.size() - 1).optInt("is_finished") == 1);
        assertEquals("Replay: income tax", posted.get(posted.size() - 1).optString("resource_name"));
        assertTrue(!Screens.visibleTexts(record).contains("学习完成"));
    }

    /** The recording's document pages, as its player reports them, fill the 文档 catalog, a page title without "-" too. */
    @Test
    public void recordedClassListsItsDocumentPages() {
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, enterRecordedClass()).setup().get();
        waitFor(() -> record.findViewById(R.id.lv_doc_chapter) != null);

        // Builds one document with one page titled 导学 at 60000, setting the fields by reflection,
        // and hands it to onDocInfo as the player would report it.
        DocInfo doc = new DocInfo();
        PageInfo page = new PageInfo();
        ReflectionHelpers.setField(page, "title", "导学");
        ReflectionHelpers.setField(page, "timeStamp", 60000);
        doc.getPages().add(page);
        record.onDocInfo(List.of(doc));
        // The catalog is filled on the main looper, so it is idled before reading the list.
        shadowOf(Looper.getMainLooper()).idle();

        ListView pages = record.findViewById(R.id.lv_doc_chapter);
        assertEquals(1, pages.getAdapter().getCount());
        View row = pages.getAdapter().getView(0, null, pages);
        // Rows are numbered from 1, so the single page reads "1. 导学".
        assertEquals("1. 导学", ((TextView) row.findViewById(R.id.tv_chapter_name)).getText().toString());
    }

    /** Enters course 303's recorded class 9004 as its course's screen does: the screen that this starts. */
    private static Intent enterRecordedClass() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Course 303 with recorded class 9004; onFinish means the helper has started the
        // recording's screen.
        LiveEnterHelper.buyAndEnterLiveRoom(host, 303, 9004, new LiveEnterHelper.LiveEnterListener() {
            @Override public void onFinish() { outcome.set("finished"); }
            @Override public void onError(String info) { outcome.set("error " + info); }
        });
        waitFor(() -> outcome.get() != null);
        assertEquals("finished", outcome.get());
        // Takes the Intent off the host's started list for the caller to build the screen from.
        return shadowOf(host).getNextStartedActivity();
    }

    /** A live class of a course the user may not enter (not open) leads to the course detail to enrol. */
    @Test
    public void liveClassOfAClosedCourseGoesToTheCourseDetail() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Course 305 cannot be entered, so onFinish here comes with the course detail screen
        // started instead of a room.
        LiveEnterHelper.openLiveRoom(host, 305, 9001, new LiveEnterHelper.LiveEnterListener() {
            @Override public void onFinish() { outcome.set("finished"); }
            @Override public void onError(String info) { outcome.set("error " + info); }
        });
        waitFor(() -> outcome.get() != null);
        assertEquals("finished", outcome.get());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseDetailActivityV2.class.getName(), started.getComponent().getClassName());
    }

    /** Two recordings put in for download at once, by the one recording handler: neither is left waiting. */
    @Test
    public void twoRecordingsExpandedAtOnceBothEnd() throws Exception {
        // One handler is shared by both threads, and each thread builds its own repository for id
        // 9003 marked as a recording.
        GenseeRecordRepositoryHandler handler = new GenseeRecordRepositoryHandler();
        Thread[] runs = new Thread[2];
        for (int i = 0; i < runs.length; i++) {
            ResourceRepository repository = new ResourceRepository("9003", "{\"gensee_record\":true}");
            runs[i] = new Thread(() -> {
                try {
                    handler.buildResource(repository, 0);
                } catch (DownloadException expected) {
                    // the stand-in SDK serves no downloads
                }
            });
            // Daemon threads cannot keep the test JVM alive if a build never returns.
            runs[i].setDaemon(true);
            runs[i].start();
        }
        for (Thread run : runs) {
            // Each thread gets up to five seconds; one still alive after that is left waiting, and
            // the test fails.
            run.join(5000);
            assertFalse(run.isAlive());
        }
    }
}
