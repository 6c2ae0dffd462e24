/*
 * Hosts the question-writing screen as a single fragment. start() puts the course and catalog ids
 * into the launching Intent, and createQuestionFragment hands those same extras to the fragment as
 * its arguments, where they are read back under the matching keys.
 */
package com.nd.android.bk.qa.view.create;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class CreateQuestionActivity extends AssistSingleFragmentActivity {


    @Override
    protected Fragment createFragment() {
        return createQuestionFragment();
    }

    public static void start(Context context, int courseId, int catalogId){
        Intent intent = new Intent(context, CreateQuestionActivity.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("CATALOG_ID", catalogId);
        context.startActivity(intent);
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    /**
     * All Intent extras are copied as arguments, so COURSE_ID and CATALOG_ID from start() reach
     * the fragment.
     */
    protected CreateQuestionFragment createQuestionFragment(){
        CreateQuestionFragment fragment = CreateQuestionFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
