/*
 * Joins alternating names and values into a URL query string. Each non-empty value is trimmed and
 * encoded as UTF-8, while names are left as given.
 */
package cn.xiaoneng.util;

import android.text.TextUtils;

import java.net.URLEncoder;

public class QueryBuilder2 {
    public static String buildQuery(String... array) {
        String result = "";
        // A null array or an odd count returns null, and an empty array returns "". Example: ("a",
        // " x y ", "b", null) gives "a=x+y&b=null".
        if (array == null || array.length % 2 != 0)
            return null;
        try {
            for (int i = 0; i <= array.length - 2; i += 2) {
                String value = array[i + 1];
                try {
                    if(!TextUtils.isEmpty(value)){
                        value = URLEncoder.encode(
                                array[i + 1].trim(), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The last pair gets no trailing "&".
                if (i == array.length - 2) {
                    result += array[i] + "=" + value;
                } else {
                    result += array[i] + "=" + value + "&";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }
}
