package com.hy.up91.android.edu.view.base;

import android.os.Bundle;

import com.hy.up91.android.edu.di.component.EduInjector;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;

import javax.inject.Inject;

/**
 * Base of the app's own fragments: the app component injects the API service holder
 * before the subclass initialises its views.
 */
public abstract class EduBaseFragment extends AssistFragment {

    @Inject
    ApiServiceHolder serviceHolder;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        EduInjector.EduInjectorHolder.getInstance().injectFragment(this);
        initialize(savedInstanceState);
    }

    protected ApiServiceHolder getService() {
        return serviceHolder;
    }

    protected abstract void initialize(Bundle savedInstanceState);
}
