package com.hy.up91.android.edu.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hy.up91.android.edu.PushMsgHandler;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.view.activity.CoursePackageActivity;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.up91.android.exercise.customview.SplashAdView;
import com.up591.android.R;

/**
 * 启动页: shows the app's logo and name, or the splash ad that home cached, for a moment, then goes on
 * to the next screen.
 */
public class SplashActivity extends AppCompatActivity {

    static final long SPLASH_DELAY = 1500;
    /** How long the splash ad that home cached (splash_ad_url) shows, unless it is tapped. */
    static final long SPLASH_AD_DELAY = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            startActivity(nextScreen());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Advertisement ad = new ObjectCache<String, Advertisement>(this, "AD_BANNER", Advertisement.class).get("splash_ad_url");
        if (AssistModule.INSTANCE.getUserState().isLogin() && ad != null && ad.getItems() != null && !ad.getItems().isEmpty()) {
            SplashAdView adView = findViewById(R.id.splash_ad);
            adView.setVisibility(View.VISIBLE);
            // a tapped ad ends the splash at once
            adView.setiAdClickListener(() -> {
                handler.removeCallbacks(next);
                next.run();
            });
            adView.setData(ad.getItems());
            handler.postDelayed(next, SPLASH_AD_DELAY);
            return;
        }
        handler.postDelayed(next, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }

    /**
     * A signed-in user goes on to the home screen; anybody else to the guide, which leads to sign-in.
     * The extras of the intent that opened the app (a tapped push) are handed on.
     */
    private Intent nextScreen() {
        if (AssistModule.INSTANCE.getUserState().isLogin()) {
            Intent home = afterSignIn(this);
            if (getIntent().getExtras() != null) {
                home.putExtras(getIntent().getExtras());
                Bundle launch = PushMsgHandler.launchBundle(getIntent().getBundleExtra(PushMsgHandler.EXTRA_PUSH_MSG));
                if (launch != null) {
                    home.putExtra("umeng_message", launch);
                }
            }
            return home;
        }
        return new Intent(this, GuideActivity.class);
    }

    /**
     * The screen of a signed-in user: the first-time choice of the exam subject while no special is
     * chosen, home after it.
     */
    public static Intent afterSignIn(Context context) {
        if (AppConfig.isSpecialMode && SpecialRecord.INSTANCE.getCurrentSpecial() == null) {
            return new Intent(context, CoursePackageActivity.class);
        }
        return new Intent(context, HomeActivty.class);
    }
}
