package com.nd.smartcan.accountclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.view.user.AucLoginActivity;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.exception.DaoException;
import com.up591.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * UC org and user lookup: after the app's start and a sign-in on the login screen, the
 * account client's user lookups (CurrentUser.getUserInfo, UCManager.getUserById) go through
 * UserCacheDao to the org manager that OrgManagerHolder resolves, which reads the account server;
 * an unknown user comes back as the server's UC error.
 */
@RunWith(RobolectricTestRunner.class)
public class UcOrgLookupTest {

    @Test
    public void signedInUserIsLookedUpThroughTheOrgManager() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());

        Activity login = Robolectric.buildActivity(AucLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 600 && UCManager.getInstance().getCurrentUser() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(UCManager.getInstance().getCurrentUser());

        User me = UCManager.getInstance().getCurrentUser().getUserInfo(true);
        assertEquals(10001L, me.getUid());
        assertEquals("Zhang San", me.getNickName());

        try {
            UCManager.getInstance().getUserById(99999, "");
            fail();
        } catch (DaoException e) {
            assertEquals("UC/USER_NOT_EXIST", e.getExtraErrorInfo().getCode());
        }
    }
}
