/*
 * Formats each message as level name, " - ", message text and a line separator, for example "ERROR
 * - disk full" plus a newline; format does not use any pattern that was set.
 */
package com.nd.hy.android.logger.core.layout;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.util.LogConstants;

public class SimpleLayout extends AbstractLayout {

    @Override
    public String format(LogMessage eventObject) {
        StringBuffer sbuf = new StringBuffer(128);
        sbuf.setLength(0);
        sbuf.append(eventObject.getLevel().getName());
        sbuf.append(" - ");
        sbuf.append(eventObject.getMessage());
        sbuf.append(LogConstants.LINE_SEPARATOR);
        return sbuf.toString();
    }

}
