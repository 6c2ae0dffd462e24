/*
 * Creates and stores identifiers for anonymous users and clients, and offers a few small string
 * checks. getMachineId and getClientId each open a PrefsHelper file and return the stored value
 * when it is long enough; otherwise they generate, store and return a new one. randomDigits
 * supplies a digit string when a UUID cannot be used.
 */
package cn.xiaoneng.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.UUID;

public final class IdGenerator {
    // 到期时间缓存
    public static long expireTime = Long.MAX_VALUE;
    private static long lastTime = 0;
    /**
     * Client type codes for getClientId: AS_INT adds the "AS_" prefix, AA_INT adds "AA_", and any
     * other value adds none.
     */
    private final static int AS_INT = 0;
    private final static int AA_INT = 1;

    public static String machineIdCache;

    // 获取用于匿名用户的唯一id
    public static String getMachineId(Context context, String fileName) {
        PrefsHelper p = null;
        try {
            // A null or blank file name falls back to a fixed default preference file.
            if (fileName == null || fileName.trim().length() == 0) {
                fileName = "XNmachineid";
            }
            p = new PrefsHelper(context, fileName);
            String md5 = p.getStringOrDefault("machineid", "");
            // A stored id shorter than 23 characters counts as missing and is replaced.
            if (md5 == null || md5.length() < 23) {
                // Six random non-negative ints follow "guest" as unpadded decimal text, so the
                // length varies; for example, parts 512, 7, 30, 1, 88 and 4 give
                // "guest5127301884".
                String tmp = "guest"
                        + (int) (Math.random() * 1000 * 1000 * 1000)
                        + (int) (Math.random() * 1000 * 1000)
                        + (int) (Math.random() * 1000)
                        + (int) (Math.random() * 1000 * 1000)
                        + (int) (Math.random() * 1000 * 1000 * 1000)
                        + (int) (Math.random() * 1000 * 1000);
                p.putString("machineid", tmp);
                return tmp;
            }
            return md5;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            String tmp = "guest"
                    + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 1000)
                    + (int) (Math.random() * 1000)
                    + (int) (Math.random() * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 1000);
            p.putString("machineid", tmp);
            return tmp;
        }
    }

    /**
     * Joins three random ints of up to 9, 9 and 5 digits, so the result has at most 23 characters,
     * and fewer when an int has fewer digits.
     */
    private static String randomDigits() {
        try{
            return "" + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 100);
        }catch (Exception e){
            return "" + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 1000 * 1000)
                    + (int) (Math.random() * 1000 * 100);
        }
    }

    // 根据guid, uuid生成一串随机数，20位
    public static String getClientId(Context context, String fileName, int clientId) {
        try {
            if(fileName == null || fileName.trim().length() == 0){
                fileName = "XNclientid";
            }
            PrefsHelper p = new PrefsHelper(context, fileName);
            // A stored id of 23 or more characters is reused. A new id is 20 characters plus an
            // optional three-character prefix, so only a prefixed id reaches that length.
            int size = 23;

            String clientid = p.getStringOrDefault("clientid", "");
            if (clientid != null && clientid.length() >= size) {
                return clientid;
            }

            UUID guid = UUID.randomUUID();
            // A UUID without dashes has 32 hex characters, so randomDigits is used only if this
            // came out shorter than 23.
            String uuid = guid.toString().replaceAll("-", "");
            if (uuid.length() < size) {
                uuid = randomDigits();
            }

            // Keeps the first 20 characters, leaving room for the three-character prefix.
            String str = uuid.substring(0, size - 3);

            if (clientId == AS_INT) {
                str = "AS_" + str;
            }
            if (clientId == AA_INT) {
                str = "AA_" + str;
            }
            p.putString("clientid", str);
            return str;
        } catch (Exception e) {
            // The fallback id follows the same prefix rules but is not stored.
            String str =  randomDigits().substring(0, 20);
            if (clientId == AS_INT) {
                str = "AS_" + str;
            }
            if (clientId == AA_INT) {
                str = "AA_" + str;
            }
            return str;
        }
    }

    // 删除字符串中的"-"
    public static String removeDashes(String id) {
        if (id == null || !id.contains("-")) {
            return id;
        }
        return id.replace("-", "");
    }

    // (是否为数字)
    public static boolean isNumeric(String str) {
        try {
            // Null or blank input gives false; otherwise the trimmed text must be all ASCII
            // digits, so " 0123 " is true while "1.5" and "-1" are false.
            if (str == null || str.trim().length() == 0) {
                return false;
            }
            str = str.trim();
            // 使用正则表达式判断该字符串是否为数字
            return str.matches("[0-9]*");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    public static boolean isEmail(String email) {
        // Any non-blank text that contains '@' passes; for example, "a@" is true.
        if (email == null || email.trim().length() == 0) {
            return false;
        }
        return email.contains("@");

    }
}
