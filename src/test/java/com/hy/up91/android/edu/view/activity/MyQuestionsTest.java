/*
 * Walks from the home screen into the wrong-question and collection entries and on into their
 * practice screens. Each test signs in against StandInServer before running and force-logs out
 * after. open() taps a home entry through MainV2FragmentTest.tapEntry, and rowsOf() waits for the
 * knowledge list to fill. The wrong-question test expands the first chapter and starts its first
 * point's practice, checking the intent's catalog and next-point title. The collection test
 * filters by level through a popup, opens a point, then uses the answer card to jump to a
 * question.
 */
package com.hy.up91.android.edu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.main.v2.MainV2FragmentTest;
import com.hy.up91.android.edu.view.widget.CollectCatalogueItemView;
import com.hy.up91.android.edu.view.widget.ErrowKnowledgeItemView;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.view.activity.CollectExerciseActivity;
import com.up91.android.exercise.view.activity.ErrorQuestionExerciseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** My wrong questions and my collection, from the home screen to their practice. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** From the launcher, taps the home entry of this title. */
    private static Activity open(int entry) throws Exception {
        return MainV2FragmentTest.tapEntry(Walk.home(), entry);
    }

    private static ListView rowsOf(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_knowledge);
        // Waits only for at least one row, not a particular count, so callers read counts after
        // the first load lands.
        Loopers.idleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void wrongQuestionsExpandAndOpenTheNextPointsPractice() throws Exception {
        Activity screen = open(R.string.beikao_home_entry_wrong_question);
        ListView list = rowsOf(screen);
        // 第一章 (3 points: 3 + 2 + 3 wrong questions), 第二章, 第三章
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row outside layout, so it can be read and
        // clicked without laying out the list.
        ErrowKnowledgeItemView chapter = (ErrowKnowledgeItemView) list.getAdapter().getView(0, null, list);
        assertEquals("8", ((TextView) chapter.findViewById(R.id.tv_errow_question_count)).getText().toString());
        chapter.findViewById(R.id.rl_knowledge_item_root).performClick();
        // Expanding inserts the chapter's three points after it: 3 chapters + 3 points = 6 rows,
        // with the points at positions 1 to 3.
        assertEquals(6, list.getAdapter().getCount());
        ErrowKnowledgeItemView point = (ErrowKnowledgeItemView) list.getAdapter().getView(1, null, list);
        // Row 1 is the first point, with 3 of the chapter's 8 wrong questions (3 + 2 + 3).
        assertEquals("3", ((TextView) point.findViewById(R.id.tv_errow_question_count)).getText().toString());
        point.findViewById(R.id.iv_errow_exercise).performClick();

        // Read once, not polled, so the click must have started the practice before returning.
        Intent practice = shadowOf(screen).getNextStartedActivity();
        assertEquals(ErrorQuestionExerciseActivity.class.getName(), practice.getComponent().getClassName());
        ErrowQuestionKnowledge knowledge = (ErrowQuestionKnowledge) practice.getSerializableExtra("ERROR_QUESTION_KNOWLEDGE");
        // The catalog id and next-point title come from the point row that was tapped.
        assertEquals(10111, knowledge.getCatalogId());
        assertEquals("会计等式", knowledge.getNextKnowledgeTitle());
        Activity exercise = Screens.start(practice);
        Loopers.idleUntil(() -> "下一个知识点：会计等式".equals(((TextView) exercise.findViewById(R.id.tv_menu_next_knowledge)).getText().toString())); // its end menu
        Loopers.idleUntil(() -> Screens.visibleTexts(exercise).contains("/3")); // the point's three wrong questions
    }

    @Test
    public void collectionFiltersByLevelAndOpensThePractice() throws Exception {
        Activity screen = open(R.string.beikao_home_entry_collection);
        ListView list = rowsOf(screen);
        // Before filtering, all three chapters show.
        assertEquals(3, list.getAdapter().getCount());
        // level 1 (非常重要): 第一章 has 3, 第二章 none, 第三章 1
        screen.findViewById(R.id.tv_level).performClick();
        // The level menu is a PopupWindow whose content view is the ListView itself, found through
        // the application shadow's latest popup.
        ListView levels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(levels.getBackground() != null); // the rows under the popup don't show through
        // Item 1 is clicked with its own row view and id; with that level 第二章 has nothing, so two
        // chapters remain.
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
        Loopers.idleUntil(() -> list.getAdapter().getCount() == 2);
        CollectCatalogueItemView chapter = (CollectCatalogueItemView) list.getAdapter().getView(0, null, list);
        assertEquals("3", ((TextView) chapter.findViewById(R.id.tv_errow_question_count)).getText().toString());
        chapter.findViewById(R.id.rl_knowledge_item_root).performClick();
        // Expanding 第一章 adds its two level-1 points, giving 2 chapters + 2 points = 4 rows, and
        // row 1 is the first point.
        Loopers.idleUntil(() -> list.getAdapter().getCount() == 4);
        ((CollectCatalogueItemView) list.getAdapter().getView(1, null, list)).findViewById(R.id.rl_knowledge_item_root).performClick();

        Intent practice = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectExerciseActivity.class.getName(), practice.getComponent().getClassName());
        CollectCataloge catalog = (CollectCataloge) practice.getSerializableExtra("collect_catalog");
        assertEquals(10111, catalog.getCatalogId());
        // The intent carries the chosen level, 1, as the mark result.
        assertEquals(1, catalog.getMarkResult());
        Activity exercise = Screens.start(practice);
        Loopers.idleUntil(() -> "下一个知识点：会计等式".equals(((TextView) exercise.findViewById(R.id.tv_menu_next_knowledge)).getText().toString())); // its end menu
        assertTrue(Screens.visibleTexts(exercise).contains("答题卡")); // shown here, it opens the card
        exercise.findViewById(R.id.ib_answer_card).performClick();
        // Idling attaches the answer-card dialog fragment before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View card = ((DialogFragment) ((FragmentActivity) exercise).getSupportFragmentManager().findFragmentByTag("answercard_dialog")).getDialog().getWindow().getDecorView();
        // The card is laid out first, because findViewsWithText matches views of any size and the
        // filter below drops zero-width ones.
        Screens.laidOut(card);
        List<String> words = new ArrayList<>(); // its way back, its numbers and 交卷, each with its word
        for (String word : Arrays.asList("返回", "答题卡", "1", "2", "交卷")) { // 会计要素's two at level 1
            ArrayList<View> found = new ArrayList<>();
            card.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            // Keeps only views that are shown and have width, so a hidden or collapsed label does
            // not count as found.
            found.removeIf(v -> !v.isShown() || v.getWidth() == 0);
            // A missing word is recorded as null in its place, so a failing assertion shows which
            // word is absent.
            words.add(found.isEmpty() ? null : word);
        }
        assertEquals(Arrays.asList("返回", "答题卡", "1", "2", "交卷"), words);
        AdapterView<?> numbers = card.findViewById(R.id.gv_answer_sheet); // tapping 2 shows question 2's stem
        // Grid position 1 is the number 2.
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        ViewPager pager = exercise.findViewById(R.id.vp_exercise);
        Loopers.idleUntil(() -> {
            // instantiateItem for the current position returns that page's existing fragment,
            // whose view may not exist yet, hence the null check.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            ArrayList<View> stem = new ArrayList<>();
            if (page != null) page.findViewsWithText(stem, "Capital of France?", View.FIND_VIEWS_WITH_TEXT);
            return !stem.isEmpty();
        });
    }
}
