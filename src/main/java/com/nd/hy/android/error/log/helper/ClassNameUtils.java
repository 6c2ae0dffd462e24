package com.nd.hy.android.error.log.helper;

import android.text.TextUtils;

public class ClassNameUtils {
    /**
     * Returns the text after the last dot, or an empty string.
     */
    public static String getSimpleName(String className){
        try {
            if (!TextUtils.isEmpty(className)) {
                // With no dot, lastIndexOf gives -1 and the whole string comes back; a trailing
                // dot gives an empty string.
                return className.substring(className.lastIndexOf(".") + 1);
            } else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
