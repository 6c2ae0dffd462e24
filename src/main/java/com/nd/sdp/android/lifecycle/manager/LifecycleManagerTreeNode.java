package com.nd.sdp.android.lifecycle.manager;

import java.util.Set;

/**
 * Gives the managers of the child hosts under one host.
 */
public interface LifecycleManagerTreeNode {
    Set<LifecycleManager> getDescendants();
}
