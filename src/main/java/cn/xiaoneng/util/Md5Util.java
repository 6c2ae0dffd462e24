/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if hashing
 * fails, as it does for null input.
 */
package cn.xiaoneng.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5 (String src){
        String result = "";
        try{
            MessageDigest mdDigest = MessageDigest.getInstance("MD5");
            mdDigest.update(src.getBytes());
            byte[]  md5Bytes = mdDigest.digest();

            for(int i = 0, length = md5Bytes.length; i < length; ++i){
                // Masking with 0xFF maps the signed byte to 0–255, and a single hex digit gets a
                // leading zero; for example, byte -16 gives "f0" and 5 gives "05".
                String temp = Integer.toHexString(0xFF&md5Bytes[i]);
                if(temp.length() == 1) {
                    result += "0" + temp;
                }else{
                    result += temp;
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

}
