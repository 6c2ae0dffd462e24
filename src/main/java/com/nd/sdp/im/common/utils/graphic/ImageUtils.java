/*
 * Writes a bitmap to a path by deleting any existing file, creating a new one and compressing into
 * it, and returns whether the encoded image was written.
 */
package com.nd.sdp.im.common.utils.graphic;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nd.sdp.im.common.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {

	public static boolean saveBitmap(String absolutePath, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
		// A null bitmap, an empty path or a quality of zero or less returns false before any file
		// is touched.
		if (null == bitmap || TextUtils.isEmpty(absolutePath) || quality <= 0) {
			return false;
		}
		
		File outputFile = new File(absolutePath);
		FileOutputStream outputStream = null;
		// The old file is removed and a new empty one created, so no earlier content stays behind;
		// failure of either step returns false.
		if (outputFile.exists()) {
			if (!outputFile.delete()) {
				return false;
			}
		}
		
		try {
			if (!outputFile.createNewFile()) return false;
			outputStream = new FileOutputStream(outputFile);
			if (bitmap.compress(format, quality, outputStream)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeSilently(outputStream);
		}
		return false;
	}

}
