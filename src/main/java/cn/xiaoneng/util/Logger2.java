/*
 * Writes messages to the Android log under one fixed tag, but only after setEnabled(true), because
 * the static flag starts off. Each level method joins its arguments with spaces and appends the
 * time and the caller's file, method and line. Those three come from a fresh stack trace read at a
 * fixed depth.
 */
package cn.xiaoneng.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: java同步log
 */

public class Logger2 {
    private static boolean enabled;

    private final static String TAG = "chatkit";

    public static int setEnabled(boolean isEnabled){
        try {
            if(isEnabled){
                enabled = true;
            }else {
                enabled = false;
            }
            return 0;
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
            return 101; //log2 setEnabled error
        }
    }

    // 处理输入的字符串： 输入内容 字符串，时间，文件名，方法名，行号
    public static String formatMessage(String ... msg) {
        // A null varargs array gives an empty string. Otherwise each part is followed by a space;
        // for example, ("a", "b") gives "a b  >>>>>>> <time>; Foo; bar; line: 42".
        String str = "";
        if (msg != null) {
            for (String s : msg) {
                str += s;
                str += " ";
            }
            String logInfo = " >>>>>>> " + getCurrentTime() + "; "
                    + getCallerFileName() + "; "
                    + getCallerMethodName() + "; " + "line: "
                    + getCallerLineNumber();
            str += logInfo;
            return str;
        }
        return "";
    }

    public static void info(String ... msg) {
        if(!enabled){
            return;
        }
        Log.i(TAG, formatMessage(msg));
    }

    /**
     * debug logs at info priority, just as fatal logs at error priority.
     */
    public static void debug(String ... msg) {
        if(!enabled){
            return;
        }
        Log.i(TAG, formatMessage(msg));
    }

    public static void error(String ... msg) {
        if(!enabled){
            return;
        }
        Log.e(TAG, formatMessage(msg));
    }

    public static void fatal(String ... msg) {
        if(!enabled){
            return;
        }
        Log.e(TAG, formatMessage(msg));
    }

    private static String getCallerFileName() {
        // Index 3 skips this helper, formatMessage and the level method, which lands on whoever
        // called info, debug, error or fatal. Calling formatMessage directly would report one
        // frame higher.
        StackTraceElement ste = new Exception().getStackTrace()[3];
        if (ste.getFileName() == null) {
            return "";
        }
        return ste.getFileName().replace(".java", "");
    }

    private static String getCallerMethodName() {
        StackTraceElement ste = new Exception().getStackTrace()[3];
        if (ste.getMethodName() == null) {
            return "";
        }
        return ste.getMethodName();
    }

    private static int getCallerLineNumber() {
        StackTraceElement ste = new Exception().getStackTrace()[3];
        return ste.getLineNumber();
    }

    private static String getCurrentTime() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe and
        // would need locking if shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .format(new Date());
    }
}
