/*
 * Hosts a single MockDetailFragment for one mock exam. start packs the exam id under the
 * MOCK_EXAM_ID key. createFragment passes the activity's extras on as the fragment's arguments,
 * where that same key is read back.
 */
package com.up91.android.exercise.mock.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class MockDetailActivity extends AssistSingleFragmentActivity {

    public static void start(final Context context, final int mockExamId) {
        Bundle bundle = new Bundle();
        bundle.putInt("MOCK_EXAM_ID", mockExamId);

        Intent intent = new Intent(context, MockDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        MockDetailFragment _fragment = new MockDetailFragment();
        _fragment.setArguments(getIntent().getExtras());
        return _fragment;
    }
}
