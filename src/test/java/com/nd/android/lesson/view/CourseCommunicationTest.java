/*
 * Robolectric tests for the course communication fragment, run signed in through the account SDK
 * and signed out after each test. Each test places the fragment for course 31 on a bare activity
 * with shownIn, which polls through waitFor until the 咨询 button is visible and clickable. The
 * first test posts a replayed chat list on EventBus2 and checks the chat list, then taps 咨询 and
 * reads the dialog's tv_wx text. The second test opens that dialog, recreates the activity, and
 * reads tv_wx again from the restored fragments.
 */
package com.nd.android.lesson.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.nd.android.lesson.R;
import com.nd.android.lesson.view.fragment.CourseCommunicationFragment;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The communication tab of the recorded/live class screens: chat replay and the course assistant. */
@RunWith(RobolectricTestRunner.class)
public class CourseCommunicationTest {

    /**
     * Polls the condition, running the main looper's queued work and then sleeping 20 ms each
     * round, for at most 1500 rounds (about 30 s plus the idle time). It returns quietly on
     * timeout, so each caller asserts afterwards.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop, so work posted by the step that made the condition true
        // still runs before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() throws Exception {
        StandInServer.start();
        // The account SDK is set up in this order before the login: the app delegate, then
        // UCManager init, then its environment, then the chain's account step.
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        AtomicReference<Object> result = new AtomicReference<>();
        UCManager.getInstance().login("zhangsan", "secret123", new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { result.set(currentUser); }
            @Override public void onCanceled() { result.set("canceled"); }
            @Override public void onFailed(AccountException e) { result.set(e); }
        });
        waitFor(() -> result.get() != null);
        // The message is the result's string, so a failure shows the exception or "canceled"
        // rather than only false.
        assertTrue(String.valueOf(result.get()), result.get() instanceof CurrentUser);
    }

    @After
    public void signOut() {
        UCManager.getInstance().logoutForce();
        // Releasing after the forced logout means each test's signIn starts from a released
        // UCManager instance.
        UCManager.releaseInstance();
    }

    /** Course 31's communication part, added to the screen, once its 咨询 button can be tapped. */
    private static CourseCommunicationFragment shownIn(FragmentActivity activity) {
        CourseCommunicationFragment fragment = new CourseCommunicationFragment();
        Bundle args = new Bundle();
        args.putString("COURSE_ID", "31");
        fragment.setArguments(args);
        // commitNow runs the add synchronously on the already resumed activity, so getView below
        // is non-null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView counsel = fragment.getView().findViewById(R.id.tv_counsel);
        // The button's listener is attached later, not during the commit, so the wait covers both
        // visibility and a click listener.
        waitFor(() -> counsel.getVisibility() == View.VISIBLE && counsel.hasOnClickListeners());
        return fragment;
    }

    @Test
    public void showsReplayedChatAndTheCourseAssistant() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseCommunicationFragment fragment = shownIn(activity);
        assertTrue(fragment.getView().findViewById(R.id.tv_counsel).hasOnClickListeners());

        ChatMsg first = new ChatMsg();
        first.setSender("Teacher Wang");
        first.setRichText("Welcome to <b>chapter 1</b>");
        first.setTimeStamp(65_000);
        List<ChatMsg> replay = new ArrayList<>();
        replay.add(first);
        // The fragment takes the list from the bus under this key, and its adapter updates on the
        // main looper, hence the wait below.
        EventBus2.post("UPDATE_CHAT_LIST", replay);
        // One posted message is expected to give an adapter count of 2.
        waitFor(() -> ((ListView) fragment.getView().findViewById(R.id.lv_chat)).getAdapter().getCount() == 2);
        ListView chat = fragment.getView().findViewById(R.id.lv_chat);
        assertEquals(2, chat.getAdapter().getCount());

        com.hy.up91.android.edu.Walk.touch(activity, "咨询");
        // Running pending child transactions adds the dialog shown by the tap before getFragments
        // is read.
        fragment.getChildFragmentManager().executePendingTransactions();
        // get(0) relies on the dialog being the fragment's only child fragment.
        Fragment dialog = fragment.getChildFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof DialogFragment);
        TextView wx = dialog.getView().findViewById(R.id.tv_wx);
        assertTrue(wx.getText().toString(), wx.getText().toString().contains("acc_helper_01"));
    }

    @Test
    public void theAssistantDialogShowsItsAssistantAgainWhenTheScreenIsRecreated() {
        // The controller is kept, rather than only its activity, so the screen can be recreated
        // below.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        CourseCommunicationFragment fragment = shownIn(screen.get());
        com.hy.up91.android.edu.Walk.touch(screen.get(), "咨询");
        fragment.getChildFragmentManager().executePendingTransactions();

        // recreate destroys the activity and builds a new one, and the fragment managers restore
        // the communication fragment and its dialog from saved state.
        screen.recreate(); // as the system re-creates the screen, the dialog showing
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) is the restored communication fragment, and its first child is the restored
        // dialog.
        Fragment restored = screen.get().getSupportFragmentManager().getFragments().get(0);
        TextView wx = restored.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_wx);
        assertTrue(wx.getText().toString(), wx.getText().toString().contains("acc_helper_01"));
    }
}
