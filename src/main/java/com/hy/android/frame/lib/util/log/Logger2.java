package com.hy.android.frame.lib.util.log;

/**
 * The same static logger as Logger, under the name most callers use.
 */
public class Logger2 extends Logger {

    private Logger2() {
    }
}
