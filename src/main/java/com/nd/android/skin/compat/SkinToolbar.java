/*
 * Applies the active skin's navigation icon and title and subtitle text appearances to a support
 * Toolbar. The constructor resolves the skinned navigation icon once and pushes it into the
 * Toolbar's private collapse-icon field and into any existing collapse button, using reflection.
 * The title and subtitle setters are overridden so that each call re-applies the stored text
 * appearance through the skin's context.
 */
package com.nd.android.skin.compat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.nd.android.skin.R;
import com.nd.android.skin.theme.SkinResourceProvider;

import java.lang.reflect.Field;

/**
 * Toolbar that reads its icon and text styling from a SkinResourceProvider instead of only the
 * host theme.
 */
public class SkinToolbar extends Toolbar {

	private SkinResourceProvider skin;

	public SkinToolbar(Context context, SkinResourceProvider skin, AttributeSet attrs) {

		super(context, attrs);

		this.skin = skin;

		try {
			// The attribute id is mapped through the skin first, so the lookup uses the skin's own
			// attribute and the skin's theme.
			int[] navigationIconAttr = { skin.getSkinResId(R.attr.navigationIcon) };
			TypedArray ta = skin.getTheme().obtainStyledAttributes(null, navigationIconAttr, 0, 0);
			// -1 is the fallback for an unset attribute, in which case the toolbar keeps its
			// default icons.
			int drawableId = ta.getResourceId(0, -1);
			if (drawableId != -1) {
				Drawable navIcon = skin.getResources().getDrawable(drawableId);
				setNavigationIcon(navIcon);

				// The field covers a collapse button created later, and the direct call updates
				// one that already exists.
				setToolbarField("mCollapseIcon", navIcon);
				setCollapseIconDrawable(navIcon);
			}
			ta.recycle();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/* 
	 * 在Toolbar上设置字体，通过复写相应方法实现
	 */

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		applyTitleAppearance();
	}

	@Override
	public void setTitle(int resId) {
		super.setTitle(resId);
		applyTitleAppearance();
	}

	@Override
	public void setSubtitle(CharSequence subtitle) {
		super.setSubtitle(subtitle);
		applySubtitleAppearance();
	}

	@Override
	public void setSubtitle(int resId) {
		super.setSubtitle(resId);
		applySubtitleAppearance();
	}

	private void applyTitleAppearance() {
		// Overridden setters can run from the superclass constructor before skin is assigned, so a
		// null skin is skipped here, as is the default skin.
		if (skin == null || skin.isDefaultSkin()) return;

		try {
			Field f = Toolbar.class.getDeclaredField("mTitleTextAppearance");
			f.setAccessible(true);
			// Reads back the appearance id Toolbar stored and re-applies it with the skin's
			// application context, so the style resolves there.
			int id = f.getInt(this);
			setTitleTextAppearance(skin.getAppContext(), id);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void applySubtitleAppearance() {
		if (skin == null || skin.isDefaultSkin()) return;

		try {
			Field f = Toolbar.class.getDeclaredField("mSubtitleTextAppearance");
			f.setAccessible(true);
			int id = f.getInt(this);
			setSubtitleTextAppearance(skin.getAppContext(), id);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a private field declared on Toolbar itself. Reflection failures are printed and
	 * ignored.
	 */
	private void setToolbarField(String key, Object value) {
		try {
			Field getter = Toolbar.class.getDeclaredField(key);
			getter.setAccessible(true);
			getter.set(this, value);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until Toolbar has created its collapse button.
	 */
	private void setCollapseIconDrawable(Drawable navIcon) {
		try {
			Field getter = Toolbar.class.getDeclaredField("mCollapseButtonView");
			getter.setAccessible(true);
			Object view = getter.get(this);
			if (view == null) return;
			ImageButton iv = (ImageButton) view;
			iv.setImageDrawable(navIcon);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
