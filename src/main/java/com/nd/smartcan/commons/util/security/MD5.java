package com.nd.smartcan.commons.util.security;

import com.nd.smartcan.commons.util.language.StringUtils;

/** Lower-case hex MD5 of a string. */
public final class MD5 {
    private MD5() {
    }

    public static String getMD5(String source) {
        return StringUtils.getMD5(source);
    }
}
