/*
 * Appends the name of the thread recorded in the message, and fails when the message or that name
 * is null.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class ThreadConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null || event.getThreadName() == null){
            return false;
        }

        out.append(event.getThreadName());

        return true;
    }
}
