/*
 * Serves as the view factory during layout inflation. It creates each view itself, records the
 * view's skin attribute bindings, and may apply them straight away. Bindings collect in the
 * inherited bindings list across every view this factory inflates. Each new view re-applies the
 * whole list through one ThemedSkinProvider built from the base context.
 */
package com.nd.android.skin.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.android.skin.Skin;
import com.nd.android.skin.attr.AttrBinding;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.List;

public class SkinLayoutInflater extends BindingInflaterFactory {

    protected ThemedSkinProvider skinContext;

    public SkinLayoutInflater(Context base) {
        skinContext = new ThemedSkinProvider(base, null);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = createView2(context, name, attrs);
        if (null == view) {
            return null;
        }

        List<AttrBinding> attrBindings = createBindings(context, view, attrs);
        if (null != attrBindings) {
            bindings.addAll(attrBindings);
        }

        // Bindings are applied only when SkinManager's check returns false and Skin initialisation
        // has succeeded. The INIT and PENDING states just log an error, so views keep their
        // inflated look.
        if (!SkinManager.getInstance().isSkinEnabled(context)) {
            if (Skin.initStatus == Skin.InitStatus.SUCCESS) {
                for (AttrBinding binding : bindings) {
                    binding.apply(skinContext);
                }
            } else {
                if (Skin.initStatus == Skin.InitStatus.INIT) {
                    Logger.e(getClass(), "没有初始化!!!!!!!!");
                } else if (Skin.initStatus == Skin.InitStatus.PENDING) {
                    Logger.e(getClass(), "皮肤资源包还没有加载完成!!!!!!!!");
                }
            }
        }

        return view;
    }

    private View createView2(Context context, String name, AttributeSet attrs){
        View view = null;
        try {
            // A name without a dot is a platform class. View is tried under android.view, and
            // further prefixes are tried while the result is still null. A dotted name is taken as
            // a full class name. Any exception ends the attempt and yields null.
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                }
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                }
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name, "android.webkit.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView( name, null, attrs);
            }
            Logger.i(getClass(), "about to create " + name);
        }catch (Exception e){
            Logger.e(getClass(), "error while create 【" + name + "】 : "
                    + e.getMessage());
            view = null;
        }
        return view;
    }
}
