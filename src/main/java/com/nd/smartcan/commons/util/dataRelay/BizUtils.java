package com.nd.smartcan.commons.util.dataRelay;

public final class BizUtils {

    /**
     * 判断是否包含
     *
     * @param orFlag 组合后的flag
     * @param flag   flag
     * @return <code>true</code> 包含
     * <code>false</code> 不包含
     */
    public static boolean getAndFlag(final int orFlag, final int flag) {
        // True only if every bit of flag is set, so a flag of 0 always matches.
        return (((orFlag) & flag) == flag);
    }
}
