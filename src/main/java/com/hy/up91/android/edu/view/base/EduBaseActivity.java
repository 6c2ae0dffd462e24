package com.hy.up91.android.edu.view.base;

import android.os.Bundle;

import com.hy.up91.android.edu.di.component.EduInjector;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;

import javax.inject.Inject;

/**
 * Base of the app's own activities: the app component injects the API service holder before the
 * activity builds its views.
 */
public abstract class EduBaseActivity extends AssistActivity {

    @Inject
    ApiServiceHolder serviceHolder;

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        EduInjector.EduInjectorHolder.getInstance().injectActivity(this);
    }

    protected ApiServiceHolder getService() {
        return serviceHolder;
    }
}
