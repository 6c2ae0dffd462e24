/*
 * Contract for turning a log message into text according to a pattern that can be replaced at run
 * time.
 */
package com.nd.hy.android.logger.core.pattern;

import com.nd.hy.android.logger.core.LogMessage;

/**
 * 布局
 */
public interface PatternLayout{

    String format(LogMessage logEvent);

    boolean setPattern(String pattern);
}
