/*
 * Hosts a single LiveListFragment through the createFragment hook of AssistSingleFragmentActivity;
 * start launches it with a plain intent from any Context.
 */
package com.nd.android.lesson.live;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class LiveListActvity extends AssistSingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LiveListFragment();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LiveListActvity.class));
    }
}
