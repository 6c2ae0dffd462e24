package com.up91.android.exercise.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.smart.SmartExerciseData;
import com.up91.android.exercise.view.activity.SmartExerciseEvaluationResultActivity;
import com.up91.android.exercise.view.fragment.CommitDialogFragment;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;

/** The practices a user opens from the home screen, answered and handed in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void smartPractice() throws Exception {
        Activity home = Walk.home();
        SmartExerciseData data = new SmartExerciseData();
        data.setBankId(1);
        data.setExerciseType(ExerciseType.RACE_NORMAL_RESPONSE);
        // the home page's smart practice entry's call
        ExerciseNavigator.startSmartExercise(home, data);
        Activity practice = Walk.next(home);
        Loopers.idleUntil(() -> {
            layout(practice);
            return Screens.visibleTexts(practice).containsAll(Arrays.asList("1", "/3"));
        });
        for (int i = 0; i < 3; i++) {
            choose(practice, i, i);
        }
        Screens.draw(practice, new File("target/screens/h15a-smart.png"));
        commit(practice);
        Activity result = started(SmartExerciseEvaluationResultActivity.class);
        System.out.println("TEXTS " + Screens.visibleTexts(result));
        System.out.println("STORED " + server.stored("serial_answers"));
        Screens.draw(result, new File("target/screens/h15a-smart-result.png"));
    }

    /** The screen of the given class that the app starts next (other screens started meanwhile are passed by). */
    static Activity started(Class<? extends Activity> type) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        Loopers.idleUntil(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        return Screens.start(next[0]);
    }

    /** Taps option `option` of the question on the current page. */
    static void choose(Activity practice, int page, int option) {
        ViewPager pager = practice.findViewById(R.id.vp_exercise);
        Loopers.idleUntil(() -> pager.getCurrentItem() == page);
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ListView[] options = new ListView[1];
        Loopers.idleUntil(() -> (options[0] = shown.getView().findViewById(R.id.lv_question_option)) != null);
        options[0].performItemClick(options[0].getAdapter().getView(option, null, options[0]), option, option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** 交卷, then the dialog's confirm. */
    static void commit(Activity practice) {
        practice.findViewById(R.id.tv_commit_exercise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View[] confirm = new View[1];
        Loopers.idleUntil(() -> {
            for (Fragment f : ((FragmentActivity) practice).getSupportFragmentManager().getFragments()) {
                if (f instanceof CommitDialogFragment && f.getView() != null) {
                    confirm[0] = f.getView().findViewById(R.id.tv_positive);
                }
            }
            return confirm[0] != null;
        });
        confirm[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
