/*
 * Encrypts or decrypts a downloaded file in place through FileCrypt, using the watermark text of
 * the download manager's CourseTaskFactory as the flag. Both methods do nothing for an empty path
 * or a missing file and only log when the registered factory is some other type. Encoding also
 * requires watermarking to be enabled, while decoding does not check it.
 */
package com.nd.hy.android.platform.course.view.player;

import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.service.task.TaskFactory;
import com.nd.hy.android.platform.course.view.download.CourseTaskFactory;
import com.nd.up91.security.FileCrypt;

import java.io.File;

public class FileCryptHelper {
    public static void encodeFile(String file) {
        if (TextUtils.isEmpty(file) || !(new File(file)).exists()) {
            return;
        }
        // The service callback is read on each call, so the current factory settings apply.
        TaskFactory downloadTaskFactory = DownloadManager.getInstance().getServiceCallback();
        if (downloadTaskFactory instanceof CourseTaskFactory) {
            CourseTaskFactory courseTaskFactory = (CourseTaskFactory) downloadTaskFactory;
            if (courseTaskFactory.isWatermarkEnabled()) {
                // A null watermark text becomes an empty flag so FileCrypt always receives a
                // non-null string.
                String flag = courseTaskFactory.getWatermarkText() == null ? "" :
                        courseTaskFactory.getWatermarkText();
                Log.d("FileCryptHelper", "encode flag = " + flag + "  file = " + file);
                FileCrypt.encode(file, flag);
            } else {
                Log.d("FileCryptHelper", "isEncrypt = false");
            }
        } else {
            Log.w("FileCryptHelper", "DownloadThreadFactory is not instanceof StudyDownloadThreadFactory");
        }
    }

    public static void decodeFile(String file) {
        if (TextUtils.isEmpty(file) || !(new File(file)).exists()) {
            return;
        }
        TaskFactory downloadTaskFactory = DownloadManager.getInstance().getServiceCallback();
        if (downloadTaskFactory instanceof CourseTaskFactory) {
            CourseTaskFactory courseTaskFactory = (CourseTaskFactory) downloadTaskFactory;
            // Same flag derivation as encodeFile, applied even when watermarking is off.
            String flag = courseTaskFactory.getWatermarkText() == null ? "" :
                    courseTaskFactory.getWatermarkText();
            Log.d("FileCryptHelper", "decode flag = " + flag + "  file = " + file);
            FileCrypt.decode(file, flag);
        } else {
            Log.w("FileCryptHelper", "DownloadThreadFactory is not instanceof StudyDownloadThreadFactory");
        }
    }

}
