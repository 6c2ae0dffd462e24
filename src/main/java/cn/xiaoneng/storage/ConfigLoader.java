/*
 * Reads a fixed set of SDK settings (flash server URLs, a name, a refresh time and storage
 * directories) from the preferences file "xnsdkconfig" into a map keyed by the same names. If the
 * system property "app.server.url" is set and non-empty, the three flash server entries are then
 * overwritten with one URL built from it.
 */
package cn.xiaoneng.storage;

import android.content.Context;

import cn.xiaoneng.util.PrefsHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoader {
    public ConfigLoader() {
    }

    /**
     * If reading preferences throws, the map keeps the entries added before the failure, and the
     * system property override still runs.
     */
    public static Map<String, String> loadConfig(Context context) {
        Map<String, String> des = new HashMap<>();
        PrefsHelper prefsHelper = null;

        try {
            prefsHelper = new PrefsHelper(context, "xnsdkconfig");
            // 上线服务器
            des.put("xn_flashserver_url_online", prefsHelper.getString("xn_flashserver_url_online"));
            // rd测试服务器
            des.put("xn_flashserver_url_rd", prefsHelper.getString("xn_flashserver_url_rd"));
            // test测试服务器
            des.put("xn_flashserver_url_test", prefsHelper.getString("xn_flashserver_url_test"));
            des.put("xn_spname", prefsHelper.getString("xn_spname"));
            des.put("xn_trailsessionrefreshtime", prefsHelper.getString("xn_trailsessionrefreshtime"));
            // 图片存储目录
            des.put("xn_pic_dir", prefsHelper.getString("xn_pic_dir"));
            // 图片缩略图目录
            des.put("xn_pic_thumb_dir", prefsHelper.getString("xn_pic_thumb_dir"));
            // 语音存储目录
            des.put("xn_audio_dir", prefsHelper.getString("xn_audio_dir"));
            // file目录
            des.put("xn_file_dir", prefsHelper.getString("xn_file_dir"));
            des.put("xn_pic_user_manage_dir", prefsHelper.getString("xn_pic_user_manage_dir"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A set "app.server.url" points every flash server at that server.
        String serverUrl = System.getProperty("app.server.url");
        if (serverUrl != null && serverUrl.length() != 0) {
            // For example a property value S yields S/t2d/func/getflashserver.php for all three
            // server keys.
            String flashServer = serverUrl + "/t2d/func/getflashserver.php";
            des.put("xn_flashserver_url_online", flashServer);
            des.put("xn_flashserver_url_rd", flashServer);
            des.put("xn_flashserver_url_test", flashServer);
        }

        return des;
    }
}
