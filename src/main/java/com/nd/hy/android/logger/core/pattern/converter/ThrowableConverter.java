/*
 * Appends the full stack trace of the message's throwable, printed through a PrintWriter into a
 * StringWriter.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.util.IoUtils2;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null){
            return false;
        }
        // A missing throwable info or throwable is not an error here. The converter appends
        // nothing and returns true, so the rest of the line is still produced, unlike the
        // converters that fail on missing data.
        if(event.getThrowableInfo() == null || event.getThrowableInfo().getThrowable() == null){
            return true;
        }

        Throwable throwable = event.getThrowableInfo().getThrowable();
        StringWriter stringWriter = new StringWriter(128);
        PrintWriter printWriter = null;
        try{
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();

        }finally{
            // Closing happens in finally, so the writer is closed even if printStackTrace throws.
            // The StringWriter's text is read only after the flush.
            IoUtils2.closeQuietly(printWriter);
        }

        out.append(stringWriter.toString());

        return true;
    }
}
