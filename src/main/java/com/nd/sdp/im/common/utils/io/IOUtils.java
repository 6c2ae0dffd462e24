/*
 * Closes a stream and swallows any exception, printing its stack trace, so callers in finally
 * blocks need no nested try.
 */
package com.nd.sdp.im.common.utils.io;

import android.support.annotation.NonNull;

import java.io.Closeable;
import java.io.InputStream;

public final class IOUtils {

	public static void closeSilently(@NonNull Closeable stream) {
		try {
			stream.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void closeSilently(@NonNull InputStream stream) {
		try {
			stream.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
