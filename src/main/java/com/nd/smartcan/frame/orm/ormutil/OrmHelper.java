/*
 * Checks a custom database file path before it is used: the path must be non-blank, end in ".db",
 * and have an existing parent directory.
 */
package com.nd.smartcan.frame.orm.ormutil;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;

/**
 * OrmHelp工具类
 */
public final class OrmHelper {

    private OrmHelper() {
    }

    /**
     * 自定义database名有效性检测
     * 规范：
     * 1. 不能为Null或者空串
     * 2. 只支持 '.db' 为后缀
     * 3. 文件夹必须存在
     *
     * @param customDatabaseName 自定义数据库文件路径
     * @return true表示合法
     */
    public static boolean checkValidity(String customDatabaseName) {
        // The first two checks use the trimmed name, but the File is built from the untrimmed
        // string. For example, "/data/x/app.db" passes only if /data/x is an existing directory,
        // while a bare "app.db" has no parent and fails.
        if (customDatabaseName == null || customDatabaseName.trim().length() == 0) {
            Logger.w("OrmHelper", "自定义数据库不能为null或者空串");
            return false;
        }

        if (!customDatabaseName.trim().endsWith(".db")) {
            Logger.w("OrmHelper", "自定义数据库必须以.db结尾，这边不符合规范");
            return false;
        }

        File parentFile = new File(customDatabaseName).getParentFile();
        if (parentFile != null && parentFile.exists() && parentFile.isDirectory()) {
            return true;
        }
        Logger.w("OrmHelper", "自定义数据库文件父文件是一个null，" +
                "或者父文件不存在，或者父文件不是一个文件夹");

        return false;
    }
}
