/*
 * Layout inflater factory that swaps framework widgets for AppCompat or skin-aware versions and
 * records skin bindings for each inflated view. onCreateView first settles the context: the
 * parent's context on old platforms, a SkinContextWrapper once AppCompat's sub decor exists, and a
 * wrapper for an android:theme attribute. It then tries the fixed name table in createSkinView,
 * then reflection by class name. Views it cannot build return null so the platform inflater can
 * try. Bindings go into the list inherited from BindingInflaterFactory and are applied at once
 * when a non-default skin is active and init succeeded.
 */
package com.nd.android.skin.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nd.android.skin.R;
import com.nd.android.skin.Skin;
import com.nd.android.skin.attr.AttrBinding;
import com.nd.android.skin.compat.SkinActionMenuItemView;
import com.nd.android.skin.compat.SkinButton;
import com.nd.android.skin.compat.SkinSearchAutoComplete;
import com.nd.android.skin.compat.SkinToolbar;
import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class AppCompatSkinFactory extends BindingInflaterFactory {
    /**
     * Parameter types of the two-argument view constructor used for reflective creation.
     */
    static final Class<?>[] constructorSignature = new Class[]{
            Context.class, AttributeSet.class};

    /**
     * Shared by all instances and keyed by the tag name as written, without the prefix that
     * located the class.
     */
    private static final Map<String, Constructor<? extends View>> constructorCache =
            new ArrayMap<String, Constructor<? extends View>>();
    /**
     * Tried in this order for names with no package, so android.widget wins over android.view for
     * the same simple name.
     */
    private static final String[] viewPrefixes = new String[]{
            "android.widget.",
            "android.view.",
            "android.webkit."
    };
    /**
     * Reused on every call and cleared by createViewByName afterwards, so it holds no context
     * between inflations.
     */
    private final Object[] constructorArgs = new Object[2];
    private AppCompatDelegate delegate;
    private SkinResourceProvider skinProvider;

    public AppCompatSkinFactory(AppCompatDelegate delegate, SkinResourceProvider context) {
        this.delegate = delegate;
        this.skinProvider = context;
        // decorView stays null for a non-Activity context, which makes isOutsideDecor return
        // false.
        if(this.skinProvider.getSkinContext() instanceof Activity) {
            decorView = (ViewGroup) ((Activity)this.skinProvider.getSkinContext()).getWindow().getDecorView();
        }
    }

    @Override
    public View onCreateView(View parent, String name,
                             Context context, AttributeSet attrs) {

        // Before API 21, a view inflated under a parent that is not yet attached inside the decor
        // takes the parent's context, so the parent's theme carries over.
        final boolean isPre21 = Build.VERSION.SDK_INT < 21;
        if (isPre21 && isSubDecorInstalled() && isOutsideDecor((ViewParent) parent)) {
            context = parent.getContext();
        }

        // The instanceof check keeps an already wrapped context from being wrapped twice.
        if (isSubDecorInstalled() && !(context instanceof SkinContextWrapper)) {
            context = new SkinContextWrapper(context, skinProvider);
        }
        context = wrapContextForTheme(context, attrs);

        // A provider for this view over the final context, so theme-dependent lookups see this
        // view's theme.
        SkinResourceProvider skinProvider = new ThemedSkinProvider(context, this.skinProvider);

        View view = createSkinView(parent, name, context, skinProvider, attrs);

        if (view == null) {
            view = createViewByName(context, name, attrs);
        }

        // Null hands the tag back to the platform LayoutInflater, and no bindings are recorded.
        if (view == null) {
            return null;
        }

        // Bindings are stored whether or not a skin is active. They are applied here only for a
        // non-default skin once init has succeeded; the INIT and PENDING states only log an error,
        // and FAILURE does nothing.
        List<AttrBinding> viewBindings = createBindings(context, view, attrs);
        if (viewBindings != null) {
            bindings.addAll(viewBindings);
            if (!skinProvider.isDefaultSkin()) {
                if(Skin.initStatus == Skin.InitStatus.SUCCESS) {
                    for (AttrBinding binding : viewBindings) {
                        binding.apply(skinProvider);
                    }
                } else if(Skin.initStatus == Skin.InitStatus.INIT) {
                    Logger.e(getClass(), "没有初始化!!!!!!!!");
                } else if(Skin.initStatus == Skin.InitStatus.PENDING) {
                    Logger.e(getClass(), "皮肤资源包还没有加载完成!!!!!!!!");
                }
            }
        }

        return view;
    }

    /**
     * Maps fixed tag names to AppCompat widgets, or to skin subclasses for Button, Toolbar,
     * SearchAutoComplete and ActionMenuItemView. Button and Toolbar also receive the provider, and
     * any other name gives null.
     */
    public final View createSkinView(View parent, String name, @NonNull Context context,
                                     @NonNull SkinResourceProvider skinResources,
                                     @NonNull AttributeSet attrs) {
        View view;
        switch (name) {
            case "TextView":
                view = new AppCompatTextView(context, attrs);
                break;
            case "ImageView":
                view = new AppCompatImageView(context, attrs);
                break;
            case "Button":
                view = new SkinButton(context, skinResources, attrs);
                break;
            case "EditText":
                view = new AppCompatEditText(context, attrs);
                break;
            case "Spinner":
                view = new AppCompatSpinner(context, attrs);
                break;
            case "ImageButton":
                view = new AppCompatImageButton(context, attrs);
                break;
            case "CheckBox":
                view = new AppCompatCheckBox(context, attrs);
                break;
            case "RadioButton":
                view = new AppCompatRadioButton(context, attrs);
                break;
            case "CheckedTextView":
                view = new AppCompatCheckedTextView(context, attrs);
                break;
            case "AutoCompleteTextView":
                view = new AppCompatAutoCompleteTextView(context, attrs);
                break;
            case "MultiAutoCompleteTextView":
                view = new AppCompatMultiAutoCompleteTextView(context, attrs);
                break;
            case "RatingBar":
                view = new AppCompatRatingBar(context, attrs);
                break;
            case "SeekBar":
                view = new AppCompatSeekBar(context, attrs);
                break;
            case "android.support.v7.widget.Toolbar":
                view = new SkinToolbar(context, skinResources, attrs);
                break;
            case "android.support.v7.widget.SearchView$SearchAutoComplete":
                view = new SkinSearchAutoComplete(context, attrs);
                break;
            case "android.support.v7.view.menu.ActionMenuItemView":
                view = new SkinActionMenuItemView(context, attrs);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * A "view" tag takes its class name from the class attribute. A name without a dot is tried
     * with each prefix in turn, while a qualified name is used as is; any exception yields null.
     */
    private View createViewByName(Context context, String name, AttributeSet attrs) {
        if (name.equals("view")) {
            name = attrs.getAttributeValue(null, "class");
        }

        try {
            constructorArgs[0] = context;
            constructorArgs[1] = attrs;

            if (-1 == name.indexOf('.')) {
                for (int i = 0; i < viewPrefixes.length; i++) {
                    final View view = instantiateView(context, name, viewPrefixes[i]);
                    if (view != null) {
                        return view;
                    }
                }
                return null;
            } else {
                return instantiateView(context, name, null);
            }
        } catch (Exception e) {
            // Return null and let the actual LayoutInflater try
            return null;
        } finally {
            // Don't retain references on context.
            constructorArgs[0] = null;
            constructorArgs[1] = null;
        }
    }

    private View instantiateView(Context context, String name, String prefix)
            throws ClassNotFoundException, InflateException {
        // A cache hit skips class loading, so a name found once under android.view is later built
        // from that constructor whatever prefix is passed.
        Constructor<? extends View> constructor = constructorCache.get(name);
        try {
            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                Class clazz = context.getClassLoader().loadClass(
                        prefix != null ? (prefix + name) : name);

                constructor = clazz.asSubclass(View.class).getConstructor(constructorSignature);
                constructorCache.put(name, constructor);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            // Return null and let the actual LayoutInflater try
            return null;
        }
    }

	/**
	 * Reads android:theme from the tag; 0 means no theme, and the context is returned unchanged.
	 */
	private Context wrapContextForTheme(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.View, 0, 0);
		int themId = ta.getResourceId(R.styleable.View_android_theme, 0);

		if (themId != 0) {
			ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, themId);

			// A SkinContextWrapper is recreated around the themed context, with a
			// ThemedSkinProvider chained onto its old provider, so skinned lookups also see the
			// tag's theme; a plain context is only themed.
			if (context instanceof SkinContextWrapper) {
				SkinResourceProvider skinResources = ((SkinContextWrapper) context).getSkinResources();
				SkinResourceProvider themed = new ThemedSkinProvider(wrappedContext, skinResources);
				return new SkinContextWrapper(wrappedContext, themed);
			}
			return wrappedContext;
		}

		return context;
	}

	private ViewGroup decorView = null;

	/**
	 * Reads the private mSubDecorInstalled flag of AppCompatDelegateImplV7 from the delegate by
	 * reflection; a missing class or field, or denied access, reports false.
	 */
	private boolean isSubDecorInstalled() {
		try {
			Class<?> clazz = Class.forName("android.support.v7.app.AppCompatDelegateImplV7");
			Field field = clazz.getDeclaredField("mSubDecorInstalled");
			field.setAccessible(true);
			boolean status = (boolean) field.get(delegate);

			return status;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * True only when the walk up from parent runs out of parents without meeting decorView, a
	 * non-View parent or an attached view, as for a parent in a layout not yet added to any
	 * window.
	 */
	private boolean isOutsideDecor(ViewParent parent) {
		if (parent == null) {
			return false;
		}
		if (decorView == null) {
			return false;
		}
		while (parent != null) {
			if (parent == decorView) {
				return false;
			}
			// An attached ancestor or a non-View parent ends the walk with false.
			if (!(parent instanceof View) || isViewAttached((View) parent)) {
				return false;
			}
			parent = parent.getParent();
		}
		return true;
	}

	/**
	 * Above API 19 isAttachedToWindow decides; older versions treat a non-null window token as
	 * attached.
	 */
	private boolean isViewAttached(View view) {
		if (Build.VERSION.SDK_INT > 19) {
			return view.isAttachedToWindow();
		} else {
			return view.getWindowToken() != null;
		}
	}

}
