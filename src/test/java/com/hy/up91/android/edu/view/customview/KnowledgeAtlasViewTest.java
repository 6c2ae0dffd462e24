/*
 * Places a KnowledgeAtlasView in a bare activity and feeds it a CatAbiiltySpread with a group
 * title and two knowledge points built by point(). It then checks the title text and the second
 * grid bar's name and ability. The main looper is idled after setData so anything it posted runs
 * before the views are read.
 */
package com.hy.up91.android.edu.view.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.service.model.CatAbiiltySpread;
import com.hy.up91.android.edu.service.model.Datas;
import com.up591.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The knowledge atlas card of the started app: a group title and one ability bar per knowledge point. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeAtlasViewTest {

    private static Datas point(String title, float ability) {
        Datas d = new Datas();
        d.setTitle(title);
        d.setAbilityPoint(ability);
        return d;
    }

    @Test
    public void atlasShowsTheGroupAndABarPerKnowledgePoint() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null AttributeSet, as when created in code rather than inflated.
        KnowledgeAtlasView atlas = new KnowledgeAtlasView(host, null);
        host.setContentView(atlas);
        CatAbiiltySpread spread = new CatAbiiltySpread();
        spread.setGroupTitle("会计要素");
        spread.setDatases(Arrays.asList(point("资产", 0.3f), point("负债", 0.9f)));
        atlas.setData(spread);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("会计要素", ((TextView) atlas.findViewById(R.id.tv_knowledge_point_name)).getText().toString());
        GridView grid = atlas.findViewById(R.id.orv_grid_item);
        // One grid item per point: two points give two.
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds row 1 directly, so the grid need not be laid out; the bar is the
        // GridItemView inside that row.
        GridItemView bar = grid.getAdapter().getView(1, null, grid).findViewById(R.id.giv_item);
        assertEquals("负债", bar.getKnowledgeName());
        // A delta of 0 demands exactly the 0.9f passed in.
        assertEquals(0.9f, bar.getAbilityPoint(), 0f);
    }
}
