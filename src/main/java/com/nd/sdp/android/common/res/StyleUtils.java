/*
 * Helpers that give a context a theme overlay, optionally with the stored font style added, and
 * that unwrap a context back to its Activity.
 */
package com.nd.sdp.android.common.res;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

public class StyleUtils {
	public static LayoutInflater getThemeInflater(@NonNull Context context, @StyleRes int styleRes) {
	  if (context == null) {
	    throw new IllegalArgumentException();
	  }
	  ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, styleRes);
	  // Only the inflater gets the font style forced on top; getThemeContext returns the wrapper
	  // with styleRes alone.
	  contextThemeWrapper.getTheme().applyStyle(FontPref.getFontStyle(), true);
	  
	  return LayoutInflater.from(contextThemeWrapper);
	}
	
	public static Context getThemeContext(@NonNull Context context, @StyleRes int styleRes) {
	  if (context == null) {
	    throw new IllegalArgumentException();
	  }
	  ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, styleRes);
	  
	  return contextThemeWrapper;
	}
	
	public static Activity contextThemeWrapperToActivity(@NonNull Context context) {
	    if (context instanceof Activity) {
	        return (Activity) context;
	      } else if (context instanceof ContextWrapper) {
	        // Follows getBaseContext links until an Activity appears; a chain that ends at a
	        // context which is neither throws IllegalArgumentException.
	        return contextThemeWrapperToActivity(((ContextWrapper) context).getBaseContext());
	      } else {
	        throw new IllegalArgumentException();
	      }
	}
}
