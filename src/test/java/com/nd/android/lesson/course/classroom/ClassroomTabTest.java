package com.nd.android.lesson.course.classroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.StandInServer;

/** The classroom tab from home: its courses and today's lives, and on to a course, my courses and all lives. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTabTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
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

    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return Screens.visibleTexts(activity);
    }

    @Test
    public void classroomListsCoursesAndLives() throws Exception {
        Activity home = Walk.home();
        home.findViewById(com.up591.android.R.id.radio_classroom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView courses = home.findViewById(R.id.recyclerView);
        RecyclerView lives = home.findViewById(R.id.mrv_live_foreshow);
        try {
            Loopers.idleUntil(() -> courses.getAdapter().getItemCount() > 0 && lives.getAdapter().getItemCount() > 0);
        } finally {
            System.out.println("TEXTS " + texts(home));
            Screens.draw(home, new File("target/screens/h16-classroom.png"));
        }
    }
}
