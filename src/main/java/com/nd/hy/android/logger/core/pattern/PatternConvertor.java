package com.nd.hy.android.logger.core.pattern;

import com.nd.hy.android.logger.core.LogMessage;

/**
 * What a layout needs of a pattern: set it, then format messages with it.
 */
public interface PatternConvertor {

    String format(LogMessage logEvent);

    boolean setPattern(String pattern);
}
