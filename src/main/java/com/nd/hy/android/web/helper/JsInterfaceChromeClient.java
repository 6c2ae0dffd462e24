/*
 * Routes prompt() calls with the jsinterface scheme to objects registered by name: the host picks
 * the object and the path names a public method. The prompt's default value is passed as a single
 * String argument when such a method exists; otherwise the no-argument method is called. Other
 * prompts get the default WebChromeClient handling.
 */
package com.nd.hy.android.web.helper;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 低版本系统（API 17 以下）上代替 addJavascriptInterface 的 ChromeClient：
 * 页面以 prompt("jsinterface://接口名/方法名", 参数) 调用已注册对象的方法，返回值作为 prompt 结果
 */
public class JsInterfaceChromeClient extends WebChromeClient {

    private static final String SCHEME = "jsinterface";

    /**
     * Registering a second object under the same name replaces the first.
     */
    private final Map<String, Object> interfaces = new HashMap<>();

    public void addInterface(Object interfaceObject, String interfaceName) {
        interfaces.put(interfaceName, interfaceObject);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Uri uri = message == null ? null : Uri.parse(message);
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        Object target = interfaces.get(uri.getHost());
        // Every slash is removed, so "/getName" and "getName/" both name getName.
        String methodName = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
        Object value = null;
        if (target != null) {
            try {
                Method m;
                try {
                    // The String overload is tried first; methods with other parameter types are
                    // never found.
                    m = target.getClass().getMethod(methodName, String.class);
                    value = m.invoke(target, defaultValue);
                } catch (NoSuchMethodException e) {
                    m = target.getClass().getMethod(methodName);
                    value = m.invoke(target);
                }
            } catch (Exception e) {
                // Any failure, whether the method is missing, not accessible or throws inside,
                // answers the page with an empty string.
                value = null;
            }
        }
        // The prompt is always confirmed: the page gets String.valueOf of the return value, or ""
        // for null, void or an unknown interface name.
        result.confirm(value == null ? "" : String.valueOf(value));
        return true;
    }
}
