/*
 * Enum-singleton logger that prefixes tags with a one-shot category and writes to Android's log.
 * The error variants log whether or not debug is on.
 */
package com.torsavio.smartbaseutils.utils;

import android.util.Log;

public enum L {
    instance;

    private String MODULE_NAME = "";
    private boolean isDebug = false;

    /**
     * The category applies only to the next log call, because getTag clears it after building a
     * tag.
     */
    public L makeCategory(String category){
        instance.MODULE_NAME = category;
        return instance;
    }

    /**
     * 只在控制台输出
     */
    public void logw(String tag, String msg) {
        Log.v(getTag(tag), msg == null ? "info is null" : msg);
    }
    /**
     * 只在控制台输出
     */
    public void logd(String tag, String msg) {
        if (msg == null) {
            msg = "info is null";
        }
        Log.d(getTag(tag), msg);
        if (isDebug){
            if (msg == null) {
                msg = "info is null";
            }
            Log.d(getTag(tag), msg);
        }
    }

    public void loges(final String tag, Throwable t) {
        loges(tag, "", t);
    }
    /**
     * 无条件输出崩溃信息
     */
    public void loges(final String tag, String msg, Throwable t) {
        // A null throwable, or one with an empty stack trace, logs nothing.
        if (t == null) {
            return;
        }
        StringBuffer exStringBuffer = new StringBuffer();
        StackTraceElement[] stackArray = t.getStackTrace();
        if (stackArray != null && stackArray.length != 0) {
            for (StackTraceElement element : stackArray) {
                if (element == null) {
                    continue;
                }
                exStringBuffer.append(element.toString());
                exStringBuffer.append("\n");
            }
            // Frames follow msg and a colon, one per line. For example, boom with two frames gives
            // boom : frameA then frameB, each ending in a newline.
            String message = msg + " : " + exStringBuffer.toString();
            loges(tag, message);
        }
    }

    /**
     * 无条件输出信息
     */
    public void loges(final String tag, String msg) {
        loges(tag, msg, true);
    }

    private void loges(String tag, String msg, boolean debug) {
        if (debug) {
            if (msg == null) {
                msg = "info is null";
            }
            Log.e(getTag(tag), msg);
        }
        if (isDebug){
            if (msg == null) {
                msg = "info is null";
            }
            Log.e(getTag(tag), msg);

        }

    }

    /**
     * With category net and tag Http the result is net | Http. A null tag gives net alone. With no
     * category set, the result is just the separator and the tag.
     */
    public String getTag(String tag) {
        String debugTag;
        if (tag != null){
            debugTag = MODULE_NAME+" | "+tag;
        }else {
            debugTag = MODULE_NAME;
        }
        MODULE_NAME = "";
        return debugTag;
    }


    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
