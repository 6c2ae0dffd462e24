/*
 * Checks RestDao over HTTP and OrmDao over ORMLite. setUp starts the server and creates
 * AppDelegate. ItemDao builds its URI from the app.server.url property and hands an item id, or
 * null for the collection, to RestDao. The REST test reads item 1, posts a new item that comes
 * back with a server-assigned id, and expects a DaoException with status 404 for a missing id. The
 * ORM test initialises OrmHandler, then inserts a Note row and reads it back.
 */
package com.nd.smartcan.frame.dao;

import android.app.Application;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.smartcan.frame.AppDelegate;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.orm.OrmHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The DAO base layer (REST DAO by entity type) and ORM persistence over ORMLite. */
@RunWith(RobolectricTestRunner.class)
public class RestDaoTest {

    public static class Item {
        public int id;
        public String title;
        public int score;
    }

    static class ItemDao extends RestDao<Item> {
        ItemDao(String id) {
            // The id picks the item that get reads; null is passed when posting to the collection.
            super(id);
        }

        @Override
        protected String getResourceUri() {
            return System.getProperty("app.server.url") + "/v1/smartcan/items";
        }
    }

    @DatabaseTable(tableName = "note")
    public static class Note {
        @DatabaseField(id = true)
        public String id;
        @DatabaseField
        public String text;
    }

    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        new AppDelegate(app, false);
    }

    @Test
    public void restDaoReadsAndPostsTypedEntitiesAndReportsMissingOnes() throws Exception {
        Item first = new ItemDao("1").get(null);
        assertEquals("Chapter 1 practice", first.title);
        assertEquals(80, first.score);

        Item draft = new Item();
        draft.title = "Wrong questions";
        Item created = new ItemDao(null).post(draft, null, Item.class);
        assertEquals("Wrong questions", created.title);
        // Ids 1 and 2 already belong to the server's existing items, so a newly created item must
        // get a higher id.
        assertTrue(created.id > 2);

        try {
            new ItemDao("404").get(null);
            fail("missing item");
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void ormDaoStoresAndReadsBackRows() {
        // OrmHandler is initialised with the application before the DAO is created or used.
        OrmHandler.initialize(app);
        // The empty braces make an anonymous subclass, which records Note and String as its
        // superclass type arguments at run time.
        OrmDao<Note, String> dao = new OrmDao<Note, String>() {
        };
        Note note = new Note();
        note.id = "n1";
        note.text = "remember chapter 3";
        assertTrue(dao.insert(note));
        assertEquals("remember chapter 3", dao.queryForId("n1").text);
        assertEquals(1, dao.queryForAll().size());
    }
}
