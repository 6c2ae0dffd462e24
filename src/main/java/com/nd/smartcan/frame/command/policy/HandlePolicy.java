package com.nd.smartcan.frame.command.policy;

import java.util.concurrent.Executor;

/** Where posted commands run. */
public interface HandlePolicy {
    Executor getExecutor();
}
