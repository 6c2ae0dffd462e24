/*
 * Shows the user name and app version and binds five checkboxes to the "user_settings"
 * SharedPreferences. Each change stores that box locally, then sends all five values through
 * SaveSettingAction on a SafeAsyncTask. It also wires log upload and the about dialog. Logout
 * forces the account sign-out, clears the study record cache, re-initialises the user state, and
 * finishes the activity.
 */
package com.hy.up91.android.edu.view.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hy.up91.android.edu.action.SaveSettingAction;
import com.hy.up91.android.edu.support.LogUploader;
import com.hy.up91.android.edu.view.fragment.AboutDialog;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

/**
 * 设置: shows the signed-in account and the version, the user's settings (SaveSettingAction), log upload
 * (LogUploader), about (AboutDialog), and signs out (back to the guide page).
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * The order is significant: saveSettings passes the values by position, so index 0..4 here are
     * SaveSettingAction's first five arguments.
     */
    private static final int[] SETTING_IDS = {R.id.cb_sound, R.id.cb_vibration, R.id.cb_notification,
            R.id.cb_auto_play, R.id.cb_quality_hd};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting);
        TextView account = (TextView) findViewById(R.id.tv_account);
        account.setText(AssistModule.INSTANCE.getUserState().getUserName());
        TextView version = (TextView) findViewById(R.id.tv_version);
        try {
            // If the package manager cannot find this package, the version line is hidden.
            version.setText(getString(R.string.version_name, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setVisibility(View.GONE);
        }
        bindSettings();
        findViewById(R.id.tv_upload_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUploader.uploadLogs();
            }
        });
        findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AboutDialog().show(getSupportFragmentManager(), "about");
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /** Sound, vibration, notification, auto-play and HD quality: kept here and saved by SaveSettingAction. */
    private void bindSettings() {
        // Each box is stored under String.valueOf of its view id.
        final SharedPreferences prefs = getSharedPreferences("user_settings", MODE_PRIVATE);
        for (final int id : SETTING_IDS) {
            CheckBox box = (CheckBox) findViewById(id);
            // A box the user never changed defaults to checked.
            box.setChecked(prefs.getBoolean(String.valueOf(id), true));
            // The listener is attached after setChecked, so restoring the saved state does not
            // trigger a save.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply writes asynchronously, and the local value is stored before the server
                    // call is made.
                    prefs.edit().putBoolean(String.valueOf(id), isChecked).apply();
                    saveSettings();
                }
            });
        }
    }

    private void saveSettings() {
        final String[] values = new String[SETTING_IDS.length];
        for (int i = 0; i < values.length; i++) {
            // All five boxes are read at their current state, not only the box that changed, and
            // each is sent as "1" if checked or "0" if not.
            values[i] = ((CheckBox) findViewById(SETTING_IDS[i])).isChecked() ? "1" : "0";
        }
        new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new SaveSettingAction(values[0], values[1], values[2], values[3], values[4],
                        null, null, 0, null).saveSetting();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On an exception the user sees a toast, but the local preference keeps its new
                // value.
                Toast.makeText(SettingActivity.this, R.string.setting_save_fail, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private void logout() {
        // Order: end the account session, drop cached study records, reset the user state, then
        // close this screen.
        UCManager.getInstance().logoutForce();
        UserStudyRecord.clearCache();
        AssistModule.INSTANCE.getUserState().init(this);
        finish();
    }
}
