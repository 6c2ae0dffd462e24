/*
 * Every public get method ends in one of three places: the single application manager, or the
 * manager kept on a headless fragment found or added in a platform or support FragmentManager.
 * Context calls are sorted by thread and type first. Activity and fragment calls made off the main
 * thread are redirected to the application context. Otherwise the tagged fragment is looked up,
 * added if absent, and given a LifecycleManager on first request. Because the manager is stored in
 * a field of that fragment, later calls for the same host return the same instance for as long as
 * the fragment stays in its FragmentManager.
 */
package com.nd.sdp.android.lifecycle.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.sdp.android.lifecycle.util.Util;

/**
 * Finds or creates the LifecycleManager of a host: a headless fragment added to the activity or
 * fragment carries it, so it gets the host's events. Off the main thread, and for other contexts,
 * the application-wide manager is used.
 */
public class LifecycleManagerRetriever {
    /**
     * One tag serves both fragment kinds, so each FragmentManager holds at most the one fragment
     * these lookups find again.
     */
    static final String FRAGMENT_TAG = "com.nd.sdp.android.lifecycle.manager";

    private static final LifecycleManagerRetriever INSTANCE = new LifecycleManagerRetriever();

    /**
     * Volatile, so the unlocked first check in getApplicationManager sees a fully built manager
     * published by another thread.
     */
    private volatile LifecycleManager applicationManager;

    public static LifecycleManagerRetriever get() {
        return INSTANCE;
    }

    /**
     * Double-checked locking: only the first caller that finds the field null inside the lock
     * builds the manager, from the application context with an ApplicationLifecycle and an empty
     * tree node.
     */
    private LifecycleManager getApplicationManager(Context context) {
        if (applicationManager == null) {
            synchronized (this) {
                if (applicationManager == null) {
                    applicationManager = new LifecycleManager(context.getApplicationContext(),
                            new ApplicationLifecycle(), new EmptyLifecycleManagerTreeNode());
                }
            }
        }
        return applicationManager;
    }

    /**
     * FragmentActivity is tested before Activity because it is a subclass, so support hosts use
     * the support fragment manager. Other wrappers are unwrapped recursively; for example, a
     * ContextThemeWrapper around an activity resolves to that activity's manager. A context that
     * is none of these, or any context off the main thread, falls through to the application
     * manager.
     */
    public LifecycleManager get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        } else if (Util.isOnMainThread() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return get((FragmentActivity) context);
            } else if (context instanceof Activity) {
                return get((Activity) context);
            } else if (context instanceof ContextWrapper) {
                return get(((ContextWrapper) context).getBaseContext());
            }
        }
        return getApplicationManager(context);
    }

    public LifecycleManager get(FragmentActivity activity) {
        // Fragment transactions belong on the main thread, so background callers get the
        // process-wide manager instead of one tied to this activity.
        if (Util.isOnBackgroundThread()) {
            return get(activity.getApplicationContext());
        }
        return supportFragmentGet(activity, activity.getSupportFragmentManager());
    }

    /**
     * Throws when the fragment is not attached, since getActivity is then null. The child fragment
     * manager nests the headless fragment inside this fragment, so the manager follows the
     * fragment's lifecycle rather than the activity's.
     */
    public LifecycleManager get(Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
        }
        if (Util.isOnBackgroundThread()) {
            return get(fragment.getActivity().getApplicationContext());
        }
        return supportFragmentGet(fragment.getActivity(), fragment.getChildFragmentManager());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LifecycleManager get(Activity activity) {
        if (Util.isOnBackgroundThread()) {
            return get(activity.getApplicationContext());
        }
        return fragmentGet(activity, activity.getFragmentManager());
    }

    /**
     * getChildFragmentManager on platform fragments needs API 17, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public LifecycleManager get(android.app.Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
        }
        if (Util.isOnBackgroundThread()) {
            return get(fragment.getActivity().getApplicationContext());
        }
        return fragmentGet(fragment.getActivity(), fragment.getChildFragmentManager());
    }

    /**
     * commitAllowingStateLoss lets the add succeed even after the host saved its state.
     * executePendingTransactions makes the fragment findable at once, so a second call right after
     * does not add a duplicate. Its IllegalStateException, thrown for example while another
     * transaction is executing, is ignored, and the commit stays pending. A fragment that already
     * exists but has no manager gets one here too.
     */
    private LifecycleManager fragmentGet(Context context, android.app.FragmentManager fm) {
        ManagerFragment current = (ManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = new ManagerFragment();
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
        }
        if (current.manager == null) {
            current.manager = new LifecycleManager(context, current.lifecycle, new EmptyLifecycleManagerTreeNode());
        }
        return current.manager;
    }

    /**
     * Same steps as fragmentGet, for the support library's FragmentManager.
     */
    private LifecycleManager supportFragmentGet(Context context, android.support.v4.app.FragmentManager fm) {
        SupportManagerFragment current = (SupportManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = new SupportManagerFragment();
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
        }
        if (current.manager == null) {
            current.manager = new LifecycleManager(context, current.lifecycle, new EmptyLifecycleManagerTreeNode());
        }
        return current.manager;
    }

    /** Headless android.app.Fragment that forwards its host's events. */
    public static class ManagerFragment extends android.app.Fragment {
        /**
         * Created with the fragment, so the manager built from it receives the events the
         * callbacks below forward.
         */
        final ActivityFragmentLifecycle lifecycle = new ActivityFragmentLifecycle();
        /**
         * Set by the retriever rather than by the fragment; it stays null until the first lookup
         * for this host.
         */
        LifecycleManager manager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            lifecycle.onCreate(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            lifecycle.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            lifecycle.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            lifecycle.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            lifecycle.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            lifecycle.onDestroy();
        }
    }

    /** Headless support Fragment that forwards its host's events. */
    public static class SupportManagerFragment extends Fragment {
        /**
         * Same role as in ManagerFragment: the support fragment's callbacks forward into this
         * lifecycle.
         */
        final ActivityFragmentLifecycle lifecycle = new ActivityFragmentLifecycle();
        LifecycleManager manager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            lifecycle.onCreate(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            lifecycle.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            lifecycle.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            lifecycle.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            lifecycle.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            lifecycle.onDestroy();
        }
    }
}
