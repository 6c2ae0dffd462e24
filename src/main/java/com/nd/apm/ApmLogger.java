/*
 * Logs SDK messages under one tag, gating only verbose output on a package-level switch, and dumps
 * recent logcat lines to a file.
 */
package com.nd.apm;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class ApmLogger {
	private static final String TAG = "qc-maf";

	//允许开关
	/*package*/ static boolean enabled = false;

	public static void logVerbose(String msg) {
		if (!enabled) return;
		if (!TextUtils.isEmpty(msg)) Log.v(TAG,msg);
	}

	public static void logError(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		Log.e(TAG, msg);
	}

	public static void logThrowable(Throwable e) {
		if (e == null) return;
		// Only the message is logged, so one that is null or empty leaves no entry.
		logError(e.getMessage());
	}

	public static void dumpLogcat(String file, int maxLine) {
		Process exe = null;
		try {
			List<String> args = new ArrayList<String>();
			args.add("logcat");
			args.add("-d");
			args.add("-t");
			args.add(String.valueOf(maxLine));
			args.add("-f");
			args.add(file);
			final String[] command = args.toArray(new String[args.size()]);
			// logcat -d dumps and exits, -t keeps the last maxLine lines, and -f writes them to
			// the file.
			exe = Runtime.getRuntime().exec(command);
			exe.waitFor();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (exe != null) {
				exe.destroy();
			}
		}
	}
}
