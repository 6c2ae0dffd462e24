/*
 * Records the host's lifecycle state in flags and forwards each host callback to every registered
 * listener. Listeners are held weakly, so a listener no longer referenced elsewhere drops out of
 * the set. A listener added late gets at most one replayed call, chosen to match the latest
 * recorded state.
 */
package com.nd.sdp.android.lifecycle.manager;

import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 代理转发的地方
 */
class ActivityFragmentLifecycle implements Lifecycle{
	private final Set<LifecycleListener> lifecycleListeners =
			Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

	private boolean isCreated;
	private boolean isStarted;
	private boolean isDestroyed;
	private boolean isResumeed;
	private boolean isPaused;
	private boolean isStoped;

	/**
	 * Bundle from the last onCreate, replayed to listeners that are added while the host is
	 * created but not yet started.
	 */
	private Bundle mBundle;

	@Override
	public void addListener(LifecycleListener listener) {
		lifecycleListeners.add(listener);

		// Example: after onStart then onResume, isResumeed is true, so a new listener receives
		// only onResume; before any host callback no branch matches and nothing is replayed.
		if(isDestroyed){
			listener.onDestroy();
		}else if(isCreated && !isStarted && !isStoped){
			listener.onCreate(mBundle);
		}else if(isStarted && !isResumeed && !isStoped && !isPaused){
			listener.onStart();
		}else if(isResumeed) {
			listener.onResume();
		}else if(isPaused && !isStoped){
			listener.onPause();
		}else if(isStoped){
			listener.onStop();
		}
	}

	void onCreate(Bundle bundle){
		isCreated = true;
		mBundle = bundle;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onCreate(bundle);
		}
	}

	void onStart(){
		isStarted = true;
		isStoped = false;
		isPaused = false;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onStart();
		}
	}

	void onResume(){
		isResumeed = true;
		isPaused = false;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onResume();
		}
	}

	void onPause(){
		isResumeed = false;
		isPaused = true;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onPause();
		}
	}

	void onStop(){
		// isPaused and isStoped are cleared again when the host starts or resumes, so a restart
		// replays the current state.
		isStarted = false;
		isStoped = true;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onStop();
		}
	}

	void onDestroy(){
		// isDestroyed is never reset, so any listener added after this point immediately receives
		// onDestroy.
		isCreated = false;
		isDestroyed = true;
		for (LifecycleListener listener: lifecycleListeners) {
			listener.onDestroy();
		}
	}
}
