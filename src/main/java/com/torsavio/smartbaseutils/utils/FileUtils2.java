package com.torsavio.smartbaseutils.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files under the app's external files folder (the internal one when there is no external storage).
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    public static File getRootFolder(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /** The folder name under the root folder, made if absent. */
    public static File getDir(Context context, String name) {
        File dir = new File(getRootFolder(context), name);
        dir.mkdirs();
        return dir;
    }

    /** folder/name + suffix under the root folder, made with its parents if absent. */
    public static File createFile(Context context, String folder, String name, String suffix) {
        // ModuleFileStore passes issue folders as absolute paths that already lie under the root.
        File dir = folder.startsWith(getRootFolder(context).getAbsolutePath()) ? new File(folder) : getDir(context, folder);
        dir.mkdirs();
        File file = new File(dir, name + (suffix == null ? "" : suffix));
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void writeToFile(File file, String content) throws IOException {
        write(file, content, false);
    }

    public static void writeFile(File file, String content) {
        try {
            write(file, content, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void appendToFile(String path, String content) {
        try {
            write(new File(path), content, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** The extension after the last dot of the last path segment, without the dot; "" if none. */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        String p = q < 0 ? path : path.substring(0, q);
        p = p.substring(p.lastIndexOf('/') + 1);
        int dot = p.lastIndexOf('.');
        return dot < 0 ? "" : p.substring(dot + 1);
    }

    private static void write(File file, String content, boolean append) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
