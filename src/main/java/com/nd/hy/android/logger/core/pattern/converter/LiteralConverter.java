/*
 * Appends fixed text taken from the pattern. The parser also creates instances holding an empty
 * string before each converter, and those append nothing.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class LiteralConverter extends PatternConverter{

    /**
     * 直接输出的值，即非%开头的文字
     */
    private String text;

    public LiteralConverter(String data){
        this.text = data;
    }

    @Override
    public boolean convert(StringBuilder out, LogMessage o){
        // Only a null text fails; an empty text succeeds and appends nothing.
        if(text == null){
            return false;
        }

        out.append(text);

        return true;
    }

    @Override
    public String toString(){
        return "StringPatternConvertor [data=" + text + "]";
    }
}
