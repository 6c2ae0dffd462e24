package com.nd.smartcan.datalayer;

import android.app.Application;

import com.hy.up91.android.edu.AppChain;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;
import server.UcRoutes;

import static org.junit.Assert.assertEquals;

/** The paged list data source with its cache (user search of the account client). */
@RunWith(RobolectricTestRunner.class)
public class ListCacheTest {

    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getUserName());
        }
        return names;
    }

    @Test
    public void searchPagesFromTheServerThenAnswersFromTheCacheUntilItIsCleared() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);

        assertEquals("[zhangsan]", names(UCManager.getInstance().searchUser("s", 0, 1)).toString());
        assertEquals("[lisi]", names(UCManager.getInstance().searchUser("s", 1, 1)).toString());
        assertEquals(2, UCManager.getInstance().searchUser("s", 0, 20).size());

        // a user who joins later is not seen while the cached list is fresh
        server.stored(UcRoutes.USERS).add(new JSONObject().put("user_id", 10003).put("user_name", "sunwu")
                .put("nick_name", "Sun Wu"));
        assertEquals(2, UCManager.getInstance().searchUser("s", 0, 20).size());

        // clearing the account client's caches (as logout(context, true) does) reads afresh
        UCManager.getInstance().clearCache();
        assertEquals(3, UCManager.getInstance().searchUser("s", 0, 20).size());
    }
}
