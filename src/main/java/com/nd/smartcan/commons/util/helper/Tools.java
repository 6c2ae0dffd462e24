/*
 * Static helpers for device identity, storage, process, network and object copying. The only state
 * they persist is the install id that getUniqueIdentification creates on first use and keeps in
 * shared preferences under KEY_UNIQUE_ID. getPhoneIMEIorESN and the network checks treat a null
 * Context as no id or no network.
 */
package com.nd.smartcan.commons.util.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/** Device, storage and network helpers. */
public final class Tools {

    private static final String KEY_UNIQUE_ID = "maf_unique_identification";

    private Tools() {
    }

    /** A copy through serialization (the object and what it holds must be Serializable). */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) throws IOException, ClassNotFoundException {
        // Serializes the whole object graph into memory and reads it back as new objects; any
        // member that is not Serializable makes this throw NotSerializableException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        // Closing flushes the stream, so the byte array is complete before it is read back.
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return (T) in.readObject();
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSDRootDir() {
        // Null when external storage is not mounted.
        return isSDCardExist() ? Environment.getExternalStorageDirectory() : null;
    }

    /** The device id the platform allows: the Android id. */
    public static String getPhoneIMEIorESN(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string rather than null, so callers can concatenate the result.
        return id == null ? "" : id;
    }

    public static String getPhoneSimSerialNumber(Context context) {
        // not readable by apps on current Android
        return "";
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name when the process list is unavailable or does not contain
        // this pid.
        return context.getPackageName();
    }

    public static SharedPreferencesUtil getSharedPreferencesUtil(Context context) {
        return new SharedPreferencesUtil(context);
    }

    /** A random id kept in the shared preferences, the same for the life of the install. */
    public static String getUniqueIdentification(Context context) {
        SharedPreferencesUtil sp = getSharedPreferencesUtil(context);
        String id = sp.getString(KEY_UNIQUE_ID, "");
        // An empty stored value counts as missing, so a blank id gets replaced.
        if (id == null || id.length() == 0) {
            id = calculateUniqueDeviceId(context);
            // Stored so that later calls return this id; calculateUniqueDeviceId runs only this
            // once.
            sp.putString(KEY_UNIQUE_ID, id);
        }
        return id;
    }

    public static String calculateUniqueDeviceId(Context context) {
        String androidId = getPhoneIMEIorESN(context);
        // The random UUID makes each call's result different, so the id stays stable only because
        // it is stored.
        String seed = androidId + UUID.randomUUID().toString();
        // nameUUIDFromBytes hashes the seed with MD5 into a version 3 UUID string; getBytes uses
        // the platform charset.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static int getVersionCode(Context context) {
        return SystemInfoUtil.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return SystemInfoUtil.getVersionName(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only for a connected active network of Wi-Fi type, so a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active, and both checks above treat
        // that as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getMac() {
        // Returns the same fixed text on every call.
        return "02:00:00:00:00:00";
    }

    public static String getHostIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Four address bytes means IPv4; the first non-loopback match in enumeration
                    // order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when enumeration throws, because the catch above swallows every exception.
        return "127.0.0.1";
    }
}
