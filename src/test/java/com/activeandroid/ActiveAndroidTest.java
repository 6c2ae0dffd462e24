/*
 * Exercises the ActiveAndroid ORM used by the app: saving, querying, updating and deleting models,
 * adding new columns to an older table, and the cached model list reused on a later start. setUp
 * waits until the app's own background start and its AsyncTask work are done, then disposes
 * ActiveAndroid, so each test starts it again with its own configuration. Chapter and Lesson are
 * the model classes, a lesson optionally pointing to a chapter.
 */
package com.activeandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ActiveAndroid stand-in stores models in SQLite and keeps its model-info cache. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class ActiveAndroidTest {

    private Context context;

    @Before
    public void setUp() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        context = app;
        // the app's own start initializes the storage in the background, and a first start writes its
        // model cache on the AsyncTask pool after that: let both finish first
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both must be idle: the app's start writes to storage and its model cache, which would
        // race a fresh initialize.
        Loopers.idleUntil(() -> app.backgroundInitDone && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ActiveAndroid.dispose();
    }

    @Test
    public void saveQueryUpdateDeleteAndCascade() {
        ActiveAndroid.initialize(context);
        Chapter chapter = new Chapter("Contracts");
        chapter.save();
        // Three lessons: u1 course 5 with tags, u1 course 6, and u2 course 5 without a chapter;
        // the queries below pick among them.
        new Lesson("u1", 5, Lesson.Kind.VIDEO, chapter, "a", "b").save();
        new Lesson("u1", 6, Lesson.Kind.DOC, chapter).save();
        new Lesson("u2", 5, Lesson.Kind.DOC, null).save();

        // uid u1, courseId 5 and done false together match only the first lesson, and its kind,
        // tag list and chapter must load back.
        QueryCondition qc = new QueryCondition("uid", "u1").and("courseId", 5).and("done", false);
        Lesson found = new Select().from(Lesson.class).where(qc.getWhereClause(), qc.getWhereArgs()).executeSingle();
        assertEquals(Lesson.Kind.VIDEO, found.kind);
        assertEquals(Arrays.asList("a", "b"), found.tags);
        assertEquals("Contracts", found.chapter.name);

        new Update(Lesson.class).set("done = ?", true).where("uid = ? and courseId = ?", "u1", 5).execute();
        // After the update that lesson is reloaded by id and must read done.
        assertTrue(Model.load(Lesson.class, found.getId()).done);

        List<Lesson> u1 = new Select().from(Lesson.class).where("uid = ?", "u1").orderBy("courseId DESC").execute();
        // Descending courseId puts course 6 first.
        assertEquals(6, u1.get(0).courseId);

        // Deleting the chapter also removes both u1 lessons, which point to it.
        chapter.delete();
        assertFalse(new Select().from(Lesson.class).where("uid = ?", "u1").exists());
        new Delete().from(Lesson.class).where("uid = ?", "u2").execute();
        // With u2's lesson deleted too, no lesson is left and executeSingle gives null.
        assertNull(new Select().from(Lesson.class).executeSingle());
    }

    @Test
    public void olderTableGetsTheNewColumns() {
        android.database.sqlite.SQLiteDatabase db = context.openOrCreateDatabase("old.db", 0, null);
        // The old table has only its Id column and one row.
        db.execSQL("CREATE TABLE Chapter (Id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("INSERT INTO Chapter DEFAULT VALUES");
        db.close();
        ActiveAndroid.initialize(new Configuration.Builder(context).setDatabaseName("old.db").create());

        new Chapter("Torts").save();
        List<Chapter> chapters = new Select().from(Chapter.class).orderBy("Id").execute();
        // The old row survives with a null name, while the new row has its name, so initialize
        // added the missing column.
        assertEquals(2, chapters.size());
        assertNull(chapters.get(0).name);
        assertEquals("Torts", chapters.get(1).name);
    }

    @Test
    public void modelListIsCachedAndUsedOnNextStart() {
        ActiveAndroid.initialize(new Configuration.Builder(context).setDatabaseVersion(3)
                .addModelClasses(Lesson.class).create());
        SharedPreferences prefs = context.getSharedPreferences("ActiveAndroidCache", Context.MODE_PRIVATE);
        // The cache is written in the background, so this waits until it records version 3.
        Loopers.idleUntil(() -> prefs.getInt("version", 0) == 3);
        assertTrue(prefs.getString("modelInfo", "").contains(Lesson.class.getName()));

        ActiveAndroid.dispose();
        // This start names no model classes, so Lesson can only be known from the cached model
        // list.
        ActiveAndroid.initialize(new Configuration.Builder(context).setDatabaseVersion(3).create());
        boolean lessonKnown = false;
        for (TableInfo info : Cache.getTableInfos()) {
            lessonKnown |= info.getType() == Lesson.class;
        }
        assertTrue(lessonKnown);
    }
}
