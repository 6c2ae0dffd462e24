/*
 * Writes Lesson rows through a ModelDao scoped to uid "u9" and saves one row for another user
 * directly. It then reads u9's rows back through ModelLoader's CursorLoader and counts the whole
 * table with a plain Select. The DAO and the loader use one QueryCondition, so the write scope and
 * the read filter share the same clause and arguments.
 */
package com.nd.hy.android.hermes.frame;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Lesson;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** ModelDao replaces a user's rows; ModelLoader reads them through the content provider. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class ModelQueryTest {

    @Test
    public void daoReplacesRowsAndLoaderReadsThemThroughProvider() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        Loopers.idleUntil(() -> app.backgroundInitDone);
        // storage is opened once per process; give this test's app its own database
        ActiveAndroid.dispose();
        // Disposing and re-initializing opens storage for this application instance.
        ActiveAndroid.initialize(app);
        QueryCondition mine = new QueryCondition("uid", "u9");
        ModelDao<Lesson> dao = new ModelDao<>(Lesson.class);
        dao.setWhere(mine.getWhereClause());
        dao.setWhereArgs(mine.getWhereArgs());
        // Starting at position 0, u9's rows become lessons 1 and 2.
        dao.replaceInTransaction(Arrays.asList(new Lesson("u9", 1, Lesson.Kind.DOC, null),
                new Lesson("u9", 2, Lesson.Kind.DOC, null)), 0);
        // This row lies outside the DAO's where clause, so the replaces must leave it and the
        // loader must not return it.
        new Lesson("other", 3, Lesson.Kind.VIDEO, null).save();
        // a second replace keeps the first row and puts the new list after it
        dao.replaceInTransaction(Arrays.asList(new Lesson("u9", 4, Lesson.Kind.VIDEO, null)), 1);

        ModelLoader<Lesson> loader = new ModelLoader<>(Lesson.class, null);
        loader.setSelection(mine.getWhereClause(), mine.getWhereArgs());
        // loadInBackground is called directly on the test thread instead of through a
        // LoaderManager.
        Cursor cursor = ((CursorLoader) loader.onCreateLoader(1, null)).loadInBackground();
        List<Lesson> lessons = loader.parseCursor(cursor);
        cursor.close();

        // Lesson 2 was replaced and lesson 4 follows lesson 1, so the order is 1 then 4.
        assertEquals(2, lessons.size());
        assertEquals(1, lessons.get(0).courseId);
        assertEquals(4, lessons.get(1).courseId);
        assertEquals(Lesson.Kind.VIDEO, lessons.get(1).kind);
        // The table holds three rows: u9's two plus the other user's lesson 3.
        assertEquals(3, new Select().from(Lesson.class).count());
    }
}
