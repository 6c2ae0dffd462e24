/*
 * Talks to the collector's servers over HttpURLConnection. Every call except uploadFile goes
 * through request, which returns the body of a 2xx answer and null for any other status or
 * exception, and each public method turns that null into its own failure value. uploadFile streams
 * a file's bytes instead and reads a url field from the answer. Each connection gets 15-second
 * connect and read timeouts and is disconnected before the call returns.
 */
package com.nd.cloudatlas.net;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.cloudatlas.CloudAtlasImpl;
import com.nd.cloudatlas.ENV_TYPE;
import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ServerConfig;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.log.Logger2;
import com.nd.cloudatlas.util.AppInfo2;
import com.nd.cloudatlas.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * ServerClient over HTTP with JSON bodies. The hosts are those of ENV_TYPE.FORMAL, or the
 * app.server.url system property when it is set.
 */
public class ServerClientImpl implements ServerClient {
    private static final ENV_TYPE ENV = ENV_TYPE.FORMAL;

    /**
     * Example: a property value of host:8080 becomes host:8080/, and one already ending in a slash
     * is kept; the ENV hosts are joined as returned, with no slash added.
     */
    private static String base(String host) {
        String url = System.getProperty("app.server.url");
        if (!TextUtils.isEmpty(url)) {
            return url.endsWith("/") ? url : url + "/";
        }
        return host;
    }

    @Override
    public ServerConfig fetchServerConfig() {
        // A failed request gives null text, which fromJson also turns into null, so null covers
        // both a network failure and an unreadable answer.
        String text = request("GET", base(ENV.getConfigHost()) + "cloudatlas/v1/config?app_key="
                + Uri.encode(CloudAtlasImpl.getAppKey()) + "&package_name=" + Uri.encode(AppInfo2.getPackageName()), null);
        return ServerConfig.fromJson(text);
    }

    @Override
    public boolean uploadData(CollectedData data) {
        try {
            // App key, package, version and device id go at the top level beside the four record
            // arrays.
            JSONObject body = data.toJson();
            body.put("app_key", CloudAtlasImpl.getAppKey());
            body.put("package_name", AppInfo2.getPackageName());
            body.put("app_version", AppInfo2.getVersionName());
            body.put("device_id", DeviceInfo.getDeviceId());
            // Success is a 2xx status alone; the body is not read for meaning.
            return request("POST", base(ENV.getHost()) + "cloudatlas/v1/collect", body.toString()) != null;
        } catch (Exception e) {
            // Also reached when the info getters fail or the batch is null, so this method reports
            // false instead of throwing.
            Logger2.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean uploadSnapshot(String snapshot) {
        return request("POST", base(ENV.getVTrackHost()) + "cloudatlas/v1/snapshot", snapshot) != null;
    }

    @Override
    public String fetchVisualConfig() {
        return request("GET", base(ENV.getVTrackHost()) + "cloudatlas/v1/visual_config?package_name="
                + Uri.encode(AppInfo2.getPackageName()), null);
    }

    @Override
    public List<VTrackEvent> fetchBindEvents(String packageName, String versionName) {
        String text = request("GET", base(ENV.getVTrackHost()) + "cloudatlas/v1/bind_events?package_name="
                + Uri.encode(packageName) + "&version_name=" + Uri.encode(versionName), null);
        // Null keeps a failed request apart from an answer without items, which gives an empty
        // list.
        if (text == null) {
            return null;
        }
        List<VTrackEvent> list = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(text).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                // getJSONObject throws on an element that is not an object, and the catch then
                // drops the whole list.
                JSONObject item = items.getJSONObject(i);
                VTrackEvent e = new VTrackEvent();
                e.setActivityName(item.optString("activity_name"));
                e.setEventName(item.optString("event_name"));
                e.setEventCode(item.optString("event_code"));
                e.setEventType(item.optString("event_type"));
                e.setPath(item.optString("path"));
                list.add(e);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return null;
        }
        return list;
    }

    @Override
    public String uploadFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory returns null before any connection opens.
        if (!file.isFile()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base(ENV.getCsHost()) + "cloudatlas/v1/upload?name="
                    + Uri.encode(file.getName())).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            // Unlike request, a bad status returns null without a log line.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // A 2xx answer with no url key gives null too, and a body that is not a JSON object
            // ends in the catch.
            return new JSONObject(read(conn.getInputStream())).optString("url", null);
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The response body of a 2xx answer, else null.
     */
    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only calls with a body switch to output; GET calls pass null and send nothing.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // Integer division groups statuses: 204 / 100 is 2 and passes, 304 / 100 is 3 and
            // fails.
            if (code / 100 != 2) {
                Logger2.warn(method + " " + url + " -> " + code);
                return null;
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            Logger2.warn(method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Copies until read returns no bytes, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
