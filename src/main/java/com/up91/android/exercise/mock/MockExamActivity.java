/*
 * Hosts the mock exam screen as a single-fragment activity. start() launches it with no extras,
 * and createFragment() supplies the tabbed MockExamTabFragment as its only content.
 */
package com.up91.android.exercise.mock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class MockExamActivity extends AssistSingleFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MockExamActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new MockExamTabFragment();
    }
}
