/*
 * Builds and caches a User-Agent string made of product tokens joined by spaces. addProduct
 * registers a token, skipping duplicates by name, and drops the cached string so getUserAgent
 * rebuilds it on its next call. If no product has been registered by the first build, a
 * browser-style token describing the device, locale and the app's package and version is created
 * and registered.
 */
package com.nd.hy.android.commons.util.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.nd.hy.android.commons.util.ExceptionLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 构建User-Agent
 *
 */
public final class UserAgent {

    /**
     * 应用名称
     */
    private static String appName = "huayu";

    /**
     * Cached output of joinProducts; null means the next getUserAgent call must rebuild it.
     */
    private static String userAgent;
    /**
     * Insertion order here is the order of tokens in the string; the list also serves as the lock
     * in addProduct.
     */
    private static final List<Product> products = new ArrayList<Product>();

    /**
     * One space-separated token of the User-Agent; equality and hash code use the name only, so
     * two products with the same name are duplicates to addProduct.
     */
    public static class Product {
        String name;
        String version;
        String comment;
        String text;

        /**
         * text starts out as the name itself, so getText returns the name as given and buildText
         * runs only while text is null.
         */
        public Product(@NonNull String name) {
            this.name = name;
            this.text = name;
        }

        public String getText() {
            if (text == null) {
                text = buildText();
            }
            return text;
        }

        /**
         * Formats name/version plus the comment after a space when set, e.g. name "app", version
         * "2", comment "(x)" gives "app/2 (x)".
         */
        private String buildText() {
            StringBuilder builder = new StringBuilder();
            builder.append(name).append('/').append(version);
            if (comment != null) {
                builder.append(" ").append(comment);
            }
            return builder.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Product product = (Product) o;

            return name != null ? name.equals(product.name) : product.name == null;
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }

    /**
     * 添加一个产品标识，并清除已缓存的User-Agent
     *
     * @param product 产品标识
     */
    public static void addProduct(@NonNull Product product) {
        // The cache is cleared only on a real insert, so adding a duplicate leaves the cached
        // string in place.
        synchronized (products) {
            if (!products.contains(product)) {
                products.add(product);
                userAgent = null;
            }
        }
    }

    /**
     * @param context 上下文
     * @return {@link String} User-Agent
     */
    public static synchronized String getUserAgent(Context context) {
        // Fails fast here rather than later in buildUserAgent, which reads the package name from
        // the context.
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if (userAgent == null) {
            userAgent = initUserAgent(context);
        }
        return userAgent;
    }

    /**
     * Null or empty input comes back unchanged; if UTF-8 encoding fails the error is logged and
     * the raw input returned. Spaces become "+".
     */
    private static String urlEncode(String in) {
        if (TextUtils.isEmpty(in)) {
            return in;
        }
        try {
            return URLEncoder.encode(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionLogger.log(e);
            return in;
        }
    }

    private static String initUserAgent(Context context) {
        // The device token is created only when nothing was registered before the first build.
        if (products.isEmpty()) {
            String androidProduct = buildUserAgent(context, Build.VERSION.RELEASE, Build.MODEL, Build.ID);
            // addProduct clears userAgent here, but getUserAgent assigns the returned string right
            // after, so the cache still ends up set.
            UserAgent.addProduct(new Product(androidProduct));
        }

        return joinProducts(products);
    }

    /**
     * 构建User-Agent
     *
     * @param context 上下文
     * @param release 系统版本
     * @param model   手机型号
     * @param id      构建ID
     * @return {@link String User-Agent}
     */
    static String buildUserAgent(Context context, String release, String model, String id) {
        StringBuilder build = new StringBuilder();

        // Example: release 4.4, locale en_US, model "X 1", id "ABC", package "a.b", versionName
        // "1.0", versionCode 3 give "Mozilla/5.0 (Linux; U; Android4.4; en_US; X+1; Build/ABC)
        // huayu/a.b/v1.0/3"; no space separates "Android" from the release.
        build.append("Mozilla/5.0 ")
                .append("(Linux; U; ")
                .append("Android").append(urlEncode(release))
                .append("; ")
                .append(Locale.getDefault().toString());

        // Model and build ID segments are left out entirely when null or empty.
        String modelStr = urlEncode(model);
        if (!TextUtils.isEmpty(modelStr)) {
            build.append("; ").append(modelStr);
        }

        String idStr = urlEncode(id);
        if (!TextUtils.isEmpty(idStr)) {
            build.append("; Build/").append(idStr);
        }

        build.append(") ");

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // Used when the package lookup fails, so the token then ends in "/0/0".
        int versionCode = 0;
        String versionName = "0";

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = formatVersion(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //ignored
        }
        build.append(appName)
                .append("/")
                .append(packageName).append("/")
                .append(versionName).append("/")
                .append(versionCode);

        return build.toString();
    }

    /**
     * Each token is followed by a space, so the result ends with one: products "A" and "B" give "A
     * B ".
     */
    @VisibleForTesting
    static String joinProducts(List<Product> products) {
        StringBuilder builder = new StringBuilder();
        for (Product product : products) {
            builder.append(product.getText()).append(' ');
        }
        return builder.toString();
    }

    /**
     * Null or empty gives "unknown"; a version already starting with "v" is kept unencoded;
     * otherwise "1.0 beta" becomes "v1.0+beta".
     */
    private static String formatVersion(String originalVersion) {
        if (TextUtils.isEmpty(originalVersion)) {
            return "unknown";
        }

        String newVersion = originalVersion.startsWith("v") ?
                originalVersion : "v" + urlEncode(originalVersion);
        return newVersion;
    }
}
