/*
 * Appends the caller location assembled from the message's throwable info. The conversion fails
 * when the message or that info is null.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.ThrowableInfo;

public class LocationConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null){
            return false;
        }
        ThrowableInfo throwableInfo = event.getThrowableInfo();
        if(throwableInfo == null){
            return false;
        }

        // Output shape is caller.method(file:source).
        out.append(throwableInfo.getCallerClass());
        out.append('.');
        out.append(throwableInfo.getMethodName());
        out.append('(');
        out.append(throwableInfo.getSourceFile());
        out.append(':');
        // The part after the colon comes from getSource, the same value that MethodConverter
        // prints.
        out.append(throwableInfo.getSource());
        out.append(')');

        return true;
    }
}
