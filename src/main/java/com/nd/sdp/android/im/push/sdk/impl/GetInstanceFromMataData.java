/*
 * Finds an IIMPushCallback through the app's manifest meta-data. It looks for an entry whose value
 * is the string "im-push-callback" and whose key is a fully qualified class name. It then creates
 * that class through its public no-argument constructor. It returns null when the context or the
 * meta-data is missing, when no entry matches, or when every matching class fails to load or
 * instantiate.
 */
package com.nd.sdp.android.im.push.sdk.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.nd.sdp.android.im.push.sdk.callback.IIMPushCallback;

@Deprecated
public class GetInstanceFromMataData {

    private static final String KEY = "im-push-callback";

    @Nullable
    public IIMPushCallback get(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return null;
            }
            // The first matching entry that loads and instantiates is returned. If several entries
            // match, which one wins depends on the Bundle's key order.
            for (String key : metaData.keySet()) {
                Object value = metaData.get(key);
                if (value != null && value instanceof String) {
                    if (KEY.equals(value)) {
                        try {
                            Class<?> aClass = Class.forName(key);
                            Object o = aClass.newInstance();
                            // The cast is not guarded, so a class that does not implement
                            // IIMPushCallback throws ClassCastException out of this method.
                            return (IIMPushCallback) o;
                        } catch (ClassNotFoundException e) {
                            // Each of these failures is printed, and the loop goes on to try the
                            // remaining keys.
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
