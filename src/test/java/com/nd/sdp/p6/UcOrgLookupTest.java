package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OrgManagerHolder;
import com.nd.uc.account.QueryOptionsBuilder;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IOrgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

/**
 * Job 2 (UC org and user lookup): the org manager that OrgManagerHolder resolves reads users,
 * node users and org counts from the account server; an unknown user is the server's UC error.
 */
@RunWith(RobolectricTestRunner.class)
public class UcOrgLookupTest {

    @Test
    public void looksUpUsersAndOrgCounts() throws Exception {
        StandInServer.start();
        IOrgManager manager = OrgManagerHolder.getOrgManager();

        User user = manager.fetchUser(10001, QueryOptionsBuilder.create().withForceNet(true).getParams());
        assertEquals("zhangsan", user.getUserName());
        assertEquals(501, user.getOrgId());

        List<User> students = manager.fetchUsers(501, 602, 0, 10, null);
        assertEquals(1, students.size());
        assertEquals("lisi", students.get(0).getUserName());
        assertEquals(2, manager.countMembers(501, null));
        assertEquals("beikao", manager.fetchOrg(501, null).getOrgName());

        try {
            manager.fetchUser(99999, null);
            fail();
        } catch (NdUcSdkException e) {
            assertEquals("UC/USER_NOT_EXIST", e.getErrorCode());
        }
    }
}
