/*
 * Adds an online-consultation button and an inflated banner to the chat fragment's view, and
 * removes them again. Both views are created once in the constructor and reused on every attach
 * and detach, and clicking either one opens the counsel chat. Whether the views are attached is
 * read from the button's parent.
 */
package com.hy.up91.android.edu;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

/**
 * 在线咨询入口生成控制器类
 */
public class ConsultEntryController implements View.OnClickListener, ConsultEntryAttacher {

    /**
     * 咨询按钮
     */
    private TextView entryButton = null;

    /**
     * 自定义布局
     */
    private LinearLayout layout;

    public ConsultEntryController(Activity activity) {
        createViews(activity);
    }

    /**
     * Builds a white, 16sp, centred button with 8dp side padding, then inflates the banner with a
     * null root, so its size comes only from the params given in attachToChat.
     */
    protected void createViews(Activity activity) {

        entryButton = new TextView(activity);
        entryButton.setBackgroundResource(R.drawable.bg_primary_color_selector);
        entryButton.setTextColor(AppContextHolder.getColor(R.color.white));
        entryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 设置默认字体大小
        entryButton.setText("");
        entryButton.setGravity(Gravity.CENTER);
        entryButton.setPadding(MixedUtils.dpToPx(activity,8), 0, MixedUtils.dpToPx(activity,8), 0);
        entryButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = (LinearLayout) inflater.inflate(R.layout.layout_consult_entry, null);
        layout.setOnClickListener(this);
    }

    @Override
    public void attachToChat(Activity activity) {
        // Requires an AppCompatActivity whose support fragment manager holds a fragment tagged
        // "chat".
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        Fragment fragment = appCompatActivity.getSupportFragmentManager().findFragmentByTag("chat");

        // The entry is added only when that fragment's class is this exact chat fragment class.
        if (!fragment.getClass().getCanonicalName().equals("com.nd.module_im.psp.ui.activity.ChatFragment_Psp")) {
            return;
        }

        // A parent means the views are already attached; adding a view that already has a parent
        // would throw.
        if ((RelativeLayout) entryButton.getParent() != null) {
            return;
        }

        // The fragment's root view must be a RelativeLayout.
        RelativeLayout ctx = (RelativeLayout) fragment.getView();

        // The button is 56dp tall at the right edge; the banner spans the full width, is 28dp tall
        // and starts 56dp down, just below the button.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                MixedUtils.dpToPx(activity,56));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MixedUtils.dpToPx(activity,28));
        layoutParams.topMargin = MixedUtils.dpToPx(activity,56);
        ctx.addView(entryButton, buttonParams);
        ctx.addView(layout, layoutParams);

        Log.d("ConsultEntryControllerI","");
    }

    @Override
    public void detachFromChat(Activity activity) {
        // A null parent means nothing is attached; the banner is removed from the button's parent.
        RelativeLayout ctx = (RelativeLayout) entryButton.getParent();
        if (ctx == null) {
            return;
        }
        ctx.removeView(entryButton);
        ctx.removeView(layout);
    }

    @Override
    public void onClick(View v) {
        // Opened with the application context held by AppContextHolder, not the activity.
        CounselChatUtils.toXNCounselChat(AppContextHolder.get());
    }
}
