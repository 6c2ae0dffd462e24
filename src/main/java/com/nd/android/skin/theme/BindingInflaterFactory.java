/*
 * Base for inflater factories that turns a view's XML attributes into AttrBinding objects. Only
 * views carrying a filter attribute in the skin namespace get bindings. The filter lists which
 * attributes to bind, and entries prefixed "style." choose attributes to take from the view's
 * style. Each binding's resource type and name come from the compiled id, with theme attributes
 * followed through the current theme. Subclasses add the results to bindings, which clearBindings
 * empties.
 */
package com.nd.android.skin.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.LayoutInflaterFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nd.android.skin.R;
import com.nd.android.skin.attr.AttrApplier;
import com.nd.android.skin.attr.AttrBinding;
import com.nd.android.skin.attr.AttrRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BindingInflaterFactory implements LayoutInflaterFactory {
    /**
     * Holds the bindings of every view this factory inflated, until clearBindings.
     */
    protected List<AttrBinding> bindings = new ArrayList<>();

    public void clearBindings() {
        bindings.clear();
    }

    protected List<AttrBinding> createBindings(Context context, View view, AttributeSet attrs) {
        return collectBindings(context, view, attrs);
    }

    private static List<AttrBinding> collectBindings(Context context, View view, AttributeSet attrs) {
        // A missing or empty filter returns null rather than an empty list, and callers then skip
        // the view.
        String filterAttr = attrs.getAttributeValue("http://schemas.android.com/android/skin", "filter");
        if (TextUtils.isEmpty(filterAttr)) {
            return null;
        }
        // Spaces are removed before splitting: "background, style.textColor" gives [background,
        // style.textColor].
        List<String> filterAttrs = Arrays.asList(filterAttr.replaceAll(" ", "").split(","));

        // Bindings from the "style" attribute are appended after the direct ones
        List<AttrBinding> styled = null;
        List<AttrBinding> viewBindings = new ArrayList<>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);

            AttrBinding binding;
            // The style attribute is bound using only the "style."-prefixed filter entries, with
            // that prefix removed.
            if (attrName.equals("style")) {
                styled = styleBindings(context, view, attrValue, filterStyleNames(filterAttrs));
                continue;
            } else if (filterAttrs.contains(attrName) && AttrRegistry.getInstance().getHandler(attrName) != null
                    && (attrValue.startsWith("@") || attrValue.startsWith("?"))) {
                binding = bindingFromResourceId(context, view, attrName, attrValue);
            } else {
                binding = null;
            }
            if (binding != null) {
                viewBindings.add(binding);
            }
        }
        if (styled != null) {
            viewBindings.addAll(styled);
        }
        return viewBindings;
    }

    /**
     * Finds the style's name from the style attribute, then reads the style's value for each
     * SkinRetrieveStytle attribute and binds those named in styleNames.
     */
    private static List<AttrBinding> styleBindings(Context context, View view, String styleId, List<String> styleNames) {
        List<AttrBinding> bindings = new ArrayList<>();
        String styleName ;
        // A "?" value is a theme attribute, given as a numeric id or a name; the theme has to map
        // it to a reference, whose entry name becomes the style name.
        if(styleId.startsWith("?")) {
            int resId;
            try {
                resId = Integer.parseInt(styleId.substring(1));
            } catch (NumberFormatException e) {
                resId = context.getResources().getIdentifier(styleId.substring(1), "attr", context.getPackageName());
            }
            if (resId != 0) {
                String resName = context.getResources().getResourceEntryName(resId);
                String[] resolved = resolveAttr(context, resName);
                if (resolved != null && resolved.length == 2) {
                    styleName = resolved[1];
                } else {
                    styleName = null;
                }
            } else {
                styleName = null;
            }
        } else {
            // Other values are "@" plus a numeric id, or begin with "@style/"; for "@style/Title"
            // the name is "Title".
            try {
                int resId = Integer.parseInt(styleId.substring(1));
                styleName = resId != 0 ? context.getResources().getResourceEntryName(resId) : null;
            } catch (NumberFormatException e) {
                styleName = styleId.substring("@style/".length(), styleId.length());
            }
        }
        if (!TextUtils.isEmpty(styleName)) {
            // The style is looked up by name in the application's package.
            int resId = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
            TypedArray a = context.obtainStyledAttributes(resId, R.styleable.SkinRetrieveStytle);

            for (int i = 0; i < R.styleable.SkinRetrieveStytle.length; i++) {
                // -1 marks a styleable attribute that the style leaves unset.
                int styleItemId = a.getResourceId(i, -1);
                if (styleItemId != -1) {
                    // styleName is reused for the styleable attribute's own entry name, which the
                    // filter check and the handler lookup use.
                    styleName = context.getResources().getResourceEntryName(R.styleable.SkinRetrieveStytle[i]);
                    if (styleNames.contains(styleName)) {
                        String attrName = context.getResources().getResourceEntryName(styleItemId);

                        AttrBinding binding = createBinding(context, view, styleName, context.getResources()
                                .getResourceTypeName(styleItemId), attrName);
                        if (binding != null) {
                            bindings.add(binding);
                        }
                    }
                }
            }
        }
        return bindings;
    }

    /**
     * Returns null when no handler is registered for attrName. An "attr" item is first resolved
     * through the theme to its target type and name, and null is returned if that fails.
     */
    private static AttrBinding createBinding(Context context, View view, String attrName, String itemType, String itemName) {
        AttrApplier handler = AttrRegistry.getInstance().getHandler(attrName);
        if (handler == null) {
            return null;
        }
        AttrBinding binding;
        if (itemType.equals("attr")) {
            String[] resolved = resolveAttr(context, itemName);
            if (resolved == null || resolved.length != 2) {
                return null;
            }
            binding = new AttrBinding(view, handler, resolved[0], resolved[1]);
        } else {
            binding = new AttrBinding(view, handler, itemType, itemName);
        }
        return binding;
    }

    private static AttrBinding bindingFromResourceId(Context context, View view, String attrName, String resourceId) {
        // The text after "@" or "?" is parsed as a decimal id, and 0 gives no binding. A "?" value
        // yields type "attr", which createBinding resolves through the theme.
        int id = Integer.parseInt(resourceId.substring(1));
        if (id != 0) {
            return createBinding(context, view, attrName,
                    context.getResources().getResourceTypeName(id),
                    context.getResources().getResourceEntryName(id));
        }
        return null;
    }

    private static String[] resolveAttr(Context context, String attr) {
        int resId = context.getResources().getIdentifier(attr, "attr", context.getPackageName());

        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(resId, value, false) && value.type == TypedValue.TYPE_REFERENCE) {
            int id = value.data;
            String name = context.getResources().getResourceEntryName(id);
            String type = context.getResources().getResourceTypeName(id);
            return new String[]{type, name};
        }

        return null;
    }

    /**
     * Keeps filter entries starting with "style." minus that prefix, so "style.textColor" becomes
     * "textColor".
     */
    private static List<String> filterStyleNames(List<String> filter) {
        List<String> filterStyles = new ArrayList<>();
        for (String s : filter) {
            if (s.startsWith("style.")) {
                filterStyles.add(s.substring(s.indexOf(".") + 1));
            }
        }
        return filterStyles;
    }
}
