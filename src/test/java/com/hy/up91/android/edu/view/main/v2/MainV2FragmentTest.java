/*
 * Robolectric tests of the home screen that Walk.home() opens: its six entries, the
 * refresh-question RecyclerView, the ad banners and ad dialog, and the filters on the paper and
 * note screens. Each test runs against a StandInServer started in setUp, with services and the
 * account set up through AppChain and a connected Wi-Fi network made active. tearDown forces a
 * logout so that no signed-in user carries into the next test. Static helpers tap or click a view,
 * then pump the main looper or wait on a condition, and only then read the screen or Intent that
 * follows. tapEntry and filter are public so that other test classes can reuse them.
 */
package com.hy.up91.android.edu.view.main.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.activity.MainActivity;
import com.hy.up91.android.edu.view.activity.MyCollectionActivity;
import com.hy.up91.android.edu.view.activity.MyErrowQuestionActivity;
import com.hy.up91.android.edu.view.activity.MyNoteActivity;
import com.hy.up91.android.edu.view.fragment.AdvertisementDialogFragment;
import com.hy.up91.android.edu.view.fragment.FilterMyNoteFragmentDialog;
import com.hy.up91.android.edu.view.fragment.FilterPaperFragmentDialog;
import com.hy.up91.android.edu.view.widget.ModleEntryView;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.widget.WheelView;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;
import com.up91.android.exercise.mock.MockExamActivity;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;
import com.up91.android.exercise.view.activity.MyNoteExerciseActivity;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import server.StandInServer;

