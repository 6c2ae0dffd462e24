// Stand-in for the Gensee live/VOD SDK's StringUtil (vendor SDK, not served by any registry): only the
// members the app calls. 
package com.gensee.utils;

public class StringUtil {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
