/*
 * Drives the Q&A screens under Robolectric against one server started for the whole class, and the
 * cases read and edit that server's stored collections directly. Before each case the account SDK
 * is set up and a login is awaited until its callback reports a CurrentUser. After each case the
 * user is forced out and the manager is released. Asynchronous work is settled by waitFor, which
 * keeps draining the main looper and sleeping until a condition holds. The cases cover the list
 * screen, asking a question with an uploaded picture, input checks, the detail page's image bridge
 * and saving a photo from the browser.
 */
package com.nd.android.bk.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.bk.qa.view.create.CreateQuestionActivity;
import com.nd.android.bk.qa.view.detail.QuestionDetailActivity;
import com.nd.android.bk.qa.view.list.QuestionListActivity;
import com.nd.android.bk.qa.view.photo.PhotoBrowserActivity;
import com.nd.android.bk.qa.view.richedit.RichTextEditor;
import com.nd.android.bk.qa.view.weidget.ImageClickBridge;
import com.nd.android.bk.qa.view.weidget.QuestionRichWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.frame.AppDelegate;

import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaTest {

    /**
     * Shared by every case and never stopped here, so rows a case adds stay visible to later cases
     * unless that case removes them, as the paging case does in its finally block.
     */
    static StandInServer server;

    /**
     * Runs once before any case, so every case talks to the same server and sees the same seeded
     * data.
     */
    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /** The Q&A service is the signed-in user's: sign in with the account service first. */
    @Before
    public void signIn() throws Exception {
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        // The account manager is initialised and pointed at the product environment before
        // accountSdkReady is called and before the login below runs.
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        // Holds whichever callback fires: a CurrentUser on success, the string "canceled", or the
        // AccountException. Null means no callback has come yet, which is what waitFor polls for.
        AtomicReference<Object> result = new AtomicReference<>();
        UCManager.getInstance().login("zhangsan", "secret123", new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { result.set(currentUser); }
            @Override public void onCanceled() { result.set("canceled"); }
            @Override public void onFailed(AccountException e) { result.set(e); }
        });
        // If no callback arrives within waitFor's limit, result stays null and the assertion below
        // fails with the message "null".
        waitFor(() -> result.get() != null);
        // String.valueOf puts the exception or "canceled" into the failure message when the login
        // did not succeed.
        assertTrue(String.valueOf(result.get()), result.get() instanceof CurrentUser);
    }

    @After
    public void signOut() {
        // Runs after every case and pairs with signIn, so each case logs in on its own.
        UCManager.getInstance().logoutForce();
        UCManager.releaseInstance();
    }

    /**
     * Polls up to 1500 times. Each round idles the main looper to run posted callbacks, then
     * sleeps 20 ms so background threads can move on, which gives about 30 seconds at most. On
     * timeout it returns without failing, so callers assert the condition again afterwards. The
     * final idle delivers anything posted during the last sleep.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Explicit intent on the Robolectric application; each case adds its own extras.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** A course's question list shows its questions from the server and the answered count. */
    @Test
    public void courseQuestionListShowsTheCoursesQuestionsAndCounts() {
        // Course 32 with statistics turned on. The expected counts text is built from the same
        // string resource with arguments 1 and 2, so the check does not depend on the resource's
        // wording.
        Activity activity = Robolectric.buildActivity(QuestionListActivity.class,
                intent(QuestionListActivity.class).putExtra("COURSE_ID", 32).putExtra("NEED_SHOW_STATISTICS", true))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_question_list);
        TextView counts = activity.findViewById(R.id.tv_question_count_statistics);
        // Waits for both the list load and the statistics text, since they can arrive separately.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && counts.getText().length() > 0);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.bk_question_statistics, 1, 2), counts.getText().toString());
        // Measuring and laying the list out explicitly makes sure its child views exist before
        // getChildAt(0) reads the first row's title.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_question_title);
        assertEquals("Is the mock exam timed?", firstTitle.getText().toString());
    }

    /** A course with no questions shows the empty view; once one is asked, a refresh lists it instead. */
    @Test
    public void refreshedListHidesTheEmptyViewOnceAQuestionArrives() throws Exception {
        // Course 33 starts with no questions, so the empty container turns visible once loading
        // finishes.
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(QuestionListActivity.class,
                intent(QuestionListActivity.class).putExtra("COURSE_ID", 33)).setup().get();
        View empty = activity.findViewById(R.id.vg_empty_container);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Adds a question straight to the server's stored list and never removes it, so later
        // cases see course 33 with one question.
        server.stored("qa_questions").add(new JSONObject().put("id", 700).put("course_id", 33).put("user_id", 10003)
                .put("title", "Where is the exam held?").put("content", "<p>?</p>"));
        ((com.nd.android.bk.qa.view.list.QuestionListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_container)).onRefresh();
        // After onRefresh reloads from the server, the list must hold the new question, the empty
        // view must be gone and the course header must show.
        RecyclerView list = activity.findViewById(R.id.rl_question_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_course_question_list_header).getVisibility());
    }

    /** My questions: a next page that failed to load is asked for again by the next scroll, not skipped. */
    @Test
    public void myQuestionsPageThatFailedLoadsOnTheNextScroll() throws Exception {
        // IS_MY_QUESTION is set and no course is given. The expected total below counts the stored
        // questions whose user_id is 10001, so the list should show exactly that user's questions.
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(QuestionListActivity.class,
                intent(QuestionListActivity.class).putExtra("IS_MY_QUESTION", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_question_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0); // the server's questions are seeded
        // all is the server's live list, so adding to it changes what the server returns. added
        // keeps this case's rows so the finally block can take them out again.
        List<JSONObject> all = server.stored("qa_questions"), added = new java.util.ArrayList<>();
        // With 20 items expected after the refresh, these 21 extra rows push at least the last one
        // past the first page.
        for (int i = 0; i < 21; i++) {
            added.add(new JSONObject().put("id", 900 + i).put("course_id", 90).put("user_id", 10001).put("title", "Q" + i));
        }
        added.get(20).put("like_count", "many"); // on page 2: that page fails to load
        all.addAll(added);
        // The try/finally takes the 21 rows out of the server's list even if an assertion fails,
        // so other cases' counts stay as seeded.
        try {
            ((com.nd.android.bk.qa.view.list.QuestionListFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fl_fragment_container)).onRefresh();
            // Only the first page is shown right after the refresh.
            waitFor(() -> list.getAdapter().getItemCount() == 20);
            // Counted up front and including the seeded rows: the full list must end up with every
            // stored question of user 10001.
            int mine = (int) all.stream().filter(q -> q.optLong("user_id") == 10001).count();
            // Layout is needed before scrolling; without it the list has no height to scroll and
            // never reaches its end.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollBy(0, 100000); // to the end: page 2 fails
            // The toast marks that the failed page load was handled, so the case can go on.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Row 20's like_count is a number again, so a repeated request for page 2 can succeed.
            added.get(20).put("like_count", 0);
            // Scrolling up and then back down raises a new end-of-list event. Reaching the full
            // count proves page 2 was requested again rather than skipped.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000); // to the end again
            waitFor(() -> list.getAdapter().getItemCount() == mine);
            assertEquals(mine, list.getAdapter().getItemCount());
        } finally {
            // JSONObject does not override equals, so removeAll matches by identity and removes
            // exactly these added objects.
            all.removeAll(added);
        }
    }

    /** Re-created (a rotation), the list screen keeps the one list the fragment manager restored. */
    @Test
    public void recreatedListScreenHoldsOneList() {
        // recreate() destroys the set-up activity and builds it again from saved state. A screen
        // that added its list fragment again on re-creation would show a count of 2 below.
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(QuestionListActivity.class,
                intent(QuestionListActivity.class).putExtra("COURSE_ID", 32)).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.nd.android.bk.qa.view.list.QuestionListFragment).count());
    }

    /** Asking: the title search shows similar questions; a valid question is posted and listed. */
    @Test
    public void askingSearchesSimilarTitlesThenPostsTheQuestion() throws Exception {
        // The course 31 and catalog 7 given here are read back from the posted question at the
        // end.
        Activity activity = Robolectric.buildActivity(CreateQuestionActivity.class,
                intent(CreateQuestionActivity.class).putExtra("COURSE_ID", 31).putExtra("CATALOG_ID", 7))
                .setup().get();
        EditText title = activity.findViewById(R.id.et_question_title);
        // The word "chapter" is expected to match one stored question. The result panel turning
        // visible marks that the search has finished.
        title.setText("chapter");
        View results = activity.findViewById(R.id.rl_search_result);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        RecyclerView found = activity.findViewById(R.id.rv_search_result);
        assertEquals(1, found.getAdapter().getItemCount());

        // The real title replaces the search word. The content goes into the editor's first child,
        // its starting text field.
        title.setText("Is VAT in chapter 7?");
        RichTextEditor content = activity.findViewById(R.id.et_question_content);
        ((EditText) content.getChildAt(0)).setText("I mean the 2024 edition.");
        // a picture from the gallery: uploaded, shown in the editor, a text field after it
        File picked = new File(Environment.getExternalStorageDirectory(), "q.png");
        // A 40x20 PNG is written to external storage; the gallery result below points to this
        // file.
        Bitmap blue = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both permissions are granted up front so the photo flow does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The add-image click shows a fragment. Idling lets it attach before the case looks up its
        // select-photo view through the first fragment's child manager.
        activity.findViewById(R.id.iv_add_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_select_photo).performClick();
        // Answers the activity's pending request with RESULT_OK and a file URI, the way a gallery
        // returns its choice.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Three children once the image is in: the first text field, the picture, and a new text
        // field after it.
        waitFor(() -> content.getChildCount() == 3);
        // No toast means the upload reported no error.
        assertNull(ShadowToast.getTextOfLatestToast());
        ImageView picture = (ImageView) content.getChildAt(1);
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertTrue(content.getChildAt(2) instanceof EditText);
        // The last stored file is this upload. Its path appended to the server URL and
        // /v0.1/static gives the URL that the editor's image item must hold.
        List<JSONObject> uploaded = server.stored("cs_files");
        String url = server.url() + "/v0.1/static" + uploaded.get(uploaded.size() - 1).getString("path");
        assertEquals(url, content.getEditData().get(1).content);
        // Counted before publishing, so the check below demands exactly one new question.
        int before = server.stored("qa_questions").size();
        activity.findViewById(R.id.tv_publish).performClick();
        // The screen finishing is the sign that the post went through.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        List<JSONObject> all = server.stored("qa_questions");
        assertEquals(before + 1, all.size());
        // The test reads the posted question at index 0, so it expects the server to put new
        // questions first.
        JSONObject posted = all.get(0);
        assertEquals("Is VAT in chapter 7?", posted.getString("title"));
        // The posted content is one paragraph: the text, a line break, an image tag with the
        // uploaded URL, then another break.
        assertEquals("<p>I mean the 2024 edition.<br><img style='vertical-align:middle' src=\"" + url + "\"><br></p>",
                posted.getString("content"));
        assertEquals(31, posted.getInt("course_id"));
        assertEquals(7, posted.getInt("catalog_id"));
    }

    /** Titles shorter than 5 or content longer than 300 characters are refused without posting. */
    @Test
    public void tooShortTitleAndTooLongContentAreRefused() {
        Activity activity = Robolectric.buildActivity(CreateQuestionActivity.class,
                intent(CreateQuestionActivity.class).putExtra("COURSE_ID", 31)).setup().get();
        int before = server.stored("qa_questions").size();
        EditText title = activity.findViewById(R.id.et_question_title);
        // The padded "Why" is 7 characters long but 3 after trimming. The refusal therefore shows
        // that the 5-character check counts the trimmed title.
        title.setText("  Why  ");
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals(activity.getString(R.string.title_not_less_5), ShadowToast.getTextOfLatestToast());

        title.setText("Long question here");
        // This title passes. The content set next is 301 copies of 'x', one past the 300 limit.
        RichTextEditor content = activity.findViewById(R.id.et_question_content);
        ((EditText) content.getChildAt(0)).setText(new String(new char[301]).replace('\0', 'x'));
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals(activity.getString(R.string.content_unable_outside_300), ShadowToast.getTextOfLatestToast());
        // Neither refusal finishes the screen or adds a stored question.
        assertFalse(activity.isFinishing());
        assertEquals(before, server.stored("qa_questions").size());
    }

    /** A question's page shows its HTML; tapping one of its images opens the photo browser. */
    @Test
    public void questionPageShowsHtmlAndOpensTappedImages() {
        Activity activity = Robolectric.buildActivity(QuestionDetailActivity.class,
                intent(QuestionDetailActivity.class).putExtra("QUESTION_ID", 502)).setup().get();
        TextView title = activity.findViewById(R.id.tv_question_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Which chapter covers tax law?", title.getText().toString());

        QuestionRichWebView content = activity.findViewById(R.id.wv_question_content);
        // The page's HTML goes through loadDataWithBaseURL. The shadow keeps the last data, so the
        // case can check the injected image-width style.
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("max-width:100% !important"));
        // The object registered under the JavaScript name imagelistener. Calling openImage
        // directly replays what a tap in the page sends.
        ImageClickBridge bridge = (ImageClickBridge) shadowOf(content).getJavascriptInterface("imagelistener");
        bridge.openImage("http://img.example/q502.png");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://img.example/q502.png", opened.getStringArrayExtra("imageUrls")[0]);
        // Question 502 has no answers, so the no-answer text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_answer).getVisibility());
    }

    /** Saving a photo from the browser writes it to the camera folder and asks for a media scan. */
    @Test
    public void longPressSavesThePhotoToTheCameraFolder() throws Exception {
        // Mounted storage and an existing photo directory are set up before the save, because the
        // save writes into that directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(com.nd.android.bk.qa.view.photo2.PhotoSaver.getPhotoDirectory()).mkdirs();
        // Two 8x8 PNGs in the cache directory; their absolute paths serve as the image URLs.
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "q" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls[i] = png.getAbsolutePath();
        }
        // curImageUrl is the second path, so the pager opens at index 1 and the counter reads
        // "2/2".
        PhotoBrowserActivity activity = Robolectric.buildActivity(PhotoBrowserActivity.class,
                intent(PhotoBrowserActivity.class).putExtra("imageUrls", urls).putExtra("curImageUrl", urls[1]))
                .setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_photos);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_photo_index)).getText().toString());

        // Keeps the pager's last child. The case takes it as the shown photo and waits until its
        // drawable has loaded.
        ImageView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            photo = (ImageView) pager.getChildAt(i);
        }
        assertNotNull(photo);
        ImageView shown = photo;
        waitFor(() -> shown.getDrawable() != null);
        // The long click brings up the save dialog. Idling and executing pending transactions make
        // the dialog fragment findable by its tag.
        photo.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        View save = activity.getSupportFragmentManager().findFragmentByTag("PhotoSaveFragmentDialog").getView()
                .findViewById(R.id.tv_save_photo);
        save.performClick();
        File dir = new File(com.nd.android.bk.qa.view.photo2.PhotoSaver.getPhotoDirectory());
        // Waits for both the file and the scan broadcast, since each can finish at a different
        // time.
        waitFor(() -> dir.list() != null && dir.list().length == 1
                && !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        // The failure message carries the latest toast and the directory, to explain a missing
        // file.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()) + " " + dir, 1, dir.list().length);
        assertTrue(dir.list()[0].endsWith(".jpg"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // After saving, the dialog is dismissed, so no fragment with that tag remains.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PhotoSaveFragmentDialog"));
    }
}
