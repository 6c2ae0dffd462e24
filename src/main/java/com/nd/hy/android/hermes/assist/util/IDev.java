package com.nd.hy.android.hermes.assist.util;

/**
 * Supplies storage info for internal and external storage.
 */
interface IDev {

    /**
     * 获取内部存储信息
     * 
     * @return DevInfo
     */
    DevInfo getInternalInfo();

    /**
     * 获取外部存储信息
     * 
     * @return DevInfo
     */
    DevInfo getExternalInfo();
}
