/*
 * Formats log messages by running each one through a linked chain of converters that a
 * PatternParser builds from a pattern string. setPattern must succeed before format can produce
 * text, and the constructor calls it with the default pattern. format walks the chain from its
 * head, and each converter appends its part to one shared buffer, so the output order follows the
 * pattern from left to right.
 */
package com.nd.hy.android.logger.core.pattern;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.internal.InternalLogger;
import com.nd.hy.android.logger.core.pattern.converter.PatternConverter;
import com.nd.hy.android.logger.core.pattern.converter.PatternParser;

public class PatternLayoutImpl implements PatternLayout, PatternConvertor{

    private String pattern = "%d{yyyy-MM-dd HH:mm:ss} [%f][%p] - %m%n";
    private PatternConverter converter;
    private PatternParser parser;

    public PatternLayoutImpl(){
        // Builds the parser and converter chain from the default pattern.
        setPattern(pattern);
    }

    @Override
    public String format(LogMessage logEvent){
        if(parser == null){
            return null;
        }

        boolean isSuccess;
        try{
            StringBuilder stringBuilder = new StringBuilder(1024);

            PatternConverter patternConverter = converter;
            // The first converter that returns false discards all text built so far, and the
            // result is "". With the default pattern this happens, for example, when the message
            // has no throwable info, because the %f converter then fails.
            while (patternConverter != null){
                isSuccess = patternConverter.convert(stringBuilder, logEvent);
                if(!isSuccess){
                    InternalLogger.error("Log message pattern conversion error.");
                    return "";
                }
                patternConverter = patternConverter.getNext();
            }
            return stringBuilder.toString();

        }catch (Exception e){
            // Exceptions thrown while converting also give an empty line. One example is the
            // PatternException that ClassNameConverter throws for a non-numeric option.
            InternalLogger.error("Log message pattern conversion error. Cause " + e.getMessage());
            return "";
        }
    }

    /**
     * 设置pattern
     */
    @Override
    public boolean setPattern(String pattern){
        this.pattern = pattern;
        this.parser = new PatternParser(pattern);
        // validate trims the parser's copy of the pattern and rejects null or blank input. When it
        // fails, the parser is replaced with one built on the default pattern, but the converter
        // chain from the last successful call stays in place.
        if(!this.parser.validate()){
            resetParser();
            InternalLogger.warn("Log pattern is invalid." + "pattern:" + pattern);
            return false;
        }

        // An unknown conversion character makes parse throw PatternException, which leaves this
        // method uncaught.
        this.converter = parser.parse();
        return this.converter != null;
    }

    private void resetParser(){
        parser = new PatternParser("%d{yyyy-MM-dd HH:mm:ss} [%f][%p] - %m%n");
    }
}
