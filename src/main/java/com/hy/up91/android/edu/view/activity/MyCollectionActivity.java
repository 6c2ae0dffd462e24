package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

/**
 * The user's collected questions of the current course. The screen so far shows its title and the course it is about.
 */
public class MyCollectionActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_text;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.my_collection));
        Course course = UserStudyRecord.getCurrentCourse();
        TextView content = findView(R.id.tv_content);
        content.setText(course == null ? "" : course.getTitle());
    }
}
