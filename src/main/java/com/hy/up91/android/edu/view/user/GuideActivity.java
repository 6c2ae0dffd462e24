package com.hy.up91.android.edu.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.up591.android.R;

/**
 * 引导页: opened when nobody is signed in, or when the token is no longer valid.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
