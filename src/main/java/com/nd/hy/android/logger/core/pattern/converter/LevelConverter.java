/*
 * Appends the level's name, and fails when the message or its level is null, which makes the
 * layout output an empty line.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;

public class LevelConverter extends PatternConverter{

    @Override
    public boolean convert(StringBuilder out, LogMessage o){
        if(o == null || o.getLevel() == null){
            return false;
        }

        out.append(o.getLevel().getName());

        return true;
    }
}
