/*
 * Appends the source file recorded in the message's throwable info, and fails the conversion when
 * that info is null.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class FileNameConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null || event.getThrowableInfo() == null){
            return false;
        }

        out.append(event.getThrowableInfo().getSourceFile());

        return true;
    }
}
