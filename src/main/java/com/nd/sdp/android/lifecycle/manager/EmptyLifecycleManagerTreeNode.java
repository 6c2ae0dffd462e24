/*
 * Tree node with no descendants: getDescendants returns an empty immutable set on every call.
 */
package com.nd.sdp.android.lifecycle.manager;

import java.util.Collections;
import java.util.Set;

final class EmptyLifecycleManagerTreeNode implements LifecycleManagerTreeNode {
	@Override
	public Set<LifecycleManager> getDescendants() {
		return Collections.emptySet();
	}
}
