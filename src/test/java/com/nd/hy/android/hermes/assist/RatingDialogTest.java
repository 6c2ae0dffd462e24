package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.hermes.assist.util.MarketUtils;
import com.nd.hy.android.hermes.assist.view.fragment.MarketEvaluateDialog;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The app-store rating dialog shows while there is no evaluate record; "go" opens the
 * store's page of this app and records the evaluation on the server, after which the cached record
 * keeps the dialog from showing again.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void goingToTheStoreRecordsTheEvaluationAndStopsTheDialog() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // The shared client signs requests through the account SDK, which the app's start sets up.
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        Intent market = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
                .setData(Uri.parse("market://details?id="));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store.example";
        store.activityInfo.name = "com.store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The dialog must be due while no evaluation is recorded; the same call turning false
        // later is what the wait below looks for.
        assertTrue(MarketUtils.needShow());
        MarketUtils.showDialog(activity.getSupportFragmentManager(), MarketUtils.ENTRY_END_REFRESH);
        // The dialog is added through a fragment transaction; running pending transactions now
        // lets the loop below find it among the fragments.
        activity.getSupportFragmentManager().executePendingTransactions();
        MarketEvaluateDialog dialog = null;
        // Keeps the last MarketEvaluateDialog in the list; null afterwards means the dialog was
        // never added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarketEvaluateDialog) dialog = (MarketEvaluateDialog) f;
        }
        assertNotNull(dialog);

        // tv_go_encourage is the "go" view; clicking it starts the store page and the evaluation
        // upload.
        dialog.getView().findViewById(R.id.tv_go_encourage).performClick();
        // Robolectric records started activities instead of launching them, so the next one is the
        // intent the click fired, and its data carries the app's package name.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), opened.getDataString());
        // The stored record and the cached flag both arrive asynchronously, so the test polls for
        // them together instead of asserting right after the click.
        waitFor(() -> !server.stored("app_market_evaluates").isEmpty() && !MarketUtils.needShow());
        JSONObject record = server.stored("app_market_evaluates").get(0);
        assertEquals(1, record.getInt("operate_type"));
        assertEquals(app.getPackageName(), record.getString("package_name"));
        // The same click also dismisses the dialog.
        assertFalse(dialog.isAdded());
    }

    /**
     * Checks done every round for up to 20 seconds, idling the main looper and sleeping 20 ms
     * between checks; passing the deadline fails the test with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks that background threads posted to the main looper, such as
            // network replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
