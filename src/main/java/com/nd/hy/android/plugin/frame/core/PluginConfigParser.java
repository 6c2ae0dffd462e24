/*
 * Turns a plugin XML asset into PluginEntry objects in document order, resolving layout and
 * container names to resource ids in the app's package, turning sizes into pixels and building any
 * indicator class. Any failure in reading, parsing, resolving or building comes out as one
 * IllegalStateException naming the path, so a bad configuration stops the load instead of giving a
 * partial list.
 */
package com.nd.hy.android.plugin.frame.core;

import android.content.Context;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.core.indicator.PluginIndicator;
import com.nd.hy.android.plugin.frame.core.model.Gravity;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a plugin configuration file from assets:
 * {@code <plugins><plugin id="..." class="..." layout="name" width="match_parent|wrap_content|NNdp"
 * height=".." gravity="top|left" container="frame id" left="NNdp" top="NNdp" modal="false" indicator="class"/></plugins>}.
 */
public final class PluginConfigParser {

    private PluginConfigParser() {
    }

    public static List<PluginEntry> parse(Context context, String path) {
        List<PluginEntry> entries = new ArrayList<>();
        // The asset stream is closed by try-with-resources even when parsing fails.
        try (InputStream in = context.getAssets().open(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only plugin start tags make entries; the enclosing element and any other tag are
                // passed over, and nesting is not checked.
                if (type == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    entries.add(entry(context, parser));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("plugin configuration " + path + " can't be read", e);
        }
        return entries;
    }

    private static PluginEntry entry(Context context, XmlPullParser parser) throws Exception {
        PluginEntry entry = new PluginEntry();
        entry.id = parser.getAttributeValue(null, "id");
        entry.name = parser.getAttributeValue(null, "class");
        String layout = parser.getAttributeValue(null, "layout");
        if (layout != null) {
            // An "@layout/" prefix is stripped, so "@layout/bar" and "bar" resolve alike;
            // getIdentifier gives 0 for an unknown name, which leaves the plugin without a view.
            entry.layout = context.getResources().getIdentifier(layout.replace("@layout/", ""), "layout",
                    context.getPackageName());
        }
        String container = parser.getAttributeValue(null, "container");
        if (container != null) {
            // The same for "@id/"; an unknown id gives 0, which attachView treats as no container.
            entry.container = context.getResources().getIdentifier(container.replace("@id/", ""), "id",
                    context.getPackageName());
        }
        // Width and height keep PluginEntry's own defaults when absent, while left and top default
        // to 0.
        entry.width = size(context, parser.getAttributeValue(null, "width"), entry.width);
        entry.height = size(context, parser.getAttributeValue(null, "height"), entry.height);
        entry.left = size(context, parser.getAttributeValue(null, "left"), 0);
        entry.top = size(context, parser.getAttributeValue(null, "top"), 0);
        String gravity = parser.getAttributeValue(null, "gravity");
        if (gravity != null) {
            entry.gravity = Gravity.get(gravity);
        }
        // modal is true only for the exact text "true", and visible is false only for the exact
        // text "false", so a missing visible attribute means shown.
        entry.modal = "true".equals(parser.getAttributeValue(null, "modal"));
        entry.visible = !"false".equals(parser.getAttributeValue(null, "visible"));
        String indicator = parser.getAttributeValue(null, "indicator");
        if (indicator != null) {
            // The class needs an accessible no-argument constructor and must extend
            // PluginIndicator, else parse throws.
            entry.indicator = (PluginIndicator) Class.forName(indicator).newInstance();
        }
        return entry;
    }

    /**
     * Example: "48dp" at density 2.0 gives 96 pixels, "1.5dp" at density 3 gives 4 after
     * truncation, a bare "120" is taken as pixels, and "48px" throws NumberFormatException.
     */
    private static int size(Context context, String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if ("match_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (value.endsWith("dp")) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    Float.parseFloat(value.substring(0, value.length() - 2)),
                    context.getResources().getDisplayMetrics());
        }
        return Integer.parseInt(value);
    }
}
