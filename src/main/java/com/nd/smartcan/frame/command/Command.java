package com.nd.smartcan.frame.command;

import java.util.concurrent.Executor;

/** A unit of work posted through CommandHandler. */
public interface Command<T> {
    T execute() throws Exception;

    void cancel();

    /** The executor to run on when the policy gives none; null for the task's default. */
    Executor getExecutor();

    /** Whether execute runs in a background task (true) or at once on the caller (false). */
    boolean needTask();
}
