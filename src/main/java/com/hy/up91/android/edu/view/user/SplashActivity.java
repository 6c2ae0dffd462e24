package com.hy.up91.android.edu.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.up591.android.R;

/**
 * 启动页: shows the app's logo and name for a moment, then goes on to the next screen.
 */
public class SplashActivity extends AppCompatActivity {

    static final long SPLASH_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, nextScreen()));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(next, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }

    /**
     * Nobody is signed in yet on a fresh start: the guide leads to sign-in.
     */
    private Class<?> nextScreen() {
        return GuideActivity.class;
    }
}
