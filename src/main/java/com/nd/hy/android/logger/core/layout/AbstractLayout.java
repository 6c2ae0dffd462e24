package com.nd.hy.android.logger.core.layout;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.pattern.PatternConvertor;
import com.nd.hy.android.logger.core.pattern.PatternLayoutImpl;

/**
 * Formatting the final output for log data by a pattern convertor
 */
public abstract class AbstractLayout {

    /**
     * The pattern is kept so it can be reapplied when the convertor is replaced.
     */
    private String pattern;

    private PatternConvertor convertor;

    public AbstractLayout() {
        this.convertor = new PatternLayoutImpl();
    }

    public PatternConvertor getConvertor() {
        return convertor;
    }

    /**
     * A null convertor with a pattern already set throws here, and setPattern would throw later.
     */
    public void setConvertor(PatternConvertor convertor) {
        this.convertor = convertor;
        if (pattern != null) {
            this.convertor.setPattern(pattern);
        }
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Forwards to the current convertor; the default PatternLayoutImpl is set in the constructor.
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
        this.convertor.setPattern(pattern);
    }

    /**
     * To get the conversion string
     *
     * @param eventObject Logging Event objects
     * @return Convert the string is good to go.
     */
    public abstract String format(LogMessage eventObject);

}
