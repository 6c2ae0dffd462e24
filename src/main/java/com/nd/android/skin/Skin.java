/*
 * Installs skinning on one context. Construction requires a successful global init and optionally
 * applies a theme. It then builds ThemedSkinProvider layers over the SkinManager's resources and
 * puts a binding factory on the context's LayoutInflater: AppCompatSkinFactory when an
 * AppCompatDelegate is given, SkinLayoutInflater otherwise. The create methods also register the
 * instance as a SkinManager observer, and destroy is their counterpart, removing the observer and
 * dropping the factory's recorded bindings.
 */
package com.nd.android.skin;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;

import com.nd.android.skin.observer.SkinAware;
import com.nd.android.skin.theme.AppCompatSkinFactory;
import com.nd.android.skin.theme.BindingInflaterFactory;
import com.nd.android.skin.theme.ResourceCache;
import com.nd.android.skin.theme.SkinLayoutInflater;
import com.nd.android.skin.theme.SkinManager;
import com.nd.android.skin.theme.SkinResourceProvider;
import com.nd.android.skin.theme.ThemedSkinProvider;

import java.util.ArrayList;
import java.util.List;

public class Skin implements SkinAware {
	public static enum InitStatus {
		INIT, PENDING, SUCCESS, FAILURE;
	}
	/**
	 * Global state read by the constructor and by AppCompatSkinFactory; only SUCCESS allows
	 * creating a Skin and applying bindings during inflation.
	 */
	public static InitStatus initStatus = InitStatus.INIT;

	private Context context;
	private ThemedSkinProvider themedContext;
	private BindingInflaterFactory inflaterFactory;
	private static boolean ready;

	private ResourceCache loader;
	private static List<Object> retainedObjects = new ArrayList<Object>();

	/**
	 * Throws IllegalArgumentException unless initStatus is SUCCESS, so the global init has to
	 * finish before any Skin is created.
	 */
	private Skin(Context context, AppCompatDelegate delegate, int theme) {
		if (initStatus != InitStatus.SUCCESS) {
			throw new IllegalArgumentException( "Skin must init before used! initial state:"+initStatus.name());
		}

		this.context = context;
		themedContext = new ThemedSkinProvider(this.context, ThemedSkinProvider.getDefaultProvider());
		// A theme id of 0 keeps the context's current theme. Otherwise a SysThemeSetter context
		// receives the id through setSysTheme, so BaseAppCompatActivity, whose setTheme only
		// records ids, still reaches the platform setTheme.
		if(theme!=0) {
			if(this.context instanceof SysThemeSetter) {
				((SysThemeSetter)this.context).setSysTheme(theme);
			} else {
				this.context.setTheme(theme);
			}
			// A second layer over the first, built after the theme has been set on the context.
			themedContext = new ThemedSkinProvider(this.context, themedContext);
		}

		LayoutInflater inflater = LayoutInflater.from(this.context);
		if (delegate != null) {
			inflaterFactory = new AppCompatSkinFactory(delegate, themedContext);
		} else {
			inflaterFactory = new SkinLayoutInflater(this.context);
		}
		// From here on, inflations through this context's inflater pass through the factory.
		LayoutInflaterCompat.setFactory(inflater, inflaterFactory);
	}

	public static Skin create(Context context, int theme) {
		return Skin.createWithDelegate(context, null, theme);
	}

	/**
	 * Registers the new Skin with SkinManager as an observer after construction; create is the
	 * same with no delegate.
	 */
	public static Skin createWithDelegate(Context context, AppCompatDelegate delegate, int theme) {
		Skin skin = new Skin(context, delegate, theme);
		SkinManager.getInstance().addObserver(skin);
		return skin;
	}

	/**
	 * Undoes createWithDelegate: stops observing, drops the factory's bindings, and clears loader
	 * only when one is set.
	 */
	public void destroy() {
		SkinManager.getInstance().removeObserver(this);
		inflaterFactory.clearBindings();
		if (loader != null) {
			loader.clear();
		}
	}

	public SkinResourceProvider getSkinProvider() {
		return SkinManager.getInstance().getSkinResources();
	}
}
