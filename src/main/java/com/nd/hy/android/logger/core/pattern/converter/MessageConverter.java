/*
 * Appends the message text, writing the literal string "null" for a null message instead of
 * failing. Only a null event makes it fail.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class MessageConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null){
            return false;
        }

        out.append(event.getMessage() == null ? "null" : event.getMessage());

        return true;
    }
}
