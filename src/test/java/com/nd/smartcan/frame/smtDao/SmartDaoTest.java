package com.nd.smartcan.frame.smtDao;

import android.app.Application;

import com.hy.up91.android.edu.AppChain;
import com.nd.smartcan.frame.smtDao.facade.SMTCacheDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.SmartcanRoutes;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The smart DAO chain (interceptors, network) with its business cache. */
@RunWith(RobolectricTestRunner.class)
public class SmartDaoTest {

    public static class Item {
        public int id;
        public String title;
        public int score;
    }

    static class ItemDao extends SMTCacheDao<Item> {
        ItemDao(Application app) {
            // the last argument (bizModule) reaches DaoRequest.Builder as its key field
            super(app, "items", "smartcan", "id");
        }

        @Override
        protected String getUrl() {
            return System.getProperty("app.server.url") + "/v1/smartcan/items";
        }
    }

    static List<String> titles(List<Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void listComesFromTheServerIsKeptInTheBusinessCacheAndClears() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);

        ItemDao dao = new ItemDao(app);
        // the client saves into the cache on its own thread by default, so a cache read right after
        // list() may run before the rows are written; this client saves before list() returns
        DaoClient client = new DaoClient.Builder().asyncSaveCache(false).build();
        assertEquals("[Chapter 1 practice, Mock exam]", titles(dao.list(client, null, null, false)).toString());
        assertEquals("[Chapter 1 practice, Mock exam]", titles(dao.searchListCache()).toString());

        // a later item on the server is not seen while the cached list holds
        server.stored(SmartcanRoutes.ITEMS).add(new JSONObject().put("id", 3).put("title", "Daily race"));
        assertEquals(2, dao.list(client, null, null, false).size());

        dao.clearListCache();
        assertTrue(dao.searchListCache().isEmpty());
        assertEquals(3, dao.list(client, null, null, false).size());
    }
}
