/*
 * Hook that lets ActionExecutor swallow chosen exceptions from an action's execute.
 */
package com.nd.hy.android.hermes.frame.action;

import com.nd.hy.android.hermes.frame.exception.HermesException;

public interface ExceptionHandler {

    boolean shouldIgnore(Exception e) throws HermesException;
}
