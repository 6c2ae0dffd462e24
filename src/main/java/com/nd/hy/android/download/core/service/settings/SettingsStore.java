/*
 * Persists the download service's boolean switches in a private SharedPreferences file named
 * DownloadServiceSettings, one key per switch. Each setter writes with commit(), which blocks
 * until the value is stored, and every getter falls back to false when the key was never written.
 * DownloadTask2 reads isAnalyzeDns() once, when it is constructed.
 */
package com.nd.hy.android.download.core.service.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description: DownloadService配置信息存储器
 */
public class SettingsStore {

    private SharedPreferences preferences;

    public SettingsStore(Context context) {

        preferences = context.getSharedPreferences("DownloadServiceSettings",
                Context.MODE_PRIVATE);
    }

    public void setOnlyWifi(boolean onlyWifi) {

        // commit() runs synchronously on the calling thread, so a getter called right after sees
        // the new value.
        preferences.edit().putBoolean("onlyWifi", onlyWifi).commit();
    }

    public boolean isOnlyWifi() {

        return preferences.getBoolean("onlyWifi", false);
    }

    /**
     * 网络切换时是否暂停任务
     */
    public void setPauseOnNetworkChange(boolean pauseOnNetworkChange) {

        preferences.edit()
                   .putBoolean("pauseOnNetworkChange", pauseOnNetworkChange)
                   .commit();
    }

    /**
     * 是否网络切换时暂停任务
     */
    public boolean isPauseOnNetworkChange() {

        return preferences.getBoolean("pauseOnNetworkChange", false);
    }

    /**
     * 是否使用DNS缓存解析
     */
    public boolean isAnalyzeDns() {

        // This class has no setter for analyzeDNS, so it stays false unless the key is written
        // elsewhere to the same preference file.
        return preferences.getBoolean("analyzeDNS", false);
    }

    public void setFinished(boolean finished) {

        preferences.edit().putBoolean("finished", finished).commit();
    }

    public boolean isFinished() {

        return preferences.getBoolean("finished", false);
    }

    /**
     * 插队模式开关
     */
    public void setCutInLineMode(boolean cutInLineMode) {

        preferences.edit().putBoolean("cutInLineMode", cutInLineMode).commit();
    }

    /**
     * 是否插队模式
     */
    public boolean isCutInLineMode() {

        return preferences.getBoolean("cutInLineMode", false);
    }
}
