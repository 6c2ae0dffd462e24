/*
 * Static entry points that fetch a LifecycleManager for a Context, Activity, FragmentActivity, or
 * platform or support Fragment. Each overload delegates to the matching get overload on the
 * instance returned by LifecycleManagerRetriever.get(), so the manager is chosen there.
 */
package com.nd.sdp.android.lifecycle.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class LifecycleBinder {

    /**
     * 获取Context里的LifecycleManager
     */
	public static LifecycleManager with(Context context) {
		return LifecycleManagerRetriever.get().get(context);
	}

    /**
     * 获取Activity里的LifecycleManager
     */
	public static LifecycleManager with(Activity activity) {
		return LifecycleManagerRetriever.get().get(activity);
	}

    /**
     * 获取android.app.Fragment里的LifecycleManager
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static LifecycleManager with(android.app.Fragment fragment) {
		return LifecycleManagerRetriever.get().get(fragment);
	}

    /**
     * 获取FragMentActivity里的LifecycleManager
     */
	public static LifecycleManager with(FragmentActivity activity) {
		// Java picks this overload over with(Activity) for a FragmentActivity argument, because it
		// is the more specific type.
		return LifecycleManagerRetriever.get().get(activity);
	}

    /**
     * 获取support.v4.app.Fragment里的LifecycleManager
     */
	public static LifecycleManager with(Fragment fragment) {
		return LifecycleManagerRetriever.get().get(fragment);
	}

}
