/*
 * Appends the message timestamp minus LogMessage.getStartupTime(). For example, a start of 1000
 * and a timestamp of 1500 give "500".
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class ElapsedTimeConverter extends PatternConverter{

    /**
     * 输出自应用启动到日志产生的时长
     */
    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        // A timestamp of zero or below fails the conversion, and with it the whole line.
        if(event == null || event.getTimeStamp() <= 0){
            return false;
        }

        long start = LogMessage.getStartupTime();
        long duration = event.getTimeStamp() - start;
        out.append(duration);

        return true;
    }
}
