/*
 * Checks two dialogs. The first is `CommonDialogFragment`, whose button with no text is hidden
 * along with the divider. A click on its other button calls the callback, posts one bus event and
 * closes the dialog. The second is `CommonNotifyDialogFragment`, whose 确定 reaches its listener and
 * whose 取消 closes it, including after the host activity is re-created. Each test runs pending
 * fragment transactions and idles the main looper after showing the dialog, so the dialog's view
 * exists before it is searched.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.Walk;
import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.view.common.CommonNotifyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The common two-button dialog: buttons without text are hidden with the divider; a tap reports and closes. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void singleButtonDialogReportsTheTapAndCloses() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        BusEventListener<Object> listener = (type, param) -> events.add(type);
        // Listens for both button events, so a report from the wrong button would show up in
        // `events`.
        EventBus2.registerListener(listener, "DIALOG_RIGHT_CLICK", "DIALOG_LEFT_CLICK");
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] right = new boolean[1];

        // Only the right button gets text here; the checks below expect the left button and the
        // divider to be gone.
        CommonDialogFragment dialog = CommonDialogFragment.newInstance("提示", "当前环境无法直接跳转到应用商店", "", "知道了");
        dialog.setCallback(new CommonDialogFragment.ButtonCallback() {
            @Override
            public void onLeftBtnCallBack() {
            }

            @Override
            public void onRightBtnCallBack() {
                right[0] = true;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "common");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        View root = dialog.getView();
        assertEquals("提示", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.tv_negative).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.line).getVisibility());

        root.findViewById(R.id.tv_positive).performClick();
        // Runs the dismiss transaction, so `isAdded` shows whether the dialog closed.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(right[0]);
        // Exactly one event, from the right button only.
        assertEquals(List.of("DIALOG_RIGHT_CLICK"), events);
        assertFalse(dialog.isAdded());
        EventBus2.unregisterListener(listener);
    }

    /** The exercise's notify dialog (a paper's 是否重新做这套试卷？) says 确定 and 取消: a finger on 确定 reports, on 取消 closes it. */
    @Test
    public void notifyDialogTakesAFingerOnItsWords() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonNotifyDialogFragment dialog = CommonNotifyDialogFragment.newInstance("提示", "是否重新做这套试卷？");
        final boolean[] positive = new boolean[1];
        // The lambda form works because the positive listener has a single method.
        dialog.setOnPositiveClickListener(() -> positive[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "notify");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        // The dialog's window decor view is handed to `Walk` together with the button's label.
        Walk.touch(dialog.getDialog().getWindow().getDecorView(), "确定");
        assertTrue(positive[0]);
        Walk.touch(dialog.getDialog().getWindow().getDecorView(), "取消");
        // 取消 closes the dialog, so it is no longer added to its fragment manager.
        assertFalse(dialog.isAdded());
    }

    /** A fragment that shows the notify dialog and hears its 确定. */
    public static class Asker extends Fragment implements CommonNotifyDialogFragment.OnPositiveClickListener {
        /**
         * Set by `onPositiveClick`; the test reads it after the activity is re-created.
         */
        boolean positive;

        @Override
        public void onPositiveClick() {
            positive = true;
        }
    }

    /** Turned while the notify dialog is up, the re-created dialog's 确定 still reaches the fragment that showed it. */
    @Test
    public void recreatedNotifyDialogStillReportsToItsFragment() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Keeps the controller, so the activity can be re-created later.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Asker asker = new Asker();
        // `commitNow` adds the fragment right away, so its child fragment manager can be used on
        // the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        CommonNotifyDialogFragment dialog = CommonNotifyDialogFragment.newInstance("提示", "是否重新做这套试卷？");
        dialog.setOnPositiveClickListener(asker);
        // Shown in the asker's child fragment manager, so the dialog is restored together with
        // that fragment.
        dialog.show(asker.getChildFragmentManager(), "notify");
        ShadowLooper.idleMainLooper();

        // Re-creating the activity replaces the fragments, so the old `asker` and `dialog`
        // references no longer point at what is on screen.
        host.recreate();
        ShadowLooper.idleMainLooper();
        // The new instances are found again by their tags: "asker" in the activity, then "notify"
        // in its child manager.
        Asker again = (Asker) host.get().getSupportFragmentManager().findFragmentByTag("asker");
        dialog = (CommonNotifyDialogFragment) again.getChildFragmentManager().findFragmentByTag("notify");
        Walk.touch(dialog.getDialog().getWindow().getDecorView(), "确定");
        assertTrue(again.positive);
    }
}
