/*
 * Appends the message's class name when useClassName is true, or its namespace otherwise. A
 * numeric option makes it pass the name and that number to LogConstants.abbreviateName first.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.exceptions.PatternException;
import com.nd.hy.android.logger.core.util.LogConstants;

public class ClassNameConverter extends PatternConverter{

    /**
     * true为使用类名，否则为使用命名空间
     */
    boolean useClassName;

    public ClassNameConverter(boolean useClassName){
        this.useClassName = useClassName;
    }

    @Override
    public boolean convert(StringBuilder out, LogMessage event){
        if(event == null){
            return false;
        }

        String className = useClassName ? event.getClassName() : event.getNamespace();

        String numStr = getPattern();
        // A null or empty option leaves the name unchanged, while an option such as "2" is parsed
        // and passed as the hierarchy level. A value that cannot be parsed, or any exception
        // during abbreviation, becomes a PatternException, and PatternLayoutImpl.format turns that
        // into an empty line.
        if(numStr != null && !numStr.isEmpty()){
            try{
                int hierarchyLevel = Integer.parseInt(numStr);
                className = LogConstants.abbreviateName(className, hierarchyLevel);
            }catch (Exception e){
                throw new PatternException("Namespace or class name's layout number cannot be '" + numStr + "'.");
            }
        }

        out.append(className);

        return true;
    }
}
