/*
 * Lists the four injection entry points for the app's base screens. EduInjectorHolder supplies a
 * lazily created shared instance, building the Dagger component on first use.
 */
package com.hy.up91.android.edu.di.component;

import com.hy.up91.android.edu.view.base.EduBaseActivity;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.hy.up91.android.edu.view.base.EduBaseFragmentDialog;
import com.hy.up91.android.edu.view.base.TrackEduBaseFragment;

public interface EduInjector {
    void injectActivity(EduBaseActivity target);

    void injectFragment(EduBaseFragment target);

    void injectTrackFragment(TrackEduBaseFragment target);

    void injectFragmentDialog(EduBaseFragmentDialog target);

    class EduInjectorHolder {
        private static EduInjector instance;

        public static EduInjector getInstance() {
            // Builds the component on the first call only. Later calls return the cached instance,
            // so callers of getInstance share one set of providers and one ApiServiceHolder.
            if (instance == null) instance = DaggerEduComponent.builder().build();
            return instance;
        }
    }
}
