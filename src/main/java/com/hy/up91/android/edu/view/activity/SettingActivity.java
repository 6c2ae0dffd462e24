package com.hy.up91.android.edu.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

/**
 * 设置: shows the signed-in account and the version, and signs out (back to the guide page).
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting);
        TextView account = (TextView) findViewById(R.id.tv_account);
        account.setText(AssistModule.INSTANCE.getUserState().getUserName());
        TextView version = (TextView) findViewById(R.id.tv_version);
        try {
            version.setText(getString(R.string.version_name, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void logout() {
        UCManager.getInstance().logoutForce();
        UserStudyRecord.clearCache();
        AssistModule.INSTANCE.getUserState().init(this);
        finish();
    }
}
