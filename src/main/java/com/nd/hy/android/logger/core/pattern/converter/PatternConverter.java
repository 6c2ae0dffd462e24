/*
 * Base class for one node of the converter chain. Each node appends its part of a log line in
 * convert, keeps the option string taken from the braces after its specifier, and links to the
 * next node. Returning false from convert aborts the whole line.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

/**
 * 转换器
 */
public abstract class PatternConverter{

    /**
     * 转换为字符串结果
     */
    public abstract boolean convert(StringBuilder out, LogMessage o);

    /**
     * 下一个转换器
     */
    private PatternConverter next;

    public PatternConverter getNext(){
        return next;
    }

    public void setNext(PatternConverter next){
        this.next = next;
    }

    /**
     * option字符串
     */
    private String pattern;

    public String getPattern(){
        return pattern;
    }

    public void setPattern(String pattern){
        this.pattern = pattern;
    }
}
