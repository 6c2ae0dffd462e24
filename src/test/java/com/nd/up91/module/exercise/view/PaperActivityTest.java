/*
 * Opens PaperActivity over a two-question fixture while a notify callback collects each status it
 * receives. The test checks the header title, the pager's page count and the hidden loading view.
 * It then builds the first page's question row, taps its first option and checks that the answer
 * is stored, scored as right and reported to the callback with the paper.
 */
package com.nd.up91.module.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.PaperFixture;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.strategy.DefaultViewImpl;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.OptionItemGroup;
import com.nd.up91.module.exercise.view.widget.OptionItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J1: the paper screen fetches the paper through the host's data strategy, shows one question per
 * page with its options, and a tapped option becomes the user's answer, reported to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PaperActivityTest {

    @Test
    public void showsFetchedPaperAndRecordsTappedOption() {
        Application app = RuntimeEnvironment.getApplication();
        PaperFixture fixture = new PaperFixture(11, 12);
        ExerciseManager.INSTANCE.setExerciseScene(fixture, new DefaultViewImpl());
        // Holders that are final can still be filled from the anonymous callback; the one-slot
        // array stands in for a variable assigned there.
        final List<NotifyStatus> events = new ArrayList<>();
        final Bundle[] answered = new Bundle[1];
        ExerciseManager.INSTANCE.regiestStateNotify(new NotifyCallback() {
            public void onNotify(NotifyStatus status, Bundle data) {
                events.add(status);
                // Only the answer report's data is kept, and a later report would overwrite an
                // earlier one.
                if (status == NotifyStatus.PAPER_REPLY_ANSWER) {
                    answered[0] = data;
                }
            }
        });

        Intent intent = new Intent(app, PaperActivity.class);
        intent.putExtra("BkeyExerciseStatus", PaperStatus.NEW_PAPER);
        PaperActivity activity = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The header bar built once the paper arrived is the top one of the header container.
        ViewGroup header = activity.findViewById(R.id.fl_paper_header);
        View topBar = header.getChildAt(header.getChildCount() - 1);
        assertEquals("单元练习", ((TextView) topBar.findViewById(R.id.tv_header_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_paper_body);
        // Two pages, one for each of the fixture's ids 11 and 12.
        assertEquals(2, pager.getAdapter().getCount());
        // The loading view is hidden once the paper has been shown.
        assertEquals(View.GONE, activity.findViewById(R.id.vg_paper_loading).getVisibility());

        ListView list = firstPageList(pager);
        // Asks the adapter for a fresh row for position 0 rather than the one on screen, so the
        // checks and the tap act on this row's views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("单选题", ((TextView) row.findViewById(R.id.tv_question_title)).getText().toString());
        // The first question of two gives the index "1/2".
        assertEquals("1/2", ((TextView) row.findViewById(R.id.tv_question_index)).getText().toString());
        // Trimmed so that whitespace around the rendered body does not affect the match.
        assertEquals("第11题：1+1=?", ((TextView) row.findViewById(R.id.tv_question_body)).getText().toString().trim());
        OptionItemGroup options = row.findViewById(R.id.oig_question_opts);
        // One child for each of the fixture's two options, "2" and "3".
        assertEquals(2, options.getChildCount());

        OptionItemView first = (OptionItemView) options.getChildAt(0);
        first.findViewById(R.id.vw_topview).performClick();
        Paper paper = ExerciseManager.INSTANCE.getExerciseScene().getCurrentPaper();
        // The first option records "A", which matches the standard answer, so the right count
        // becomes 1.
        assertEquals("A", paper.getUserAnswerByQid(11).getAnswer());
        assertEquals(1, paper.getUserAnswerResult().getRightCnt());
        // The reported bundle carries the paper under "BkeyPaper".
        assertEquals(paper, answered[0].getSerializable("BkeyPaper"));
        assertEquals(true, events.contains(NotifyStatus.PAPER_READYED));
    }

    /**
     * Returns the first pager child whose question list already has an adapter, because the
     * pager's children need not be in page order. If no child qualifies, it fails the test with an
     * AssertionError.
     */
    private static ListView firstPageList(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.lv_paper_body);
            if (list != null && list.getAdapter() != null) {
                return list;
            }
        }
        throw new AssertionError("no question page shown");
    }
}
