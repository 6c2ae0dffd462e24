/*
 * Checks the collected-questions catalogue row widget on a bare Activity. A listener records each
 * callback as a string. A level-one expandable node is bound and clicked twice, then a level-two
 * node is bound to the same row and clicked once. The final list shows that both clicks on the
 * expandable node report an expand change and that the click on the other node opens the exercise.
 */
package com.hy.up91.android.edu.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.up591.android.R;
import com.up91.android.exercise.service.model.CollectCataloge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A row of the collected-questions catalogue in the started app: expandable rows toggle, leaves open the exercise. */
@RunWith(RobolectricTestRunner.class)
public class CollectCatalogueItemViewTest {

    @Test
    public void expandableRowTogglesAndLeafOpensTheExercise() throws Exception {
        // Services are set up here without starting a server.
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        // A plain Activity supplies the context; the row is never attached to its window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        CollectCatalogueItemView row = new CollectCatalogueItemView(host);
        row.setItemExpandStateListener(new CollectCatalogueItemView.CatalogueItemListener() {
            @Override
            public void onExpandChanged(CollectCataloge c) {
                events.add("expand " + c.getTitle());
            }

            @Override
            public void onExerciseClicked(CollectCataloge c) {
                events.add("exercise " + c.getTitle());
            }
        });

        CollectCataloge chapter = new CollectCataloge();
        chapter.setTitle("第一章");
        chapter.setLevel(1);
        chapter.setCount(12);
        chapter.setExpandAble(true);
        row.setNodeData(chapter);
        assertEquals("12", ((TextView) row.findViewById(R.id.tv_errow_question_count)).getText().toString());
        row.findViewById(R.id.rl_knowledge_item_root).performClick();
        // Two clicks give two expand events, so each click reports a change, not only the first.
        row.findViewById(R.id.rl_knowledge_item_root).performClick();

        CollectCataloge point = new CollectCataloge();
        point.setTitle("资产");
        point.setLevel(2);
        // Reusing the row with a node never marked expandable switches its click to the exercise
        // callback.
        row.setNodeData(point);
        row.findViewById(R.id.rl_knowledge_item_root).performClick();

        // List equality also checks order, so the events arrived in click order.
        assertEquals(List.of("expand 第一章", "expand 第一章", "exercise 资产"), events);
    }
}
