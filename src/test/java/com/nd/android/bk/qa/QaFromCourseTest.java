/*
 * Exercises the course question-and-answer screens under Robolectric with native graphics, so that
 * real bitmaps can be encoded and decoded. Starting from a course's detail page, one test likes
 * another user's question and deletes one of the user's own from my questions, and the other asks
 * a question with six gallery pictures. The helpers lay screens out at a fixed 480 by 1600 size
 * and poll the looper until the wanted view or list row shows. question and uploaded read the
 * server's stored records to check what the app sent. setUp reports an active Wi-Fi connection
 * before any screen opens.
 */
package com.nd.android.bk.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.nd.android.bk.qa.view.richedit.RichTextEditor;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import server.StandInServer;

/** Q&A from a course's detail: like another's question, delete one's own from "my questions", ask with pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaFromCourseTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // A connected Wi-Fi network is made the active one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection as well, so getTypeName returns WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** The view, once the screen (laid out at phone size) shows it. */
    private static View waitFor(Activity screen, int id) {
        View root = screen.getWindow().getDecorView();
        Loopers.idleUntil(() -> {
            // Each poll forces measure and layout at exactly 480 by 1600, so that views built
            // during layout, such as list rows, come into being.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            // isShown keeps the wait going while the view exists but it or a parent is hidden.
            return screen.findViewById(id) != null && screen.findViewById(id).isShown();
        });
        return screen.findViewById(id);
    }

    /** The row of a question list that shows the title. */
    private static View row(Activity list, String title) {
        RecyclerView rows = list.findViewById(R.id.rl_question_list);
        Loopers.idleUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 1600);
            // A RecyclerView creates children only for positions that fit after layout, so rows
            // beyond the 1600-pixel height are never found.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_question_title)).getText().toString().trim().equals(title)) return true;
            }
            return false;
        });
        // A second pass returns the matched row, which the wait above has shown to exist.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_question_title)).getText().toString().trim().equals(title)) return row;
        }
        // Reached only if the rows changed after the wait succeeded.
        throw new AssertionError(title);
    }

    /**
     * A linear search of the stored questions by id. It returns null when none matches, and the
     * deletion check relies on that.
     */
    private static JSONObject question(StandInServer server, int id) {
        for (JSONObject q : server.stored("qa_questions")) {
            if (q.optInt("id") == id) return q;
        }
        return null;
    }

    /** 课堂 → 财务管理入门 → the question section's 共2个问题: the course's question list. */
    private static Activity courseQuestions() throws Exception {
        // Opens the detail page of course 304 through CourseBuyTest's helper.
        Activity detail = com.nd.android.lesson.course.CourseBuyTest.detail(304, "财务管理入门");
        waitFor(detail, R.id.recyclerView);
        RecyclerView page = detail.findViewById(R.id.recyclerView);
        // the question section is further down the detail page: scroll to it as a user does
        Loopers.idleUntil(() -> {
            // Each poll scrolls down 300 pixels and lays the page out again, until the question
            // section's title view has been bound.
            page.scrollBy(0, 300);
            waitFor(detail, R.id.recyclerView);
            return detail.findViewById(R.id.tv_question_title) != null;
        });
        // the second question has no answer: its answer line stays hidden
        assertFalse(detail.findViewById(R.id.tv_answer_2).isShown());
        ((View) detail.findViewById(R.id.tv_question_title).getParent()).findViewById(R.id.rl_total).performClick();
        // Idling runs the click, so Walk.next can pick up the started question list.
        shadowOf(Looper.getMainLooper()).idle();
        return Walk.next(detail);
    }

    @Test
    public void likeAQuestionAndDeleteOnesOwnFromMyQuestions() throws Exception {
        Activity list = courseQuestions();
        row(list, "现值和终值有什么区别？").performClick();
        Activity other = Walk.next(list);
        waitFor(other, R.id.tv_like).performClick();
        Loopers.idleUntil(() -> "4".equals(((TextView) other.findViewById(R.id.tv_like)).getText().toString()));
        // The server's stored record of question 505 agrees with the like count the screen shows.
        assertEquals(4, question(server, 505).optInt("like_count"));

        // The tag on the user's own question opens my questions.
        row(list, "第二章的复利公式怎么推导？").findViewById(R.id.tv_my_ask_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity mine = Walk.next(list);
        row(mine, "第二章的复利公式怎么推导？").performClick();
        // the header counts the user's own questions, none of them answered, as the list shows them
        TextView counts = mine.findViewById(R.id.tv_my_question_count_statistics);
        // The expected statistic uses the list's item count as the number asked and 0 as the
        // number answered.
        int asked = ((RecyclerView) mine.findViewById(R.id.rl_question_list)).getAdapter().getItemCount();
        Loopers.idleUntil(() -> counts.getText().length() > 0);
        assertEquals(mine.getString(R.string.bk_question_statistics, 0, asked), counts.getText().toString());
        Activity own = Walk.next(mine);
        waitFor(own, R.id.tv_delete).performClick();
        Loopers.idleUntil(own::isFinishing);
        // Question 506 is gone from the server while 505 remains, so only the chosen question was
        // removed.
        assertEquals(null, question(server, 506));
        assertFalse(question(server, 505) == null);
    }

    /**
     * 我要提问 → 从相册 with several pictures picked at once (content:// answers): the editor and the posted
     * question hold them all, in the order picked (a hash map's order depends on the files' paths).
     */
    @Test
    public void askWithGalleryPicturesInTheOrderPicked() throws Exception {
        Activity ask = Walk.tap(courseQuestions(), R.id.tv_add_question);
        ((EditText) ask.findViewById(R.id.et_question_title)).setText("复利公式的几张图对吗？");
        ClipData clip = null;
        for (int i = 0; i < 6; i++) {
            // Six content URIs each serve a PNG whose width, 20 through 25, identifies it. They
            // are gathered into one ClipData, as a gallery returns several picks.
            Uri picked = Uri.parse("content://media/external/images/media/" + (31 + i));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(20 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(ask.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            if (clip == null) clip = new ClipData("images", new String[] {"image/*"}, new ClipData.Item(picked));
            else clip.addItem(new ClipData.Item(picked));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the description field tells what goes in it; once tapped, the picture button shows
        RichTextEditor content = ask.findViewById(R.id.et_question_content);
        EditText description = (EditText) content.getChildAt(0);
        assertEquals(ask.getString(R.string.bk_question_content_hint), description.getHint().toString());
        description.requestFocus();
        assertTrue(ask.findViewById(R.id.iv_add_image).isShown());
        ask.findViewById(R.id.iv_add_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) ask).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()
                .get(0).getView().findViewById(R.id.tv_select_photo).performClick();
        Intent answer = new Intent();
        answer.setClipData(clip);
        // The gallery's answer is delivered by hand as RESULT_OK carrying the clip.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Thirteen edit items means six pictures, each with a text item before and after it: text
        // at 0, 2, ..., 12 and pictures at 1, 3, ..., 11.
        Loopers.idleUntil(() -> content.getEditData().size() == 13);

        // each picture is told by its width: 20, 21, ... in the order picked
        String[] urls = new String[6];
        for (int i = 0; i < 6; i++) {
            // Position 2i+1 holds picture i, and its content is the URL that its upload received.
            urls[i] = content.getEditData().get(2 * i + 1).content;
            assertEquals(20 + i, uploaded(urls[i]).getWidth());
        }
        ask.findViewById(R.id.tv_publish).performClick();
        Loopers.idleUntil(ask::isFinishing);
        // the posted question is taken off again: the other test reads the course's seeded questions
        String posted = server.stored("qa_questions").remove(0).getString("content");
        for (int i = 0, at = 0; i < 6; i++) {
            // Each URL is searched for from the previous match onward, so the content must hold
            // them in pick order; requiring a position above 0 also rules out a match at the very
            // start.
            assertTrue(posted, (at = posted.indexOf(urls[i], at)) > 0);
        }
    }

    /** The picture uploaded to the content server at the URL. */
    private Bitmap uploaded(String url) throws Exception {
        for (JSONObject file : server.stored("cs_files")) {
            // Matches the URL's tail against /v0.1/static plus each stored file's path, then
            // decodes that file's base64 bytes into a bitmap.
            if (url.endsWith("/v0.1/static" + file.getString("path"))) {
                byte[] bytes = java.util.Base64.getDecoder().decode(file.getString("bytes"));
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        throw new AssertionError(url);
    }
}
