/*
 * Appends the message's date, using the converter's trimmed option as the date pattern and falling
 * back to yyyy-MM-dd HH:mm:ss when the option is blank.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.util.DateFormatFactory;
import com.nd.hy.android.logger.core.util.date.DateFormatter;

public class DateConverter extends PatternConverter{

    private DateFormatter formatter;

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null || event.getDate() == null){
            return false;
        }

        String datePattern = getPattern();
        if(datePattern == null || "".equals(datePattern.trim())){
            datePattern = "yyyy-MM-dd HH:mm:ss";
        }else{
            datePattern = datePattern.trim();
        }

        // The formatter is created on the first call and reused afterwards, so later option
        // changes on this instance have no effect. Because parsed chains are cached per pattern,
        // this instance can also serve several layouts.
        if(formatter == null){
            formatter = DateFormatFactory.getFormatter(datePattern);
        }

        out.append(formatter.format(event.getDate()));

        return true;
    }
}
