/*
 * Checks the server-notice path for a logged-in user. The test starts the local server, brings up
 * the account SDK as the app does, logs in and waits for the login callback. It then asks
 * ExceptionNotificationUtils to query notices for a plain FragmentActivity and polls until a
 * WithLinkDialogFragment has a view. The test checks that dialog's tag, title and content and the
 * page-top text, then clicks the negative view and checks that only the dialog goes away. The user
 * is force-logged out at the end so the session does not carry into other tests.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.ExceptionNotificationUtils;
import com.nd.hy.android.hermes.assist.view.fragment.WithLinkDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * For a signed-in user the server notices are fetched; the dialog notice shows once with
 * its text and closes with "continue", the page-top notice stays readable.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {

    @Test
    public void noticesAreFetchedAndShown() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        // Holds whichever login callback fires: the CurrentUser, the string "canceled" or the
        // AccountException.
        AtomicReference<Object> login = new AtomicReference<>();
        UCManager.getInstance().login("zhangsan", "secret123", new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { login.set(currentUser); }
            @Override public void onCanceled() { login.set("canceled"); }
            @Override public void onFailed(AccountException e) { login.set(e); }
        });
        waitFor(() -> login.get() != null);
        // The assertion message is the stored value, so a failed or canceled login shows what came
        // back.
        assertTrue(String.valueOf(login.get()), login.get() instanceof CurrentUser);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExceptionNotificationUtils.queryExceptionNotifications(activity, false);
        // A one-slot array lets the lambda below record the dialog, because a lambda can only read
        // effectively final locals.
        WithLinkDialogFragment[] shown = new WithLinkDialogFragment[1];
        waitFor(() -> {
            // Pending transactions are run on every poll, since the dialog is added only after the
            // fetch result comes back.
            activity.getSupportFragmentManager().executePendingTransactions();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a dialog whose view exists counts, so the text checks below never meet a
                // view that has not been created yet.
                if (f instanceof WithLinkDialogFragment && f.getView() != null) shown[0] = (WithLinkDialogFragment) f;
            }
            return shown[0] != null;
        });
        // getTag() returns the tag the dialog was added under.
        assertEquals("11", shown[0].getTag());
        assertEquals("公告", ((TextView) shown[0].getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) shown[0].getView().findViewById(R.id.tv_content)).getText().toString().contains("服务维护中"));
        // The page-top notice is read back through a static getter, separate from the dialog
        // notice.
        assertEquals("题库更新中", ExceptionNotificationUtils.getPageTopNotification());

        // tv_negative is the "continue" view; clicking it dismisses the dialog.
        shown[0].getView().findViewById(R.id.tv_negative).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Idling lets any dismissal work posted to the main looper finish before isAdded() is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown[0].isAdded());
        // Closing the dialog leaves the page-top text as it was.
        assertEquals("题库更新中", ExceptionNotificationUtils.getPageTopNotification());
        UCManager.getInstance().logoutForce();
    }

    /**
     * Polls done for up to 20 seconds, idling the main looper and sleeping 20 ms each round;
     * passing the deadline fails the test with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
