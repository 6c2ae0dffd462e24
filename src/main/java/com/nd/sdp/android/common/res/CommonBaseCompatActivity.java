/*
 * Base activity that sets up preferences, the common theme and the stored font style before the
 * base class creates the activity, and sizes the toolbar divider from skin resources afterwards.
 * Key events sent through ndDispatchKeyEvent stop Back from finishing the activity, and onKeyUp
 * then reports that Back as unhandled.
 */
package com.nd.sdp.android.common.res;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.skin.base.BaseAppCompatActivity;
import com.nd.android.skin.theme.SkinManager;
import com.nd.sdp.android.common.res.utils.CommonStatusBarUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.tumblr.remember.Remember;

/**
 * 通用基类Activity
 */
public class CommonBaseCompatActivity extends BaseAppCompatActivity{
    
	private boolean isRunContainer = false;
	private boolean isReplaceDefault = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //以包名作为偏好存储名称进行初始化
        Remember.init(getApplicationContext(), getApplicationContext().getPackageName());
        // The theme and status bar color are set before super.onCreate because Android applies
        // setTheme only to views created after it.
        initTheme();
        CommonStatusBarUtils.setDefaultWindowStatusBarColor(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyThemeStyle() {
        super.applyThemeStyle();
        // Overlays the stored font style with force true, so its size attributes replace those of
        // the theme.
        getTheme().applyStyle(FontPref.getFontStyle(), true);
    }

    @Override
    public void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            View divider = this.findViewById(R.id.toolbar_divider);
            if (divider == null)
                return;
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            int height = SkinManager.getInstance().getSkinResources().getDimensionPixelSize(R.dimen.common_toolbar_divider_height);
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.height = height;
        } catch (Exception e) {

        }
    }

    @ColorRes
    protected int getStatusBarColorResId() {
        return 0;
    }

    protected void initTheme() {
        setTheme(R.style.CommonBase_Theme);
    }
    
    @Override
    protected void onDestroy() {
        isRunContainer = false;
        super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
	    // isRunContainer is set only by ndDispatchKeyEvent and cleared only in onDestroy, so once
	    // a key has come through it, every later Back is held here instead of finishing the
	    // activity.
	    if (isRunContainer) {
	    	isReplaceDefault = true;
	    } else {
	    	isReplaceDefault = false;
	    	super.onBackPressed();
	    }
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// super.onKeyUp runs first because it is what can call onBackPressed, which sets
			// isReplaceDefault. The flag is then read and cleared, and returning false reports the
			// Back to the caller as unhandled.
			boolean onKeyUp = super.onKeyUp(keyCode, event);
			if (isReplaceDefault) {
	            isReplaceDefault = false;
	            Logger.w("CommonBaseCompatActivity", "该换肤基类向框架抛出事件!");
	            
	            return false;
	        } else {
	            isReplaceDefault = false;
	            return onKeyUp;
	        }
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	public boolean ndDispatchKeyEvent(KeyEvent event) {
		isRunContainer = true;
		return dispatchKeyEvent(event);
	}

}
