/*
 * Converts between file size strings and byte counts, using powers of 1024. parseSizeStringToLong
 * splits the text into number characters and unit characters, then scales the number by the unit.
 * parseLongToSizeString divides by 1024 until the value drops below 1024 and rounds it to the
 * requested number of decimals.
 */
package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * file 大小转换工具
 */
public class SizeFormater {

    /**
     * 日志标签
     */
    private static final String TAG = "SizeFormater";

    /**
     * 文件大小有诸如：“12M”、“50K”、“12KB”、“50MB” ... 的表达式，该方法可把这样的表达式转成long，单位是B
     *
     * @param sSize 文件大小的表达式，如：“12M”、“50K”、“12KB”、“50MB” ...
     */
    public static long parseSizeStringToLong(String sSize) {
        if (sSize == null) {
            return 0;
        }
        double dReturn = 0;
        try {
            try {
                // A bare integer such as "2048" is taken as a byte count as it is; anything else
                // fails here and goes on to unit parsing.
                return Long.parseLong(sSize);
            } catch (NumberFormatException e) {
                String sNum = "";
                String sUnit = "";
                // Digits and dots form the number and every other character forms the unit, so
                // "1.5 MB" gets the unit " MB" with a space, which matches no branch and returns
                // 1.
                for (int i = 0, il = sSize.length(); i < il; i++) {
                    char c = sSize.charAt(i);
                    if (Character.isDigit(c) || c == '.') {
                        sNum += c;
                    } else {
                        sUnit += c;
                    }
                }
                // A string with no digits, such as "KB", parses as 0.
                dReturn = Double.parseDouble("".equals(sNum) ? "0" : sNum);
                if (sUnit.equalsIgnoreCase("KB")
                        || sUnit.equalsIgnoreCase("K")) {
                    dReturn *= 1024;
                } else if (sUnit.equalsIgnoreCase("MB")
                        || sUnit.equalsIgnoreCase("M")) {
                    dReturn *= 1048576;
                } else if (sUnit.equalsIgnoreCase("GB")
                        || sUnit.equalsIgnoreCase("G")) {
                    // An unknown or empty unit leaves the value unscaled, while a known one
                    // multiplies it, e.g. "12KB" gives 12 * 1024 = 12288.
                    dReturn *= 1024 * 1024 * 1024;
                }
            }
        } catch (Exception e) {
            // A malformed number such as "1.2.3" makes parseDouble throw, and the method returns 0
            // after logging a warning.
            Logger.w(TAG, "" + e.getMessage());
            return 0;
        }
        return (long) dReturn;
    }

    /**
     * 指的是文件大小有诸如：12M、50K、12KB、50MB ...<br>
     * 该方法可把long表示的文件大小转换成这样的表达式
     *
     * @param lSize     文件大小的long表示
     * @param precision 精度，1=四舍五入到10位，2=四舍五入到100位，依此类推
     */
    public static String parseLongToSizeString(long lSize, int precision) {
        // Any precision outside 1..4 leaves the factor at 1, which rounds to whole units.
        int iPrecision = 1;
        switch (precision) {
            case 1:iPrecision = 10; break;
            case 2:iPrecision = 100; break;
            case 3:iPrecision = 1000; break;
            case 4:iPrecision = 10000; break;
        }

        float fSize = lSize;

        if (fSize < 1024.0f) {
            return (Math.round(fSize * iPrecision) / (float) iPrecision) + "B";
        }

        fSize = fSize / 1024.0f;
        if (fSize < 1024.0f) {
            // E.g. 1536 bytes at precision 1: 1536 / 1024 = 1.5, then round(15) / 10 = 1.5, giving
            // "1.5KB".
            return (Math.round(fSize * iPrecision) / (float) iPrecision) + "KB";
        }

        fSize = fSize / 1024.0f;
        if (fSize < 1024.0f) {
            return (Math.round(fSize * iPrecision) / (float) iPrecision) + "MB";
        }

        fSize = fSize / 1024.0f;
        // Values of 1024 MB or more are always shown in GB, since no larger unit exists.
        return (Math.round(fSize * iPrecision) / (float) iPrecision) + "GB";
    }
}
