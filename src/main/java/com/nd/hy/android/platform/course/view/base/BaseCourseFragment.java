/*
 * Base fragment for the course module that gets CourseDataLayer injected at construction. Once
 * both an AppBarLayout and a SwipeRefreshLayout are supplied, it lets pull-to-refresh work only
 * while the app bar is fully expanded. The setters must run before onResume, which builds the
 * offset listener and attaches it. onPause detaches it, so the listener is registered only while
 * the fragment is resumed.
 */
package com.nd.hy.android.platform.course.view.base;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import com.nd.hy.android.hermes.frame.view.AbsRxHermesFragment;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;

import javax.inject.Inject;

public abstract class BaseCourseFragment extends AbsRxHermesFragment {

    @Inject
    CourseDataLayer dataLayer;

    public BaseCourseFragment(){
        ViewInjector.InjectorHolder.getInstance().injectFragment(this);
    }

    protected <T> T findChildView(int resId, Class<T> cls) {
        if (getView() == null) {
            return null;
        }
        return (T) this.getView().findViewById(resId);
    }


    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    protected void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is built lazily on the first resume where both layouts are set; later
        // resumes reattach the same instance that onPause removed.
        if (offsetListener == null) {
            if (appBarLayout != null && swipeRefreshLayout != null) {
                offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        if (isSwipeEnabled()) {
                            // An offset of 0 means the app bar is fully expanded; any other value,
                            // e.g. -120 while collapsing, disables the refresh gesture.
                            if (verticalOffset == 0) {
                                swipeRefreshLayout.setEnabled(true);
                            } else {
                                swipeRefreshLayout.setEnabled(false);
                            }
                        }
                    }
                };
                appBarLayout.addOnOffsetChangedListener(offsetListener);
            }
        } else {
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
    }


    /**
     * Subclasses return false to stop the listener from changing the refresh layout's enabled
     * state at all.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }
}
