/*
 * Appends the getSource value of the message's throwable info for the %L specifier, and fails when
 * that info is null.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class MethodConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null || event.getThrowableInfo() == null){
            return false;
        }

        out.append(event.getThrowableInfo().getSource());

        return true;
    }
}