/** The home page's content, reached from the launcher: entries, ad banners, the refresh question list. */
@RunWith(RobolectricTestRunner.class)
public class MainV2FragmentTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before AppChain sets up services and the account, so that setup
        // runs with the server already up.
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // Builds a NetworkInfo that reports connected and available, of type TYPE_WIFI with
        // subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Setting the private mTypeName field makes getTypeName() on this info return "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes this the active network of the shadowed ConnectivityManager, so any code that asks
        // for the active network sees a connected Wi-Fi link.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        // Clears the account that Walk.home() signed in, so every test starts signed out.
        UCManager.getInstance().logoutForce();
    }

    /** Taps the home entry of this title and returns the screen it starts. */
    public static Activity tapEntry(HomeActivty home, int title) throws Exception {
        // The container whose children are the ModleEntryView entries.
        ViewGroup entries = home.findViewById(R.id.ll_home_entries);
        // The loop below sees only the children present now, so it first waits until all six
        // entries have been added.
        Loopers.idleUntil(() -> entries.getChildCount() == 6);
        for (int i = 0; i < entries.getChildCount(); i++) {
            ModleEntryView entry = (ModleEntryView) entries.getChildAt(i);
            // Entries are matched by their shown title, resolved from the string resource, rather
            // than by position, so their order does not matter.
            if (home.getString(title).equals(entry.getEntryTitle())) {
                entry.performClick();
                // Runs the click's pending work on the main looper so the started Intent is
                // recorded before Walk.next reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return Walk.next(home);
            }
        }
        // Reached only when no entry carries that title.
        throw new AssertionError("no entry " + home.getString(title));
    }

    /**
     * Waits until the list has an adapter with at least one row, then returns the adapter's item 0
     * (the model object, not its view).
     */
    private static Object firstRow(Activity screen, int list) {
        ListView rows = screen.findViewById(list);
        Loopers.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return rows.getAdapter().getItem(0);
    }

    /**
     * A substring check on the joined visible texts, so it also passes when the text is part of a
     * longer one.
     */
    private static void waitForText(Activity screen, String text) {
        Loopers.idleUntil(() -> Screens.visibleTexts(screen).toString().contains(text));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        HomeActivty home = Walk.home();
        // The race entry opens MainActivity itself, with the race tab already checked.
        Activity race = tapEntry(home, R.string.beikao_home_entry_race);
        assertTrue(race instanceof MainActivity);
        assertTrue(((android.widget.RadioButton) race.findViewById(R.id.rb_tab_race)).isChecked());
        // "返回" is touched rather than clicked by id, and the screen must then be finishing.
        Walk.touch(race, "返回");
        assertTrue(race.isFinishing());
        Activity paper = tapEntry(home, R.string.beikao_home_entry_paper);
        assertEquals("Mock paper 1", firstRow(paper, R.id.lv_papers));
        ListView papers = paper.findViewById(R.id.lv_papers);
        // Clicks row 0 through the list's item-click path, using a view the adapter builds for
        // that position; the paper screen then records a start of PaperExerciseActivity.
        papers.performItemClick(papers.getAdapter().getView(0, null, papers), 0, 0);
        assertEquals(PaperExerciseActivity.class.getName(), shadowOf(paper).getNextStartedActivity().getComponent().getClassName());
        Activity notes = tapEntry(home, R.string.beikao_home_entry_note);
        assertTrue(notes instanceof MyNoteActivity);
        // Waits for the note count text formatted with 3, which comes from the server's notes for
        // the signed-in user.
        waitForText(notes, notes.getString(R.string.note_count, 3));
        assertEquals("第一章 总论", firstRow(notes, R.id.lv_note_catalogs));
        Walk.touch(notes, "返回");
        assertTrue(notes.isFinishing());

        // The last three entries are only checked for the Intent the home screen starts; those
        // screens are never opened. screens[t] is the expected class for titles[t].
        ModleEntryView[] entry = new ModleEntryView[1];
        String[] screens = {MockExamActivity.class.getName(), MyErrowQuestionActivity.class.getName(), MyCollectionActivity.class.getName()};
        int[] titles = {R.string.beikao_home_entry_mock_exam, R.string.beikao_home_entry_wrong_question, R.string.beikao_home_entry_collection};
        ViewGroup entries = home.findViewById(R.id.ll_home_entries);
        for (int t = 0; t < titles.length; t++) {
            // Scans every child and keeps the last one whose title matches; entry[0] is then
            // clicked.
            for (int i = 0; i < entries.getChildCount(); i++) {
                if (home.getString(titles[t]).equals(((ModleEntryView) entries.getChildAt(i)).getEntryTitle())) {
                    entry[0] = (ModleEntryView) entries.getChildAt(i);
                }
            }
            entry[0].performClick();
            // Each click queues one started Intent on the home screen, and it is consumed here, so
            // the next iteration reads its own.
            assertEquals(screens[t], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRefreshQuestionRowOpensBrushPractice() throws Exception {
        HomeActivty home = Walk.home();
        RecyclerView list = home.findViewById(R.id.rv_refresh_question);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Waits until the adapter holds three items; positions 1 and 2 are then bound below.
        Loopers.idleUntil(() -> adapter.getItemCount() == 3);
        RecyclerView.ViewHolder row = bound(list, 1);
        // the numbers read on the row: 已答 20/40 and 75% in gray, 50% (under 60 %) and a chapter all
        // answered each in a colour of its own
        int background = ((ColorDrawable) row.itemView.findViewById(R.id.rl_knowledge_item_root).getBackground()).getColor();
        // Row 1 shows "已答 20/40" and 75%; both are expected in the same gray, and only the gray of
        // the answer count enters the distinct-colour check.
        int gray = color(row, R.id.tv_answer_count);
        // Position 2 is bound to read the colour of its 50% rate, which is under 60%.
        int low = color(bound(list, 2), R.id.tv_correct_rate);
        // Raises position 2's answer count to 80 in the adapter's own "items" list, then binds it
        // again, so the answer count is drawn in the colour for a fully answered chapter.
        ReflectionHelpers.<List<AnswerSpreadData>>getField(adapter, "items").get(2).setAnswerCount(80);
        int all = color(bound(list, 2), R.id.tv_answer_count);
        // Every colour must reach a contrast ratio of at least 3:1 against the row background, as
        // computed by ColorUtils.calculateContrast.
        for (int c : new int[] {gray, color(row, R.id.tv_correct_rate), low, all}) {
            assertTrue(ColorUtils.calculateContrast(c, background) >= 3);
        }
        // Gray, low-rate and all-answered must be three different colours; a duplicate shrinks the
        // set below 3.
        assertEquals(3, new HashSet<>(Arrays.asList(gray, low, all)).size());
        // Clicking the row's root view starts brush practice with that row's AnswerSpreadData;
        // catalog id 11 belongs to row 1.
        row.itemView.findViewById(R.id.rl_knowledge_item_root).performClick();
        Intent brush = shadowOf(home).getNextStartedActivity();
        assertEquals(BrushExerciseActivity.class.getName(), brush.getComponent().getClassName());
        AnswerSpreadData point = (AnswerSpreadData) brush.getSerializableExtra("ANSWER_SPREAD_DATA");
        assertEquals(11, point.getCatalogId());
    }

    /**
     * Builds a new holder of the view type for this position and binds it directly, so no layout
     * or scrolling is needed. Each call returns a fresh holder that is not attached to the list.
     */
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    /**
     * Reads the colour the TextView is currently drawn with, which reflects what the bind set.
     */
    private static int color(RecyclerView.ViewHolder row, int text) {
        return ((TextView) row.itemView.findViewById(text)).getCurrentTextColor();
    }

    @Test
    public void adsOfTheSpecialShowOnTheHomePage() throws Exception {
        HomeActivty home = Walk.home();
        View top = home.findViewById(R.id.ad_home_top);
        View middle = home.findViewById(R.id.ad_home_middle);
        // Both banners must become visible, which happens once their ads have loaded.
        Loopers.idleUntil(() -> top.getVisibility() == View.VISIBLE && middle.getVisibility() == View.VISIBLE);
        // each ad taps through: the dialog's picture to the linked course (the user's own: study),
        // a banner's course to its detail, a banner's page (served by the stand-in) to the ad page
        AdvertisementDialogFragment dialog = adDialog(home);
        // The dialog's picture links to course 301; because the user owns it, CourseStudyActivity
        // starts with COURSE_ID as an int extra.
        tapAd(dialog.getView().findViewById(R.id.ad_bander), 0);
        assertEquals(301, started(home, CourseStudyActivity.class).getIntExtra("COURSE_ID", 0));
        // The top banner's course opens CourseDetailActivityV2, and there COURSE_ID is read as a
        // long.
        tapAd((AdView) top, 0);
        assertEquals(302L, started(home, CourseDetailActivityV2.class).getLongExtra("COURSE_ID", 0));
        Intent adPage = null;
        // Both items of the middle banner open AdvertisementActivity, and each "url" extra is
        // fetched over a real HttpURLConnection, which must answer 200. adPage keeps the Intent of
        // item 1.
        for (int item = 0; item < 2; item++) {
            tapAd((AdView) middle, item);
            adPage = started(home, AdvertisementActivity.class);
            HttpURLConnection page = (HttpURLConnection) new URL(adPage.getStringExtra("url")).openConnection();
            assertEquals(200, page.getResponseCode());
            page.disconnect();
        }
        // the second is the lucky-draw page: its share reports to the activity service, which answers
        Activity lucky = Screens.start(adPage);
        // "WechatMoments" is added to ShareSDK.installed before the header menu is tapped.
        ShareSDK.installed.add("WechatMoments");
        lucky.findViewById(R.id.iv_header_menu).performClick();
        // Waits for this exact toast text after the share.
        Loopers.idleUntil(() -> "分享成功，获得一次抽奖机会，共 1 次".equals(ShadowToast.getTextOfLatestToast()));
        // Reads what the server stored under "activity_shares" through the return value of
        // StandInServer.start(); the first share must carry user 10001.
        assertEquals(10001L, StandInServer.start().stored("activity_shares").get(0).getLong("user_id"));
    }

    /** The home's ad dialog: position 1's ad, a second after the start, once its picture loaded. */
    private static AdvertisementDialogFragment adDialog(HomeActivty home) throws InterruptedException {
        // Polls up to 600 times. Each pass advances the main looper clock by 100 ms and sleeps 50
        // ms of real time, so other threads get time as well: at most 60 s of looper time and
        // about 30 s of wall-clock time.
        for (int i = 0; i < 600 && !home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AdvertisementDialogFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // If the dialog never appeared, the lookup ends with an AssertionError instead of a null.
        return (AdvertisementDialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AdvertisementDialogFragment).findFirst()
                .orElseThrow(() -> new AssertionError("no ad dialog"));
    }

    @Test
    public void theAdDialogClosesByItsWord() throws Exception {
        HomeActivty home = Walk.home();
        AdvertisementDialogFragment dialog = adDialog(home);
        // The dialog's "关闭" is touched on the dialog window's own decor view, since that view is
        // not part of the activity's view tree.
        Walk.touch(dialog.getDialog().getWindow().getDecorView(), "关闭");
        // After the close, no AdvertisementDialogFragment remains in the fragment manager.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AdvertisementDialogFragment));
    }

    /** Shows the ad of this item in a laid-out banner and taps its picture. */
    private static void tapAd(AdView banner, int item) {
        ((ViewPager) banner.findViewById(com.nd.hy.android.hermes.assist.R.id.vp_ad)).setCurrentItem(item, false);
        // Measures the banner at exactly 1080×400 and lays it out at that size before the picture
        // is clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        // getAdList().get(item) is the view of that ad item, and it is clicked directly.
        banner.getAdList().get(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this class that the screen starts (others started before it are passed over). */
    private static Intent started(Activity screen, Class<?> next) {
        // A one-element array so the lambda can store the last Intent it read; a lambda can only
        // capture locals that are effectively final.
        Intent[] intent = new Intent[1];
        // Each poll takes the next started Intent off the queue, so Intents of other classes are
        // consumed and lost to later reads.
        Loopers.idleUntil(() -> (intent[0] = shadowOf(screen).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(next.getName()));
        return intent[0];
    }

    /** Opens the filter dialog of a screen, turns one wheel and confirms. */
    public static void filter(Activity screen, int button, String tag, int wheel, int item) {
        // Clicking the button opens the filter dialog, which is added as a fragment under this
        // tag.
        screen.findViewById(button).performClick();
        Loopers.idleUntil(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The wheel is set on the dialog fragment's view, and tv_confirm applies the choice.
        View dialog = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(item);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void theFiltersNarrowThePapersAndTheNotes() throws Exception {
        HomeActivty home = Walk.home();
        Activity notes = tapEntry(home, R.string.beikao_home_entry_note);
        waitForText(notes, notes.getString(R.string.note_count, 3));
        // After this filter the note count drops from 3 to 2.
        filter(notes, R.id.tv_header_right, FilterMyNoteFragmentDialog.TAG, R.id.wv_note_type, 1); // 我的笔记
        waitForText(notes, notes.getString(R.string.note_count, 2));
        notes.findViewById(R.id.btn_note_exercise).performClick();
        Intent noted = shadowOf(notes).getNextStartedActivity();
        assertEquals(MyNoteExerciseActivity.class.getName(), noted.getComponent().getClassName());
        // The note-practice start carries the two remaining notes' question ids, compared through
        // the extra's toString.
        assertEquals("[1001, 1002]", String.valueOf(noted.getSerializableExtra("QUESTION_IDS")));

        Activity papers = tapEntry(home, R.string.beikao_home_entry_paper);
        assertEquals("Mock paper 1", firstRow(papers, R.id.lv_papers));
        // With item 2 chosen on the bank wheel, no papers remain, so the empty view must become
        // visible.
        filter(papers, R.id.tv_paper_filter, FilterPaperFragmentDialog.TAG, R.id.wv_bank, 2); // 模拟题
        Loopers.idleUntil(() -> papers.findViewById(R.id.tv_paper_empty).getVisibility() == View.VISIBLE);
    }
}
