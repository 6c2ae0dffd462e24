/*
 * Builds two lookup maps from raw resources of the host app package. One path reads a resource
 * fully into memory and decrypts it with DESede, using a key made by XOR of two byte arrays. It
 * parses the plaintext as a JSON array and maps each element, deserialized by Gson into a
 * ChannelConfig, by its component value. The other path reads a plain JSON array of objects and
 * maps each semicolon-separated channel name to its component string. Both methods log or print
 * failures and return whatever map was built so far instead of throwing.
 */
package com.nd.paysdk.core.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.paysdk.core.channel.ChannelConfig;
import com.nd.paysdk.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelConfigLoader {

    // The 24-byte DESede key is the XOR of the two given key parts.
    private static byte[] decryptDesEde(byte[] data, byte[][] keys) {
        byte[] raw;

        try {
            raw = new byte[24];
            for (int i = 0; i < 24; ++i) {
                raw[i] = (byte) (keys[0][i] ^ keys[1][i]);
            }
            SecretKeySpec keySpec = new SecretKeySpec(
                    raw, "DESede");
            Cipher cipher = Cipher
                    .getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, ChannelConfig> loadChannelConfigs(Context context) {
        Map<String, ChannelConfig> map = new HashMap<>();
        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no raw resource has this name. openRawResource(0) then
            // throws Resources.NotFoundException, which the catch below logs, and an empty map is
            // returned.
            int resId = res.getIdentifier("pay_channel_config", "raw", context.getPackageName());

            InputStream inputStream = res.openRawResource(resId);
            // The whole cipher text is buffered first because doFinal decrypts it in one call.
            ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            byte[] configBytes = decryptDesEde(output.toByteArray(), new byte[][]{});
            // Null means decryption failed, so nothing is parsed and the still-empty map is
            // returned.
            if (configBytes == null) {
                Logger.e("init channel config failed");
                return map;
            }
            // The bytes are decoded with the platform default charset.
            JSONArray arr = new JSONArray(new String(configBytes));

            int count = arr.length();
            Gson gson = new Gson();
            for (int i = 0; i < count; i++) {
                ChannelConfig config = gson.fromJson(arr.getString(i), ChannelConfig.class);
                // A later element with the same component replaces an earlier one. If an element
                // fails to parse, the elements added before it stay in the map.
                map.put(config.getComponent(), config);
            }
        } catch (Exception e) {
            Logger.e(e, "init channel config failed");
        }

        return map;
    }


    public static Map<String, String> loadChannelComponents(Context context) {
        Map<String, String> map = new HashMap<>();
        try {
            Resources res = context.getResources();
            // The lookup name carries a type prefix while the type argument is also given. A name
            // that resolves to nothing gives 0 and ends in the catch with an empty map.
            int resId = res.getIdentifier("raw/pay_channels", "raw", context.getPackageName());

            InputStream inputStream = res.openRawResource(resId);
            byte[] buffer = new byte[1024];
            int len;
            StringBuilder builder = new StringBuilder();
            while ((len = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the default charset, so a multi-byte
                // character split across two reads is not rebuilt.
                builder.append(new String(buffer, 0, len));
            }
            JSONArray arr = new JSONArray(builder.toString());

            int count = arr.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = arr.getJSONObject(i);
                // A missing channel becomes "", which splits to one empty entry. Empty entries,
                // including those from ";;" or a leading ";", are skipped by the check below.
                String[] channels = obj.optString("channel", "").split(";");
                String component = obj.optString("component", "");
                for (String channel : channels) {
                    if (!TextUtils.isEmpty(channel)) {
                        // Each non-empty channel maps to its object's component, which is "" when
                        // absent. A channel listed again later overwrites the earlier mapping.
                        map.put(channel, component);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
