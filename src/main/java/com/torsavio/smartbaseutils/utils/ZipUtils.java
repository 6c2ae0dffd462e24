/*
 * Writes one file, or the contents of one folder, into a zip archive at the given path, and
 * creates the archive's parent folders first. zip walks the top level and hands each item to add.
 * add recurses through folders, writes a directory entry for each folder and copies each file in 8
 * KB chunks, with entry names joined by "/".
 */
package com.torsavio.smartbaseutils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips the file or folder at srcPath (a folder with its contents, paths relative to it) into zipPath. */
    public static void zip(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // The source folder gets no entry of its own, so a folder holding b/c.txt yields the
            // entries "b/" and "b/c.txt".
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        add(out, child, child.getName());
                    }
                }
            } else {
                add(out, src, src.getName());
            }
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry, so empty folders still appear in the
            // archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        out.closeEntry();
    }
}
