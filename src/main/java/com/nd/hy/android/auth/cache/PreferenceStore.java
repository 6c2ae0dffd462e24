/*
 * Wraps one private SharedPreferences file for string and long values, writing each change
 * synchronously.
 */
package com.nd.hy.android.auth.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个利用Android SharedPreference 实现的键值对存储库(key, value)
 */
public class PreferenceStore {

    private Context appContext;
    private SharedPreferences preferences;

    /**
     * 构造函数
     *
     * @param context
     */
    public PreferenceStore(Context context) {
        appContext = context.getApplicationContext();
        // Every instance opens the same file name, so all instances share one set of keys.
        preferences = context.getSharedPreferences("hy_cache_shared", Context.MODE_PRIVATE);
    }

    /**
     * 设置字符串，值为null时删除该键
     *
     * @param key
     * @param value
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        if(value == null){
            editor.remove(key);
        }else{
            editor.putString(key, value);
        }
        // commit writes on the calling thread and returns a success flag that is ignored here.
        editor.commit();
    }

    /**
     * 获取字符串，找不到返回null
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * 设置长整型
     *
     * @param key
     * @param value
     */
    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 获取长整型，找不到返回0
     *
     * @param key
     * @return
     */
    public long getLong(String key) {
        // A missing key and a stored 0 both read as 0, so callers cannot tell them apart.
        return preferences.getLong(key, 0);
    }
}
