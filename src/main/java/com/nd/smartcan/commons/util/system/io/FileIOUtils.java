/*
 * Writes a string to a file as UTF-8 after making sure the file and its parent folders exist, and
 * reports the result as a boolean instead of throwing.
 */
package com.nd.smartcan.commons.util.system.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes text to files. */
public final class FileIOUtils {
    private FileIOUtils() {
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        // Creates missing parent folders and an empty file; gives false if the path is a directory
        // or creation fails.
        if (!FileUtils.createOrExistsFile(file)) {
            return false;
        }
        Writer writer = null;
        try {
            // With append true the text goes at the end of the file; with false the existing
            // content is replaced.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing in finally runs whether writing succeeded or failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
