/*
 * Formats a message through the convertor held by AbstractLayout, which applies the configured
 * pattern.
 */
package com.nd.hy.android.logger.core.layout;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.pattern.PatternConvertor;
import com.nd.hy.android.logger.core.util.LogConstants;

/**
 *
 * Conversion pattern layout implementation
 */
public class PatternLayout extends AbstractLayout {

    @Override
    public String format(LogMessage eventObject) {
        PatternConvertor convertor = this.getConvertor();
        // Without a convertor, the raw message text is written, followed by a line separator.
        if (convertor == null) {
            return eventObject.getMessage() + LogConstants.LINE_SEPARATOR;
        }
        return convertor.format(eventObject);
    }

}
